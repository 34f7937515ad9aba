package app.dictionary.purchase.util;

import android.view.View;

import com.oup.elt.collocations.R;

/**
 * Small helpers of the article views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Shows a view's error text ("nomatch") in place of its article and spinner. */
    public static void showErrorView(View root) {
        // A null root does nothing.
        if (root == null) {
            return;
        }
        // Each view is optional, so a layout that lacks either one is still handled.
        View error = root.findViewById(R.id.nomatch);
        if (error != null) {
            error.setVisibility(View.VISIBLE);
        }
        View loading = root.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }
}
