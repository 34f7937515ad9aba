/*
 * Stand-in for the news-feed SDK, which can't be had here: the properties news is
 * targeted by. app/purchase/NewsNotificationConfig answers them by ordinal, in this order: the
 * store, the catalog id, the banner text, the language.
 */
package sdk.news;

public enum TargetingProperty {
    STORE,
    CATALOG_ID,
    BANNER,
    LANGUAGE
}
