/*
 * Renders a translation into an off-screen WebView of a requested pixel size, as the first half of
 * an image reply. run sizes the view, loads the session's HTML, marks the handler busy and
 * attaches a WebPictureListener holding this task and the view. ImageResultTask, built from that
 * listener, later draws and sends the image and clears the busy flag.
 */
package app.openapi;

import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HtmlRenderTask implements Runnable {

    public final DictionaryLoader owner;
    public final int width;
    public final int height;
    public final DictionarySession engine;
    public final Message message;
    /** The result mode of the request ("html", "text" or "html_text"), sent back with the image. */
    public final String mode;
    
    public HtmlRenderTask(DictionaryLoader owner, int width, int height,
            DictionarySession engine, Message msg, String mode) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.engine = engine;
        message = msg;
        this.mode = mode;
    }

    @Override
    public void run() {
        WebView webView = new WebView(owner.service);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setVerticalFadingEdgeEnabled(true);
        // The 20 dp fade is converted to pixels for the current display; at a density of 2.0 it
        // becomes 40 px.
        webView.setFadingEdgeLength((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, owner.service.getApplicationContext()
                        .getResources().getDisplayMetrics()));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        // The view is never attached to a window, so measuring and laying it out with EXACTLY
        // specs is what gives it the requested width and height; without this it would stay 0 by
        // 0.
        webView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height , View.MeasureSpec.EXACTLY));
        webView.layout(0, 0, webView.getMeasuredWidth(),
                webView.getMeasuredHeight());
        
        webView.loadDataWithBaseURL("file:///", engine.runAndGetResult(), "text/html",
                "utf-8", null);
        // Set only once loading has started, and cleared when ImageResultTask calls
        // finishProcessing.
        owner.service.handler.busy = true;

        webView.setPictureListener(new WebPictureListener(this, webView));
    }
}
