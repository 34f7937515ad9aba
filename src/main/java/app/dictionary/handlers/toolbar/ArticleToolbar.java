package app.dictionary.handlers.toolbar;

import android.view.View;
import android.widget.TextView;

/**
 * The title bar above an article: the shown word.
 */
public class ArticleToolbar extends BaseToolbar {
    public final TextView title;
    /** Whether the shown word's actions are left out of the bar. */
    public boolean actionsHidden;

    public ArticleToolbar(View view, TextView title) {
        super(view);
        this.title = title;
    }

    public void setTitle(CharSequence text) {
        // title is null when the bar's view is not a TextView. Setting the title then does
        // nothing.
        if (title != null) {
            title.setText(text);
        }
    }

    /** Empties the bar, for a page that shows no word yet. */
    public void clear() {
        setTitle("");
    }

    public void setActionsHidden(boolean hidden) {
        // Only records the flag; no view of the bar is changed here.
        actionsHidden = hidden;
    }

    /** While an article loads, the bar takes no taps. */
    public void setDisabled(boolean disabled) {
        // view is null when no title view was found, and then the bar cannot be disabled.
        if (view != null) {
            view.setEnabled(!disabled);
        }
    }
}
