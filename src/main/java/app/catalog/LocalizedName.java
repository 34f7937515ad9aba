/*
 * Holds one name in several languages, read from a JSON object into a translation map on the first
 * lookup. getLocalizedName prefers the app's own locale code when asked to, then falls back to
 * getName, which tries the requested language, then English, then any stored value. Every read
 * goes through lookup, so the map is built at most once per instance.
 */
package app.catalog;

import android.content.Context;

import app.purchase.DialogUtils;

import com.oup.elt.collocations.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LocalizedName {
    /**
     * Stays null until the first lookup when a source object was given; with a null source it is
     * an immutable empty map, so every lookup returns null.
     */
    public Map<String, String> translations;
    /**
     * Raw JSON kept only for the copy done in lookup; null when the constructor got null.
     */
    public JSONObject source;

    public LocalizedName(JSONObject jSONObject) {
        if (jSONObject == null) {
            this.translations = Collections.emptyMap();
        } else {
            this.source = jSONObject;
        }
    }

    /**
     * Uses the R.string.locale resource as the language code only when useAppLocale is set and
     * that code has a translation; otherwise the request's own language decides.
     */
    public String getLocalizedName(Context context, LanguageRequest languageRequest) {
        String string;
        if (languageRequest.useAppLocale && (string = lookup(context.getString(R.string.locale))) != null) {
            return string;
        }
        return getName(languageRequest);
    }

    public String getName(LanguageRequest languageRequest) {
        String string;
        String lookup = lookup(languageRequest.language);
        if (lookup != null) {
            return lookup;
        }
        String lookup2 = lookup("en");
        if (lookup2 != null) {
            return lookup2;
        }
        // Last resort: the first value in the map's iteration order, which for a HashMap is not
        // fixed; null when the map is empty.
        Iterator<String> it = this.translations.values().iterator();
        if (it.hasNext()) {
            string = it.next();
        } else {
            string = null;
        }
        return string;
    }

    /**
     * The first call walks every key of source with a JsonFieldCopier bound to this instance to
     * fill the map; the null check makes later calls skip that copy.
     */
    public final String lookup(String str) {
        if (this.translations == null) {
            this.translations = new HashMap();
            DialogUtils.forEachKey(this.source, new JsonFieldCopier(this));
        }
        return this.translations.get(str);
    }
}
