/*
 * Shows information pages as generated HTML lists in a WebView and keeps a stack of visited pages.
 * showPage walks the shared current dictionary down a path of local indexes within one word list.
 * It collects the entries at that level and builds a page whose links carry each entry's position.
 * openLink turns a tapped link into a deeper page, the irregular-verbs screen, or an
 * AddWordRunnable for an entry without a hierarchy. showArticle stacks articles as pages too. push
 * stacks and shows a page, while onKeyDown pops the stack and redisplays the new top, finishing
 * the host on the last page.
 */
package com.torvibex.container;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.catalog.ProductCatalog;
import app.common.tasks.ContentController;
import app.purchase.AddWordRunnable;
import app.purchase.WissenwertesBackClickListener;
import app.purchase.WissenwertesCloseClickListener;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.irr_verbs.IrregularVerbsHtmlActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * The pages of WissenwertesActivity. Back and Close go back one page, and close the screen from
 * its first page.
 */
public class WissenwertesFragment extends Fragment implements ArticleOpener.Target {
    /**
     * An entry link is this prefix plus the entry's position in the page's entries, e.g. "info:3"
     * for the fourth entry.
     */
    private static final String LINK_ENTRY = "info:";
    /**
     * This link also starts with LINK_ENTRY, so openLink tests it first; parsed as an entry link,
     * its suffix would not be an integer.
     */
    private static final String LINK_IRREGULAR_VERBS = "info:irr_verbs";

    /** A page: the entries inside an entry of a list, or an article. */
    private static class Page {
        final String title;
        final String html;
        /**
         * Null on article pages, so openLink ignores entry links there; list is -1 and path null
         * for those pages.
         */
        final List<WordItem> entries;
        final int list;
        /**
         * Local indexes from the list's root to this page's entry; empty for the list's own index
         * page.
         */
        final int[] path;

        Page(String title, String html, List<WordItem> entries, int list, int[] path) {
            this.title = title;
            this.html = html;
            this.entries = entries;
            this.list = list;
            this.path = path;
        }
    }

