/*
 * Keeps its own copies of an entry list and a parallel list of detail lines. It shows them in the
 * platform's two-line list row. setItems replaces both lists and tells the list view to redraw;
 * getView pairs each item with its detail by position.
 */
package app.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a stored word list (history, notes): each entry's headword and, where there is one,
 * a line under it (the note).
 */
public class StoredWordAdapter extends BaseAdapter {
    /**
     * Items and details match by index. details may be shorter than items or empty, and a position
     * past its end shows no second line.
     */
    public final List<WordItem> items = new ArrayList<>();
    public final List<String> details = new ArrayList<>();
    private final LayoutInflater inflater;

    public StoredWordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The given lists are copied, so later changes to them reach the adapter only through another
     * setItems. A null details list shows every row with just its headword.
     */
    public void setItems(List<WordItem> items, List<String> details) {
        this.items.clear();
        this.items.addAll(items);
        this.details.clear();
        if (details != null) {
            this.details.addAll(details);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WordItem getItem(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not follow an entry after setItems reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when no recycled view is given. A recycled row still holds
            // the old text, which is why both lines are set on every call.
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).getText());
        TextView detail = (TextView) view.findViewById(android.R.id.text2);
        String text = position < details.size() ? details.get(position) : null;
        detail.setText(text);
        // GONE takes the empty second line out of the layout. Setting visibility every time also
        // undoes the hidden state a recycled row may carry.
        detail.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
