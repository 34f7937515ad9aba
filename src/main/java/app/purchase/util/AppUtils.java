package app.purchase.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

/**
 * Helpers that reach outside the app.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** Opens the store's page of a package: the store app, else its web page. */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // Members the dictionary core uses.

    /** The app's package file: dictionary bases packed in it are read in place, at their offsets. */
    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    // Members Part 12 uses.

    /** The device's Google accounts as far as the app may read them. */
    public static final class AccountState {
        /** False when the app may not read the accounts; accounts is empty then. */
        public final boolean checked;
        public final Account[] accounts;

        public AccountState(boolean checked, Account[] accounts) {
            this.checked = checked;
            this.accounts = accounts;
        }
    }

    public static AccountState getAccountState(Context context) {
        if (context.checkPermission(Manifest.permission.GET_ACCOUNTS, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return new AccountState(false, new Account[0]);
        }
        try {
            return new AccountState(true, AccountManager.get(context).getAccountsByType("com.google"));
        } catch (SecurityException e) {
            return new AccountState(false, new Account[0]);
        }
    }
}
