/*
 * Reads the first item of the system clipboard and sends its trimmed text to ShareActivity as a
 * plain-text ACTION_SEND intent tagged with the current product id. In demo mode it only shows a
 * confirm dialog whose action is an ActivityUtilsTask. When there is no usable text it shows a
 * snackbar, keeps it in the public snackbar field, and registers a DismissSnackbarTask with the
 * activity. DismissClickListener and DismissSnackbarTask both reach that snackbar through this
 * object.
 */
package app.input.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.purchase.DialogUtils;
import app.input.ActionInput;
import app.input.InputType;
import app.ui.widgets.Snackbar;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.ShareActivity;

/**
 * An input action that searches the clipboard text.
 */
public class ClipboardInput implements InputAction {
	public final ActionBarActivity activity;
	public Snackbar snackbar;

	public ClipboardInput(final ActionBarActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void perform(ActionInput param) {
		if (LaunchApplication.isDemo()) {
			DialogUtils.showConfirmDialog(activity, activity.getString(R.string.buffer_buy_to_use),
					activity.getString(R.string.ok), new ActivityUtilsTask(this));
		} else {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// A null clip, a clip with no items, an item without text, and whitespace-only text
			// after trimming all end in the empty-clipboard branch.
			CharSequence charSequence = (clip != null) && (clip.getItemCount() > 0) ?
					clip.getItemAt(0).getText() : null;
			String text = (charSequence != null) ? charSequence.toString().trim() : null;
			if ((text != null) && (text.length() != 0)) {
				activity.startActivity(new Intent(activity, ShareActivity.class).setAction(Intent.ACTION_SEND)
						.putExtra(Intent.EXTRA_TEXT, text).putExtra("PRODUCT_ID",
								LaunchApplication.getCurrentProduct().id).setType("text/plain"));
			} else {
				View v = activity.findViewById(android.R.id.content);
				if (v != null) {
					// With the hint enabled, the snackbar gets a dismiss action, action colour and
					// duration 0; otherwise it has no action and duration 5000.
					if (AppSettings.getInstance().isBufferHintEnabled()) {
						snackbar = Snackbar.make(v, R.string.buffer_empty_message, 0);
						snackbar.setAction(snackbar.context.getText(R.string.buffer_dismiss_acton),
								new DismissClickListener(this));
						snackbar.setActionTextColor(AppSettings.getInstance().
								getSnackbarActionColor(activity.getResources()));
					} else {
						snackbar = Snackbar.make(v, R.string.buffer_empty_message, 5000);
					}
					snackbar.enqueue();
					activity.setDismissAction(new DismissSnackbarTask(this));
				}
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public InputType getType() {
		return InputType.BUFFER;
	}
}
