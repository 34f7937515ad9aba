package app.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dialog.CommonDialog;
import app.permission.PhoneStatePermission;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.QRCodeScanner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The serial-entry dialog: a serial typed in or read from its QR code activates the products
 * online. A serial not in the form of one is refused here; the licence server judges the rest.
 * The dialog stays open until the server accepts the serial.
 */
public class SerialEntryDialog extends CommonDialog {
    /**
     * Tells the scanner's result apart from other results in onActivityResult.
     */
    static final int REQUEST_QR_CODE = 4321;

    /** The products the serial is for, by id, and whether a QR code may be scanned. */
    public static class SerialArgs extends Args {
        /**
         * Ids, not products: activate() looks each one up in the catalog again and skips any no
         * longer found.
         */
        public ArrayList<String> productIds = new ArrayList<>();
        public boolean qrEntry;
    }

    public EditText serialField;
    public TextView errorView;

    /** Opens the dialog for the products. */
    public static SerialEntryDialog show(ActionBarActivity activity, List<Product2> products) {
        SerialArgs args = new SerialArgs();
        for (Product2 product : products) {
            args.productIds.add(product.id);
        }
        args.qrEntry = ProductCatalog.getInstance().hasQrEntry();
        // The dialog stays open after a button, so an invalid serial can be corrected in place;
        // onButtonClicked closes it for every button but OK.
        args.autoDismiss = false;
        args.setTitleResId(R.string.enter_serial_title);
        args.setButtons(ButtonSpec.CANCEL, ButtonSpec.OK);
        return new SerialEntryDialog().show(activity, args, null);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.serial_entry_dialog, container, false);
        serialField = (EditText) view.findViewById(R.id.serial_entry_field);
        errorView = (TextView) view.findViewById(R.id.serial_entry_error);
        View scan = view.findViewById(R.id.serial_entry_scan);
        // The scan button shows only when the catalog allows QR entry.
        scan.setVisibility(((SerialArgs) args).qrEntry ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the dialog itself so that the scanner's result comes back to this
                // dialog's onActivityResult.
                startActivityForResult(new Intent(getActivity(), QRCodeScanner.class), REQUEST_QR_CODE);
            }
        });
        return view;
    }

    @Override
    public void onButtonClicked(int which) {
        // Only OK activates; Cancel and any other button close the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activate();
        } else {
            dismiss();
        }
    }

    /** A serial in the right form goes to the server, once the phone-state permission is settled. */
    void activate() {
        // Surrounding spaces are dropped and the text is upper-cased with a fixed locale before
        // the check, so locale case rules (the Turkish dotless i, for example) can't change the
        // serial.
        String serial = serialField.getText().toString().trim().toUpperCase(Locale.US);
        if (!serial.matches(SerialManager.SERIAL_PATTERN)) {
            errorView.setText(R.string.enter_serial_invalid);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // Hides an earlier error once the serial has the right form.
        errorView.setVisibility(View.GONE);
        LinkedList<Product2> products = new LinkedList<>();
        for (String id : ((SerialArgs) args).productIds) {
            Product2 product = ProductCatalog.getInstance().findProduct(id);
            // Products missing from the catalog are skipped, so the list may end up empty.
            if (product != null) {
                products.add(product);
            }
        }
        // Nothing is sent here; the permission check gets the activity, the dialog, the products
        // and the serial to carry on with.
        new PhoneStatePermission().request(new SerialManager.SerialPermissionCheck(
                (ActionBarActivity) getActivity(), getDialog(), products, serial));
    }

    /** A QR code read as a serial fills the field. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled scan, an empty result and a dialog whose
        // content view was never created.
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK && data != null
                && serialField != null) {
            // The scanned text is not checked here; OK checks it like typed input.
            serialField.setText(data.getStringExtra("result_key"));
        }
    }
}
