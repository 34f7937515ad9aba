package app.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.catalog.CatalogFilter;
import app.catalog.DiscountOffer;
import app.catalog.MiniGame;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.WordSearchController.ProductType;
import app.drawer.InfoDrawer;
import app.navigation.DrawerBase;

import com.oup.elt.collocations.R;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.text.DateFormat;
import java.util.List;
import app.catalog.Component;
import app.dictionary.core.DictionaryCursor;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.SearchResult;
import app.dictionary.core.WordSearchController;
import app.dictionary.tasks.article.ArticleItem;
import app.engine.search.BaseSearchEngine;
import app.input.InputType;
import app.tasks.ArticleView;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.wrappers.engine.JNIEngine;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.SettingsFragment;
import com.torvibex.container.SettingsMyViewFragment;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.FavoritesActivity;
import com.torvibex.dictionary.TranslationActivity;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Menu;
import android.view.ViewGroup;
import java.util.Collections;
import java.util.Locale;
import app.dictionary.core.Language;
import app.purchase.ImageHelper;
import app.purchase.util.FontProvider;
import app.common.ui.favourites.FavouritesRegistry;
import app.common.base.ColorTheme;
import app.dictionary.api.HeaderSource;
import app.dictionary.core.list.DisplayOptions;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.core.list.WordViewHolder;
import app.dictionary.handlers.ApplicationState;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.search.CollocationsFragment;
import app.dictionary.ui.actions.ActionDelegate;
import app.engine.wordlist.EngineHeaderReader;
import app.flashcards.card.CardItem;
import app.flashcards.model.CardEntry;
import app.input.handlers.ClipboardInput;
import app.input.handlers.InputAction;
import app.input.handlers.PenReaderInput;
import app.input.handlers.VoiceInput;
import app.navigation.ActivityNavigator;
import app.purchase.ActionBarTheme;
import app.purchase.ArticleSettings;
import app.purchase.DialogUtils;
import app.purchase.PurchaseRestorer;
import app.purchase.license.LicenseProvider;
import app.purchase.util.ByteCodec;
import app.purchase.util.ResourceUtils;
import app.serial.SerialStore;
import app.storage.AppWordStores;
import app.storage.HistoryStore;
import app.tasks.VerbFormManager;
import app.tasks.blocks.SoundBlock;
import com.torvibex.dictionary.WordsActivity;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import ivs.IvsActivation;
import net.license.client.serial.api.LicenseStatus;
import org.json.JSONArray;

/**
 * The app's settings profile: the hooks through which screens and the catalog ask how this edition
 * behaves. LaunchApplication creates the one instance.
 */
public class AppSettings {
    /**
     * getInstance returns whatever is stored here, which is null until it is assigned.
     */
    public static AppSettings instance;
    /**
     * Nothing in this class reassigns it, so getMode never returns null.
     */
    private static AppMode mode = new AppMode();

    public static AppSettings getInstance() {
        return instance;
    }

    public static AppMode getMode() {
        return mode;
    }

    /** Where the catalog places its collection offers among the products. */
    public static class AppMode {
        public ProductCatalog.SortPlacement modeFor(CatalogFilter.FilterType filterType) {
            // Every filter type gets BY_ORDER; filterType is not read.
            return ProductCatalog.SortPlacement.BY_ORDER;
        }
    }

    public ProductType getProductType(Product2 product) {
        return ProductType.DICTIONARY;
    }

    /** The product's own icon ("product_" and its id) or the common one. */
    public int findIconResId(Resources resources, String packageName, String productId) {
        // getIdentifier yields 0 for a missing name, which selects the common icon; productId
        // "abc" looks up drawable product_abc.
        int id = resources.getIdentifier("product_" + productId, "drawable", packageName);
        return id != 0 ? id : R.drawable.product_icon;
    }

    public boolean isDiscountActive(String productId, DiscountOffer.DiscountRule rule) {
        return false;
    }

    public List<MiniGame> filterGames(Activity activity, List<MiniGame> games) {
        return games;
    }

    public String soundPath(String language, String productId) {
        // The language comes back unchanged; productId is not read.
        return language;
    }

    public boolean isExtrasEnabled() {
        return true;
    }

    /** The catalog's languages: the base profile keeps none, as it names no language of its own. */
    public void storeLanguages(List<String> catalogLanguages) {
    }

    /** The language a language choice starts from: the base profile names none, so every product is listed. */
    public String lastLanguage() {
        return null;
    }

    public boolean isAllLanguages() {
        return false;
    }

    /** The drawer of the top-level screens: the catalog's products, the current one's pages, the quiz. */
    public DrawerBase createDrawerView(MainNavDrawerActivity activity, View drawerParent) {
        return new InfoDrawer(activity, drawerParent);
    }

    /** Dialog titles are bold. */
    public void styleTextView(TextView textView) {
        // Keeps the current family and adds bold; a null typeface gives the default family in
        // bold.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public boolean isDictionaryEnabled() {
        return true;
    }

    /** The name of the account website in messages. */
    public String getIvsMy(Context context) {
        return context.getString(R.string.ivs_my);
    }

