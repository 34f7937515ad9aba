/*
 * Stand-in for the news-feed SDK, which can't be had here: what the app tells the
 * feed (app/purchase/NewsNotificationConfig implements it).
 */
package sdk.news;

public interface NewsConfiguration {

    String getPrcsCode();

    String getBuildTag();

    boolean canShowAds();

    DisplayMode getDisplayMode();

    boolean isDevelopmentMode();

    boolean isEnabled();

    /** The value for one targeting property, or null. */
    String getTargetingValue(TargetingProperty property);

    ChannelFactory createChannelFactory();
}
