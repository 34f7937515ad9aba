/*
 * Opens the stored URL with an ACTION_VIEW intent started from the ad view's context, and the
 * system picks the app that handles it.
 */
package app.ui.widgets;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evrivo.widget.AdsView;

import java.net.URL;

public class UrlClickListener implements View.OnClickListener {
    public final AdsView view;
    public final URL url;

    public UrlClickListener(AdsView view, URL url) {
        this.view = view;
        this.url = url;
    }

    public void onClick(View v) {
        this.view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url.toString())));
    }
}
