package app.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvibex.dictionary.LaunchApplication;
import java.util.Locale;

/**
 * The app's preference files.
 */
public enum ListType {
    /**
     * The file name is the constant's name in lower case, so renaming a constant switches to a
     * new, empty file.
     */
    Filter,
    Catalog,
    ProductState,
    Bases,
    QuizBaseVersion,
    HideBlocks,
    HistoryFavorites,
    Spelling,
    /** The expired serials the user was told of. */
    SerialExpNotifier,
    /** The account sign-in the user entered. */
    BuyState;

    /**
     * The preference file of the given kind; multiProcess opens it so that the services of other
     * processes see what this one writes.
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getPreferences(Context context, ListType type, boolean multiProcess) {
        // Locale.US keeps the lower-casing the same on every device locale. ProductState opens
        // "productstate". MODE_MULTI_PROCESS is deprecated, hence the suppression.
        return context.getSharedPreferences(type.name().toLowerCase(Locale.US),
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    /** The private preference file of this kind. */
    public SharedPreferences getPreferences() {
        // Uses LaunchApplication.appContext, not the instance the static callers pass.
        return getPreferences(LaunchApplication.appContext, this, false);
    }

    /** The private preference file of the given kind. */
    public static SharedPreferences preferences(Context context, ListType type) {
        return getPreferences(context, type, false);
    }
}
