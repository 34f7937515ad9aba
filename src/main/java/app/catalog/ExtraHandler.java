package app.catalog;

import org.json.JSONObject;

/**
 * Told of each key of a JSON object by DialogUtils.forEachKey.
 */
public interface ExtraHandler {
    /**
     * Called once per key, together with the object that holds the key.
     */
    void addItems(String key, JSONObject source);
}
