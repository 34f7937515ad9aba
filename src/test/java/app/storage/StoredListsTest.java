/*
 * Tests history, favourites, notes and flash cards through their screens on the sample dictionary,
 * which is opened fresh before each test. Setup clears the launch controller by reflection,
 * releases the word stores, empties the database helpers and FileProvider's root cache, then opens
 * the first standard product. Screens started through start are kept, destroyed after the test,
 * and followed by the controller's shutdown. Lists are filled through the controller, the stores
 * or an article screen's menu, then read row by row on screens reached from catalogue drawer rows.
 * Exports are read back by gunzipping their files, and imports are fed through a faked
 * file-chooser result.
 */
package app.storage;

import static testutil.FreshApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.common.tasks.ContentController;
import app.core.content.model.FavoriteItem;
import app.dialog.CommonDialog;
import app.dictionary.core.WordSearchController;
import app.flashcards.FlashcardData;
import app.flashcards.FlashcardLoader;
import app.flashcards.card.CardItem;
import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.ui.flow.DictionaryLaunchInfo;
import app.vending.billing.BillingService;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.Utils;
import com.torvibex.container.flashcard.ui.FCMainActivity;
import com.torvibex.container.notes.Note;
import com.torvibex.dictionary.FavoritesActivity;
import com.torvibex.dictionary.HistoryActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.NotesActivity;
import com.torvibex.dictionary.TranslationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import testutil.FreshApp;

/**
 * History, favourites, notes, flash cards and the rebuild of the stored lists, on the shipped
 * sample dictionary (demo base: advice, decision, go, heavy, make, rain, take).
 */
@RunWith(RobolectricTestRunner.class)
public class StoredListsTest {
    /**
     * The controller is the one the current open created. It is replaced by buy, so helpers always
     * use the full base after a purchase.
     */
    private Product2 product;
    private WordSearchController controller;
    /**
     * Every activity started through start is kept here so that close can destroy it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void openSample() throws Exception {
        Field field = LaunchApplication.class.getDeclaredField("controller");
        field.setAccessible(true);
        // The controller field is static, set here with a null target, and cleared so the open
        // below builds a new controller.
        field.set(null, null);
        AppWordStores.getInstance().release();
        DatabaseHelper.helpers.clear();
        // Each test has its own files directory; FileProvider keeps the first one it saw.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The first standard product is the sample dictionary that all the tests open.
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
        open();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            // Screens are destroyed before the controller is shut down, so no open screen is still
            // using it.
            screen.destroy();
        }
        controller.shutdown();
        BillingService.Stub.Proxy.clearOwned();
    }

    /** Starts a screen, which the test closes at its end. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        screens.add(started);
        return started.get();
    }

    private void open() {
        LaunchApplication.instance.openDictionary(product, DictionaryLaunchInfo.forProduct(product), false);
        controller = LaunchApplication.getCurrentController();
    }

    private void buy() throws Exception {
        // After the full base is bought, the dictionary is opened again so the controller and
        // entry lookups point at the full base.
        FreshApp.buyFullBase(product);
        open();
    }

    private WordItem entry(String word) {
        Dictionary dictionary = controller.getDefaultDictionary();
        // Selecting word list 0 and resetting the selection each time keeps an earlier lookup from
        // affecting which item getItem returns.
        dictionary.selectWordlist(0);
        dictionary.resetWordSelection();
        return dictionary.getItem(word, -1, false, false);
    }

    /** Looks a word up as the words screen does, then waits a little so times differ. */
    private void lookUp(String word) throws Exception {
        controller.lookUpWord(entry(word));
        // History and favourites are ordered by time, so keeping consecutive stamps apart makes
        // the newest-first orders checked below deterministic.
        Thread.sleep(5);
    }

