package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The article's WebView: tells a listener when its size changes, and gives the width of its page.
 */
public class WebView extends android.webkit.WebView {
    /** Told when the view got a new size. */
    public interface ResizeListener {
        void onViewResized(View webView);
    }

    private ResizeListener resizeListener;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeListener(ResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            // Called after super, on every size change, including the first layout from zero size.
            resizeListener.onViewResized(this);
        }
    }

    /** The width of the page, at least the view's width. */
    public int getContentWidth() {
        // The scroll range is the page width. It is smaller than the view, or zero, when the page
        // is narrow or not yet loaded; the view width is used then.
        return Math.max(computeHorizontalScrollRange(), getWidth());
    }
}
