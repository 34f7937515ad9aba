package app.catalog;

import org.json.JSONObject;

/**
 * The catalog's about texts: the catalog's own "about" section, else the about file.
 */
public class AboutInfo {
    public final LocalizedName body;
    public final LocalizedName tagline;

    public AboutInfo(JSONObject about, JSONObject aboutFile) {
        // The catalog's own section wins when present; at least one of the two must be non-null.
        JSONObject source = about != null ? about : aboutFile;
        // optJSONObject gives null for a missing key, and LocalizedName receives that null as it
        // is.
        body = new LocalizedName(source.optJSONObject("body"));
        tagline = new LocalizedName(source.optJSONObject("tagline"));
    }
}
