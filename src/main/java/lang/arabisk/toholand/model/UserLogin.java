package lang.arabisk.toholand.model;

/**
 * The login request body, sent by Gson as {"email": ..., "password": ...}.
 */
public class UserLogin {
    private final String email;
    private final String password;

    public UserLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
