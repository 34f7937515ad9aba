package ivs;

import com.torvibex.ActionBarActivity;

/**
 * The screen that shows the account's dialogs.
 */
public class DialogHost {
    public final ActionBarActivity activity;

    public DialogHost(ActionBarActivity activity) {
        this.activity = activity;
    }

    public static ActionBarActivity getActivity(DialogHost host) {
        return host.activity;
    }
}
