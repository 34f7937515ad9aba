package app.purchase;

import android.view.View;

/**
 * The background colour a list row is drawn in.
 */
public class RowStyle {

    /** The kinds of rows a style is meant for. */
    public enum Variant {
    }

    public final int colorId;
    public final Variant[] variants;

    public RowStyle(int colorId, Variant... variants) {
        this.colorId = colorId;
        this.variants = variants;
    }

    public int getColorId() {
        return colorId;
    }

    /** Colours the row. */
    public RowStyle apply(View row) {
        // getColor(int) reads colorId as a colour resource id, not as a colour value.
        row.setBackgroundColor(row.getContext().getResources().getColor(colorId));
        // Returns itself so a call can be chained.
        return this;
    }
}