    public String getSupportEmail() {
        // Needs LaunchApplication.instance set, since no Context is passed.
        return LaunchApplication.instance.getString(R.string.support_email);
    }

    /** Whether the drawer marks the catalogue filter row of the current tab; it marks the group. */
    public boolean isNightDisplay() {
        return false;
    }

    /** Whether a downloaded dictionary update opens by itself once it is in; it does not. */
    public boolean isAutoUpdate() {
        return false;
    }

    /** The name a purchase is shown under on the manage screen; none: the product itself is shown. */
    public String getPurchaseItemName() {
        return null;
    }

    // Members the dictionary core uses.

    /** Whether catalog lists are read as additional information rather than browsed. */
    public enum CatalogMode {
        DEFAULT,
        ADDITIONAL_INFO
    }

    public CatalogMode getCatalogMode() {
        return CatalogMode.DEFAULT;
    }

    /** The list type the words screen opens on. */
    public JNIEngine.eWordListType getDefaultListType() {
        return JNIEngine.eWordListType.DICTIONARY;
    }

    /** The component types whose bases (morphology) DictionaryHelper opens next to the dictionary. */
    public List<Component.ComponentType> getEnabledComponentTypes() {
        // The list is immutable; callers cannot add component types to it.
        return Collections.singletonList(Component.ComponentType.MORPHO);
    }

    /** Whether the one-time spelling update of Chinese dictionaries runs. */
    public boolean isSpellingUpdateEnabled() {
        return true;
    }

    /** The edition's own list cursor; null: DictionaryCursor.create makes the standard one. */
    public DictionaryCursor createCursor(ActionBarActivity activity, DictionaryManager dictionaries) {
        return null;
    }

    /** Whether the first catalog list is remembered as the active list too. */
    public boolean rememberCatalogIndex() {
        return false;
    }

    /** Whether lookups resolve base forms through the second morphology base. */
    public boolean useChildMorphology() {
        return false;
    }

    /** Whether extended lookups keep multi-word and hyphenated input and list every equal entry. */
    public boolean isExtendedMode() {
        return false;
    }

    /** Forms related to a word form (spelling variants) to try as headword variants; null for none. */
    public List<String> getRelatedForms(String form) {
        return null;
    }

    /** Whether an item built from a lookup is the lookup's first listed entry. */
    public boolean useSearchResultItems() {
        return false;
    }

    /** The text an item built from a lookup shows: the headword of the entry it names. */
    public String getDisplayText(Dictionary dictionary, SearchResult result) {
        // An exact match uses exactIndex, anything else closestIndex. With no exact match and
        // closestIndex -1, the lookup text result.word is returned.
        int index = result.exactMatch ? result.exactIndex : result.closestIndex;
        String text = index >= 0 ? dictionary.getWordText(index) : null;
        // The method also falls back to result.word when the dictionary has no text at the index.
        return text != null ? text : result.word;
    }

    /**
     * The index of the entry for a keyword in the dictionary's current list: the equal entry, else
     * the nearest one.
     */
    public int findWordIndex(Dictionary dictionary, String keyword) {
        return dictionary.getWordByTextExtended(keyword, false, 0);
    }

    /**
     * The item for a word of list listId (a link, a typed word): the entry wordId when it reads the
     * word, else the word's entry or the entry of its base form, else the nearest entry.
     */
    public WordItem findWord(Dictionary dictionary, String word, int wordId, int listId) {
        // The list is selected and the selection reset first, because every lookup below reads the
        // dictionary's current list.
        dictionary.selectWordlist(listId);
        dictionary.resetWordSelection();
        // A negative wordId always skips to the text search; a case-insensitive equal text means
        // wordId still names this word.
        if (wordId >= 0 && dictionary.compareIgnoreCase(dictionary.getWordText(wordId), word) == 0) {
            return dictionary.getItem(null, wordId, false);
        }
        // A null or empty word skips the headword lookup and goes straight to the nearest-entry
        // search.
        WordItem item = TextUtils.isEmpty(word) ? null : dictionary.getItem(word, -1, true, false);
        // An item with a negative index counts as not found.
        if (item == null || item.getIndex() < 0) {
            int nearest = dictionary.getMostSimilarWord(word);
            // When nothing is similar either, item stays as it was: null, or the item with a
            // negative index.
            if (nearest >= 0) {
                item = dictionary.getItem(null, nearest, false, false);
            }
        }
        return item;
    }

    /** Whether neighbour navigation follows the additional-information lists. */
    public boolean useAdditionalNavigation() {
        return false;
    }

    /** Whether neighbour navigation goes on into the next catalog at a catalog's end. */
    public boolean navigateAcrossCatalogs() {
        return true;
    }

    /** Whether full-text queries take the words' forms from the morphology. */
    public boolean useMorphologyForFullText() {
        return true;
    }

    /** Called before each item is read; editions set list options here. */
    public void prepareDictionary(Dictionary dictionary) {
    }

    /** The variant types whose stylized text items carry. */
    public List<Integer> getStylizedVariantTypes() {
        // An immutable empty list; items carry no stylized variants.
        return Collections.emptyList();
    }

