package app.purchase;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.catalog.CatalogFilter;
import app.dialog.CommonDialog;
import app.dialog.ConfirmDialog;
import app.catalog.ExtraHandler;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerItem;
import app.purchase.util.AppUtils;
import app.ui.flow.DictionaryLaunchInfo;

import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.ProductActivity;
import com.torvibex.dictionary.LaunchApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import android.content.SharedPreferences;
import app.catalog.Component;
import app.dictionary.core.SearchPrefs;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import java.util.LinkedHashSet;
import java.util.Set;
import app.dialog.DialogReceiver;

/**
 * Helpers for dialogs, screens and the catalog's data.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** The strings of a JSON array; null for no array. */
    public static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    /** Reads a stream whole as UTF-8 and closes it. */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Tells the handler of each key of the object; nothing for no object. */
    public static void forEachKey(JSONObject source, ExtraHandler handler) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            handler.addItems(keys.next(), source);
        }
    }

    /**
     * Opens the screen of a navigation target, with its data (a catalog filter, a product, an info
     * page). The drawer passes the row it came from.
     */
    public static void navigate(DrawerItem item, Activity activity, ActivityNavigator target, Object data) {
        switch (target) {
            case CATALOGUE:
            case FIND_DICTIONARY:
                openCatalog(activity, CatalogFilter.FilterType.ALL, target);
                break;
            case FIND_DICTIONARY_STATE:
                openCatalog(activity, (CatalogFilter.FilterType) data, target);
                break;
            case MY_DICTIONARIES_MANAGE:
            case MY_DICTIONARY_MANAGE:
                openCatalog(activity, CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS, target);
                break;
            case MY_DICTIONARIES:
            case MY_DICTIONARIES_PRODUCT:
                openProduct(activity, data instanceof Product2 ? (Product2) data : LaunchApplication.getCurrentProduct(), target);
                break;
            case INFO_RATE_APP:
                AppUtils.openMarket(activity, activity.getPackageName());
                break;
            default:
                break;
        }
    }

    /** The catalog showing a filter: this screen when it is the catalog, else a new one. */
    static void openCatalog(Activity activity, CatalogFilter.FilterType filter, ActivityNavigator target) {
        if (activity instanceof CatalogoActivity) {
            ((CatalogoActivity) activity).showFilter(filter);
        } else {
            startActivity(activity, new Intent(activity, CatalogoActivity.class)
                    .putExtra(CatalogoActivity.EXTRA_FILTER, filter), target);
        }
    }

    /** A product the user may use opens its dictionary; any other its product screen. */
    static void openProduct(Activity activity, Product2 product, ActivityNavigator target) {
        if (product == null) {
            product = ProductCatalog.getInstance().getStandardProducts().get(0);
        }
        if (product.isAvailable()) {
            DictionaryLaunchInfo.launch(product, false);
        } else {
            startActivity(activity, new Intent(activity, ProductActivity.class)
                    .putExtra(ProductActivity.EXTRA_PRODUCT_ID, product.id), target);
        }
    }

    /** Starts a screen, telling it which navigation target opened it (extra "w"). */
    public static void startActivity(Activity activity, Intent intent, ActivityNavigator target) {
        activity.startActivity(intent.putExtra("w", target));
    }

    /** The dialog the screen shows, if any. */
    public static DialogFragment findDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** A message with an OK button. */
    public static void showMessage(FragmentActivity activity, String message) {
        new ConfirmDialog().show(activity, new ConfirmDialog.ConfirmArgs().setMessage(message)
                .setButtons(CommonDialog.ButtonSpec.OK), null);
    }

    // Members the dictionary core uses.

    /** The app's own settings (the default preference file). */
    public static SharedPreferences getPreferences() {
        return SearchPrefs.getDefaultSettings(LaunchApplication.instance);
    }

    /** The languages (ISO codes) of the dictionary's lists, for which the product may have add-on bases. */
    public static Set<String> getComponentIds(Product2 product, Dictionary dictionary) {
        Set<String> ids = new LinkedHashSet<>();
        for (int index : dictionary.getWordlistManager().getDictionaryIndexes()) {
            app.dictionary.core.DictionaryPair pair = dictionary.getPair(index);
            if (pair.source != null) {
                ids.add(pair.source.code);
            }
            if (pair.target != null) {
                ids.add(pair.target.code);
            }
        }
        return ids;
    }

    /** Whether a component of the product is in the app or downloaded. */
    public static boolean isInstalled(Product2 product, Component component) {
        PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(product, component);
        return state == PurchaseFlow.DownloadState.ASSETS || state == PurchaseFlow.DownloadState.DOWNLOADED;
    }

    /** Whether a search row's sub-word state (Dictionary.checkSubwordsState) leaves it out: -1, unknown. */
    public static boolean shouldSkip(int subwordsState) {
        return subwordsState < 0;
    }

    /** The key an item is kept under in maps of items: its real list and global index. */
    public static String wordKey(WordItem item) {
        return item.getRealListIndex() + ":" + item.getGlobalIndex();
    }

    // Members Part 6 uses.

    /** Whether the words screen shows the article beside the list (the two-pane layout). */
    public static boolean isTablet;

    /**
     * A message with a confirming button (its text given) and Cancel; the action runs on
     * confirming. The receiver closes the dialog, after it heard the button (a dialog that closes
     * itself drops its receivers first).
     */
    public static void showConfirmDialog(FragmentActivity activity, String message, String confirmText, Runnable onConfirm) {
        ConfirmDialog.ConfirmArgs args = new ConfirmDialog.ConfirmArgs().setMessage(message)
                .setButtons(CommonDialog.ButtonSpec.positive(confirmText), CommonDialog.ButtonSpec.CANCEL);
        args.autoDismiss = false;
        DialogReceiver receiver = new DialogReceiver(android.content.DialogInterface.BUTTON_POSITIVE, onConfirm);
        receiver.dialog = new ConfirmDialog().show(activity, args, receiver);
    }
}
