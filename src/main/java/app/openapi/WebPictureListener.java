package app.openapi;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * Waits for the off-screen WebView to have drawn the article, then has the image taken once; later
 * pictures of the same page are ignored.
 */
@SuppressWarnings("deprecation")
public class WebPictureListener implements WebView.PictureListener {
    public final HtmlRenderTask task;
    public final WebView view;
    private boolean posted;

    public WebPictureListener(HtmlRenderTask task, WebView view) {
        this.task = task;
        this.view = view;
    }

    @Override
    public void onNewPicture(WebView webView, Picture picture) {
        // onNewPicture can fire several times for one page. The flag and the cleared listener make
        // the image task post only once.
        if (posted) {
            return;
        }
        posted = true;
        view.setPictureListener(null);
        task.owner.service.handler.post(new ImageResultTask(this));
    }
}
