package app.license2;

/**
 * Reports an error to the checker's listener on the main thread, when the sibling app's service
 * could not be bound.
 */
public class LicenseErrorTask implements Runnable {
    public final LicenseChecker checker;
    public final LicenseResponse.LicenseResponseCode code;

    public LicenseErrorTask(LicenseChecker checker, LicenseResponse.LicenseResponseCode code) {
        this.checker = checker;
        this.code = code;
    }

    @Override
    public void run() {
        // Cleared before reporting, so the listener already sees the checker unbound.
        checker.bound = false;
        // With no listener the error is dropped, though bound is still cleared.
        if (checker.listener != null) {
            checker.listener.onResult(LicenseResponse.forCode(code));
        }
    }
}
