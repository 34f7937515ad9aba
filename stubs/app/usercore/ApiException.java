/*
 * Stand-in for the user-account ("usercore") client library, which can't be had here: the server's
 * refusal of a call, with its code and description.
 */
package app.usercore;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int code;
    public final String description;

    public ApiException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }
}
