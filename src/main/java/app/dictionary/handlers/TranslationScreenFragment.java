package app.dictionary.handlers;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import app.catalog.Component;
import app.common.tasks.ContentController;
import app.dictionary.core.WordSearchController;
import app.dictionary.tasks.DictionaryHolder;
import app.dictionary.ui.AppSettings;
import app.purchase.ArticleViewSetup;
import app.purchase.DialogUtils;
import app.purchase.util.AppUtils;
import app.permission.AudioPermission;
import app.permission.PermissionHolder;
import app.recording.AudioRecorder;
import app.sound.SoundHelper;

/**
 * The share screen's article: one article at a time (no swiping), with the share screen's menu:
 * open the word in the app, record one's own voice saying it and play that back, and hear it from
 * the online sound server.
 */
public class TranslationScreenFragment extends TranslationFragment implements DictionaryHolder.Listener {
    public AudioRecorder recorder;
    /** The id of the recording of the shown word (its list and entry). */
    public String recordId;
    public boolean recording;
    public boolean playing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recorder = new AudioRecorder(new DictionaryHolder(this));
    }

    @Override
    public void onDestroy() {
        recorder.stopRecording();
        recorder.stopPlayback();
        // The recordings are the user's practice for this screen only.
        recorder.clearCache();
        super.onDestroy();
    }

    /** The article controller of the screen's WebView, which loads each article it is given. */
    @Override
    public ContentController createArticleLoader() {
        prepareArticleLoader();
        return new ScreenBridge(this, getHostActivity(), getController(), getContentView(), new LinkHandler(this));
    }

    public static class ScreenBridge extends ArticleBridge {
        public ScreenBridge(TranslationFragment fragment, ActionBarActivity activity, WordSearchController controller,
                            WebView view, ContentController.LinkListener listener) {
            super(fragment, activity, controller, view, false, listener);
        }

        @Override
        public boolean isReady() {
            return fragment.isAdded();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.translation_view, null);
        articleView = (com.evrivo.widget.WebView) this.rootView.findViewById(R.id.web);
        noMatchView = (TextView) this.rootView.findViewById(R.id.nomatch);
        popupView = this.rootView.findViewById(R.id.popup);
        getActivity();

        AppUtils.resetState(this.rootView);
        demoView = this.rootView.findViewById(R.id.demo);
        promoView = this.rootView.findViewById(R.id.promo);
        if (ArticleViewSetup.enabled && ArticleViewSetup.isNeeded(getActivity())) {
            ArticleViewSetup.apply(getActivity(), getContentView());
        }

        applyStyles();
        View m = this.rootView;
        // Outside handheld mode, the handheld toolbar and loading views are taken out of the tree.
        // Both must exist in the layout, or getParent throws a NullPointerException.
        if (!DialogUtils.handheldMode) {
            View toolbar = m.findViewById(R.id.toolbar_handheld_bottom);
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            View loading = m.findViewById(R.id.loading);
            ((ViewGroup) loading.getParent()).removeView(loading);
        }
        return m;
    }

    @Override
    public boolean h() {
        return false;
    }

    public boolean za() {
        return true;
    }

    // Menu.

    /** The share menu, then the recording and online sound items. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            // While the drawer is open, hideBars() runs and no menu is inflated.
            if (((ShareActivity) getActivity()).isDrawerOpen()) {
                hideBars();
                return;
            }

            if (articleViewFactory.articleToolbar != null) {
                inflater.inflate(R.menu.share, menu);
            }

            articleViewFactory.prepareMenu(menu);
            if (s()) {
                inflater.inflate(R.menu.translation, menu);
                // When the action bar shows, every item the settings accept is shown as an action
                // (1 is SHOW_AS_ACTION_IF_ROOM).
                if (getHostActivity().getSupportActionBar() != null && getHostActivity().getSupportActionBar().isShowing()) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (AppSettings.getInstance().isActionItem(item)) {
                            item.setShowAsAction(1);
                        }
                    }
                }
            }
            inflater.inflate(R.menu.record, menu);
        }
    }

    /** While the drawer covers the screen, the article's title bar hides. */
    public void hideBars() {
        articleViewFactory.articleToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        WordItem item = getArticleState().currentWord;
        // The dictionaries here have one direction and one search mode.
        setItemVisible(menu, R.id.direction, false);
        setItemVisible(menu, R.id.search_mode, false);
        setItemVisible(menu, R.id.launch, item != null);
        MenuItem record = menu.findItem(R.id.record_voice);
        if (record != null) {
            record.setVisible(item != null && !playing);
            record.setTitle(recording ? R.string.menu_record_stop : R.string.menu_record);
        }
        MenuItem play = menu.findItem(R.id.record_play);
        if (play != null) {
            play.setVisible(item != null && !recording && recorder.recordFile(idOf(item)).isFile());
            play.setTitle(playing ? R.string.menu_record_play_stop : R.string.menu_record_play);
        }
        setItemVisible(menu, R.id.sound_online, item != null);
    }

    private static void setItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    @Override
    public boolean sendAction(MenuItem menuItem) {
        WordItem item = getArticleState().currentWord;
        int id = menuItem.getItemId();
        if (item == null || (id != R.id.launch && id != R.id.record_voice && id != R.id.record_play && id != R.id.sound_online)) {
            return super.sendAction(menuItem);
        }
        if (id == R.id.launch) {
            Utils.openTranslation(getHostActivity(), item);
        } else if (id == R.id.record_voice) {
            if (recording) {
                recorder.stopRecording();
                recording = false;
                refreshUi(this);
            } else {
                new AudioPermission().request(new RecordPermission(this));
            }
        } else if (id == R.id.record_play) {
            if (playing) {
                recorder.stopPlayback();
                playing = false;
            } else {
                playing = recorder.playRecord(idOf(item));
            }
            refreshUi(this);
        } else {
            Component base = LaunchApplication.getPronunciationComponent();
            SoundHelper.playWithDialog(getHostActivity(), 0, base.productId, item.getText());
        }
        return true;
    }

    /** The recording's name of a word: its list and entry. */
    public static String idOf(WordItem item) {
        return item.getListIndex() + "_" + item.getGlobalIndex();
    }

    /** With the microphone granted, records the shown word (30 seconds at most). */
    public void startRecording() {
        WordItem item = getArticleState().currentWord;
        if (item == null) {
            return;
        }
        recordId = idOf(item);
        recording = recorder.startRecord(recordId);
        refreshUi(this);
    }

    @Override
    public void onRecordStop(String id) {
        recording = false;
        refreshUi(this);
    }

    @Override
    public void onPlaybackStop(String id) {
        playing = false;
        refreshUi(this);
    }

    /** The answer to the microphone request: granted records, refused says why nothing is recorded. */
    public static class RecordPermission extends PermissionHolder {
        public final TranslationScreenFragment fragment;

        public RecordPermission(TranslationScreenFragment fragment) {
            super(fragment.getHostActivity(), Manifest.permission.RECORD_AUDIO);
            this.fragment = fragment;
        }

        @Override
        public void setResult(PermissionResult result) {
            if (result == PermissionResult.DENIED) {
                Toast.makeText(getActivity(), R.string.record_refused, Toast.LENGTH_LONG).show();
            } else {
                fragment.startRecording();
            }
        }
    }
}
