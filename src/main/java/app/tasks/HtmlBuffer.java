package app.tasks;

/**
 * The HTML an ArticleView writes an article into.
 */
public class HtmlBuffer {
    /**
     * render empties it first. appendText and appendEncoded append to it.
     */
    public final StringBuilder builder = new StringBuilder();
}
