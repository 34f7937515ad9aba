/*
 * Stand-in for the user-account ("usercore") client library, which can't be had here: the servers
 * a client can be aimed at. Here the only one points at this machine (loopback), where no account
 * server runs.
 */
package app.usercore;

public enum ServerType {
    TEST("http://127.0.0.1/usercore/");

    public final String baseUrl;

    ServerType(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