    public WissenwertesActivity host;
    private WebView webView;
    private TextView titleView;
    /**
     * The head is the page on screen: push and pop work on the head, and peek returns it.
     */
    private final Deque<Page> pages = new ArrayDeque<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wissenwertes_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host = (WissenwertesActivity) getActivity();
        titleView = (TextView) view.findViewById(R.id.info_title);
        webView = (WebView) view.findViewById(R.id.info_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(url);
                return true;
            }
        });
        view.findViewById(R.id.info_back).setOnClickListener(new WissenwertesBackClickListener(this));
        view.findViewById(R.id.info_close).setOnClickListener(new WissenwertesCloseClickListener(this));

        Intent intent = host.getIntent();
        // -1, the default when the extra is absent, selects the first information list.
        int list = intent.getIntExtra(WissenwertesActivity.EXTRA_LIST, -1);
        if (list < 0) {
            list = firstInfoList();
        }
        int[] path = intent.getIntArrayExtra(WissenwertesActivity.EXTRA_PATH);
        showPage(list, path != null ? path : new int[0]);
    }

    /** Back: the previous page, or the end of the screen on the first one. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled; any other key returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The page beneath is redisplayed with show rather than push, so it is not stacked twice.
        if (pages.size() > 1) {
            pages.pop();
            show(pages.peek());
        } else {
            host.finish();
        }
        return true;
    }

    /** An article opened from a page, as the next page. */
    @Override
    public void showArticle(String html) {
        // Skipped when the fragment is detached, since push touches its views.
        if (isAdded()) {
            // An article keeps the title of the page it came from, or an empty title if the stack
            // is empty.
            push(new Page(pages.isEmpty() ? "" : pages.peek().title, html, null, -1, null));
        }
    }

    private static int firstInfoList() {
        Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
        // Returns -1 when there is no current dictionary or no information list; showPage then
        // builds a page without entries.
        if (dictionary == null) {
            return -1;
        }
        List<Integer> lists = dictionary.getWordlistManager().getAdditionalInfoIndexes();
        return lists.isEmpty() ? -1 : lists.get(0);
    }

    /** The page of the entry at path in the list: the entries inside it. */
    private void showPage(int list, int[] path) {
        List<WordItem> entries = new ArrayList<>();
        String title = getString(R.string.info_pages_title);
        Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
        if (list >= 0 && dictionary != null) {
            // The dictionary is shared, so its current list and path are saved here and restored
            // after the walk.
            int initialList = dictionary.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = dictionary.getCurrentPath();
            dictionary.selectWordlist(list);
            dictionary.resetWordSelection();
            // Each local index picks an item at the current level, and setCatalog descends into
            // it. For path {2, 0} the title ends as the text of item 0 inside root item 2, and the
            // entries listed next are that item's children.
            for (int local : path) {
                WordItem entry = dictionary.getItem(null, local, false, false);
                title = entry.getText();
                dictionary.setCatalog(local);
            }
            // After the walk, the count and items are those of the level inside the last entry, or
            // of the root for an empty path.
            for (int i = 0; i < dictionary.getWordCount(); i++) {
                entries.add(dictionary.getItem(null, i, false, false));
            }
            dictionary.selectWordlist(initialList);
            dictionary.resetWordSelection();
            dictionary.restorePath(initialPath);
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body><ul>");
        for (int i = 0; i < entries.size(); i++) {
            html.append("<li><a href=\"").append(LINK_ENTRY).append(i).append("\">")
                    .append(TextUtils.htmlEncode(entries.get(i).getText())).append("</a></li>");
        }
        // The irregular verbs are an information page of their own where the catalog turns them on:
        // the index and the pages the drawer opens link to them.
        if (path.length <= 1 && ProductCatalog.getInstance().irregularVerbs) {
            html.append("<li><a href=\"").append(LINK_IRREGULAR_VERBS).append("\">")
                    .append(TextUtils.htmlEncode(getString(R.string.irr_verbs_title))).append("</a></li>");
        }
        html.append("</ul>");
        // The empty message shows only on the index page, and only when there are no entries and
        // no irregular-verbs link.
        if (entries.isEmpty() && path.length == 0 && !ProductCatalog.getInstance().irregularVerbs) {
            html.append("<p>").append(TextUtils.htmlEncode(getString(R.string.info_empty))).append("</p>");
        }
        // The page keeps entries, list and path so openLink can map a link back to an item and
        // extend the path.
        push(new Page(title, html.append("</body></html>").toString(), entries, list, path));
    }

    private void openLink(String url) {
        // With no page or no entries there is nothing to resolve an entry link against, so such
        // links are ignored.
        Page page = pages.peek();
        if (LINK_IRREGULAR_VERBS.equals(url)) {
            startActivity(new Intent(getActivity(), IrregularVerbsHtmlActivity.class));
        } else if (url.startsWith(LINK_ENTRY) && page != null && page.entries != null) {
            // The suffix is the position on the current page: "info:3" gives index 3.
            int index = Integer.parseInt(url.substring(LINK_ENTRY.length()));
            WordItem entry = page.entries.get(index);
            if (entry.hasHierarchy()) {
                // The new path is the current one plus the tapped index: on page {2}, entry 4
                // gives {2, 4}, and showPage pushes that page.
                int[] path = Arrays.copyOf(page.path, page.path.length + 1);
                path[page.path.length] = index;
                showPage(page.list, path);
            } else {
                new AddWordRunnable(this, entry).run();
            }
        }
    }

    private void push(Page page) {
        pages.push(page);
        show(page);
    }

    private void show(Page page) {
        // Only updates the views; push and onKeyDown change the stack.
        titleView.setText(page.title);
        ContentController.loadHtml(webView, page.html);
    }
}
