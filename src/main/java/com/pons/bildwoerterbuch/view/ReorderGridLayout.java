package com.pons.bildwoerterbuch.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A grid that lays out every cell of its adapter, row by row, at its full height: it does not
 * scroll by itself (a ScrollView around it does). A tap on a cell is told to the cell listener.
 */
public class ReorderGridLayout extends LinearLayout {
    /** Told which cell was tapped. */
    public interface OnCellClickListener {
        void onCellClick(View cell, int position);
    }

    public ListAdapter adapter;
    public int columns = 3;
    public OnCellClickListener cellClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutCells();
        }

        @Override
        public void onInvalidated() {
            layoutCells();
        }
    };

    public ReorderGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        layoutCells();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** The number of cells a row holds; at least one. */
    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
        layoutCells();
    }

    /** Lays the adapter's cells out anew, columns to a row, each cell an equal share of its row. */
    public void layoutCells() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            View cell = adapter.getView(i, null, row);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cellClickListener != null) {
                        cellClickListener.onCellClick(v, position);
                    }
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // the last row keeps the cell width of the full ones
        if (row != null) {
            for (int i = row.getChildCount(); i < columns; i++) {
                row.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
            }
        }
    }

    /** The cell view at an adapter position; null outside the grid. */
    public View getCellAt(int position) {
        if (position < 0 || adapter == null || position >= adapter.getCount()) {
            return null;
        }
        LinearLayout row = (LinearLayout) getChildAt(position / columns);
        return row == null ? null : row.getChildAt(position % columns);
    }
}
