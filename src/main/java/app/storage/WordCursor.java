package app.storage;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A cursor over a word store's rows that tells its content observers when DialogUtils.notifyChanged
 * names its store (the cache key), so the lists showing it reload.
 */
public class WordCursor extends CursorWrapper {
    /**
     * Weak keys: a cursor dropped without close leaves the set once it is collected, rather than
     * being held for notifications.
     */
    private static final Set<WordCursor> open = Collections.newSetFromMap(new WeakHashMap<WordCursor, Boolean>());

    public final String cacheKey;
    private final ContentObservable observers = new ContentObservable();

    public WordCursor(Cursor cursor, String cacheKey) {
        super(cursor);
        this.cacheKey = cacheKey;
        synchronized (open) {
            open.add(this);
        }
    }

    /**
     * Observers go to this wrapper's own observable, never to the wrapped cursor, so only
     * notifyChanged reaches them.
     */
    @Override
    public void registerContentObserver(ContentObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        observers.unregisterObserver(observer);
    }

    @Override
    public void close() {
        synchronized (open) {
            open.remove(this);
        }
        observers.unregisterAll();
        super.close();
    }

    /** Tells the observers of every open cursor of that store that its rows changed. */
    public static void notifyChanged(String cacheKey) {
        // The set is copied under the lock and dispatched outside it. An observer that opens or
        // closes a cursor then cannot change the set being iterated, and other threads are not
        // blocked while observers run.
        WordCursor[] cursors;
        synchronized (open) {
            cursors = open.toArray(new WordCursor[0]);
        }
        for (WordCursor cursor : cursors) {
            if (cursor.cacheKey.equals(cacheKey)) {
                cursor.observers.dispatchChange(false, null);
            }
        }
    }
}
