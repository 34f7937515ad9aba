/*
 * Row style that sets a row's background color when applied and returns itself so calls can be
 * chained.
 */
package app.dictionary.ui;

import android.view.View;

import app.purchase.RowStyle;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

public class ColorizedRowStyle extends RowStyle {
    public ColorizedRowStyle(DrawerActivityHelper helper, int id, RowStyle.Variant... variants) {
        super(id, variants);
    }

    @Override
    public RowStyle apply(View row) {
        // The row with id wvd always gets the insight_new_color resource instead of this style's
        // own color, whatever its variants are.
        if (R.id.wvd == row.getId()) {
            row.setBackgroundColor(row
                    .getContext()
                    .getResources()
                    .getColor(ResourceUtils.getColorId("insight_new_color")));
        } else {
            row.setBackgroundColor(row
                    .getContext()
                    .getResources()
                    .getColor(getColorId()));
        }
        return this;
    }
}
