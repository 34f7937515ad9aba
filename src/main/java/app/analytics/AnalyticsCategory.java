package app.analytics;

/**
 * The categories analytics events are filed under.
 */
public enum AnalyticsCategory {
    /** The account sign-in. */
    MZ
}
