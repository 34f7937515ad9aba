package com.torvibex.container;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dictionary.core.SearchPrefs;
import app.dictionary.ui.AppSettings;
import app.purchase.FontSizeSeekListener;

import com.oup.elt.collocations.R;

/**
 * The font settings screen: a slider for the article font size, with a sample text and the
 * profile's preview page at that size. A size the user sets is kept (font_size) and used by the
 * articles from then on (SearchPrefs.fontSize).
 */
public class SettingsFontFragment extends Fragment {
    public static final String KEY_FONT_SIZE = "font_size";
    public static final String KEY_FONT_SCALE = "font_scale";
    /** Set false once the user sets a size of their own. */
    public static final String KEY_MATCH_FONT = "key_match_font";

    /** The sample text's size in sp at 100%. */
    public static final float SAMPLE_TEXT_SIZE = 16;
    /** The name the preview page reports its height to. */
    public static final String PREVIEW_NAME = "fontPreview";

    private FontSizeHolder holder;

    /** The article font size in percent; 100 until the user changes it. */
    public static int readFontSize(SharedPreferences preferences) {
        return preferences.getInt(KEY_FONT_SIZE, 100);
    }

    /** The scale of article lengths; 1 until the user changes it. */
    public static float readFontScale(SharedPreferences preferences) {
        return preferences.getFloat(KEY_FONT_SCALE, 1f);
    }

    /** The slider position of a font size; the inverse of FontSizeSeekListener's mapping. */
    public static int sizeToProgress(int size) {
        // Example: size 100 gives (100 - 50) / 150 * 15 = 5. A size between steps rounds to the
        // nearest step.
        return Math.round((float) (size - MIN_FONT_SIZE) / (MAX_FONT_SIZE - MIN_FONT_SIZE) * FONT_SIZE_STEPS);
    }

    /** The views the font slider changes. */
    public static class FontSizeHolder {
        public final TextView sampleText;
        public final WebView preview;

        public FontSizeHolder(TextView sampleText, WebView preview) {
            this.sampleText = sampleText;
            this.preview = preview;
        }

        /**
         * The user moved the full slider: its size is kept for the articles and the preview shows
         * it; the other slider, if any, moves along.
         */
        public static void onSizeChanged(FontSizeHolder holder, SeekBar full, SeekBar min) {
            // Each step is (200 - 50) / 15 = 10 percent. So progress 0 gives 50, progress 5 gives
            // 100 and progress 15 gives 200.
            int size = Math.round((float) (MAX_FONT_SIZE - MIN_FONT_SIZE) / FONT_SIZE_STEPS * full.getProgress() + MIN_FONT_SIZE);
            // Setting key_match_font to false records that the size is now the user's own.
            SearchPrefs.getDefaultSettings(holder.sampleText.getContext()).edit()
                    .putInt(KEY_FONT_SIZE, size)
                    .putBoolean(KEY_MATCH_FONT, false)
                    .apply();
            // The size is also set in memory, so articles rendered from now on use it without
            // reading the preferences again.
            SearchPrefs.fontSize = size;
            // A bar that already matches is not set again. Setting it would fire its listener once
            // more.
            if (min != null && min != full && min.getProgress() != full.getProgress()) {
                min.setProgress(full.getProgress());
            }
            holder.showPreview(size);
        }

        public void showPreview(int size) {
            if (preview != null) {
                // With this base URL, the preview page can refer to the app's assets by relative
                // paths.
                preview.loadDataWithBaseURL("file:///android_asset/",
                        AppSettings.getInstance().buildPreviewHtml(PREVIEW_NAME, size), "text/html", "utf-8", null);
            }
        }
    }

    /** Sizes the preview to its page, which reports its height on load and resize. */
    public static class PreviewSizer {
        private final WebView view;
        private final Handler main = new Handler(Looper.getMainLooper());

        public PreviewSizer(WebView view) {
            this.view = view;
        }

        /**
         * The page's script calls this off the main thread, so the layout change is posted to the
         * main looper.
         */
        @JavascriptInterface
        public void onresize(final int height) {
            main.post(() -> {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The page reports CSS pixels, which density turns into device pixels. Example:
                // height 300 at density 2 gives 600.
                params.height = Math.round(height * view.getResources().getDisplayMetrics().density);
                view.setLayoutParams(params);
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_font_fragment, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView preview = (WebView) view.findViewById(R.id.settings_font_preview);
        // The preview reports its height by script, so JavaScript is enabled and the interface
        // added before any page is loaded.
        preview.getSettings().setJavaScriptEnabled(true);
        preview.addJavascriptInterface(new PreviewSizer(preview), PREVIEW_NAME);
        holder = new FontSizeHolder((TextView) view.findViewById(R.id.settings_font_sample), preview);
        holder.sampleText.setText(R.string.settings_example_text);
        AppSettings.getInstance().applyFontSettingLabels(view);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.settings_font_seekbar);
        seekBar.setMax(FONT_SIZE_STEPS);
        seekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(holder, seekBar, null));
        // This reads the stored size into SearchPrefs.fontSize before the slider is set from it.
        SearchPrefs.loadFontSize(getActivity());
        showSize(SearchPrefs.fontSize);
    }

    /** Moves the slider to a size set elsewhere (the article's pinch zoom). */
    public void showSize(int size) {
        View view = getView();
        // Once the view is destroyed, a size set elsewhere is ignored.
        if (view == null) {
            return;
        }
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.settings_font_seekbar);
        int progress = sizeToProgress(size);
        // setProgress only notifies the listener when the position changes. When it already
        // matches, the listener is called by hand so the sample text still follows the size.
        if (seekBar.getProgress() != progress) {
            seekBar.setProgress(progress);
        } else {
            new FontSizeSeekListener(holder, seekBar, null).onProgressChanged(seekBar, progress, false);
        }
        holder.showPreview(size);
    }

    /** The range of the article font size (percent) and the number of steps of its seek bars. */
    public static final int MIN_FONT_SIZE = 50;
    public static final int MAX_FONT_SIZE = 200;
    /**
     * 15 steps over the range 50 to 200 gives 10 percent per step.
     */
    public static final int FONT_SIZE_STEPS = 15;
}
