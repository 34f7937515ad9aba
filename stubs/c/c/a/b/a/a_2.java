/*
 * Stand-in for the Play licensing library (LVL), which can't be had here: the obfuscator that
 * app/license/LicenseManager builds for the server-managed policy. It keeps what it is given and
 * does nothing else, since the stand-in checker (e_2) stores no server answers.
 */
package c.c.a.b.a;

public class a_2 {

    private final byte[] salt;
    private final String packageName;
    private final String deviceId;

    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt == null ? new byte[0] : salt.clone();
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
