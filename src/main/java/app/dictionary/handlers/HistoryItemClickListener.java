/*
 * Opens a tapped history entry. The adapter's item is copied, has its history and recent flags
 * cleared when history is disabled, and is queued for a word-store update. It is then shown either
 * in the tablet's translation fragment or through the settings' translation opener with the
 * history label.
 */
package app.dictionary.handlers;

import android.view.View;
import android.widget.BaseAdapter;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.HistoryActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import app.dictionary.core.list.ListView2;
import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;
import app.storage.AppWordStores;

public class HistoryItemClickListener implements ListView2.ItemClickListener {

    public final HistoryActivity activity;

    public HistoryItemClickListener(final HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final ListView2 list, final View view, final int position, final long id) {
        final WordItem item = (WordItem) ((BaseAdapter)
                list.getAdapter()).getItem(position);

        // Since && binds tighter than ||, the click is ignored when the item is null, or when it
        // has list index -1, is not in a custom list and the full version is running, all three
        // together.
        if (item == null || item.getListIndex() == -1 && !item.isInCustomList() && LaunchApplication.isFullVersion()) {
            return;
        }

        // Working on a copy leaves the adapter's own item unchanged when the flags are cleared
        // below.
        final WordItem clone = item.copy();
        if (!AppSettings.getInstance().isHistoryEnabled()) {
            clone.setFromHistory(false);
            clone.setRecent(false);
        }
        AppWordStores.getInstance().queueWordUpdate(activity, clone);

        if (DialogUtils.tabletMode) {
            TranslationFragment fragment = (TranslationFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.translation_fragment);
            // When no translation fragment is found in the layout nothing is shown, though the
            // update was already queued.
            if (fragment != null) {
                fragment.showItem(Utils.createItemArguments(clone));
            }
        } else {
            AppSettings.getInstance().openTranslation(activity, clone, activity.getString(R.string.shdd_history));
        }
    }
}