    /** Whether items of result lists keep the engine's raw history element. */
    public boolean storeHistoryRaw() {
        return false;
    }

    /** Whether items are linked to the entries of interactive-info lists. */
    public boolean isInteractiveInfoEnabled() {
        return true;
    }

    /** Records an item the dictionary read; the word stores keep the history, so nothing here. */
    public void addToHistory(Dictionary dictionary, WordItem item) {
    }

    /** Maps variant 9 values before items keep them; null keeps them as they are. */
    public Dictionary.StringResolver getStringResolver() {
        return null;
    }

    /** Whether SVG pictures keep their aspect ratio, scaled to the asked height. */
    public boolean scaleSvgByHeight() {
        return true;
    }

    /** The font of an article style; null: the page's default font. */
    public FontProvider.FontStyle find(SldStyleInfo.FontName fontName, boolean italic, boolean bold, boolean big) {
        return null;
    }

    /** The CSS of superscript styles. */
    public String getSuperStyle() {
        return "\tvertical-align: super;\n";
    }

    /** Inline CSS an edition adds to an article element; "" for none. */
    public String getStyle(ArticleItem item, int dictionaryId) {
        return "";
    }

    /** Lets an edition mark an article element as it is written. */
    public void applyStyle(ArticleItem item, ArticleView view) {
    }

    /** The edition's own headword search of sound bases; null: BaseSearchEngine's. */
    public BaseSearchEngine.CustomSearch getCustomSearch() {
        return null;
    }

    /** The key a sound base of a language is kept under. */
    public String getDictionaryKey(Language language, String shortcut) {
        return language.keyName;
    }

    /** The name of a language (ISO code) in English, as sound bases list it. */
    public String getLanguageName(String code) {
        // "de" gives "German". A null code gives null, which avoids constructing a Locale from
        // null.
        return code == null ? null : new Locale(code).getDisplayLanguage(Locale.ENGLISH);
    }

    /** Whether PCM sound replaces the sound still playing (else it waits until that one ends). */
    public boolean usesCachedAudio() {
        return false;
    }

    /** Whether a word sent to the controller is first offered to its WordCallback. */
    public boolean isCallbackRequired() {
        return false;
    }

    /** Whether the app runs as a time-limited trial, in which popups are kept like other items. */
    public boolean isTrialMode() {
        return false;
    }

    /** Whether a found word is shown in the words screen (else its text is shown). */
    public boolean shouldShowInline(WordSearchController controller, WordItem item) {
        return true;
    }

    /** Whether two items name the same word. */
    public boolean isSameWord(WordItem first, WordItem second) {
        // Matching ignores case only. A null item, or a null text on either side, gives false.
        return first != null && second != null && first.getText() != null
                && first.getText().equalsIgnoreCase(second.getText());
    }

    /** Lets an edition restore its own state of the opened dictionary. */
    public void restoreDictionary(Context context, Dictionary dictionary) {
    }

    /** Called before a dictionary translates an article. */
    public void onDictionaryOpened(Dictionary dictionary) {
    }

    /** A list the user opened an item of becomes the active list when it is a dictionary or catalog list. */
    public void markUsed(DictionaryManager dictionaries, int listIndex) {
        // A null manager, or a list that is neither dictionary nor catalog, leaves activeListIndex
        // unchanged.
        if (dictionaries != null && dictionaries.isInDictionaryOrCatalog(listIndex)) {
            SearchPrefs.activeListIndex = listIndex;
        }
    }

    /** The item as the dictionary shows it; editions add their fields. */
    public WordItem attachDictionary(WordItem item, Dictionary dictionary) {
        return item;
    }

    /** Whether an item may be resolved and stored now. */
    public boolean isCacheable(WordItem item) {
        return true;
    }

    /** Whether the app works without its online stores (then no recent-words update). */
    public boolean isOfflineMode() {
        return false;
    }

    /** The item the controller shows after it was prepared. */
    public WordItem finishLoad(WordSearchController controller, WordItem item) {
        return item;
    }

    /** Lets an edition handle a click on an item's sound itself; true when it did. */
    public boolean handleItem(WordSearchController controller, WordItem item) {
        return false;
    }

    /** Whether found items queue up to be shown one after another. */
    public boolean isResultQueueEnabled() {
        return false;
    }

    /** The item with its text brought into the form the lists use. */
    public WordItem normalizeWord(WordItem item) {
        return item;
    }

    /** Called once the controller's session is open. */
    public void onSessionReady(WordSearchController controller) {
    }

    /** The state of a block of the article view ("My View"): 1 shown, 0 hidden. */
    public int getDefaultBlockState(int block) {
        // Every block starts shown, whatever its index.
        return 1;
    }

    /** How the words screen keeps its input, search type and full-text tab. */
    public SearchPrefs.SearchState createSearchState() {
        return new SearchPrefs.SingleSearchState("user_input", "search_type", "fts_tab");
    }

    /** The product chosen in a premium build's product list: the current one. */
    public Product2 getSelectedProduct() {
        return LaunchApplication.getCurrentProduct();
    }