    private static List<String> rows(ListView list) {
        // Idling first applies adapter changes posted to the main thread. Rows are headword texts,
        // or FavoriteItem names, which include folders.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            words.add(item instanceof WordItem ? ((WordItem) item).getText()
                    : ((FavoriteItem) item).name);
        }
        return words;
    }

    /** Opens the screen a drawer row leads to, from the catalogue screen. */
    private Intent drawerRow(ActivityNavigator row) {
        CatalogoActivity catalog = start(CatalogoActivity.class, null);
        // Opens the drawer group at the row's position; the intent it starts is returned, and the
        // test starts that screen itself.
        catalog.drawer.open(catalog.drawer.adapter.getGroup(catalog.drawer.adapter.getGroupPosition(row)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(catalog).getNextStartedActivity();
    }

    /** The article screen of a headword, as the words screen opens it, once its article is loaded. */
    private TranslationActivity article(String word) throws Exception {
        TranslationActivity article = start(TranslationActivity.class, new Intent(LaunchApplication.instance,
                TranslationActivity.class).putExtras(Utils.createItemArguments(entry(word))));
        WebView view = article.translationFragment.getArticleController().webView;
        // Robolectric's WebView renders nothing and raises no page events. So the test waits until
        // the headword's span appears in the loaded HTML and then calls onPageFinished by hand, so
        // the article screen treats the page as loaded.
        waitFor(() -> html(view).contains("<span class=\"S0\">" + word + "</span>"));
        shadowOf(view).getWebViewClient().onPageFinished(view, ContentController.BASE_URL);
        shadowOf(Looper.getMainLooper()).idle();
        return article;
    }

    private static void confirm(FragmentActivity activity) {
        // The first idle lets the confirmation dialog appear, and the second runs the action of
        // its positive button.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = DialogUtils.findDialog(activity);
        dialog.getDialog().findViewById(R.id.common_dialog_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(ListView list, int position) {
        // The listener is called directly, with no row view and with an id equal to the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static WordItem opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Opening a list row must start the article screen, and its "item" extra is the word that
        // was opened.
        assertEquals(TranslationActivity.class.getName(), intent.getComponent().getClassName());
        return (WordItem) intent.getSerializableExtra("item");
    }

    @Test
    public void historyListsLookupsNewestFirstOpensClearsAndRemoves() throws Exception {
        lookUp("heavy");
        lookUp("make");
        lookUp("rain");
        Intent intent = drawerRow(ActivityNavigator.HISTORY);
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = start(HistoryActivity.class, intent);
        ListView list = (ListView) history.list.listView;
        assertEquals(Arrays.asList("rain", "make", "heavy"), rows(list));

        list.performItemClick(list, 2, 2);
        assertEquals("heavy", opened(history).getText());
        assertEquals(Arrays.asList("heavy", "rain", "make"), rows(list));

        longPress(list, 1);
        confirm(history);
        assertEquals(Arrays.asList("heavy", "make"), rows(list));

        shadowOf(history).clickMenuItem(R.id.history_clear);
        confirm(history);
        assertEquals(Collections.emptyList(), rows(list));
    }

    @Test
    public void favouritesAddSortInFoldersAndRemove() throws Exception {
        // make is added from its article's menu and advice and rain from the store, in that order,
        // so the date order shows rain, advice, make.
        shadowOf(article("make")).clickMenuItem(R.id.favorites_add);
        for (String word : new String[]{"advice", "rain"}) {
            Thread.sleep(5);
            AppWordStores.getInstance().setFavourite(LaunchApplication.instance, entry(word), true);
        }
        Intent intent = drawerRow(ActivityNavigator.FAVORITES);
        FavoritesActivity favorites = start(FavoritesActivity.class, intent);
        ListView list = favorites.folderList.listView;
        assertEquals(Arrays.asList("rain", "advice", "make"), rows(list));
        shadowOf(favorites).clickMenuItem(R.id.favorites_sort_word_asc);
        assertEquals(Arrays.asList("advice", "make", "rain"), rows(list));
        // both directions of an order give the same order
        shadowOf(favorites).clickMenuItem(R.id.favorites_sort_word_desc);
        assertEquals(Arrays.asList("advice", "make", "rain"), rows(list));
        // Ascending date gives the same list as the initial order.
        shadowOf(favorites).clickMenuItem(R.id.favorites_sort_date_asc);
        assertEquals(Arrays.asList("rain", "advice", "make"), rows(list));

        shadowOf(favorites).clickMenuItem(R.id.favorites_new_folder);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.favorites_folder_name)).setText("Weather");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new folder is listed above the words and is checked at position 0.
        assertEquals(Arrays.asList("Weather", "rain", "advice", "make"), rows(list));
        assertEquals(0, list.getCheckedItemPosition());

        // Opening the folder shows its own empty list with its name as the title. Adding to
        // favorites.path puts heavy inside it, and back returns to the top level.
        list.performItemClick(list, 0, 0);
        assertEquals(Collections.emptyList(), rows(list));
        assertEquals("Weather", favorites.getTitle().toString());
        favorites.store.addItemTo(entry("heavy"), favorites.path);
        assertEquals(Arrays.asList("heavy"), rows(list));
        favorites.onBackPressed();
        assertEquals(Arrays.asList("Weather", "rain", "advice", "make"), rows(list));

        list.performItemClick(list, 3, 3);
        assertEquals("make", opened(favorites).getText());
        // Row 3 is make, so the long press and confirm leave the folder, rain and advice.
        longPress(list, 3);
        confirm(favorites);
        assertEquals(Arrays.asList("Weather", "rain", "advice"), rows(list));
    }

    @Test
    public void notesAreListedOpenExportAndImportBack() throws Exception {
        writeNote("heavy", "heavy rain, heavy traffic");
        writeNote("make", "make a decision");
        NotesActivity notes = start(NotesActivity.class, drawerRow(ActivityNavigator.NOTES));
        // The notes screen's controller is the last one added, since start has just registered it.
        ActivityController<?> notesScreen = screens.get(screens.size() - 1);
        ListView list = (ListView) notes.list.listView;
        assertEquals(Arrays.asList("make", "heavy"), rows(list));
        assertEquals("heavy rain, heavy traffic", notes.adapter.details.get(1));
        list.performItemClick(list, 1, 1);
        assertEquals("heavy", opened(notes).getText());
        // shown again: the opened note is the newest, with the text it was given on the article screen
        writeNote("heavy", "heavy rain");
        // Takes the screen through a full stop and return, as when the user comes back from the
        // article screen.
        notesScreen.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("heavy", "make"), rows(list));
        assertEquals("heavy rain", notes.adapter.details.get(0));

        shadowOf(notes).clickMenuItem(R.id.transfer_export);
        File exported = new File(notes.getFilesDir(), "export/notes_Sample_English_Collocations_Dictionary.bin");
        JSONObject json = new JSONObject(gunzip(exported));
        assertEquals("heavy", json.getJSONArray(product.id).getJSONObject(0).getString("word"));
        assertEquals(1122, shadowOf(notes).getNextStartedActivityForResult().requestCode);

        // Notes are deleted straight from the table, so reload is needed before the list shows
        // them gone.
        DialogUtils.getNotesDatabase(notes).getWritableDatabase().delete("notes", null, null);
        notes.reload();
        assertEquals(Collections.emptyList(), rows(list));
        // Importing the exported file brings both notes back, and heavy keeps its newer text.
        importFile(notes, Uri.fromFile(exported));
        waitFor(() -> rows(list).size() == 2);
        assertEquals("heavy rain", notes.adapter.details.get(rows(list).indexOf("heavy")));

        // A file keyed by a dictionary other than the open product's is refused with the
        // wrong-file message.
        importFile(notes, gzip(notes, "{\"other_dictionary\": [{\"word\": \"go\", \"note\": \"x\"}]}"));
        waitFor(() -> DialogUtils.findDialog(notes) != null);
        assertEquals(notes.getString(R.string.notes_import_file_wrong),
                ((CommonDialog) DialogUtils.findDialog(notes)).args.message);
    }

    /** Writes a note on the headword's entry from its article screen's menu. */
    private void writeNote(String word, String text) throws Exception {
        // Each note opens a new article screen, which close destroys along with the rest.
        shadowOf(article(word)).clickMenuItem(R.id.note);
        AlertDialog noteDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) noteDialog.findViewById(R.id.note_text)).setText(text);
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flashCardsShowBothSidesExportAndImport() throws Exception {
        // Flash cards run on the bought full base, and the card list is emptied so only the card
        // added here exists.
        buy();
        FlashcardData data = LaunchApplication.getFlashcardData();
        data.cards.clear();
        TranslationActivity article = article("heavy");
        shadowOf(article).clickMenuItem(R.id.flashcards_add);
        FCMainActivity cards = start(FCMainActivity.class, drawerRow(ActivityNavigator.FLASHCARDS));
        WebView card = cards.cardList.cardView;
        waitFor(() -> html(card).contains("<h2>heavy</h2>"));
        // A touch release at (0, 0) turns the card from the word on the front to its back.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // the back is the article's text, without links or pictures
        waitFor(() -> html(card).contains("rain") && !html(card).contains("<"));
        // a reload waits for the load it replaces to end
        data.cards.get(0).state = CardItem.State.NEW;
        // The first reload is started on a new loader and its thread is kept. Once resetInstance
        // returns, that thread must be dead, which shows the reset waited for the load.
        FlashcardLoader.resetInstance().loadAll(data.cards);
        Thread replaced = FlashcardLoader.instance.loaderThread;
        FlashcardLoader.resetInstance();
        assertFalse(replaced.isAlive());

        shadowOf(cards).clickMenuItem(R.id.transfer_export);
        // Export starts a chooser whose EXTRA_INTENT is an ACTION_SEND share, with the file as a
        // content stream from the app's export authority.
        Intent share = shadowOf(cards).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.oup.elt.collocations.export", stream.getAuthority());
        File exported = new File(cards.getFilesDir(), "export/flashcards_Sample_English_Collocations_Dictionary.bin");
        assertEquals("heavy", new JSONObject(gunzip(exported)).getJSONArray(product.id).getJSONObject(0).getString("word"));

        data.cards.clear();
        // Importing the exported file into an emptied card list restores the single heavy card.
        importFile(cards, Uri.fromFile(exported));
        waitFor(() -> data.cards.size() == 1);
        assertEquals("heavy", data.cards.get(0).word);

        // a product the catalogue does not have
        importFile(cards, gzip(cards, "{\"catalog\": \"sample_catalog\", \"other_dictionary\": []}"));
        waitFor(() -> DialogUtils.findDialog(cards) != null);
        assertEquals(cards.getString(R.string.flashcard_import_file_wrong),
                ((CommonDialog) DialogUtils.findDialog(cards)).args.message);

        // Removing the card from the article's menu empties the list again.
        shadowOf(article).clickMenuItem(R.id.flashcards_del);
        assertEquals(0, data.cards.size());
    }

    private static String html(WebView view) {
        // Returns an empty string until the view has loaded any data, so waitFor conditions can
        // call contains before the first load.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void storedListsAreRebuiltWhenTheFullBaseReplacesTheDemo() throws Exception {
        lookUp("heavy");
        AppWordStores.getInstance().setFavourite(LaunchApplication.instance, entry("take"), true);
        LaunchApplication.getFlashcardData().add(entry("heavy"));
        // The note is stored with the demo base's global index of take, which the rebuild must map
        // onto the full base.
        DialogUtils.getNotesDatabase(LaunchApplication.instance).getNotesDao().saveNotes(
                Arrays.asList(new Note("take", 0, entry("take").getGlobalIndex(), "take a break")));
        // The demo base lists heavy as its 4th entry and take as its 7th; the full base as its 7th
        // and 14th, where the demo's positions hold "do" and "heavy".
        buy();
        // Each list must still show the same headwords after the purchase. This holds only if the
        // stored entries were moved to their full-base positions rather than kept at the demo's
        // positions.
        HistoryActivity history = start(HistoryActivity.class, null);
        assertEquals(Arrays.asList("heavy"), rows((ListView) history.list.listView));
        FavoritesActivity favorites = start(FavoritesActivity.class, null);
        assertEquals(Arrays.asList("take"), rows(favorites.folderList.listView));
        NotesActivity notes = start(NotesActivity.class, drawerRow(ActivityNavigator.NOTES));
        assertEquals(Arrays.asList("take"), rows((ListView) notes.list.listView));
        FCMainActivity cards = start(FCMainActivity.class, drawerRow(ActivityNavigator.FLASHCARDS));
        waitFor(() -> html(cards.cardList.cardView).contains("<h2>heavy</h2>"));
    }

    /** Picks a file as the file chooser answers the import's request. */
    private static void importFile(Activity activity, Uri file) {
        shadowOf(activity).clickMenuItem(R.id.transfer_import);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser started for the import must wrap an ACTION_GET_CONTENT request. The picked
        // file is then returned as the data of a RESULT_OK answer.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
    }

    private static String gunzip(File file) throws Exception {
        // Decompresses an exported file and reads it all as text, for parsing as JSON.
        return DialogUtils.readAll(new GZIPInputStream(new FileInputStream(file)));
    }

    private static Uri gzip(Activity activity, String json) throws Exception {
        // The same cache file is reused and overwritten on each call.
        File file = new File(activity.getCacheDir(), "picked.bin");
        OutputStream out = new GZIPOutputStream(new FileOutputStream(file));
        out.write(json.getBytes("UTF-8"));
        // Closing the stream writes the gzip trailer, without which the import would read a
        // truncated stream.
        out.close();
        return Uri.fromFile(file);
    }
}
