package app.dictionary.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evrivo.widget.SwitcherLayout;
import com.evrivo.widget.WebView;
import com.oup.elt.collocations.R;
import com.torvibex.dictionary.TranslationSwipeFragment;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.handlers.toolbar.ArticleToolbar;
import app.dictionary.tasks.ArticleHelper;

/**
 * The swipe fragment's two article pages in a ViewSwitcher: the page shown and the one a swipe
 * brings in. A page switch tells the layout listeners which page is shown now, and the end of the
 * switch animation tells the callbacks.
 */
public class PurchaseDialogs {
    public final ViewSwitcher switcher;
    public final List<PendingRestore> pages = new ArrayList<>();
    public final List<LayoutListener> layoutListeners = new ArrayList<>();
    public final List<Callback> callbacks = new ArrayList<>();
    public final Bundle options;
    public final ArticleHelper articleHelper;
    public boolean animating;

    /** Told which page is shown after a switch. */
    public interface LayoutListener {
        /** The page that was shown is hidden now. */
        void onPageHidden();

        void onPageShown(PendingRestore page);
    }

    /** Told when a switch animation ended. */
    public interface Callback {
        void onAnimationFinished();
    }

    /** One page: its layout with the article WebView, header and title bar. */
    public static class PendingRestore {
        public final SwitcherLayout layout;
        public final View view;
        public final WebView articleView;
        public final Header header;
        public final ArticleToolbar toolbar;

        public PendingRestore(SwitcherLayout layout) {
            this.layout = layout;
            this.view = layout;
            this.articleView = (WebView) layout.findViewById(R.id.web);
            this.header = new Header(layout.findViewById(R.id.header_word_of_day));
            View title = layout.findViewById(R.id.title);
            this.toolbar = new ArticleToolbar(title, (TextView) title);
        }
    }

    /** The page's header line (the word of the day). */
    public static class Header {
        public final View view;

        public Header(View view) {
            this.view = view;
        }
    }

    public PurchaseDialogs(ViewSwitcher switcher, LayoutInflater inflater,
                           TranslationSwipeFragment.SwipeListener swipeListener, ArticleHelper articleHelper, Bundle options) {
        this.switcher = switcher;
        this.articleHelper = articleHelper;
        this.options = options;
        // Exactly two pages are built. The switcher alternates between them, and each forwards
        // swipes to the same listener.
        for (int i = 0; i < 2; i++) {
            SwitcherLayout layout = (SwitcherLayout) inflater.inflate(R.layout.translation_page, switcher, false);
            layout.setOnSwipeListener(swipeListener);
            pages.add(new PendingRestore(layout));
        }
        // The factory is set after both pages exist, so the switcher can take them from the list.
        switcher.setFactory(new SwitcherViewFactory(this));
    }

    /** The page shown. */
    public PendingRestore getCurrentPage() {
        return pageOf(switcher.getCurrentView());
    }

    /** The page a switch brings in. */
    public PendingRestore getNextPage() {
        return pageOf(switcher.getNextView());
    }

    /**
     * The pages are matched by identity with the switcher's views.
     */
    private PendingRestore pageOf(View view) {
        for (PendingRestore page : pages) {
            if (page.view == view) {
                return page;
            }
        }
        // Any view that is not one of the two pages, null included, maps to the first page.
        return pages.get(0);
    }

    /** Shows the other page and tells the layout listeners. */
    public void switchPage() {
        // Listeners must not add or remove themselves here, since the list itself is iterated;
        // that would throw ConcurrentModificationException.
        for (LayoutListener listener : layoutListeners) {
            listener.onPageHidden();
        }
        // The current page is read after showNext, so it is the page just brought in.
        switcher.showNext();
        PendingRestore page = getCurrentPage();
        // A copy is iterated, so a listener may add or remove listeners while it handles the new
        // page.
        for (LayoutListener listener : new ArrayList<>(layoutListeners)) {
            listener.onPageShown(page);
        }
    }
}
