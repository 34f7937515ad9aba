/*
 * Handles a broadcast carrying a folder name by finding the first folder in the favorites
 * controller's item list that collates at or after that name, then opening the activity's folder
 * list at that position. Nothing opens when the database is closed, the name is null or empty, or
 * no folder sorts at or after it.
 */
package app.dictionary.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvibex.dictionary.FavoritesActivity;

import java.text.Collator;

import app.core.content.model.FavoriteItem;
import app.core.content.widgets.FavoritesController;

public class FolderNameReceiver extends BroadcastReceiver {

    public final FavoritesActivity activity;

    public FolderNameReceiver(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final FavoritesController controller = FavoritesActivity.getController(activity);
        String folderName = intent.getStringExtra("FOLDER_NAME");
        // -1 means no match; it stays so when the guard fails or the loop finds nothing, which
        // skips the openAt call below.
        int index = -1;
        if (!controller.database.isClosed() && !TextUtils.isEmpty(folderName)) {
            Collator collator = Collator.getInstance();
            // Canonical decomposition makes composed and decomposed forms of the same accented
            // letter compare equal, so "é" as one code point matches "e" plus a combining accent.
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

            // first folder whose name sorts at or after the received one
            FavoriteItem nextItem;
            for (int i = 0; i < controller.items.size(); i++) {
                nextItem = controller.items.get(i);
                // Only Folder items can match, but i counts every item, so openAt receives a
                // position in controller.items, not a position among folders.
                if (nextItem.getType() == FavoriteItem.ItemType.Folder
                        && collator.compare(folderName, nextItem.name) <= 0) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            FavoritesActivity.getFolderList(activity).openAt(index);
        }
    }
}
