package app.dictionary.handlers;

import java.util.concurrent.Callable;

import app.tasks.ArticleLink;

/**
 * Returns the first crumb of a path bar whose link leads to the key's entry (global index), or null
 * when none does.
 */
public class ItemFinder implements Callable<SearchAdapters.Holder.Entry> {

    public final SearchAdapters owner;
    public final ArticleLink key;

    public ItemFinder(final SearchAdapters owner, final ArticleLink key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public SearchAdapters.Holder.Entry call() {
        for (final SearchAdapters.Holder.Entry entry : SearchAdapters.getState(owner).entries) {
            if (key.wordIndex == entry.link.first) {
                return entry;
            }
        }
        return null;
    }
}
