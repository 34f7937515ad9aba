package com.torvibex.dictionary;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.common.tasks.ContentController;
import app.dictionary.handlers.HideBlocksPreviewClient;

import com.oup.elt.collocations.R;

/**
 * The sample article as the articles show it: the sections the user struck are hidden.
 */
public class SettingsHideBlocksPreviewFragment extends Fragment
        implements SettingsHideBlocksControlFragment.BlockListener {
    private WebView webView;
    private String sample;

    /**
     * Exposes the web view to code holding only the fragment; null until onViewCreated has run.
     */
    public static WebView getWebView(SettingsHideBlocksPreviewFragment fragment) {
        return fragment.webView;
    }

    /** The sample page shown. */
    public static String getSample(SettingsHideBlocksPreviewFragment fragment) {
        return fragment.sample;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_hide_blocks_preview, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // webView is set only here. An onBlockChanged call before the view exists hands loadHtml a
        // null view.
        webView = (WebView) view.findViewById(R.id.hide_blocks_preview_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HideBlocksPreviewClient(this));
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBlockChanged(String content) {
        // Kept before loading, so getSample returns the page the web view was last given, even
        // while it loads.
        sample = content;
        ContentController.loadHtml(webView, content);
    }
}
