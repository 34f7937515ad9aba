package app.dictionary.handlers.toolbar;

import android.view.View;

/**
 * A bar beside an article: its view, its buttons, and the quick-access and more buttons where
 * the bar has them.
 */
public class BaseToolbar {
    public final View view;
    public View quickAccessButton;
    public View moreButton;
    /**
     * Starts empty, never null, so a bar without buttons can still be looped over.
     */
    public View[] buttons = new View[0];

    public BaseToolbar(View view) {
        this.view = view;
    }

    public View[] getButtons() {
        // Returns the array itself, not a copy, so a caller's changes show in the bar.
        return buttons;
    }

    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
