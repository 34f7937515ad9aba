package com.torvibex.dictionary;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.common.tasks.ContentController;
import app.dictionary.handlers.HideBlocksJsBridge;
import app.dictionary.handlers.HideBlocksScriptInjector;
import app.dictionary.handlers.SettingsHideBlocksController;
import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;
import app.purchase.ListType;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The sample article of the hide-blocks settings. Each section the user strikes through is hidden
 * in the articles of the current product; the page script reports the changes to HideBlocksJsBridge.
 */
public class SettingsHideBlocksControlFragment extends Fragment {
    /** The name under which the page script reaches the Java side (hbs.changed and hbs.done call it). */
    public static final String BRIDGE_NAME = "hbsBridge";
    private static final Pattern LABEL = Pattern.compile("shdd-label=\"([^\"]*)\"");

    /** What the page script calls: a section struck or restored, and the page being ready. */
    public abstract static class HideBlocksCallbacks {
        private final Handler main = new Handler(Looper.getMainLooper());

        /** The page has shown its sections; on the main thread. */
        public abstract void onPanelShown();

        /** The section with the label is now struck (checked) or not; on the main thread. */
        public abstract void onChanged(String label, boolean checked);

        @JavascriptInterface
        public void changed(final String label, final boolean checked) {
            main.post(() -> onChanged(label, checked));
        }

        @JavascriptInterface
        public void done() {
            main.post(this::onPanelShown);
        }
    }

    /** The view that shows the sample with the struck sections hidden. */
    public interface BlockListener {
        WebView getWebView();

        /** The sample page changed. */
        void onBlockChanged(String content);
    }

    private View rootView;
    private WebView webView;
    private View loadingView;
    private SettingsHideBlocksController blockController;
    /** The sample page shown. */
    private String sample;

    public static WebView getWebViewOf(SettingsHideBlocksControlFragment fragment) {
        return fragment.webView;
    }

    public static ActionBarActivity getHostActivity(SettingsHideBlocksControlFragment fragment) {
        return (ActionBarActivity) fragment.getActivity();
    }

    /** The preview beside this sample, if the screen has one. */
    public static BlockListener getBlockListener(SettingsHideBlocksControlFragment fragment) {
        if (fragment.getActivity() == null) {
            return null;
        }
        Fragment preview = fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.hide_blocks_preview);
        return preview instanceof BlockListener ? (BlockListener) preview : null;
    }

    public static void setLoading(SettingsHideBlocksControlFragment fragment, boolean loading) {
        fragment.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Shows a sample page; once it is loaded the page script starts (HideBlocksScriptInjector). */
    public static void setContent(SettingsHideBlocksControlFragment fragment, String html) {
        fragment.blockController.onContentLoaded(html, fragment.blockController.new ScreenCallback());
    }

    /** The sample page shown (the controller records it before it loads). */
    public static void setCurrentLabel(SettingsHideBlocksControlFragment fragment, String content) {
        fragment.sample = content;
        // Until the user saves a list every section shows, as in the articles: the saved list the
        // page scripts read starts with all of them.
        SharedPreferences prefs = ListType.getPreferences(LaunchApplication.appContext, ListType.HideBlocks, true);
        String key = "unc_" + LaunchApplication.getCurrentProduct().id;
        if (!prefs.contains(key)) {
            prefs.edit().putString(key, allLabels(content)).apply();
        }
    }

    public static String getSample(SettingsHideBlocksControlFragment fragment) {
        return fragment.sample;
    }

    /**
     * Every section label of a page, as the saved list writes them ("a;b;"). Until the user saves a
     * list every section shows, as in the articles, so this is the list to start from.
     */
    public static String allLabels(String html) {
        Set<String> labels = new LinkedHashSet<>();
        Matcher matcher = LABEL.matcher(html != null ? html : "");
        while (matcher.find()) {
            labels.add(Html.fromHtml(matcher.group(1), Html.FROM_HTML_MODE_LEGACY).toString());
        }
        StringBuilder list = new StringBuilder();
        for (String label : labels) {
            list.append(label).append(';');
        }
        return list.toString();
    }

    public static ContentController getBlockController(SettingsHideBlocksControlFragment fragment) {
        return fragment.blockController;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_hide_blocks_control, container, false);
        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.hide_blocks_web);
        loadingView = view.findViewById(R.id.hide_blocks_loading);
        blockController = new SettingsHideBlocksController(this, getHostActivity(this),
                LaunchApplication.getCurrentController(), webView, true);
        blockController.contentCallback = new HideBlocksScriptInjector(this);
        webView.addJavascriptInterface(new HideBlocksJsBridge(this), BRIDGE_NAME);
        setLoading(this, true);
        blockController.onArticleLoaded(null, getString(R.string.locale), readSample(), null);
    }

    /** The sample article: the app's, as the settings profile gives it. */
    private String readSample() {
        String sample;
        try {
            sample = DialogUtils.readAll(getActivity().getAssets().open("hideblocks/" + getString(R.string.locale) + ".html"));
        } catch (IOException e) {
            sample = "";
        }
        return AppSettings.getInstance().getHideBlocksHtml(sample);
    }

    @Override
    public void onDestroyView() {
        blockController.onDestroyed();
        super.onDestroyView();
    }
}
