package com.torvibex.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dictionary.core.SearchPrefs;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ResultView;
import app.navigation.ActivityNavigator;
import app.purchase.ListType;
import app.purchase.NewsNotificationConfig;
import app.storage.db.DatabaseHelper;
import app.tasks.ResultCallback;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.SettingsHideBlocksActivity;
import com.torvibex.dictionary.SettingsHideBlocksControlFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.FreshApp;

/** Part 9: the settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity settings;

    @Before
    public void openSettingsFromTheDrawer() throws Exception {
        FreshApp.start();
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        catalog.getDrawer().onGroupClick(catalog.getDrawer().listView, null,
                catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.SETTINGS), 0);
        settings = Robolectric.buildActivity(SettingsActivity.class, next(catalog, SettingsActivity.class)).setup().get();
    }

    @Test
    public void settingsShowTheProfilesOptionsKeepTheNewsSwitchAndChangeTheTheme() {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_my_view).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_highlight).getVisibility());

        CompoundButton news = (CompoundButton) settings.findViewById(R.id.settings_news_switch);
        assertTrue(news.isChecked());
        settings.findViewById(R.id.settings_news).performClick();
        assertFalse(SettingsActivity.isNewsNotificationsEnabled());
        assertFalse(new NewsNotificationConfig(settings).canShowAds());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.settings_news_switch)).isChecked());

        settings.findViewById(R.id.settings_theme).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("Colour theme - Dark", ((TextView) settings.findViewById(R.id.settings_theme_title)).getText().toString());
        int dark = settings.getColor(R.color.theme_dark);
        assertEquals(dark, ((ColorDrawable) settings.findViewById(R.id.settings_theme_preview).getBackground()).getColor());
    }

    @Test
    public void fontSliderSizesTheSampleAndTheArticles() throws Exception {
        settings.findViewById(R.id.settings_font).performClick();
        Intent open = next(settings, SettingsFontActivity.class);
        assertTrue(open.hasExtra("w"));
        SettingsFontActivity font = Robolectric.buildActivity(SettingsFontActivity.class, open).setup().get();
        SeekBar slider = (SeekBar) font.findViewById(R.id.settings_font_seekbar);
        TextView sample = (TextView) font.findViewById(R.id.settings_font_sample);
        assertEquals("100%", sample.getText().toString());
        float normal = sample.getTextSize();

        slider.setProgress(10); // 50 + 10 * 10, as the user moves it:
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 10, true);
        assertEquals("150%", sample.getText().toString());
        assertEquals(normal * 1.5f, sample.getTextSize(), 0.5f);
        assertEquals(150, SearchPrefs.fontSize);
        assertEquals(150, SearchPrefs.getDefaultSettings(font).getInt("font_size", 0));

        // the headword's style (size 1.3) follows in the next article
        assertTrue(article("heavy").contains("195%"));
    }

    @Test
    public void myViewKeepsTheBlockSwitchesTheArticlesRead() {
        settings.findViewById(R.id.settings_my_view).performClick();
        Intent open = next(settings, SettingsMyViewActivity.class);
        assertTrue(open.hasExtra("w"));
        org.robolectric.android.controller.ActivityController<SettingsMyViewActivity> screen =
                Robolectric.buildActivity(SettingsMyViewActivity.class, open).setup();
        ViewGroup blocks = (ViewGroup) screen.get().findViewById(R.id.settings_my_view_blocks);
        CompoundButton examples = (CompoundButton) blocks.getChildAt(4); // after the summary: block 3
        assertEquals("Examples", examples.getText().toString());
        assertTrue(examples.isChecked());
        examples.performClick();
        assertEquals(1, SearchPrefs.getBlockState(3)); // pending until the screen is left
        screen.pause();
        assertEquals(0, SearchPrefs.getBlockState(3));
        assertFalse(SettingsMyViewFragment.getEnabledThematics().contains(3));
        assertTrue(SettingsMyViewFragment.getEnabledThematics().contains(2));
    }

    @Test
    public void struckSectionsAreHiddenAndKeptPerProduct() {
        settings.findViewById(R.id.settings_hide_blocks).performClick();
        SettingsHideBlocksActivity screen = Robolectric.buildActivity(SettingsHideBlocksActivity.class,
                next(settings, SettingsHideBlocksActivity.class)).setup().get();
        WebView sample = (WebView) screen.findViewById(R.id.hide_blocks_web);
        WebView preview = (WebView) screen.findViewById(R.id.hide_blocks_preview_web);
        assertTrue(shadowOf(sample).getLastLoadDataWithBaseURL().data.contains("shdd-label=\"Examples\""));
        assertEquals(View.INVISIBLE, sample.getVisibility());

        // the page's script: every section starts struck; its calls come through the bridge
        shadowOf(sample).getWebViewClient().onPageFinished(sample, null);
        assertTrue(shadowOf(sample).getLastLoadedUrl().contains("hbs.control(\"\")"));
        SettingsHideBlocksControlFragment.HideBlocksCallbacks page =
                (SettingsHideBlocksControlFragment.HideBlocksCallbacks) shadowOf(sample).getJavascriptInterface("hbsBridge");
        page.done();
        page.changed("Examples", false);
        page.changed("Pronunciation", false);
        page.changed("Pronunciation", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sample.getVisibility());
        assertEquals("javascript:{hbs.hideAll(\"Pronunciation\", true);}", shadowOf(preview).getLastLoadedUrl());
        String key = "unc_" + LaunchApplication.getCurrentProduct().id;
        assertEquals("Examples;", ListType.getPreferences(screen, ListType.HideBlocks, true).getString(key, null));

        // the article view hides all sections but the ones shown
        shadowOf(preview).getWebViewClient().onPageFinished(preview, null);
        assertTrue(shadowOf(preview).getLastLoadedUrl().contains("hbs.preview(\"Examples;\")"));
    }

    @Test
    public void clearsTheSpellingStatisticsOfOneLanguage() {
        DatabaseHelper helper = new DatabaseHelper(settings).open();
        for (String language : new String[]{"en", "en", "de"}) {
            ContentValues row = new ContentValues();
            row.put("language", language);
            row.put("word", "receive");
            row.put("correct", 0);
            helper.db.insert("spell_statistics", null, row);
        }
        helper.close();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_spell_stats).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // de, en
        SpellStatsActivity stats = Robolectric.buildActivity(SpellStatsActivity.class,
                next(settings, SpellStatsActivity.class)).setup().get();
        assertEquals("receive: 0/2", ((ListView) stats.findViewById(R.id.spell_stats_list)).getItemAtPosition(0));

        stats.findViewById(R.id.spell_stats_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.spell_stats_confirm).performClick();
        assertTrue(stats.isFinishing());
        assertEquals(java.util.Collections.singletonList("de"), SpellStatsActivity.getLanguages(stats));
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The article of a headword of the open dictionary, as the article screen gets it. */
    private String article(String word) throws Exception {
        final String[] html = {null};
        ResultView view = new ResultView(settings) {
            public boolean isCached() { return false; }
            public void showItem(WordItem item) { }
            public void showText(int listId, String text) { }
            public void showArticle(String page, ArticleData data) { html[0] = page; }
            public void deliver(WordItem item, int listIndex, String text, ResultCallback listener) { }
            public void deliver(String text, ResultCallback listener) { }
        };
        LaunchApplication.getCurrentController().setResultView(view);
        LaunchApplication.getCurrentController().sendWordMessage(word, 0, -1, null);
        long end = System.currentTimeMillis() + 10000;
        while (html[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(html[0]);
        return html[0];
    }
}
