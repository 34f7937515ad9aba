package app.catalog;

import org.json.JSONObject;

/**
 * The catalog's "locale": the language its texts are shown in, and whether the app's own locale
 * (R.string.locale) comes first.
 */
public class LanguageRequest {
    public final String language;
    public final boolean useAppLocale;

    public LanguageRequest(JSONObject locale) {
        // Missing keys default to "en" and to the app's locale coming first. locale itself must
        // not be null.
        language = locale.optString("language", "en");
        useAppLocale = locale.optBoolean("use_app_locale", true);
    }
}
