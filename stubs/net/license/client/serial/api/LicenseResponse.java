/*
 * Stand-in for the licence/serial-server client library, which can't be had here: the outcome of
 * one request; result holds a LicenseStatus when error is NO_ERROR.
 */
package net.license.client.serial.api;

public class LicenseResponse {

    public enum ErrorType {
        NO_ERROR,
        IO_ERROR,
        UNKNOWN
    }

    public ErrorType error = ErrorType.UNKNOWN;
    public Object result;
}
