package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.Component;
import app.catalog.Product2;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.download.engine.core.DownloadEvent;
import lib.download.engine.core.DownloadInfo;
import lib.download.engine.core.DownloadRequest;
import lib.download.engine.core.Downloader;
import lib.download.engine.core.NotificationHandler;

/**
 * Where each product component's file is and whether it is there; downloads the missing ones
 * from the dictionary server and deletes them again.
 */
public class PurchaseFlow implements Downloader.Listener, BroadcastDispatcher.ActionListener {
    /** The system property that holds the dictionary server's address; component URLs are relative to it. */
    public static final String BASE_URL_PROPERTY = "download.base.url";

    /**
     * Created on first use by getInstance.
     */
    private static PurchaseFlow instance;

    /** Downloads in progress, by their id. */
    public final Map<String, Component> activeDownloads = new HashMap<>();
    /** The stored files found so far, by component URL. */
    public final Map<String, ComponentInfo> basesByUrl = new HashMap<>();
    public Downloader downloader;

    public enum DownloadState {
        /** shipped in the app's assets */
        ASSETS,
        /** downloaded whole into one of the storage locations */
        DOWNLOADED,
        /** neither */
        MISSED
    }

    /** Deletes a product's component from the given places; answers whether it handled the request. */
    public interface FlowCallback {
        Boolean onDelete(Product2 product, FileChecks.FileEntry[] libraries, Component component);
    }

    /** The downloads' settings: notifications through DownloadNotifier. */
    public static class Config implements Downloader.Config {
        public final Context context;

        public Config(Context context) {
            this.context = context;
        }

        @Override
        public NotificationHandler getNotificationHandler() {
            return new DownloadNotifier(this);
        }
    }

    public static PurchaseFlow getInstance() {
        if (instance == null) {
            instance = new PurchaseFlow();
        }
        return instance;
    }

    /** Forgets what is known of the stored files, after the storage changed. */
    public static void invalidate() {
        // Both caches are cleared together, so the next lookup scans the storage places anew.
        getInstance().basesByUrl.clear();
        FileChecks.cachedState = null;
    }

    public DownloadState getDownloadState(Product2 product, Component component) {
        // No component counts as missing.
        if (component == null) {
            return DownloadState.MISSED;
        }
        // Assets are checked first, so a component shipped with the app is never reported as
        // downloaded, even when a stored copy exists.
        if (Component.exists(LaunchApplication.instance, component)) {
            return DownloadState.ASSETS;
        }
        return getFileInfo(component) != null ? DownloadState.DOWNLOADED : DownloadState.MISSED;
    }

    /** The stored file of the component, when one of full size is in a storage location. */
    public ComponentInfo getFileInfo(Component component) {
        ComponentInfo known = basesByUrl.get(component.url);
        // A remembered file is trusted only while it still exists; otherwise the places are
        // searched again.
        if (known != null && new File(known.path).isFile()) {
            return known;
        }
        for (FileChecks.FileEntry location : FileChecks.getLocations(component.productId)) {
            File file = getBaseFile(component, location);
            // Only a file with no bytes left counts; a partly downloaded file is treated as
            // missing.
            if (file.isFile() && component.getRemainingBytes(location) == 0) {
                ComponentInfo info = new ComponentInfo(file.getAbsolutePath());
                // The first place that holds the file wins, and internal storage comes first.
                basesByUrl.put(component.url, info);
                return info;
            }
        }
        return null;
    }

    /** Whether one of the places holds the whole file of the component, to copy from. */
    public static boolean isInstallable(FileChecks.FileEntry[] libraries, Component component) {
        for (FileChecks.FileEntry library : libraries) {
            if (getBaseFile(component, library).isFile() && component.getRemainingBytes(library) == 0) {
                return true;
            }
        }
        return false;
    }

    public static File getBaseFile(Component component, FileChecks.FileEntry location) {
        return new File(location.directory, component.getFileName());
    }

    /** Starts the download of the missing ones among the components; false when none started. */
    public boolean tryDownload(Product2 product, Component[] components) {
        boolean started = false;
        for (Component component : components) {
            if (getDownloadState(product, component) == DownloadState.MISSED) {
                // Always downloads into the first place, internal storage, without checking its
                // free space. With |=, every missing component is tried even after one has
                // started.
                started |= startDownload(product, component, FileChecks.getLocations(component.productId).get(0));
            }
        }
        return started;
    }

