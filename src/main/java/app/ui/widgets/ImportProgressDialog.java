/*
 * Shows a progress dialog with the flashcard import message. The dialog stays in the public field,
 * the only handle for closing it, and each call to show replaces it.
 */
package app.ui.widgets;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

public class ImportProgressDialog {
    public ProgressDialog dialog;

    public void show(final FragmentActivity fragmentActivity) {
        (this.dialog = new ProgressDialog(fragmentActivity)).setMessage((CharSequence)ResourceUtils.getString(R.string.flashcard_do_import));
        this.dialog.show();
    }
}
