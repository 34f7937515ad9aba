/*
 * Shows a dictionary article inside a view switcher so the user can swipe to a neighbouring word
 * or translation, and resize the article font by pinching or with a seek bar. onCreateView wraps
 * the switcher in a PurchaseDialogs holder, takes the current page's article view and finds its
 * helper views, and createArticleLoader hands the loader a SwipeListener. On a swipe the listener
 * finds a neighbour pair, prepares the next page's demo views and slide animation, switches page
 * and opens the new article. PinchListener writes font sizes to shared preferences and the static
 * SearchPrefs.fontSize, reloads the article and keeps the seek bar in step.
 */
package com.torvibex.dictionary;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import app.common.tasks.ContentController;
import app.purchase.ArticleViewSetup;
import app.purchase.ImageHelper;
import app.purchase.util.AppUtils;
import app.purchase.DialogUtils;
import app.dictionary.handlers.TranslationCallbacks;
import app.dictionary.handlers.ArticleViewFactory;
import app.dictionary.handlers.TranslationLayoutListener;
import app.dictionary.handlers.FontSeekTouchListener;
import app.dictionary.handlers.AnimationEndListener;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ArticleHelper;
import app.dictionary.handlers.ArticleBridge;
import app.dictionary.handlers.PurchaseDialogs;
import app.dictionary.ui.AppSettings;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.TranslateArgs;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.lookup.AppSettingsBase;
import app.tasks.ArticleLink;

import com.oup.elt.collocations.R;
import com.torvibex.container.SettingsFontActivity;
import com.torvibex.container.SettingsFontFragment;
import com.torvibex.container.Utils;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.widget.SwitcherLayout;

import java.util.LinkedList;
import java.util.List;

public class TranslationSwipeFragment extends TranslationFragment {
    public LinearLayout zoomLayout;
    public SeekBar fontSeekBar;
    public PurchaseDialogs swipeHolder;
    public View demoDivider;

    /**
     * Given to every item built by createWordItem; replaced through the static setWordFilter.
     */
    public TranslateArgs wordFilter = new TranslateArgs();

    public TranslationSwipeFragment() {
        articleViewFactory = new ArticleViewFactory(this, this);
    }

