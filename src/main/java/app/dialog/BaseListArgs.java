package app.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a list dialog: its rows and an optional body text.
 */
public class BaseListArgs extends CommonDialog.Args {
    public ArrayList<String> items = new ArrayList<>();
    public int bodyResId;

    /**
     * Replaces the rows with the list's strings, where a null list gives none. Returns this as the
     * caller's subtype.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseListArgs> T setItems(List<CharSequence> list) {
        items = new ArrayList<>();
        if (list != null) {
            for (CharSequence item : list) {
                items.add(item.toString());
            }
        }
        return (T) this;
    }
}
