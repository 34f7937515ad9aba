package app.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.AppSettingsBase;
import app.analytics.BuyAction;
import app.catalog.CatalogFilter;
import app.dialog.CommonDialog;
import app.dialog.ConfirmDialog;
import app.license.RateAppAction;
import app.catalog.ExtraHandler;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.handlers.DrawerActivityHelper;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerItem;
import app.ui.flow.DictionaryLaunchInfo;

import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.ProductActivity;
import com.torvibex.dictionary.LaunchApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.catalog.Component;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.SearchPrefs;
import app.dictionary.handlers.ContentLengthTask;
import app.dictionary.handlers.DownloadCallback;
import app.navigation.OpenFavoritesTask;
import app.navigation.OpenHistoryTask;
import app.purchase.license.LicenseProvider;
import app.storage.DatabaseHelper;
import app.storage.WordCursor;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.NewsActivity;
import com.torvibex.container.SettingsActivity;
import com.torvibex.container.Utils;
import com.torvibex.container.WissenwertesActivity;
import com.torvibex.container.flashcard.ui.FCMainActivity;
import com.torvibex.container.games.GamesActivity;
import com.torvibex.dictionary.AboutActivity;
import com.torvibex.dictionary.DownloadUtilsDialog;
import com.torvibex.dictionary.NotesActivity;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Helpers for dialogs, screens and the catalog's data.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** The strings of a JSON array; null for no array. */
    public static List<String> toStringList(JSONArray array) {
        // A missing array gives null, while an empty one gives an empty list.
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Non-string elements come back as their text.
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
            // read() returns -1 at the end of the stream. It cannot return 0 here, because the
            // buffer is never empty.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding fails.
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
            // The handler receives the whole object along with each key and reads the value
            // itself.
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
                // The plain Find dictionary row shows every product.
                openCatalog(activity, CatalogFilter.FilterType.ALL, target);
                break;
            case FIND_DICTIONARY_STATE:
                // data must be a FilterType here; anything else throws ClassCastException.
                openCatalog(activity, (CatalogFilter.FilterType) data, target);
                break;
            case MY_DICTIONARIES_MANAGE:
            case MY_DICTIONARY_MANAGE:
                openCatalog(activity, CatalogFilter.FilterType.BOUGHT_OR_HAS_ANY_DOWNLOADED_COMPONENTS, target);
                break;
            case MY_DICTIONARIES:
            case MY_DICTIONARIES_PRODUCT:
                // The group row carries no product, so it opens the current one.
                openProduct(activity, data instanceof Product2 ? (Product2) data : LaunchApplication.getCurrentProduct(), target);
                break;
            case INFO_RATE_APP:
                new RateAppAction(activity).onAction(0, null);
                break;
            case IVS_LOGIN:
                LicenseProvider.instance.createLoginDialog((ActionBarActivity) activity).show();
                break;
            case GAMES_DOAS_QUIZ: startActivity(activity, new Intent(activity, GamesActivity.class), target); break;
            case FAVORITES: new OpenFavoritesTask(activity, target).run(); break;
            case HISTORY: new OpenHistoryTask(activity, target).run(); break;
            case NOTES: startActivity(activity, new Intent(activity, NotesActivity.class), target); break;
            case FLASHCARDS: startActivity(activity, new Intent(activity, FCMainActivity.class), target); break;
            case SETTINGS: startActivity(activity, new Intent(activity, SettingsActivity.class), target); break;
            case INFO_NEWS: startActivity(activity, new Intent(activity, NewsActivity.class), target); break;
            case INFO: case INFO_SOFTWARE: WissenwertesActivity.openPage(activity, target, data); break;
            case INFO_ACKNOWLEDGEMENTS: startActivity(activity, new Intent(activity, AboutActivity.class), target); break;
            // Other targets do nothing.
            default:
                break;
        }
    }

    /** The catalog showing a filter: this screen when it is the catalog, else a new one. */
    static void openCatalog(Activity activity, CatalogFilter.FilterType filter, ActivityNavigator target) {
        // The catalog screen is reused instead of stacking a second one.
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
            // This requires at least one standard product; an empty list throws here.
            product = ProductCatalog.getInstance().getStandardProducts().get(0);
        }
        if (product.isAvailable()) {
            // The dictionary launch does not receive the target.
            DictionaryLaunchInfo.launch(product, false);
        } else {
            startActivity(activity, new Intent(activity, ProductActivity.class)
                    .putExtra(ProductActivity.EXTRA_PRODUCT_ID, product.id), target);
        }
    }

    /** Starts a screen, telling it which navigation target opened it (extra "w"). */
    public static void startActivity(Activity activity, Intent intent, ActivityNavigator target) {
        // Screens read the target back under the same key "w".
        activity.startActivity(intent.putExtra("w", target));
    }

    /** The dialog the screen shows, if any. */
    public static DialogFragment findDialog(FragmentActivity activity) {
        // The first showing dialog in the fragment manager's order wins. Fragments nested in other
        // fragments are not searched.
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
        // The LinkedHashSet keeps first-seen order and drops duplicates; for example, pairs en→de
        // and de→en give [en, de].
        Set<String> ids = new LinkedHashSet<>();
        for (int index : dictionary.getWordlistManager().getDictionaryIndexes()) {
            DictionaryPair pair = dictionary.getPair(index);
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
        // Only negative states are skipped; 0 and above are kept.
        return subwordsState < 0;
    }

    /** The key an item is kept under in maps of items: its real list and global index. */
    public static String wordKey(WordItem item) {
        // The separator keeps keys apart: list 1, index 23 gives "1:23", while list 12, index 3
        // gives "12:3".
        return item.getRealListIndex() + ":" + item.getGlobalIndex();
    }

    /** A product shown in a dialog, with the two things the dialog offers: its information and buying it. */
    public static class DialogTarget {
        public final Product2 product;

        public DialogTarget(Product2 product) {
            this.product = product;
        }

        /** Opens the product's screen. */
        public static void showInfo(DialogTarget target, ActionBarActivity activity) {
            activity.startActivity(new Intent(activity, ProductActivity.class)
                    .putExtra(ProductActivity.EXTRA_PRODUCT_ID, target.product.id));
        }

        /** Starts buying the product. */
        public static void showPurchase(DialogTarget target, ActionBarActivity activity) {
            PurchaseManager.getInstance().startPurchase(activity, target.product);
        }
    }

    /** Keeps a dialog, to close it later. */
    public static class DialogHolder {
        public Dialog dialog;

        public void dismiss() {
            // Calling dismiss() twice, or with no dialog held, is harmless.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /** Whether the screen is wider than high. */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Set on handheld devices, whose translation screen has a bottom toolbar. */
    public static boolean handheldMode;

    /**
     * Whether item's content is locked in the demo: the app is not licensed and the open (demo)
     * base does not hold the entry.
     */
    public static boolean isDemoLocked(WordItem item, Dictionary dictionary) {
        // Outside the demo, or with no item or dictionary, nothing is locked.
        if (!LaunchApplication.isDemo() || item == null || dictionary == null) {
            return false;
        }
        return dictionary.findWordIndex(item.getText()) < 0;
    }

    /** Whether a character is left out of a word a link searches for. */
    public static boolean isIgnored(char c) {
        // U+00AD is the soft hyphen and U+200B the zero-width space.
        return Character.isISOControl(c) || c == '\u00AD' || c == '\u200B';
    }

    /** The subject of mail sent from the app: its name. */
    public static String getMailSubject(Activity activity) {
        return activity.getString(activity.getApplicationInfo().labelRes);
    }

    /** Opens the mail app with a message (ActivityNotFoundException when there is none). */
    public static void sendMail(Activity activity, String address, String body, String subject) {
        // A null address leaves the recipient empty. ACTION_SENDTO with mailto offers only apps
        // that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address != null ? Uri.encode(address) : "")))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /** The letters of a word as the games spell it: accents dropped, nothing but letters kept. */
    public static String normalize(String word) {
        // NFD splits an accented letter into its base letter plus a combining mark. The mark is
        // not a letter and is dropped, so "é" becomes "e"; also "re-éd 2" becomes "reed".
        String decomposed = Normalizer.normalize(word, Normalizer.Form.NFD);
        StringBuilder letters = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (Character.isLetter(c)) {
                letters.append(c);
            }
        }
        return letters.toString();
    }

    /** The screen's window as it shows now (a screen not laid out yet gives the display's size). */
    public static Bitmap captureScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = root.getWidth() > 0 ? root.getWidth() : metrics.widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : metrics.heightPixels;
        // The bitmap is never smaller than 3 × 3, because createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 3), Math.max(height, 3),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A blurred copy of the bitmap: each pixel the mean of the square of the given radius around it. */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        // The first pass runs along rows (step 1, next row w); the second runs along columns
        // (length h, step w). Together they average a square.
        boxBlur(pixels, pass, w, h, radius, 1, w);
        // The second pass writes back into pixels, which therefore holds the result.
        boxBlur(pass, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One blur pass along lines of the given length; step moves along a line, next to the next line. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int next) {
        for (int line = 0; line < lines; line++) {
            int start = line * next;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so border pixels average fewer neighbours;
                // with radius 2, pixel 0 averages pixels 0 to 2. A negative radius leaves n at 0
                // and divides by zero.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    // >>> keeps the alpha byte from being sign-extended. Even at 255 per channel,
                    // the int sums stay far below overflow.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                // Integer division rounds each mean down.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** The items that are there, in order: the array without its empty places. */
    public static <T> List<T> collect(T[] items) {
        List<T> present = new ArrayList<>();
        for (T item : items) {
            if (item != null) {
                present.add(item);
            }
        }
        return present;
    }

    /** Asks whether to leave a game; yes closes the game's screen. */
    public static class ExitConfirmDialog extends Dialog {
        public ExitConfirmDialog(final Activity activity) {
            super(activity);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.exit_confirm_dialog);
            findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the screen finishes, so its window is not
                    // left on a finishing activity.
                    dismiss();
                    activity.finish();
                }
            });
            findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Whether the words screen shows the article beside the list (a tablet layout). */
    public static boolean tabletMode;
    /** Whether the picture grid scrolls back to its checked cell after a configuration change. */
    public static boolean reloadOnConfigChange;

    /** Tells the lists showing a word store (named by its cache key) that its rows changed. */
    public static void notifyChanged(String cacheKey) {
        WordCursor.notifyChanged(cacheKey);
    }

    /** The database of the current product's notes. */
    public static DatabaseHelper getNotesDatabase(Context context) {
        return DatabaseHelper.getInstance(context, LaunchApplication.getCurrentProduct());
    }

    /** The size of a picked file in bytes; -1 when it cannot be told. */
    public static long getFileSize(ContentResolver resolver, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // A directory or a missing file counts as unknown.
            return file.isFile() ? file.length() : -1;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            // A row with no SIZE value, or a null size, gives -1.
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
        } catch (RuntimeException e) {
            // A provider that refuses or fails the query also gives -1.
            return -1;
        } finally {
            Utils.closeCursor(cursor);
        }
    }

    /** Asks a yes/no question (with a heading, when title is set); yes runs onConfirm. */
    public static void showConfirmation(FragmentActivity activity, String title, CharSequence message, Runnable onConfirm) {
        ConfirmDialog.ConfirmArgs args = new ConfirmDialog.ConfirmArgs().setTitle(title);
        // message must not be null.
        args.setMessage(message.toString());
        args.setButtons(CommonDialog.ButtonSpec.YES, CommonDialog.ButtonSpec.NO);
        // The receiver dismisses the dialog itself: a dialog that dismisses itself on a click
        // drops its receivers (in onDismiss) before it reports the click.
        args.autoDismiss = false;
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(activity, args, new ConfirmationReceiver(dialog, onConfirm));
    }

    /** Closes a confirmation when one of its buttons is pressed, running its action for yes. */
    static final class ConfirmationReceiver extends BroadcastReceiver {
        final DialogFragment dialog;
        final Runnable onConfirm;

        ConfirmationReceiver(DialogFragment dialog, Runnable onConfirm) {
            this.dialog = dialog;
            this.onConfirm = onConfirm;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only button events are handled; other listener events are ignored.
            if (CommonDialog.BUTTONS_KEY.equals(CommonDialog.getListenerType(intent))) {
                // Every button closes the dialog, and it closes before the action runs.
                dialog.dismiss();
                // A missing extra reads 0, which is not BUTTON_POSITIVE (-1), so it never counts
                // as yes.
                if (intent.getIntExtra(CommonDialog.BUTTON_TYPE_KEY, 0) == DialogInterface.BUTTON_POSITIVE) {
                    onConfirm.run();
                }
            }
        }
    }

    /** Puts an analytics event's label into its parameters, when there is one. */
    public static void addLabel(Bundle params, String label) {
        // A null or empty label adds nothing.
        if (!TextUtils.isEmpty(label)) {
            params.putString("label", label);
        }
    }

    /** Puts the campaign URI the app was installed from into an event's parameters, when known. */
    public static void addReferredUri(Bundle params, String referredUri) {
        if (!TextUtils.isEmpty(referredUri)) {
            params.putString("referred_uri", referredUri);
        }
    }

    /** Puts the product an event is about into its parameters. */
    public static void addItemParams(Bundle params, AppSettingsBase product) {
        params.putString("product_id", product.id);
        params.putString("product_name", product.name);
        params.putString("brand_name", product.brand);
    }

    /** How an event's buy step names the way to the product. */
    public static String getAccessType(BuyAction action) {
        // Locale.ROOT keeps the lower-casing independent of the device language; a constant AB_CD
        // gives "ab_cd". A null action gives null.
        return action == null ? null : action.name().toLowerCase(Locale.ROOT);
    }

    /** Whether the screen is an extra-large one (a 10-inch tablet's). */
    public static boolean isLarge = (Resources.getSystem().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

    /** Whether the screen is a large one (a tablet's). */
    public static boolean isLargeScreen() {
        int size = LaunchApplication.getAppResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants rise from small to extra-large, so an extra-large screen also counts.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A flag of the app's preferences. */
    public static boolean getBooleanPref(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /** Whether a flag of the app's preferences is set. */
    public static boolean isPrefSet(String key) {
        // This is the same as getBooleanPref(key, false).
        return getPreferences().getBoolean(key, false);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short message that goes with an icon (a drawable). The toast shows the text: since API 30
     * a toast with a view of its own is not shown from the background.
     */
    public static void showToast(Context context, String text, int icon) {
        showToast(context, text);
    }

    /** The list options the manager's dictionaries work with: those of its main dictionary. */
    public static Map<Integer, Integer> getDictionaryOptions(DictionaryManager manager) {
        return manager.primaryDictionary.listOptions;
    }

    /** Fails at once where a value the code relies on is missing. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * A message with a confirming button (its text given) and Cancel; the action runs on
     * confirming. The receiver closes the dialog after it heard the button.
     */
    public static void showConfirmDialog(FragmentActivity activity, String message, String confirmText, Runnable onConfirm) {
        ConfirmDialog.ConfirmArgs args = new ConfirmDialog.ConfirmArgs().setMessage(message)
                .setButtons(CommonDialog.ButtonSpec.positive(confirmText), CommonDialog.ButtonSpec.CANCEL);
        // The receiver closes the dialog, as in showConfirmation.
        args.autoDismiss = false;
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(activity, args, new ConfirmationReceiver(dialog, onConfirm));
    }

    /**
     * A message, under a heading where title is not null, with one button (its text given) that
     * runs the action; cancelable tells whether Back closes the dialog.
     */
    public static void showOptionDialog(FragmentActivity activity, String title, String message, boolean cancelable,
                                        String buttonText, Runnable onClick) {
        ConfirmDialog.ConfirmArgs args = new ConfirmDialog.ConfirmArgs().setTitle(title);
        args.setMessage(message).setButtons(CommonDialog.ButtonSpec.positive(buttonText));
        // A non-cancelable dialog closes only through its button.
        args.cancelable = cancelable;
        args.autoDismiss = false;
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(activity, args, new ConfirmationReceiver(dialog, onClick));
    }

    /** An error: its heading and message, with an OK button. */
    public static void showErrorDialog(FragmentActivity activity, String title, String message) {
        new ConfirmDialog().show(activity, new ConfirmDialog.ConfirmArgs().setTitle(title)
                .setMessage(message).setButtons(CommonDialog.ButtonSpec.OK), null);
    }

    /**
     * Downloads url (absolute, or relative to the download server's address) into file in the
     * download dialog, which tells the receiver the outcome. With size unknown (0 or less) the
     * server is asked for it first.
     */
    public static void showDownloadDialog(FragmentActivity activity, String url, File file, long size,
                                          DownloadUtilsDialog.Receiver receiver) {
        String address;
        try {
            // With no base set, url must be absolute.
            String base = System.getProperty(PurchaseFlow.BASE_URL_PROPERTY);
            // A relative url is resolved against the base: a base path ending in "a/" with url "b"
            // gives ".../a/b", while without the trailing slash the result is ".../b".
            address = (base == null ? new URL(url) : new URL(new URL(base), url)).toString();
        } catch (MalformedURLException e) {
            // no server to ask
            receiver.onConnectionUnavailable(null);
            return;
        }
        // A known size starts the download at once; otherwise the server is asked for the length
        // first.
        if (size > 0) {
            DownloadUtilsDialog.show(activity, address, file, size, receiver);
        } else {
            new ContentLengthTask(address,
                    new DownloadCallback(activity, address, file, receiver)).execute();
        }
    }

    /** The article screens listening to a settings event, by the event's name. */
    public static final Map<String, List<DrawerActivityHelper>> settingsListeners = new HashMap<>();

    /** helper is told each time the settings event is reported. */
    public static void addSettingsListener(DrawerActivityHelper helper, String event) {
        List<DrawerActivityHelper> listeners = settingsListeners.get(event);
        if (listeners == null) {
            // A list is created the first time an event is listened to. Lists are never removed,
            // even when they become empty.
            settingsListeners.put(event, listeners = new ArrayList<>());
        }
        // Adding the same helper twice means it is told twice.
        listeners.add(helper);
    }

    public static void removeSettingsListener(DrawerActivityHelper helper) {
        for (List<DrawerActivityHelper> listeners : settingsListeners.values()) {
            // In each list, this removes only the first occurrence of the helper.
            listeners.remove(helper);
        }
    }

    /** Reports a settings event to every analytics tracker, and to the screens listening to it. */
    public static void trackEvent(String event) {
        // Trackers receive every event; screens receive only those they listen to.
        for (AnalyticsTracker tracker : LaunchApplication.trackers) {
            tracker.trackAction(event, null, null);
        }
        if (settingsListeners.containsKey(event)) {
            // The listeners are iterated over a copy, so a screen can add or remove listeners
            // during the callback without a ConcurrentModificationException.
            for (DrawerActivityHelper helper : new ArrayList<>(settingsListeners.get(event))) {
                helper.onSettingChanged(event);
            }
        }
    }
}
