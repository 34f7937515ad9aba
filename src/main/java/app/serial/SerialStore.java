package app.serial;

import android.util.Pair;

/**
 * Serials that reach the app from outside the serial dialog.
 */
public final class SerialStore {
    private SerialStore() {
    }

    /** Where a serial was entered: typed in, or read from its QR code. */
    public enum Origin {
        TEXT,
        QR;

        /** A serial waiting to be activated once the start-up restore is done, with its origin; none: null. */
        public static Pair<Origin, String> pending;
    }
}
