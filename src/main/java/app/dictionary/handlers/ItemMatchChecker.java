package app.dictionary.handlers;

import java.util.concurrent.Callable;

import app.tasks.ArticleLink;

/**
 * Reports whether any current search entry's link.first equals the key's second value.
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
            // Compares with ==, so for boxed types this is reference equality.
            if (key.second == entry.link.first) {
                return true;
            }
        }
        return false;
    }
}