    /**
     * Looks up the previous and next translations of the supplied word item
     *
     * @param wordItem item with translation variants
     * @return the pair of translations, or null if the lookup failed
     */
    public final Pair<WordItem, WordItem> findTranslationPair(WordItem wordItem) {
        // Any exception in the lookup, such as a null article info, is turned into null, which
        // onSwipe treats as no pair found.
        try {
            List<String> keywords = wordItem.getArticleInfo().keywords;
            return AppSettingsBase.findTranslationPair(getController().getCurrentDictionary(), getDirection(), keywords, wordItem);
        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    public PurchaseDialogs getSwipeHolder() {
        return swipeHolder;
    }

    /**
     * Switches to the previous or next translation on a swipe
     */
    public class SwipeListener implements SwitcherLayout.OnSwipeListener, ContentController.LinkListener {

        /** A link of the shown page opens its target in this fragment. */
        @Override
        public void onLink(ArticleLink link) {
            openLink(link);
        }

        @Override
        public void onSwipe(boolean isRight, float velocity) {
            // Checked before any state changes, so a refused swipe leaves the page, animation and
            // search panel untouched.
            if (!isSwipeAllowed(TranslationSwipeFragment.this))
                return;

            AppUtils.resetState(getRootView());

            // The word currently shown is assumed to be non-null here.
            WordItem fromItem = getArticleState().currentWord;
            Pair<WordItem, WordItem> transPair = null;
            WordItem toItem = null;
            // Items found by searching a translation take their neighbours from the translation
            // list by keywords; all others take the dictionary's neighbouring entries.
            if (fromItem.getArticleInfo().foundByTranslation) {
                transPair = findTranslationPair(fromItem);

                // if user searched by translation, then translation item is a word item and cannot be found in original translations list => take selected translation from search results
                if (transPair == null) {
                    transPair = getController().searchControl.selectedPair;
                }
            } else {
                transPair = AppSettingsBase.findNeighbours(getController().getCurrentDictionary(), fromItem);
            }

            // A right swipe takes the pair's second item and a left swipe its first; when the pair
            // or the chosen item is null no page change happens, but the dual-pane step below
            // still runs.
            if (transPair != null)
                toItem = isRight ? transPair.second : transPair.first;
            if (toItem != null) {
                updateDemoVisibility(toItem);
                PurchaseDialogs swipe = swipeHolder;
                // The incoming page is forced to fill the switcher before it animates in.
                SwitcherLayout nextView = (SwitcherLayout) swipe.switcher.getNextView();
                ViewGroup.LayoutParams params = nextView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                nextView.setLayoutParams(params);
                // While this flag is true, isSwipeAllowed refuses further swipes.
                swipe.animating = true;

                // Fling speed as a fraction of screen width per second, capped at 1; for example
                // 540 px/s on a 1080 px wide screen gives 0.5.
                float animDelta = Math.abs(velocity) / LaunchApplication.instance.getResources().getDisplayMetrics().widthPixels;
                if (animDelta > 1)
                    animDelta = 1;

                // With a right swipe and a delta of 0.5, the new page slides from half its width
                // to 0 while the old one moves from -0.5 to -1 widths; the duration is 500 * (1 -
                // 0.5) = 250 ms, and a capped delta of 1 gives 0 ms.
                float from = isRight ? 1 - animDelta : animDelta - 1;
                float to = isRight ? -animDelta : animDelta;
                float out = isRight ? -1 : 1;
                TranslateAnimation inAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, from,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
                TranslateAnimation outAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, to,
                        TranslateAnimation.RELATIVE_TO_SELF, out,
                        TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
                final long animTime = (long) (500 * (1 - animDelta));

                inAnim.setDuration(animTime);
                outAnim.setDuration(animTime);
                swipe.switcher.setInAnimation(inAnim);
                swipe.switcher.setOutAnimation(outAnim);
                // Only the outgoing animation reports its end to the holder; both share the same
                // duration.
                outAnim.setAnimationListener(new AnimationEndListener(swipe));
                swipe.switchPage();
                // The target gets a new TranslateArgs built from the source word's args, or a
                // default one when the source has none.
                toItem.setTranslateArgs(fromItem.getTranslateArgs() != null ? new TranslateArgs(fromItem.getTranslateArgs()) : new TranslateArgs());
                // keep auto-scanning in sync with the swiped word
                WordSearchController.WordCallback callback = getController().callback;
                if (callback != null && AppSettings.getInstance().isAutoScanEnabled()) {
                    callback.onWordSelected(toItem);

                }

                // Only the "flags" bundle is carried over from this fragment's arguments;
                // everything else is rebuilt from the target item.
                Bundle newArgs = new Bundle();
                if (TranslationSwipeFragment.this.args.containsKey("flags")) {
                    newArgs.putBundle("flags", TranslationSwipeFragment.this.args.getBundle("flags"));
                }
                openArticle(Utils.createItemArguments(toItem, newArgs));
            }
            // In dual pane the search is collapsed after every allowed swipe, and unless search is
            // pinned its query is restored from the global search state.
            if (isDualPane()) {
                getHostActivity().collapseSearch();
                if (!AppSettings.getInstance().isSearchPinned(getHostActivity()))
                    getHostActivity().getSearchPanel().restoreQuery(
                            LaunchApplication.getSearchState().getQuery());
            }
        }
    }

    /**
     * Every condition must hold; popupView and swipeHolder are read without null checks, so this
     * needs onCreateView to have run.
     */
    public static boolean isSwipeAllowed(TranslationSwipeFragment fragment) {
        return fragment.swipesBetweenWords() && fragment.popupView.getVisibility() != View.VISIBLE && !fragment.isDialogShown()
                && !fragment.swipeHolder.animating && AppSettings.getInstance().isSwipeEnabled()
                && AppSettings.getInstance().canSwipe(fragment.getArticleState().currentWord);
    }

    @Override
    public void applyStyles() {
        // The root is themed first; the image helper, when present, is then applied to the root,
        // content, popup web view and any loaded article.
        AppSettings.getInstance().applyTheme(rootView, false);
        ImageHelper imgHelper = AppSettings.getInstance().getImageHelper();
        if (imgHelper != null) {
            imgHelper.applyToView(true, rootView);
            imgHelper.applyToView(true, getContentView());
            imgHelper.applyToView(true, popupView.findViewById(R.id.popup_web));
            ArticleData articleData = articleViewFactory.currentArticle;
            if (articleData != null)
                imgHelper.applyToContent(articleData);
        }

        // Every page held by the switcher is themed too, with a flag set only when the host is
        // StartTranslateActivity.
        for (PurchaseDialogs.PendingRestore pendingRestore : swipeHolder.pages) {
            AppSettings.getInstance().applyTheme(pendingRestore.layout, getActivity() instanceof StartTranslateActivity);
        }

        // The helper is read again, so the switcher itself is styled only when an image helper
        // exists at this point.
        imgHelper = AppSettings.getInstance().getImageHelper();
        if (imgHelper == null)
            return;
        imgHelper.applyToView(true, rootView.findViewById(R.id.switcher));
    }

    public final SwitcherLayout.OnPinchListener pinchListener = new PinchListener();

    @Override
    public ContentController createArticleLoader() {
        // Passes the swipeHolder field, which onCreateView creates, together with a fresh
        // SwipeListener.
        prepareArticleLoader();
        ArticleBridge bridge = new ArticleBridge(this, getHostActivity(), getController(), getContentView(), false,
                getController().getArticleMode());
        TranslationCallbacks result = new TranslationCallbacks(this, getHostActivity(), getController(), swipeHolder, false,
                new SwipeListener(), bridge);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.translation_swipe_view, container, false);

        ViewSwitcher viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.switcher);

        // The holder gets its own SwipeListener instance, separate from the one the loader
        // receives.
        swipeHolder = new PurchaseDialogs(viewSwitcher, inflater, new SwipeListener(), new ArticleHelper(this),
                this.articleOptions);
        // One switchPage here gives the holder a current page, which the next lines read.
        swipeHolder.switchPage();
        // register the layout listener for swiped pages
        swipeHolder.layoutListeners.add(new TranslationLayoutListener(this));

        // Only the current page's article view is bound; PinchListener reads its scroll position
        // and content size.
        articleView = swipeHolder.getCurrentPage().articleView;

        SwitcherLayout nextView = swipeHolder.getCurrentPage().layout;
        // Look up the loading, popup, demo and promo views
        findLayoutViews(nextView);
        // Relies on findLayoutViews having set demoView and demoDivider just before.
        setDemoVisibility(View.GONE);

        if (ArticleViewSetup.enabled) {
            if (ArticleViewSetup.isNeeded(getActivity()))
                ArticleViewSetup.apply(getActivity(), getContentView());
        }

        // set up the pinch-to-zoom controls
        findZoomControls(nextView);
        // Zoom controls and pinch handling are attached to the same current page layout.
        enablePinchZoom(nextView);
        return rootView;
    }