    /**
     * Chooses where the component goes, the first place with room for it, and hands it to the
     * callback; without room the user is told so.
     */
    public static void downloadFor(Activity activity, Component component, Utils.Transformer<FileChecks.FileEntry, ?> callback) {
        for (FileChecks.FileEntry location : FileChecks.getLocations(component.productId)) {
            location.directory.mkdirs();
            // getUsableSpace gives 0 for a folder that doesn't exist, hence the mkdirs. For
            // example, a 50 MB component with 30 MB free moves on to the next place.
            if (location.directory.getUsableSpace() >= component.size) {
                callback.convert(location);
                return;
            }
        }
        Toast.makeText(activity, R.string.insufficient, Toast.LENGTH_SHORT).show();
    }

    /** Downloads the component into the place; false when its address is not known. */
    public boolean startDownload(Product2 product, Component component, FileChecks.FileEntry location) {
        DownloadRequest request = new DownloadRequest();
        try {
            // The component URL is resolved against the base. A component URL starting with "/"
            // replaces the base's path; otherwise it replaces the base's last path segment, so the
            // base needs a trailing slash. With the property unset, new URL(null) throws
            // MalformedURLException.
            request.url = new URL(new URL(System.getProperty(BASE_URL_PROPERTY)), component.url).toString();
        } catch (MalformedURLException e) {
            Toast.makeText(LaunchApplication.instance, R.string.download_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        location.directory.mkdirs();
        request.directory = location.directory;
        request.fileName = component.getFileName();
        // The expected size; a download of a different size fails with SIZE_MISMATCH.
        request.size = component.size;
        request.autoStart = true;
        // A failed download leaves no partial file to be taken for a stored base.
        request.deleteOnFailure = true;
        request.title = product.getText(" ", true);
        request.extras.put("product", product);
        request.extras.put("base", component);
        // Keyed by the id start returns; onEvent removes entries by the same id.
        activeDownloads.put(getDownloader().start(request), component);
        return true;
    }

    public Downloader getDownloader() {
        if (downloader == null) {
            downloader = new Downloader(LaunchApplication.instance, new Config(LaunchApplication.instance));
            // The listener is set once, when the downloader is created.
            downloader.listener = this;
        }
        return downloader;
    }

    @Override
    public void onEvent(DownloadEvent event) {
        DownloadInfo info = event.info;
        switch (event.type) {
            case COMPLETED:
                activeDownloads.remove(info.id);
                // A new file is in place: caches are dropped and the drawer is refreshed.
                onBasesChanged(true);
                break;
            case FAILED:
                activeDownloads.remove(info.id);
                // A size mismatch gets its own message; every other failure gets the general one.
                Toast.makeText(LaunchApplication.instance, info.failure == DownloadInfo.Failure.SIZE_MISMATCH
                        ? R.string.download_wrong_size : R.string.download_failed, Toast.LENGTH_LONG).show();
                break;
            case CANCELLED:
                activeDownloads.remove(info.id);
                break;
            default:
                break;
        }
    }

    /** A storage place came or went: the screens show the bases that are there now. */
    @Override
    public void onAction(String action) {
        onBasesChanged(true);
    }

    /** The stored files changed: what is known of them is dropped and the screens are told. */
    public void onBasesChanged(boolean changed) {
        // The caches are always dropped; the drawer is told only when changed is true.
        invalidate();
        if (changed) {
            LocalBroadcastManager.getInstance(LaunchApplication.instance)
                    .sendBroadcast(new Intent(MainNavDrawerActivity.ACTION_UPDATE_DRAWER));
        }
    }

    /** Deletes the stored files of the products' components; true when any was deleted. */
    public boolean deleteProducts(List<Product2> products) {
        boolean deleted = false;
        for (Product2 product : products) {
            for (Component component : product.getItems()) {
                // notify is false here so that the broadcast goes out once, after the loop.
                deleted |= deleteBases(product, component, FileChecks.getLocations(component.productId), false);
            }
        }
        if (deleted) {
            onBasesChanged(true);
        }
        return deleted;
    }

    /** Deletes the component's file from the places; true when one was deleted. */
    public boolean deleteBases(Product2 product, Component component, List<FileChecks.FileEntry> locations, boolean notify) {
        boolean deleted = false;
        for (FileChecks.FileEntry location : locations) {
            File file = getBaseFile(component, location);
            // The file is deleted from every place, not just the first; the delete is only tried
            // where a file exists.
            deleted |= file.isFile() && file.delete();
        }
        // The cache entry is dropped even when nothing was deleted.
        basesByUrl.remove(component.url);
        if (deleted && notify) {
            onBasesChanged(true);
        }
        return deleted;
    }

    /** Downloads the product's missing components again, then runs finishAction (when given). */
    public static void download(Activity activity, Product2 product, FlowCallback listener, Runnable finishAction) {
        // Downloads are only started here, and their result is not used. finishAction runs at
        // once, before any download completes.
        getInstance().tryDownload(product, product.getItems().toArray(new Component[0]));
        if (finishAction != null) {
            finishAction.run();
        }
    }
}
