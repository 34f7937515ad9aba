/*
 * Stand-in for the licence/serial-server client library, which can't be had here: one request, a
 * protocol version and named parameters (app/purchase/SerialCheckTask fills it).
 */
package net.license.client.serial.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class LicenseRequest {

    public ProtocolVersion protocol;

    /** Parameters in the order they were added. */
    final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Adds a parameter. encoded tells that the value was already passed through
     * ParamEncoder.encode; the stand-in sends nothing, so it keeps only name and value.
     */
    public void addParam(String name, String value, boolean encoded) {
        params.put(name, value);
    }
}
