package app.ui.flow;

import com.torvibex.dictionary.LaunchApplication;

import app.purchase.ComponentInfo;
import app.purchase.ComponentRepository;
import app.catalog.Component;
import app.flow.purchase.catalog.Product;

public class DictionaryLaunchInfo {

    public final LaunchApplication.DictionaryType dictionaryType;

    public final String dictionaryPath;

    public DictionaryLaunchInfo(LaunchApplication.DictionaryType dictionaryType, String dictionaryPath) {
        this.dictionaryType = dictionaryType;
        this.dictionaryPath = dictionaryPath;
    }

    public static void launch(Product product, boolean finishActivity) {
        LaunchApplication launcher = LaunchApplication.instance;
        DictionaryLaunchInfo info = DictionaryLaunchInfo.forProduct(product);
        launcher.openDictionary(product, info, finishActivity);
    }

    public static DictionaryLaunchInfo forProduct(Product product) {
        LaunchApplication.DictionaryType dictType =
                LaunchApplication.DictionaryType.from(product);

        Component item = product.getDefaultItem();

        String componentPath = null;

        ComponentRepository repo = ComponentRepository.getInstance();

        if (repo.getDownloadState(product, item) == ComponentRepository.DownloadState.ASSETS) {
            // the component is stored in the assets
            componentPath = item.getSdcName();
        } else {
            // otherwise use the path of the stored component, if any
            ComponentInfo info = repo.getComponentInfo(item);
            componentPath = info == null ?
                    null : info.path;
        }

        return new DictionaryLaunchInfo(
                dictType, componentPath);
    }
}
