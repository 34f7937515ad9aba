package app.purchase;

import android.app.Activity;
import android.view.View;

/**
 * Adjusts the article view where a device needs it; enabled by an edition that does.
 */
public final class ArticleViewSetup {
    /** Set by an edition whose article view needs adjusting. */
    public static boolean enabled;

    private ArticleViewSetup() {
    }

    /** Whether the activity's article view needs adjusting: it does on screens without hardware acceleration. */
    public static boolean isNeeded(Activity activity) {
        // getWindow() needs an activity; a null activity counts as one that needs no adjusting.
        return activity != null && !activity.getWindow().getDecorView().isHardwareAccelerated();
    }

    /** Draws the view in software, which such screens need for a WebView. */
    public static void apply(Activity activity, View view) {
        if (view != null) {
            // The null paint leaves the software layer drawn without a paint of its own.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
