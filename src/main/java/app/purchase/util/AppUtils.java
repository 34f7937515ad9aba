package app.purchase.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.app.Activity;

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

    // Members Part 7 uses.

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
            view.cancelLongPress();
        }
    }
}
