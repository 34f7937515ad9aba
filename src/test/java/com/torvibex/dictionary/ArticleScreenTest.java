package com.torvibex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.AudioPlayer;
import app.dictionary.core.WordSearchController;
import app.ui.flow.DictionaryLaunchInfo;

import com.evrivo.core.WordItem;
import com.torvibex.container.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The article screen on the shipped sample dictionary: each job reads the HTML the article's
 * WebView is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
    private Product2 product;
    private WordSearchController controller;

    @Before
    public void openSample() throws Exception {
        Field field = LaunchApplication.class.getDeclaredField("controller");
        field.setAccessible(true);
        field.set(null, null);
        AudioPlayer.instance = null;
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
        LaunchApplication.instance.openDictionary(product, DictionaryLaunchInfo.forProduct(product), false);
        controller = LaunchApplication.getCurrentController();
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
        ActivityController<TranslationActivity> screen = Robolectric.buildActivity(TranslationActivity.class, intent).setup();
        TranslationActivity activity = screen.get();
        waitForArticle(activity.translationFragment, headword);
        return activity;
    }

    private static String html(TranslationFragment fragment) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(fragment.getArticleController().webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** Waits until the WebView is given the article of headword, then lets the page finish loading. */
    private static void waitForArticle(final TranslationFragment fragment, final String headword) throws Exception {
        waitFor(() -> {
            String html = html(fragment);
            return html != null && html.contains("<span class=\"S0\">" + headword + "</span>");
        });
        android.webkit.WebView view = fragment.getArticleController().webView;
        shadowOf(view).getWebViewClient().onPageFinished(view, app.common.tasks.ContentController.BASE_URL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void showsTheArticleOfAHeadwordInItsStyles() throws Exception {
        TranslationActivity activity = open("heavy");
        String html = html(activity.translationFragment);
        assertTrue(html.contains(".S0 {"));
        assertTrue(html.contains("<span shdd-cref>rain</span>"));
        assertEquals("heavy", TranslationFragment.getCurrentWord(activity.translationFragment).getText());
    }
}
