package app.dictionary.core.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A word list view: a ListView whose row clicks and long clicks reach the word-list listeners.
 * (Part 8 needs only these members; the words screen's list layer, Part 6, is the whole class.)
 */
public class ListView2 {
    public final ListView listView;

    public interface ItemClickListener {
        void onItemClick(ListView2 list, View view, int position, long id);
    }

    public interface LongClickListener {
        boolean onItemLongClick(ListView2 list, View view, int position, long id);
    }

    public ListView2(ListView listView) {
        this.listView = listView;
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setItemClickListener(final ItemClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(ListView2.this, view, position, id);
            }
        });
    }

    public void setLongClickListener(final LongClickListener listener) {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(ListView2.this, view, position, id);
            }
        });
    }
}
