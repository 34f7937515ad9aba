/*
 * Keeps one store cursor at a time. swap closes the previous cursor, copies every row into items
 * as a folder or an entry, and then watches the new cursor. Change notices from that cursor run
 * the caller's onChange on the main thread. The list shows only items, so its rows match the last
 * swap until the caller swaps in a new cursor. close stops the watching and closes the cursor last
 * swapped in.
 */
package app.core.content.widgets;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.content.model.FavoriteItem;
import app.storage.WordStore;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the favourites folder on show: the store's cursor (database) and its folders and
 * entries (items), in the cursor's order. When the store changes, onChange runs (the screen
 * queries again).
 */
public class FavoritesController extends BaseAdapter {
    public Cursor database;
    public final List<FavoriteItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ContentObserver observer;

    public FavoritesController(Context context, final Runnable onChange) {
        inflater = LayoutInflater.from(context);
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onChange.run();
            }
        };
    }

    /** Shows the rows of a new cursor, closing the one shown before. */
    public void swap(Cursor cursor, Dictionary dictionary) {
        // Closing first unregisters the observer from the old cursor, so that cursor's notices
        // stop reaching onChange.
        close();
        database = cursor;
        items.clear();
        int folderColumn = cursor.getColumnIndexOrThrow("folder_flag");
        int wordColumn = cursor.getColumnIndexOrThrow("word");
        // Reading starts from the cursor's current position, so a fresh cursor (before its first
        // row) gives all its rows. A row whose folder_flag is 1 becomes a folder named by its word
        // column.
        while (cursor.moveToNext()) {
            String name = cursor.getString(wordColumn);
            if (cursor.getInt(folderColumn) == 1) {
                items.add(new FavoriteItem(name, FavoriteItem.ItemType.Folder, null));
            } else {
                WordItem item = WordStore.itemAt(cursor, dictionary);
                item.setFromHistory(true);
                item.setRecent(true);
                items.add(new FavoriteItem(name, FavoriteItem.ItemType.Word, item));
            }
        }
        cursor.registerContentObserver(observer);
        notifyDataSetChanged();
    }

    public void close() {
        if (database != null) {
            database.unregisterContentObserver(observer);
            Utils.closeCursor(database);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FavoriteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        FavoriteItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.type == FavoriteItem.ItemType.Folder
                ? item.name : item.item.getText());
        TextView kind = (TextView) view.findViewById(android.R.id.text2);
        if (item.type == FavoriteItem.ItemType.Folder) {
            kind.setText(R.string.favorites_folder);
            kind.setVisibility(View.VISIBLE);
        } else {
            // Hiding the second line for entries stops a recycled folder row's label from showing
            // on a word row.
            kind.setVisibility(View.GONE);
        }
        return view;
    }
}
