/*
 * Long-press handler for history list rows that asks for confirmation before one entry is removed.
 * The dialog shows the shared header and the single-item message.
 */
package app.dictionary.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.storage.HistoryStore;
import app.dictionary.core.list.ListView2;
import app.purchase.DialogUtils;
import app.purchase.util.ResourceUtils;

public class HistoryClearListener implements ListView2.LongClickListener {

    public final FragmentActivity activity;
    public final HistoryStore presenter;

    public HistoryClearListener(AppSettings state, FragmentActivity activity,
                                HistoryStore presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public boolean onItemLongClick(ListView2 list, View view, int position, long id) {
        final String title = ResourceUtils.getStringByName("history_clear_dialog_msg_header");
        final CharSequence msg = ResourceUtils.getStringByName("history_clear_dialog_msg_one");
        // Nothing is removed here. The removal runs in the RemoveHistoryItemRunnable given the
        // list and the position captured at press time, and only after the user confirms.
        DialogUtils.showConfirmation(this.activity, title, msg, new RemoveHistoryItemRunnable(this, list, position));
        return true;
    }
}
