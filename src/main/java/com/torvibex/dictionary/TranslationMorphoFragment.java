package com.torvibex.dictionary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.tasks.ContentController;
import app.dictionary.core.WordSearchController;
import app.dictionary.handlers.MorphoResultCallback;
import app.dictionary.handlers.MorphoViewController;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The word forms of an item: for the word as typed, the base forms the morphology reads it as,
 * and for each base form the table of its forms. The page is built off the main thread and shown
 * through MorphoResultCallback.
 */
public class TranslationMorphoFragment extends Fragment {
    public View rootView;
    public WebView webView;
    public ContentController controller;
    public WordItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.translation_morpho_view, container, false);
        webView = (WebView) rootView.findViewById(R.id.web);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller = new MorphoViewController(this, getParentActivity(), LaunchApplication.getCurrentController(),
                webView, true);
        item = Utils.getItem(getArguments());
        if (item == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.title)).setText(getString(R.string.morpho_title, item.getText()));
        final WordSearchController searchController = LaunchApplication.getCurrentController();
        final String word = item.getText();
        final MorphoResultCallback callback = new MorphoResultCallback(this);
        searchController.backgroundExecutor.execute(new BuildPageTask(searchController, word, item.getListIndex(), callback));
    }

    public ActionBarActivity getParentActivity() {
        return (ActionBarActivity) getActivity();
    }

    public View getRootView() {
        return rootView;
    }

    public static ActionBarActivity getHostActivity(TranslationMorphoFragment fragment) {
        return fragment.getParentActivity();
    }

    public static ContentController getController(TranslationMorphoFragment fragment) {
        return fragment.controller;
    }

    /** Builds the page of a word's forms and hands it to the callback. */
    public static class BuildPageTask implements Runnable {
        public final WordSearchController controller;
        public final String word;
        public final int listIndex;
        public final Utils.Transformer<Object, Object> callback;

        public BuildPageTask(WordSearchController controller, String word, int listIndex,
                             Utils.Transformer<Object, Object> callback) {
            this.controller = controller;
            this.word = word;
            this.listIndex = listIndex;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.convert(buildPage(controller.getDictionaryForList(listIndex), listIndex, word));
        }
    }

    /**
     * The base forms of word (a word of list listIndex) and, for each base form, its forms, as
     * the morphology engine gives them ({form, status} pairs: 0 a base form, 1 another form).
     */
    public static Map<String, List<String>> collectForms(Dictionary dictionary, int listIndex, String word) {
        Map<String, List<String>> table = new LinkedHashMap<>();
        synchronized (dictionary.getEngine()) {
            int list = dictionary.getCurrentWordlistIndex();
            try {
                dictionary.selectWordlist(listIndex);
                for (String base : forms(dictionary.getWordFormsInternal(word), (short) 0)) {
                    table.put(base, forms(dictionary.getWordFormsInternal(base), (short) 1));
                }
            } finally {
                dictionary.selectWordlist(list);
            }
        }
        return table;
    }

    private static List<String> forms(Object[] pairs, short status) {
        List<String> result = new ArrayList<>();
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
            if (pairs[i] instanceof String && pairs[i + 1] instanceof Short && (Short) pairs[i + 1] == status
                    && !result.contains(pairs[i])) {
                result.add((String) pairs[i]);
            }
        }
        return result;
    }

    /** The page: a table of forms per base form, or a line saying there are none. */
    public static String buildPage(Dictionary dictionary, int listIndex, String word) {
        Map<String, List<String>> table = collectForms(dictionary, listIndex, word);
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body>");
        Context context = LaunchApplication.getAppContext();
        if (table.isEmpty()) {
            page.append("<p>").append(TextUtils.htmlEncode(context.getString(R.string.morpho_no_forms))).append("</p>");
        } else {
            page.append("<h3>").append(TextUtils.htmlEncode(context.getString(R.string.morpho_base_forms))).append("</h3>");
            for (Map.Entry<String, List<String>> entry : table.entrySet()) {
                page.append("<table class=\"forms\"><tr><th>").append(TextUtils.htmlEncode(entry.getKey())).append("</th></tr>");
                for (String form : entry.getValue()) {
                    page.append("<tr><td>").append(TextUtils.htmlEncode(form)).append("</td></tr>");
                }
                page.append("</table>");
            }
        }
        return page.append("</body></html>").toString();
    }
}
