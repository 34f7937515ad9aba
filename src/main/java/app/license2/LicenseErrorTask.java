package app.license2;

import app.license2.LicenseResponse.LicenseResponseCode;

/** Tells the checker's listener that the query failed before it was sent. */
public class LicenseErrorTask implements Runnable {
    public final LicenseChecker checker;
    public final LicenseResponseCode code;

    public LicenseErrorTask(LicenseChecker checker, LicenseResponseCode code) {
        this.checker = checker;
        this.code = code;
    }

    @Override
    public void run() {
        checker.bound = false;
        checker.listener.onResult(LicenseResponse.forCode(code));
    }
}
