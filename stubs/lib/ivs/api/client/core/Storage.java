/*
 * Stand-in for the IVS account client library, which can't be had here: where the client reads the
 * stored account data. The app's own ivs.IvsStorage (preferences "ivs-component") is to implement
 * it; UserData.load reads the keys UserData.KEY_*.
 */
package lib.ivs.api.client.core;

public interface Storage {

    /** The stored value for key, or null. */
    String getString(String key);
}
