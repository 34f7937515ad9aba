/*
 * Handles the install confirmation for copying a base from other storage locations to a
 * destination. The checks run in order: availability, then installability, then free space. A
 * failed availability or installability check runs the fallback and returns null. A lack of space
 * shows a toast and returns false. Otherwise the stale destination file is removed and an
 * InstallCopyTask is started in the background, and the method returns true.
 */
package app.purchase;

import android.widget.Toast;

import app.catalog.Component;
import app.catalog.Product2;
import app.dialog.ConfirmDialog;
import util.storage.FileVerifier;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;

import java.io.File;

/**
 * Checks the preconditions of a base copy and starts the copy task in the background.
 */
public final class CopyStarter implements ConfirmDialog.InstallCallback {

    public final ActionBarActivity activity;
    public final Runnable fallback;

    public CopyStarter(ActionBarActivity activity, Runnable fallback) {
        this.activity = activity;
        this.fallback = fallback;
    }

    @Override
    public Boolean onInstall(
        final ConfirmDialog dialog,
        final Product2 productToInstall,
        final FileChecks.FileEntry[] libraries,
        final FileChecks.FileEntry destination,
        final Component component,
        final Utils.Transformer<Boolean, Void> callback) {

        // Every source location and the destination must be available. If not, the fallback
        // decides what happens next, and null is returned instead of true or false.
        if (!FileChecks.areAvailable(libraries)
            || !FileChecks.isAvailable(destination)) {
            fallback.run();
            return null;
        }

        // The component must be installable from these sources. A failure here also goes to the
        // fallback and returns null.
        if (!PurchaseFlow.isInstallable(libraries, component)) {
            fallback.run();
            return null;
        }

        // check for free space to copy files
        if (!FileVerifier.hasEnoughSpace(
            new File(destination.path),
            component.getRemainingBytes(destination))) {
            Toast
                .makeText(this.activity, R.string.insufficient, Toast.LENGTH_SHORT)
                .show();
            // False here means the copy was refused for lack of space, which is different from the
            // null returned after the fallback runs.
            return false;
        }

        // Any existing base file at the destination is deleted before the copy starts, so the copy
        // always writes a new file.
        PurchaseFlow.getBaseFile(component, destination).delete();

        // execute copy task
        final Void[] execParams = new Void[0];
        final InstallCopyTask task = new InstallCopyTask(this, component, libraries, destination, callback);

        // Runs the task in parallel. Its progress and result reach the caller through the
        // callback, not through this method's return value.
        Utils.executeParallel(task, execParams);
        return true;
    }

}
