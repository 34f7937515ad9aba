/*
 * Supplies the settings the news SDK asks for: the context, the PRCS code, whether ads may be
 * shown, the development flag, targeting values, the notification channel factory, and the intent
 * that opens NewsActivity from a notification. The context is held only weakly. Once it is gone,
 * the application context replaces it and is cached again.
 */
package app.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.catalog.ProductCatalog;
import app.dictionary.core.EngineType;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;
import com.torvibex.container.NewsActivity;
import com.torvibex.container.SettingsActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.fragment.TestModePrefs;

import sdk.news.ChannelFactory;
import sdk.news.DisplayMode;
import sdk.news.NewsConfiguration;
import sdk.news.NotificationCenter;
import sdk.news.TargetingProperty;

import java.lang.ref.WeakReference;

public final class NewsNotificationConfig implements NewsConfiguration {
    /**
     * A weak reference, so this object does not keep the passed context alive.
     */
    public WeakReference<Context> contextRef;

    public NewsNotificationConfig(final Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        if (contextRef.get() != null) {
            return contextRef.get();
        }

        // Falls back to the application context when the weak reference has been cleared. It
        // throws IllegalStateException if even that is null.
        Context context = LaunchApplication.instance.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("Cant get application context");
        }

        contextRef = new WeakReference<>(context);

        return context;
    }

    @Override
    public String getPrcsCode() {
        // Returns null when the "PRCS" key has never been stored in the "NEWS_TARGETING"
        // preferences.
        return LaunchApplication.instance.getSharedPreferences(
            "NEWS_TARGETING",
            Context.MODE_PRIVATE
        ).getString("PRCS", null);
    }

    @Override
    public String getBuildTag() {
        return "0";
    }

    @Override
    public boolean canShowAds() {
        // Tied to the same setting that the settings toggle writes.
        return SettingsActivity.isNewsNotificationsEnabled();
    }

    @Override
    public DisplayMode getDisplayMode() {
        return DisplayMode.CONTAINER_MODE;
    }

    @Override
    public boolean isDevelopmentMode() {
        // Reads the "KEY_NEWS_DEVEL" test-mode flag, which defaults to false when it is unset.
        return TestModePrefs.getBoolean(getContext(), "KEY_NEWS_DEVEL", false);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getTargetingValue(TargetingProperty property) {
        // The mapping depends on the declaration order of TargetingProperty. Ordinal 0 gives the
        // engine tag, 1 the catalog id, 2 the banner resource string, and 3 the locale language.
        // Any other ordinal returns null.
        int ordinal = property.ordinal();
        String result = null;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        // Gives the language code of the current locale, for example "en" for an
                        // English locale.
                        result = getContext().getResources().getConfiguration().locale.getLanguage();
                    }
                } else {
                    result = ResourceUtils.getString(R.string.news_banner_notification);
                }
            } else {
                result = ProductCatalog.getInstance().catalogId;
            }
        } else {
            int engineOrdinal = EngineType.current.ordinal();
            // Only engine ordinal 1 yields "samsung". Ordinal 0 and every other engine leave the
            // result null.
            if (engineOrdinal != 0 && engineOrdinal == 1) {
                result = "samsung";
            }
        }

        return result;
    }

    @Override
    public ChannelFactory createChannelFactory() {
        return new NewsChannelFactory(this);
    }

    /**
     * Opens NewsActivity in a new, cleared task. The two ads extras are added first, so entries in
     * data with the same keys replace them.
     */
    public final Intent buildIntent(NotificationCenter.NotificationType type, Bundle data) {
        Intent intent = new Intent(getContext(), NewsActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent
            .putExtra("ads_from_notification", true)
            .putExtra("ads_type", type)
            .putExtras(data);
    }
}
