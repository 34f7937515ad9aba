/*
 * Product-specific subclass of AppSettings that the app asks for feature flags, labels, resource
 * ids, URLs and list, article and drawer behavior. Most answers depend on the product returned by
 * LaunchApplication.getCurrentProduct() and on the current controller's product type (dictionary,
 * verb tables, AEB or grammar). Product-id lists set the school-edition, lite and container
 * checks, and the product's language pair sets the multilingual checks. Static tables built once
 * at class load hold part-of-speech abbreviations and a CSS color. Several methods switch a
 * Dictionary between word lists to locate a word and read its position, and some restore the
 * earlier list selection afterwards. SoundBlockFilter sits in the engine's render path to capture
 * a sound block that has not loaded yet.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.Utils;
import com.torvibex.container.WissenwertesActivity;
import com.torvibex.dictionary.FavoritesActivity;
import com.torvibex.dictionary.HistoryActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtil;
import app.purchase.DialogUtils;
import app.catalog.CatalogFilter;
import app.catalog.Component;
import app.catalog.MiniGame;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.navigation.DrawerItem;
import app.purchase.util.ByteCodec;
import app.purchase.util.ResourceUtils;
import app.purchase.util.TextNormalizer;
import app.dictionary.handlers.ApplicationState;
import app.tasks.ArticleFilter;
import app.tasks.ArticleView;
import app.tasks.VerbFormManager;
import app.tasks.blocks.Block;
import app.tasks.blocks.ButtonModel;
import app.tasks.blocks.Panel;
import app.tasks.blocks.SoundBlock;
import app.tasks.blocks.SoundButtons;
import app.dictionary.core.Brand;
import app.dictionary.core.DictionaryCursor;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.DictionaryPresenter;
import app.dictionary.core.list.DisplayOptions;
import app.dictionary.core.Language;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.WordSearchController;
import app.dictionary.ui.loader.DictionaryLoader;
import app.storage.HistoryStore;
import app.storage.WordStore;
import app.dictionary.core.list.WordViewHolder;
import app.engine.wordlist.EngineHeaderReader;
import app.engine.wordlist.EngineWordList;
import app.engine.wordlist.WordListHeaderSource;
import app.dictionary.api.HeaderSource;
import app.dictionary.core.list.BindContext;
import app.input.InputType;
import app.input.handlers.InputAction;
import app.input.handlers.PenReaderInput;
import app.input.handlers.VoiceInput;
import app.lookup.WordFinder;
import app.dictionary.ui.actions.ActionDelegate;
import app.drawer.InfoDrawer;
import net.license.client.serial.api.LicenseStatus;

public class PonsSettings extends AppSettings {

  /**
   * Maps a part-of-speech category to the word-class abbreviations that count as that category.
   * getPartOfSpeechCategory does a reverse lookup in it, and isVerbWord reads its "verb" entry.
   */
  public static final Map<String, List<String>> partOfSpeechAbbreviations = new HashMap<>();
  /**
   * Abbreviations that getBlockStyle accepts as a pure word-class block; a block is colored only
   * if every comma-separated piece of its text is in this set.
   */
  public static final Set<String> knownAbbreviations;
  /**
   * CSS rgba() form of the part-of-speech list color, built once in the static block below and
   * reused by getBlockStyle.
   */
  public final static String partOfSpeechColorCss;

  static {
    // Multi-class strings such as "vi, vt" are listed whole, because lookups compare the entire
    // word-class string and do not split it.
    partOfSpeechAbbreviations.put("verb", Arrays.asList("vi, vt", "vi", "vt", "vt, vi", "vt, vi, aux vb", "aux vb", "vr", "vpr"));
    partOfSpeechAbbreviations.put("noun", Collections.singletonList("n"));
    partOfSpeechAbbreviations.put("adverb", Collections.singletonList("adv"));
    partOfSpeechAbbreviations.put("adjective", Collections.singletonList("adj"));
    partOfSpeechAbbreviations.put("interjection", Collections.singletonList("interj"));
    knownAbbreviations = new HashSet<>(Arrays.asList("prep", "n", "vi", "vt", "vr", "adv", "adj", "pron", "pr\u00e4p", "part", "aux vb", "vb aux", "conj"));

    // Runs at class initialization, so LaunchApplication.instance must already be set when this
    // class is first loaded; otherwise the initializer throws and the class cannot be used.
    final int color = LaunchApplication.instance.getResources().getColor(R.color.part_of_speech_in_list);
    // An Android color int packs ARGB in 32 bits. The shifts take red, green and blue as 0-255,
    // and alpha is scaled to 0-1. Example: 0x80FF0000 gives red 255, green 0, blue 0 and alpha
    // 128/255, so "rgba(255,0,0,0.5019608)".
    partOfSpeechColorCss = StringUtil.newBuilder("rgba(").append(color >> 16 & 0xFF).append(",").append(color >> 8 & 0xFF).append(",").append(color & 0xFF).append(",").append((float) (color >> 24 & 0xFF) / 255f).append(")").toString();
  }

  /**
   * Set by getDictionaryTitle. getDictionaryMenuTitle uses it as the product when no current
   * product is active, and clears it again for a lite container in a school edition.
   */
  public Product2 currentContainer = null;

  @Override
  public HashMap<Character, ArticleView.Accents.Replacement> getAccentReplacements() {
    // Extends the inherited map of combining accents. Each entry pairs a CSS class for lower case
    // and one for upper case with a rule that draws a spacing character as an absolutely
    // positioned :after element under the base letter.
    HashMap<Character, ArticleView.Accents.Replacement> replacements = super.getAccentReplacements();
    // U+0323 (combining dot below) is drawn as a middle dot pushed below the baseline.
    replacements.put('\u0323',
      new ArticleView.Accents.Replacement(new Pair<>("accent_0323_replace_lc",
        ".accent_0323_replace_lc:after {content:'\u00b7';position:absolute;text-indent:0;left:0;right:0;bottom:-63%;text-align:center;}"),
        new Pair<>("accent_0323_replace_uc",
          ".accent_0323_replace_uc:after {content:'\u00b7';position:absolute;text-indent:0;left:0;right:0;bottom:-63%;text-align:center;}")));
    // U+032F (combining inverted breve below) is drawn as a breve, flipped vertically with
    // scaleY(-1) to turn it upside down, and placed less far below the letter.
    replacements.put('\u032f',
      new ArticleView.Accents.Replacement(new Pair<>("accent_032F_replace_lc",
        ".accent_032F_replace_lc:after {content:'\u02d8';position:absolute;text-indent:0;left:0;right:0;bottom:-25%;text-align:center;-webkit-transform:scaleY(-1);}"),
        new Pair<>("accent_032F_replace_uc",
          ".accent_032F_replace_uc:after {content:'\u02d8';position:absolute;text-indent:0;left:0;right:0;bottom:-25%;text-align:center;-webkit-transform:scaleY(-1);}")));
    // U+0329 (combining vertical line below) is drawn with the low vertical line modifier letter.
    replacements.put('\u0329',
      new ArticleView.Accents.Replacement(new Pair<>("accent_0329_replace_lc",
        ".accent_0329_replace_lc:after {content:'\u02cc';position:absolute;text-indent:0;left:0;right:0;bottom:-35%;text-align:center;}"),
        new Pair<>("accent_0329_replace_uc",
          ".accent_0329_replace_uc:after {content:'\u02cc';position:absolute;text-indent:0;left:0;right:0;bottom:-35%;text-align:center;}")));
    return replacements;
  }

  public boolean isSchoolEditionAlt() {
    return isSchoolEdition();
  }

  public boolean showsOfflineNotice() {
    return true;
  }

  public boolean showsPremiumBadge() {
    return false;
  }

  public boolean showsHistory() {
    return true;
  }

  public boolean showsWordLists() {
    return true;
  }

  public boolean showsSearchHistory() {
    return true;
  }

  /**
   * Hidden for the lite wordbook products that isLiteWordbook recognizes.
   */
  public boolean showsAddWordButton() {
    return !isLiteWordbook();
  }

  public boolean showsFavoritesTab() {
    return false;
  }

  public boolean showsBookmarks() {
    return true;
  }

  /**
   * Flashcards and in-app purchase are both turned off in the school edition.
   */
  public boolean showsFlashcards() {
    return !isSchoolEdition();
  }

  public boolean showsInAppPurchase() {
    return !isSchoolEdition();
  }

  public String getNewTagLabel() {
    // Uppercased with Locale.ENGLISH, so the label does not change with the device locale (for
    // example, the Turkish dotted I).
    return ResourceUtils.getString(R.string.tag_new).toUpperCase(Locale.ENGLISH);
  }

  public boolean showsTutorial() {
    return false;
  }

  public int[] getBottomNavIndexes() {
    return new int[]{0, 3, 11};
  }

  public boolean showsPronunciation() {
    return true;
  }

  public boolean showsAudioButton() {
    return true;
  }

  public boolean showsTrialBanner() {
    return false;
  }

  public boolean showsDictionaryInfo() {
    return true;
  }

  public boolean showsWordClasses() {
    return true;
  }

  public boolean showsRateDialog() {
    return false;
  }

  public boolean showsAds() {
    return false;
  }

  public int getFlashcardInfoRes() {
    // getIdentifier looks the resource up by name at run time and returns 0 when no string of that
    // name exists in the package.
    return LaunchApplication.getAppResources().getIdentifier("flashcard_dialog_info", "string", LaunchApplication.instance.getPackageName());
  }

  public boolean showsSocialLinks() {
    return false;
  }

  @Override
  public List<InputType> getSearchTypes() {
    // Copied into a new list, so removing the anagram input changes only the list returned here
    // and not the one super returned.
    final List<InputType> keySet = new ArrayList<>(super.getSearchTypes());

    if (isSchoolEdition()) {
      keySet.remove(InputType.ANAGRAM);
    }

    return keySet;
  }

  public JSONObject getAppsPages() {
    // Holds a single entry keyed by the German language code. A JSONException from put is only
    // printed, and the object is still returned, possibly empty.
    final JSONObject appsPages = new JSONObject();

    try {
      appsPages.put(Language.German.code, "https://de.verbalia.example/p/online-woerterbuch/apps");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return appsPages;
  }

  public String getMyDictionariesTitle() {
    if (isSchoolEdition()) {
      // School editions look the title up by resource name; everyone else gets the compiled drawer
      // string.
      return ResourceUtils.getStringByName("my_apps");
    }

    return ResourceUtils.getString(R.string.drawer_my_dictionaries);
  }

  public boolean showsCatalog() {
    return true;
  }

  public String getCatalogTitle() {
    if (isSchoolEdition()) {
      return ResourceUtils.getStringByName("all_apps");
    }

    // Outside the school edition, the title depends on the catalog id of the shared ProductCatalog
    // instance, not on the current product.
    if ("865".equals(ProductCatalog.getInstance().catalogId)) {
      return ResourceUtils.getStringByName("shop");
    } else {
      return ResourceUtils.getString(R.string.drawer_item_catalog);
    }
  }

  @Override
  public String getSupportEmail() {
    return "kundenservice@verbalia.example";
  }

  public String getIvsUrl() {
    return "https://ivs.verbalia.example/application/";
  }

  public String getPrivacyPolicyUrl() {
    // The locale string resource selects the link. Codes without an entry, such as a French
    // locale, fall back to the "default" entry, which here holds the same page as English.
    final String language = ResourceUtils.getString(R.string.locale);
    final Map<String, String> links = new HashMap<>();
    links.put("default", "https://de.verbalia.example/shop/datenschutz_en.do");
    links.put(Language.German.code, "https://de.verbalia.example/shop/datenschutz_de.do");
    links.put(Language.English.code, "https://de.verbalia.example/shop/datenschutz_en.do");

    String link = links.get(language);
    if (link == null) {
      link = links.get("default");
    }
    return link;
  }

  public String getIvsTitle(Context context) {
    // Fills the %brand% placeholder of the localized string with the fixed brand name.
    return context.getString(R.string.ivs_my).replace("%brand%", "Verbalia");
  }

  public String getDefaultLanguageCode() {
    // School editions return null, so they set no default language; other editions default to
    // German.
    return isSchoolEdition() ? null : Language.German.code;
  }

  public int getMorphoFormsTitleRes() {
    // The verb-table title is used only when a school edition also has multilingual access; every
    // other case uses the fixed morpho-forms string.
    if (isSchoolEdition() && hasMultilingualAccess()) {
      return ResourceUtils.getStringId("verbtables");
    }
    return R.string.shdd_morphoforms;
  }

  public final boolean hasMultilingualAccess() {
    // True only when German is one side of the current product and at least one of English, French
    // or Spanish is the other side or also present. With no product, isProductLanguage is false
    // and so is this.
    final boolean fromGerman = isProductLanguage(Language.German);

    if (fromGerman) {
      List<Language> codes = Arrays.asList(Language.English, Language.French, Language.Spanish);
      int count = 0;
      Iterator<Language> codesIter = codes.iterator();
      // The loop stops at the first match because count < 1 fails once count reaches 1. Example: a
      // German-French product finds no English, then matches French, stops and returns true.
      while (codesIter.hasNext() && count < 1) {
        Language it = codesIter.next();
        if (isProductLanguage(it)) {
          count++;
        }
      }
      return count > 0;
    } else {
      return false;
    }
  }

  public boolean isSchoolEdition() {
    // With no active product, the school edition is recognized by the catalog id. Otherwise only
    // the three listed product ids count as school editions.
    Product2 product = LaunchApplication.getCurrentProduct();
    if (product == null) {
      return "980".equals(ProductCatalog.getInstance().catalogId);
    } else {
      final List<String> schools = Arrays.asList("5194", "5256", "5257");
      return schools.contains(product.id);
    }
  }

  public final boolean isProductLanguage(Language code) {
    // Without an active product no language is the product's.
    final Product2 product = LaunchApplication.getCurrentProduct();
    if (product == null) {
      return false;
    }
    // Both langFrom and langTo are checked, so a language counts for either direction of the
    // product.
    final List<String> fromLanguages = Arrays.asList(product.langFrom, product.langTo);
    return fromLanguages.contains(code.code);
  }

  public int getDownloadLabelRes(Context context, boolean forDownload, Product2 product) {
    // The three special product types use string resources found by name, which resolve to 0 if
    // they are missing. Every other type returns compiled ids directly, without calling
    // getIdentifier.
    final String name;
    switch (WordSearchController.ProductType.fromProduct(product)) {
      case VERBTABELLEN:
        name = forDownload ? "download_vertabellen" : "downloaded_vertabellen";
        break;
      case AEB:
        name = forDownload ? "download_aeb" : "downloaded_aeb";
        break;
      case GRAMMATIK:
        name = forDownload ? "download_grammatik" : "downloaded_grammatik";
        break;
      default:
        return forDownload ? R.string.download_dictionary : R.string.downloaded_dictionary;
    }
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }

  public int getLaunchLabelRes(Product2 product) {
    final Context context = LaunchApplication.instance;
    // Type-specific launch labels exist only for the German UI; any other UI language gets the
    // generic launch label whatever the product type.
    if (Language.current() == Language.German) {
      final WordSearchController.ProductType productType = WordSearchController.ProductType.fromProduct(product);

      switch (productType) {
        case VERBTABELLEN:
          return context.getResources().getIdentifier("launch_vertabellen", "string", context.getPackageName());
        case AEB:
          return context.getResources().getIdentifier("launch_aeb", "string", context.getPackageName());
        case GRAMMATIK:
          return context.getResources().getIdentifier("launch_grammatik", "string", context.getPackageName());
        default:
          return context.getResources().getIdentifier("launch_worterbuch", "string", context.getPackageName());
      }

    }
    return R.string.launch_app;
  }

  public int getFlashcardMenuRes(Activity activity) {
    return activity.getResources().getIdentifier("flashcard_settings_pons", "menu", activity.getPackageName());
  }

  public int getSerialHintRes() {
    return LaunchApplication.getAppResources().getIdentifier("enter_serial_school", "string", LaunchApplication.instance.getPackageName());
  }

  public Pair<String, String> pairTextWithLink(Context context, String text, Product2... products) {
    // With exactly one product, the text goes into the second slot of the pair and the first is
    // null. With zero or several products, the text goes into the first slot and the second is
    // null.
    if (products.length != 1) {
      return new Pair<>(text, null);
    }
    return new Pair<>(null, text);
  }

  public ImageView getLogoView(WordViewHolder holder) {
    return holder.icon;
  }

  @Override
  public ActionDelegate createDirectionProvider() {
    return new CustomDrawableProvider(this);
  }

  @Override
  public DrawerBase createDrawerView(MainNavDrawerActivity mActivity, View rootView) {
    return new InfoDrawer(mActivity, rootView);
  }

  public ProductCatalog.SortPlacement getListPosition(CatalogFilter.FilterType type) {
    // Verb tables, AEB and grammar products sort to the bottom of the catalog list; all other
    // filter types keep their catalog order.
    switch (type) {
      case VERBTABELLEN:
      case AEB:
      case GRAMMATIK:
        return ProductCatalog.SortPlacement.AT_THE_BOTTOM;
      default:
        return ProductCatalog.SortPlacement.BY_ORDER;
    }
  }

  public boolean isButtonEnabled(ButtonModel button, WordItem mCurrentItem, WordSearchController mSearchController) {
    // With no dictionary set loaded, only SoundButtons decides, and the word-form checks below are
    // skipped.
    if (mSearchController.dictionarySet == null) {
      return SoundButtons.isEnabled(button.id);
    }

    // A sound button is enabled whenever the item has a sound id; -1 means no sound.
    if ("sound_button".equals(button.id) && mCurrentItem.getSoundId() != -1) {
      return true;
    }

    boolean enabled = false;
    // Only ids of the form "wordforms_" followed by at least one character go through the
    // word-form checks. The regex must match the whole id.
    if (button.id.matches("wordforms_.+")) {
      // If VerbFormManager handles the source language, only the generic "wordforms_button" or an
      // id whose part after the first underscore is "verb" can be enabled, and only for a verb
      // with forms. Example: "wordforms_verb" has its underscore at 9, so substring(10) is "verb";
      // "wordforms_noun" stays disabled.
      if (VerbFormManager.getInstance().supportsLanguage(mCurrentItem.getLanguagePair().source)) {
        enabled = ("wordforms_button".equals(button.id) ||
          "verb".equals(button.id.substring(button.id.indexOf('_') + 1)))
          && isVerbWord(mCurrentItem) && VerbFormManager.getInstance().hasForms(mCurrentItem);
      } else {
        // For other languages, ArticleFilter decides from the item's own dictionary, whatever the
        // button suffix.
        enabled = ArticleFilter.hasWordForms(mSearchController.getDictionaryFor(mCurrentItem), mCurrentItem);
      }
    }

    if (!enabled) {
      // Any button that is not enabled by the checks above falls back to SoundButtons' answer for
      // its id.
      enabled = SoundButtons.isEnabled(button.id);
    }

    // Product 10504 only offers verb word forms
    if (enabled) {
      final Product2 product = LaunchApplication.getCurrentProduct();
      if (product != null && "10504".equals(product.id)) {
        enabled = button.id.startsWith("wordforms_verb");
        if (!enabled) {
          // Besides returning false, this marks the item itself as having word forms disabled,
          // which lasts beyond this call.
          mCurrentItem.setWordFormsEnabled(false);
        }
      }
    }

    return enabled;
  }

  public boolean isWordFormAvailable(WordItem item, WordSearchController mSearchController) {
    // Uses the same rule as the word-form branch of isButtonEnabled, without a button id: verb
    // forms where VerbFormManager supports the source language, ArticleFilter otherwise.
    if (VerbFormManager.getInstance().supportsLanguage(item.getLanguagePair().source)) {
      return isVerbWord(item) && VerbFormManager.getInstance().hasForms(item);
    } else {
      return ArticleFilter.hasWordForms(mSearchController.getDictionaryFor(item), item);
    }
  }

  public String[] getTermsOfUseTitles() {
    // Must stay index-aligned with getTermsOfUseLinks, because applyTermsLinks pairs the title and
    // link at the same index. Lite containers are checked before the other container. With no
    // product, the result has one entry.
    final Product2 product = LaunchApplication.getCurrentProduct();
    if (product != null && isLiteContainer(product)) {
      return new String[]{ResourceUtils.getStringByName("terms_of_use_lite"), ResourceUtils.getStringByName("terms_of_use_lite_extra")};
    } else if (product != null && isPdlContainer(product)) {
      return new String[]{ResourceUtils.getStringByName("terms_of_use_pdl"), ResourceUtils.getStringByName("terms_of_use_pdl_extra")};
    }
    return new String[]{LaunchApplication.instance.getString(R.string.terms_of_use)};
  }

  public String[] getTermsOfUseLinks() {
    // Mirrors getTermsOfUseTitles branch for branch, so both arrays always have the same length
    // and order: the general terms URL first, then the product-specific document.
    final Product2 product = LaunchApplication.getCurrentProduct();
    if (product != null && isLiteContainer(product)) {
      return new String[]{getTermsOfUseUrl(),
        "http://de.verbalia.example/daten/landingpages/Nutzungsbedingungen_APP_Verbalia_Schuelerwoerterbuch.pdf"};
    } else if (product != null && isPdlContainer(product)) {
      return new String[]{getTermsOfUseUrl(),
        "http://de.verbalia.example/audio-daten/Nutzungsbedingungen_App/Nutzungsbedingungen_APP_Verbalia_Woerterbuch_Deutsch.pdf"};
    }
    return new String[]{getTermsOfUseUrl()};
  }

  @Override
  public void bindWordIcon(WordViewHolder holder, WordItem item) {
    // A lock icon replaces the normal icon only when all four hold: grammar mode, a holder that
    // has a lockIcon view, a demo build and a locked item. Anything else uses the inherited
    // binding.
    if (LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK &&
      holder.lockIcon != null && LaunchApplication.isDemo() && item.isLocked()) {
      holder.lockIcon.setImageResource(R.drawable.lock);
      holder.lockIcon.setVisibility(View.VISIBLE);
    } else {
      super.bindWordIcon(holder, item);
    }
  }

  public boolean isGrammarMode() {
    return LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK;
  }

  public boolean showsWordOfDay() {
    return true;
  }

  public boolean isLiteWordbook() {
    final Product2 product = LaunchApplication.getCurrentProduct();
    // Without a current product this is false. A listed product id still does not count while
    // isSchoolEdition is true.
    return product != null ? Arrays.asList("12999", "13008", "13002", "13005").contains(product.id) && !isSchoolEdition() : false;
  }

  public boolean showsEnglishSchoolEntry() {
    return isSchoolEdition() && isProductLanguage(Language.English);
  }

  public boolean isGrammarAppMode() {
    return LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK;
  }

  public Panel.PanelState getPremiumPanelState() {
    boolean isPremium = false;
    if (LaunchApplication.isFullVersion()) {
      // Reads header string 5 of the current dictionary for the decoded German id; the header must
      // be an EngineHeaderReader for the cast to work.
      final String premiumDaysLeft = ((EngineHeaderReader) LaunchApplication.getCurrentController().getCurrentDictionary().getHeader())
        .getHeaderString(ByteCodec.decodeId(Language.German.id), 5);
      // Either value closes the premium panel, compared without case. Builds that are not the full
      // version always leave the panel open.
      isPremium = "Advanced".equalsIgnoreCase(premiumDaysLeft) || "Premium".equalsIgnoreCase(premiumDaysLeft);
    }
    return isPremium ? Panel.PanelState.Close : Panel.PanelState.Open;
  }

  public boolean isNotGrammarMode() {
    // Reads the type through ProductType.current() rather than through the controller, as the two
    // methods below do.
    return !WordSearchController.ProductType.current().equals(WordSearchController.ProductType.GRAMMATIK);
  }

  public boolean isNotGrammarModeAlt() {
    return LaunchApplication.getCurrentController().getCurrentType() != WordSearchController.ProductType.GRAMMATIK;
  }

  public boolean isNotGrammarModeSecond() {
    return LaunchApplication.getCurrentController().getCurrentType() != WordSearchController.ProductType.GRAMMATIK;
  }

  @Override
  public AppSettings.ActivityOpenMode getActivityOpenMode(ActivityNavigator presenter, Activity currentActivity, boolean goingBack, Class<?> targetActivityClass) {
    // isAssignableFrom also matches subclasses of the history and favorites activities. Those open
    // as child activities, and every other target replaces the current activity.
    return HistoryActivity.class.isAssignableFrom(targetActivityClass) || FavoritesActivity.class.isAssignableFrom(targetActivityClass) ?
      AppSettings.ActivityOpenMode.AS_CHILD_ACTIVITY : AppSettings.ActivityOpenMode.REPLACE_CURRENT_ACTIVITY;
  }

  public CharSequence buildWordText(WordItem item, Context context, boolean fromBookmark) {
    // Simple items get only their text, unless they are shown from a bookmark.
    Spannable textBuilder = new SpannableStringBuilder(item.getText());

    if (!item.isSimple() || fromBookmark) {
      if (!TextUtils.isEmpty(item.getSubtext())) {
        textBuilder = appendSubtext(context, textBuilder, item.getSubtext());
      }

      if (!TextUtils.isEmpty(item.getWordClass())) {
        // When a word class is present it is appended with a trailing space, and this return
        // replaces the method's final return. Example: "run" with subtext and class "vi" gets the
        // subtext first, then "vi ".
        return appendWordClass(context, textBuilder, item.getWordClass() + " ");
      }
    }

    return textBuilder;
  }

  public CharSequence getMenuItemTitle(Context context, CatalogFilter.FilterType filterType, DrawerItem item) {
    return item.title;
  }

  public WordItem findAlternateWord(DictionaryManager manager, WordItem item, int dictionaryId, WordSearchController searchController) {
    // The cross-dictionary search runs only outside grammar mode and for users who are not
    // Advanced subscribers; in every other case the controller resolves the word itself.
    if (LaunchApplication.getCurrentController().getCurrentType() != WordSearchController.ProductType.GRAMMATIK && !isAdvancedSubscriber(searchController)) {
      WordItem alternateWord = null;

      Dictionary dictionary = manager.secondDictionary;

      // Kept so the word list selected before the search can be restored, because selectWordlist
      // changes the dictionary's state.
      int curIndex = dictionary.getCurrentWordlistIndex();

      // The ids are copied into a new LinkedList, so remove() takes them from the head one by one
      // without changing the manager's collection.
      final LinkedList<Integer> keys = new LinkedList<>(manager.getIndexesByKey(ByteCodec.decodeId(dictionaryId)));

      // Tries each word list registered for the dictionary id in order and stops at the first one
      // where the word, word class and subtext match; with none, nothing is found.
      while (!keys.isEmpty()) {
        int index = keys.remove();
        dictionary.selectWordlist(index);

        int alternateSearchKeyIndex = dictionary.findByVariants(item.getText(), item.getWordClass(), item.getSubtext(), true);
        if (alternateSearchKeyIndex != -1) {
          alternateWord = dictionary.getItem(item.getText(), alternateSearchKeyIndex, true);
          break;
        }
      }

      // Runs whether or not a match was found, since the break only leaves the loop; callers get
      // the dictionary back on its earlier word list.
      dictionary.selectWordlist(curIndex);

      return alternateWord;
    }

    return searchController.resolveWord(item);
  }

  @Override
  public String getHideBlocksHtml(final String originHtml) {
    // School editions try the product-specific asset first (without an active product, the UI
    // language's), then the UI language, then the catalog locale; if all three are missing, the
    // original HTML is returned.
    if (isSchoolEdition()) {
      final Product2 product = LaunchApplication.getCurrentProduct();
      try {
        // The first asset name is the UI code, then a dot and the product id when a product is
        // active. Example: UI "de" with product "123" tries "hideblocks/de.123.html" and then
        // "hideblocks/de.html".
        return DialogUtils.readAll(LaunchApplication.instance.getAssets().open("hideblocks/" + Language.current().code + (product == null ? "" : "." + product.id) + ".html"));
      } catch (IOException e) {
        try {
          return DialogUtils.readAll(LaunchApplication.instance.getAssets().open("hideblocks/" + Language.current().code + ".html"));
        } catch (IOException e2) {
          try {
            return DialogUtils.readAll(LaunchApplication.instance.getAssets().open("hideblocks/" + ProductCatalog.getInstance().locale.language + ".html"));
          } catch (IOException e3) {
          }
        }
      }
    }

    return originHtml;
  }

  public String getBuyInfoText(Activity context) {
    // Picks the demo buy text for the controller's current product type. Part one is formatted
    // with the in-app-buy label, and part two is joined to it with a single space.
    String result = null;

    WordSearchController controller = LaunchApplication.getCurrentController();
    WordSearchController.ProductType choice = controller.getCurrentType();
    switch (choice) {
      case VERBTABELLEN:
        // The named strings are looked up at run time. If a name is missing, getIdentifier returns
        // 0 and getString throws Resources.NotFoundException.
        result = context.getString(context.getResources().getIdentifier("demo_vertabellen_buy_info_part1", "string", context.getPackageName()), context.getString(R.string.in_app_buy)) + " " +
          context.getString(context.getResources().getIdentifier("demo_vertabellen_buy_info_part2", "string", context.getPackageName()));
        break;
      case AEB:
        result = context.getString(context.getResources().getIdentifier("demo_aeb_buy_info_part1", "string", context.getPackageName()), context.getString(R.string.in_app_buy)) + " " +
          context.getString(context.getResources().getIdentifier("demo_aeb_buy_info_part2", "string", context.getPackageName()));
        break;
      case GRAMMATIK:
        result = context.getString(context.getResources().getIdentifier("demo_grammatik_buy_info_part1", "string", context.getPackageName()), context.getString(R.string.in_app_buy)) + " " +
          context.getString(context.getResources().getIdentifier("demo_grammatik_buy_info_part2", "string", context.getPackageName()));
        break;
      default:
        result = context.getString(R.string.demo_entry_buy_info_part1, context.getString(R.string.in_app_buy)) + " "
          + context.getString(R.string.demo_entry_buy_info_part2);
        break;
    }

    return result;
  }

  public String getStateText(Context context, CatalogFilter.FilterType filterType) {
    String state;

    switch (filterType) {
      case ALL:
        // For ALL, school editions use a string found by name, and others use the compiled
        // find-dictionary label.
        state = context.getString(isSchoolEdition() ? context.getResources().getIdentifier("state_wort", "string", context.getPackageName()) : R.string.drawer_find_dictionary);
        break;
      case VERBTABELLEN:
        state = context.getString(context.getResources().getIdentifier("state_verb", "string", context.getPackageName()));
        break;
      case GRAMMATIK:
        state = context.getString(context.getResources().getIdentifier("state_grammatik", "string", context.getPackageName()));
        break;
      case AEB:
        state = context.getString(context.getResources().getIdentifier("state_aeb", "string", context.getPackageName()));
        break;
      default:
        // Other filter types build the resource name from their key. Example: key "x" looks up
        // "state_x".
        state = context.getString(context.getResources().getIdentifier("state_" + filterType.key, "string", context.getPackageName()));
    }

    return state;
  }

  @Override
  public String getSerialAcceptedMessage(Context context, Calendar expiration, List<Product2> products) {
    // Zero or several products get the generic message. A null expiration means a permanent
    // license; otherwise the date is shown as month name, day and year.
    if (products.size() != 1) {
      return expiration == null ? context.getString(R.string.enter_serial_accepted_permanently)
        : context.getString(R.string.enter_serial_accepted_temporary,
        String.format("%s %d, %d", context.getResources().getStringArray(R.array.month)[expiration.get(Calendar.MONTH)],
          expiration.get(Calendar.DAY_OF_MONTH), expiration.get(Calendar.YEAR)));
    }
    // With exactly one product, the message includes the formatted size of that product's
    // dictionary. An expiring license adds a second sentence with a day.month.year date formatted
    // in the German locale.
    String message = ResourceUtils.getFormattedString("enter_serial_accepted_permanently_with_size",
      new Object[]{TextNormalizer.formatSize(products.get(0).findDictionary(false).size)});
    return expiration != null
      ? String.format("%s %s", message,
      ResourceUtils.getFormattedString("enter_serial_accepted_temporary_extra",
        new Object[]{new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(expiration.getTime())})) : message;
  }

  public String getFindOnPageText(Context context, boolean onDictionaryPage) {
    // Only the German UI shows a different text outside dictionary pages; every other case uses
    // the standard find-on-page string.
    return context.getString(!onDictionaryPage && Language.German.equals(Language.current())
      ? context.getResources().getIdentifier("find_on_not_dictionary_page", "string", context.getPackageName())
      : R.string.find_on_page);
  }

  public String getSoundIconUrl(String sound, int index, Context context) {
    return "file:///android_asset/sound/sound_green.png";
  }

  public List<MiniGame> filterDictionarySources(Activity context, List<MiniGame> sourceInterface) {
    // The flag is true for a school edition whose current product is not one of the lite
    // containers; it does not mean the product is lite.
    final boolean isLite = isSchoolEdition() && LaunchApplication.getCurrentProduct() != null && !isLiteContainer(LaunchApplication.getCurrentProduct());
    // The list is returned unchanged for that case and for Advanced subscribers. All others have
    // the one fixed MiniGame entry removed from the caller's own list, which is changed in place.
    if (isLite || isAdvancedSubscriber(LaunchApplication.getCurrentController())) {
      return sourceInterface;
    }

    sourceInterface.remove(MiniGame.PONS);
    return sourceInterface;
  }

  public String getDictionaryTitle(ActionBarActivity activity, Product2 product) {
    // Apart from AEB products, it records the product in currentContainer, which
    // getDictionaryMenuTitle reads when no current product is active.
    if (WordSearchController.ProductType.current() != WordSearchController.ProductType.AEB) {
      currentContainer = product;
      String newState;

      // The dictionary is loaded only to build the title and is shut down right after; when it
      // cannot be loaded, the product's own text is the title.
      Dictionary dictionary = DictionaryLoader.load(activity, product, null);
      if (dictionary != null) {
        newState = getDictionaryMenuTitle(dictionary, activity);
        String subtitle = getDictionarySubtitle(dictionary, activity, null);
        if (!TextUtils.isEmpty(subtitle)) {
          newState = StringUtil.concat(newState, " ", subtitle);
        }
        dictionary.shutdown();
      } else {
        newState = product.getText(" ", true);
      }

      return newState;
    } else {
      String oldState = ResourceUtils.getStringByName("state_aeb");
      // AEB titles are the product text with the AEB state label and the space after it removed.
      // Example: label "X" and text "X Foo" give "Foo".
      return product.getText(" ", true).replace(oldState + " ", "");
    }
  }

  public AppSettings.WordListScope getSearchScope() {
    // Grammar products search all word lists; the others use the default scope.
    return LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK ? AppSettings.WordListScope.ALL : AppSettings.WordListScope.DEFAULT;
  }

  @Override
  public String getDictionaryMenuTitle(Dictionary dictionary, ActionBarActivity activity) {
    Product2 product;

    // The branch follows ProductType.current(). The AEB branch requires a current product, and the
    // default branch needs either a current product or currentContainer set, because the container
    // checks read product.id.
    switch (WordSearchController.ProductType.current()) {
      case VERBTABELLEN:
        // Prefixes the verb-table label to the title that the base class builds.
        return activity.getString(activity.getResources().getIdentifier("vertabellen", "string", activity.getPackageName())) + " " + super.getDictionaryMenuTitle(dictionary, activity);
      case AEB:
        product = LaunchApplication.getCurrentProduct();
        // Removes each listed language name, each with its leading space. Example: "Foo Deutsch
        // Englisch" becomes "Foo".
        return product.getText(" ", false).replace(" Deutsch", "").replace(" Englisch", "").replace(" Franz\u00f6sisch", "").replace(" Latein", "").replace(" Spanisch", "");
      case GRAMMATIK:
        return activity.getString(activity.getResources().getIdentifier("grammatik", "string", activity.getPackageName()));
      default:
        product = LaunchApplication.getCurrentProduct();
        if (product == null) {
          product = currentContainer;
        }

        if (isSchoolEdition() && isLiteContainer(product)) {
          // Clearing it means a later call without a current product no longer falls back to this
          // container.
          currentContainer = null; // reset alternate container
          return ResourceUtils.getStringByName("school_dictionary");
        } else if (isPdlContainer(product)) {
          return ResourceUtils.getString(R.string.shdd_menu_dict);
        } else if (isLiteWordbook()) {
          return ProductCatalog.getInstance().formatText(LaunchApplication.getCurrentProduct().toolbarTitle);
        } else {
          final WordListHeaderSource source = dictionary.getHeader();
          // Header string 5 is read in the UI language; when it is empty, the title falls back to
          // the dictionary's name.
          final String name = ((EngineHeaderReader) source).getHeaderString(Language.current().id, 5);
          return activity.getString(R.string.shdd_menu_dict) + " " + (TextUtils.isEmpty(name) ? getDictionaryName(dictionary, activity) : name);
        }
    }
  }

  public boolean isNotSchool() {
    return !isSchoolEdition();
  }

  @Override
  public String getDictionarySubtitle(Dictionary dictionary, ActionBarActivity activity, WordItem item) {
    String subState;
    // Verb-table and AEB subtitles come from header string 11 in the UI language. Grammar shows
    // the name of the default item's target language, which requires a current product. The rest
    // use the base class.
    switch (WordSearchController.ProductType.current()) {
      case VERBTABELLEN:
        final WordListHeaderSource source1 = dictionary.getHeader();
        subState = ((EngineHeaderReader) source1).getHeaderString(Language.current().id, 11);
        break;
      case AEB:
        final WordListHeaderSource source = dictionary.getHeader();
        subState = ((EngineHeaderReader) source).getHeaderString(Language.current().id, 11);
        break;
      case DICTIONARY:
        subState = super.getDictionarySubtitle(dictionary, activity, null);
        break;
      case GRAMMATIK:
        Component component = LaunchApplication.getCurrentProduct().getDefaultItem();
        // Looks up a string named "lang_" plus the language code, for example "lang_en" for
        // English.
        subState = ResourceUtils.getStringByName("lang_" + Language.from(component.getToLang()).code);
        break;
      default:
        subState = super.getDictionarySubtitle(dictionary, activity, null);
        break;
    }

    return subState;
  }

  public List<String> getTildeSymbols() {
    return Arrays.asList("\u223c", "\u223cs", "\u223cr", "\u223cm");
  }

  @Override
  public void onCreateWordsMenu(WordsActivity activity, Menu menu, WordSearchController mSearchController, DictionaryCursor mItems) {
    // Runs after the base menu is built, so the item must already exist. getProductType needs a
    // non-null current product.
    super.onCreateWordsMenu(activity, menu, mSearchController, mItems);

    switch (getProductType(LaunchApplication.getCurrentProduct())) {
      case AEB:
      case GRAMMATIK:
        menu.findItem(R.id.wissenwertes).setTitle("Impressum");
        break;
      default:
        break;
    }
  }

  public JSONObject getHelpPages() {
    final JSONObject helpPages = new JSONObject();

    try {
      // Holds a single entry keyed by the German language code; school editions and the others
      // point at different help files.
      helpPages.put(Language.German.code, isSchoolEdition() ? "PONS.container.school.html" : "PONS.container.dictionaries.html");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return helpPages;
  }

  public String getFlexionInfoHtml(HeaderSource namesSource) {
    // School editions name the language, decoded from the header source's language code; the
    // others take the name from the header. Both end with a fixed credit line after a <br/>.
    if (isSchoolEdition()) {
      return StringUtil.newBuilder("Flexionsfunktion ").append(ResourceUtils.getStringByName("lang_" + Language.fromId(ByteCodec.decodeId(namesSource.getLanguageCode())).code))
        .append("<br/>von Quillsoft, 2003-").append(2019).toString();
    } else {
      return getHeaderName(LaunchApplication.instance, namesSource) + "<br/>\u00a9 Quillsoft, " + 2019;
    }
  }

  public String getWordSearchText(WordItem item) {
    // The text, word class and subtext are encoded together, so the stored search key tells apart
    // entries that share the same text.
    return WordStore.encodeFields(item.getText(), item.getWordClass(), item.getSubtext());
  }

  public String getDrawerSide() {
    return "left";
  }

  public String getSpeechInfoHtml(WordFinder wordFinder) {
    if (isSchoolEdition()) {
      // School editions name the language of the finder's dictionary and choose one of two fixed
      // credits depending on the brand that Brand.of reports for the finder.
      return "Sprachausgabe " + ResourceUtils.getStringByName("lang_" + Language.fromId(wordFinder.dictionary.createHeaderSource().getLanguageCode()).code)
        + "<br/>von " + (Brand.eBrand_PONS == Brand.of(wordFinder) ? "Verbalia GmbH" : "Quillsoft");
    } else {
      // Other editions take the name from header string 0 of the finder's index in the UI
      // language.
      return wordFinder.getIndex().getHeaderString(Language.current().id, 0) + "<br/>\u00a9 Quillsoft, " + 2019;
    }
  }

  public String[] getNoNetworkMessages(Activity activity) {
    // A two-element array: the no-network message and its title string, the title found by name.
    return new String[]{activity.getString(R.string.enter_serial_no_network_connection),
      ResourceUtils.getStringByName("enter_serial_no_network_connection_title")};
  }

  @Override
  public String[] getLicenseErrorMessages(Activity activity, LicenseStatus licenseStatus) {
    String[] licenseErrorMessages;

    // Invalid serial and too many users get a message plus a title. The two expiry codes get one
    // message with the date changed by toGermanDate.
    switch (licenseStatus.code) {
      case INVALID_SERIAL:
        licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_invalid),
          ResourceUtils.getStringByName("enter_serial_invalid_title")};
        break;
      case ACTIVATION_PERIOD_EXPIRED:
        licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_activation_period_expired, toGermanDate(licenseStatus.activationDate))};
        break;
      case USAGE_PERIOD_EXPIRED:
        licenseErrorMessages =
          new String[]{activity.getString(R.string.enter_serial_usage_period_expired, toGermanDate(licenseStatus.usageEndDate))};
        break;
      case MAX_USERS_EXCEEDED:
        licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_max_users_exceeded),
          ResourceUtils.getStringByName("enter_serial_max_users_exceeded_title")};
        break;
      // Blocked serials and disallowed platforms get a single message; a code without a case
      // throws IllegalArgumentException.
      default:
        switch (licenseStatus.code) {
          case INVALID_SERIAL:
            licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_invalid)};
            break;
          case ACTIVATION_PERIOD_EXPIRED:
            licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_activation_period_expired, licenseStatus.activationDate)};
            break;
          case USAGE_PERIOD_EXPIRED:
            licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_usage_period_expired, licenseStatus.usageEndDate)};
            break;
          case MAX_USERS_EXCEEDED:
            licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_max_users_exceeded)};
            break;
          case BLOCKED_SERIAL:
            licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_blocked)};
            break;
          case PLATFORM_IS_NOT_ALLOWED:
            licenseErrorMessages = new String[]{activity.getString(R.string.enter_serial_platform_not_allowed)};
            break;
          default:
            throw new IllegalArgumentException();
        }
    }

    return licenseErrorMessages;
  }

  /**
   * Turns an ISO-style year-month-day string into day.month.year. Any failure, including a null or
   * unparsable input, returns the input unchanged.
   */
  public static String toGermanDate(String date) {
    try {
      return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
    } catch (Exception e) {
      return date;
    }
  }

  public String applyTermsLinks(Context context, String termsOfUse) {
    // Both arrays come from the same product checks, so their lengths match; the count check
    // guards that pairing, and the loop depends on it.
    String[] bindings = getTermsOfUseTitles();
    String[] links = getTermsOfUseLinks();
    if (links.length != bindings.length) {
      throw new IllegalStateException("Count of links not equals to count of titles");
    }
    StringBuilder replacementForTokenBuilder = new StringBuilder();
    for (int placeholderIndex = 0; placeholderIndex < links.length; placeholderIndex++) {
      // Each title becomes a link to the URL at the same index, followed by <br/>. Example: two
      // titles give two anchors, one per line.
      replacementForTokenBuilder.append(String.format("<a href=\"%s\">%s</a><br/>", links[placeholderIndex], bindings[placeholderIndex]));
    }

    // Every ${terms_of_use} token in the text gets the same block of links; text without the token
    // is returned unchanged.
    return termsOfUse.replaceAll("\\$\\{terms_of_use\\}", replacementForTokenBuilder.toString());
  }

  public final String getTermsOfUseUrl() {
    // Chosen by locale in the same way as getPrivacyPolicyUrl; locales without an entry get the
    // "default" link.
    String lang = ResourceUtils.getString(R.string.locale);
    Map<String, String> links = new HashMap<>();
    links.put("default", "https://de.verbalia.example/shop/nutzungsbedingungen_en.do");
    links.put(Language.German.code, "https://de.verbalia.example/shop/nutzungsbedingungen_de.do");
    links.put(Language.English.code, "https://de.verbalia.example/shop/nutzungsbedingungen_en.do");

    String result = links.get(lang);
    if (result == null) {
      result = links.get("default");
    }
    return result;
  }

  @Override
  public void applyFontSettingLabels(View rootView) {
    Product2 currentProduct = LaunchApplication.getCurrentProduct();
    // Only verb-table, AEB and grammar products relabel the font settings. Each view is looked up
    // by name and skipped if the layout lacks it.
    if (currentProduct != null && getProductType(currentProduct).isOneOf(WordSearchController.ProductType.GRAMMATIK, WordSearchController.ProductType.AEB,
      WordSearchController.ProductType.VERBTABELLEN)) {
      TextView equalTextSizeLabel = rootView.findViewById(ResourceUtils.getId("equal_text_size"));
      TextView articlesLabel = rootView.findViewById(ResourceUtils.getId("settings_font_articles_title"));
      TextView wordListLabel = rootView.findViewById(ResourceUtils.getId("settings_font_word_list_title"));
      if (equalTextSizeLabel != null) {
        equalTextSizeLabel.setText(ResourceUtils.getStringByName("equal_text_size_verbt_aeb_gram"));
      }

      if (articlesLabel != null) {
        articlesLabel.setText(ResourceUtils.getStringByName("settings_font_articles_title_verbt_aeb_gram"));
      }

      if (wordListLabel != null) {
        wordListLabel.setText(ResourceUtils.getStringByName("settings_font_word_list_title_verbt_aeb_gram"));
      }
    }
  }

  public String getHtmlAlignStyle() {
    return " style='vertical-align: text-bottom;' ";
  }

  public String getSerialFolder() {
    return "pons/serial";
  }

  public String getBlockStyle(Block block, boolean markExpanded) {
    if (markExpanded) {
      // Commas with any following spaces split the trimmed block text. Example: "vi, vt" gives
      // {"vi", "vt"}, both known, so the part-of-speech color is returned. "vi, foo" returns "".
      // Empty text gives {""}, which is not known.
      final String value = block.text.trim();
      if (knownAbbreviations.containsAll(new HashSet<String>(Arrays.asList(value.split(",[ ]*"))))) {
        return "color:".concat(partOfSpeechColorCss).concat(";");
      }
    }

    return "";
  }

  public String getPartOfSpeechCategory(String abbreviation) {
    // Returns the first category whose list holds the exact abbreviation. HashMap key order is
    // unspecified, but no abbreviation appears under two categories. Example: "vt" gives "verb";
    // "prep" has no category and is returned as is.
    for (String category : partOfSpeechAbbreviations.keySet()) {
      if (partOfSpeechAbbreviations.get(category).contains(abbreviation)) {
        return category;
      }
    }
    return abbreviation;
  }

  public final boolean isLiteContainer(Product2 product) {
    // The product must be non-null; only these four ids count as lite containers.
    return Arrays.asList("12151", "12152", "12153", "12154").contains(product.id);
  }


  public final boolean isPdlContainer(Product2 product) {
    return "12975".equals(product.id);
  }

  public WissenwertesActivity.Params createWissenwertesInfo(int buttonTheme, Dictionary dictionary, Language language) {
    // The dictionary counts as multi-item when it has other than exactly one word or a hierarchy
    // at index 0. The title is header string 2 of the current word list in the given language.
    boolean isMultiItem = dictionary.getWordCount() != 1 || dictionary.hasHierarchy(0);
    return new WissenwertesActivity.Params(isMultiItem, buttonTheme, dictionary.getCurrentWordlist().getHeaderString(ByteCodec.decodeId(language.id), 2), dictionary.getCurrentWordlist().getListSubtype());
  }

  @Override
  public void onDictionaryOpened(Dictionary dictionary) {
    // Only grammar products set option 22 on the word list that is current when the dictionary
    // opens.
    if (LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK) {
      dictionary.setListOption(dictionary.getCurrentWordlistIndex(), 22);
    }
  }

  @Override
  public void confirmClearHistory(ActionBarActivity activity, final HistoryStore historyStore) {
    // The runnable gets these settings and the history store, and is handed to the confirmation
    // dialog as its action.
    DialogUtils.showConfirmation(activity, null, ResourceUtils.getStringByName("history_clear_dialog_msg_all"), new ClearHistoryRunnable(this, historyStore));
  }

  @Override
  public void onBlockRender(ArticleView searchEngine, SoundBlock soundBlock, final String dictNameDefault, int dictIndex, int wordPosition) {
    // English items in the dictionary that isSchoolWordForEnglish checks for render only if the
    // dictionary has a finder for the item's source language; without one the block is skipped
    // entirely. All other items render normally.
    Dictionary dictionary = searchEngine.getDictionary();
    WordItem item = searchEngine.currentItem;
    if (!isSchoolWordForEnglish(item, dictionary)) {
      super.onBlockRender(searchEngine, soundBlock, dictNameDefault, dictIndex, wordPosition);
      return;
    }

    DictionaryPair dictionaryPair = item.getLanguagePair();
    if (dictionary.getFinderFor(dictionaryPair.source) == null) {
      return;
    }

    super.onBlockRender(searchEngine, soundBlock, dictNameDefault, dictIndex, wordPosition);
  }

  public void updateWordIndexes(Dictionary dictionary, WordItem item) {
    // The formatted dictionary id picks the strategy: these two ids go straight to
    // updateWordPosition.
    if ("5324".equalsIgnoreCase(ByteCodec.formatId(dictionary.getDictionaryId())) || "532B".equalsIgnoreCase(ByteCodec.formatId(dictionary.getDictionaryId()))) {
      updateWordPosition(dictionary, item);
    } else {
      // The current list and the available lists are saved first; the code puts them back after
      // findWordLocation before it selects the list where the word lives.
      int mSearchDictionaryId = dictionary.getCurrentWordlistIndex();
      int mSearchDictionaryItemId;
      LinkedList<Integer> mSearchDictionaryAvailableWordlists = dictionary.getAvailableWordlists();

      JNIEngine.WordLocation location = WordSearchController.findWordLocation(dictionary, item);
      mSearchDictionaryItemId = item.getListIndex();
      dictionary.selectWordlist(mSearchDictionaryId);
      dictionary.resetWordSelection();
      dictionary.setAvailableWordlists(mSearchDictionaryAvailableWordlists);
      // Without an engine location, the item's own list index and word index are used.
      final int newItemId = location != null ? location.listIndex : mSearchDictionaryItemId;
      final int exactPosition = location != null ? location.wordIndex : item.getIndex();
      dictionary.selectWordlist(newItemId);
      dictionary.resetWordSelection();

      // German-source items in this dictionary also use updateWordPosition.
      if ("52D4".equalsIgnoreCase(ByteCodec.formatId(dictionary.getDictionaryId())) && Language.German.equals(dictionary.getCurrentPair().source)) {
        updateWordPosition(dictionary, item);
      } else {

        if (!isSchoolWordForEnglish(item, dictionary)) {
          DictionaryManager manager = dictionary.getWordlistManager();

          // The lookup is repeated from the list just selected, so this saved index is the item's
          // list, not the one the method started on.
          int mSearchDictionaryId2 = dictionary.getCurrentWordlistIndex();
          LinkedList<Integer> mSearchDictionaryAvailableWordlists2 = dictionary.getAvailableWordlists();
          JNIEngine.WordLocation location2 = WordSearchController.findWordLocation(dictionary, item);
          int mSearchDictionaryItemId2 = item.getListIndex();
          dictionary.selectWordlist(mSearchDictionaryId2);
          dictionary.resetWordSelection();
          dictionary.setAvailableWordlists(mSearchDictionaryAvailableWordlists2);
          final int newItemId2 = location2 != null ? location2.listIndex : mSearchDictionaryItemId2;
          final int exactPosition2 = location2 != null ? location2.wordIndex : item.getIndex();
          dictionary.selectWordlist(newItemId2);
          dictionary.resetWordSelection();
          // A position counts only if some word text exists at the exact index; otherwise it is
          // -1.
          int position = !TextUtils.isEmpty(dictionary.getWordAt(exactPosition2)) ? dictionary.getCurrentIndex() : -1;
          Integer alternateClassAliasId = null;

          if (location2 == null && position < 0) {
            // A regular-search item whose list is hidden is looked up by text in the alias list
            // for its language pair, if that alias list is visible. The word list is restored
            // after reading the index.
            if (item.getListType() == JNIEngine.eWordListType.REGULAR_SEARCH && !manager.getVisibleLists().contains(item.getListIndex())) {
              final Integer classAliasId = manager.findAliasList(item.getLanguagePair());
              alternateClassAliasId = classAliasId;
              if (classAliasId != null && manager.getVisibleLists().contains(classAliasId)) {
                int currentWordListId2 = dictionary.getCurrentWordlistIndex();
                dictionary.selectWordlist(classAliasId);
                dictionary.getWordByText(item.getText());
                position = dictionary.getCurrentIndex();
                dictionary.selectWordlist(currentWordListId2);
              }
            }
          }

          // When the direct lookups give -1, findPosition searches the current list by text.
          if (position == -1) {
            position = findPosition(dictionary, item, item.getText());
          }

          final List<Integer> classAliases = manager != null ? manager.getAliasLists() : null;

          // As a last resort the alias list is searched, unless the item's list is itself an alias
          // list. The alias id found above is reused. The alias list stays selected afterwards.
          if (position == -1 && classAliases != null && !classAliases.contains(item.getListIndex())) {
            Integer classAliasId = alternateClassAliasId;

            if (classAliasId == null) {
              classAliasId = manager.findAliasList(item.getLanguagePair());
            }

            if (classAliasId != null && manager.getVisibleLists().contains(classAliasId)) {
              dictionary.selectWordlist(classAliasId);
              position = findPosition(dictionary, item, item.getText());
            }
          }

          item.setFoundPosition(position);

        } else {

          // English school items read the position at the exact index. A positive position is kept
          // only if the dictionary has a selected item, which also marks the item as linked. Index
          // 0 is kept without that check.
          int position = !TextUtils.isEmpty(dictionary.getWordAt(exactPosition)) ? dictionary.getCurrentIndex() : -1;
          if (position > 0) {
            WordItem item2 = dictionary.getSelectedItem();
            if (item2 == null) {
              position = -1;
            } else {
              item.setLinked(true);
            }
          }

          item.setFoundPosition(position);
        }
      }
    }
  }

  public final boolean isSchoolWordForEnglish(WordItem item, Dictionary dictionary) {
    // Null-safe: any missing dictionary, item or language pair gives false.
    if (dictionary == null || item == null || item.getLanguagePair() == null) {
      return false;
    }

    // The dictionary id is formatted and compared without case, so "52d4" matches too.
    if (!"52D4".equalsIgnoreCase(ByteCodec.formatId(dictionary.getDictionaryId()))) {
      return false;
    }

    DictionaryPair pair = item.getLanguagePair();
    return Language.English.equals(pair.source);
  }

  public final void updateWordPosition(Dictionary dictionary, WordItem item) {
    // The manager is dereferenced below without a null check wherever the lists are consulted, so
    // it must exist for regular-search items.
    DictionaryManager manager = dictionary.getWordlistManager();
    int mSearchDictionaryId = dictionary.getCurrentWordlistIndex();
    int mSearchDictionaryItemId;
    LinkedList<Integer> mSearchDictionaryAvailableWordlists = dictionary.getAvailableWordlists();
    JNIEngine.WordLocation location = WordSearchController.findWordLocation(dictionary, item);
    mSearchDictionaryItemId = item.getListIndex();
    dictionary.selectWordlist(mSearchDictionaryId);
    dictionary.resetWordSelection();
    dictionary.setAvailableWordlists(mSearchDictionaryAvailableWordlists);
    final int newItemId2 = location != null ? location.listIndex : mSearchDictionaryItemId;
    final int exactPosition2 = location != null ? location.wordIndex : item.getIndex();
    int position = -1;

    Integer alternateClassAliasId = null;

    // Without an engine location, a regular-search item whose list is hidden is looked up by text
    // in the visible alias list for its pair, and the earlier list is restored. If there is no
    // such alias list, position stays -1.
    if (location == null && item.getListType() == JNIEngine.eWordListType.REGULAR_SEARCH && !manager.getVisibleLists().contains(item.getListIndex())) {
      final Integer classAliasId = manager.findAliasList(item.getLanguagePair());
      if (classAliasId != null && manager.getVisibleLists().contains(classAliasId)) {
        int currentWordListId2 = dictionary.getCurrentWordlistIndex();
        dictionary.selectWordlist(classAliasId);
        dictionary.getWordByText(item.getText());
        position = dictionary.getCurrentIndex();
        dictionary.selectWordlist(currentWordListId2);
        alternateClassAliasId = classAliasId;
      }
    } else {
      // Otherwise the found list, or the item's own, is selected, and the position counts only if
      // a word exists at the exact index.
      dictionary.selectWordlist(newItemId2);
      dictionary.resetWordSelection();

      if (!TextUtils.isEmpty(dictionary.getWordAt(exactPosition2))) {
        position = dictionary.getCurrentIndex();
      }
    }

    // When the lookups above found nothing, findPosition searches the word, then in the alias list.
    if (position == -1) {
      position = findPosition(dictionary, item, item.getText());
      final List<Integer> classAliases = manager != null ? manager.getAliasLists() : null;

      // The alias list found above is reused for the second search, and the item's own list must
      // not already be an alias list. The alias list stays selected.
      if (position == -1 && classAliases != null && !classAliases.contains(item.getListIndex())) {
        Integer classAliasId = alternateClassAliasId;

        if (classAliasId == null) {
          classAliasId = manager.findAliasList(item.getLanguagePair());
        }

        if (classAliasId != null && manager.getVisibleLists().contains(classAliasId)) {
          dictionary.selectWordlist(classAliasId);
          position = findPosition(dictionary, item, item.getText());
        }
      }
    }

    item.setFoundPosition(position);
  }

  public boolean hasHiddenInfoArticles(DictionaryManager manager) {
    // The manager must hold an entry for this list type, or get returns null and isEmpty fails.
    return !manager.listsByType.get(JNIEngine.eWordListType.ARTICLES_HIDE_INFO).isEmpty();
  }

  @Override
  public CharSequence formatWordItem(WordItem item, Context context, boolean withDetails) {
    // Grammar lists show the bare text; all other types build it with subtext and word class, as
    // for a non-bookmark row.
    if (LaunchApplication.getCurrentController().getCurrentType() != WordSearchController.ProductType.GRAMMATIK) {
      return buildWordText(item, context, false);
    }
    return item.getText();
  }

  @Override
  public void bindWordDetails(WordViewHolder holder, WordItem item, DisplayOptions options, Dictionary dictionary) {
    // Grammar rows override the subtext that super set: they show it at 70% size over its whole
    // length, or hide the view when it is empty.
    super.bindWordDetails(holder, item, options, dictionary);
    if (LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK) {
      if(!TextUtils.isEmpty(item.getSubtext())) {
        final int index = item.getSubtext().length();
        android.text.Spannable spannable = new android.text.SpannableString(item.getSubtext());
        spannable.setSpan(new android.text.style.RelativeSizeSpan(0.7f), 0, index, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.wordSubtext.setText(spannable);
        holder.wordSubtext.setVisibility(View.VISIBLE);
      } else {
        holder.wordSubtext.setVisibility(View.GONE);
      }
    }
  }

  public void bindWordRow(WordViewHolder holder, WordItem item, Context context, WordSearchController mSearchController, DisplayOptions displayOptions, CharSequence subtitle, CharSequence buildWordText) {
    item.getListIndex();
    item.getLanguagePair();

    // itemId holds the item's sound id.
    holder.itemId = item.getSoundId();
    applyItemStyle(item, holder);
    // Display options are applied only when the dictionary set knows a direction for the item's
    // language pair; dictionarySet must be non-null here.
    if (mSearchController.dictionarySet.getDirectionIndex(item.getLanguagePair()) != null) {
      holder.applyDisplayOptions(item, new BindContext(displayOptions, Collections.<String>emptySet(), false));
    }

    // Pre-built text takes precedence over the plain item text, and a null subtitle hides the
    // subtitle view.
    if (buildWordText != null) {
      holder.mainText.setText(buildWordText);
    } else {
      holder.mainText.setText(item.getText());
    }

    if (subtitle != null) {
      holder.subtitle.setVisibility(View.VISIBLE);
      holder.subtitle.setText(subtitle);
    } else {
      holder.subtitle.setVisibility(View.GONE);
    }

    holder.divider.setVisibility(View.GONE);

    // Only grammar rows touch secondaryText: they show the verb form when the item has one with
    // non-empty text and hide the view otherwise. Other types leave it as it was.
    if (LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.GRAMMATIK) {
      if (item.hasVerbForm()) {
        final String wordForm = getVerbFormItem(item).getForm();

        if (!TextUtils.isEmpty(wordForm)) {
          holder.secondaryText.setText(wordForm);
          holder.secondaryText.setVisibility(View.VISIBLE);
        } else {
          holder.secondaryText.setVisibility(View.GONE);
        }

      } else {
        holder.secondaryText.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public Collection<? extends InputAction> createExtraSections(WordsActivity activity, WordSearchController mSearchController, ApplicationState applicationState) {
    // Only the plain dictionary type gets the inherited extra sections; every other type gets
    // exactly voice input and pen input.
    if (LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.DICTIONARY) {
      return super.createExtraSections(activity, mSearchController, applicationState);
    } else {
      return Arrays.asList(
        new VoiceInput(activity, mSearchController),
        new PenReaderInput(applicationState, activity, mSearchController)
      );
    }
  }

  public boolean shouldShowDrawer(Activity activity) {
    final SharedPreferences settings = SearchPrefs.getSettings(activity);

    // The flag defaults to true, so the first call stores false and opens the drawer. Every later
    // call shows the drawer hint and returns false. apply() writes the change asynchronously.
    if (settings.getBoolean("WAS_DRAWER_PREVIOUSLY_OPENED", true)) {
      settings.edit().putBoolean("WAS_DRAWER_PREVIOUSLY_OPENED", false).apply();
      return true;
    } else {
      AppSettings.getInstance().showDrawerHint();
      return false;
    }
  }

  public boolean isDrawerAllowed(ActionBarActivity activity) {
    return true;
  }

  @Override
  public WordSearchController.ProductType getProductType(Product2 product) {
    // Substrings of the product text decide the type, in this order. Example: text containing both
    // "Verbtabellen" and "Grammatik" is classified as verb tables. Text matching none of them goes
    // to the base class.
    String text = product.getText(" ", false);
    if (text.contains("Verbtabellen")) {
      return WordSearchController.ProductType.VERBTABELLEN;
    }
    if (text.contains(ResourceUtils.getStringByName("state_aeb"))) {
      return WordSearchController.ProductType.AEB;
    }
    if (text.contains("Grammatik")) {
      return WordSearchController.ProductType.GRAMMATIK;
    }
    return super.getProductType(product);
  }

  public boolean isSerialEntryHidden() {
    return false;
  }

  public int getRegisterLayoutRes() {
    return LaunchApplication.getAppResources().getIdentifier("register_dialog_pons_school", "layout", LaunchApplication.instance.getPackageName());
  }

  @Override
  public int getFlashcardImportErrorRes() {
    // The school-specific error is used only when no product is active.
    if (isSchoolEdition() && LaunchApplication.getCurrentProduct() == null) {
      return ResourceUtils.getStringId("flashcard_import_error_another_container_school");
    }
    return R.string.flashcard_import_error_another_container;
  }

  public int getFlashcardDetailsLayoutRes() {
    return R.layout.mflashcard_settings_item_details;
  }

  public String getMoreFromBrandText() {
    return LaunchApplication.instance.getString(R.string.more_from_brand, "Verbalia");
  }

  public String getEmptySubtitle() {
    return "";
  }

  public boolean isSupportedListType(int listType) {
    // Every list type except 771 is supported; hasHideBlocksHeader tests the same value.
    return listType != 771;
  }

  public boolean hasHideBlocksHeader(Context context, Dictionary dictionary) {
    // The current word list must be an EngineWordList. Header int 12 is read from the native
    // engine, and a dictionary with the literal name also counts.
    final EngineWordList list = (EngineWordList) dictionary.getCurrentWordlist();
    final int value = JNIEngine.nativeOf(list.engine).getListHeaderInt(list.engine.getHandle(), list.listIndex, 12);
    return value == 771 || "Hide blocks help".equals(getDictionaryName(dictionary, context));
  }

  public boolean isNotImpressum(WordItem item) {
    // Compares the item text exactly and with case, against the same literal that
    // onCreateWordsMenu uses as a menu title.
    return !"Impressum".equals(item.getText());
  }

  public boolean applyWordTranslation(WordSearchController searchController, WordItem searchItem) {
    final Dictionary dictionary = searchController.getCurrentDictionary();
    // Only English items in the dictionary that isSchoolWordForEnglish checks for are handled, and
    // the work runs on the flashcard dictionary. In every other case this returns false without
    // touching state.
    if (isSchoolWordForEnglish(searchItem, dictionary)) {
      final int currentWordListId;
      final LinkedList<Integer> mSearchDictionaryAvailableWordlists;

      final Dictionary flashcardsDictionary = searchController.dictionarySet.flashCardDictionary;
      // The list index and available lists are saved so they can be restored after the translation
      // pass below.
      currentWordListId = flashcardsDictionary.getCurrentWordlistIndex();
      mSearchDictionaryAvailableWordlists = flashcardsDictionary.getAvailableWordlists();

      SoundBlock location;
      final JNIEngine.WordLocation wordLocation =
        WordSearchController.findWordLocation(flashcardsDictionary, searchItem);
      final int newItemId;
      final int exactPosition;

      // With no engine location, the item's own list index and word index are used.
      if (wordLocation != null) {
        newItemId = wordLocation.listIndex;
      } else {
        newItemId = searchItem.getListIndex();
      }
      if (wordLocation != null) {
        exactPosition = wordLocation.wordIndex;
      } else {
        exactPosition = searchItem.getIndex();
      }

      // This presenter captures a sound block that has not loaded yet while the article renders.
      PonsSettings.SoundBlockFilter definitionEAO =
        new PonsSettings.SoundBlockFilter(LaunchApplication.getAppContext(), flashcardsDictionary);
      flashcardsDictionary.selectWordlist(newItemId);
      flashcardsDictionary.resetWordSelection();
      // A negative offset means the article was not found at that position, so the item's stored
      // offset is used instead.
      int offset = flashcardsDictionary.findArticleOffset(exactPosition, newItemId);
      if (offset < 0) {
        flashcardsDictionary.resetWordSelection();
        offset = searchItem.getOffset();
      }

      ArticleView articleView = definitionEAO.searchEngine;
      articleView.prepare(articleView.getDictionary(), searchItem);
      // The filter is installed as the engine's presenter only for the translateWord call and
      // detached right after, so blocks rendered later are not caught.
      flashcardsDictionary.getEngine().listener.presenter = definitionEAO;
      flashcardsDictionary.translateWord(offset);
      flashcardsDictionary.getEngine().listener.presenter = null;

      // Holds the last unloaded sound block seen during the render, or null if there was none.
      location = definitionEAO.pendingSoundBlock;

      // Restore the previous word list state
      flashcardsDictionary.selectWordlist(currentWordListId);
      flashcardsDictionary.resetWordSelection();
      flashcardsDictionary.setAvailableWordlists(mSearchDictionaryAvailableWordlists);

      // Sound plays only if the captured block has both a URL and a dictionary id. The id string
      // is converted back to a numeric id to find the dictionary, and true is returned once
      // playback starts.
      if (location != null && !TextUtils.isEmpty(location.soundUrl) &&
        !TextUtils.isEmpty(location.dictionaryId)) {
        int dictionaryId = ByteCodec.decodeId(ByteCodec.toCode(location.dictionaryId));
        String soundURL = location.soundUrl;
        searchController.playSound(dictionary.findById(dictionaryId), soundURL);
        return true;
      }
    }
    return false;
  }

  public SpannableStringBuilder getEmptyFlashcardsText(Activity activity) {
    // The %icon% placeholder in the message is replaced by the add-flashcard drawable.
    SpannableStringBuilder spannableString = TextNormalizer.replaceIcons(activity, activity.getString(R.string.flashcard_does_not_exist), 0,
      new Pair<String, Integer>("%icon%", R.drawable.empty_flashcards_add_icn));

    // && binds tighter than ||, so the condition is (school edition with multilingual access) or
    // (Advanced subscriber whose product does not include Dutch).
    if ((isSchoolEdition() && hasMultilingualAccess())
      || isAdvancedSubscriber(LaunchApplication.getCurrentController()) && !isProductLanguage(Language.Dutch)) {
      int additional = activity.getResources().getIdentifier("flashcard_does_not_exist_additional", "string", activity.getPackageName());
      spannableString.append(" ").append(activity.getString(additional));
    }
    return spannableString;
  }

  public final boolean isAdvancedSubscriber(WordSearchController controller) {
    boolean bought = false;
    // Without a downloaded dictionary the user is never an Advanced subscriber.
    if (Utils.isDictionaryDownloaded()) {
      int id = ByteCodec.decodeId(Language.from("de").id);
      final Dictionary dictionary = controller.getCurrentDictionary();
      // Header string 5 for the decoded German id must equal "Advanced" exactly, with case;
      // getPremiumPanelState also accepts "Premium" and ignores case.
      bought = ((EngineHeaderReader) dictionary.getHeader()).getHeaderString(id, 5).equals("Advanced");
    }

    return bought;
  }

  public final boolean isVerbWord(WordItem item) {
    // An empty word class counts as a verb, as does an exact match in the verb list or the one
    // combined class string.
    boolean suiteable = TextUtils.isEmpty(item.getWordClass()) || partOfSpeechAbbreviations.get("verb").contains(item.getWordClass())
        || "vt, vi (pt, pp)".equals(item.getWordClass());

    if (!suiteable) {
      // Any of the comma-separated word classes may be a verb class
      String[] parts = item.getWordClass().split(",");
      // Example: "n, vt" splits into "n" and " vt"; the trimmed "vt" is a verb class, so the word
      // counts as a verb, while "adj" does not.
      suiteable = Arrays.asList(parts).stream().anyMatch(wordClass -> partOfSpeechAbbreviations.get("verb").contains(wordClass.trim()));
    }

    return suiteable;
  }

  /**
   * Presenter used during applyWordTranslation. It records sound blocks that have not loaded yet
   * and answers false for them, and true for every other block.
   */
  public static class SoundBlockFilter extends DictionaryPresenter {
    public SoundBlock pendingSoundBlock;

    public SoundBlockFilter(Context context, Dictionary dictionary) {
      super(context, dictionary);
    }

    @Override
    public boolean onBlockReady(Block block) {
      if (Block.BlockType.EBlockTypeSound.equals(block.blockType)) {
        SoundBlock soundBlock = (SoundBlock) block;
        if (!soundBlock.loaded) {
          // Each unloaded sound block overwrites the previous one, so after a render the field
          // holds the last one seen.
          pendingSoundBlock = soundBlock;
          return false;
        }
      }

      return true;
    }
  }
}
