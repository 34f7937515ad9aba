package app.dictionary.handlers.toolbar;

import android.view.View;

/**
 * The handheld screen's panel of the word's actions, with its dropdown.
 */
public class ToolbarPanel {
    public final View view;
    public final PanelDropdown dropdown;

    public ToolbarPanel(View view, PanelDropdown dropdown) {
        this.view = view;
        this.dropdown = dropdown;
    }

    public void setVisibility(int visibility) {
        if (view != null) {
            // Only the panel's own view changes; the dropdown's visibility follows
            // setActionsHidden.
            view.setVisibility(visibility);
        }
    }
}
