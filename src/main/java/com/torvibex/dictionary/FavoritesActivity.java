/*
 * Lists the favourites store's rows for one folder, named by path from the top level, through a
 * FavoritesController used as the ListView's adapter, and opens folders, articles and removal
 * prompts from taps. reload is the one refresh step: it queries the store for path in sortOrder,
 * swaps the result into the controller and retitles the screen; folder navigation, sorting, Back
 * and the controller's callback all go through it. The store is set only in onPostCreate, after
 * onCreate has built the list and controller, so reload depends on that order. A local receiver
 * for ON_FOLDER_CREATED is registered in onCreate and unregistered, with the controller closed, in
 * onDestroy.
 */
package com.torvibex.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.content.model.FavoriteItem;
import app.core.content.widgets.FavoritesController;
import app.dictionary.handlers.FolderNameReceiver;
import app.dictionary.ui.AppSettings;
import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.storage.AppWordStores;
import app.storage.FavoritesStore;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;

import java.util.ArrayList;

/**
 * The favourites, in folders. A folder opens on a tap (Back returns to its parent), an entry opens
 * its article; a long press offers to remove the row. The menu makes a folder and sorts the rows
 * by date or by word, each ascending or descending.
 */
public class FavoritesActivity extends MainNavDrawerActivity {

    /**
     * The four orders reload passes to the store: by date or by word, each ascending or
     * descending; the starting value comes from AppSettings in onCreate.
     */
    public enum SortOrder {
        DATE_SORT_ASC,
        DATE_SORT_DESC,
        ALPHABET_SORT_ASC,
        ALPHABET_SORT_DESC
    }

    /** The list of the folder on show, which a new folder's broadcast moves to that folder. */
    public static final class FolderList {
        public final ListView listView;

        FolderList(ListView listView) {
            this.listView = listView;
        }

        /** Moves the list to the row at index and marks it. */
        public void openAt(int index) {
            // setSelection only scrolls; setItemChecked marks the row, and because the list is in
            // single-choice mode (set in onCreate) marking it clears the mark on any other row.
            listView.setSelection(index);
            listView.setItemChecked(index, true);
        }
    }

    public FavoritesStore store;
    public FavoritesController controller;
    public FolderList folderList;
    public SortOrder sortOrder;
    /** The folder on show, as folder names from the top level. */
    public final ArrayList<String> path = new ArrayList<>();
    private FolderNameReceiver folderReceiver;

    public static FavoritesController getController(FavoritesActivity activity) {
        return activity.controller;
    }

    public static FolderList getFolderList(FavoritesActivity activity) {
        return activity.folderList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stored_words);
        ((TextView) findViewById(R.id.empty)).setText(R.string.favorites_empty);
        setTitle(R.string.shdd_menu_favorites);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        folderList = new FolderList(listView);
        // The callback lets the controller trigger a fresh query of the current folder through
        // reload.
        controller = new FavoritesController(this, new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
        listView.setAdapter(controller);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(controller.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(controller.getItem(position));
                return true;
            }
        });
        sortOrder = AppSettings.getInstance().getSortOrder();
        folderReceiver = new FolderNameReceiver(this);
        // Registered here and unregistered in onDestroy; left registered, LocalBroadcastManager
        // would keep a reference to this finished activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(folderReceiver, new IntentFilter("ON_FOLDER_CREATED"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The drawer's start opens the product whose favourites these are.
        super.onPostCreate(savedInstanceState);
        // Assigned only here, after the list and controller exist; reload reads store, so the
        // first query waits until now.
        store = AppWordStores.getInstance().favorites(this);
        reload();
    }

    /** Reads the folder on show again, in the chosen order. */
    public void reload() {
        controller.swap(store.querySorted(path, sortOrder), HistoryActivity.getDictionary());
        setTitle(path.isEmpty() ? getString(R.string.shdd_menu_favorites) : path.get(path.size() - 1));
    }

    /** A folder opens; an entry opens its article. */
    public void open(FavoriteItem item) {
        if (item.getType() == FavoriteItem.ItemType.Folder) {
            // Entering a folder appends its name, so Back can return by removing the last one.
            path.add(item.name);
            reload();
        } else {
            // The stored word is queued for an update, and a copy of it, not the stored object,
            // goes to the translation screen along with the favourites title.
            AppWordStores.getInstance().queueWordUpdate(this, item.item);
            AppSettings.getInstance().openTranslation(this, item.item.copy(), getString(R.string.shdd_menu_favorites));
        }
    }

    void confirmRemove(final FavoriteItem item) {
        DialogUtils.showConfirmation(this, getString(R.string.favorites_remove_title), item.name, new Runnable() {
            @Override
            public void run() {
                // Folders are removed by name and entries by their word item, both within the
                // folder on show given by path.
                if (item.getType() == FavoriteItem.ItemType.Folder) {
                    store.removeFolder(item.name, path);
                } else {
                    store.removeItemFrom(item.item, path);
                }
            }
        });
    }

    /** Asks for the name of a new folder inside the one on show. */
    void askFolderName() {
        final EditText nameView = new EditText(this);
        nameView.setId(R.id.favorites_folder_name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.favorites_new_folder)
                .setView(nameView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed first, so "  Idioms " becomes "Idioms"; a blank name
                        // or one already used in this folder closes the dialog without adding
                        // anything.
                        String name = nameView.getText().toString().trim();
                        if (!TextUtils.isEmpty(name) && !store.hasFolder(name, path)) {
                            store.addFolder(name, path);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.favorites_new_folder) {
            askFolderName();
        } else if (id == R.id.favorites_sort_date_asc) {
            sort(SortOrder.DATE_SORT_ASC);
        } else if (id == R.id.favorites_sort_date_desc) {
            sort(SortOrder.DATE_SORT_DESC);
        } else if (id == R.id.favorites_sort_word_asc) {
            sort(SortOrder.ALPHABET_SORT_ASC);
        } else if (id == R.id.favorites_sort_word_desc) {
            sort(SortOrder.ALPHABET_SORT_DESC);
        } else {
            // Items not handled here go to the superclass, which decides the return value; handled
            // ones return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void sort(SortOrder order) {
        // Changes the in-memory order field and refreshes the current folder with it.
        sortOrder = order;
        reload();
    }

    /** Back leaves a folder for its parent before it leaves the screen. */
    @Override
    public void onBackPressed() {
        if (!path.isEmpty()) {
            // Pops one level, e.g. ["Verbs", "Motion"] becomes ["Verbs"], and reloads that folder.
            path.remove(path.size() - 1);
            reload();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ActivityNavigator currentType() {
        return ActivityNavigator.FAVORITES;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and the controller closed before super.onDestroy, matching the
        // registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(folderReceiver);
        controller.close();
        super.onDestroy();
    }
}
