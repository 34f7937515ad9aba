package app.dictionary.core;

import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ResultView;

/**
 * Hands a rendered article to its view on the main thread, unless the controller has moved on to
 * another word since (busy cleared).
 */
public class ArticleRenderTask implements Runnable {
    public final WordSearchController controller;
    public final ResultView view;
    public final String html;
    public final ArticleData data;

    public ArticleRenderTask(WordSearchController controller, ResultView view, String html, ArticleData data) {
        this.controller = controller;
        this.view = view;
        this.html = html;
        this.data = data;
    }

    @Override
    public void run() {
        // busy is read when the task runs, not when it was posted. A cleared flag drops the
        // article.
        if (controller.busy) {
            view.showArticle(html, data);
        }
    }
}
