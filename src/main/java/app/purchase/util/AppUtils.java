package app.purchase.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import androidx.core.content.ContextCompat;
import com.torvibex.dictionary.LaunchApplication;

/**
 * Helpers that reach outside the app.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** Opens the store's page of a package: the store app, else its web page. */
    public static void openMarket(Context context, String packageName) {
        // The new-task flag lets a context that is not an activity start the store; without it
        // such a start throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This fallback is not caught: with no browser either, ActivityNotFoundException
            // reaches the caller.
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

    /** Hides the keyboard of a view's window; nothing for no view. */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the device has a network connection. */
    @SuppressWarnings("deprecation")
    public static boolean isOnline() {
        // Goes through the application instance, not a passed context, so that instance must
        // already be set.
        ConnectivityManager manager = (ConnectivityManager) LaunchApplication
                .instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does a network that is still
        // connecting.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Whether the user lets apps sync in the background. */
    public static boolean isSyncEnabled(Context context) {
        // The device-wide switch for all accounts; no per-account or per-provider setting is read.
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * The id the licence server knows the device by: its phone id where the phone-state permission
     * gives it, else the Android id.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        // The permission is checked first, and the catch covers systems that still refuse the
        // phone id once it is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (RuntimeException e) {
                // the system keeps the phone id to itself
            }
        }
        // An empty phone id counts as none. The Android id can itself be null, and then so is the
        // result.
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /** The device's Google accounts, and whether they could be read at all. */
    public static class AccountState {
        public final boolean checked;
        public final Account[] accounts;

        /**
         * When checked is false, accounts is an empty array, not null, so callers can always
         * iterate; checked tells "no accounts" from "not allowed to look".
         */
        public AccountState(boolean checked, Account[] accounts) {
            this.checked = checked;
            this.accounts = accounts;
        }
    }

    public static AccountState getAccountState(Context context) {
        try {
            // A read the system refuses throws SecurityException; that becomes checked false
            // instead of a crash.
            return new AccountState(true, AccountManager.get(context).getAccountsByType("com.google"));
        } catch (SecurityException e) {
            return new AccountState(false, new Account[0]);
        }
    }

    /** Offers a link to the app of packageName in the store to the apps that share text. */
    public static void share(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(activity.getApplicationInfo().labelRes))
                .putExtra(Intent.EXTRA_TEXT, "market://details?id=" + packageName);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Ends what the user had going in a view (a text selection, a scroll fling) before it changes. */
    public static void resetState(View view) {
        if (view != null) {
            view.clearFocus();
            // Cancelling the pending long press keeps it from firing on content that has since
            // changed.
            view.cancelLongPress();
        }
    }

    /** Whether the app of packageName is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for the basic info only. A package hidden from this app by package
            // visibility also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app of packageName; one that is not installed (or has no start screen) is offered in the store. */
    public static void launchApp(Activity activity, String packageName) {
        // Null when the package is missing or has no launcher activity; both cases go to the
        // store.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openMarket(activity, packageName);
        } else {
            activity.startActivity(intent);
        }
    }

    /** Opens a link in the app that handles it (browser, mail); nothing when there is none. */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // no app for this kind of link
        }
    }
}
