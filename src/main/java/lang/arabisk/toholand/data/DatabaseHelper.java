/*
 * Serves a prebuilt SQLite database shipped in the app's assets. openDataBase copies the asset
 * into the app's databases directory the first time it runs. The query methods then read category
 * rows, and item rows whose columns hold one word in several languages plus a fav flag that
 * UpdateFav sets. All queries go through getWritableDatabase, and the list methods build model
 * objects by column position. Because onCreate creates nothing, a query run before the file has
 * been copied finds no tables.
 */
package lang.arabisk.toholand.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lang.arabisk.toholand.model.Category;
import lang.arabisk.toholand.model.Item;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DB_PATH_SUFFIX = "/databases/";
    /**
     * Static, so all instances share it and each new constructor replaces it; the copy helper and
     * getDatabasePath read it.
     */
    private static Context myContext;
    private static final String DATABASE_NAME = "engnotokufiev12.db";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
    }

    /**
     * The schema comes only from the copied asset file; no tables are created here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

    }

    /**
     * Streams the asset of the same name, in 1024-byte chunks, over the file at getDatabasePath(),
     * replacing any copy already there.
     */
    public void CopyDataBaseFromAsset() throws IOException {

        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

        String outFileName = getDatabasePath();

        File f = new File(myContext.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        if (!f.exists())
            f.mkdir();

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private static String getDatabasePath() {
        return myContext.getApplicationInfo().dataDir + DB_PATH_SUFFIX
                + DATABASE_NAME;
    }

    /**
     * Must run before the first query. It copies the asset only when no file exists yet, so a
     * device that already has the database keeps its rows, favourites included. A failed copy
     * surfaces as an unchecked RuntimeException.
     */
    public void openDataBase() throws SQLException {
        File databasePath = myContext.getDatabasePath(DATABASE_NAME);

        if (!databasePath.exists()) {
            try {
                CopyDataBaseFromAsset();
                System.out.println("Copying sucess from Assets folder");
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);

            }
        }

    }

    /**
     * Runs when DATABASE_VERSION is raised above the stored version. It overwrites the file with
     * the asset copy, so fav flags changed on the device are replaced; a copy failure is only
     * printed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        try {
            CopyDataBaseFromAsset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.w(DatabaseHelper.class.getName(),
                "Data base is upgraded  ");
    }

    /**
     * Columns are read by position: 0 is the id, 1 the image and 2 to 15 the per-language names.
     * The finally block closes the database too, so a later query reopens it through
     * getWritableDatabase.
     */
    public List<Category> getCategory() {
        List<Category> itemList = new ArrayList<Category>();

        SQLiteDatabase db = this.getWritableDatabase();
        // Casting _id to REAL sorts numerically, so ids stored as text put 2 before 10 rather than
        // after it.
        String selectQuery = "SELECT * FROM category ORDER BY cast(_id as REAL) ASC";

        Cursor c = db.rawQuery(selectQuery, null);

        try {
            if (c.moveToFirst()) {
                do {
                    Category item = new Category();
                    item.setId(c.getString(0));
                    item.setImg(c.getString(1));
                    item.setCdef(c.getString(2));
                    item.setCfr(c.getString(3));
                    item.setCes(c.getString(4));
                    item.setCde(c.getString(5));
                    item.setCit(c.getString(6));
                    item.setCtur(c.getString(7));
                    item.setCrus(c.getString(8));
                    item.setCar(c.getString(9));
                    item.setCukr(c.getString(10));
                    item.setCen(c.getString(11));
                    item.setCfri(c.getString(12));
                    item.setCdu(c.getString(13));
                    item.setCpl(c.getString(14));
                    item.setCchi(c.getString(15));
                    itemList.add(item);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
            db.close();
        }

        return itemList;
    }


    public List<Item> getItemBy(String id_cat) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM items where id_cat = ? ORDER BY cast(_id as REAL) ASC";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id_cat)});


        return getAllFormCursor(c);
    }

    public List<Item> getRandomItems(int limit) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM items ORDER BY RANDOM() LIMIT " + limit;
        Cursor c = db.rawQuery(selectQuery, null);
        return getAllFormCursor(c);
    }

    public List<Item> getItemSearch(String id_cat, String query) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM items where id_cat = ? AND en LIKE ? ORDER BY cast(_id as REAL) ASC";

        // Appending % makes a prefix match on en: "ap" matches "apple" but not "grape", and SQLite
        // LIKE ignores ASCII case.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id_cat), query + "%"});


        return getAllFormCursor(c);
    }


    public List<Item> getFavorite() {

        SQLiteDatabase db = this.getWritableDatabase();
        // fav is compared as the text '1'; UpdateFav stores String.valueOf(fav), so passing 1 adds
        // an item to this list and any other number takes it out.
        String selectQuery = "SELECT * FROM items where fav = '1' ORDER BY cast(_id as REAL) DESC";

        Cursor c = db.rawQuery(selectQuery, null);


        return getAllFormCursor(c);
    }

    public void UpdateFav(int fav, String id_word) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE items SET fav = ? WHERE _id = ?",
                new Object[]{String.valueOf(fav), String.valueOf(id_word)});

    }


    /**
     * Returns an open cursor over all items in random order; the caller must close it, unlike the
     * list methods, where getAllFormCursor does.
     */
    public Cursor getItemNotify() {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM items ORDER BY RANDOM()";

        Cursor c = db.rawQuery(selectQuery, null);


        return c;
    }

    /**
     * Skips column 1; column 2 becomes cat_name and 3 the fav flag. The cursor is closed after
     * reading, but the database stays open.
     */
    private List<Item> getAllFormCursor(Cursor c) {
        List<Item> itemList = new ArrayList<Item>();
        if (c.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(c.getString(0));
                item.setCat_name(c.getString(2));
                item.setFav(c.getString(3));
                item.setDef(c.getString(4));
                item.setFr(c.getString(5));
                item.setEs(c.getString(6));
                item.setDe(c.getString(7));
                item.setIt(c.getString(8));
                item.setTur(c.getString(9));
                item.setRus(c.getString(10));
                item.setAr(c.getString(11));
                item.setUkr(c.getString(12));
                item.setEn(c.getString(13));
                item.setFri(c.getString(14));
                item.setDu(c.getString(15));
                item.setPl(c.getString(16));
                item.setChi(c.getString(17));

                itemList.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return itemList;
    }
}
