/*
 * Stand-in for the Play licensing library (LVL), which can't be had here: its result callback,
 * under the obfuscated name the project's code uses (app/license/LicenseManager, LicenseCheck,
 * LicenseRetryTask, com/evrivo/migration/DrmInformerService implement or call it).
 */
package c.c.a.b.a;

/**
 * Receives the answer of a licence check. The code uses 256 for "licensed" and 561 for
 * "not licensed".
 */
public interface f_2 {

    /** The licence is allowed. */
    void a(int reason);

    /** The check could not be made; errorCode is 1..6 (LicenseManager names them). */
    void b(int errorCode);

    /** The licence is refused. */
    void c(int reason);
}
