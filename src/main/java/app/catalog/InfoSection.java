package app.catalog;

import org.json.JSONObject;

/**
 * The catalog's "info" section. Can be empty.
 */
public class InfoSection {
    public final LocalizedName text;

    public InfoSection(JSONObject info) {
        // A null section, or one without "text", passes null to LocalizedName.
        text = new LocalizedName(info == null ? null : info.optJSONObject("text"));
    }
}