    public boolean isSearchStateSaved() {
        return true;
    }

    public InputType getDefaultSearchType() {
        return InputType.HEADWORD;
    }

    /** The provider of the licences that come with a user account: the IVS account where the catalog has accounts. */
    public LicenseProvider createHelper() {
        // The provider is decided per call from the catalog's account flag, and each call builds a
        // new one.
        return ProductCatalog.getInstance().hasAccount()
                ? new IvsActivation() : new LicenseProvider();
    }

    /** The scan of the installed stand-alone apps that may license products, run by a restore. */
    public PurchaseRestorer.DrmPackageScanner createPurchaseHelper(Context context,
            PurchaseRestorer.DrmPackageScanner.ScanCallback scanCallback) {
        // The application context is handed on, not an activity passed in as context.
        return new PurchaseRestorer.DrmPackageScanner(context.getApplicationContext(), scanCallback);
    }

    /** Why the licence server refused a serial, as the messages to show (the first is the message). */
    public String[] getLicenseErrorMessages(Activity activity, LicenseStatus licenseStatus) {
        // A missing code is handled before the switch, since switching on a null enum throws
        // NullPointerException.
        if (licenseStatus.code == null) {
            return new String[]{activity.getString(R.string.enter_serial_server_error)};
        }
        switch (licenseStatus.code) {
            case ACTIVATION_PERIOD_EXPIRED:
                return new String[]{activity.getString(R.string.enter_serial_activation_period_expired,
                        licenseStatus.activationDate)};
            case USAGE_PERIOD_EXPIRED:
                return new String[]{activity.getString(R.string.enter_serial_usage_period_expired,
                        licenseStatus.usageEndDate)};
            case MAX_USERS_EXCEEDED:
                return new String[]{activity.getString(R.string.enter_serial_max_users_exceeded)};
            case BLOCKED_SERIAL:
                return new String[]{activity.getString(R.string.enter_serial_blocked)};
            case PLATFORM_IS_NOT_ALLOWED:
                return new String[]{activity.getString(R.string.enter_serial_platform_not_allowed)};
            // INVALID_SERIAL and every code not listed share the invalid-serial message. Every
            // branch returns a one-element array.
            case INVALID_SERIAL:
            default:
                return new String[]{activity.getString(R.string.enter_serial_invalid)};
        }
    }

    /** What an accepted serial gives: the products for good, or until the expiration day. */
    public String getSerialAcceptedMessage(Context context, Calendar expiration, List<Product2> products) {
        // A null expiration means a permanent licence. A date is formatted in the default locale's
        // LONG style.
        return expiration == null ? context.getString(R.string.enter_serial_accepted_permanently)
                : context.getString(R.string.enter_serial_accepted_temporary,
                DateFormat.getDateInstance(DateFormat.LONG).format(expiration.getTime()));
    }

    /** A serial that waits to be activated once the start-up restore is done; none. */
    public Pair<SerialStore.Origin, String> getPendingSerial() {
        return null;
    }

    /** The ISBN of the book whose account licence unlocks this edition; none (empty). */
    public String getIsbn() {
        return "";
    }

    private final FavouritesRegistry favouritesRegistry =
            new FavouritesRegistry();

    /** The text a word store keeps of an entry: its headword. */
    public String getStorageWord(WordItem item) {
        return item.getText();
    }

    /** How many entries the history keeps. */
    public int getHistoryLimit() {
        return 100;
    }

    public boolean isHistoryEnabled() {
        return true;
    }

    /** Whether a stored word list is rebuilt though its markers have not changed; editions say so. */
    public boolean needsWordListUpdate(SharedPreferences preferences, Product2 product, String wordList) {
        return false;
    }

    /** Rebuilds a stored word list ("history", "favorites") for a newly opened dictionary. */
    public boolean updateWordList(Dictionary dictionary, Context context, String wordList) {
        // The store is picked by name, and relocateAll's result is returned as the outcome.
        return AppWordStores.getInstance().byName(context, wordList).relocateAll(dictionary);
    }

    /** The listeners of favourites changes. */
    public FavouritesRegistry getFavouritesRegistry() {
        return favouritesRegistry;
    }

    /** Opens an entry's article on the article screen, titled as the list it was opened from. */
    public void openTranslation(Activity activity, WordItem item, String title) {
        // The item travels as extras from Utils.createItemArguments, and the title travels in
        // EXTRA_TITLE.
        activity.startActivity(new Intent(activity, TranslationActivity.class)
                .putExtras(Utils.createItemArguments(item))
                .putExtra(Intent.EXTRA_TITLE, title));
    }

    /** Marks the row of a list whose entry was opened. */
    public void highlightItem(ListView2 list, int position) {
        // setItemChecked only marks the row when the list view has a choice mode set.
        list.listView.setItemChecked(position, true);
    }

    /** Asks whether to clear the whole history, and clears it if so. */
    public void confirmClearHistory(ActionBarActivity activity, HistoryStore store) {
        DialogUtils.showConfirmation(activity,
                ResourceUtils.getStringByName("history_clear_dialog_msg_header"),
                ResourceUtils.getStringByName("history_clear_dialog_msg_all"),
                new ClearHistoryRunnable(this, store));
    }

