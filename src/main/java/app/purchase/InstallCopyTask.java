/*
 * Specializes a copy of one component's base files to another storage place: when the copy is
 * prepared it shows a short toast on the starter's activity, and once it finishes it tells the
 * purchase flow that the bases changed.
 */
package app.purchase;

import android.widget.Toast;

import app.catalog.Component;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

/**
 * Moves a base file to another storage place, telling the user when it is done.
 */
public class InstallCopyTask extends FileCopyTask {
    /**
     * Used only for its activity, on which the start toast is shown.
     */
    public final CopyStarter starter;

    public InstallCopyTask(CopyStarter starter, Component component, FileChecks.FileEntry[] libraries,
                           FileChecks.FileEntry destination, Utils.Transformer<Boolean, Void> callback) {
        super(component, libraries, destination, callback);
        this.starter = starter;
    }

    @Override
    public void onPrepare() {
        Toast.makeText(starter.activity, R.string.move_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinishCopy() {
        PurchaseFlow.getInstance().onBasesChanged(true);
    }
}
