/*
 * Holds the title, state text and download button of one component row, looked up by id once when
 * the holder is built from the row view.
 */
package app.core.purchase.views;

import android.view.View;
import android.widget.TextView;

import com.evrivo.widget.DownloadButton;
import com.oup.elt.collocations.R;

/**
 * The views of one component row on the product screen.
 */
public class ItemViewHolder {
    public final Views views;

    public static class Views {
        public final TextView title;
        public final TextView state;
        public final DownloadButton button;

        Views(View row) {
            title = (TextView) row.findViewById(R.id.component_title);
            state = (TextView) row.findViewById(R.id.component_state);
            button = (DownloadButton) row.findViewById(R.id.component_download);
        }
    }

    public ItemViewHolder(View row) {
        views = new Views(row);
    }
}
