/*
 * Runnable used as the confirm action of the clipboard input's demo-mode dialog; it calls
 * Utils.openDictionaryOrPurchase with the owner's activity and the current product.
 */
package app.input.handlers;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

/**
 * Handles the buy prompt of the buffer input.
 */
public class ActivityUtilsTask implements Runnable {
    public final ClipboardInput owner;

    public ActivityUtilsTask(ClipboardInput clipboardInput) {
        this.owner = clipboardInput;
    }

    @Override
    public void run() {
        Utils.openDictionaryOrPurchase(owner.activity, LaunchApplication.getCurrentProduct());
    }
}