    /**
     * Looks up the loading, popup, demo and promo views of the layout
     */
    public final void findLayoutViews(SwitcherLayout layout) {
        loadingView = layout.findViewById(R.id.loading);
        popupView = layout.findViewById(R.id.popup);
        demoView = layout.findViewById(R.id.demo);
        demoDivider = layout.findViewById(R.id.demo_divider);
        promoView = layout.findViewById(R.id.promo);
    }

    /**
     * The layout may lack these controls; fontSeekBar stays null then and every later use checks
     * for it.
     */
    public final void findZoomControls(final View layout) {
        zoomLayout = (LinearLayout) layout.findViewById(R.id.zoom_seekbar_layout);
        fontSeekBar = (SeekBar) layout.findViewById(R.id.article_fonts_seekbar);
        if (fontSeekBar != null) {
            // The maximum equals FONT_SIZE_STEPS so that fontSizeToProgress values fit the bar.
            fontSeekBar.setMax(SettingsFontFragment.FONT_SIZE_STEPS);
            fontSeekBar.setOnTouchListener(new FontSeekTouchListener(TranslationSwipeFragment.this));
        }
    }

    /**
     * Every page that enables pinch zoom shares the single pinchListener instance, and so its
     * saved start size and scroll fractions.
     */
    public final void enablePinchZoom(final SwitcherLayout nextView) {
        if (!AppSettings.getInstance().isPinchZoomEnabled()) {
            return;
        }
        nextView.setPinchToZoomListener(pinchListener);
    }

