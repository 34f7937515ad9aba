package app.dictionary.tasks.render;

import app.tasks.ArticleView;

import com.evrivo.translation.SldStyleInfo;

import java.util.List;

/**
 * Draws the blocks an article view holds into its HTML page, in the given article styles.
 */
public class HtmlRenderer {
    public final ArticleView view;
    public final List<SldStyleInfo> styles;

    public HtmlRenderer(ArticleView view, List<SldStyleInfo> styles) {
        this.view = view;
        this.styles = styles;
    }

    public void render() {
        // The styles are set first so the blocks are drawn in them and not in the view's earlier
        // styles.
        view.setStyles(styles);
        view.render();
    }
}
