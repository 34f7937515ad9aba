/*
 * Lists products by icon and name in a dialog whose rows cannot be clicked. The builder stores
 * product ids as the list items of the base list args, and the adapter looks each id up in
 * ProductCatalog to get its icon resource and display text.
 */
package app.dialog;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing products with their icons and names.
 */
public class ProductDialog extends BaseListDialog {

    /**
     * Items have to be given as products or product ids; the inherited setItems is blocked, so the
     * id setters call super.setItems directly.
     */
    public static class ProductDialogBuilder extends BaseListArgs {

        @SuppressWarnings("unchecked")
        public <T extends ProductDialogBuilder> T setProductIds(Product2... products) {
            // A null array is passed on as a null item list; otherwise each product contributes
            // its id, in array order.
            if (products == null) {
                super.setItems(null);
            } else {
                final List<CharSequence> productIds = new ArrayList<CharSequence>(products.length);
                for (Product2 product : products) {
                    productIds.add(product.id);
                }
                super.setItems(productIds);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public <T extends ProductDialogBuilder> T setProductIdList(List<CharSequence> productIds) {
            super.setItems(productIds);
            return (T) this;
        }

        @Override
        public <T extends BaseListArgs> T setItems(List<CharSequence> list) {
            throw new UnsupportedOperationException("use setProductIds otherwise");
        }

    }

    /**
     * Each element's text must be an id that ProductCatalog finds, since the product it returns is
     * used straight away.
     */
    private final class ProductAdapter extends ArrayAdapter<Spanned> {

        public final LayoutInflater inflater;

        public ProductAdapter(Context context, ArrayList<Spanned> productList) {
            super(context, R.layout.mcatalog_item_in_purchase_dialog, productList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Every row reports itself disabled, so ListView does not treat rows as clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one is passed in, otherwise inflates a new one.
            if (view == null) {
                view = inflater.inflate(R.layout.mcatalog_item_in_purchase_dialog, parent, false);
            }

            final Spanned productName = getItem(position);
            final Product2 product = ProductCatalog.getInstance().findProduct(productName.toString());

            final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            iconView.setImageResource(product.getResId(getActivity().getResources(), getActivity().getPackageName()));
            final TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(product.getText("<br/>", true));
            return view;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayAdapter createAdapter(ArrayList productList) {
        return new ProductAdapter(getActivity(), productList);
    }

}
