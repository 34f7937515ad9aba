/*
 * App settings variant for the dictionary screens: language direction labels, accent CSS, list
 * item backgrounds, fonts, action bar and drawer icons, the words menu and which navigation
 * sections are hidden. Its shared state is the static directionLabels map, filled once at class
 * load. getLabelText reads that map, and labelFor, getPairLabel, labelForLanguage, getLanguagePair
 * and the inner drawable factory all reach it through getLabelText. The words menu gets its
 * direction provider from the current AppSettings instance, and this class's override of
 * createDirectionProvider returns a LanguageDirectionDelegate. Many of the other methods return
 * fixed values.
 */
package app.dictionary.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Pair;
import android.util.StateSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import app.catalog.Component;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.DictionaryCursor;
import app.dictionary.core.Language;
import app.dictionary.core.WordSearchController;
import app.storage.HistoryStore;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.handlers.DirectionCheck;
import app.dictionary.ui.actions.ActionDelegate;
import app.drawer.InfoDrawer;
import app.ui.widgets.TextDrawable;
import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.navigation.DrawerBase;
import app.purchase.util.FontProvider;
import app.purchase.util.ResourceUtils;
import app.tasks.ArticleFilter;
import app.tasks.ArticleView;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.CatalogoActivity;
import com.torvibex.container.ProductActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DictionaryUiFeatures extends AppSettings {

    /**
     * Keys are language codes and values are string resource ids. Only the languages registered in
     * the static block have entries, and getLabelText unboxes the looked-up value, so any other
     * language throws NullPointerException there.
     */
    public static final HashMap<String, Integer> directionLabels = new HashMap<>();

    /**
     * Supplies the direction menu icon as text built from the labels of the dictionary's current
     * language pair.
     */
    class DirectionDrawableFactory extends ActionDelegate.Factory {

        public DirectionDrawableFactory(Dictionary d, Resources res) {
            super(d, res);
        }

        /**
         * With fromLang set, draws the source language label at alpha 220 of 255; otherwise draws
         * the target label at alpha 100. Both use text size 14, so the source label looks more
         * opaque than the target.
         */
        @Override
        public Drawable createDrawable(Resources res, Dictionary d, boolean fromLang) {
            TextDrawable drawable;
            int alpha;
            if (fromLang) {
                drawable = new TextDrawable(labelFor(DictionaryUiFeatures.this, d.getCurrentPair().source.id), 14);
                alpha = 220;
            } else {
                drawable = new TextDrawable(labelFor(DictionaryUiFeatures.this, d.getCurrentPair().target.id), 14);
                alpha = 100;
            }
            drawable.paint.setAlpha(alpha);
            return drawable;
        }

    }

    static {
        // Runs once at class load, before any label lookup, so these five languages are the only
        // ones getLabelText can resolve.
        addDirectionLabel(Language.English, "grote_direction_english");
        addDirectionLabel(Language.Dutch, "grote_direction_dutch");
        addDirectionLabel(Language.German, "grote_direction_german");
        addDirectionLabel(Language.French, "grote_direction_french");
        addDirectionLabel(Language.Spanish, "grote_direction_spanish");
    }

    /**
     * Static bridge to the instance's getLabelText; the inner factory passes its enclosing
     * instance here.
     */
    public static String labelFor(DictionaryUiFeatures p, int lang) {
        return p.getLabelText(lang);
    }

    /**
     * The key is resolved to a resource id now, at registration, not at lookup. A second call for
     * the same language code replaces the earlier id.
     */
    public static void addDirectionLabel(Language language, String key) {
        directionLabels.put(language.code, ResourceUtils.getStringId(key));
    }

    /**
     * Adds to the inherited map an entry for the combining tilde, replacing any inherited one. It
     * defines a lowercase CSS class and an uppercase CSS class, and each draws a centered spacing
     * tilde above the character through an :after pseudo-element, raised 15% for lowercase and 35%
     * for uppercase.
     */
    @Override
    public HashMap<Character, ArticleView.Accents.Replacement> getAccentReplacements() {
        HashMap<Character, ArticleView.Accents.Replacement> ret = super.getAccentReplacements();
        ret.put('\u0303', new ArticleView.Accents.Replacement(
                new Pair<>("accent_0303_replace_lc", ".accent_0303_replace_lc:after {"
                        + "content:'\u02DC';position:absolute;"
                        + "text-indent:0;left:0;right:0;top:-15%;"
                        + "text-align:center;}"),
                new Pair<>("accent_0303_replace_uc", ".accent_0303_replace_uc:after {"
                        + "content:'\u02DC';position:absolute;"
                        + "text-indent:0;left:0;right:0;top:-35%;"
                        + "text-align:center;}")
        ));
        return ret;
    }

    /**
     * Tablet mode always yields false; otherwise the result follows the current configuration's
     * orientation.
     */
    public boolean isPortrait() {
        return !DialogUtils.tabletMode //
                && LaunchApplication.getAppResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The fixed-size list keeps this order: WORDFORM first, then MORPHO.
     */
    public List<Component.ComponentType> getDisplayedSections() {
        return Arrays.asList(Component.ComponentType.WORDFORM, Component.ComponentType.MORPHO);
    }

    /**
     * Width and height both equal floor(28 × text scale × 0.8): a scale of 1.0 gives floor(22.4) =
     * 22, and 1.5 gives floor(33.6) = 33.
     */
    public String getVerbIconTag() {
        final float scale = Utils.getTextScale();
        final int size = (int) Math.floor(28.0f * scale * 0.8f);
        return "<img src='file:///android_asset/icons/verb.svg' width=\"" + size + "\" height=\"" + size + "\" style='vertical-align: -30%;' />";
    }

    /**
     * Uses a single extended text lookup with arguments false and 1, and returns its index
     * unchanged, including a negative one.
     */
    @Override
    public int findWordIndex(Dictionary d, String keyword) {
        return d.getWordByTextExtended(keyword, false, 1);
    }

    /**
     * Finds where the item sits in the dictionary and copies attributes and variant2 from the
     * stored entry only where the item's own value is null, so fields already set are kept. The
     * same item is mutated and returned, and stays unchanged when no location is found.
     */
    public WordItem fillMissingFields(Dictionary d, WordItem item) {
        JNIEngine.WordLocation location = WordSearchController.findWordLocation(d, item);
        if (location != null) {
            WordItem other = d.getItemAt(location.listIndex, location.wordIndex);
            if (item.getAttributes() == null) {
                item.setAttributes(other.getAttributes());
            }
            if (item.getVariant2() == null) {
                item.setVariant2(other.getVariant2());
            }
        }
        return item;
    }

    /**
     * States are matched in the order they are added and the first match wins, so the combined
     * activated and half-selection state must come before plain activated; otherwise half-selected
     * rows would show full selection.
     */
    @Override
    public Drawable getItemBackground(WordItem wordItem, Context ctx, Dictionary d, int index, WordListAdapter wordListAdapter) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, ctx.getResources().getDrawable(R.drawable.list_item_interactive));
        bg.addState(new int[]{android.R.attr.state_activated, R.attr.state_half_selection}, ctx.getResources().getDrawable(R.color.list_item_sel_half));
        bg.addState(new int[]{android.R.attr.state_activated}, ctx.getResources().getDrawable(R.color.list_item_sel_full));
        // Fallback for any other state: a fully transparent color.
        bg.addState(StateSet.WILD_CARD, new ColorDrawable(0));
        bg.addState(new int[]{android.R.attr.state_focused}, ctx.getResources().getDrawable(R.drawable.list_item_interactive));
        return bg;
    }

    @Override
    public DrawerBase createDrawerView(MainNavDrawerActivity activity, View root) {
        return new InfoDrawer(activity, root);
    }

    /**
     * A null font name falls back to DejaVu Sans. Otherwise the family is chosen by the enum
     * constant's ordinal: four ordinals map to specific families and every other ordinal also
     * falls back to DejaVu Sans, so reordering SldStyleInfo.FontName would change this mapping.
     */
    public FontProvider.FontStyle getFontStyle(SldStyleInfo.FontName fontName, boolean bold, boolean italic, boolean underline) {
        FontProvider.FontFamily font;
        if (fontName == null) {
            return FontProvider.getStyle(FontProvider.FontFamily.DEJA_VU_SANS.fontPath, bold, italic, underline);
        }
        switch (fontName.ordinal()) {
            default:
                return FontProvider.getStyle(FontProvider.FontFamily.DEJA_VU_SANS.fontPath, bold, italic, underline);
            case 10:
                font = FontProvider.FontFamily.MERRIWEATHER_SANS;
                return FontProvider.getStyle(font.fontPath, bold, italic, underline);
            case 9:
                font = FontProvider.FontFamily.MERRIWEATHER;
                return FontProvider.getStyle(font.fontPath, bold, italic, underline);
            case 11:
                font = FontProvider.FontFamily.NOTO_SANS;
                return FontProvider.getStyle(font.fontPath, bold, italic, underline);
            case 14:
                font = FontProvider.FontFamily.COMBINUMERALS_LTD;
                return FontProvider.getStyle(font.fontPath, bold, italic, underline);
        }
    }

    /**
     * Turns the numeric id into a Language, takes its code, looks up the resource id registered
     * for that code and returns the localized string.
     */
    public final String getLabelText(int language) {
        return ResourceUtils.getString(directionLabels.get(Language.fromId(language).code).intValue());
    }

    /**
     * Looks at the last five characters of the dictionary name, which must be at least five long
     * or substring throws. If they are two letters, a hyphen and two letters, each code goes
     * through labelForLanguage, and every such pattern in the name is replaced: a name ending
     * "xx-yy" ends instead with label(xx)-label(yy). Any other name is returned as is.
     */
    public String getLanguagePair(Dictionary d, Context mContext) {
        String str = getDictionaryName(d, mContext);
        String langAbbr = str.substring(str.length() - 5, str.length());
        if (langAbbr.matches("[a-z|A-Z]{2}-[a-z|A-Z]{2}")) {
            String lang1 = labelForLanguage(langAbbr.substring(0, 2).toLowerCase());
            String lang2 = labelForLanguage(langAbbr.substring(3, 5).toLowerCase());
            return str.replaceAll("[a-z|A-Z]{2}-[a-z|A-Z]{2}", lang1.concat("-").concat(lang2));
        }
        return str;
    }

    /**
     * Joins the source and target labels of the item's own pair with a hyphen, independent of the
     * dictionary's current pair.
     */
    public String getPairLabel(WordItem item) {
        String firstLang = getLabelText(item.getLanguagePair().source.id);
        String secondLang = getLabelText(item.getLanguagePair().target.id);

        return firstLang + "-" + secondLang;

    }

    public String getTitle(Dictionary dict, ActionBarActivity activity) {
        return "";
    }

    public boolean isTitleVisible() {
        return true;
    }

    public String getSubtitle(Dictionary dict, ActionBarActivity activity, WordItem item) {
        return "";
    }

    public void configureView(View view, ActionBarActivity activity) {
        activity.getSupportActionBar().setTitle("");
    }

    /**
     * The store is cleared only through the ClearHistoryRunnable handed to the confirmation dialog
     * as its action; the dialog uses the header text and the clear-all message.
     */
    @Override
    public void confirmClearHistory(ActionBarActivity activity, HistoryStore presenter) {
        final String title = ResourceUtils.getStringByName("history_clear_dialog_msg_header");
        final CharSequence msg = ResourceUtils.getStringByName("history_clear_dialog_msg_all");
        DialogUtils.showConfirmation(activity, title, msg, new ClearHistoryRunnable(this, presenter));
    }

    /**
     * Blanks both the title and the subtitle, so the bar shows neither.
     */
    public void configureActionBar(Dictionary dict, ActionBar actionBar, ActionBarActivity activity) {
        actionBar.setTitle("");
        actionBar.setSubtitle("");
    }

    /** The sections of the navigation: all but the hidden ones. */
    @Override
    public EnumSet<Section> getNavigationSections() {
        return EnumSet.complementOf(getHiddenSections());
    }

    /**
     * Looks only at the first product returned by the catalog query. The settings and product
     * sections are hidden when that product's dictionary or its first SOUND component is
     * downloaded. With no products, or no sound components, the unset states stay null and the
     * dictionary state alone decides. With no products the empty set results, so nothing is
     * hidden.
     */
    public EnumSet<Section> getHiddenSections() {
        LinkedList<Product2> products //
                = ProductCatalog.productsOfTypes(new LicenseState[0]);
        PurchaseFlow.DownloadState dictDownload = null;
        PurchaseFlow.DownloadState soundsDownload = null;
        if (!products.isEmpty()) {
            Product2 product = products.get(0);
            dictDownload = PurchaseFlow.getInstance()
                    .getDownloadState(product, product.findDictionary(false));
            List<Component> sounds = product.getItemsOfType(Component.ComponentType.SOUND);
            if (!sounds.isEmpty()) {
                soundsDownload = PurchaseFlow.getInstance()
                        .getDownloadState(product, sounds.get(0));
            }
        }
        // Either download alone is enough: a downloaded sound pack with a dictionary not yet
        // downloaded still hides both sections.
        return dictDownload == PurchaseFlow.DownloadState.DOWNLOADED
                || soundsDownload == PurchaseFlow.DownloadState.DOWNLOADED //
                ? EnumSet.of(Section.SETTINGS_FRGM, Section.PRODUCT_FRGM) : EnumSet.noneOf(Section.class);
    }

    public String getSubtitleText(ActionBarActivity activity) {
        return "";
    }

    /**
     * Landscape and tablet mode use the words_always menu, and portrait phones use the words menu;
     * both must contain the direction item, since it is looked up and changed without a null
     * check.
     */
    @Override
    public void onCreateWordsMenu(WordsActivity activity, Menu menu
            , WordSearchController controller, DictionaryCursor cursor) {
        Resources res = activity.getResources();
        final int menuId = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE //
                || DialogUtils.tabletMode ? R.menu.words_always : R.menu.words;
        activity.getMenuInflater().inflate(menuId, menu);
        MenuItem directMenuItem = menu.findItem(R.id.direction);
        final Dictionary dict = cursor.getDictionary();
        final ActionDelegate factory = AppSettings.getInstance().createDirectionProvider();
        // The non-short-circuit & runs DirectionCheck even when the provider is disabled. The item
        // is shown only when both checks pass, and only the REGULAR_CUSTOM_DRAWABLE icon type gets
        // an icon taken from the provider.
        final boolean enableDirect = DirectionCheck.check(activity, dict, controller) & factory.isEnabled();
        directMenuItem.setVisible(enableDirect);
        if (enableDirect && factory.getIconType().equals(ActionDelegate.IconType.REGULAR_CUSTOM_DRAWABLE)) {
            directMenuItem.setIcon(factory.getIcon(dict, activity.getResources()));
        }

        // The title is blanked only while the selected product is the main one.
        if (LaunchApplication.getProductInfo().selectedId.equals(LaunchApplication.getProductInfo().mainId)) {
            activity.getSupportActionBar().setTitle("");
        }
    }

    /**
     * Returns true when any branch changed the action bar icon. The checks are not exclusive, and
     * later ones override earlier icons: a ProductActivity that is not the task root first gets
     * the branch below, then its icon is replaced according to showsBackArrow.
     */
    public boolean configureDrawer(ActionBarActivity activity) {
        int res = ResourceUtils.getDrawableId("ab_dvd_icon");
        boolean lcl = false;
        // Child screens and screens above others in the task get a back arrow, except words and
        // catalog screens, which keep the ab_dvd_icon drawable. The up indicator is swapped for
        // the empty_toggle drawable.
        if ((activity instanceof ChildDrawerActivity) || !activity.isTaskRoot()) {
            int icon = (activity instanceof WordsActivity) || (activity instanceof CatalogoActivity) ? res : R.drawable.appbar_back;
            Drawable image = activity.getResources().getDrawable(icon);
            activity.getSupportActionBar().setIcon(image);
            activity.getSupportActionBar().setHomeAsUpIndicator(ResourceUtils.getDrawableId("empty_toggle"));
            lcl = true;
        }
        if (activity instanceof ProductActivity) {
            int icon = ((ProductActivity) activity).showsBackArrow() ? R.drawable.appbar_back : res;
            Drawable image = activity.getResources().getDrawable(icon);
            activity.getSupportActionBar().setIcon(image);
            lcl = true;
        }
        // The share screen always gets the back arrow with home-as-up enabled, whatever branch ran
        // before.
        if (activity instanceof ShareActivity) {
            Drawable image = activity.getResources().getDrawable(R.drawable.appbar_back);
            activity.getSupportActionBar().setIcon(image);
            activity.getSupportActionBar().setHomeAsUpIndicator(ResourceUtils.getDrawableId("empty_toggle"));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            lcl = true;

        }
        return lcl;
    }

    public boolean supportsConfiguration(Configuration conf) {
        return true;
    }

    public int getColumnCount(int orientation) {
        return 1;
    }

    /**
     * True for the four ids that add or remove favorites and flashcards; any other item gives
     * false.
     */
    public boolean isFavoriteAction(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.flashcards_add:
            case R.id.flashcards_del:
            case R.id.favorites_add:
            case R.id.favorites_del:
                return true;
            default:
                return false;
        }
    }

    /**
     * Hidden exactly when the current product has no SOUND component.
     */
    public boolean isSoundHidden() {
        return !LaunchApplication.getCurrentProduct().hasItemOfType(Component.ComponentType.SOUND);
    }

    /**
     * Sharing is offered on every screen except the share screen itself.
     */
    public boolean shouldShowShare(ActionBarActivity activity, boolean isReversed) {
        return !(activity instanceof ShareActivity);
    }

    public String getCssStyle() {
        return " style='vertical-align: -30%;' ";
    }

    /**
     * Only items whose source language is Spanish can be copied. The && short-circuits, so the
     * article filter runs only for those items, checked against the item's own dictionary.
     */
    public boolean isCopyable(WordItem wi, WordSearchController controller) {
        return wi.getLanguagePair().source.code.equals(Language.Spanish.code) //
                && ArticleFilter.accepts(controller.getDictionaryFor(wi), wi);
    }

    /**
     * Hands the extra text to the inherited appendStyled with a 0.7 relative size and a
     * superscript span, so it shows smaller and raised after the sequence.
     */
    public Spannable buildSuperscriptSequence(Context ctx, CharSequence sequence, String extra) {
        return appendStyled(sequence, extra, "", new RelativeSizeSpan(.7f), new SuperscriptSpan());
    }

    /**
     * Limits are 75% of the view's width and 50% of its height, rounded: a 1080 × 1920 view gives
     * 810 × 960.
     */
    public Size computeSize(View view) {
        int maxWidth = Math.round(view.getWidth() * 0.75f);
        int maxHeight = Math.round(view.getHeight() * 0.50f);
        return new AppSettings.Size(true, maxWidth, maxHeight);
    }

    public boolean isSearchable() {
        return true;
    }

    /**
     * Matching is case-insensitive. "ge" and "du" both map to German and "sp" maps to Spanish; any
     * other code goes through Language.from, and the result is resolved by getLabelText.
     */
    public final String labelForLanguage(String code) {
        Language tmpLang;
        if (code.equalsIgnoreCase("ge") || code.equalsIgnoreCase("du")) {
            tmpLang = Language.German;
        } else if (code.equalsIgnoreCase("sp")) {
            tmpLang = Language.Spanish;
        } else {
            tmpLang = Language.from(code);
        }
        return getLabelText(tmpLang.id);
    }

    public boolean isDownloadable() {
        return true;
    }

    public boolean hasSearchHistory() {
        return true;
    }

    public Boolean isCacheEnabled() {
        return true;
    }

    public Integer getIconResource() {
        return R.drawable.drawer_study;
    }

    /**
     * Compares codes after turning the current dictionary's source language id back into a
     * Language.
     */
    public boolean isSpanishPair() {
        return Language.fromId(LaunchApplication.getCurrentController().getCurrentDictionary().getCurrentPair().source.id).code.equals(Language.Spanish.code);
    }

    /**
     * Each call creates a new delegate bound to this instance; none is cached.
     */
    @Override
    public ActionDelegate createDirectionProvider() {
        return new LanguageDirectionDelegate(this);
    }

}
