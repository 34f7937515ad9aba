/*
 * Continues a download once PurchaseFlow.downloadFor supplies a storage root as a
 * FileChecks.FileEntry. The download state is tested again when this callback runs; if it is no
 * longer MISSED, the fallback runs and nothing is downloaded. For components other than DICT,
 * files of the same type that no standard product names are deleted before the download starts. A
 * DICT download with auto update enabled also leaves the product in
 * PurchaseDialogs.pendingProduct.
 */
package app.ui.widgets;

import android.util.Log;

import app.purchase.DictionaryFileFilter;
import app.purchase.PurchaseDialogs;
import app.purchase.PurchaseFlow;
import app.purchase.FileChecks;
import app.catalog.Component;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.ui.AppSettings;

import com.torvibex.container.Utils;
import com.evrivo.widget.DownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class DownloadResultCallback implements Utils.Transformer {
    public final DownloadClickHandler owner;

    public DownloadResultCallback(final DownloadClickHandler owner) {
        this.owner = owner;
    }

    public Object convert(final Object o) {
        final FileChecks.FileEntry storageRoot = (FileChecks.FileEntry)o;
        final PurchaseFlow flow = PurchaseFlow.getInstance();
        if (flow.getDownloadState(this.owner.product, DownloadButton.getComponent(this.owner.button)) == PurchaseFlow.DownloadState.MISSED) {
            final ProductCatalog catalog = ProductCatalog.getInstance();
            final Component component = DownloadButton.getComponent(this.owner.button);
            final List roots = FileChecks.getLocations((String)null);
            // Remove files of this component type that no known product refers to any more
            if (catalog != null && component != null && roots != null && !roots.isEmpty() && component.type != Component.ComponentType.DICT) {
                final List list = new ArrayList();
                final Iterator<FileChecks.FileEntry> iterator = (Iterator<FileChecks.FileEntry>)roots.iterator();
                while (iterator.hasNext()) {
                    // listFiles returns null for a missing or unreadable directory, and that root
                    // is then skipped. Which files count as candidates is decided by
                    // DictionaryFileFilter.
                    final File[] files = new File(iterator.next().path).listFiles(new DictionaryFileFilter(flow, component.getFileName(), component.productId));
                    if (files != null) {
                        list.addAll(Arrays.asList(files));
                    }
                }
                if (!list.isEmpty()) {
                    // Collects the file names that every standard product's components of this
                    // type use. These are the files to keep.
                    final TreeSet<String> set = new TreeSet<String>();
                    final Iterator<Product2> iterator2 = catalog.getStandardProducts().iterator();
                    while (iterator2.hasNext()) {
                        final Iterator<Component> iterator3 = iterator2.next().getItemsOfTypes(false, new Component.ComponentType[] { component.type }).iterator();
                        while (iterator3.hasNext()) {
                            set.add(iterator3.next().getFileName());
                        }
                    }
                    for (final File file : (List<File>)list) {
                        // Example: if the roots hold x.dat and y.dat and only x.dat appears in the
                        // set, y.dat is deleted.
                        if (!set.contains(file.getName())) {
                            try {
                                if (!file.delete()) {
                                    // A failed delete is only logged, so cleanup never stops the
                                    // download below.
                                    Log.e("shdd", "Cant delete outdated database. file : " + file.getPath());
                                }
                            }
                            catch (SecurityException ex) {
                                Log.e("shdd", new StringBuilder().append("Cant delete outdated database. file : ").append(file.getPath()).append(" Exception : ").append(ex).toString());
                            }
                        }
                    }
                }
            }
            flow.startDownload(this.owner.product, DownloadButton.getComponent(this.owner.button), storageRoot);
            if (DownloadButton.getComponent(this.owner.button).type == Component.ComponentType.DICT && AppSettings.getInstance().isAutoUpdate()) {
                PurchaseDialogs.pendingProduct = this.owner.product;
            }
        }
        else {
            this.owner.fallback.run();
        }
        // The returned value is always null; only the side effects matter.
        return null;
    }
}
