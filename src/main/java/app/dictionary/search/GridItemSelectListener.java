package app.dictionary.search;

import android.view.View;

import app.dictionary.core.list.ListView2;

/**
 * A cell of the picture grid selected by keys shows its entry where there is a pane.
 */
public class GridItemSelectListener implements ListView2.ItemSelectListener {
    public final PictureDictionaryFragment fragment;

    public GridItemSelectListener(PictureDictionaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(ListView2 list, View view, int position, long id) {
        // The list turns the position into its item before the fragment sees it.
        fragment.onItemSelected(list.getItem(position), false);
    }
}
