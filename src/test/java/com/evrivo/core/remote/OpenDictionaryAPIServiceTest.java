/*
 * Robolectric tests that drive OpenDictionaryAPIService the way another app would.
 * bindAsAClientApp starts a fresh app, resolves the service from its action and binds it, then
 * keeps a Messenger to the returned binder. Each query goes through ask. It sends an odapi query,
 * a client URI carrying a version code and a word. It then waits for exactly one reply on a
 * main-looper handler and checks that reply's what code. Tests that need the full dictionary call
 * buy first. The refusal test buys only halfway through, so its earlier queries find no database.
 * tearDown clears owned purchases so the next test starts with nothing bought.
 */
package com.evrivo.core.remote;

import static testutil.FreshApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.license.LicenseManager;
import app.vending.billing.BillingService;

import com.oup.elt.collocations.R;
import com.torvibex.DismissibleSnackbar;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.StartTranslateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import testutil.FreshApp;

/** Other apps query the dictionary through the open API service. */
@RunWith(RobolectricTestRunner.class)
public class OpenDictionaryAPIServiceTest {
    /**
     * Read when the test instance is constructed, which is before bindAsAClientApp runs.
     */
    private final Application app = (Application) LaunchApplication.appContext;
    /**
     * Copies of every reply the service sends. ask clears the list before each query so it can
     * count the replies to that query alone.
     */
    private final List<Message> replies = new ArrayList<>();
    /**
     * The handler runs on the main looper, so replies are delivered only when that looper's queue
     * is processed.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The framework recycles a delivered Message once handleMessage returns, so a copy is
            // kept rather than msg itself.
            replies.add(Message.obtain(msg));
        }
    });
    /**
     * The first standard product of the catalog, which buy() purchases.
     */
    private Product2 product;
    /**
     * Set only in onServiceConnected; it is still null until the main looper is idled at the end
     * of bindAsAClientApp.
     */
    private Messenger service;

    @Before
    public void bindAsAClientApp() throws Exception {
        FreshApp.start();
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
        // The package is set on the intent so only a service in this app can match the action.
        Intent intent = new Intent(OpenDictionaryAPIService.ACTION).setPackage(app.getPackageName());
        assertEquals(OpenDictionaryAPIService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Robolectric does not create a service on bindService. The service is built here, its
        // onBind binder is taken, and the binder is registered with the shadow application so the
        // bind below hands it to the connection.
        IBinder binder = Robolectric.buildService(OpenDictionaryAPIService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, OpenDictionaryAPIService.class), binder);
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Delivers onServiceConnected, so service is non-null before any test sends a query.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Purchases recorded in the billing stub would otherwise carry into the next test.
        BillingService.Stub.Proxy.clearOwned();
    }

