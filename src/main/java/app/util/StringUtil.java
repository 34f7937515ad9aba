package app.util;

import android.content.SharedPreferences;

/** String building helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Returns the builder rather than a string so the caller can keep appending. No parts give an
     * empty builder, and a null part appends "null".
     */
    public static StringBuilder concatToBuilder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** The parts, one after the other, as one string. */
    public static String concat(Object... parts) {
        // Each part goes through StringBuilder.append(Object), so a null part becomes "null". For
        // example, ("a", 1, null) gives "a1null".
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static void savePref(SharedPreferences prefs, String key, String value) {
        // apply() writes in the background and reports no failure. Callers that must know the
        // value is on disk need commit().
        prefs.edit().putString(key, value).apply();
    }

    /** The class's name followed by suffix, a name no other class's constants share. */
    public static String withClassName(Class<?> type, String suffix) {
        return type.getName() + suffix;
    }
}
