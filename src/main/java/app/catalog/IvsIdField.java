/*
 * Reads a product's IVS id from its generic variables and treats the literal string "null" like an
 * absent key.
 */
package app.catalog;

public enum IvsIdField {
    IVS_ID("ivs_id");

    public final String key;


    IvsIdField( String key ) {
        this.key = key;
    }

    public static String getIvsId(Product2 product) {
        final String value = product.genericVars.optString(IVS_ID.key, null);
        return "null".equals( value ) ? null : value;
    }
}
