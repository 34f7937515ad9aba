package app.ivs.login;

import java.util.List;

import shdd.android.components.zanichelli.usercore.classes.License;

/**
 * How a sign-in ended: the error message, or the account's licences; and who signed in.
 */
public class LoginResult {
    public final String error;
    public final List<License> licenses;
    public final String login;
    /** What made the sign-in fail, if anything did. */
    public Exception exception;

    /**
     * The exception is not a constructor argument; it stays null unless set afterwards.
     */
    public LoginResult(String error, List<License> licenses, String login) {
        this.error = error;
        this.licenses = licenses;
        this.login = login;
    }
}
