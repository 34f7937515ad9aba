package com.torvibex.dictionary;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.dictionary.core.WordSearchController;
import app.dictionary.core.list.ListView2;
import app.dictionary.handlers.HistoryItemClickListener;
import app.dictionary.ui.AppSettings;
import app.dictionary.ui.HistoryClearListener;
import app.navigation.ActivityNavigator;
import app.storage.AppWordStores;
import app.storage.HistoryStore;
import app.storage.StoredWordAdapter;
import app.storage.WordStore;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The history: the entries looked up, newest first. A tap opens the entry's article, a long press
 * offers to remove the row, the menu clears the whole history.
 */
public class HistoryActivity extends MainNavDrawerActivity {
    public ListView2 list;
    public StoredWordAdapter adapter;
    public HistoryStore store;
    private Cursor cursor;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stored_words);
        ((TextView) findViewById(R.id.empty)).setText(R.string.history_empty);
        setTitle(R.string.shdd_history);
        list = new ListView2((ListView) findViewById(R.id.list));
        list.listView.setEmptyView(findViewById(R.id.empty));
        adapter = new StoredWordAdapter(this);
        list.setAdapter(adapter);
        list.setItemClickListener(new HistoryItemClickListener(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The drawer's start opens the product whose history this is.
        super.onPostCreate(savedInstanceState);
        store = AppWordStores.getInstance().history(this);
        list.setLongClickListener(new HistoryClearListener(AppSettings.getInstance(), this, store));
        reload();
    }

    /** Reads the history again from its store. */
    public void reload() {
        closeCursor();
        cursor = store.queryAll(WordStore.rootPath);
        Dictionary dictionary = getDictionary();
        List<WordItem> items = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            WordItem item = WordStore.itemAt(cursor, dictionary);
            item.setFromHistory(true);
            item.setRecent(true);
            items.add(item);
        }
        cursor.registerContentObserver(observer);
        adapter.setItems(items, null);
    }

    /** The dictionary the stored entries are read from; none while no dictionary is open. */
    static Dictionary getDictionary() {
        WordSearchController controller = LaunchApplication.getCurrentController();
        return controller.isReady() ? controller.getDefaultDictionary() : null;
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.unregisterContentObserver(observer);
            Utils.closeCursor(cursor);
            cursor = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history_clear) {
            AppSettings.getInstance().confirmClearHistory(this, store);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityNavigator currentType() {
        return ActivityNavigator.HISTORY;
    }

    @Override
    protected void onDestroy() {
        closeCursor();
        super.onDestroy();
    }
}
