// Stand-in for the Android support library (com.android.support:recyclerview-v7), which can't be
// had here: the sliding-panel library (com.sothree.slidinguppanel 3.4.0) asks a scrollable view
// that is a RecyclerView for its scroll position through these members. Nothing in this app
// makes one, so no layout is done here.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    /**
     * Never set here, so getAdapter and getLayoutManager always give null; RecyclerView has
     * setters.
     */
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The adapter position of a child: its place among the children. */
    public int getChildLayoutPosition(View child) {
        return indexOfChild(child);
    }

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public abstract static class LayoutManager {
        public int getDecoratedTop(View child) {
            return child.getTop();
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom();
        }

        public int getDecoratedMeasuredHeight(View child) {
            return child.getMeasuredHeight();
        }
    }
}
