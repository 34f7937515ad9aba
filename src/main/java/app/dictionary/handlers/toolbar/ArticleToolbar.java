package app.dictionary.handlers.toolbar;

import android.view.View;
import android.widget.TextView;

/**
 * The title bar above an article: the shown word.
 */
public class ArticleToolbar {
    public final View view;
    public final TextView title;

    public ArticleToolbar(View view, TextView title) {
        this.view = view;
        this.title = title;
    }

    public void setTitle(CharSequence text) {
        if (title != null) {
            title.setText(text);
        }
    }

    /** Empties the bar, for a page that shows no word yet. */
    public void clear() {
        setTitle("");
    }

    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
