package app.dictionary.core.list;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.evrivo.core.WordItem;
import com.pons.bildwoerterbuch.view.ReorderGridLayout;

/**
 * A word list, over the view a screen made for it: a ListView or GridView, or a ReorderGridLayout
 * (inside a ScrollView). It shows an adapter (the words screen's WordListAdapter, or a store's),
 * marks the current row and tells the screen of taps, selections and long taps.
 */
public class ListView2 implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemLongClickListener, ReorderGridLayout.OnCellClickListener {

    public interface ItemClickListener {
        void onItemClick(ListView2 list, View view, int position, long id);
    }

    public interface ItemSelectListener {
        void onItemSelected(ListView2 list, View view, int position, long id);
    }

    public interface LongClickListener {
        boolean onItemLongClick(ListView2 list, View view, int position, long id);
    }

    /** The view the list is shown in, as the screen made it. */
    public final View view;
    /** The adapter view in it; null for a grid layout. */
    public final AbsListView listView;
    /** The grid layout in it; null for an adapter view. */
    public final ReorderGridLayout grid;
    public ListAdapter adapter;
    public ItemClickListener itemClickListener;
    public ItemSelectListener itemSelectListener;
    public LongClickListener longClickListener;

    public ListView2(View view) {
        this.view = view;
        View inner = view;
        // A wrapper such as a ScrollView holds the list as its first child; an AdapterView's
        // children are its rows, so it is never unwrapped.
        if (view instanceof ViewGroup && !(view instanceof AdapterView) && ((ViewGroup) view).getChildCount() > 0) {
            inner = ((ViewGroup) view).getChildAt(0);
        }
        // listView and grid both stay null when the inner view is neither kind.
        this.listView = inner instanceof AbsListView ? (AbsListView) inner : null;
        this.grid = inner instanceof ReorderGridLayout ? (ReorderGridLayout) inner : null;
        if (listView != null) {
            // Taps and selections always come here and are passed on only while a screen listener
            // is set.
            listView.setOnItemClickListener(this);
            listView.setOnItemSelectedListener(this);
        }
        if (grid != null) {
            // The grid only reports cell taps here; it has no selections or long taps.
            grid.cellClickListener = this;
        }
    }

    /** Shows the adapter's rows; null shows none. */
    public void setAdapter(ListAdapter adapter) {
        // The adapter is kept even with no inner view, so getCount and getItem still answer from
        // it.
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        } else if (grid != null) {
            grid.setAdapter(adapter);
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** The adapter as a word list's; null for none or another kind. */
    public WordListAdapter getWordListAdapter() {
        return adapter instanceof WordListAdapter ? (WordListAdapter) adapter : null;
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The entry of a row; null outside the list or when the row holds no entry. */
    public WordItem getItem(int position) {
        // Bounds are checked here, so a position past a shrunken adapter gives null instead of
        // reaching it.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        Object item = adapter.getItem(position);
        // Rows of adapters that hold other objects give null.
        return item instanceof WordItem ? (WordItem) item : null;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setLongClickListener(LongClickListener listener) {
        longClickListener = listener;
        if (listView != null) {
            // Clearing the listener unhooks the list too, instead of having it told false on every
            // long tap.
            listView.setOnItemLongClickListener(listener == null ? null : this);
        }
    }

    /** The scroll position and checked row, to come back to. */
    public Parcelable saveState() {
        // Only an adapter view has state to save; a grid gives null.
        return listView == null ? null : listView.onSaveInstanceState();
    }

    /** Comes back to a saved state; nothing for null. */
    public void restoreState(Parcelable state) {
        if (state != null && listView != null) {
            listView.onRestoreInstanceState(state);
        }
    }

    /** The row marked as the current one; -1 for none. */
    public int getCheckedPosition() {
        WordListAdapter words = getWordListAdapter();
        // A word list's adapter keeps the checked row itself; other adapters fall back to the list
        // view's own choice.
        if (words != null) {
            return words.checkedPosition;
        }
        return listView == null ? -1 : listView.getCheckedItemPosition();
    }

    /** Marks a row as the current one, or unmarks it. */
    public void markItem(int position, boolean checked) {
        WordListAdapter words = getWordListAdapter();
        if (words != null) {
            // Unmarking clears the adapter's mark whatever position is passed.
            words.checkedPosition = checked ? position : -1;
        }
        if (listView != null) {
            // Set each time, because setItemChecked does nothing while the choice mode is
            // CHOICE_MODE_NONE.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if (checked) {
                listView.setItemChecked(position, true);
            } else {
                listView.clearChoices();
            }
        }
        if (words != null) {
            // Redraws the rows so that the holders show the new checked row as activated.
            words.notifyDataSetChanged();
        }
    }

    /** Makes a row the list's selected one (where the arrow keys start), checked or not. */
    public void setCurrent(int position) {
        if (listView != null) {
            // A grid layout has no selection, so nothing happens for it.
            listView.setSelection(position);
        }
    }

    /** Scrolls the row to the top of the list. */
    public void setSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        } else if (grid != null && view != grid) {
            View cell = grid.getCellAt(position);
            // When there is no cell at the position, nothing scrolls.
            if (cell != null && cell.getParent() instanceof View) {
                view.scrollTo(0, ((View) cell.getParent()).getTop());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position, id);
        }
    }

    @Override
    public void onCellClick(View cell, int position) {
        if (itemClickListener != null) {
            // A grid cell has no row id, so its position stands in as the id.
            itemClickListener.onItemClick(this, cell, position, position);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(this, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // False when no listener is set, so the list's own long-tap handling applies.
        return longClickListener != null && longClickListener.onItemLongClick(this, view, position, id);
    }
}
