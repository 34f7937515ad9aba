/*
 * Stand-in for the news-feed SDK, which can't be had here: how news is shown
 * (app/purchase/NewsNotificationConfig shows it inside the app's own screen).
 */
package sdk.news;

public enum DisplayMode {
    CONTAINER_MODE
}
