package app.purchase;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.base.purchase.dialog.ExplanationDialog;
import app.catalog.Component;
import app.catalog.Product2;
import app.dialog.AnalyticsTag;
import app.dialog.CommonDialog;
import app.dialog.ProductDialog.ProductDialogBuilder;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;

/**
 * The purchase and product dialogs and what they remember.
 */
public final class PurchaseDialogs {
    /** A dictionary whose update is being downloaded, to open again once it is in. */
    public static Product2 pendingProduct;

    private PurchaseDialogs() {
    }

    /** A size in scaled pixels as device pixels. */
    public static float getScaledSize(int sp) {
        // For example, 16 sp at a scaledDensity of 2.0 gives 32.0 pixels.
        return sp * LaunchApplication.getAppResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A message under a title with an OK button (or positiveText) and, withHelp, a neutral button
     * that asks for help; the listener hears the dialog's events.
     */
    public static void showDialog(FragmentActivity activity, boolean withHelp, String positiveText, String title,
                                  String message, AnalyticsTag tag, BroadcastReceiver listener) {
        ExplanationDialog.Builder builder = new ExplanationDialog.Builder();
        // The title goes to the String overload. The cast on the next line sends message to the
        // CharSequence overload and not the one used for the title.
        builder.setMessage(title);
        builder.setMessage((CharSequence) message);
        // With no text, the standard OK button is used.
        CommonDialog.ButtonSpec positive = positiveText != null
                ? CommonDialog.ButtonSpec.positive(positiveText) : CommonDialog.ButtonSpec.OK;
        if (withHelp) {
            builder.setButtons(positive, CommonDialog.ButtonSpec.neutralResource(R.string.restore_purchases_help));
        } else {
            builder.setButtons(positive);
        }
        new ExplanationDialog().show(activity, builder, tag, listener);
    }

    /** The products a restore brought back, under the title. */
    public static void showRestoreSuccess(FragmentActivity activity, int titleResId, ArrayList<CharSequence> productIds) {
        ProductDialogBuilder builder = new ProductDialogBuilder();
        builder.setProductIdList(productIds);
        builder.setTitleResId(titleResId);
        builder.setButtons(CommonDialog.ButtonSpec.OK);
        new app.dialog.ProductDialog().show(activity, builder, null);
    }

    /** The products a serial was activated for, with the server's message. */
    public static void showActivated(FragmentActivity activity, String title, String message, Product2[] products) {
        ProductDialogBuilder builder = new ProductDialogBuilder();
        builder.setProductIds(products);
        // With no message, only the title is shown; otherwise a blank line separates the two.
        builder.setMessage(message == null ? title : title + "\n\n" + message);
        builder.setButtons(CommonDialog.ButtonSpec.OK);
        new app.dialog.ProductDialog().show(activity, builder, null);
    }

    /** A styled message with one button; onOk runs when the button is pressed. */
    public static void showMessage(FragmentActivity activity, String title, Spanned message, boolean cancelable,
                                   String okText, Runnable onOk) {
        ExplanationDialog.Builder builder = new ExplanationDialog.Builder();
        if (title != null) {
            builder.setMessage(title);
        }
        builder.setMessage((CharSequence) message);
        builder.cancelable = cancelable;
        builder.setButtons(CommonDialog.ButtonSpec.positive(okText));
        // With no onOk, no listener is passed at all.
        new ExplanationDialog().show(activity, builder, onOk == null ? null : new ButtonRunner(onOk));
    }

    /** Runs an action when the dialog's positive button is pressed. */
    static final class ButtonRunner extends BroadcastReceiver {
        final Runnable action;

        ButtonRunner(Runnable action) {
            this.action = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the positive button runs the action. A missing extra reads as 0, which is not
            // BUTTON_POSITIVE, so other events are ignored.
            if (intent.getIntExtra(CommonDialog.BUTTON_TYPE_KEY, 0) == DialogInterface.BUTTON_POSITIVE) {
                action.run();
            }
        }
    }

    /** A dialog of the purchase flow; the session knows it while it is on screen. */
    public static class PurchaseDialog extends Dialog {
        public PurchaseDialog(Context context) {
            super(context);
            // Listeners on show and dismiss let the session know the dialog while it is on screen.
            setOnShowListener(new DialogShowListener(this));
            setOnDismissListener(new DialogDismissListener(this));
        }

        /** The dialog's text and its buttons, one under the other. */
        protected void setContent(CharSequence text, Object... labelsAndListeners) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            // 16 sp of padding on every side, in device pixels.
            int padding = (int) getScaledSize(16);
            layout.setPadding(padding, padding, padding, padding);
            TextView textView = new TextView(getContext());
            textView.setText(text);
            layout.addView(textView);
            for (int i = 0; i < labelsAndListeners.length; i += 2) {
                Button button = new Button(getContext());
                // The Integer is unboxed to int, so setText treats it as a string resource id, not
                // as text.
                button.setText((Integer) labelsAndListeners[i]);
                button.setOnClickListener((View.OnClickListener) labelsAndListeners[i + 1]);
                layout.addView(button);
            }
            setContentView(layout);
        }
    }

    /**
     * A product offered in a dialog: its product screen, or with a licensed base the dialog again
     * for it; or close.
     */
    public static class ProductDialog extends PurchaseDialog {
        public ProductDialog(ActionBarActivity activity, Product2 product, Component licence) {
            super(activity);
            // The product's text joined with spaces, followed by a Show and a Close button.
            setContent(product.getText(" ", true),
                    R.string.product_dialog_show, new ProductClickListener(this, licence, activity, product),
                    R.string.product_dialog_close, new DismissClickListener(this));
        }

        /** Shows the product's dialog anew, in place of the given one. */
        public static void launch(ProductDialog dialog, ActionBarActivity activity, Product2 product, Component licence) {
            // The old dialog is closed first, so only one product dialog shows at a time.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A dialog cannot be shown on an activity that is finishing.
            if (!activity.isFinishing()) {
                new ProductDialog(activity, product, licence).show();
            }
        }
    }

    /** A restore that goes on in the background: cancel it, or go to My dictionaries meanwhile. */
    public static class PendingRestore extends PurchaseDialog {
        public PendingRestore(ActionBarActivity activity) {
            super(activity);
            // The current language variant chooses between the general text and the single-product
            // one.
            setContent(activity.getString(Language.Variant.current.getId(R.string.restore_purchasing_progress_text,
                            R.string.restore_purchasing_progress_text_single_product)),
                    R.string.cancel, new CancelClickListener(this),
                    R.string.restore_open_my_dictionaries, new OpenMyDictionariesClickListener(this, activity));
        }

        /** Stops the restore and closes the dialog. */
        @Override
        public void cancel() {
            // The restore is stopped before the dialog closes. Back and the Cancel button reach
            // this through cancel(); a plain dismiss() does not stop the restore.
            PurchaseRestorer.getInstance().cancel();
            super.cancel();
        }
    }
}
