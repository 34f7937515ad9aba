/*
 * Shows a confirmation dialog whose message is the linked word. Only its OK button passes the word
 * and its label on to the handler held by a ResultCallback; cancel just closes the dialog.
 */
package app.dictionary.lookup.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dictionary.core.LinkResultHandler;

/**
 * Asks whether to open the word a link of an article leads to.
 */
public class LinkDialog {
    public static LinkDialog instance;

    /**
     * The dialog is built on the activity given here, not on the one in the callback. Nothing is
     * called on cancel, so the handler hears only of a confirmed link.
     */
    public void show(FragmentActivity activity, String word, String label, final ResultCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(word)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handler.open(word, label);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Where the chosen link goes. */
    public static class ResultCallback {
        public final FragmentActivity activity;
        public final LinkResultHandler handler;

        public ResultCallback(FragmentActivity activity, LinkResultHandler handler) {
            this.activity = activity;
            this.handler = handler;
        }
    }
}
