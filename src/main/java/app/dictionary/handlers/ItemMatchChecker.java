package app.dictionary.handlers;

import java.util.concurrent.Callable;

import app.tasks.ArticleLink;

/**
 * Reports whether a crumb of a path bar leads to the key's entry (global index).
 */
public class ItemMatchChecker implements Callable<Boolean> {

    public final SearchAdapters owner;
    public final ArticleLink key;

    public ItemMatchChecker(final SearchAdapters owner, final ArticleLink key) {
        this.owner = owner;
        this.key = key;
    }
    @Override
    public Boolean call() {
        for (final SearchAdapters.Holder.Entry entry : SearchAdapters.getState(this.owner).entries) {
            if (key.wordIndex == entry.link.first) {
                return true;
            }
        }
        return false;
    }
}