    @Override
    public void setDemoVisibility(int visibility) {
        demoView.setVisibility(visibility);
        // The divider is hidden whenever an image helper exists; otherwise it follows the demo
        // view.
        demoDivider.setVisibility(AppSettings.getInstance().getImageHelper() != null ? View.GONE : visibility);
    }

    // Shows or hides the demo views of the next page for the given word
    public final void updateDemoVisibility(WordItem item) {
        // The lock is true only in demo mode and when the item is demo-locked for the current
        // dictionary.
        boolean isDemoEnabled = LaunchApplication.isDemo() && DialogUtils.isDemoLocked(item,
                getController().getCurrentDictionary());
        PurchaseDialogs.PendingRestore restore = swipeHolder.getNextPage();
        if (isDemoEnabled) {
            // In single pane the next page's header is GONE for a locked word and INVISIBLE
            // otherwise, so only the unlocked case keeps its space.
            if (!isDualPane())
                restore.header.view.setVisibility(View.GONE);
            restore.layout.findViewById(R.id.demo_divider).setVisibility(
                    AppSettings.getInstance().getImageHelper() != null ? View.GONE : View.VISIBLE);
            restore.layout.findViewById(R.id.demo).setVisibility(View.VISIBLE);
        } else {
            if (!isDualPane())
                restore.header.view.setVisibility(View.INVISIBLE);
            restore.layout.findViewById(R.id.demo_divider).setVisibility(View.GONE);
            restore.layout.findViewById(R.id.demo).setVisibility(View.GONE);
        }
    }

    @Override
    public WordItem createWordItem(ArticleLink link, Dictionary dictionary, LinkedList<Integer> arrayList) {
        // The item comes from the last index in the list, so an empty list throws
        // NoSuchElementException.
        WordItem wordItem = dictionary.getItem(null, arrayList.getLast(), false, true);
        // The link's label replaces the item's own label only when it is non-empty.
        if (!TextUtils.isEmpty(link.label))
            wordItem.setLabel(link.label);
        wordItem.setTranslateArgs(wordFilter);
        return wordItem;
    }

    @Override
    public void reloadArticle() {
        if (fontSeekBar != null) {
            // The seek bar is synced before the base class reloads. Pinch calls
            // super.reloadArticle() directly and syncs afterwards.
            fontSeekBar.setProgress(fontSizeToProgress(SearchPrefs.fontSize));
        }
        super.reloadArticle();
    }

    public final int fontSizeToProgress(int size) {
        // Maps a size linearly onto the seek bar: (size - MIN_FONT_SIZE) / (MAX_FONT_SIZE -
        // MIN_FONT_SIZE) * FONT_SIZE_STEPS, rounded, so the minimum gives 0 and the maximum gives
        // FONT_SIZE_STEPS.
        return (int) Math.round(((double) (size - SettingsFontFragment.MIN_FONT_SIZE))
                / (SettingsFontFragment.MAX_FONT_SIZE - SettingsFontFragment.MIN_FONT_SIZE) * SettingsFontFragment.FONT_SIZE_STEPS);
    }

    /**
     * Keeps the font size and scroll fractions captured at pinch start, and reuses them for every
     * onPinch until the next start.
     */
    public class PinchListener implements SwitcherLayout.OnPinchListener {
        public float scrollFractionX;
        public float scrollFractionY;
        public int startFontSize;

        public PinchListener() {
            // Gives onPinch a base size even if a pinch arrives before onPinchStart.
            startFontSize = SearchPrefs.fontSize;
        }

        @Override
        public void onPinchStart() {
            startFontSize = SearchPrefs.fontSize;
            // Store current scroll position as fraction of total for view.
            scrollFractionX = (float) articleView.getScrollX() / Math.max(articleView.getContentWidth(), 1);
            scrollFractionY = (float) articleView.getScrollY() / Math.max(articleView.getContentHeight(), 1);

            // The zoom controls are shown at pinch start; this listener does not hide them again.
            if (getZoomLayout(TranslationSwipeFragment.this) != null) {
                getZoomLayout(TranslationSwipeFragment.this).setVisibility(View.VISIBLE);
            }
            syncZoomProgress(TranslationSwipeFragment.this);
        }

