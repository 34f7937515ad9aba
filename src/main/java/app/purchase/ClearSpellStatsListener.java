/*
 * Click handler that deletes every spell_statistics row for one speller language, empties the
 * attached list view and then finishes the activity.
 */
package app.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;

import app.storage.db.DatabaseHelper;

public class ClearSpellStatsListener implements View.OnClickListener {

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
        this.activity = activity;
        this.language = language;
        this.listView = data;
    }

    @Override
    public void onClick(View v) {
        DatabaseHelper helper = new DatabaseHelper(activity).open();
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
        // language O'K becomes 'O''K' in the WHERE clause.
        String where = "language="
                + DatabaseUtils.sqlEscapeString(language);
        helper.db.delete("spell_statistics", where, null);
        helper.close();
        // Dropping the adapter empties the visible list before the activity closes.
        listView.setAdapter(null);
        activity.finish();
    }
}
