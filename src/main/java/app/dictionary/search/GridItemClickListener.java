package app.dictionary.search;

import android.view.View;

import app.dictionary.core.list.ListView2;

/**
 * A tapped cell of the picture grid opens its entry.
 */
public class GridItemClickListener implements ListView2.ItemClickListener {
    public final PictureDictionaryFragment fragment;

    public GridItemClickListener(PictureDictionaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(ListView2 list, View view, int position, long id) {
        // Only the position is passed; the fragment finds the entry itself.
        fragment.openListItem(position);
    }
}
