package app.dictionary.handlers.toolbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrivo.widget.WebView;

/**
 * The handheld translation screen's bottom bar (toolbar_handheld_bottom) under the article: its
 * children are its buttons, which tell the screen's click listener.
 */
public class HandheldToolbar extends BaseToolbar {
    public final Activity activity;
    public final WebView webView;
    public final WordActions wordActions;

    public HandheldToolbar(Activity activity, View view, WebView webView, View.OnClickListener listener,
                           WordActions wordActions) {
        super(view);
        this.activity = activity;
        this.webView = webView;
        this.wordActions = wordActions;
        // Only a ViewGroup yields buttons; any other view leaves the array empty.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Every direct child becomes a button, in layout order; nested views are not included.
            buttons = new View[group.getChildCount()];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = group.getChildAt(i);
                // All buttons share this one listener.
                buttons[i].setOnClickListener(listener);
            }
        }
    }
}
