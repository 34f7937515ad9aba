/*
 * Stand-in for the licence/serial-server client library, which can't be had here: the activation
 * states a licence status reports (LicenseStatus.state; app/purchase/SerialCheckTask accepts a
 * serial only when it is ACCEPTED).
 */
package net.license.client.serial.api;

public final class SerialActivation {

    private SerialActivation() {
    }

    public enum Status {
        ACCEPTED,
        REJECTED
    }
}
