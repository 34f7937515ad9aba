package app.engine.ui.dialogs;

import android.view.View;

import com.torvibex.dictionary.WordsActivity;

/** A request of the words screen's menu, carried out on the screen. */
public class DialogRequest {
    public final DialogType type;

    public DialogRequest(DialogType type) {
        this.type = type;
    }

    /**
     * SWITCH_LANGUAGE: the other direction is shown, then the search box gets the focus back and
     * the focus listener is told of it.
     */
    public void show(WordsActivity activity, View.OnFocusChangeListener focusListener) {
        // Any other request type does nothing.
        if (type == DialogType.SWITCH_LANGUAGE) {
            // The order matters: the direction switches first, then focus returns to the search
            // box, and only then does the listener hear of it.
            activity.switchDirection();
            activity.wordsFragment.requestSearchFocus();
            focusListener.onFocusChange(activity.wordsFragment.searchInput, true);
        }
    }
}