    /** The order the favourites open in. */
    public FavoritesActivity.SortOrder getSortOrder() {
        return FavoritesActivity.SortOrder.DATE_SORT_DESC;
    }

    /** The front of a one-card-per-entry flash card: the headword of its back entry. */
    public String getCardArticle(CardItem card, Dictionary dictionary) {
        // The back entry's word list and item index name the entry. When it is gone or has no
        // text, the card's own word is shown.
        CardEntry entry = card.data.back;
        WordItem item = dictionary.getItemAt(entry.wordlistIndex, entry.itemIndex);
        return item != null && item.getText() != null ? item.getText() : card.word;
    }

    /** A card front's text as a page. */
    public String toArticleHtml(String text) {
        // The text is HTML-escaped, so "a<b" is written as a&lt;b and shows as typed.
        return "<html><head><meta charset=\"utf-8\"/></head><body><h2>" + TextUtils.htmlEncode(text)
                + "</h2></body></html>";
    }

    /** The message for an import file of another catalogue's app. */
    public int getFlashcardImportErrorRes() {
        return R.string.flashcard_import_error_another_container;
    }

    /** The settings screen's rows that this edition offers besides the fixed ones. */
    public EnumSet<SettingsFragment.Option> getSettingsItems() {
        return EnumSet.of(SettingsFragment.Option.MY_VIEW);
    }

    /** The themes of the action bar, made on first use; an edition may set its own. */
    public ActionBarTheme actionBarTheme;

    /** The action bar themes the settings screen offers; null for no theme row. */
    public ActionBarTheme getActionBarTheme() {
        // Built on first call and then kept. A theme already set on the field is returned as it
        // is.
        if (actionBarTheme == null) {
            actionBarTheme = new ActionBarTheme(0, new ActionBarTheme.ThemeOption[]{
                    new ActionBarTheme.ThemeOption("default", R.string.theme_standard,
                            R.color.theme_standard, R.color.theme_standard_text),
                    new ActionBarTheme.ThemeOption("dark", R.string.theme_dark,
                            R.color.theme_dark, R.color.theme_dark_text)},
                    R.color.theme_standard);
        }
        return actionBarTheme;
    }

    /** A font size in percent as the font settings show it. */
    public String formatFontSize(float size) {
        // Rounds to a whole percent, so 112.6 shows as "113%".
        return Math.round(size) + "%";
    }

    /**
     * The font settings' preview page at a font size in percent. The page reports its height to
     * the script object previewUid (previewUid.onresize(height)) on load and on resize.
     */
    public String buildPreviewHtml(String previewUid, int fontSize) {
        Resources resources = LaunchApplication.getAppResources();
        // previewUid is written into the script as it stands, so it must be an identifier the page
        // can call onresize on. onload reuses the resize handler, so the height is also reported
        // once on load. The base size is 16px, so fontSize 150 gives a 24px paragraph.
        return "<html><head><meta charset='utf-8'><style>html{-webkit-text-size-adjust:none;}"
                + "body,div,p{margin:0;padding:0;}body{font-size:16px;font-family:sans-serif;}</style>"
                + "<script>window.onresize = function(e) { " + previewUid
                + ".onresize(document.getElementById('c').scrollHeight); };window.onload = window.onresize;</script>"
                + "</head><body><div id='c'><p style='font-size:" + fontSize + "%;'>"
                + TextUtils.htmlEncode(resources.getString(R.string.settings_example_text)) + "</p></div></body></html>";
    }

    /** Lets an edition change the labels of the font settings; the standard ones stay. */
    public void applyFontSettingLabels(View rootView) {
    }

    /** Replaces an edition's placeholders in dictionary content by its texts; there are none. */
    public String localize(String content) {
        return content;
    }

    /** The hide-blocks sample article: an edition may give its own; the standard one stays. */
    public String getHideBlocksHtml(String originHtml) {
        return originHtml;
    }

    /** Saves the block states chosen in My View (its pending ones) into the ones the articles read. */
    public void saveMyViewOrder() {
        int[] states = SearchPrefs.getBlockStates();
        SparseArray<Boolean> pending = SettingsMyViewFragment.getPendingStates();
        JSONArray result = new JSONArray();
        // Only indices of the stored states are written, so a pending entry beyond them is
        // dropped.
        for (int i = 0; i < states.length; i++) {
            Boolean chosen = pending.get(i);
            // A pending choice wins over the stored state. States [1,0,1] with pending {1: true}
            // give "[1,1,1]".
            result.put(chosen != null ? (chosen ? 1 : 0) : states[i]);
        }
        SearchPrefs.saveBlockStates(result.toString());
    }

