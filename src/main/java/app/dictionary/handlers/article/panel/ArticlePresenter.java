package app.dictionary.handlers.article.panel;

/**
 * Shows the state of the article screen's history: whether Back and Forward lead anywhere.
 */
public class ArticlePresenter {
    public final Navigation navigation = new Navigation();
    /**
     * Counts update() calls and only grows. As an int it wraps negative after Integer.MAX_VALUE
     * calls.
     */
    public int updates;

    /** Back and forward state of the shown article. */
    public static class Navigation {
        public boolean canGoBack;
        public boolean canGoForward;

        /**
         * Both flags are written in one call, so callers always pass the full Back and Forward
         * state.
         */
        public void setNavigationEnabled(boolean canGoBack, boolean canGoForward) {
            this.canGoBack = canGoBack;
            this.canGoForward = canGoForward;
        }
    }

    /** The shown article changed. */
    public void update() {
        updates++;
    }
}
