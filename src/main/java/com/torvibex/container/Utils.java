package com.torvibex.container;

import android.database.Cursor;
import android.os.AsyncTask;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.oup.elt.collocations.R;

import java.io.Closeable;
import java.io.IOException;

import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.PurchaseFlow;

import com.torvibex.dictionary.LaunchApplication;
import app.dictionary.core.SearchPrefs;
import app.navigation.ActivityNavigator;
import app.purchase.ComponentInfo;
import app.purchase.DialogUtils;
import app.purchase.PurchaseRestorer;
import app.purchase.util.AppUtils;
import java.nio.charset.StandardCharsets;
import com.torvibex.dictionary.TranslationActivity;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;
import com.torvibex.ActionBarActivity;
import android.os.Bundle;
import android.content.Intent;
import android.app.Activity;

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
        // ASSETS means packed in the app and DOWNLOADED means on the device. Every other state
        // counts as not available, as does having no current product.
        return state == PurchaseFlow.DownloadState.ASSETS || state == PurchaseFlow.DownloadState.DOWNLOADED;
    }

    public static void closeCursor(Cursor cursor) {
        // Skipping a closed cursor makes a second call harmless.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @SafeVarargs
    public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run at the same time. executeSerial below queues them
        // one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeSerial(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only an IOException from close is swallowed; other exceptions still reach the
                // caller.
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }

    // Members the dictionary core uses.

    /** Whether the current product's dictionary can be opened without a network: it is in the app or downloaded. */
    public static boolean isDictionaryReadyOffline() {
        return isDictionaryDownloaded();
    }

    /** Whether the bytes are markup (an SVG picture) rather than an image format. */
    public static boolean hasMarkupSignature(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        // Only the first 256 bytes are decoded, and leading whitespace is trimmed. An empty array
        // gives false.
        String start = new String(bytes, 0, Math.min(bytes.length, 256), StandardCharsets.UTF_8).trim();
        return start.startsWith("<");
    }

    /** The user's text scale for article sizes; 1 until the settings are read. */
    public static float getTextScale() {
        // A fontScale of 0 or below means the settings are not read yet, so 1 is used.
        return SearchPrefs.fontScale > 0 ? SearchPrefs.fontScale : 1f;
    }

    /**
     * Restores the user's purchases, with a progress dialog and the result's dialog. With
     * forceShowUi the caller's listener handles an empty result instead of the "nothing to
     * restore" dialog.
     */
    public static void restorePurchases(ActionBarActivity activity, boolean forceShowUi,
                                        PurchaseRestorer.RestoreResultListener listener) {
        PurchaseRestorer.getInstance().restoreInternal(activity, false,
                AppUtils.getAccountState(activity).accounts, forceShowUi, listener);
    }

    /** The argument an article screen reads its item from. */
    public static final String ITEM_KEY = "item";

    /** Arguments of an article screen that shows item. */
    public static Bundle createItemArguments(WordItem item) {
        return createItemArguments(item, new Bundle());
    }

    /** Adds the item to arguments (which may hold "flags"). */
    public static Bundle createItemArguments(WordItem item, Bundle arguments) {
        arguments.putSerializable(ITEM_KEY, item);
        return arguments;
    }

    /** The item of an article screen's arguments; null for none. */
    public static WordItem getItem(Bundle arguments) {
        // Null arguments give null instead of an exception.
        return arguments == null ? null : (WordItem) arguments.getSerializable(ITEM_KEY);
    }

    /** Opens the phone's article screen with item. */
    public static void openTranslation(Activity activity, WordItem item) {
        activity.startActivity(new Intent(activity, TranslationActivity.class).putExtras(createItemArguments(item)));
    }

    /** The label of the Restore purchases action, as messages name it. */
    public static String getRestorePurchasesLabel(Context context) {
        return context.getString(R.string.menu_restore_purchases);
    }

    /**
     * Checks a downloaded dictionary file against the catalog's component: the file must open as a
     * dictionary whose major version is the component's version. The callback gets the answer.
     */
    public static void validateDictionaryFile(Component component, ComponentInfo file,
            Transformer<Boolean, ?> callback, Activity activity) {
        boolean valid = false;
        if (file != null) {
            JNIEngine engine = new JNIEngine();
            try {
                engine.open(file.path, 0, 0);
                // The major version is compared as text, so component.version must hold just that
                // number, with no minor part.
                valid = String.valueOf(engine.jni.getDictionaryMajorVersion(engine.getHandle())).equals(component.version);
            } catch (IOException | RuntimeException e) {
                valid = false;
            } finally {
                engine.close();
            }
        }
        // The callback is called once, on the calling thread, for every outcome. A null file gives
        // false.
        callback.convert(valid);
    }

    /**
     * Opens the product's dictionary when the user may use it, else its product screen, where it is
     * bought, or, bought and its full base not downloaded yet, downloaded.
     */
    public static void openDictionaryOrPurchase(Activity activity, Product2 product) {
        // Only a product the user may use whose full dictionary is missing goes straight to its
        // product screen. Every other case, including a null product, is handed to navigate
        // unchanged.
        if (product != null && product.isAvailable() && PurchaseFlow.getInstance().getDownloadState(product,
                product.findDictionary(false)) == PurchaseFlow.DownloadState.MISSED) {
            DialogUtils.startActivity(activity, new Intent(activity, ProductActivity.class)
                    .putExtra(ProductActivity.EXTRA_PRODUCT_ID, product.id), ActivityNavigator.MY_DICTIONARIES_PRODUCT);
            return;
        }
        DialogUtils.navigate(null, activity, ActivityNavigator.MY_DICTIONARIES_PRODUCT, product);
    }

    /** A list row's background: the colour, and the pressed shade while touched. */
    public static Drawable getItemBackground(Context context, int color) {
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first state that
        // matches.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getResources().getColor(R.color.drawer_pressed)));
        // The empty state set matches every state, so it must stay last as the fallback.
        background.addState(new int[0], new ColorDrawable(color));
        return background;
    }
}
