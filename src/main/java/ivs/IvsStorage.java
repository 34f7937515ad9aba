package ivs;

import android.content.Context;
import android.content.SharedPreferences;

import lib.ivs.api.client.core.Storage;
import lib.ivs.api.client.model.UserData;

/**
 * Where the account's sign-in is kept, for the IVS client: the preferences of the account
 * component, which the other processes of the app read too.
 */
public class IvsStorage implements Storage {
    public final SharedPreferences preferences;

    @SuppressWarnings("deprecation")
    public IvsStorage(Context context) {
        preferences = context.getSharedPreferences("ivs-component", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** Keeps the sign-in the account's server accepted. */
    public void save(UserData user) {
        preferences.edit().putString(UserData.KEY_LOGIN, user.login)
                .putString(UserData.KEY_PASSWORD, user.password)
                .putString(UserData.KEY_FACEBOOK_TOKEN, user.facebookToken).apply();
    }

    /** Forgets the sign-in. */
    public void clear() {
        preferences.edit().remove(UserData.KEY_LOGIN).remove(UserData.KEY_PASSWORD)
                .remove(UserData.KEY_FACEBOOK_TOKEN).apply();
    }
}
