/*
 * Stand-in for the IVS account client library, which can't be had here: the platforms a serial can
 * be activated for.
 */
package lib.ivs.api.client.model;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    public enum Platform {
        ANDROID,
        ANY
    }
}
