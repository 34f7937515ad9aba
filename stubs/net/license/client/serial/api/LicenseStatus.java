/*
 * Stand-in for the licence/serial-server client library, which can't be had here: the server's
 * answer about one serial (read by app/purchase/SerialCheckTask and
 * app/dictionary/ui/PonsSettings). Dates are strings in the form yyyy-MM-dd, or null.
 */
package net.license.client.serial.api;

public class LicenseStatus {

    /** Why a serial was not accepted. */
    public enum Code {
        INVALID_SERIAL,
        ACTIVATION_PERIOD_EXPIRED,
        USAGE_PERIOD_EXPIRED,
        MAX_USERS_EXCEEDED,
        BLOCKED_SERIAL,
        PLATFORM_IS_NOT_ALLOWED
    }

    /** True when the server could not judge the serial. */
    public boolean serverError;
    public SerialActivation.Status state;
    public Code code;
    public String expiryDate;
    public String activationDate;
    public String usageEndDate;
}
