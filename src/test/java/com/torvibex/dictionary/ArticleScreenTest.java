/*
 * Robolectric tests that open the phone article screen on headwords of the sample dictionary and
 * check the HTML its WebView is given, both as first loaded and after the page's host callbacks or
 * menu actions are invoked directly. The @Before method opens a fresh app on the sample, and the
 * @After method shuts its controller down. Every test enters through open(), which builds the
 * intent the words screen would build and waits for the headword's article, so the assertions read
 * a finished page. Callbacks whose effects are posted are followed by idling the main looper
 * before their results are checked.
 */
package com.torvibex.dictionary;

import static testutil.FreshApp.html;
import static testutil.FreshApp.waitFor;
import static testutil.FreshApp.waitForArticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.view.menu.ActionMenuItem;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.common.ui.favourites.FavouritesRegistry;
import app.dictionary.core.AudioPlayer;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.WordSearchController;
import app.dictionary.ui.AppSettings;
import app.purchase.ListType;

import com.evrivo.core.WordItem;
import com.evrivo.widget.SwitcherLayout;
import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import testutil.FreshApp;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * The article screen on the shipped sample dictionary: each job reads the HTML the article's
 * WebView is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
    /**
     * The catalog's first standard product; only its id is used, as the suffix of the
     * hidden-blocks preference key.
     */
    private Product2 product;
    private WordSearchController controller;

    @Before
    public void openSample() throws Exception {
        // FreshApp.openSample gives the search controller of a fresh app with the sample open; the
        // assertion below stops setup when it is not ready, so no test runs on an unloaded
        // dictionary.
        controller = FreshApp.openSample();
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
        assertTrue(controller.isReady());
    }

    @After
    public void close() {
        controller.shutdown();
    }

    /** The phone's article screen opened as the words screen opens it, for a headword of the sample. */
    private TranslationActivity open(String headword) throws Exception {
        WordItem item = controller.getCurrentDictionary().getItem(headword, -1, false, false);
        Intent intent = new Intent(LaunchApplication.instance, TranslationActivity.class)
                .putExtras(Utils.createItemArguments(item));
        // setup() takes the activity through create, start and resume, but the article loads after
        // that, so waitForArticle blocks until the fragment shows this headword before the screen
        // is returned.
        ActivityController<TranslationActivity> screen = Robolectric.buildActivity(TranslationActivity.class, intent).setup();
        TranslationActivity activity = screen.get();
        waitForArticle(activity.translationFragment, headword);
        return activity;
    }



    @Test
    public void showsTheArticleOfAHeadwordInItsStyles() throws Exception {
        TranslationActivity activity = open("heavy");
        String html = html(activity.translationFragment);
        // The page carries the stylesheet (here the rule of style S0) as well as the article body
        // with its cross-reference span to rain.
        assertTrue(html.contains(".S0 {"));
        assertTrue(html.contains("<span shdd-cref>rain</span>"));
        assertEquals("heavy", TranslationFragment.getCurrentWord(activity.translationFragment).getText());
    }

    @Test
    public void followsACrossReferenceAndBackReturns() throws Exception {
        TranslationActivity activity = open("heavy");
        TranslationFragment fragment = activity.translationFragment;
        // The page's script calls this when the "rain" cross-reference (a span of style 5) is tapped.
        fragment.getArticleController().host.openWord("rain", "S5");
        waitForArticle(fragment, "rain");
        // With rain opened from heavy, back steps to heavy and leaves the activity open, as the
        // isFinishing check below confirms.
        activity.onBackPressed();
        waitForArticle(fragment, "heavy");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFlingShowsTheNextHeadword() throws Exception {
        TranslationActivity activity = open("heavy");
        TranslationSwipeFragment fragment = (TranslationSwipeFragment) activity.translationFragment;
        // A fling with an x velocity of -2000 (leftwards) moves to the following page; in the
        // sample's order heavy is followed by make.
        fragment.getSwipeHolder().getCurrentPage().layout.fling(-2000f, 0f);
        waitForArticle(fragment, "make");
        // Reference comparison: after the fling the article controller must drive the WebView of
        // the page that is now current, not the one it started on.
        assertTrue(fragment.getArticleController().webView == fragment.getSwipeHolder().getCurrentPage().articleView);
    }

    @Test
    public void aPinchEnlargesTheFontSavesItAndReloads() throws Exception {
        TranslationSwipeFragment fragment = (TranslationSwipeFragment) open("heavy").translationFragment;
        SwitcherLayout page = fragment.getSwipeHolder().getCurrentPage().layout;
        // The pinch is started before it is scaled, as a gesture would do; a factor of 1.5
        // enlarges, so the saved font_size must exceed 100.
        page.getPinchToZoomListener().onPinchStart();
        page.pinch(1.5f);
        SharedPreferences prefs = SearchPrefs.getDefaultSettings(LaunchApplication.instance);
        // Defaults are chosen to fail: 0 for a missing size and true for a missing key_match_font
        // flag.
        int size = prefs.getInt("font_size", 0);
        assertTrue(size > 100);
        assertFalse(prefs.getBoolean("key_match_font", true));
        // The reloaded page states the saved size as a body rule, e.g. body{font-size:150%} for a
        // size of 150; waitFor polls because the reload does not happen at once.
        waitFor(() -> html(fragment).contains("body{font-size:" + size + "%}"));
    }

    @Test
    public void aPictureOpensInTheViewerScaledToFit() throws Exception {
        TranslationActivity activity = open("rain");
        String html = html(activity.translationFragment);
        // Captures the src of the first img tag whose src attribute follows a space.
        Matcher img = Pattern.compile("<img[^>]* src=\"([^\"]+)\"").matcher(html);
        assertTrue(img.find());
        activity.translationFragment.getArticleController().host.openImage(img.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals("img", viewer.getStringExtra("tag"));
        WebImage image = Robolectric.buildActivity(WebImage.class, viewer).setup().get();
        // The viewer page is the data last passed to loadDataWithBaseURL; it must use the same src
        // and an initial-scale of at most 1, so the picture is shrunk to fit and never enlarged.
        String page = shadowOf(image.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("src=\"" + img.group(1) + "\""));
        Matcher scale = Pattern.compile("initial-scale=([0-9.]+)").matcher(page);
        assertTrue(scale.find());
        assertTrue(Float.parseFloat(scale.group(1)) <= 1f);
    }

    @Test
    public void theSoundButtonPlaysTheHeadword() throws Exception {
        TranslationActivity activity = open("go");
        activity.translationFragment.getArticleController().host.speak();
        // Polls until the shared AudioPlayer exists and reports that it is busy.
        waitFor(() -> AudioPlayer.instance != null && AudioPlayer.instance.busy);
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesAndThePageFollows() throws Exception {
        final Set<String> kept = new HashSet<>();
        FavouritesRegistry registry = AppSettings.getInstance().getFavouritesRegistry();
        // The registry's store is replaced by one backed by the set, so membership is tracked by
        // headword text and the test can read it directly.
        registry.store = new FavouritesRegistry.Store() {
            public boolean contains(WordItem item) { return kept.contains(item.getText()); }
            public boolean addItem(WordItem item) { return kept.add(item.getText()); }
            public boolean removeItem(WordItem item) { return kept.remove(item.getText()); }
        };
        try {
            TranslationFragment fragment = open("take").translationFragment;
            // take starts outside the set, so the page's remove link is present but hidden.
            assertTrue(html(fragment).contains("id=\"shdd-fav-del\" href=\"javascript:shdd.removeFromFavorites()\" style=\"display:none\""));
            WebView page = fragment.getArticleController().webView;
            fragment.getArticleController().host.addToFavorites();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(kept.contains("take"));
            // Each change is pushed to the open page as a javascript: URL with the new state: true
            // after adding, false after removing.
            assertEquals("javascript:updateAddToFavouritesBlock(true)", shadowOf(page).getLastLoadedUrl());
            fragment.getArticleController().host.removeFromFavorites();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(kept.contains("take"));
            assertEquals("javascript:updateAddToFavouritesBlock(false)", shadowOf(page).getLastLoadedUrl());
        } finally {
            // Cleared in finally, so a failed assertion does not leave this store set for later
            // tests.
            registry.store = null;
        }
    }

    @Test
    public void theMorphologyViewListsBaseFormsAndTheirForms() throws Exception {
        TranslationActivity activity = open("go");
        activity.translationFragment.getArticleController().host.morphology();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forms = shadowOf(activity).getNextStartedActivity();
        TranslationMorphoActivity morpho = Robolectric.buildActivity(TranslationMorphoActivity.class, forms).setup().get();
        waitFor(() -> shadowOf(morpho.fragment.webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(morpho.fragment.webView).getLastLoadDataWithBaseURL().data;
        // The forms page is a table with the base form go as a header cell and each of its forms
        // as a data cell.
        assertTrue(page, page.contains("<th>go</th>"));
        for (String form : new String[]{"went", "goes", "going", "gone"}) {
            assertTrue(form, page.contains("<td>" + form + "</td>"));
        }
    }

    @Test
    public void sharesTheTranslationMailsItAndSharesTheApp() throws Exception {
        TranslationActivity activity = open("advice");
        TranslationFragment fragment = activity.translationFragment;
        // sendAction gets a bare ActionMenuItem that carries only the menu id, as a tap on the
        // share item would deliver it.
        fragment.sendAction(new ActionMenuItem(activity, 0, R.id.share, 0, 0, null));
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("She gave me some good advice about the interview."));
        // the article's text alone: no style, script or buttons of the page
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("advice"));
        fragment.sendAction(new ActionMenuItem(activity, 0, R.id.mail, 0, 0, null));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Mail uses ACTION_SENDTO rather than ACTION_SEND, and its text holds the collocation give
        // advice.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("give advice"));
        fragment.sendAction(new ActionMenuItem(activity, 0, R.id.share_app, 0, 0, null));
        Intent app = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));
    }

    @Test
    public void theBlocksHiddenInSettingsAreHidden() throws Exception {
        // The product's hidden-blocks preferences hold, under unc_ plus the product id, block
        // labels; here the single label VERB + ~ followed by a semicolon.
        ListType.getPreferences(LaunchApplication.instance, ListType.HideBlocks, true)
                .edit().putString("unc_" + product.id, "VERB + ~;").commit();
        String html = html(open("advice").translationFragment);
        // The blocks stay in the HTML; the stylesheet hides every hideblock div and then sets the
        // one labelled VERB + ~ to display:block.
        assertTrue(html.contains("<div name=\"hideblock\" shdd-label=\"ADJECTIVE + ~\">"));
        assertTrue(html.contains("[name=\"hideblock\"]{display:none}[shdd-label=\"VERB + ~\"]{display:block}"));
    }
}
