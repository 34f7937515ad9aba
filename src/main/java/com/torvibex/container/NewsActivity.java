package com.torvibex.container;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.navigation.ActivityNavigator;
import app.purchase.NewsItemRouter;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;

import sdk.news.NotificationCenter;

/**
 * The news screen, from the drawer or from a news notification (extras "ads_from_notification",
 * "ads_type"): the list of news and, on large screens, the picked item beside it.
 */
public class NewsActivity extends MainNavDrawerActivity {
    public static final String EXTRA_FROM_NOTIFICATION = "ads_from_notification";
    public static final String EXTRA_TYPE = "ads_type";

    /** The pane that shows a picked item beside the list; null where the screen has none. */
    public static NewsContentFragment getContentFragment(NewsActivity activity) {
        return (NewsContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.news_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        setTitle(R.string.news_title);
        if (isFromNotification()) {
            // The notification was about news the list may not hold yet.
            NotificationCenter.getInstance().refresh(this);
        }
        // Only on a first start. After a restore the fragment manager brings back both panes by
        // itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.news_list_pane, new NewsFragment());
            // The content pane is added only where the layout has R.id.news_content. Elsewhere
            // getContentFragment returns null.
            if (findViewById(R.id.news_content) != null) {
                transaction.add(R.id.news_content, new NewsContentFragment());
            }
            // commitNow rather than commit, so getNewsFragment below already finds the list.
            transaction.commitNow();
        }
        // Set on every create, restores included, because the listener is a plain field that a
        // restored fragment does not keep.
        getNewsFragment().setItemListener(new NewsItemRouter(this));
    }

    public boolean isFromNotification() {
        return getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
    }

    public NewsFragment getNewsFragment() {
        return (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.news_list_pane);
    }

    @Override
    public ActivityNavigator currentType() {
        return ActivityNavigator.INFO_NEWS;
    }
}
