/*
 * Stand-in for the licence/serial-server client library, which can't be had here: the caller's
 * context for a connection (app/purchase/SerialContextHolder implements it; SerialManager's
 * createRequest returns it).
 */
package net.license.client.serial.api;

public interface ClientContext {
}
