/*
 * Stand-in for the IVS account client library, which can't be had here: the account data a request
 * is sent with, a login with a password or a Facebook token.
 */
package lib.ivs.api.client.model;

import android.text.TextUtils;

import lib.ivs.api.client.core.IvsException;
import lib.ivs.api.client.core.Storage;

public class UserData {

    /** Keys UserData.load reads from the storage. */
    public static final String KEY_LOGIN = "login";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_FACEBOOK_TOKEN = "facebookToken";

    public final String login;
    public final String password;
    public final String facebookToken;

    public UserData(String login, String password, String facebookToken) {
        this.login = login;
        this.password = password;
        this.facebookToken = facebookToken;
    }

    /** The stored account data; invalid when nothing is stored. */
    public static UserData load(Storage store) {
        if (store == null) {
            return new UserData(null, null, null);
        }
        return new UserData(store.getString(KEY_LOGIN), store.getString(KEY_PASSWORD),
                store.getString(KEY_FACEBOOK_TOKEN));
    }

    /** Account data for a login and password; both must be given (the stand-in needs no store). */
    public static UserData create(Storage store, String login, String password)
            throws IvsException {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            throw new IvsException("login and password are required");
        }
        return new UserData(login, password, null);
    }

    /** True unless there is a login with a password or a Facebook token. */
    public boolean isInvalid() {
        return TextUtils.isEmpty(login)
                || (TextUtils.isEmpty(password) && TextUtils.isEmpty(facebookToken));
    }
}
