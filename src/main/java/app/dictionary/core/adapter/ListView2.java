package app.dictionary.core.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.evrivo.core.WordItem;
import com.pons.bildwoerterbuch.view.ReorderGridLayout;

/**
 * A word list as the words screen uses it, over the view a fragment made for it: a ListView or
 * GridView, or a ReorderGridLayout (inside a ScrollView). It shows a WordListAdapter, marks the
 * current row and tells the fragment of taps and selections.
 */
public class ListView2 implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        ReorderGridLayout.OnCellClickListener {

    public interface ItemClickListener {
        void onItemClick(ListView2 list, View view, int position, long id);
    }

    public interface ItemSelectListener {
        void onItemSelected(ListView2 list, View view, int position, long id);
    }

    /** The view the list is shown in, as the fragment made it. */
    public final View listView;
    /** The adapter view inside it; null for a grid layout. */
    public final AbsListView absListView;
    /** The grid layout inside it; null for an adapter view. */
    public final ReorderGridLayout grid;
    public WordListAdapter adapter;
    public ItemClickListener itemClickListener;
    public ItemSelectListener itemSelectListener;

    public ListView2(View listView) {
        this.listView = listView;
        View inner = listView;
        if (listView instanceof ViewGroup && !(listView instanceof AdapterView) && ((ViewGroup) listView).getChildCount() > 0) {
            inner = ((ViewGroup) listView).getChildAt(0);
        }
        this.absListView = inner instanceof AbsListView ? (AbsListView) inner : null;
        this.grid = inner instanceof ReorderGridLayout ? (ReorderGridLayout) inner : null;
        if (absListView != null) {
            absListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            absListView.setOnItemClickListener(this);
            absListView.setOnItemSelectedListener(this);
        }
        if (grid != null) {
            grid.cellClickListener = this;
        }
    }

    /** Shows the adapter's rows; null shows none. */
    public void setAdapter(WordListAdapter adapter) {
        this.adapter = adapter;
        if (absListView != null) {
            absListView.setAdapter((ListAdapter) adapter);
        } else if (grid != null) {
            grid.setAdapter(adapter);
        }
    }

    public WordListAdapter getAdapter() {
        return adapter;
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The entry of a row; null outside the list or without an adapter. */
    public WordItem getItem(int position) {
        return adapter == null ? null : adapter.getWordItem(position);
    }

    /** The scroll position and checked row, to come back to. */
    public Parcelable saveState() {
        return absListView == null ? null : absListView.onSaveInstanceState();
    }

    /** Comes back to a saved state; nothing for null. */
    public void restoreState(Parcelable state) {
        if (state != null && absListView != null) {
            absListView.onRestoreInstanceState(state);
        }
    }

    /** The row marked as the current one; -1 for none. */
    public int getCheckedPosition() {
        return adapter == null ? -1 : adapter.checkedPosition;
    }

    /** Marks a row as the current one, or unmarks it. */
    public void markItem(int position, boolean checked) {
        if (adapter != null) {
            adapter.checkedPosition = checked ? position : -1;
        }
        if (absListView != null) {
            if (checked) {
                absListView.setItemChecked(position, true);
            } else {
                absListView.clearChoices();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Scrolls the row to the top of the list. */
    public void setSelection(int position) {
        if (absListView != null) {
            absListView.setSelection(position);
        } else if (grid != null && listView != grid) {
            View cell = grid.getCellAt(position);
            if (cell != null && cell.getParent() instanceof View) {
                listView.scrollTo(0, ((View) cell.getParent()).getTop());
            }
        }
    }

    /** The first row shown. */
    public int getFirstVisiblePosition() {
        return absListView == null ? 0 : absListView.getFirstVisiblePosition();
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
}
