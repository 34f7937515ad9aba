package com.torvibex.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.dictionary.core.DictionaryPair;
import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.tasks.ArticleLink;

import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;
import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;

import java.util.List;

/**
 * The information pages ("Wissenswertes"): the entries of the dictionary's information lists, page
 * by page; an entry with entries inside opens as the next page, any other opens its article.
 * Extras: "list", the list (-1: the first information list); "path", the local indexes from the
 * list's root to the page's entry (none: the list's own page, the index of the pages).
 */
public class WissenwertesActivity extends ChildDrawerActivity {
    /**
     * -1 selects the first information list.
     */
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_MODE = "mode";

    /** How an edition shows an information list: one or several items, its buttons, header and kind. */
    public static class Params {
        public final boolean multi;
        public final int theme;
        public final String header;
        public final JNIEngine.ListSubtype subtype;

        public Params(boolean multi, int theme, String header, JNIEngine.ListSubtype subtype) {
            this.multi = multi;
            this.theme = theme;
            this.header = header;
            this.subtype = subtype;
        }
    }

    /** Opens entries as articles for the fragment. */
    public ArticleOpener controller;

    /** An information page from the drawer: page (an Integer) of the information list, else the index. */
    public static void openPage(Activity activity, ActivityNavigator target, Object page) {
        Intent intent = new Intent(activity, WissenwertesActivity.class);
        if (page instanceof Integer) {
            // An Integer page becomes a one-entry path. Anything else leaves out the path, which
            // opens the index.
            intent.putExtra(EXTRA_PATH, new int[]{(Integer) page});
        }
        DialogUtils.startActivity(activity, intent, target);
    }

    /** The index of the information pages, from the words screen. */
    public static void open(WordsActivity activity, int mode) {
        activity.startActivity(new Intent(activity, WissenwertesActivity.class).putExtra(EXTRA_MODE, mode));
    }

    /** The information page a link of an article leads to. */
    public static void openLink(WordsActivity activity, DictionaryPair direction, int mode, ArticleLink link) {
        Dictionary dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
        List<Integer> path = dictionary.getPaths(link.listIndex, link.wordIndex);
        // Intent extras take int arrays, so the boxed path is copied into one.
        int[] localPath = new int[path.size()];
        for (int i = 0; i < localPath.length; i++) {
            localPath[i] = path.get(i);
        }
        activity.startActivity(new Intent(activity, WissenwertesActivity.class)
                .putExtra(EXTRA_LIST, link.listIndex)
                .putExtra(EXTRA_PATH, localPath)
                .putExtra(EXTRA_MODE, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.info_pages_title);
        WissenwertesFragment fragment;
        // Only on first creation. After re-creation the fragment manager restores the fragment,
        // and adding another would stack two in the container.
        if (savedInstanceState == null) {
            fragment = new WissenwertesFragment();
            // commitNow attaches the fragment immediately, so it exists before the controller
            // below is built.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, fragment)
                    .commitNow();
        } else {
            fragment = getFragment();
        }
        // Rebuilt on every creation, so it always refers to the fragment now in the container.
        controller = new ArticleOpener(this, fragment);
    }

    public WissenwertesFragment getFragment() {
        return (WissenwertesFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment with a null event; super.onBackPressed is not called
        // here.
        getFragment().onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }
}