    /**
     * The CSS that hides the parts of the articles switched off in My View: block i of the My View
     * list (settings_my_view_blocks) is shown by the article elements of selector i
     * (settings_my_view_selectors).
     */
    public String getMyViewCss() {
        String[] selectors = LaunchApplication.getAppResources().getStringArray(R.array.settings_my_view_selectors);
        List<Integer> shown = SettingsMyViewFragment.getEnabledThematics();
        StringBuilder css = new StringBuilder();
        for (int i = 0; i < selectors.length; i++) {
            // Selectors [a, b, c] with shown [0, 2] give "b{display:none}". When every block is
            // shown the result is "".
            if (!shown.contains(i)) {
                css.append(selectors[i]).append("{display:none}");
            }
        }
        return css.toString();
    }

    /** The screens of this edition that are sections of the navigation drawer. */
    public enum Section {
        SETTINGS_FRGM,
        PRODUCT_FRGM
    }

    public EnumSet<Section> getNavigationSections() {
        return EnumSet.of(Section.SETTINGS_FRGM, Section.PRODUCT_FRGM);
    }

    /** Lets an edition theme a screen's view (popup: the view shows over another screen). */
    public void applyTheme(View view, boolean popup) {
    }

    /** The edition's image theme of the article views; null for none. */
    public ImageHelper getImageHelper() {
        return null;
    }

    /** Whether a fling on the article shows the previous or next headword. */
    public boolean isSwipeEnabled() {
        return true;
    }

    /** Whether the article of item may be swiped away. */
    public boolean canSwipe(WordItem item) {
        // A null item, or one without arguments, may be swiped; only mSwipeAllow false blocks it.
        return item == null || item.getTranslateArgs() == null || item.getTranslateArgs().mSwipeAllow;
    }

    /** Whether the word list follows the article swiped to. */
    public boolean isAutoScanEnabled() {
        return false;
    }

    /** Whether the words screen keeps its search text while articles change beside it. */
    public boolean isSearchPinned(Activity activity) {
        return false;
    }

    /** Whether a pinch on the article changes its font size. */
    public boolean isPinchZoomEnabled() {
        return true;
    }

    /** Whether the article shows the word-of-the-day header. */
    public boolean isWordOfDayEnabled() {
        return false;
    }

    /** Whether an article opened from the favourites swipes to neighbour words. */
    public boolean isSwipeInFavouritesEnabled() {
        return true;
    }

    /** The size of a card view of the article, and whether it shows its title. */
    public static class ViewLayout {
        public boolean showTitle;
        public int width;
        public int height;
    }

    /** A card view fills its parent and shows its title. */
    public ViewLayout measure(View view) {
        ViewLayout layout = new ViewLayout();
        layout.showTitle = true;
        // MATCH_PARENT is a layout flag (-1), not a pixel size.
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return layout;
    }

    /** How a screen opens another: over it (as a child) or in its place. */
    public enum ActivityOpenMode {
        AS_CHILD_ACTIVITY,
        REPLACE_CURRENT_ACTIVITY
    }

    /** Which word lists a search looks in: all, or the profile's default ones. */
    public enum WordListScope {
        ALL,
        DEFAULT
    }

    /** The My View switch of an article: whether it shows, its icon, view id, label and block states. */
    public static class BlockInfo {
        public final boolean visible;
        public final int iconRes;
        public final int viewId;
        public final CharSequence label;
        public final boolean[] states;

        public BlockInfo(boolean visible, int iconRes, int viewId, CharSequence label, boolean[] states) {
            this.visible = visible;
            this.iconRes = iconRes;
            this.viewId = viewId;
            this.label = label;
            this.states = states;
        }
    }

    /** The text of a string resource; "" for an id that names none. */
    public static CharSequence labelFor(int stringId) {
        return LaunchApplication.getAppResources().getText(stringId, "");
    }

    /** Work a profile prepares on the calling thread before it goes on in the background. */
    public interface Loader {
        void prepare();
    }

    /** The largest size a picture of an article may take, and whether it is limited. */
    public static class Size {
        public final boolean limited;
        public final int width;
        public final int height;

        public Size(boolean limited, int width, int height) {
            this.limited = limited;
            this.width = width;
            this.height = height;
        }
    }

    /** The font settings' preview page as a profile last built it. */
    public String previewHtml;

    /** The edition's CSS replacements of combining accents, by accent character; none. */
    public HashMap<Character, ArticleView.Accents.Replacement> getAccentReplacements() {
        // A new empty map is made on each call, so filling one does not affect later calls.
        return new HashMap<Character, ArticleView.Accents.Replacement>();
    }

    /** Draws an article's speaker button for a sound block; the base adds none. */
    public void drawSpeakerButton(ArticleView articleView, SoundBlock block, String sound, int width, int height) {
    }

    /** Called as an article's sound block is written; the base adds nothing. */
    public void onBlockRender(ArticleView articleView, SoundBlock block, String dictionaryName, int dictionaryIndex, int wordPosition) {
    }

    /** The background of a word list's row; null keeps the row's own. */
    public Drawable getItemBackground(WordItem item, Context context, Dictionary dictionary, int position,
            WordListAdapter adapter) {
        return null;
    }

    /** Shows the icons of a word list's row; the base shows none. */
    public void bindWordIcon(WordViewHolder holder, WordItem item) {
    }

