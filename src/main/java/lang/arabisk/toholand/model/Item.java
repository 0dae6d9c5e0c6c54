/*
 * Holds one record of seventeen string values, among them id, cat_name and fav, with plain getters
 * and setters and no checks or conversions. Every field starts null and returns exactly what was
 * last set.
 */
package lang.arabisk.toholand.model;

public class Item {

    /**
     * Package-private fields let same-package code write them directly. Even id and fav are kept
     * as Strings, so any numeric or flag meaning has to be parsed by the reader.
     */
    String id;
    String cat_name;
    String def;
    String fr;
    String es;
    String de;
    String it;
    String tur;
    String rus;
    String ar;
    String ukr;
    String en;
    String fri;
    String du;
    String pl;
    String chi;
    String fav;


    /**
     * The empty constructor leaves all seventeen fields null until their setters run.
     */
    public Item() {
    }


    public String getId() {
        return id;
    }

    /**
     * Returns the raw stored text; no link to a Category object is kept or checked here.
     */
    public String getCat_name() {
        return cat_name;
    }


    public String getDef() {
        return def;
    }

    public String getFr() {
        return fr;
    }

    public String getEs() {
        return es;
    }

    public String getDe() {
        return de;
    }

    public String getIt() {
        return it;
    }

    public String getTur() {
        return tur;
    }

    public String getRus() {
        return rus;
    }

    public String getAr() {
        return ar;
    }

    public String getUkr() {
        return ukr;
    }

    public String getEn() {
        return en;
    }

    public String getFri() {
        return fri;
    }

    public String getDu() {
        return du;
    }

    public String getPl() {
        return pl;
    }

    public String getChi() {
        return chi;
    }

    public String getFav() {
        return fav;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setTur(String tur) {
        this.tur = tur;
    }

    public void setRus(String rus) {
        this.rus = rus;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    /**
     * Stores fav as given, with null allowed; no value is interpreted here, so callers must agree
     * on what the text means.
     */
    public void setFav(String fav) {
        this.fav = fav;
    }

    public void setUkr(String ukr) {
        this.ukr = ukr;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setFri(String fri) {
        this.fri = fri;
    }

    public void setDu(String du) {
        this.du = du;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public void setChi(String chi) {
        this.chi = chi;
    }
}
