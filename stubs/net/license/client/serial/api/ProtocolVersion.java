/*
 * Stand-in for the licence/serial-server client library, which can't be had here: the protocol
 * versions a request can name (app/purchase/SerialCheckTask sends ordinal 0, 1, 2 as protocol 3, 4,
 * 5).
 */
package net.license.client.serial.api;

public enum ProtocolVersion {
    V3,
    V4,
    V5
}
