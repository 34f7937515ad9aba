/*
 * Stand-in for the IVS account client library, which can't be had here: thrown when account data
 * can't be built (UserData.create).
 */
package lib.ivs.api.client.core;

public class IvsException extends Exception {

    private static final long serialVersionUID = 1L;

    public IvsException(String message) {
        super(message);
    }
}
