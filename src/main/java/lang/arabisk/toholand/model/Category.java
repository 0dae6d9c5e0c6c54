/*
 * Holds one record of sixteen string values, an id, an img value and fourteen others whose names
 * begin with c. Values are stored and returned through plain getters and setters with no checks or
 * conversions, so whatever a caller sets, including null or an empty string, comes back unchanged.
 */
package lang.arabisk.toholand.model;

public class Category {

    /**
     * Fields are package-private, so code in this package can write them without the setters.
     * Every value, even id, is a String and stays null until it is set.
     */
    String id;
    String cdef;
    String cfr;
    String ces;
    String cde;
    String cit;
    String ctur;
    String crus;
    String car;
    String img;
    String cukr;
    String cen;
    String cfri;
    String cdu;
    String cpl;
    String cchi;

    /**
     * The empty constructor leaves every field null, so a record is built by calling the setters
     * one by one afterwards.
     */
    public Category() {
    }




    public String getId() {
        return id;
    }

    public String getCdef() {
        return cdef;
    }



    public String getCfr() {
        return cfr;
    }

    public String getCes() {
        return ces;
    }

    public String getCde() {
        return cde;
    }

    public String getCit() {
        return cit;
    }

    public String getCtur() {
        return ctur;
    }

    public String getCrus() {
        return crus;
    }

    public String getCar() {
        return car;
    }

    public String getImg() {
        return img;
    }

    public String getCukr() {
        return cukr;
    }

    public String getCen() {
        return cen;
    }

    public String getCfri() {
        return cfri;
    }

    public String getCdu() {
        return cdu;
    }

    public String getCpl() {
        return cpl;
    }

    public String getCchi() {
        return cchi;
    }

    /**
     * No null or duplicate check is made on id, so keeping ids distinct across records is left to
     * whoever fills them.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCdef(String cdef) {
        this.cdef = cdef;
    }

    public void setCfr(String cfr) {
        this.cfr = cfr;
    }

    public void setCes(String ces) {
        this.ces = ces;
    }

    public void setCde(String cde) {
        this.cde = cde;
    }

    public void setCit(String cit) {
        this.cit = cit;
    }

    public void setCtur(String ctur) {
        this.ctur = ctur;
    }

    public void setCrus(String crus) {
        this.crus = crus;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setCukr(String cukr) {
        this.cukr = cukr;
    }

    public void setCen(String cen) {
        this.cen = cen;
    }

    public void setCfri(String cfri) {
        this.cfri = cfri;
    }

    public void setCdu(String cdu) {
        this.cdu = cdu;
    }

    public void setCpl(String cpl) {
        this.cpl = cpl;
    }

    public void setCchi(String cchi) {
        this.cchi = cchi;
    }
}