    /** Shows the details of a word list's row; the base adds none. */
    public void bindWordDetails(WordViewHolder holder, WordItem item,
            DisplayOptions options, Dictionary dictionary) {
    }

    /** The title of a dictionary in menus: its name. */
    public String getDictionaryMenuTitle(Dictionary dictionary, ActionBarActivity activity) {
        return getDictionaryName(dictionary, activity);
    }

    /** The subtitle of a dictionary in menus; none. */
    public String getDictionarySubtitle(Dictionary dictionary, ActionBarActivity activity, WordItem item) {
        return null;
    }

    /** The title of a screen that shows a dictionary: its name. */
    public String prepareTitle(Dictionary dictionary, ActionBarActivity activity) {
        return getDictionaryName(dictionary, activity);
    }

    /** The height of the words screen's rows for a search type; 0 keeps the layout's. */
    public int getItemHeight(WordsActivity activity, InputType inputType) {
        return 0;
    }

    /** How a screen opened from the navigation opens: over the current one. */
    public ActivityOpenMode getActivityOpenMode(ActivityNavigator target, Activity activity, boolean goingBack,
            Class<?> activityClass) {
        // None of the arguments is read.
        return ActivityOpenMode.AS_CHILD_ACTIVITY;
    }

    /** Fills the words screen's options menu. */
    public void onCreateWordsMenu(WordsActivity activity, Menu menu,
            WordSearchController controller, DictionaryCursor cursor) {
        activity.getMenuInflater().inflate(R.menu.words, menu);
    }

    /** The work of a favourites import over a dictionary; the base has nothing to prepare. */
    public Loader createSearchHelper(Context context, Dictionary dictionary) {
        return new NoLoader();
    }

    static final class NoLoader implements Loader {
        @Override
        public void prepare() {
        }
    }

    /** A percentage as a factor (150 is 1.5). */
    public float percentToFloat(boolean convert, int value) {
        // convert is not read. The float division keeps fractions, so 33 gives 0.33, not 0.
        return value / 100f;
    }

    /** The logo of a screen's action bar; none. */
    public Drawable getActionBarLogo(ActionBarActivity activity) {
        return null;
    }

    /** Shows a hint that the navigation drawer is there; the base shows none. */
    public void showDrawerHint() {
    }

    /** The words screen's direction button. */
    public ActionDelegate createDirectionProvider() {
        return new ActionDelegate();
    }

    /**
     * Checks after an app update whether downloaded dictionaries must be downloaded again, and
     * says so; run on the first screen of a start. The base has nothing to check.
     */
    public void checkDictionaryUpdates(ActionBarActivity activity) {
    }

    /** A message the first screen of a start shows once (an action and its text); none. */
    public Pair<DrawerBase.Action, String> getCongratulationMessage() {
        return null;
    }

    /** The article styles of the edition's pages; the base styles none. */
    public ArticleSettings getArticleStyle() {
        return new ArticleSettings();
    }

    /** The product the app starts with: the current one. */
    public Product2 getAutoStartProduct() {
        return LaunchApplication.getCurrentProduct();
    }

    /** Styles a word list's row after its item; the base keeps the row's style. */
    public void applyItemStyle(WordItem item, WordViewHolder holder) {
    }

    /** Whether an import of favourites may not start now; it may. */
    public boolean isImportBlocked() {
        return false;
    }

