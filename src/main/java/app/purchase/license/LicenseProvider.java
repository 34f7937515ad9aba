package app.purchase.license;

import android.content.Context;
import android.text.TextUtils;

/**
 * The licences that come with the user's account.
 */
public class LicenseProvider {
    /** Preference file of the account component; its "login" is the signed-in account. */
    public static final String ACCOUNT_PREFERENCES = "ivs-component";

    /** The account the user is signed in with. */
    public static class AccountUtils {
        @SuppressWarnings("deprecation")
        public static boolean isLoggedIn(Context context) {
            return !TextUtils.isEmpty(context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_MULTI_PROCESS)
                    .getString("login", null));
        }

        /** Whether the login row stays in the drawer after signing in; it does not. */
        public static boolean isLoginForced() {
            return false;
        }
    }
}
