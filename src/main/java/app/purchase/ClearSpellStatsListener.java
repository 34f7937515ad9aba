package app.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import app.storage.db.DatabaseHelper;

/**
 * Deletes spelling statistics for one language, then closes the activity.
 */
public class ClearSpellStatsListener implements View.OnClickListener {

    /**
     * The dialog the button is in.
     */
    public final Dialog dialog;

    /**
     * Activity context.
     */
    public final Activity activity;

    /**
     * Speller language.
     */
    public final String language;

    /**
     * UI component.
     */
    public final ListView listView;

    /**
     * Constructor.
     *
     * @param dialog       Parent dialog.
     * @param activity     Activity context.
     * @param language     Speller language.
     * @param data         UI component.
     */
    public ClearSpellStatsListener(Dialog dialog,
            Activity activity, String language, ListView data) {
        this.dialog = dialog;
        this.activity = activity;
        this.language = language;
        this.listView = data;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DatabaseHelper helper = new DatabaseHelper(activity).open();
        // The language goes in as a parameter, so it cannot break the where clause.
        helper.db.delete("spell_statistics", "language=?", new String[]{language});
        helper.close();
        // The list is cleared before finish because its rows no longer exist.
        listView.setAdapter(null);
        activity.finish();
    }
}
