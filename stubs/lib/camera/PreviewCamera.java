/*
 * Stand-in for the device camera, which can't be had here: com.torvibex.container.QRCodeScanner
 * opens it, sets a frame callback, starts and stops the preview and releases it. Frames are 8-bit
 * luminance images (one byte a pixel, row by row). No camera is attached, so no frame ever arrives
 * by itself: only a test's own call to PreviewCamera.deliverFrame hands a frame to the camera that
 * is open and previewing, on the calling thread.
 */
package lib.camera;

public class PreviewCamera {

    /** Receives the preview's frames. */
    public interface FrameCallback {
        void onFrame(byte[] luminance, int width, int height);
    }

    /** The camera opened last and not yet released. */
    private static PreviewCamera current;

    private FrameCallback callback;
    private boolean previewing;
    private boolean released;

    private PreviewCamera() {
    }

    /** Opens the camera; whoever held it before loses it. */
    public static synchronized PreviewCamera open() {
        if (current != null) {
            current.released = true;
        }
        current = new PreviewCamera();
        return current;
    }

    public synchronized void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public synchronized void startPreview() {
        if (released) {
            throw new IllegalStateException("camera released");
        }
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void release() {
        previewing = false;
        released = true;
        callback = null;
        synchronized (PreviewCamera.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    /**
     * Test hook: the open camera's preview shows this frame. False when no camera is open and
     * previewing with a callback.
     */
    public static boolean deliverFrame(byte[] luminance, int width, int height) {
        PreviewCamera camera;
        FrameCallback target;
        synchronized (PreviewCamera.class) {
            camera = current;
        }
        if (camera == null) {
            return false;
        }
        synchronized (camera) {
            if (!camera.previewing || camera.callback == null) {
                return false;
            }
            target = camera.callback;
        }
        target.onFrame(luminance, width, height);
        return true;
    }
}
