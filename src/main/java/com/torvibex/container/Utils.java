package com.torvibex.container;

import android.database.Cursor;
import android.os.AsyncTask;

import java.io.Closeable;
import java.io.IOException;

import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.PurchaseFlow;

import com.torvibex.dictionary.LaunchApplication;

/**
 * Small helpers of the app's screens.
 */
public final class Utils {
    private Utils() {
    }

    /** Turns one value into another; callbacks of tasks and dialogs. */
    public interface Transformer<A, B> {
        B convert(A value);
    }

    public static final class Debug {
        /** Logs what the stores write, for debugging. */
        public static final boolean VERBOSE = false;

        private Debug() {
        }
    }

    /** Whether the current product's dictionary is in the app or downloaded. */
    public static boolean isDictionaryDownloaded() {
        Product2 product = LaunchApplication.getCurrentProduct();
        if (product == null) {
            return false;
        }
        Component base = product.getDefaultItem();
        PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(product, base);
        return state == PurchaseFlow.DownloadState.ASSETS || state == PurchaseFlow.DownloadState.DOWNLOADED;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @SafeVarargs
    public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeSerial(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
