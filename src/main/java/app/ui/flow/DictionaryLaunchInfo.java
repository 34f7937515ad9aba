/*
 * Pairs a dictionary base mode with the path of a product's default component and hands the pair
 * to LaunchApplication to open the dictionary. forProduct takes the path from the component's
 * asset name when the component ships in assets, and otherwise from its stored file info.
 */
package app.ui.flow;

import com.torvibex.dictionary.LaunchApplication;

import app.purchase.ComponentInfo;
import app.purchase.PurchaseFlow;
import app.catalog.Component;
import app.catalog.Product2;

public class DictionaryLaunchInfo {

    public final LaunchApplication.BaseMode dictionaryType;

    public final String dictionaryPath;

    public DictionaryLaunchInfo(LaunchApplication.BaseMode dictionaryType, String dictionaryPath) {
        this.dictionaryType = dictionaryType;
        this.dictionaryPath = dictionaryPath;
    }

    public static void launch(Product2 product, boolean finishActivity) {
        LaunchApplication launcher = LaunchApplication.instance;
        DictionaryLaunchInfo info = DictionaryLaunchInfo.forProduct(product);
        // Opening is delegated to the application singleton, which receives finishActivity
        // unchanged.
        launcher.openDictionary(product, info, finishActivity);
    }

    public static DictionaryLaunchInfo forProduct(Product2 product) {
        LaunchApplication.BaseMode dictType =
                LaunchApplication.BaseMode.from(product);

        Component item = product.getDefaultItem();

        String componentPath = null;

        PurchaseFlow repo = PurchaseFlow.getInstance();

        if (repo.getDownloadState(product, item) == PurchaseFlow.DownloadState.ASSETS) {
            // the component is stored in the assets
            componentPath = item.getSdcName();
        } else {
            // otherwise use the path of the stored component, if any
            ComponentInfo info = repo.getFileInfo(item);
            // Null when no file info is stored for the component, in which case the launch info
            // carries a null path.
            componentPath = info == null ?
                    null : info.path;
        }

        return new DictionaryLaunchInfo(
                dictType, componentPath);
    }
}
