/*
 * Shows word items as formatted strings in a list dialog and reports a clicked row with its
 * position and the original word item. The args carry the raw WordItem array; createContentView
 * formats each one into display text stored as the list items, and the click handler maps the
 * position back into that same array.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.dictionary.ui.AppSettings;
import com.oup.elt.collocations.R;

import com.evrivo.core.WordItem;

import java.util.ArrayList;

public class StringListDialog extends BaseListDialog {

    public static class StringListArgs extends BaseListArgs {

        public WordItem[] items;
    }

    @Override
    public BaseListArgs getArgs() {
        // Requires args to be a StringListArgs, or the cast fails.
        return (StringListArgs) args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.common_dialog_string_list, container, false);

        // Items are formatted in array order, so list position i shows items[i]; the formatted
        // list replaces the args' item list each time the view is created.
        final ArrayList<CharSequence> stringList = new ArrayList<CharSequence>();
        for (WordItem item : ((StringListArgs) args).items) {
            stringList.add(AppSettings.getInstance().formatWordItem(item, getActivity(), true));
        }
        ((StringListArgs) args).setItems(stringList);

        initList((ListView) content.findViewById(R.id.list));
        initMessageView((TextView) content.findViewById(R.id.common_dialog_message));
        initMessageView((TextView) content.findViewById(R.id.common_dialog_message2));

        return content;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With autoDismiss the dialog closes before the item result is broadcast.
        dismissIfAutoDismiss();
        dispatchResult(buildResultIntent(ON_ITEM_CLICK_KEY).putExtra(ITEM_POSITION_KEY, position).putExtra(ITEM_KEY, ((StringListArgs) args).items[position]));
    }
}