    /**
     * The image query needs a WebView that reports it has drawn and keeps its laid-out size, which
     * DrawnWebView supplies. Native graphics mode lets BitmapFactory decode the real PNG bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DrawnWebView.class)
    public void translatesAHeadwordAsHtmlAndTextOrAsAnImage() throws Exception {
        buy();
        Bundle reply = ask("translate?queryId=text", "heavy", OpenDictionaryAPIService.REPLY_TRANSLATION);
        assertEquals("html_text", reply.getString("mode"));
        assertTrue(reply.getString("html").contains("<span class=\"S0\">heavy</span>"));
        assertTrue(reply.getString("text").startsWith("heavy adjective"));
        assertEquals("heavy", reply.getString("value"));

        // Width and height in the query set the picture size: asking for 320 by 200 must decode to
        // a 320 by 200 bitmap.
        reply = ask("translate?queryId=image&width=320&height=200", "rain", OpenDictionaryAPIService.REPLY_IMAGE);
        byte[] png = reply.getByteArray("image");
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());
    }

    @Test
    public void givesTheBaseFormsOfAnInflectedForm() throws Exception {
        buy();
        assertEquals("go", ask("morphology?queryId=base_forms", "went", OpenDictionaryAPIService.REPLY_RESULT).getString("result"));
    }

    @Test
    public void aWordNotFoundIsOfferedWhereItIsElsewhere() throws Exception {
        buy();
        // A word found nowhere gets the not-found result plus the no_match toast, and no offer to
        // open anything.
        assertEquals("Word not found.", ask("translate?queryId=text", "xyzzy", OpenDictionaryAPIService.REPLY_RESULT).getString("result"));
        assertEquals(app.getString(R.string.no_match), ShadowToast.getTextOfLatestToast());

        // "board" is no headword, but the dictionary's articles have it
        assertEquals("Word not found.", ask("translate?queryId=text", "board", OpenDictionaryAPIService.REPLY_RESULT).getString("result"));
        // Here the word is found elsewhere, so the app starts a DismissibleSnackbar activity. Its
        // action button then starts StartTranslateActivity with the word as its "value" extra.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DismissibleSnackbar.class.getName(), shown.getComponent().getClassName());
        DismissibleSnackbar snackbar = Robolectric.buildActivity(DismissibleSnackbar.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        snackbar.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(StartTranslateActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("board", view.getStringExtra("value"));
        StartTranslateActivity screen = Robolectric.buildActivity(StartTranslateActivity.class, view).setup().get();
        // The article loads asynchronously, so the test waits until the WebView has been given
        // data before checking it.
        waitFor(() -> shadowOf(screen.articleView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(screen.articleView).getLastLoadDataWithBaseURL().data.contains("board"));
    }

    @Test
    public void viewOffersTheBaseTheQueryFoundWhenTheAppHasTheDemoOpen() throws Exception {
        // openSample makes the demo base current. The snackbar's action must still open a screen
        // showing the full base's article for the word.
        FreshApp.openSample();
        buy();
        // "homework" is in the full base's articles (do homework), not in the demo's
        assertEquals("Word not found.", ask("translate?queryId=text", "homework", OpenDictionaryAPIService.REPLY_RESULT).getString("result"));
        DismissibleSnackbar snackbar = Robolectric.buildActivity(DismissibleSnackbar.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        snackbar.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartTranslateActivity screen = Robolectric.buildActivity(StartTranslateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(screen.articleView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(screen.articleView).getLastLoadDataWithBaseURL().data.contains("homework"));
    }

    @Test
    public void aScreenOpenedAfterAQueryOpensTheDictionaryTheQueryMadeCurrent() throws Exception {
        buy();
        ask("translate?queryId=text", "heavy", OpenDictionaryAPIService.REPLY_TRANSLATION);
        // The query leaves a controller current, and a catalog screen opened afterwards must find
        // that controller ready.
        Robolectric.buildActivity(CatalogoActivity.class).setup();
        assertTrue(LaunchApplication.getCurrentController().isReady());
    }

    @Test
    public void refusesOldClientsBadQueriesAndWhileTheDictionaryIsNotAvailable() throws Exception {
        // Client version 0 is below the minimum, and the reply names that minimum, 1. The
        // three-argument ask always sends version 1.
        Bundle reply = ask("translate?queryId=text", "heavy", 0, OpenDictionaryAPIService.REPLY_VERSION_ERROR);
        assertEquals(1, reply.getInt("min_version"));
        // An unknown path and a non-numeric width are both bad requests, answered before any
        // dictionary is needed.
        ask("spell?queryId=text", "heavy", OpenDictionaryAPIService.REPLY_BAD_REQUEST);
        ask("translate?queryId=text&width=wide", "heavy", OpenDictionaryAPIService.REPLY_BAD_REQUEST);

        // nothing is bought
        assertEquals("Can't open database", ask("translate?queryId=text", "heavy", OpenDictionaryAPIService.REPLY_FAILURE).getString("message"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        // Along with the failure reply, the app starts an activity whose "text" extra is the
        // no_dictionary message.
        assertEquals(app.getString(R.string.no_dictionary), shown.getStringExtra("text"));

        buy();
        // what a refusing licence check leaves; the refusal starts a new check, which allows
        LicenseManager.setAllowed(false);
        assertEquals("LVL ERROR", ask("translate?queryId=text", "heavy", OpenDictionaryAPIService.REPLY_FAILURE).getString("message"));
        // The refusal starts a new licence check that allows, so the test waits for it before
        // setting up the next case.
        waitFor(LicenseManager::isAllowed);
        // With the privacy policy marked not accepted, the query fails even though the base is
        // bought and the licence allows.
        app.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().putBoolean("accepted", false).apply();
        ask("translate?queryId=text", "heavy", OpenDictionaryAPIService.REPLY_FAILURE);
    }

    private Bundle ask(String query, String word, int expected) throws Exception {
        return ask(query, word, 1, expected);
    }

    /** Sends a query as a client app does and returns the data of its one reply. */
    private Bundle ask(String query, String word, int clientVersion, int expected) throws Exception {
        // Cleared first so that the size check below counts only the replies to this query.
        replies.clear();
        Message msg = Message.obtain();
        msg.replyTo = replyTo;
        msg.getData().putString("query", "odapi://" + query);
        // The client URI carries the API version code the service compares against its minimum.
        msg.getData().putString("client", "client://other.app?open_dictionary_api_version_code=" + clientVersion);
        msg.getData().putString("value", word);
        service.send(msg);
        waitFor(() -> !replies.isEmpty());
        // Exactly one reply is expected per query. On a wrong code, the assertion message shows
        // the reply's Bundle.
        assertEquals(1, replies.size());
        assertEquals(replies.get(0).getData().toString(), expected, replies.get(0).what);
        return replies.get(0).getData();
    }

    /** Buys the product (billing answers paid only for this call) and puts its full base in place. */
    private void buy() throws Exception {
        // Marks the product bought in the billing stub and places its full base, per the Javadoc
        // above.
        FreshApp.buyFullBase(product);
    }

    /**
     * Robolectric has no browser engine: this WebView tells its picture listener that the page is
     * drawn, as a device's WebView does once it has drawn it.
     */
    @Implements(WebView.class)
    public static class DrawnWebView extends ShadowWebView {
        /**
         * The WebView this shadow stands behind, passed to the listener as the drawn view.
         */
        @RealObject
        WebView real;

        @Implementation
        @SuppressWarnings("deprecation")
        protected void setPictureListener(final WebView.PictureListener listener) {
            // A null listener is ignored. Otherwise the callback is posted rather than called, so
            // it fires on the main looper after setPictureListener returns, as a real draw would.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onNewPicture(real, null));
            }
        }

        /** As a device's WebView, it takes the frame it is laid out in. */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // View's private bound fields are written directly so that getWidth and getHeight
            // report the frame. For example, setFrame(0, 0, 320, 200) gives a width of 320 and a
            // height of 200. The method returns true, meaning the frame changed.
            ReflectionHelpers.setField(View.class, real, "mLeft", left);
            ReflectionHelpers.setField(View.class, real, "mTop", top);
            ReflectionHelpers.setField(View.class, real, "mRight", right);
            ReflectionHelpers.setField(View.class, real, "mBottom", bottom);
            return true;
        }
    }
}
