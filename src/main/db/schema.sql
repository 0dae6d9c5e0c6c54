-- The prebuilt database that DatabaseHelper copies from the assets. Its readers take the columns
-- by position, so their order is fixed: category 0-15, items 0-17 (column 1 is id_cat).
-- fav is text, '0' or '1'.
CREATE TABLE category (
    _id TEXT, img TEXT, cdef TEXT, cfr TEXT, ces TEXT, cde TEXT, cit TEXT, ctur TEXT,
    crus TEXT, car TEXT, cukr TEXT, cen TEXT, cfri TEXT, cdu TEXT, cpl TEXT, cchi TEXT
);
CREATE TABLE items (
    _id TEXT, id_cat TEXT, cat_name TEXT, fav TEXT, def TEXT, fr TEXT, es TEXT, de TEXT, it TEXT,
    tur TEXT, rus TEXT, ar TEXT, ukr TEXT, en TEXT, fri TEXT, du TEXT, pl TEXT, chi TEXT
);
