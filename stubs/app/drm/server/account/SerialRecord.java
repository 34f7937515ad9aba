/*
 * Stand-in for the account serial server's client, which can't be had here: one serial the server
 * holds for an account, by its numeric product id and its serial code (app/purchase/
 * RestoreInAppTask matches either against the catalog).
 */
package app.drm.server.account;

public class SerialRecord {

    public final long id;
    public final String code;

    public SerialRecord(long id, String code) {
        this.id = id;
        this.code = code;
    }
}
