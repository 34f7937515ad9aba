/*
 * Robolectric tests that open the about screen, the information pages and the irregular verbs
 * screen through the catalog drawer's information group, and check the HTML each screen hands its
 * WebView. Robolectric records a started activity but does not launch it, so each test builds the
 * next screen itself from the intent that `next` takes off the previous one. Links are followed by
 * calling the shadow WebView's client directly. `page` reads the last `loadDataWithBaseURL` data,
 * so every check sees only the most recently loaded page.
 */
package com.torvibex.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import app.catalog.ProductCatalog;
import app.navigation.ActivityNavigator;

import com.oup.elt.collocations.R;
import com.torvibex.container.irr_verbs.IrregularVerbsHtmlActivity;
import com.torvibex.dictionary.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.FreshApp;

/** The about screen, the information pages and the irregular verbs. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    /**
     * Built per test by `openCatalog` rather than in `setUp`, so a test can change the product
     * catalog before the catalog screen is created.
     */
    private CatalogoActivity catalog;

    @Before
    public void setUp() throws Exception {
        // Resets the application state, so every test starts from the same sample dictionary.
        FreshApp.start();
    }

    private void openCatalog() {
        catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
    }

    @Test
    public void aboutShowsTheCatalogsTextAndOpensLinksOutside() {
        openCatalog();
        // The group is looked up by its navigator constant, so the test does not depend on where
        // the drawer places the information group.
        int infoRow = catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.INFO);
        // Information's third row, About
        catalog.getDrawer().onChildClick(catalog.getDrawer().listView, null, infoRow, 2, 0);
        // The about screen is built from the intent the drawer click started, as the system would
        // launch it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(catalog, AboutActivity.class)).setup().get();
        String page = shadowOf(about.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(ProductCatalog.getInstance().getAboutTagline()));
        assertTrue(page.contains("A small sample dictionary of English collocations"));

        // A true result means the screen keeps the mail link out of the WebView; the next lines
        // show it starts an ACTION_VIEW intent with the same data instead.
        assertTrue(shadowOf(about.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(about.getWebView(), "mailto:support@example.com"));
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("mailto:support@example.com", link.getDataString());
    }

    @Test
    public void infoPagesLeadToTheNextPageAndToEntriesAndGoBack() throws Exception {
        // the sample dictionary's information pages: common verbs, and grammar and numbers
        openCatalog();
        int infoRow = catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.INFO);
        // The drawer row and the page title are checked separately because their cases differ:
        // "Numbers" here, "numbers" on the page.
        assertEquals("Grammar and Numbers", catalog.getDrawer().adapter.getChild(infoRow, 1).title);
        catalog.getDrawer().onChildClick(catalog.getDrawer().listView, null, infoRow, 1, 0);
        WissenwertesActivity info = Robolectric.buildActivity(WissenwertesActivity.class,
                next(catalog, WissenwertesActivity.class)).setup().get();
        WebView web = (WebView) info.findViewById(R.id.info_web);
        TextView title = (TextView) info.findViewById(R.id.info_title);
        assertEquals("Grammar and numbers", title.getText().toString());
        assertTrue(page(web).contains(">Countable nouns</a>"));

        // An `info:` link changes the page inside the same screen: the title changes and no
        // activity is started.
        click(web, "info:1");
        assertEquals("Uncountable nouns", title.getText().toString());
        click(web, "info:1"); // rain: its entry
        // The entry loads asynchronously, so the loop runs the main looper every 10 ms for up to
        // 10 seconds; the assertion after it fails if the headword never appeared.
        long end = System.currentTimeMillis() + 10000;
        while (!page(web).contains("<span class=\"S0\">rain</span>") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(page(web).contains("<span class=\"S0\">rain</span>"));

        // Back returns to the previous page, the one linking to rain. Close then returns to the
        // grammar page, and a close on that first page finishes the screen.
        info.findViewById(R.id.info_back).performClick();
        assertTrue(page(web).contains(">rain</a>"));
        info.findViewById(R.id.info_close).performClick();
        assertEquals("Grammar and numbers", title.getText().toString());
        info.findViewById(R.id.info_close).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void irregularVerbsAreAnInfoPageWhereTheCatalogTurnsThemOn() {
        // Set before the catalog is built, so the information pages it opens offer the irregular
        // verbs link.
        ProductCatalog.getInstance().irregularVerbs = true;
        openCatalog();
        // the information pages the drawer opens link to them
        int infoRow = catalog.getDrawer().adapter.getGroupPosition(ActivityNavigator.INFO);
        catalog.getDrawer().onChildClick(catalog.getDrawer().listView, null, infoRow, 0, 0);
        WissenwertesActivity info = Robolectric.buildActivity(WissenwertesActivity.class,
                next(catalog, WissenwertesActivity.class)).setup().get();
        WebView web = (WebView) info.findViewById(R.id.info_web);
        assertTrue(page(web).contains("Irregular verbs"));
        // The `info:irr_verbs` link starts a separate activity, unlike the `info:<n>` links, which
        // stay in the same screen.
        click(web, "info:irr_verbs");
        Intent verbs = next(info, IrregularVerbsHtmlActivity.class);
        IrregularVerbsHtmlActivity screen = Robolectric.buildActivity(IrregularVerbsHtmlActivity.class, verbs).setup().get();
        // This screen loads its page by URL, not with `loadDataWithBaseURL`.
        assertEquals(IrregularVerbsHtmlActivity.PAGE, shadowOf(screen.getWebView()).getLastLoadedUrl());

        // With the flag off, a screen built from the same intent finishes at once.
        ProductCatalog.getInstance().irregularVerbs = false;
        assertTrue(Robolectric.buildActivity(IrregularVerbsHtmlActivity.class, verbs).setup().get().isFinishing());
    }

    private static String page(WebView web) {
        // Throws a NullPointerException if the WebView has not yet loaded data with a base URL.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void click(WebView web, String url) {
        // Fails the test unless the screen's client handles the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Idling first lets a posted `startActivity` be recorded. `getNextStartedActivity`
        // consumes the intent, so a second call returns the one after it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
