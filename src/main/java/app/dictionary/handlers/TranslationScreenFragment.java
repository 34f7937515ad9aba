/*
 * Runs the share screen's single article view. setup() builds the toolbars for handheld or wide
 * layouts and installs a ScreenBridge as the article controller with a load callback, then
 * restores any saved state. The options menu is rebuilt in onPrepareOptionsMenu around three
 * states: drawer open, article loading, or ready. In the ready state it records which items are
 * visible, so the next loading pass can mirror them. Menu taps for launch, recording, playback and
 * online sound are handled here. Recording first asks for microphone permission, and the
 * recorder's stop callbacks clear the recording and playing flags.
 */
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import app.catalog.Component;
import app.common.tasks.ContentController;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.resources.AppResources;
import app.dictionary.handlers.toolbar.ArticleToolbar;
import app.dictionary.handlers.toolbar.BaseToolbar;
import app.dictionary.handlers.toolbar.HandheldToolbar;
import app.dictionary.handlers.toolbar.PanelDropdown;
import app.dictionary.handlers.toolbar.ToolbarController;
import app.dictionary.handlers.toolbar.ToolbarPanel;
import app.dictionary.tasks.DictionaryHolder;
import app.dictionary.ui.AppSettings;
import app.dictionary.ui.actions.ActionDelegate;
import app.purchase.ArticleViewSetup;
import app.purchase.DialogUtils;
import app.purchase.util.AppUtils;
import app.permission.AudioPermission;
import app.permission.PermissionHolder;
import app.recording.AudioRecorder;
import app.sound.SoundHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The share screen's article: one article at a time (no swiping), with the share screen's menu:
 * open the word in the app, record one's own voice saying it and play that back, and hear it from
 * the online sound server.
 */
