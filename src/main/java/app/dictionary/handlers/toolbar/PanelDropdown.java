package app.dictionary.handlers.toolbar;

import android.view.View;

/**
 * The dropdown of the handheld screen's panel, which offers the word's actions unless they are
 * hidden.
 */
public class PanelDropdown {
    public final View view;
    public boolean actionsHidden;

    public PanelDropdown(View view) {
        this.view = view;
    }

    public boolean areActionsHidden() {
        return actionsHidden;
    }

    public void setActionsHidden(boolean hidden) {
        // The flag is kept even without a view, so areActionsHidden stays correct.
        actionsHidden = hidden;
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden actions give up their space in the layout.
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
