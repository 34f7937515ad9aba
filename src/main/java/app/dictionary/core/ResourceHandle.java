package app.dictionary.core;

import android.content.Context;

import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.PurchaseFlow;

import com.evrivo.wrappers.engine.JNIEngine;
import com.torvibex.dictionary.LaunchApplication;

/**
 * An add-on base of the current product (a game's word base, by its language), opened on its own
 * engine: from the package when it ships there, else from its downloaded file. engine stays null
 * when the base can't be opened. An external handle's engine belongs to someone else.
 */
public class ResourceHandle {
    public final String source;
    public final boolean external;
    public JNIEngine engine;

    public ResourceHandle(String source, Context context, boolean external) {
        this.source = source;
        this.external = external;
        Product2 product = LaunchApplication.getCurrentProduct();
        Component component = product == null ? null : Product2.findGame(product, source);
        // No current product, or no game component for this source: engine stays null.
        if (component == null) {
            return;
        }
        try {
            PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(product, component);
            JNIEngine opened = new JNIEngine();
            // A base that ships in the package opens with a null path; any other download state
            // opens the downloaded file's path.
            if (DictionaryOpener.openWordBase(context, state == PurchaseFlow.DownloadState.ASSETS ? null
                    : PurchaseFlow.getInstance().getFileInfo(component).path, opened, component)) {
                // engine is set only after the open succeeded, so a failed open leaves it null.
                engine = opened;
            }
        } catch (Exception e) {
            // Any exception while opening is logged and leaves engine null.
            e.printStackTrace();
        }
    }
}
