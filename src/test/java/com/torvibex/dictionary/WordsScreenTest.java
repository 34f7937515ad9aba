/*
 * Robolectric tests of the words screen on the sample dictionary, opened by startWordsScreen
 * through the launcher, the catalog and the product screen. Each test starts a fresh app and takes
 * the catalog's first standard product; afterwards the current controller is shut down and the
 * billing proxy forgets what it was told is owned. Tests act like a user through static helpers:
 * chooseSearchType and type change the search and wait until the fragment's pendingListTask is
 * null, tap taps a row, and rows and texts read back the list and the shown texts. Between steps,
 * idle moves the main looper's clock by seconds, so posted and delayed work runs without real
 * waiting.
 */
package com.torvibex.dictionary;

import static testutil.FreshApp.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.catalog.Component;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.list.SuggestionItem;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.search.PictureDictionaryFragment;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ResultView;
import app.dictionary.ui.AppSettings;
import app.input.InputType;
import app.purchase.DialogUtils;
import app.purchase.FileChecks;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.tasks.ResultCallback;
import app.vending.billing.BillingService;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.OnStartPrivacyPolicyActivity;
import com.torvibex.container.ProductActivity;
import com.torvibex.container.Utils;
import com.torvibex.vending.PurchaseActivity;

import org.json.JSONObject;
import testutil.FreshApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The words screen on the shipped sample dictionary (its demo base: advice, decision, go, heavy,
 * make, rain, take), reached from the launcher through the catalog and the product screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WordsScreenTest {
    /**
     * The catalog's first standard product; its id is used to mark ownership and to place the
     * two-direction base.
     */
    private Product2 product;

    @Before
    public void freshApp() throws Exception {
        FreshApp.start();
        product = ProductCatalog.getInstance().getStandardProducts().get(0);
    }

    @After
    public void close() {
        LaunchApplication.getCurrentController().shutdown();
        // Clears the purchases set in the billing proxy, so ownership does not carry into the next
        // test.
        BillingService.Stub.Proxy.clearOwned();
    }

    @Test
    public void typingMovesTheListToTheNearestHeadwordAndATapOpensItsArticle() throws Exception {
        DictionaryWordsFragment list = openWordsScreen().wordsFragment;
        type(list, "hea");
        // Typing moves the checked row to the nearest headword; for hea that is heavy.
        int nearest = list.listView.getCheckedPosition();
        assertEquals("heavy", list.listView.getItem(nearest).getText());

        ListView rows = (ListView) list.listView.listView;
        rows.performItemClick(null, nearest, nearest);
        // the row keeps its word class
        assertTrue(texts(list.listView.getAdapter().getView(nearest, null, rows)).contains("adjective"));
        // On this screen size the tap starts TranslationActivity, and that intent is then used to
        // build the article screen.
        Intent article = shadowOf(list.wordsActivity).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), article.getComponent().getClassName());
        TranslationFragment shown = Robolectric.buildActivity(TranslationActivity.class, article).setup().get().translationFragment;
        // Polls until the WebView's last loaded data holds heavy in a style S0 span.
        waitFor(() -> {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(shown.getArticleController().webView).getLastLoadDataWithBaseURL();
            return page != null && page.data.contains("<span class=\"S0\">heavy</span>");
        });
    }

    @Test
    public void theCollocationsSearchIsBoughtThenListsTheEntriesWhoseArticlesHoldTheWords() throws Exception {
        DictionaryWordsFragment list = openWordsScreen().wordsFragment;
        // not owned: the mode button offers the purchase
        list.modeButton.performClick();
        idle();
        // The dialog from the mode button must offer the full_search_buy text; its positive button
        // starts PurchaseActivity for a result.
        DialogFragment prompt = DialogUtils.findDialog(list.wordsActivity);
        assertTrue(texts(prompt.getDialog().getWindow().getDecorView()).contains(list.getString(R.string.full_search_buy)));
        prompt.getDialog().findViewById(R.id.common_dialog_btn_positive).performClick();
        idle();
        // Searched for in the queue of intents started for a result, since other starts may be
        // queued before it.
        Intent purchase = startedForResult(list.wordsActivity, PurchaseActivity.class);
        assertNotNull(purchase);
        // Until a purchase result arrives, the mode stays on headword search.
        assertEquals(InputType.HEADWORD, list.searchMode);

        // billing reports it bought: the collocations search is on
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        // Ownership is set first, so the product is owned when RESULT_OK is handled; the mode then
        // becomes COLLOCATIONS_FTS.
        shadowOf(list.wordsActivity).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(InputType.COLLOCATIONS_FTS, list.searchMode);
        type(list, "heavy rain");
        // In this mode a query of several words lists the entries whose articles hold the words.
        assertEquals(Arrays.asList("heavy", "rain"), rows(list));
        // word forms: the shipped morphology base gives "heavier" its base form
        type(list, "heavier rain");
        assertEquals(Arrays.asList("heavy", "rain"), rows(list));
    }

    @Test
    public void wildcardSimilarAndAnagramSearchesListTheirMatchesAndNoMatchOffersTheNearestWords() throws Exception {
        DictionaryWordsFragment list = openWordsScreen().wordsFragment;
        // Each search type is picked through the chooser and then queried: *ke matches make and
        // take, hevy is similar to heavy, and kame is an anagram of make.
        chooseSearchType(list, InputType.WILDCARD);
        type(list, "*ke");
        assertEquals(Arrays.asList("make", "take"), rows(list));
        chooseSearchType(list, InputType.SIMILAR);
        type(list, "hevy");
        assertEquals(Arrays.asList("heavy"), rows(list));
        chooseSearchType(list, InputType.ANAGRAM);
        type(list, "kame");
        assertEquals(Arrays.asList("make"), rows(list));

        // The anagram mode is still on; advise has no match, so the empty view names the query.
        type(list, "advise");
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals("Nothing found for \"advise\".", ((TextView) list.emptyView.findViewById(R.id.empty)).getText().toString());
        // did you mean
        assertTrue(list.listView.getItem(0) instanceof SuggestionItem);
        // Row 0 is a SuggestionItem, which rows() skips; the word after it is the nearest word
        // offered, advice, and the list header is hidden.
        assertEquals(Arrays.asList("advice"), rows(list));
        assertEquals(View.GONE, list.headerView.getVisibility());
        // qqqq has neither a match nor a nearest word, so the list holds no row at all.
        type(list, "qqqq");
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals(0, list.listView.getCount());
    }

    @Test
    public void theCatalogDrillsIntoItsChildrenBackGoesUpAndThePathShows() throws Exception {
        WordsActivity words = openWordsScreen();
        DictionaryWordsFragment list = words.wordsFragment;
        chooseSearchType(list, InputType.CONTENTS);
        // The contents mode lists the catalog's top categories, and each tap descends one level.
        assertEquals(Arrays.asList("Verbs", "Nouns", "Adjectives"), rows(list));
        tap(list, "Nouns");
        tap(list, "Ideas and actions");
        assertEquals(Arrays.asList("advice", "decision"), rows(list));
        View path = words.findViewById(R.id.path_bar);
        assertEquals(View.VISIBLE, path.getVisibility());
        // texts() joins without separators, so the slashes come from the texts of the path bar's
        // own views.
        assertEquals("Collocations by word class / Nouns / Ideas and actions", texts(path));

        // Back goes up one level, from Ideas and actions to the children of Nouns.
        words.onBackPressed();
        assertEquals(Arrays.asList("Ideas and actions", "Weather and travel"), rows(list));
        // the root crumb: a first tap selects it, a second goes back to it
        View root = ((ViewGroup) words.findViewById(R.id.path_crumbs)).getChildAt(0);
        root.performClick();
        assertEquals(Arrays.asList("Ideas and actions", "Weather and travel"), rows(list));
        root.performClick();
        assertEquals(Arrays.asList("Verbs", "Nouns", "Adjectives"), rows(list));
        assertEquals(View.GONE, path.getVisibility());
    }

    @Test
    public void aScreenOpenedAgainInBrowsingWithATypedWordShowsTheCatalog() throws Exception {
        DictionaryWordsFragment list = openWordsScreen().wordsFragment;
        type(list, "hea");
        chooseSearchType(list, InputType.CONTENTS);
        // The second openWordsScreen builds a new screen after a query was typed and Contents
        // chosen; it opens on the catalog root, not on the typed word.
        assertEquals(Arrays.asList("Verbs", "Nouns", "Adjectives"), rows(openWordsScreen().wordsFragment));
    }

    @Test
    public void theListAndSearchFollowTheOtherDirection() throws Exception {
        installTwoDirectionBase();
        WordsActivity words = openWordsScreen();
        DictionaryWordsFragment list = words.wordsFragment;
        // The list starts on the first direction of the installed base, with 15 rows.
        assertEquals(15, list.listView.getCount());
        // The direction item switches to the added German-English list, in which Regen sorts
        // before schwer.
        words.onOptionsItemSelected(new RoboMenuItem(R.id.direction));
        idle();
        assertEquals(Arrays.asList("Regen", "schwer"), rows(list));
        type(list, "sch");
        assertEquals("schwer", list.listView.getItem(list.listView.getCheckedPosition()).getText());
        chooseSearchType(list, InputType.WILDCARD);
        // The lower-case r* matches Regen, so wildcard matching here does not depend on letter
        // case.
        type(list, "r*");
        assertEquals(Arrays.asList("Regen"), rows(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureProfileShowsAGridOfPictureEntriesWithAFromToChoice() throws Exception {
        // The profile is installed before the screen opens, so the words screen builds its view
        // through PictureProfile.createWordsView.
        AppSettings.instance = new PictureProfile();
        DictionaryWordsFragment list = openWordsScreen().wordsFragment;
        assertTrue(list instanceof PictureDictionaryFragment);
        assertTrue(list.listView.listView instanceof GridView);
        // The from/to choice is a radio group found by its static id; its buttons carry the input
        // types as tags, and the first, FROM, starts checked.
        RadioGroup choice = (RadioGroup) list.getView().findViewById(PictureDictionaryFragment.groupId);
        assertEquals(InputType.PICTURE_DICTIONARY_FROM, choice.getChildAt(0).getTag());
        assertEquals(InputType.PICTURE_DICTIONARY_TO, choice.getChildAt(1).getTag());
        assertTrue(((RadioButton) choice.getChildAt(0)).isChecked());

        type(list, "rain");
        assertEquals(Arrays.asList("rain"), rows(list));
        // The cell for rain is built through the adapter and must show its picture with a drawable
        // set.
        View cell = list.listView.getAdapter().getView(0, null, list.listView.listView);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.word_picture).getVisibility());
        assertNotNull(((ImageView) cell.findViewById(R.id.word_picture)).getDrawable());
    }

    @Test
    public void theQueryAndSearchTypeAreRestoredOnTheNextStart() throws Exception {
        ActivityController<WordsActivity> first = startWordsScreen();
        DictionaryWordsFragment list = first.get().wordsFragment;
        chooseSearchType(list, InputType.WILDCARD);
        type(list, "ma*");
        // The first screen is taken through pause, stop and destroy before a new one is opened
        // through the whole launcher path.
        first.pause().stop().destroy();

        DictionaryWordsFragment again = openWordsScreen().wordsFragment;
        // The restored query runs its search again; waiting for it lets rows() read the result.
        waitFor(() -> again.pendingListTask == null);
        assertEquals("ma*", again.searchInput.getText().toString());
        assertEquals(InputType.WILDCARD, again.searchMode);
        assertEquals(Arrays.asList("make"), rows(again));
    }

    /** The test's settings profile: its words view is the picture dictionary. */
    static class PictureProfile extends AppSettings {
        @Override
        public DictionaryWordsFragment createWordsView(WordsActivity activity, Dictionary dictionary) {
            // Always the picture dictionary, whatever activity and dictionary are given.
            return new PictureDictionaryFragment();
        }
    }

    /**
     * Buys the product and puts its full base in the app's storage, as a download would, with a
     * second direction (German-English) added to the shipped sample; the base keeps the size the
     * catalog gives.
     */
    private void installTwoDirectionBase() throws Exception {
        // The product is marked owned in the billing proxy, then its license is checked with a
        // created activity that is used for nothing else.
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        LicenseState.checkProduct(Robolectric.buildActivity(Activity.class).create().get(), product);
        Component full = product.findDictionary(false);
        // The shipped sample base is read as JSON and gets one more list: the German-English
        // entries Regen and schwer, pointing at the articles rain and heavy.
        JSONObject base = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/files/sample_dict.sdc")),
                StandardCharsets.UTF_8));
        base.getJSONArray("lists").put(new JSONObject("{\"name\": \"Deutsch-Englisch\", \"type\": \"DICTIONARY\","
                + " \"from\": \"deut\", \"to\": \"engl\", \"sorted\": true, \"variants\": [0, 3],"
                + " \"strings\": {\"2\": \"German-English collocations\"}, \"entries\": ["
                + "{\"v\": [\"Regen\", \"Nomen\"], \"article\": \"rain\"}, {\"v\": [\"schwer\", \"Adjektiv\"], \"article\": \"heavy\"}]}"));
        StringBuilder text = new StringBuilder(base.toString());
        // Pads with spaces to the size the catalog gives for the full base. The loop counts
        // characters while the file gets UTF-8 bytes, so the two agree only while every character
        // is one byte, and a text already longer than the size is left as it is; the assertion at
        // the end checks the result.
        while (text.length() < full.size) {
            text.append(' ');
        }
        // The first storage location for the product's files is used, and its directory is made
        // before the file is written.
        FileChecks.FileEntry place = FileChecks.getLocations(full.productId).get(0);
        place.directory.mkdirs();
        File file = PurchaseFlow.getBaseFile(full, place);
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(full.size, file.length());
    }

    /** Launcher (policy accepted) → catalog → the sample's product screen → its Open or Try button. */
    static ActivityController<WordsActivity> startWordsScreen() throws Exception {
        OnStartPrivacyPolicyActivity start = Robolectric.buildActivity(OnStartPrivacyPolicyActivity.class).setup().get();
        // The accept button is tapped only when the policy is not yet accepted; in both cases the
        // next started intent is taken as the one leading to the catalog.
        if (!OnStartPrivacyPolicyActivity.isPolicyAccepted()) {
            start.findViewById(R.id.privacy_policy_accept).performClick();
        }
        Intent home = shadowOf(start).getNextStartedActivity();
        // The catalog is built from that intent, and a click on row 0 of its list opens the
        // product screen.
        CatalogoActivity catalog = Robolectric.buildActivity(CatalogoActivity.class, home).setup().get();
        ((ListView) catalog.findViewById(R.id.catalog_list)).performItemClick(null, 0, 0);
        Intent productIntent = shadowOf(catalog).getNextStartedActivity();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, productIntent).setup().get();
        // Open is tapped when visible, otherwise Try; either must start WordsActivity, as the
        // assertion below checks.
        View open = product.findViewById(R.id.product_open);
        (open.getVisibility() == View.VISIBLE ? open : product.findViewById(R.id.product_try)).performClick();
        Intent wordsIntent = shadowOf(product).getNextStartedActivity();
        assertEquals(WordsActivity.class.getName(), wordsIntent.getComponent().getClassName());
        ActivityController<WordsActivity> words = Robolectric.buildActivity(WordsActivity.class, wordsIntent).setup();
        // Lets the screen's first list task and other posted work run before the controller is
        // returned.
        idle();
        return words;
    }

    /** On a large screen the article shows beside the list instead of on a screen of its own. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onALargeScreenTheArticleShowsBesideTheList() throws Exception {
        WordsActivity screen = openWordsScreen();
        assertNotNull(screen.translationFragment);
        DictionaryWordsFragment list = screen.wordsFragment;
        type(list, "hea");
        int nearest = list.listView.getCheckedPosition();
        ((ListView) list.listView.listView).performItemClick(null, nearest, nearest);
        // No activity is started; the article loads in the screen's own fragment.
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> {
            ShadowWebView.LoadDataWithBaseURL page =
                    shadowOf(screen.translationFragment.getArticleController().webView).getLastLoadDataWithBaseURL();
            return page != null && page.data.contains("<span class=\"S0\">heavy</span>");
        });
    }

    static WordsActivity openWordsScreen() throws Exception {
        return startWordsScreen().get();
    }

    /** The screen of a class started for a result; null for none (the queue holds every start). */
    static Intent startedForResult(Activity activity, Class<?> screen) {
        // Each call takes an entry off the queue, so intents for other classes checked before a
        // match are consumed.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (screen.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    /** Picks a search type in the search-type chooser. */
    static void chooseSearchType(DictionaryWordsFragment list, InputType type) throws Exception {
        list.searchTypeButton.performClick();
        ExpandableListView types = (ExpandableListView) list.contentView.findViewById(R.id.search_types_list);
        // The chooser holds the types as children of the group at flat position 0, so child index
        // i sits at flat position 1 + i; e.g. index 2 is position 3.
        int child = list.searchTypes.indexOf(type);
        types.performItemClick(null, 1 + child, child);
        idle();
        // Waits out the list task the new type starts; the assertion then confirms the mode
        // changed.
        waitFor(() -> list.pendingListTask == null);
        assertEquals(type, list.searchMode);
    }

    /** Types a query and waits for its search (and its suggestions). */
    static void type(DictionaryWordsFragment list, String text) throws Exception {
        list.searchInput.setText(text);
        // Two rounds: the first lets the search finish, the second any task posted when it
        // finished, such as its suggestions.
        idle();
        waitFor(() -> list.pendingListTask == null);
        idle();
        waitFor(() -> list.pendingListTask == null);
    }

    /** Taps the row of a word. */
    static void tap(DictionaryWordsFragment list, String word) throws Exception {
        // Positions come from rows(), which skips suggestion rows, so the tap hits the word's row
        // only when no suggestion row comes before it.
        int position = rows(list).indexOf(word);
        assertTrue(word, position >= 0);
        list.listView.listView.performItemClick(null, position, position);
        idle();
    }

    /** The words of the list's rows, suggestion rows left out. */
    static List<String> rows(DictionaryWordsFragment list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.listView.getCount(); i++) {
            WordItem item = list.listView.getItem(i);
            if (!(item instanceof SuggestionItem)) {
                words.add(item.getText());
            }
        }
        return words;
    }

    /** The texts of the shown text views in a view, joined. */
    static String texts(View view) {
        // A view that is not VISIBLE gives an empty string for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A text view gives its text alone; buttons count too, since they are TextView
            // subclasses.
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The children's texts are joined in order with no separator.
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static void idle() throws Exception {
        // Three rounds, each moving the main looper's clock by one second and then sleeping 20 ms
        // of real time, which gives background threads time to post their results.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }
}
