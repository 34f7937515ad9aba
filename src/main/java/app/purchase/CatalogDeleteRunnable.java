/*
 * Deletes downloaded dictionary data from the catalog screen. The delete_all menu item cancels and
 * forgets every active download, deletes the matching files in every storage location, and drops
 * the saved "llbf_" preference entries. Any other menu id deletes only the products selected in
 * the fragment. Both paths then close selection mode, show a result toast, and reload the catalog
 * on success.
 */
package app.purchase;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.catalog.Product2;

import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoFragment;
import com.torvibex.dictionary.LaunchApplication;

import lib.download.engine.core.DownloadKey;
import lib.download.engine.core.Downloader;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

//Purge data
public class CatalogDeleteRunnable implements Runnable {
    public final CatalogoFragment fragment;

    public final int menuId;

    public CatalogDeleteRunnable(CatalogoFragment fragment, int menuId) {
        this.fragment = fragment;
        this.menuId = menuId;
    }

    @Override
    public void run() {
        boolean ok;
        // Any other menu id falls through to deleting only the selected products.
        if (menuId == R.id.delete_all) {
            PurchaseFlow flow = PurchaseFlow.getInstance();
            for (String id : flow.activeDownloads.keySet()) {
                Downloader downloader = flow.downloader;
                // The same shared key object is reused for every cancel call, with only its id
                // replaced each time.
                DownloadKey key = DownloadKey.SHARED;
                key.id = id;
                downloader.cancel(key);
            }
            flow.activeDownloads.clear();
            // The result uses |=, so ok becomes true as soon as one file is deleted. For example,
            // 3 files with one successful delete still count as success.
            ok = false;
            for (FileChecks.FileEntry entry : FileChecks.getLocations((String) null)) {
                File[] files = new File(entry.path).listFiles(new SdcFilenameFilter(flow));
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        ok |= file.delete();
                    }
                }
            }
            flow.basesByUrl.clear();
            // Matching keys are collected from getAll() first and then removed through a single
            // editor, which is applied once.
            LinkedList<String> keys = new LinkedList<>();
            for (Map.Entry<String, ?> entry : ListType.getPreferences(LaunchApplication.instance, ListType.Bases, false).getAll().entrySet()) {
                if (entry.getKey() != null && entry.getKey().startsWith("llbf_")) {
                    keys.add(entry.getKey());
                }
            }
            SharedPreferences.Editor editor = ListType.getPreferences(LaunchApplication.instance, ListType.Bases, false).edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
            // Listeners are notified only when at least one file was actually removed.
            if (ok) {
                flow.onBasesChanged(true);
            }
        } else {
            ok = PurchaseFlow
                .getInstance()
                .deleteProducts(new LinkedList<>(CatalogoFragment.getSelectedProducts(fragment)));
        }

        // Selection mode is closed whichever branch ran.
        if (CatalogoFragment.getSelectionMode(fragment) != null) {
            CatalogoFragment.getSelectionMode(fragment).finish();
        }

        Toast.makeText(
            CatalogoFragment.getHostActivity(fragment),
            ok ? R.string.delete_bases_success :
                R.string.delete_bases_failure,
            Toast.LENGTH_SHORT)
            .show();

        // The catalog is reloaded only on success. After a failure the list is left as it was.
        if (ok) {
            CatalogoFragment.getHostActivity(fragment).
                getCatalogController().reload((Product2) null);
        }
    }
}
