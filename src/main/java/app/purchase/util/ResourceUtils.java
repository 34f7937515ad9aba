package app.purchase.util;

import android.content.res.Resources;

import com.torvibex.dictionary.LaunchApplication;
import android.content.Context;

/**
 * Reads the app's resources.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getString(int id) {
        // Throws Resources.NotFoundException for an id the app lacks.
        return LaunchApplication.instance.getString(id);
    }

    /** A label followed by its addition; the label alone when the addition is empty. */
    public static String formatLabel(String label, String addition) {
        // addition must not be null.
        return addition.isEmpty() ? label : label + " " + addition;
    }

    /** The string resource of that name; the name itself when the app has none. */
    public static String getStringByName(String name) {
        int id = getResourceId(name, "string");
        // getIdentifier gives 0 for a missing name, and no real resource has id 0.
        return id == 0 ? name : getString(id);
    }

    /** The string resource id naming a language ("lang_" and its code); 0 when there is none. */
    public static int getLanguageName(Resources resources, String code) {
        // The code "en" looks up "lang_en".
        return resources.getIdentifier("lang_" + code, "string", LaunchApplication.instance.getPackageName());
    }

    static int getResourceId(String name, String type) {
        return LaunchApplication.instance.getResources()
                .getIdentifier(name, type, LaunchApplication.instance.getPackageName());
    }

    /** The string resource of that name, formatted with the arguments. */
    public static String getFormattedString(String name, Object[] args) {
        // Formats with the default locale, so numbers follow the device's digits and separators.
        return String.format(getStringByName(name), args);
    }

    /** The id resource of that name; 0 when there is none. */
    public static int getId(String name) {
        Context context = LaunchApplication.getAppContext();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The string resource id of that name; 0 when there is none. */
    public static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    /** The drawable resource id of that name; 0 when there is none. */
    public static int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    /** The colour resource id of that name; 0 when there is none. */
    public static int getColorId(String name) {
        return getResourceId(name, "color");
    }
}
