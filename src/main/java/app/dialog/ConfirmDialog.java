package app.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A message with buttons, and optionally a heading with an icon above the buttons.
 */
public class ConfirmDialog extends CommonDialog {

    public static class ConfirmArgs extends Args {
        public String title;
        public int icon;

        @SuppressWarnings("unchecked")
        public <T extends Args> T setTitle(String title) {
            this.title = title;
            return (T) this;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConfirmArgs confirmArgs = (ConfirmArgs) args;
        if (confirmArgs.title == null) {
            return null;
        }
        TextView heading = new TextView(inflater.getContext());
        heading.setText(confirmArgs.title);
        heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
        heading.setCompoundDrawablesWithIntrinsicBounds(confirmArgs.icon, 0, 0, 0);
        return heading;
    }
}
