package app.input;

import static testutil.FreshApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.input.handlers.ClipboardInput;
import app.input.handlers.PenReaderInput;
import app.input.handlers.VoiceInput;
import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.ui.flow.DictionaryLaunchInfo;
import app.vending.billing.BillingService;

import com.oup.elt.collocations.R;
import com.torvibex.container.ProductActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.WordsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import lib.penreader.ui.view.PenReaderView;
import server.FileServer;
import testutil.FreshApp;

/**
 * The search box's inputs besides typing, on the words screen of the sample dictionary.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchInputTest {
    private Product2 product;
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        FreshApp.start();
        VoiceInput.recognizerAvailable = false;
        VoiceInput.languageMap.clear();
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
        LaunchApplication.selectProduct(product, DictionaryLaunchInfo.forProduct(product));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        LaunchApplication.getCurrentController().shutdown();
    }

    private static WordsActivity wordsScreen() {
        return Robolectric.buildActivity(WordsActivity.class).setup().get();
    }

    /** The button the search box shows for an input; null when the input is not offered. */
    private static View inputButton(WordsActivity words, InputType type) {
        return words.wordsFragment.inputBar.findViewWithTag(type);
    }

    @Test
    public void clipboardTextOpensTheShareScreenAnEmptyOneSaysSoAndTheDemoOffersTheFullDictionary() throws Exception {
        WordsActivity words = wordsScreen();
        ClipboardManager clipboard = (ClipboardManager) words.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "make a decision"));
        inputButton(words, InputType.BUFFER).performClick();
        idle();
        clickPositive(DialogUtils.findDialog(words), words.getString(R.string.buffer_buy_to_use));
        assertEquals(ProductActivity.class.getName(), shadowOf(words).getNextStartedActivity().getComponent().getClassName());

        // bought, its full base not downloaded yet: the prompt leads to the product screen, to download it
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        LicenseState.checkProduct(words, product);
        inputButton(words, InputType.BUFFER).performClick();
        idle();
        clickPositive(DialogUtils.findDialog(words), words.getString(R.string.buffer_buy_to_use));
        Intent productScreen = shadowOf(words).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), productScreen.getComponent().getClassName());
        assertEquals(product.id, productScreen.getStringExtra(ProductActivity.EXTRA_PRODUCT_ID));

        // bought and downloaded (until the download the demo base stays, and its prompt)
        FreshApp.buyFullBase(product);
        inputButton(words, InputType.BUFFER).performClick();
        Intent share = shadowOf(words).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("make a decision", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(product.id, share.getStringExtra(ShareActivity.EXTRA_PRODUCT_ID));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "  "));
        inputButton(words, InputType.BUFFER).performClick();
        idle();
        ClipboardInput input = (ClipboardInput) words.wordsFragment.getInputAction(InputType.BUFFER);
        assertNotNull(input.snackbar.layout.getParent());
        assertEquals(words.getString(R.string.buffer_empty_message), input.snackbar.layout.getMessageView().getText().toString());
    }

    @Test
    public void voiceStartsTheRecogniserAndItsTextIsSearchedWithoutOneTheGoogleAppIsOffered() throws Exception {
        // no recogniser, but the Google app that brings one
        PackageInfo google = new PackageInfo();
        google.packageName = VoiceInput.GOOGLE_APP;
        shadowOf(LaunchApplication.instance.getPackageManager()).installPackage(google);
        WordsActivity words = wordsScreen();
        inputButton(words, InputType.VOICE).performClick();
        idle();
        clickPositive(DialogUtils.findDialog(words), words.getString(R.string.input_hint_voice));
        assertTrue(shadowOf(words).getNextStartedActivity().getDataString().endsWith(VoiceInput.GOOGLE_APP));

        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = VoiceInput.GOOGLE_APP;
        recogniser.activityInfo.name = "Recogniser";
        shadowOf(LaunchApplication.instance.getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        // it answers the question for its languages without a list
        LaunchApplication.instance.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
        words = wordsScreen();
        idle();
        inputButton(words, InputType.VOICE).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(words).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(1, asked.requestCode);
        assertEquals("en-US", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        shadowOf(words).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("rain", "reign"))));
        DictionaryWordsFragment fragment = words.wordsFragment;
        assertEquals("rain", fragment.searchInput.getText().toString());
        assertEquals("rain", fragment.listView.getItem(fragment.listView.getCheckedPosition()).getText());
    }

    @Test
    public void handwritingIsNotOfferedWhileThePenEngineKnowsNoLanguage() throws Exception {
        // the engine's resource pack is there, and the catalog has the language pack for English
        File pack = new File(LaunchApplication.instance.getFilesDir(), "pprsm.dt");
        assertTrue(pack.createNewFile());
        assertNotNull(PenReaderInput.findPenLanguage(product, "en"));
        WordsActivity words = wordsScreen();
        assertFalse(words.wordsFragment.getInputAction(InputType.PENREADER).isEnabled());
        assertNull(inputButton(words, InputType.PENREADER));
        assertNotNull(inputButton(words, InputType.BUFFER));
    }

    @Test
    public void theHandwritingLanguagePackDownloadsThroughTheDownloadDialogOrTheRetryIsOffered() throws Exception {
        server = FileServer.start(new File("stubs/server/files"), 0);
        System.setProperty(PurchaseFlow.BASE_URL_PROPERTY, server.getBaseUrl());
        WordsActivity words = wordsScreen();
        // the pack's download as pen input starts it (pen input itself stays off with the stand-in engine)
        PenReaderInput pen = (PenReaderInput) words.wordsFragment.getInputAction(InputType.PENREADER);
        pen.perform(null);
        idle();
        clickPositive(DialogUtils.findDialog(words), words.getString(R.string.download_penreader_confirm));
        final File file = new File(LaunchApplication.instance.getFilesDir(), "sample_pen_en.dat");
        waitFor(() -> file.length() == 148 && shownMessage(words, R.string.download_penreader_success));
        clickPositive(DialogUtils.findDialog(words), words.getString(R.string.download_penreader_success));
        assertTrue(PenReaderInput.cachedRef.get() instanceof PenReaderView);
        assertNotNull(PenReaderInput.cachedRef.get().getParent());

        server.stop();
        server = null;
        assertTrue(file.delete());
        pen.perform(null);
        idle();
        clickPositive(DialogUtils.findDialog(words), words.getString(R.string.download_penreader_confirm));
        waitFor(() -> shownMessage(words, R.string.cant_start_download_network_unavailable));
        assertFalse(file.exists());
    }

    private static boolean shownMessage(WordsActivity words, int message) {
        DialogFragment dialog = DialogUtils.findDialog(words);
        return dialog != null && dialog.getView() != null && words.getString(message).equals(
                ((TextView) dialog.getView().findViewById(R.id.common_dialog_title)).getText().toString());
    }

    /** Presses the positive button of the dialog showing the message. */
    private static void clickPositive(DialogFragment dialog, String message) {
        assertEquals(message, ((TextView) dialog.getView().findViewById(R.id.common_dialog_title)).getText().toString());
        dialog.getView().findViewById(R.id.common_dialog_btn_positive).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