    /** The text with value appended after separator, value in the given spans. */
    public Spannable appendStyled(CharSequence text, String value, String separator, Object... spans) {
        // A null text starts an empty builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // A null or empty value appends nothing, not even the separator.
        if (!TextUtils.isEmpty(value)) {
            builder.append(separator);
            // start is taken after the separator, so the spans cover only value. For "run", " "
            // and "verb" they span 4 to 8.
            int start = builder.length();
            builder.append(value);
            for (Object span : spans) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** A row's text with its subtext appended. */
    public Spannable appendSubtext(Context context, Spannable text, String subtext) {
        // No spans are given, so the subtext is appended plain after one space.
        return appendStyled(text, subtext, " ");
    }

    /** A row's text with its word class appended in italics. */
    public Spannable appendWordClass(Context context, Spannable text, String wordClass) {
        return appendStyled(text, wordClass, " ", new StyleSpan(Typeface.ITALIC));
    }

    /** The name a base's header gives in the interface language. */
    public String getHeaderName(Context context, HeaderSource header) {
        return header.getHeaderString(Language.current().id, 2);
    }

    /** A dictionary's name (header field 2) in the interface language. */
    public String getDictionaryName(Dictionary dictionary, Context context) {
        // The header is cast to EngineHeaderReader; a header of any other type throws
        // ClassCastException.
        return ((EngineHeaderReader) dictionary.getHeader()).getHeaderString(Language.current().id, 2);
    }

    /** The position of a word in the dictionary's current list; -1 when it is not there. */
    public int findPosition(Dictionary dictionary, WordItem item, String word) {
        // Only the word text is searched; item is not read.
        return dictionary.getWordByText(word);
    }

    /** The verb form an item of a verb table shows. */
    public VerbFormManager.VerbForm getVerbFormItem(WordItem item) {
        return VerbFormManager.getInstance().getVerbForm(item);
    }

    /** The words screen's word list: the collocations list. */
    public DictionaryWordsFragment createWordsView(WordsActivity activity, Dictionary dictionary) {
        return new CollocationsFragment();
    }

    /** The search types the words screen's search-type button offers. */
    public List<InputType> getSearchTypes() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove search types.
        return Arrays.asList(InputType.HEADWORD, InputType.WILDCARD, InputType.SIMILAR, InputType.ANAGRAM, InputType.CONTENTS);
    }

    /** The message of the words screen's empty view, for a search that found nothing. */
    public CharSequence getEmptyMessage(WordsActivity activity, InputType inputType, String search) {
        // The search text fills the string's format argument.
        return activity.getString(R.string.no_search_results_for, search);
    }

    /** Whether the words screen's list dialogs send the picked item (else its text). */
    public boolean isWordListDialogItems() {
        return true;
    }

    /** An item as lists of items show it: its headword, and with details its word class. */
    public CharSequence formatWordItem(WordItem item, Context context, boolean withDetails) {
        String detail = item.getVariant3();
        // With details and a non-empty variant 3 the text reads "run (verb)"; otherwise only the
        // headword.
        return withDetails && !TextUtils.isEmpty(detail) ? item.getText() + " (" + detail + ")" : item.getText();
    }

    /** Whether pattern queries (with '?' or '*') are searched as patterns; they are. */
    public boolean isPatternSearchEnabled() {
        return true;
    }

    /** Whether the rows of a search show no words in bold; they show them. */
    public boolean isFilterDisabled(Dictionary dictionary, String query, WordItem item) {
        return false;
    }

    /** Whether items of a wildcard query are highlighted in their articles. */
    public boolean highlightWildcards() {
        return false;
    }

    /** Whether articles show running heads (and may be swiped). */
    public boolean isRunningHeadsEnabled() {
        return true;
    }

    /** Whether an empty result shows a buy button. */
    public boolean showBuyButton() {
        return true;
    }

    /** Whether articles opened from a full-text search may be swiped. */
    public boolean isFullTextSwipeEnabled() {
        return true;
    }

    /** How list rows show their entries. */
    public DisplayOptions.Mode getDefaultDisplayMode() {
        return DisplayOptions.Mode.FULL;
    }

    /** The colour theme of the action bars; none (null) for the app's own colours. */
    public ColorTheme getColorTheme() {
        return null;
    }

    /**
     * The inputs the words screen offers besides typing: voice, handwriting and the clipboard.
     * Each says itself whether it can be used now (InputAction.isEnabled).
     */
    public Collection<? extends InputAction> createExtraSections(
            WordsActivity activity, WordSearchController controller,
            ApplicationState appState) {
        return Arrays.asList(
                new VoiceInput(activity, controller),
                new PenReaderInput(appState, activity, controller),
                new ClipboardInput(activity));
    }

    /** Whether the empty-clipboard message offers a button that closes it (else it goes by itself). */
    public boolean isBufferHintEnabled() {
        return true;
    }

    /** The colour of a snackbar's action text. */
    public int getSnackbarActionColor(Resources resources) {
        return resources.getColor(R.color.snackbar_action);
    }

    /** The language the speech recogniser listens for: the ISO code of the current list's language. */
    public String getRecognizerLanguage(WordSearchController controller) {
        Dictionary dictionary = ByteCodec.dictionaryOf(controller);
        // With no dictionary, the recogniser listens for English ("en").
        return dictionary == null ? "en" : PenReaderInput.languageOf(dictionary);
    }

    // Members the launcher uses.

    /** The full privacy policy's page, linked from the launcher. */
    public String getPrivacyPolicyUrl() {
        return LaunchApplication.instance.getString(R.string.privacy_policy_url);
    }

    // Members the share screen uses.

    /** Whether a menu item of the handheld article screen shows as an action; none in the base. */
    public boolean isActionItem(MenuItem item) {
        return false;
    }

    /**
     * Whether the article screen's menu takes the quick access (the direction item) in this
     * configuration, in place of the toolbar's button.
     */
    public boolean supportsConfiguration(Configuration configuration) {
        return true;
    }

    /** Whether the settings are still being read (the article screen then waits for them); never here. */
    public boolean isSettingsPending() {
        return false;
    }

    /** Runs callback once the settings are read: at once here, where they always are. */
    public void runWhenSettingsReady(Runnable callback) {
        // Runs synchronously on the calling thread, before this method returns.
        callback.run();
    }

    /** Whether the article screen offers no actions for this word (its star, its panel); none here. */
    public boolean hidesWordActions(WordItem item) {
        return false;
    }

    /** Whether the handheld menu leaves out the word's actions while its panel hides them; not here. */
    public boolean hidesMenuActionsWithPanel() {
        return false;
    }

    /** Whether the share screen's panel of offered words closes when its drawer opens. */
    public boolean collapsesShareWordsOnDrawer() {
        return true;
    }
}
