package app.license2;

import android.net.Uri;

/**
 * A sibling app's answer to "is this product licensed?": granted, or the error that stopped the
 * question.
 */
public class LicenseResponse {

    /** Why no answer came: the error codes of the licence-information protocol. */
    public enum LicenseResponseCode {
        IPC_ERROR(1),
        STANDALONE_LIC_SERVICE_ERROR(2),
        INVALID_RESPONSE_FORMAT(3),
        TIMEOUT(4);

        public final int code;

        LicenseResponseCode(int code) {
            this.code = code;
        }

        /** The error of a code; an unknown code throws IllegalArgumentException. */
        public static LicenseResponseCode fromValue(int code) {
            for (LicenseResponseCode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            throw new IllegalArgumentException("unknown licence response code " + code);
        }
    }

    /** The error, or null for an answer. */
    public final LicenseResponseCode error;
    /** The answer as it came. */
    public final Uri uri;
    /** True only when the sibling app answered that the product is licensed. */
    public final boolean granted;

    public LicenseResponse(LicenseResponseCode error, Uri uri, Boolean granted) {
        this.error = error;
        this.uri = uri;
        this.granted = error == null && Boolean.TRUE.equals(granted);
    }

    /** An error response: never granted. */
    public static LicenseResponse forCode(LicenseResponseCode error) {
        return new LicenseResponse(error, null, false);
    }
}
