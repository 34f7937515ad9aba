package app.license2;

import android.net.Uri;

/**
 * A sibling app's answer to "request://drminfo": granted or not, or an error code. Errors travel
 * as "response://drminfo?error=<code>"; a code this app does not know (a sibling's own licence
 * error) reads as STANDALONE_LIC_SERVICE_ERROR.
 */
public class LicenseResponse {
    /** Null for an answer, the error otherwise. */
    public final LicenseResponseCode error;
    public final Uri uri;
    public final boolean granted;

    /**
     * granted is a Boolean, so a missing answer can be null; null reads as not granted.
     */
    public LicenseResponse(LicenseResponseCode error, Uri uri, Boolean granted) {
        this.error = error;
        this.uri = uri;
        // an error is never granted
        this.granted = error == null && Boolean.TRUE.equals(granted);
    }

    /** An error response: never granted. */
    public static LicenseResponse forCode(LicenseResponseCode error) {
        return new LicenseResponse(error, toUri(error.code), false);
    }

    public static Uri toUri(int code) {
        // Uri.Builder encodes the query value; a minus sign stays as is, e.g. error=-1.
        return new Uri.Builder().scheme("response").authority("drminfo")
                .appendQueryParameter("error", String.valueOf(code)).build();
    }

    /**
     * Errors of the query itself. Their codes are negative, so that they differ from the
     * licensing library's error codes (1-6), which a sibling's informer passes on.
     */
    public enum LicenseResponseCode {
        /**
         * Codes must stay distinct and negative: fromValue returns the first match, and 1 to 6
         * belong to the licensing library.
         */
        IPC_ERROR(-1),
        STANDALONE_LIC_SERVICE_ERROR(-2),
        INVALID_RESPONSE_FORMAT(-3),
        TIMEOUT(-4),
        STANDALONE_NOT_SUPPORTED_LIC_SERVICE(-5),
        UNDEFINED_ERROR(-6);

        public final int code;

        LicenseResponseCode(int code) {
            this.code = code;
        }

        /** Throws IllegalArgumentException for a code that is none of these. */
        public static LicenseResponseCode fromValue(int code) {
            // A linear scan over the six codes.
            for (LicenseResponseCode value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            // A code none of these have, e.g. 3 from the licensing library, ends here.
            throw new IllegalArgumentException("Unknown licence response code " + code);
        }
    }
}