public class TranslationScreenFragment extends TranslationFragment implements DictionaryHolder.Listener {
    /**
     * Created in onCreate, and onDestroy stops and clears it, so it must exist before the fragment
     * is destroyed.
     */
    public AudioRecorder recorder;
    /** The id of the recording of the shown word (its list and entry). */
    public String recordId;
    /**
     * True only when the recorder accepted startRecord; it is cleared by the stop action or by
     * onRecordStop.
     */
    public boolean recording;
    /**
     * Takes the result of playRecord, so a playback that fails to start leaves it false.
     */
    public boolean playing;
    /**
     * Built in setup from the application context.
     */
    public AppResources appResources;
    /**
     * Registered for five settings keys in setup and removed in onDestroy.
     */
    public DrawerActivityHelper settingsHelper;
    /** The click listener of the toolbars' buttons; none on this screen. */
    public View.OnClickListener toolbarListener;
    /** Whether the page shows a title in place of the word's star and actions. */
    public boolean titleShown;
    /** One menu update that goes through while an article loads. */
    public boolean menuUnlocked;
    /** The ids of the menu items visible at the last update. */
    public final Set<Integer> visibleItemIds = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder is given a DictionaryHolder built with this fragment, which is a
        // DictionaryHolder.Listener.
        recorder = new AudioRecorder(new DictionaryHolder(this));
    }

    @Override
    public void onDestroy() {
        // Recording and playback are stopped before the cache is cleared.
        recorder.stopRecording();
        recorder.stopPlayback();
        // The recordings are the user's practice for this screen only.
        recorder.clearCache();
        // The settings listener is removed before the superclass tears the fragment down.
        DialogUtils.removeSettingsListener(settingsHelper);
        super.onDestroy();
    }

    /** The article controller of the screen's WebView, which loads each article it is given. */
    @Override
    public ContentController createArticleLoader() {
        // prepareArticleLoader runs before the controller is built; the bridge is created with
        // about set to false.
        prepareArticleLoader();
        return new ScreenBridge(this, getHostActivity(), getController(), getContentView(), new LinkHandler(this));
    }

    /**
     * An ArticleBridge whose readiness follows fragment.isAdded(). onContentLoaded checks the
     * article controller's isReady, so loads that arrive while the fragment is not added are
     * dropped.
     */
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
    public void setup() {
        // The loading view exists only in handheld layouts, because onCreateView removes it
        // otherwise; the field keeps any earlier value.
        View ld = getHostActivity().findViewById(R.id.loading);
        if (ld != null) {
            loadingView = ld;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.findViewById(R.id.progress).setVisibility(View.GONE);
        }

        // appResources is made here, so it is null until setup has run.
        appResources = new AppResources(getHostActivity().getApplicationContext());
        holder.presenter.update();
        // When settings are not ready yet, applyStyles() is deferred to a callback instead of
        // being called now.
        if (AppSettings.getInstance().isSettingsPending()) {
            AppSettings.getInstance().runWhenSettingsReady(new SettingsReadyCallback(this));
        } else {
            applyStyles();
        }

        settingsHelper = new DrawerActivityHelper(this);
        // The same helper listens to five keys, and onDestroy removes it once for all of them.
        DialogUtils.addSettingsListener(settingsHelper, "settings_article_font_size");
        DialogUtils.addSettingsListener(settingsHelper, "hide_settings");
        DialogUtils.addSettingsListener(settingsHelper, "settings_my_view");
        DialogUtils.addSettingsListener(settingsHelper, "settings_highlight");
        DialogUtils.addSettingsListener(settingsHelper, "settings_speakers_visibility");

        // The click listener is handed to the toolbar controller before refresh, and the action
        // bar's custom view is cleared.
        ToolbarController toolbars = articleViewFactory;
        View.OnClickListener clickListener = this.toolbarListener;
        toolbars.clickListener = clickListener;
        toolbars.owner.getHostActivity().getSupportActionBar().setCustomView((View) null);
        toolbars.refresh();
        // Handheld layouts wrap the bottom bar in a HandheldToolbar, styling it first when an
        // image helper exists; other layouts build the article toolbar from the root view.
        if (toolbars.owner.isHandheld()) {
            View bottomBar = toolbars.owner.getHostActivity().findViewById(R.id.toolbar_handheld_bottom);
            if (AppSettings.getInstance().getImageHelper() != null) {
                AppSettings.getInstance().getImageHelper().applyToView(false, bottomBar);
            }

            toolbars.optionsBar = new HandheldToolbar(toolbars.owner.getHostActivity(), bottomBar, toolbars.owner.getContentView(), clickListener, toolbars.wordActions);
        } else {
            toolbars.setArticleToolbar(toolbars.createArticleToolbar(getRootView(), toolbars.owner.getContentView(), clickListener));
        }

        // The controller is created only after the toolbars exist, and is then registered as the
        // search controller's result view.
        articleController = createArticleLoader();
        getController().setResultView(getArticleController());
        getArticleController().refreshView();
        loadCallback = new WordLoadCallback(this);
        // The load callback is installed as the controller's content callback before any saved
        // state is restored.
        getArticleController().contentCallback = loadCallback;
        Bundle bundle = this.savedState;
        // Saved state is restored only when a bundle was kept, and always before the UI and menu
        // refresh.
        if (bundle != null) {
            restoreState(bundle);
        }

        refreshUi(this);
        getHostActivity().refreshOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root view is not attached to the container
        // here.
        this.rootView = inflater.inflate(R.layout.translation_view, null);
        articleView = (com.evrivo.widget.WebView) this.rootView.findViewById(R.id.web);
        noMatchView = (TextView) this.rootView.findViewById(R.id.nomatch);
        popupView = this.rootView.findViewById(R.id.popup);
        getActivity();

        AppUtils.resetState(this.rootView);
        demoView = this.rootView.findViewById(R.id.demo);
        promoView = this.rootView.findViewById(R.id.promo);
        // The article view setup is applied only when it is enabled and needed for this activity.
        if (ArticleViewSetup.enabled && ArticleViewSetup.isNeeded(getActivity())) {
            ArticleViewSetup.apply(getActivity(), getContentView());
        }

        applyStyles();
        View m = this.rootView;
        // Outside handheld mode the bottom toolbar and loading view are removed from their
        // parents, which is why setup may find no loading view.
        if (!DialogUtils.handheldMode) {
            View toolbar = m.findViewById(R.id.toolbar_handheld_bottom);
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            View loading = m.findViewById(R.id.loading);
            ((ViewGroup) loading.getParent()).removeView(loading);
        }
        return m;
    }

    /**
     * The share screen shows one article, so swiping between words is off.
     */
    @Override
    public boolean swipesBetweenWords() {
        return false;
    }

    public boolean za() {
        return true;
    }

    // Menu.

    /** The share menu, then the recording and online sound items. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The host activity must be a ShareActivity, or the cast below fails.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // While the drawer is open, hideBars() runs and no menu is inflated.
            if (((ShareActivity) getActivity()).isDrawerOpen()) {
                hideBars();
                return;
            }

            // The share items are inflated only when an article toolbar exists.
            if (articleViewFactory.articleToolbar != null) {
                inflater.inflate(R.menu.share, menu);
            }

            articleViewFactory.prepareMenu(menu);
            // In handheld mode the translation items follow the prepared share items, and the
            // record items are always added last.
            if (isHandheld()) {
                inflater.inflate(R.menu.translation, menu);
                // When the action bar shows, every item the settings accept is shown as an action.
                if (getHostActivity().getSupportActionBar() != null && getHostActivity().getSupportActionBar().isShowing()) {
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (AppSettings.getInstance().isActionItem(item)) {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
                    }
                }
            }
            inflater.inflate(R.menu.record, menu);
        }
    }

    /** While the drawer covers the screen, the article's title bar hides. */
    public void hideBars() {
        if (articleViewFactory.articleToolbar != null) {
            articleViewFactory.articleToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The superclass prepares the menu before any of the visibility rules below are applied.
        super.onPrepareOptionsMenu(menu);

        // Needs a live activity, a view, and a ready controller before touching the menu.
        if (getActivity() != null && !getActivity().isFinishing() && getView() != null && getController().isReady()) {
            BaseToolbar optionsBar;
            ArticleToolbar contentBar;
            // While the drawer is open, both toolbars are hidden.
            if (((ShareActivity) getActivity()).isDrawerOpen()) {
                hideBars();
                ToolbarController holder = articleViewFactory;
                optionsBar = holder.optionsBar;
                if (optionsBar != null) {
                    optionsBar.setVisibility(View.GONE);
                }

                contentBar = holder.articleToolbar;
                if (contentBar != null) {
                    contentBar.setVisibility(View.GONE);
                }
            } else {
                articleViewFactory.prepareMenu(menu);
                if (!destroyed && getArticleController() != null && !getHostActivity().isFinishing() && getController().isReady()) {
                    // While an article loads and no update is let through, only items that were
                    // visible last time stay shown, and all of them are disabled, so the menu looks
                    // unchanged while unusable.
                    if (loading && !menuUnlocked) {
                        // Example: if only A and B were visible at the last update and C is
                        // visible now, C is hidden while A and B stay shown but disabled.
                        for (int i = 0, size = menu.size(); i < size; ++i) {
                            MenuItem menuItem = menu.getItem(i);
                            menuItem.setVisible(visibleItemIds.contains(menuItem.getItemId()));
                            menuItem.setEnabled(false);
                        }

                        ToolbarController holder = articleViewFactory;
                        ArticleToolbar contentBar_ = holder.articleToolbar;
                        if (contentBar_ != null) {
                            contentBar_.setDisabled(true);
                        }

                        BaseToolbar optionsBar_ = holder.optionsBar;
                        if (optionsBar_ != null) {
                            // Null buttons are skipped; the rest stop taking clicks, which leaves
                            // the option bar inert while loading.
                            for (View view : optionsBar_.getButtons()) {
                                if (view != null) {
                                    view.setClickable(false);
                                }
                            }
                        }
                    } else {
                        // Clearing the flag uses up the single update it allows.
                        menuUnlocked = false;
                        if (this.titleShown) {
                            promoView.setVisibility(View.GONE);
                            setDemoVisibility(View.GONE);
                        }

                        if (isHandheld()) {
                            ToolbarController holder = articleViewFactory;
                            boolean flag_no_actions = hasFlag("flag_no_actions");
                            boolean showStar = isStarShown();
                            boolean showTitle = this.titleShown;
                            WordItem j = holder.owner.getArticleController().currentWord;
                            // isStarShown always returns true here, so this branch runs only when
                            // a word is loaded.
                            if (!showStar || j != null) {
                                // When the settings support this configuration, the options bar is
                                // hidden and the word actions move into the menu. Those actions
                                // are hidden when flag_no_actions is set, or when the panel's
                                // dropdown hides actions and the settings hide menu actions along
                                // with the panel.
                                if (AppSettings.getInstance().supportsConfiguration(holder.owner.getHostActivity().getResources().getConfiguration())) {
                                    holder.optionsBar.view.setVisibility(View.GONE);
                                    ToolbarPanel bar = holder.panel;
                                    boolean show = (bar != null && bar.dropdown.areActionsHidden() && AppSettings.getInstance().hidesMenuActionsWithPanel());
                                    holder.wordActions.showIn(menu, flag_no_actions || show, j);
                                } else {
                                    holder.showBar(holder.optionsBar, showStar, showTitle);
                                    holder.enableActions(holder.optionsBar, flag_no_actions, showStar, showTitle);
                                }

                                if (holder.panel != null) {
                                    PanelDropdown dropdown = holder.panel.dropdown;
                                    // The actions are shown only when there is no title, actions are
                                    // allowed, a word is loaded, the word is not locked, and the
                                    // settings do not hide them.
                                    boolean hChange = true;
                                    if (!showTitle && !flag_no_actions && holder.owner.getArticleController().currentWord != null) {
                                        WordItem wordItem = holder.owner.getArticleController().currentWord;
                                        if (wordItem == null || !wordItem.isLocked()) {

                                            if (!AppSettings.getInstance().hidesWordActions(holder.owner.getArticleController().currentWord)) {
                                                hChange = false;
                                            }
                                        }

                                    }

                                    dropdown.setActionsHidden(hChange);
                                    ToolbarPanel bar = holder.panel;
                                    int action;
                                    // areActionsHidden returns the value just set, so the panel is
                                    // visible only when hChange is false and flag_no_actions is
                                    // off. Example: no title, no flag and an unlocked word that
                                    // the settings do not hide give VISIBLE.
                                    if (flag_no_actions || bar.dropdown.areActionsHidden()) {
                                        action = View.GONE;
                                    } else {
                                        action = View.VISIBLE;
                                    }

                                    bar.setVisibility(action);
                                }
                            }
                        } else {
                            ToolbarController holder = articleViewFactory;
                            boolean flag_no_actions = hasFlag("flag_no_actions");
                            boolean showStar = isStarShown();
                            boolean showTitle = this.titleShown;
                            // In wide layouts the article toolbar takes the star, title and action
                            // state.
                            holder.showBar(holder.articleToolbar, showStar, showTitle);
                            holder.enableActions(holder.articleToolbar, flag_no_actions, showStar, showTitle);
                            if (!showTitle) {
                                ContentController callbacks = holder.owner.getArticleController();
                                WordItem wordItem = callbacks.currentWord;
                                // The toolbar's hidden-actions state changes only once both a word
                                // and its HTML exist; before that it keeps its last value.
                                if (wordItem != null && callbacks.html != null) {
                                    holder.articleToolbar.setActionsHidden(flag_no_actions || wordItem.isLocked() || AppSettings.getInstance().hidesWordActions(callbacks.currentWord));
                                }
                            }
                        }

                        // The visible item ids are recorded only after a full update, so the next
                        // loading pass can copy them.
                        visibleItemIds.clear();
                        int i = 0;

                        for (int j = menu.size(); i < j; ++i) {
                            MenuItem menuItem = menu.getItem(i);
                            if (menuItem.isVisible()) {
                                visibleItemIds.add(menuItem.getItemId());
                            }
                        }
                    }
                }
            }

            // With an unsupported configuration outside handheld mode, the options bar shows the
            // direction control as a quick-access button.
            if (!AppSettings.getInstance().supportsConfiguration(getResources().getConfiguration()) && !DialogUtils.handheldMode) {
                ToolbarController holder = articleViewFactory;
                optionsBar = holder.optionsBar;
                if (optionsBar != null) {
                    optionsBar.view.setVisibility(View.VISIBLE);
                    ActionDelegate pb = AppSettings.getInstance().createDirectionProvider();
                    Dictionary pb1 = ShareActivity.getDictionary((ShareActivity) holder.owner.getHostActivity());
                    // The single & always evaluates DirectionCheck.check, even when the provider
                    // is disabled.
                    boolean bool = DirectionCheck.check(holder.owner.getHostActivity(), pb1, holder.owner.getController()) & pb.isEnabled();
                    ImageView ibtnQuickAccess = (ImageView) holder.optionsBar.quickAccessButton;
                    if (ibtnQuickAccess != null) {
                        // The icon is replaced only for a custom drawable icon type, while
                        // visibility follows both checks.
                        if (pb.getIconType().equals(ActionDelegate.IconType.REGULAR_CUSTOM_DRAWABLE)) {
                            ibtnQuickAccess.setImageDrawable(pb.getIcon(pb1, holder.owner.getHostActivity().getResources()));
                        }


                        ibtnQuickAccess.setVisibility(bool ? View.VISIBLE : View.GONE);
                    }


                    holder.optionsBar.moreButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Otherwise the options bar is hidden, and the direction and launch items are
                // handled in the menu instead.
                ToolbarController holder = articleViewFactory;
                optionsBar = holder.optionsBar;
                if (optionsBar != null) {
                    optionsBar.view.setVisibility(View.GONE);
                }

                MenuItem item = menu.findItem(R.id.direction);
                Dictionary pb1 = ShareActivity.getDictionary((ShareActivity) holder.owner.getHostActivity());
                ActionDelegate pb = AppSettings.getInstance().createDirectionProvider();
                boolean bool = DirectionCheck.check(holder.owner.getHostActivity(), pb1, holder.owner.getController());
                // The direction item is shown only when the direction check and the provider both
                // allow it, and a missing item is passed on to showMenuItem as it is.
                if (bool & pb.isEnabled()) {
                    if (pb.getIconType().equals(ActionDelegate.IconType.REGULAR_CUSTOM_DRAWABLE) && item != null) {
                        item.setIcon(pb.getIcon(pb1, holder.owner.getHostActivity().getResources()));
                    }

                    holder.showMenuItem(item, true);
                } else {
                    holder.showMenuItem(item, false);
                }

                MenuItem launch = menu.findItem(R.id.launch);
                holder.showMenuItem(launch, true);
            }
        }

        // The share screen's own items: one search mode here, recording and online sound.
        WordItem item = getArticleState().currentWord;
        // This runs in every case, including when the guard above failed, and it reads the current
        // word from the article state.
        setItemVisible(menu, R.id.search_mode, false);
        MenuItem record = menu.findItem(R.id.record_voice);
        if (record != null) {
            // Record is hidden during playback, and its title switches to stop while recording.
            record.setVisible(item != null && !playing);
            record.setTitle(recording ? R.string.menu_record_stop : R.string.menu_record);
        }
        MenuItem play = menu.findItem(R.id.record_play);
        if (play != null) {
            // Play needs a word, no recording in progress, and an existing file for the word's id.
            // Example: a word at list 2, entry 15 looks for the file named by "2_15".
            play.setVisible(item != null && !recording && recorder.recordFile(idOf(item)).isFile());
            play.setTitle(playing ? R.string.menu_record_play_stop : R.string.menu_record_play);
        }
        setItemVisible(menu, R.id.sound_online, item != null);
    }

    /** Whether the arguments' "flags" bundle sets the flag. */
    public boolean hasFlag(String name) {
        // Missing arguments, a missing "flags" bundle or a missing key all give false.
        Bundle flags = args != null ? args.getBundle("flags") : null;
        return flags != null && flags.getBoolean(name);
    }

    /** The article's title bar has the word's favourites star. */
    public boolean isStarShown() {
        return true;
    }

    /**
     * Menus that lack the item are left as they are.
     */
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
        // Only these four ids are handled here, and only while a word is shown; every other case,
        // including these ids with no word, goes to the superclass.
        if (item == null || (id != R.id.launch && id != R.id.record_voice && id != R.id.record_play && id != R.id.sound_online)) {
            return super.sendAction(menuItem);
        }
        if (id == R.id.launch) {
            Utils.openTranslation(getHostActivity(), item);
        } else if (id == R.id.record_voice) {
            // Stopping refreshes at once. Starting only asks for the microphone, and recording
            // begins in RecordPermission once it is granted.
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
                // The playing flag takes the result of playRecord, so a missing or failed
                // recording leaves it false.
                playing = recorder.playRecord(idOf(item));
            }
            refreshUi(this);
        } else {
            Component base = LaunchApplication.getPronunciationComponent();
            // The pronunciation component's product id and the word's text are passed to the sound
            // helper.
            SoundHelper.playWithDialog(getHostActivity(), 0, base.productId, item.getText());
        }
        return true;
    }

    /** The recording's name of a word: its list and entry. */
    public static String idOf(WordItem item) {
        // Example: a word at list 3, entry 42 gives "3_42".
        return item.getListIndex() + "_" + item.getGlobalIndex();
    }

    /** With the microphone granted, records the shown word (30 seconds at most). */
    public void startRecording() {
        // The word is read when permission is granted, so it may differ from the word shown when
        // recording was asked for.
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
        // The id is not compared, so any stop clears the flag.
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
            // The request asks for RECORD_AUDIO through the host activity.
            super(fragment.getHostActivity(), Manifest.permission.RECORD_AUDIO);
            this.fragment = fragment;
        }

        @Override
        public void setResult(PermissionResult result) {
            // Any result other than DENIED starts recording.
            if (result == PermissionResult.DENIED) {
                Toast.makeText(getActivity(), R.string.record_refused, Toast.LENGTH_LONG).show();
            } else {
                fragment.startRecording();
            }
        }
    }
}
