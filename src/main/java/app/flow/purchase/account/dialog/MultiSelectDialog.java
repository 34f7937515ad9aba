/*
 * Lists products as check boxes and, on OK, dismisses and opens the product screen for the first
 * still-checked product; cancel only dismisses. Box i of the list stands for products.get(i),
 * because the boxes are added in the products' order.
 */
package app.flow.purchase.account.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.catalog.Product2;

import com.oup.elt.collocations.R;
import com.torvibex.container.ProductActivity;

import java.util.List;

/**
 * Lists products to choose from; OK opens the product screen of the first one chosen.
 */
public class MultiSelectDialog extends AccountDialog implements View.OnClickListener {
    public final List<Product2> products;
    private final ViewGroup list;

    public MultiSelectDialog(Context context, List<Product2> products) {
        super(context);
        this.products = products;
        setContentView(R.layout.account_multi_select_dialog);
        list = (ViewGroup) findViewById(R.id.account_dialog_products);
        for (Product2 product : products) {
            CheckBox box = new CheckBox(context);
            box.setText(product.getText(" ", true));
            // Every product starts chosen; if the user unchecks all of them, OK opens nothing.
            box.setChecked(true);
            list.addView(box);
        }
        findViewById(R.id.account_dialog_ok).setOnClickListener(this);
        findViewById(R.id.account_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss() so the dismiss callback learns whether OK was pressed.
        actionTaken = v.getId() == R.id.account_dialog_ok;
        dismiss();
        if (!actionTaken) {
            return;
        }
        for (int i = 0; i < products.size(); i++) {
            // Example: with three products and only the second and third checked, the loop opens
            // only the second and returns.
            if (((CheckBox) list.getChildAt(i)).isChecked()) {
                getContext().startActivity(new Intent(getContext(), ProductActivity.class)
                        .putExtra(ProductActivity.EXTRA_PRODUCT_ID, products.get(i).id));
                return;
            }
        }
    }
}
