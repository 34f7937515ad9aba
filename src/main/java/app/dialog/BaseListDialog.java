/*
 * Builds its content from BaseListArgs: each item string is read as HTML into a row of a simple
 * list, and the body text shows only when bodyResId is set. A row click dismisses the dialog when
 * it auto-dismisses and then sends a result under ON_ITEM_CLICK_KEY.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oup.elt.collocations.R;

import java.util.ArrayList;

/**
 * A dialog that shows a list of rows. A click on a row is sent like a button's result, with the
 * row's position and item.
 */
public class BaseListDialog extends CommonDialog implements AdapterView.OnItemClickListener {
    /**
     * These keys are prefixed with CommonDialog's class name, not with this class's name.
     */
    public static final String ON_ITEM_CLICK_KEY = CommonDialog.class.getName() + ".onitemclick";
    public static final String ITEM_POSITION_KEY = CommonDialog.class.getName() + ".item_position";
    public static final String ITEM_KEY = CommonDialog.class.getName() + ".item";

    public BaseListArgs getArgs() {
        return (BaseListArgs) args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.common_dialog_string_list, container, false);
        initList((ListView) content.findViewById(R.id.list));
        initMessageView((TextView) content.findViewById(R.id.common_dialog_message));
        return content;
    }

    public void initList(ListView list) {
        final ArrayList<Spanned> rows = new ArrayList<>();
        for (String item : getArgs().items) {
            rows.add(Html.fromHtml(item));
        }
        // Rows are built in the order of items, one per item, so a clicked position also indexes
        // items.
        list.setAdapter(createAdapter(rows));
        list.setOnItemClickListener(this);
    }

    /** Shows the body text, or hides the view when there is none. */
    public void initMessageView(TextView view) {
        if (getArgs().bodyResId != 0) {
            view.setText(getArgs().bodyResId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ArrayAdapter createAdapter(ArrayList rows) {
        // Each row shows its Spanned text in Android's one-line list layout.
        return new ArrayAdapter<Spanned>(getActivity(), android.R.layout.simple_list_item_1, rows);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissIfAutoDismiss();
        // The result carries the item's original string, HTML markup included, not the rendered
        // row.
        dispatchResult(buildResultIntent(ON_ITEM_CLICK_KEY).putExtra(ITEM_POSITION_KEY, position)
                .putExtra(ITEM_KEY, getArgs().items.get(position)));
    }
}
