package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.catalog.Component;
import app.catalog.Product2;
import app.core.purchase.views.ItemViewHolder;

import com.torvibex.ActionBarActivity;

/**
 * The download button of a product component.
 */
public class DownloadButton extends Button {
    /**
     * Null until setComponent is called.
     */
    private Component component;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Component getComponent(DownloadButton button) {
        return button.component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    /**
     * Sound packs download like the other components; true would mean the sound download was
     * handled here instead.
     */
    public static boolean handleSoundDownload(ActionBarActivity activity, Product2 product, ItemViewHolder holder) {
        // Always false, so the caller goes on with the ordinary component download.
        return false;
    }
}
