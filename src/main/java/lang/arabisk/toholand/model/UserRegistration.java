package lang.arabisk.toholand.model;

/**
 * Named by ApiService only; no screen sends or reads one yet.
 */
public class UserRegistration {
}
