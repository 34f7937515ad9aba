/*
 * Handles a tap on a view whose tag holds an entry. A first tap marks the entry selected, and a
 * tap on an already-selected entry applies it to the holder.
 */
package app.dictionary.handlers;

import android.view.View;

public class SelectionClickListener implements View.OnClickListener {

    public final SearchAdapters.Holder holder;

    public SelectionClickListener(final SearchAdapters.Holder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        final SearchAdapters.Holder.Entry entry = (SearchAdapters.Holder.Entry) view.getTag();
        if (entry.selectedIcon.isSelected()) {
            SearchAdapters.Holder.applyEntry(holder, entry);
        } else {
            holder.setSelected(true, entry);
        }
    }
}
