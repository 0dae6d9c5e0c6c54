/*
 * Holds one word together with seven translations, all fixed at construction because the class has
 * getters but no setters. Each value is a String stored exactly as passed, so a null argument
 * comes back as null from its getter.
 */
package lang.arabisk.toholand.model;

public class DictionaryItem {
    /**
     * All fields are private and never reassigned after the constructor, so an instance does not
     * change once built.
     */
    private String langWord;
    private String frenchTranslation;
    private String spanishTranslation;
    private String germanTranslation;
    private String italianTranslation;
    private String turkishTranslation;
    private String russianTranslation;
    private String arabicTranslation;

    /**
     * Argument order matters: the eight parameters share one type, so swapping two positions still
     * compiles and stores a translation under the wrong language.
     */
    public DictionaryItem(String langWord, String frenchTranslation, String spanishTranslation, String germanTranslation, String italianTranslation, String turkishTranslation, String russianTranslation, String arabicTranslation) {
        this.langWord = langWord;
        this.frenchTranslation = frenchTranslation;
        this.spanishTranslation = spanishTranslation;
        this.germanTranslation = germanTranslation;
        this.italianTranslation = italianTranslation;
        this.turkishTranslation = turkishTranslation;
        this.russianTranslation = russianTranslation;
        this.arabicTranslation = arabicTranslation;
    }


    public String getLangWord() {
        return langWord;
    }

    public String getFrenchTranslation() {
        return frenchTranslation;
    }


    public String getSpanishTranslation() {
        return spanishTranslation;
    }

    public String getGermanTranslation() {
        return germanTranslation;
    }

    public String getItalianTranslation() {
        return italianTranslation;
    }

    public String getTurkishTranslation() {
        return turkishTranslation;
    }

    public String getRussianTranslation() {
        return russianTranslation;
    }

    public String getArabicTranslation() {
        return arabicTranslation;
    }
}
