/*
 * Stand-in for the licence/serial-server client library, which can't be had here: encodes a
 * parameter value (the device id and the serial) before it is sent. The stand-in's encoding is
 * URL-safe Base64 of the UTF-8 bytes, without padding; null encodes as the empty string.
 */
package net.license.client.serial.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class ParamEncoder {

    private ParamEncoder() {
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
