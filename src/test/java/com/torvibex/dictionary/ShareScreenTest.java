/*
 * Robolectric tests of ShareActivity as another app's plain-text ACTION_SEND opens it, and of the
 * runtime permissions the app asks for there, in the QR scanner and in the catalog's serial entry.
 * setUp starts a fresh app, clears the AudioPlayer singleton and fixes the length of every played
 * source. tearDown stops the sound server when one was started and shuts down the current
 * controller. Tests open screens through share() and trigger options through menu(). They advance
 * the main looper either by idling it or by moving its clock a set number of seconds, so timed
 * behaviour such as the recording limit and the end of playback happens without real waiting.
 */
package com.torvibex.dictionary;

import static testutil.FreshApp.html;
import static testutil.FreshApp.waitFor;
import static testutil.FreshApp.waitForArticle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.fragment.app.DialogFragment;

import app.dictionary.core.AudioPlayer;
import app.dictionary.handlers.TranslationScreenFragment;
import app.purchase.DialogUtils;
import app.purchase.SerialEntryDialog;
import app.purchase.SerialManager;
import app.sound.SoundHelper;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.QRCodeScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.SoundServer;
import testutil.FreshApp;

/**
 * Text shared into the app, and what its screen offers: recording one's voice, the online sound,
 * and the permissions they ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    /**
     * Set only by the online-sound test, hence the null check in tearDown.
     */
    private SoundServer server;

    @Before
    public void setUp() throws Exception {
        FreshApp.start();
        // The player is a static singleton; clearing it lets the waitFor conditions on
        // AudioPlayer.instance see only this test's player.
        AudioPlayer.instance = null;
        // Every MediaPlayer source reports a 400 ms duration with no preparation delay, so a
        // replay is over well within one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        LaunchApplication.getCurrentController().shutdown();
    }

    /** The share screen as another app's ACTION_SEND of a text opens it. */
    private static ShareActivity share(String text) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Resolving through the package manager checks that the manifest routes a plain-text
        // ACTION_SEND to ShareActivity before the screen is built.
        ResolveInfo target = LaunchApplication.instance.getPackageManager().resolveActivity(send, 0);
        assertEquals(ShareActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(ShareActivity.class, send).setup().get();
    }



    private static boolean menu(ShareActivity share, int id) {
        // Sends the menu item straight to the translation fragment and returns whether it was
        // handled; the tests ignore that result.
        return share.translationFragment.sendAction(new ActionMenuItem(share, 0, id, 0, 0, null));
    }

    @Test
    public void aSharedTextShowsItsWordsArticlesAndATextWithoutOneTheNoMatchMessage() throws Exception {
        ShareActivity share = share("heavy rain");
        waitForArticle(share.translationFragment, "heavy");
        List<String> offered = new ArrayList<>();
        // The selection panel offers the words of the shared text in their order, here heavy then
        // rain.
        for (WordItem word : share.selectionPanel.words) {
            offered.add(word.getText());
        }
        assertEquals(Arrays.asList("heavy", "rain"), offered);
        // Row 1 is rain; after it is chosen, the panel's button and the screen title both show
        // that word.
        share.selectionPanel.listView.performItemClick(null, 1, 1);
        waitForArticle(share.translationFragment, "rain");
        assertEquals("rain", share.selectionPanel.button.getText().toString());
        assertEquals("rain", ((TextView) share.findViewById(R.id.title)).getText().toString());
        Menu options = shadowOf(share).getOptionsMenu();
        assertTrue(options.findItem(R.id.launch).isVisible());
        assertTrue(options.findItem(R.id.sound_online).isVisible());
        assertFalse(options.findItem(R.id.search_mode).isVisible());
        // A changed setting of the articles (here the hidden sections) loads the article again.
        share.translationFragment.getArticleController().webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        DialogUtils.trackEvent("hide_settings");
        waitForArticle(share.translationFragment, "rain");

        // xyzzy is not a word of the sample, so the screen shows the no-match text and disables
        // the word button.
        ShareActivity none = share("xyzzy");
        TextView noMatch = (TextView) none.findViewById(R.id.nomatch);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertEquals(none.getString(R.string.article_no_match), noMatch.getText().toString());
        assertFalse(none.selectionPanel.button.isEnabled());
    }

    @Test
    public void withTheMicrophoneTheVoiceIsRecordedStopsAfterThirtySecondsAndIsReplayed() throws Exception {
        ShareActivity share = share("go");
        TranslationScreenFragment fragment = share.translationFragment;
        waitForArticle(fragment, "go");
        menu(share, R.id.record_voice);
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        // The record item asks for RECORD_AUDIO alone.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // The permission is granted in the shadow app before the result is delivered, as the
        // system would have it, so any check made while handling the result sees it granted.
        shadowOf(LaunchApplication.instance).grantPermissions(Manifest.permission.RECORD_AUDIO);
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(fragment.recording);
        // The recording goes to record_cache/<recordId>.m4a under the cache directory, and the
        // recorder is pointed at exactly that path.
        File record = new File(share.getCacheDir(), "record_cache/" + fragment.recordId + ".m4a");
        assertEquals(record.getAbsolutePath(), shadowOf(fragment.recorder.recorder).getOutputPath());
        // what the microphone gave
        Files.write(record.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        // 30 seconds of looper time run out the recording limit: recording ends and the recorder
        // is released.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(fragment.recording);
        assertNull(fragment.recorder.recorder);

        menu(share, R.id.record_play);
        idle();
        // Playback starts at once; with the 400 ms duration set in setUp, one more second of
        // looper time ends it.
        assertTrue(fragment.playing);
        assertTrue(AudioPlayer.instance.mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(fragment.playing);

        // recording again, stopped by the user
        menu(share, R.id.record_voice);
        assertTrue(fragment.recording);
        // A second tap on the record item stops the recording early and releases the recorder, as
        // the time limit does.
        menu(share, R.id.record_voice);
        assertFalse(fragment.recording);
        assertNull(fragment.recorder.recorder);
    }

    @Test
    public void theOnlineSoundAsksFirstThenPlaysWhatTheServerSendsAndItsErrorIsShown() throws Exception {
        // A local SoundServer serves stubs/server/sounds, and its base URL is set as the system
        // property named by SoundHelper.SOUND_URL_PROPERTY.
        server = SoundServer.start(new File("stubs/server/sounds"), 0);
        System.setProperty(SoundHelper.SOUND_URL_PROPERTY, server.getBaseUrl());
        Settings.Secure.putString(LaunchApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c1d9e0a3b4c");
        // The stored flag is removed before the screen opens, so the first-use dialog checked
        // below appears whatever an earlier run stored.
        DialogUtils.getPreferences().edit().remove("KEY_FIRST_DLG_SLOVOSOUND").commit();
        ShareActivity share = share("go");
        waitForArticle(share.translationFragment, "go");
        menu(share, R.id.sound_online);
        idle();
        DialogFragment first = DialogUtils.findDialog(share);
        assertEquals(share.getString(R.string.extsound_dialog_msg_demo),
                ((TextView) first.getView().findViewById(R.id.common_dialog_title)).getText().toString());
        // Accepting the dialog leads to the sound being fetched and played; waitFor polls until
        // the shared player is playing.
        first.getView().findViewById(R.id.common_dialog_btn_positive).performClick();
        waitFor(() -> AudioPlayer.instance != null && AudioPlayer.instance.mediaPlayer != null
                && AudioPlayer.instance.mediaPlayer.isPlaying());
        // Only the presence of a data source is checked, not its address.
        DataSource played = shadowOf(AudioPlayer.instance.mediaPlayer).getDataSource();
        assertNotNull(played);

        ShareActivity other = share("heavy");
        waitForArticle(other.translationFragment, "heavy");
        menu(other, R.id.sound_online);
        // The first-use dialog is not shown again; the dialog that appears for heavy is the error,
        // with the word in its message.
        waitFor(() -> DialogUtils.findDialog(other) != null);
        View error = DialogUtils.findDialog(other).getView();
        assertEquals(other.getString(R.string.shdd_error), ((TextView) error.findViewById(R.id.confirm_dialog_heading)).getText().toString());
        assertEquals("No sound of \"heavy\"", ((TextView) error.findViewById(R.id.common_dialog_title)).getText().toString());
    }

    @Test
    public void refusedPermissionsAreRefusalsAndTheCameraRefusalIsKept() throws Exception {
        ShareActivity share = share("go");
        waitForArticle(share.translationFragment, "go");
        menu(share, R.id.record_voice);
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(share.translationFragment.recording);
        // the screen is told only of a grant
        assertNull(ShadowToast.getTextOfLatestToast());

        // The QR scanner asks for CAMERA as soon as it is set up.
        QRCodeScanner scanner = Robolectric.buildActivity(QRCodeScanner.class).setup().get();
        asked = shadowOf(scanner).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refusing the camera finishes the scanner and records the refusal as
        // denied_by_user_camera in the rp preferences.
        assertTrue(scanner.isFinishing());
        assertTrue(LaunchApplication.instance.getSharedPreferences("rp", Context.MODE_PRIVATE)
                .getBoolean("denied_by_user_camera", false));

        // the phone state for a serial: first why it is needed, then the system's question
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        assertTrue(shadowOf(catalog).clickMenuItem(R.id.menu_enter_serial));
        idle();
        SerialEntryDialog entry = (SerialEntryDialog) DialogUtils.findDialog(catalog);
        entry.serialField.setText("AB12F0-12345-67890-12345");
        // Confirming the entered serial leads first to the explanation dialog, found by its tag;
        // only that dialog's positive button brings the READ_PHONE_STATE request.
        entry.getView().findViewById(R.id.common_dialog_btn_positive).performClick();
        idle();
        DialogFragment explanation = (DialogFragment) catalog.getSupportFragmentManager().findFragmentByTag("PHONE_STATE_EXPLANATION_TAG");
        explanation.getView().findViewById(R.id.common_dialog_btn_positive).performClick();
        idle();
        asked = shadowOf(catalog).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        catalog.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // This refusal is kept too, as denied_by_user_read_phone_state in the same preferences.
        assertTrue(LaunchApplication.instance.getSharedPreferences("rp", Context.MODE_PRIVATE)
                .getBoolean("denied_by_user_read_phone_state", false));
        // Waits for the serial task to end, so it is not left running into tearDown.
        waitFor(() -> SerialManager.getInstance().currentTask == null);
    }

    private static void idle() {
        // Runs what is queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
