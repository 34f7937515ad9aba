package app.storage;

import android.content.ContentValues;
import android.content.Context;

import app.catalog.Product2;
import app.common.ui.favourites.FavouritesRegistry;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.WordStores;
import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.torvibex.dictionary.LaunchApplication;

import java.sql.SQLException;

/**
 * The word stores of the current product (its history and its favourites, which are also the
 * recent words), as the dictionary controller and the screens record into them. Each store is
 * opened on first use and reopened when the current product changes.
 */
public class AppWordStores implements WordStores, FavouritesRegistry.Store {
    /**
     * Created on first use; getInstance is synchronized so only one is ever made.
     */
    private static AppWordStores instance;

    private Product2 product;
    private HistoryStore history;
    private FavoritesStore favorites;

    public static synchronized AppWordStores getInstance() {
        if (instance == null) {
            instance = new AppWordStores();
        }
        return instance;
    }

    /** The open history of the current product. */
    public synchronized HistoryStore history(Context context) {
        // Checked first, so a store opened for another product is released before anything is
        // returned.
        forProduct();
        if (history == null) {
            // The application context keeps the store from holding an activity.
            history = new HistoryStore(context.getApplicationContext()).open();
        }
        return history;
    }

    /** The open favourites of the current product. */
    public synchronized FavoritesStore favorites(Context context) {
        forProduct();
        if (favorites == null) {
            favorites = new FavoritesStore(context.getApplicationContext()).open();
        }
        return favorites;
    }

    /** The store a rebuild marker names: "history" or "favorites". */
    public WordStore byName(Context context, String wordList) {
        // Any name other than "history" gives the favourites.
        return "history".equals(wordList) ? history(context) : favorites(context);
    }

    private void forProduct() {
        Product2 current = LaunchApplication.getCurrentProduct();
        // Nothing is released on the first call. A change to no product (null) also releases the
        // stores.
        if (product != null && !product.equals(current)) {
            release();
        }
        product = current;
    }

    @Override
    public void addToHistory(Context context, WordItem item) {
        history(context).addItem(item);
    }

    /**
     * Refreshes the item's row of the recent words (where it lies in the dictionary now), keeping
     * the row's time; a word with no row adds nothing.
     */
    @Override
    public void touchRecent(Context context, WordItem item) {
        WordStore recentStore = favorites(context);
        // An update rather than an insert, so a word that has no row stays out.
        ContentValues values = recentStore.buildValues(item, true, System.currentTimeMillis());
        String selection = recentStore.buildWhere(item, null);
        recentStore.database.update(recentStore.table, values, selection, null);
    }

    @Override
    public void sync(Context context, DictionaryManager dictionaries) {
        HistoryStore.syncHistory(context, dictionaries, false);
        FavoritesStore.syncFavorites(context, dictionaries, false);
        Dictionary dictionary = dictionaries.primaryDictionary;
        // The syncs and relocations below switch lists, so the current list is saved and selected
        // again afterwards.
        int list = dictionary.getCurrentWordlistIndex();
        LaunchApplication.getFlashcardData().relocate(dictionary);
        try {
            DialogUtils.getNotesDatabase(context).getNotesDao().relocate(dictionary);
        } catch (SQLException e) {
            // A failure with the notes is only printed, and the list is restored all the same.
            e.printStackTrace();
        }
        dictionary.selectWordlist(list);
        dictionary.resetWordSelection();
    }

    @Override
    public synchronized void release() {
        if (history != null) {
            history.releaseHandle();
            history = null;
        }
        if (favorites != null) {
            favorites.releaseHandle();
            favorites = null;
        }
    }

    /** The favourites' top level holds the entry. */
    @Override
    public boolean contains(WordItem item) {
        // The store interface gives no context, so the application's is used.
        return favorites(LaunchApplication.appContext).containsRoot(item);
    }

    @Override
    public boolean addItem(WordItem item) {
        // Checking first keeps an entry from being added twice at the top level.
        return !contains(item) && favorites(LaunchApplication.appContext).addItem(item);
    }

    @Override
    public boolean removeItem(WordItem item) {
        return favorites(LaunchApplication.appContext).removeItem(item);
    }

    /**
     * Adds the entry to the favourites (their top level) or takes it out, as the article's and the
     * list's favourite buttons do, and tells the favourites' listeners.
     */
    public void setFavourite(Context context, WordItem item, boolean add) {
        FavoritesStore store = favorites(context);
        // Listeners are told only when the store actually changed.
        boolean changed = add ? !store.containsRoot(item) && store.addItem(item) : store.removeItem(item);
        if (changed) {
            AppSettings.getInstance().getFavouritesRegistry().dispatchToggled(add);
        }
    }

    /**
     * Records an item a list screen opened, as its flags ask: into the history (moving it to the
     * top) and as a recent word.
     */
    public void queueWordUpdate(Context context, WordItem item) {
        // Each flag acts alone, so an item can go into both stores or into neither.
        if (item.fromHistory) {
            addToHistory(context, item);
        }
        if (item.recent) {
            touchRecent(context, item);
        }
    }
}
