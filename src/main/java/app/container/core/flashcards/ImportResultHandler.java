/*
 * Turns the Intent that ImportTask builds on finish or cancel into feedback. A failure shows the
 * mapped error message. A non-null product id from importData opens a wrong-product dialog for the
 * matching catalog product, and a null id shows the helper's imported toast. A cancel shows
 * nothing. Every path ends by posting the FilePickerRunnable.
 */
package app.container.core.flashcards;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dialog.AnalyticsTag;
import app.dialog.CommonDialog;
import app.dialog.ProductDialog;

import com.oup.elt.collocations.R;

public class ImportResultHandler implements ImportCallback {
    public final ImportExportManager controller;
    public final FragmentActivity activity;

    public ImportResultHandler(ImportExportManager controller, FragmentActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void onImportResult(Intent intent) {
        // "exceptionWas" is only put when the task failed. The error code travels in
        // "error_import_async_task" for showErrorMessage.
        if (intent.hasExtra("exceptionWas")) {
            controller.showErrorMessage(activity, intent.getStringExtra("error_import_async_task"));
        } else if (!intent.hasExtra("canceled")) {
            // On success onPostExecute always puts "productIdInFile", possibly as null, so null
            // here means importData returned no product id.
            if (intent.hasExtra("productIdInFile")) {
                String productIdInFile = intent.getStringExtra("productIdInFile");
                if (productIdInFile != null) {
                    controller.exportHelper.onImportFinished();
                    // The catalog lookup is wrapped in a one-element array because the builder
                    // takes an array of products.
                    Product2[] products = {ProductCatalog.getInstance().findProduct(productIdInFile)};
                    ProductDialog.ProductDialogBuilder builder = new ProductDialog.ProductDialogBuilder();
                    builder.setProductIds(products);
                    builder.bodyResId = R.string.flashcard_wrong_product_import_body;
                    builder.setTitleResId(R.string.flashcard_wrong_product_import_title);
                    ProductDialog.ProductDialogBuilder dialogBuilder = (ProductDialog.ProductDialogBuilder) builder
                            .setButtons(new CommonDialog.ButtonSpec[]{CommonDialog.ButtonSpec.OK});
                    CommonDialog dialog = new ProductDialog();
                    dialog.show(activity, dialogBuilder, AnalyticsTag.TAG_FLASHCARDS_DIALOG_WRONG_PRODUCT_IN_IMPORT, null);

                } else {
                    controller.exportHelper.onImportFinished();
                    Toast.makeText(activity, controller.exportHelper.getImportedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Runs after every outcome, including cancel, so onImportEnded always follows an import.
        controller.scheduleFilePicker(activity);
    }
}
