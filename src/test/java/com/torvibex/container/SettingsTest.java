/*
 * Tests the settings screen, opened from the catalog drawer's settings group, and checks that each
 * setting reaches the other screens. The news switch reaches `NewsNotificationConfig` and the
 * theme colour reaches other screens' action bars. The font size, the block switches and the
 * struck sections reach the article HTML that `TranslationActivity` builds. Clearing the spelling
 * statistics removes only one language. `setUp` keeps the catalog's `ActivityController` so a test
 * can run it through pause and resume. `articlePage` builds an article screen for a headword and
 * waits for its HTML, so the tests can look for the CSS rules the settings produced.
 */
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
import androidx.appcompat.widget.ActionBarContainer;

import app.dictionary.core.SearchPrefs;
import app.navigation.ActivityNavigator;
import app.purchase.ListType;
import app.purchase.NewsNotificationConfig;
import app.storage.db.DatabaseHelper;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.SettingsHideBlocksActivity;
import com.torvibex.dictionary.SettingsHideBlocksControlFragment;
import com.torvibex.dictionary.TranslationActivity;
import com.torvibex.dictionary.WordsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import testutil.FreshApp;

import java.lang.reflect.Field;
import java.util.Collections;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The settings screen opened in `setUp`; the spelling statistics test replaces it with a fresh
     * instance.
     */
    private SettingsActivity settings;
    /**
     * Kept as a controller, not as the activity, so the theme test can stop and restart the
     * catalog.
     */
    private ActivityController<CatalogoActivity> catalogScreen;

    @Before
    public void openSettingsFromTheDrawer() throws Exception {
        FreshApp.start();
        catalogScreen = Robolectric.buildActivity(CatalogoActivity.class).setup();
        CatalogoActivity catalog = catalogScreen.get();
        catalog.getDrawer().onGroupClick(catalog.getDrawer().listView, null,
                catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.SETTINGS), 0);
        // `next` fails the test here if the drawer click started no settings screen.
        settings = Robolectric.buildActivity(SettingsActivity.class, next(catalog, SettingsActivity.class)).setup().get();
    }

    @Test
    public void settingsShowTheProfilesOptionsKeepTheNewsSwitchAndChangeTheTheme() throws Exception {
        // For this product, the My view row is shown and the highlight row is hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_my_view).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_highlight).getVisibility());

        CompoundButton news = (CompoundButton) settings.findViewById(R.id.settings_news_switch);
        // After a fresh start, news notifications are on.
        assertTrue(news.isChecked());
        // A click on the whole row toggles the switch. The stored value turns off both the setting
        // and `canShowAds`, and a newly built settings screen reads it back.
        settings.findViewById(R.id.settings_news).performClick();
        assertFalse(SettingsActivity.isNewsNotificationsEnabled());
        assertFalse(new NewsNotificationConfig(settings).canShowAds());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.settings_news_switch)).isChecked());

        settings.findViewById(R.id.settings_theme).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser is the dark theme, as the title checked next shows.
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("Colour theme - Dark", ((TextView) settings.findViewById(R.id.settings_theme_title)).getText().toString());
        int dark = settings.getColor(R.color.theme_dark);
        assertEquals(dark, ((ColorDrawable) settings.findViewById(R.id.settings_theme_preview).getBackground()).getColor());
        // the other screens' action bars take it too: the catalog, shown again on Back, and the
        // words screen, also while its search box has the focus
        catalogScreen.pause().stop().restart().start().resume();
        assertEquals(dark, barColor(catalogScreen.get()));
        WordsActivity words = Robolectric.buildActivity(WordsActivity.class).setup().get();
        // The bar colour is checked with the search box focused and again after the focus is
        // cleared; both times it must stay dark.
        words.wordsFragment.searchInput.requestFocus();
        assertEquals(dark, barColor(words));
        words.wordsFragment.searchInput.clearFocus();
        assertEquals(dark, barColor(words));
    }

    private static int barColor(Activity screen) throws Exception {
        // The container's background drawable is held in the private `mBackground` field, read
        // here by reflection. This breaks if the appcompat library renames the field.
        Field bar = ActionBarContainer.class.getDeclaredField("mBackground");
        bar.setAccessible(true);
        return ((ColorDrawable) bar.get(screen.findViewById(R.id.action_bar_container))).getColor();
    }

    @Test
    public void fontSliderSizesTheSampleAndTheArticles() throws Exception {
        settings.findViewById(R.id.settings_font).performClick();
        Intent open = next(settings, SettingsFontActivity.class);
        // Both the font screen and the My view screen are started with a "w" extra.
        assertTrue(open.hasExtra("w"));
        SettingsFontActivity font = Robolectric.buildActivity(SettingsFontActivity.class, open).setup().get();
        SeekBar slider = (SeekBar) font.findViewById(R.id.settings_font_seekbar);
        TextView sample = (TextView) font.findViewById(R.id.settings_font_sample);
        assertEquals("100%", sample.getText().toString());
        float normal = sample.getTextSize();

        // `setProgress` alone does not mark the change as coming from the user, so the listener is
        // then called with `fromUser` true. Progress 10 gives 50 + 10 × 10 = 150 %, and the text
        // size becomes 1.5 times the size at 100 %, within 0.5 px.
        slider.setProgress(10); // 50 + 10 * 10, as the user moves it:
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 10, true);
        assertEquals("150%", sample.getText().toString());
        assertEquals(normal * 1.5f, sample.getTextSize(), 0.5f);
        // The new size is both held in the static `SearchPrefs.fontSize` and stored under
        // "font_size" in the default preferences.
        assertEquals(150, SearchPrefs.fontSize);
        assertEquals(150, SearchPrefs.getDefaultSettings(font).getInt("font_size", 0));

        // the article screen shows its articles at that size
        assertTrue(articlePage("heavy").contains("body{font-size:150%}"));
    }

    @Test
    public void myViewKeepsTheBlockSwitchesAndTheArticlesFollow() throws Exception {
        settings.findViewById(R.id.settings_my_view).performClick();
        Intent open = next(settings, SettingsMyViewActivity.class);
        assertTrue(open.hasExtra("w"));
        ActivityController<SettingsMyViewActivity> screen =
                Robolectric.buildActivity(SettingsMyViewActivity.class, open).setup();
        ViewGroup blocks = (ViewGroup) screen.get().findViewById(R.id.settings_my_view_blocks);
        CompoundButton examples = (CompoundButton) blocks.getChildAt(4); // after the summary: block 3
        assertEquals("Examples", examples.getText().toString());
        assertTrue(examples.isChecked());
        examples.performClick();
        // The switch is held back until the screen pauses. After the pause, block 3 reads 0 and
        // the article hides `.S4` while `.S2` stays shown, so only the examples block is affected.
        assertEquals(1, SearchPrefs.getBlockState(3)); // pending until the screen is left
        screen.pause();
        assertEquals(0, SearchPrefs.getBlockState(3));
        String page = articlePage("heavy");
        assertTrue(page.contains(".S4{display:none}")); // the examples
        assertFalse(page.contains(".S2{display:none}"));
    }

    @Test
    public void struckSectionsAreHiddenInTheArticlesOfTheProduct() throws Exception {
        settings.findViewById(R.id.settings_hide_blocks).performClick();
        SettingsHideBlocksActivity screen = Robolectric.buildActivity(SettingsHideBlocksActivity.class,
                next(settings, SettingsHideBlocksActivity.class)).setup().get();
        WebView sample = (WebView) screen.findViewById(R.id.hide_blocks_web);
        WebView preview = (WebView) screen.findViewById(R.id.hide_blocks_preview_web);
        // The sample page holds the sections marked with `shdd-label` and stays invisible until
        // its script reports that it is ready.
        assertTrue(shadowOf(sample).getLastLoadDataWithBaseURL().data.contains("shdd-label=\"~ + NOUN\""));
        assertEquals(View.INVISIBLE, sample.getVisibility());

        // the page's script starts with every section shown, as the articles do
        String all = "ADJECTIVE + ~;VERB + ~;~ + ADJECTIVE;~ + NOUN;~ + VERB;";
        // When the page finishes loading, the screen injects `hbs.control` with every section
        // label, each followed by a semicolon.
        shadowOf(sample).getWebViewClient().onPageFinished(sample, null);
        assertTrue(shadowOf(sample).getLastLoadedUrl().contains("hbs.control('" + all + "')"));
        // its calls come through the bridge: the page is ready, a section is struck
        SettingsHideBlocksControlFragment.HideBlocksCallbacks page =
                (SettingsHideBlocksControlFragment.HideBlocksCallbacks) shadowOf(sample).getJavascriptInterface("hbsBridge");
        // `done` and `changed` are the calls the page makes through the "hbsBridge" interface.
        // Striking "~ + NOUN" sends `hideAll` to the preview and stores the list without that
        // label.
        page.done();
        page.changed("~ + NOUN", true);
        // Lets any work that the bridge calls posted to the main thread run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sample.getVisibility());
        assertEquals("javascript:{hbs.hideAll('~ + NOUN', true);}", shadowOf(preview).getLastLoadedUrl());
        String key = "unc_" + LaunchApplication.getCurrentProduct().id;
        String shown = "ADJECTIVE + ~;VERB + ~;~ + ADJECTIVE;~ + VERB;";
        // The list of sections still shown is stored per product, under "unc_" plus the product
        // id.
        assertEquals(shown, ListType.getPreferences(screen, ListType.HideBlocks, true).getString(key, null));
        // When the preview page finishes loading, it receives the stored list of shown sections.
        shadowOf(preview).getWebViewClient().onPageFinished(preview, null);
        assertTrue(shadowOf(preview).getLastLoadedUrl().contains("hbs.preview('" + shown + "')"));

        // the article screen shows the sections of that list only
        String article = articlePage("heavy");
        // The article gives `display:block` only to the sections still listed; the struck NOUN
        // section is still in the HTML but gets no such rule.
        assertTrue(article.contains("[shdd-label=\"~ + VERB\"]{display:block}"));
        assertFalse(article.contains("[shdd-label=\"~ + NOUN\"]{display:block}"));
        assertTrue(article.contains("shdd-label=\"~ + NOUN\""));
    }

    @Test
    public void clearsTheSpellingStatisticsOfOneLanguage() {
        // Inserts three wrong answers for "receive": two in "en" and one in "de".
        DatabaseHelper helper = new DatabaseHelper(settings).open();
        for (String language : new String[]{"en", "en", "de"}) {
            ContentValues row = new ContentValues();
            row.put("language", language);
            row.put("word", "receive");
            row.put("correct", 0);
            helper.db.insert("spell_statistics", null, row);
        }
        helper.close();
        // Rebuilt so that the settings screen sees the rows just inserted.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_spell_stats).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // de, en
        SpellStatsActivity stats = Robolectric.buildActivity(SpellStatsActivity.class,
                next(settings, SpellStatsActivity.class)).setup().get();
        // "0/2" means none of the two "en" rows was right; the "de" row is not counted for "en".
        assertEquals("receive: 0/2", ((ListView) stats.findViewById(R.id.spell_stats_list)).getItemAtPosition(0));

        stats.findViewById(R.id.spell_stats_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.spell_stats_confirm).performClick();
        assertTrue(stats.isFinishing());
        // After confirming, the "en" rows are gone and only "de" has statistics left.
        assertEquals(Collections.singletonList("de"), SpellStatsActivity.getLanguages(stats));
    }

    private static Intent next(Activity from, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a clear message when nothing was started, rather than throwing a
        // NullPointerException on `getComponent`.
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The page the article screen shows for a headword of the open dictionary. */
    private static String articlePage(String word) throws Exception {
        // The headword is looked up in the open dictionary, and `Utils.createItemArguments` turns
        // it into the extras the article screen reads.
        WordItem item = LaunchApplication.getCurrentController().getCurrentDictionary().getItem(word, -1, false, false);
        TranslationActivity article = Robolectric.buildActivity(TranslationActivity.class,
                new Intent(LaunchApplication.instance, TranslationActivity.class).putExtras(Utils.createItemArguments(item)))
                .setup().get();
        WebView view = article.translationFragment.getArticleController().webView;
        // Polls for up to 10 seconds, running the main looper every 10 ms. A page counts as loaded
        // only once it holds the headword span, so an earlier load without the article is skipped.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
            if (page != null && page.data.contains("<span class=\"S0\">" + word + "</span>")) {
                return page.data;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails the test with the headword that never appeared.
        throw new AssertionError("no article of " + word);
    }
}