        @Override
        public void onPinch(float scaleFactor) {
            int minFont = SettingsFontFragment.MIN_FONT_SIZE;
            int maxFont = SettingsFontFragment.MAX_FONT_SIZE;
            int step = SettingsFontFragment.FONT_SIZE_STEPS;

            // calculate new font delta based on incremental scale change
            int stepDelta = (int) Math.ceil((maxFont - minFont) / (double) step * (fontSizeToProgress(startFontSize) + (int) Math.ceil(step * scaleFactor)));

            // offset by the minimum font size and clamp to the allowed range
            int newFontSize = minFont + stepDelta;
            // Clamps the result to MIN_FONT_SIZE..MAX_FONT_SIZE, since a shrinking pinch can give
            // a negative delta.
            newFontSize = newFontSize < minFont ? minFont : (newFontSize > maxFont ? maxFont : newFontSize);

            // Pinch events that land on the current size cause no save or reload.
            if (newFontSize != SearchPrefs.fontSize) {
                setFontSize(TranslationSwipeFragment.this, newFontSize);

                // The fractions saved at pinch start are handed over before the reload.
                restoreScroll(scrollFractionX, scrollFractionY);

                // This calls the base class reload, bypassing this class's reloadArticle override.
                // The seek bar is synced on the next line instead.
                TranslationSwipeFragment.super.reloadArticle();

                syncZoomProgress(TranslationSwipeFragment.this);
            }
        }
    }

    public static void setFontSize(TranslationSwipeFragment fragment, int size) {
        // prepare shared settings
        SharedPreferences settings = SearchPrefs.getDefaultSettings(fragment.requireContext());

        // The size and the cleared "key_match_font" flag are saved in two separate edits, each
        // applied asynchronously.
        settings.edit().putInt("font_size", size).apply();
        settings.edit().putBoolean("key_match_font", false).apply();

        // keep the cached font size in sync
        SearchPrefs.fontSize = size;

        // All articles are reloaded through the current controller only once the application
        // reports it is ready.
        if (LaunchApplication.instance.isReady())
            LaunchApplication.getCurrentController().reloadArticles();

        SettingsFontActivity.refresh();
    }

    public static TranslateArgs setWordFilter(TranslationSwipeFragment translationSwipeFragment,
                                              TranslateArgs z) {
        // Returns the value it stores so that a caller can use it directly.
        translationSwipeFragment.wordFilter = z;
        return z;
    }

    public static LinearLayout getZoomLayout(TranslationSwipeFragment translationSwipeFragment) {
        return translationSwipeFragment.zoomLayout;
    }

    public static TranslateArgs getWordFilter(TranslationSwipeFragment translationSwipeFragment) {
        return translationSwipeFragment.wordFilter;
    }

    public static int fontSizeToProgress(
            TranslationSwipeFragment translationSwipeFragment, int size) {
        return translationSwipeFragment.fontSizeToProgress(size);
    }

    public static void initZoomControls(TranslationSwipeFragment translationSwipeFragment, View layout) {
        translationSwipeFragment.findZoomControls(layout);
    }

    public static void enablePinchZoom(
            TranslationSwipeFragment translationSwipeFragment, SwitcherLayout nextView) {
        translationSwipeFragment.enablePinchZoom(nextView);
    }

    public static void findLayoutViews(TranslationSwipeFragment translationSwipeFragment,
                                       SwitcherLayout layout) {
        translationSwipeFragment.findLayoutViews(layout);
    }

    public static void syncZoomProgress(TranslationSwipeFragment translationSwipeFragment) {
        // Syncs from the cached SearchPrefs.fontSize and does nothing when the layout has no seek
        // bar.
        if (translationSwipeFragment.fontSeekBar != null) {
            translationSwipeFragment.fontSeekBar.setProgress(fontSizeToProgress(translationSwipeFragment, SearchPrefs.fontSize));
        }
    }

    public static void updateDemoVisibility(TranslationSwipeFragment translationSwipeFragment,
                                            WordItem wordItem) {
        translationSwipeFragment.updateDemoVisibility(wordItem);
    }

    public static PurchaseDialogs getSwipeHolderOf(TranslationSwipeFragment translationSwipeFragment) {
        return translationSwipeFragment.swipeHolder;
    }

    public static Pair findTranslationPair(TranslationSwipeFragment translationSwipeFragment,
                                           WordItem wordItem) {
        return translationSwipeFragment.findTranslationPair(wordItem);
    }

}
