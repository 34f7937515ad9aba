/*
 * Defers applying a holder's entry until its container has a width, reposting itself on the parent
 * view while the container is visible but still zero wide; a container that is not visible gets
 * the entry at once.
 */
package app.dictionary.handlers;

import android.view.View;

public class LayoutWaitTask implements Runnable {

    public final SearchAdapters.Holder holder;

    public LayoutWaitTask(final SearchAdapters.Holder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // retry until the visible container has been measured
        if (holder.container.getVisibility() == View.VISIBLE && holder.container.getWidth() == 0) {
            holder.parentView.post(this);
        } else {
            SearchAdapters.Holder.applyEntry(holder, holder.entry);
        }
    }
}
