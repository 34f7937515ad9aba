package app.dictionary.ui.scanner;

import android.content.Context;
import android.content.pm.PackageManager;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.catalog.ProductFlag;
import app.purchase.PurchaseRestorer;

import com.torvibex.dictionary.LaunchApplication;

/**
 * DictionaryGroup's scan of the installed stand-alone apps, with the check whether one is installed.
 */
public class PackageScanner extends PurchaseRestorer.DrmPackageScanner {

    public PackageScanner(Context context, ScanCallback callback) {
        super(context, callback);
    }

    /** Whether the stand-alone app of one of the catalog's products is installed. */
    public static boolean hasInstalledPackage() {
        PackageManager manager = LaunchApplication.instance.getPackageManager();
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            // Products without a stand-alone package name are skipped.
            String packageName = ProductFlag.getStandalonePackageName(product);
            if (packageName == null) {
                continue;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed;
                // the first installed package found ends the scan.
                manager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // An empty catalog, or one with no installed package, gives false.
        return false;
    }
}
