package app.dictionary.search;

import android.view.ViewTreeObserver;

/**
 * Once the grid is laid out anew (after a configuration change) its current cell is brought back
 * into view; the listener then leaves the observer it was added to.
 */
public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final PictureDictionaryFragment fragment;
    public final ViewTreeObserver observer;

    public PreDrawListener(PictureDictionaryFragment fragment, ViewTreeObserver observer) {
        this.fragment = fragment;
        this.observer = observer;
    }

    @Override
    public boolean onPreDraw() {
        // Removing from an observer that is no longer alive throws, so it is checked first.
        if (observer.isAlive()) {
            // Removed on the first call, so this runs for one draw only.
            observer.removeOnPreDrawListener(this);
        }
        int checked = fragment.listView.getCheckedPosition();
        // A negative position means no cell is checked, and the grid stays where it is.
        if (checked >= 0) {
            fragment.listView.setSelection(checked);
        }
        // Returning true lets this frame draw.
        return true;
    }
}
