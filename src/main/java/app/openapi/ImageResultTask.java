/*
 * Draws the laid-out WebView into a bitmap and sends it as the image reply, or sends an error if
 * any step throws. In every case it ends by handing control back to the handler for the next
 * queued request.
 */
package app.openapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Messenger;

public class ImageResultTask implements Runnable {
    public final Messenger savedReplyTo;
    public final WebPictureListener source;
    
    public ImageResultTask(WebPictureListener source) {
        this.source = source; 
        // The reply target is captured when the task is built and written back before sending, so
        // the reply goes to that messenger even if the message's replyTo changes in between.
        savedReplyTo = source.task.message.replyTo;
    }

    @Override
    public void run() {
        // restore the reply target captured when the task was created
        source.task.message.replyTo = savedReplyTo;
        try {
            // A view of zero width or height makes createBitmap throw; this is reported through
            // sendError as, for example, Error while creating image of translation
            // (IllegalArgumentException: ...).
            Bitmap img = Bitmap.createBitmap(source.view.getWidth(), source.view.getHeight(), Bitmap.Config.ARGB_8888);
            source.view.draw(new Canvas(img));

            source.task.owner.service.sendImage(source.task.message, source.task.mode, img);

            try {
                img.recycle();
            } catch (Exception e) {
            }
        } catch (Throwable t) {
            source.task.owner.service.sendError(source.task.message, "Error while creating image of translation (" +
                    t.getClass().getSimpleName() + ((t.getMessage() == null) ? "" : ": " + t
                    .getMessage()) + ")", t);

        } finally {
        	// Without this the busy flag set by HtmlRenderTask would never clear, and processNext
        	// would start no further message.
        	source.task.owner.service.handler.finishProcessing();
        }
    }
}
