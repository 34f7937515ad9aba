/*
 * Copies one named field of a JSON entry into a LocalizedName's translations map, keyed by that
 * field name; a missing field stores an empty string.
 */
package app.catalog;

import org.json.JSONObject;

public class JsonFieldCopier implements ExtraHandler {
    public final LocalizedName target;


    public JsonFieldCopier( LocalizedName target ) {
        this.target = target;
    }

    @Override
    public void addItems( String currentField, JSONObject entry ) {
        target.translations.put( currentField, entry.optString( currentField ) );
    }
}
