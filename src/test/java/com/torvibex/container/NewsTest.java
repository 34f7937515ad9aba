/*
 * Tests the news screen, opened from the catalog drawer's news group, and the intent a news
 * notification builds. News items go into the `NotificationCenter` singleton, and `tearDown`
 * clears it so that an item added in one test does not show up in the next. The second test checks
 * that the notification's intent opens the news screen marked as coming from a notification.
 */
package com.torvibex.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.ActivityNavigator;
import app.purchase.NewsNotificationConfig;

import com.oup.elt.collocations.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.news.NotificationCenter;
import sdk.news.model.NewsItem;
import testutil.FreshApp;

/** The news screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Before
    public void setUp() throws Exception {
        FreshApp.start();
    }

    @After
    public void tearDown() {
        // Without this, the item added below would stay in the singleton for later tests.
        NotificationCenter.getInstance().clear();
    }

    @Test
    public void newsListsWhatTheFeedHoldsAndOpensAnItem() {
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        // News is a group with no children, so the test clicks the group row, not a child.
        catalog.getDrawer().onGroupClick(catalog.getDrawer().listView, null,
                catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.INFO_NEWS), 0);
        Intent open = shadowOf(catalog).getNextStartedActivity();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        ListView list = (ListView) news.findViewById(R.id.news_list);
        // With an empty feed, the list has no rows and the empty view is shown.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, news.findViewById(R.id.news_empty).getVisibility());

        NotificationCenter.getInstance().addItem(new NewsItem("1", "New entries", "Ten new entries."));
        // Adding an item to the feed does not refresh the open list; `reload` makes the fragment
        // read the feed again, giving one row.
        NewsFragment.reload(news.getNewsFragment());
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        // Runs posted work so that the item click's `startActivity` is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent item = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), item.getComponent().getClassName());
        NewsContentActivity content = Robolectric.buildActivity(NewsContentActivity.class, item).setup().get();
        // The title shown is the item's second constructor argument.
        assertEquals("New entries", ((TextView) content.findViewById(R.id.news_content_title)).getText().toString());
    }

    @Test
    public void aNewsNotificationOpensTheNewsScreen() {
        // The notification type reaches the news screen as the serializable extra "ads_type",
        // checked below with the screen's intent.
        Intent tap = new NewsNotificationConfig(RuntimeEnvironment.getApplication())
                .buildIntent(NotificationCenter.NotificationType.NEWS, new Bundle());
        assertEquals(NewsActivity.class.getName(), tap.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, tap).setup().get();
        assertTrue(news.isFromNotification());
        assertEquals(NotificationCenter.NotificationType.NEWS, news.getIntent().getSerializableExtra("ads_type"));
    }
}
