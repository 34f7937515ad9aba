package app.purchase;

import app.catalog.Component;
import app.catalog.Product2;

import com.torvibex.dictionary.LaunchApplication;

import java.io.File;

/**
 * Where each product component's file is and whether it is there.
 */
public class PurchaseFlow {
    private static PurchaseFlow instance;

    public enum DownloadState {
        /** shipped in the app's assets */
        ASSETS,
        /** downloaded whole into one of the storage locations */
        DOWNLOADED,
        /** neither */
        MISSED
    }

    public static PurchaseFlow getInstance() {
        if (instance == null) {
            instance = new PurchaseFlow();
        }
        return instance;
    }

    public DownloadState getDownloadState(Product2 product, Component component) {
        if (component == null) {
            return DownloadState.MISSED;
        }
        if (Component.exists(LaunchApplication.instance, component)) {
            return DownloadState.ASSETS;
        }
        return getFileInfo(component) != null ? DownloadState.DOWNLOADED : DownloadState.MISSED;
    }

    /** The stored file of the component, when one of full size is in a storage location. */
    public ComponentInfo getFileInfo(Component component) {
        for (FileChecks.FileEntry location : FileChecks.getLocations(component.productId)) {
            File file = new File(location.directory, component.getFileName());
            if (file.isFile() && component.getRemainingBytes(location) == 0) {
                return new ComponentInfo(file.getAbsolutePath());
            }
        }
        return null;
    }
}
