package app.dictionary.core.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's resources, taken from its application context.
 */
public class AppResources {
    public final Context context;
    public final Resources resources;

    public AppResources(Context context) {
        this.context = context;
        // The resources are taken once, at construction, so context must not be null.
        this.resources = context.getResources();
    }
}
