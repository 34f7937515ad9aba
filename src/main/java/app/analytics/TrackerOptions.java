package app.analytics;

/**
 * Options of the attribution tracker; none are set.
 */
public class TrackerOptions {
}
