/*
 * Holds the enum of analytics services, each tied to a lowercase code, and maps a code string back
 * to its service.
 */
package app.analytics;

/**
 * The analytics services a catalog can name in extra.analyticType.
 */
public final class Analytics {
    private Analytics() {
    }

    public enum AnalyticsType {
        GA("ga"),
        APPSFLYER("appsflyer");

        public final String code;

        AnalyticsType(String code) {
            this.code = code;
        }

        /**
         * The match ignores case, so "GA" yields GA; a null or unknown code returns fallback.
         */
        public static AnalyticsType fromCode(String code, AnalyticsType fallback) {
            for (AnalyticsType type : values()) {
                if (type.code.equalsIgnoreCase(code)) {
                    return type;
                }
            }
            return fallback;
        }
    }
}
