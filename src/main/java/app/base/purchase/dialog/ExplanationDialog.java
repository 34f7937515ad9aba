package app.base.purchase.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.CommonDialog;

/**
 * A dialog that explains something in a text, under its optional title line, with its buttons.
 */
public class ExplanationDialog extends CommonDialog {

    /**
     * The dialog's settings. setMessage(String), inherited, sets the title line; setMessage with a
     * CharSequence sets the text. A styled text is kept as HTML, so that the settings stay
     * serializable.
     */
    public static class Builder extends CommonDialog.Args {
        public String text;
        public boolean html;

        public Builder setMessage(CharSequence message) {
            // A Spanned keeps its styles only through the HTML form; stored as a plain String, it
            // would lose them.
            if (message instanceof Spanned) {
                text = Html.toHtml((Spanned) message);
                html = true;
            } else {
                // A null message clears the text, and the dialog then shows an empty view.
                text = message == null ? null : message.toString();
                html = false;
            }
            return this;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Builder builder = (Builder) args;
        TextView view = new TextView(inflater.getContext());
        // The standard message id lets the text view be found like a platform dialog's message.
        view.setId(android.R.id.message);
        if (builder.text != null) {
            // Html.fromHtml restores the stored styling; plain text is shown as it was given.
            view.setText(builder.html ? Html.fromHtml(builder.text) : builder.text);
            // Makes links in the text clickable.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }
}
