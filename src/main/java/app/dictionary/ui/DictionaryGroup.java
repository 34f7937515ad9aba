/*
 * Product-specific settings layer over AppSettings. It supplies fixed layout constants,
 * preference-backed toggles, HTML font scaling, sound-base lookup, a background favourites import,
 * and purchase and upgrade prompts. The constructor checks the product catalog and fills the
 * static lookup maps, which every instance shares. Several methods read or write the same
 * "KEY_SWITCH_BUTTON_STATE" preference (default 1), so the collapse or expand state they compute
 * always agrees. The favourites import runs in this order: startFavouritesImport opens a
 * dictionary through createFavouritesDictionary, wraps it in a loader from createSearchHelper, and
 * runs it on importThread, which isImporting and stopImport then inspect.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.tasks.ArticleView;
import app.tasks.blocks.ButtonModel;
import app.tasks.blocks.SoundBlock;
import app.dictionary.core.DictionaryHelper;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryOpener;
import app.dictionary.core.list.DisplayOptions;
import app.dictionary.core.EngineType;
import app.dictionary.core.Language;
import app.dictionary.core.ProductTypes;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.list.WordViewHolder;
import app.dictionary.core.storage.FolderActions;
import app.storage.HistoryStore;
import app.drawer.ProductDrawer;
import app.dictionary.ui.loader.DictionaryLoader;
import app.dictionary.ui.loader.XmlHandler;
import app.dictionary.ui.scanner.PackageScanner;
import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.purchase.PurchaseRestorer;
import app.catalog.Component;
import app.catalog.DiscountOffer;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.catalog.ProductFlag;
import app.dictionary.core.list.BindContext;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.purchase.util.FontProvider;
import app.purchase.util.ResourceUtils;
import app.purchase.util.TextNormalizer;


import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.SettingsFragment;
import com.torvibex.container.SettingsMyViewFragment;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Overrides AppSettings hooks for one catalog product; the constructor throws if the catalog does
 * not match what these methods assume.
 */
public class DictionaryGroup extends AppSettings {
    /**
     * Static and filled once by the static initializer below; two codes map to each English
     * variant, and getVariantDisplayName reads it.
     */
    public static final Map<String, Language> variantByCode = new HashMap<>();
    /**
     * Static, but filled in the constructor, so each new instance rewrites the same four keys with
     * freshly resolved resource strings.
     */
    public static final Map<String, String> soundDbNameByCode = new HashMap<>();
    /**
     * Discount condition per discount code, read by isDiscountActive; the constructor registers
     * code "12411" with a check bound to the instance being built.
     */
    public static final Map<String, Callable<Boolean>> conditionByCode = new HashMap<String, Callable<Boolean>>();
    /**
     * Holds the running favourites import; it is null before any import starts and again after
     * stopImport.
     */
    public Thread importThread;
    /**
     * Base point sizes per HTML placeholder; scaleFontSizes multiplies them, and this map itself
     * is never changed afterwards.
     */
    public final HashMap<String, Integer> fontSizeTokens = new HashMap<>();

    static {
        variantByCode.put("5499", Language.English_British);
        variantByCode.put("549B", Language.English_American);
        variantByCode.put("549A", Language.English_British);
        variantByCode.put("549C", Language.English_American);
    }

    public DictionaryGroup() {
        fontSizeTokens.put("%FONT_SIZE_H1_PT%", 26);
        fontSizeTokens.put("%FONT_SIZE_H2_PT%", 18);
        fontSizeTokens.put("%FONT_SIZE_H3_PT%", 16);
        fontSizeTokens.put("%FONT_SIZE_NORMAL_PT%", 16);
        fontSizeTokens.put("%FONT_SIZE_MENU_PT%", 14);

        // The product type is resolved only to label the exception messages below.
        Enum<?> productType = ProductTypes.byId(ProductCatalog.getInstance().catalogId);
        ArrayList<Product2> products = ProductCatalog.getInstance().getStandardProducts();
        // Precondition: the catalog must hold exactly one standard product, so both an empty
        // catalog and several products stop construction.
        if (products.size() != 1) {
            throw new IllegalStateException(productType.toString() + " must contain only one product in catalog");
        }
        Product2 product = products.get(0);
        // Every flagged component of that product is checked, and a single violation aborts the
        // constructor.
        for (Component component : product.getItemsWithFlag(true)) {
            // only the phrase sound bases may live outside the assets
            if (PurchaseFlow.getInstance().getDownloadState(product, component) != PurchaseFlow.DownloadState.ASSETS &&
                    !Arrays.asList("549A", "549C").contains(component.productId)) {
                throw new IllegalStateException(productType.toString() + " '" + component.productId +
                        "' base must be stored in assets ");
            }
        }

        // Resource names are resolved at construction time, so getSoundDbName answers only for
        // these four codes and returns null for any other.
        soundDbNameByCode.put("5499", ResourceUtils.getStringByName("oald_sound_db_headwords_en_gb"));
        soundDbNameByCode.put("549B", ResourceUtils.getStringByName("oald_sound_db_headwords_en_us"));
        soundDbNameByCode.put("549A", ResourceUtils.getStringByName("oald_sound_db_phrases_en_gb"));
        soundDbNameByCode.put("549C", ResourceUtils.getStringByName("oald_sound_db_phrases_en_us"));

        // The registered check keeps a reference to this instance, so the condition is evaluated
        // against it.
        conditionByCode.put("12411", new ConditionCheck(this));
    }

    /**
     * Static so that UpgradeLinkSpan can open the dialog without holding a settings instance.
     */
    public static void showUpgradeDialog(FragmentActivity activity) {
        DialogUtils.showMessage(activity, ResourceUtils.getStringByName("drawer_oald8_upgrade_steps"));
    }

    /**
     * Each base size is multiplied and then truncated to an int. For example, scale 1.25 gives H1
     * 26*1.25=32.5 → "32" and NORMAL 16*1.25=20 → "20". A new map is returned each call.
     */
    private Map<String, String> scaleFontSizes(float fontSize) {
        HashMap<String, String> adjust = new HashMap<String, String>();
        for (String key : fontSizeTokens.keySet()) {
            adjust.put(key, String.valueOf((int) (fontSizeTokens.get(key) * fontSize)));
        }
        return adjust;
    }

    public int getProductCount() {
        return 2;
    }

    /**
     * Requires getAutoStartProduct to be non-null. It opens a fresh engine for the current product
     * and returns a Dictionary over it, independent of any dictionary already open.
     */
    public Dictionary createFavouritesDictionary() {
        if (getAutoStartProduct() == null) {
            throw new IllegalStateException("Cant init dictionary for favourites import if "
                    + "ProductForEveryAutoStart unavailable ");
        }
        DictionaryHelper dh = null;
        Product2 product = LaunchApplication.getCurrentProduct();
        LaunchApplication context = LaunchApplication.instance;
        JNIEngine engineWrapper = new JNIEngine();
        // A false return from openEngineFor and any thrown exception both end in
        // IllegalStateException, the latter carrying the dictionary path and cause.
        try {
            if (!DictionaryOpener.openEngineFor(context, LaunchApplication.getCurrentProduct(), true, null, engineWrapper)) {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cant open word base : "
                    + LaunchApplication.dictionaryPath, e);
        }
        // A helper is built only when the product has an enabled group; it is disabled and used
        // solely for its caches, and otherwise the Dictionary gets null caches.
        if (DictionaryOpener.hasEnabledGroup(product)) {
            dh = new DictionaryHelper(context, product);
            dh.enabled = false;
        }
        return new Dictionary(context, engineWrapper, (dh == null) ? null : dh.caches, null, "oald9 fav");
    }

    public int getFavouritesLimit() {
        return 200;
    }

    public boolean allowsFavouriteImport() {
        return true;
    }

    /**
     * Returns 1 when nothing is stored yet; the block methods treat 1 as the collapsed state.
     */
    public final int getSwitchButtonState() {
        return PreferenceManager.getDefaultSharedPreferences(LaunchApplication.instance)
                .getInt("KEY_SWITCH_BUTTON_STATE", 1);
    }

    /**
     * The leading and trailing spaces let callers splice this straight into an HTML tag.
     */
    public String getVerticalAlignStyle() { return " style='vertical-align: text-bottom;' "; }

    public float getTitleTextSize() {
        return 26;
    }

    public float getToolbarIconSize() {
        // Evaluates to 21*200/100 = 42.
        return 21 * ((float) 200) / 100 ;
    }

    public int getButtonSize() {
        return 45;
    }

    public boolean isMyViewPinned() {
        return false;
    }

    public int getRowHeight() {
        return 21;
    }

    public float getRowHeightScaled() {
        // Evaluates to 0.45*21 = 9.45.
        return 45 / 100.0F * 21;
    }

    public int getTopBarHeight() {
        // Large screens get a taller bar, 83 against 78.
        return DialogUtils.isLargeScreen() ? 83 : 78;
    }

    /**
     * Returns true only on the first call ever; that call stores false, so every later call
     * returns false.
     */
    public boolean consumeFirstMyViewFlag() {
        boolean first = DialogUtils.getBooleanPref("KEY_FIRST_DLG_MYVIEW_SHOW", true);
        if (first) {
            DialogUtils.getPreferences().edit().putBoolean("KEY_FIRST_DLG_MYVIEW_SHOW", false).apply();
        }
        return first;
    }

    public void toggleSwitchButtonState() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LaunchApplication.instance);
        // Flips 1 to 0; any value other than 1, including 0, becomes 1.
        int switchBtnState = pref.getInt("KEY_SWITCH_BUTTON_STATE", 1);
        pref.edit().putInt("KEY_SWITCH_BUTTON_STATE", ((switchBtnState == 1) ? 0 : 1)).apply();
    }

    public boolean hasMyView() {
        return true;
    }

    /**
     * Converts a percentage to a factor, e.g. 150 → 1.5, as buildPreviewHtml uses for its progress
     * value.
     */
    @Override
    public float percentToFloat(boolean convert, int value) {
        return convert? value/100F : ((float)value) / 100;
    }

    public int getToolbarRowCount() {
        // Large screens report one more row, 17 against 16.
        if (DialogUtils.isLargeScreen()) {
            return 17;
        } else {
            return 16;
        }
    }

    /**
     * JSONObject.put throws only for a bad key, so the exception path is practically unreachable;
     * if hit, it is logged and the empty object is returned.
     */
    public JSONObject getHowToUseHelp() {
        JSONObject helpUrls = new JSONObject();
        try {
            helpUrls.put(Language.English.code, "OALD9.how_to_use.html");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return helpUrls;
    }

    @Override
    public Pair<DrawerBase.Action, String> getCongratulationMessage() {
        // Returns null for non-full versions. A full version sees the dialog at most once, because
        // the flag is stored in the private "oald9_specs" file when the dialog is returned.
        if (!LaunchApplication.isFullVersion()) {
            return null;
        }
        String KEY_CONG_DIALOG_ALREADY_SHOWED = "CONGRATULATION_DIALOG_SHOWED";
        SharedPreferences prefs = LaunchApplication.instance.getSharedPreferences("oald9_specs", Context.MODE_PRIVATE);
        // The flag is written only when an installed package is found; without one, the check
        // repeats on later calls.
        if (!prefs.getBoolean(KEY_CONG_DIALOG_ALREADY_SHOWED, false) && PackageScanner.hasInstalledPackage()) {
            prefs.edit().putBoolean(KEY_CONG_DIALOG_ALREADY_SHOWED, true).apply();
            return new Pair<DrawerBase.Action, String>(DrawerBase.Action.SHOW_DIALOG,
                    ResourceUtils.getStringByName("congratulation_oald9_discount"));
        }
        return null;
    }

    public boolean isDemoMode() {
        return false;
    }

    public String getProductName() {
        return "OALD";
    }

    public boolean isImporting() {
        // True only while a started import thread is still alive; a finished thread counts as not
        // importing.
        return importThread != null && importThread.isAlive();
    }

    public boolean showsAudioButtons() {
        return true;
    }

    public String getBackgroundColor() {
        return "#F0F0F2";
    }

    public int getListMiscColor(Resources resources) {
        return resources.getColor(R.color.words_list_misc_color);
    }

    @Override
    public int findWordIndex(Dictionary dictionary, String word) {
        // In the plain dictionary list, an exact index is tried first and a negative result falls
        // back to the extended text search. Other list types always use the extended search.
        if (dictionary.getCurrentListType() == JNIEngine.eWordListType.DICTIONARY) {
            int index = dictionary.findWordIndex(word);
            return index < 0 ? dictionary.getWordByTextExtended(word, false, 0) : index;
        } else {
            return dictionary.getWordByTextExtended(word, false, 0);
        }
    }

    /**
     * Chooses the price text: demo licences get a fixed string, a positive price gets formatted
     * text, and any other licence (price 0 or below) shows only its kind label.
     */
    public Spannable buildPriceText(Context context, LicenseState.LicenseInfo licenseInfo) {
        if (licenseInfo.kind() == LicenseState.Kind.DEMO) {
            return new SpannableString(ResourceUtils.getStringByName("demo_head_buy_no_price"));
        } else if (licenseInfo.pricing.price > 0) {
            return TextNormalizer.formatPrice(licenseInfo, 11);
        } else {
            return new SpannableString(licenseInfo.kind().label);
        }
    }

    /**
     * Resolves the view id by name at run time. getIdentifier returns 0 when no such id exists,
     * and the method also returns null when the found view is missing or is not a TextView, so
     * callers must check for null.
     */
    public final TextView findTextViewByName(View view, String name) {
        int identifier = LaunchApplication.getAppResources().getIdentifier(name, "id",
                LaunchApplication.instance.getPackageName());
        if (identifier <= 0) {
            return null;
        }
        View found = view.findViewById(identifier);
        return found instanceof TextView ? (TextView) found : null;
    }

    @Override
    public DrawerBase createDrawerView(MainNavDrawerActivity activity, View view) {
        return new ProductDrawer(activity, view);
    }

    /**
     * Both message views are optional; each one is filled only if findTextViewByName finds it.
     */
    public void fillDemoMessages(View view) {
        final Context context = view.getContext();
        Typeface boldFont = FontProvider.getTypeface(view.getContext());

        TextView messageAdd = findTextViewByName(view, "message3");
        if (messageAdd != null) {
            String restoreBtnLabel = Utils.getRestorePurchasesLabel(context);
            messageAdd.setText(context.getString(R.string.demo_entry_buy_info_part3, restoreBtnLabel));
            FontProvider.apply(messageAdd, boldFont);
        }

        TextView linkElement = findTextViewByName(view, "message4");
        if (linkElement != null) {
            // A highlight colour of 0 is transparent, so tapping the link paints no background.
            // The LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
            linkElement.setHighlightColor(0);
            linkElement.setMovementMethod(LinkMovementMethod.getInstance());
            String text = ResourceUtils.getStringByName("demo_entry_buy_info_part4");
            String label = ResourceUtils.getStringByName("demo_entry_part4_oald_upto_9_link");
            // The placeholder is swapped for the label, and the span is then placed over the first
            // occurrence of the label. For example, with label "here", "See %oald_8_upto_9%."
            // becomes "See here." and the span covers offsets 4 to 8.
            text = text.replace("%oald_8_upto_9%", label);
            SpannableStringBuilder msg = new SpannableStringBuilder(text);
            int msgOffset = text.indexOf(label);
            msg.setSpan(new UpgradeLinkSpan(), msgOffset, msgOffset + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkElement.setText(msg);
            FontProvider.apply(linkElement, boldFont);
        }
    }

    public WordItem adjustWordItem(DictionaryManager dictionaryManager, WordItem holder, int index,
                                   WordSearchController wordSearchController) {
        // The result comes from the controller's resolveWord for the holder.
        return wordSearchController.resolveWord(holder);
    }

    public String getSoundDbName(Component component) {
        return soundDbNameByCode.get(component.productId);
    }

    public String applyFontSizes(String htmlTemplate) {
        // Token keys are passed to replaceAll as regular expressions; they contain only letters,
        // digits, underscores and percent signs, so they match literally. At scale 1.0,
        // "%FONT_SIZE_H2_PT%" becomes "18".
        Map<String, String> fontSize = scaleFontSizes(Utils.getTextScale());
        for (String tag : fontSize.keySet()) {
            htmlTemplate = htmlTemplate.replaceAll(tag, fontSize.get(tag));
        }
        return htmlTemplate;
    }
    public String getVariantDisplayName(String baseCode, String variantCode) {
        // The name depends only on variantCode, looked up in the static variant map.
        return variantByCode.get(variantCode).getName();
    }

    @Override
    public String buildPreviewHtml(String objectName, int progress) {
        Resources resources = LaunchApplication.getAppResources();
        previewHtml = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" +
                "<style>html{-webkit-text-size-adjust:none;} body,div,p{margin:0;padding:0;" +
                "offset:0;outline:0;}@font-face {" +
                "\tfont-family: 'Source Sans Pro';" +
                "\tsrc: url('file:///android_asset/fonts/SourceSansPro.ttf');" +
                "\tfont-weight: normal;" +
                "\tfont-style: normal;" +
                "\tfont-variant: normal;" +
                "}\n" +
                "\t  @font-face {" +
                "\tfont-family: 'Source Sans Pro';" +
                "\tsrc: url('file:///android_asset/fonts/SourceSansPro-It.ttf');" +
                "\tfont-weight: normal;" +
                "\tfont-style: italic;" +
                "\tfont-variant: normal;" +
                "}\n" +
                "\t  @font-face {" +
                "\tfont-family: 'Source Sans Pro';" +
                "\tsrc: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');" +
                "\tfont-weight: bold;" +
                "\tfont-style: normal;" +
                "\tfont-variant: normal;" +
                "}\n" +
                "\t  @font-face {" +
                "\tfont-family: 'Source Sans Pro';" +
                "\tsrc: url('file:///android_asset/fonts/SourceSansPro-BoldIt.ttf');" +
                "\tfont-weight: bold;" +
                "\tfont-style: italic;" +
                "\tfont-variant: normal;" +
                "}body {" +
                "font-size: 8pt;font-family: 'Source Sans Pro',Droid, sanserif, sans;" +
                "}</style>" +
                "<script>window.onresize = function(e) { " +
                objectName + ".onresize(document.getElementById('c').scrollHeight); };" +
                "window.onload = window.onresize;</script></head><body><div id='c'><p style='" +
                "font-size:%FONT_SIZE_NORMAL_PT%pt;color:"+resources.getString(R.string.colorP)+";'>"+
                resources.getString(R.string.settings_example_text)+"</p></div>" +
                "</body></html>";
        // progress is a percentage. For example, 150 becomes 1.5, and the only token in this page,
        // the normal size, becomes 16*1.5 = "24".
        Map<String, String> fontSize = scaleFontSizes(AppSettings.getInstance().percentToFloat(false, progress));
        for (String tag : fontSize.keySet()) {
            previewHtml = previewHtml.replaceAll(tag, fontSize.get(tag));
        }
        return previewHtml;
    }

    public String buildVariantKey(Language language, String headwordCode) {
        // Key form is "<headwordCode>:<language code>", e.g. headwordCode "X" gives "X:" followed
        // by language.code.
        return new StringBuilder().append(headwordCode).append(":").append(language.code).toString();
    }

    public String getHintColor(boolean dark) {
        // The same colour is returned whether or not dark is requested.
        return "#808287";
    }

    public boolean isDiscountActive(String code, DiscountOffer.DiscountRule rule) {
        // The result depends only on the condition registered for code; rule does not affect it.
        Callable<Boolean> condition = conditionByCode.get(code);
        try {
            return condition.call().booleanValue();
        } catch (Exception e) {
            // a missing or failing condition counts as not met
            return false;
        }
    }

    public List<AppSettings.BlockInfo> buildBlockList(JSONObject json) {
        AppSettings.BlockInfo info;
        // emptyBlocks stays true only if both "blocks" and "controls" are empty, because the loop
        // stops at the first non-empty array.
        boolean emptyBlocks = true;
        final JSONArray[] blockGroups = new JSONArray[] {json.optJSONArray("blocks"), json.optJSONArray("controls")};
        for (int i = 0; emptyBlocks && i < blockGroups.length; i++) {
            emptyBlocks = blockGroups[i].length() == 0;
        }
        List<Integer> myViewOptions = SettingsMyViewFragment.getEnabledThematics();
        // With no enabled thematics, the block is treated as empty whatever the JSON holds.
        if (myViewOptions.isEmpty()) {
            emptyBlocks = true;
        }
        boolean hasAllowedBlock = false;
        // Only "blocks" entries are scanned. If "blocks" is empty but "controls" has two entries,
        // emptyBlocks is false, yet hasAllowedBlock stays false and no switch button is shown.
        for (int i = 0; !emptyBlocks && i < blockGroups[0].length(); i++) {
            JSONObject block = blockGroups[0].optJSONObject(i);
            int currentId = block.optInt("thematic");
            hasAllowedBlock |= myViewOptions.contains(currentId);
        }
        boolean showSwitchButton = !emptyBlocks && hasAllowedBlock;
        // In state 1 the collapse icon is shown with label 1; in any other state the expand icon
        // is shown with label 0. Both carry the pending My View states.
        if (showSwitchButton) {
            int state = getSwitchButtonState();
            if (state == 1) {
                info = new AppSettings.BlockInfo(true, R.drawable.icn_hideblock_collapse, R.id.switchblock_collapse,
                        AppSettings.labelFor(1), readMyViewState());
            } else {
                info = new AppSettings.BlockInfo(true, R.drawable.icn_hideblock_expand, R.id.switchblock_expand,
                        AppSettings.labelFor(0), readMyViewState());
            }
        } else {
            // A hidden entry carries zero ids and null label and states.
            info = new AppSettings.BlockInfo(false, 0, 0, null, null);
        }
        // Always a single-element list, so callers can index element 0.
        List<AppSettings.BlockInfo> blocks = new ArrayList<>(1);
        blocks.add(info);
        return blocks;
    }

    public DefaultHandler createXmlHandler(AppSettings.Loader helper, Dictionary dictionary) {
        return new XmlHandler(helper, dictionary);
    }

    @Override
    public void drawSpeakerButton(ArticleView articleView, SoundBlock block, String sound, int w, int h) {
        boolean isSpeakerBreVisible = DialogUtils.isPrefSet("key_speaker_bre");
        boolean isSpeakerNameVisible = DialogUtils.isPrefSet("key_speaker_name");
        // The button is suppressed for "549A" when "key_speaker_bre" is set, and for "549C" when
        // "key_speaker_name" is set. Every other dictionary id is always drawn by the superclass.
        // For example, "549A" with only "key_speaker_name" set is still drawn.
        boolean important = !(isSpeakerBreVisible && "549A".equals(block.dictionaryId))
                && !(isSpeakerNameVisible && "549C".equals(block.dictionaryId));
        if (important) {
            super.drawSpeakerButton(articleView, block, sound, w, h);
        }
    }

    public String getActionBarBorderStyle() {
        // The mask drops the alpha byte, e.g. 0xFF336699 & 0xFFFFFF = 0x336699, which formats as
        // "#336699". %06X keeps leading zeros, so 0x0000FF gives "#0000FF".
        int actionBarBackground = LaunchApplication.getAppResources().getColor(R.color.action_bar_background) & 0xFFFFFF;
        String actionBarBackgroundColor = String.format("#%06X", actionBarBackground);
        String borderStrokeBlack = "1px solid";
        return "border: " + borderStrokeBlack + " " + actionBarBackgroundColor + ";";
    }

    @Override
    public void confirmClearHistory(ActionBarActivity mainActivity, HistoryStore historyStore) {
        // The clearing work is handed to the dialog as a ClearHistoryRunnable bound to this
        // instance and the given store.
        DialogUtils.showConfirmation(mainActivity,
                ResourceUtils.getStringByName("history_clear_dialog_msg_header"),
                (CharSequence) ResourceUtils.getStringByName("history_clear_dialog_msg_all"),
                new ClearHistoryRunnable(this, historyStore));
    }

    public boolean promptProductUpgrade(Product2 product, ActionBarActivity mainActivity) {
        // With a package already installed, nothing is started and false is returned. Otherwise a
        // purchase restore starts with a RestoreCallback for this product, and true reports that
        // it was started.
        if (PackageScanner.hasInstalledPackage()) {
            return false;
        } else {
            Utils.restorePurchases(mainActivity, true,  new RestoreCallback(this, product, mainActivity));
            return true;
        }
    }

    public boolean hasPronunciation(ButtonModel button, WordItem wordItem, WordSearchController wordSearchController) {
        // Only the button's soundName matters; the word item and controller do not change the
        // result.
        return !TextUtils.isEmpty(button.soundName) && ButtonModel.hasSound(button.soundName);
    }

    public boolean shouldSkipWordLookup(Dictionary dictionary, Context context, String query) {
        return false;
    }

    public boolean isTrialExpired() {
        // Anything short of the full version counts as expired.
        return !LaunchApplication.isFullVersion();
    }

    public List<Component> sortSoundDbs(List<Component> list) {
        final List<String> soundDbPriority = Arrays.asList("5499", "549B", "549A", "549C");
        // Sorts the given list in place and returns that same list, ordered through
        // SoundDbComparator with the four codes in this priority.
        Collections.sort(list, new SoundDbComparator(this, soundDbPriority));
        return list;
    }

    public void showFavouritesToast(Context context, boolean removed) {
        DialogUtils.showToast(context, ResourceUtils.getStringByName("toast_info_favorites"));
    }

    public boolean showsAds() {
        return false;
    }

    public LinkedHashMap<FolderActions.Action, String> getFolderActions() {
        // A LinkedHashMap keeps insertion order, so the single create-folder action is listed as
        // inserted.
        LinkedHashMap<FolderActions.Action, String> result = new LinkedHashMap<>(1);
        result.put(FolderActions.Action.CREATE_FOLDER, ResourceUtils.getString(R.string.add_folder));
        return result;
    }

    public Map<String, Integer> getIconPlaceholders(Context context) {
        // A TreeMap iterates keys in sorted order: "[FULLTEXT_SEARCH]", "[HISTORY_ICON]",
        // "[MYVIEW_ICON]", "[MYVIEW_ICON_CRESCENT]", "[SIMPLE_SEARCH]". ']' sorts before '_',
        // which puts the shorter My View key first.
        Map<String, Integer> result = new TreeMap<>();
        result.put("[SIMPLE_SEARCH]", R.drawable.icn_search_headword);
        result.put("[FULLTEXT_SEARCH]", R.drawable.icn_search_fts);
        result.put("[HISTORY_ICON]", R.drawable.icn_history_dark);
        result.put("[MYVIEW_ICON]", R.drawable.icn_tb_hideblock_collapse);
        result.put("[MYVIEW_ICON_CRESCENT]", R.drawable.icn_tb_hideblock_expand);
        return result;
    }

    @Override
    public EnumSet<SettingsFragment.Option> getSettingsItems() {
        EnumSet<SettingsFragment.Option> items = EnumSet.of(
                SettingsFragment.Option.HIGHLIGHT,
                SettingsFragment.Option.MY_VIEW,
                SettingsFragment.Option.EXAMPLES_SPEAKERS
        );
        // The two analytics-related options appear only when the post-purchase SHOW_SETTINGS type
        // is enabled; the other three options are always present.
        if (ProductFlag.getAnalyticsTypes().contains(ProductFlag.PostPurchaseScreen.SHOW_SETTINGS)) {
            items.add(SettingsFragment.Option.GA_ADJUSTMENT);
            items.add(SettingsFragment.Option.PRIVACY_POLICY_AFTER_GA_ADJUSTMENT);
        }
        return items;
    }

    public boolean usesCustomFonts() {
        return false;
    }

    public void openMoreApps(Activity context) {
        // Only the GOOGLE engine type opens the store search; any other type just logs.
        if (EngineType.current.equals(EngineType.GOOGLE)) {
            String query = "pub:" + "Sample+Publishing+House.";
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=" + query)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=" + query)));
            }
        } else {
            Log.e("shdd", "Utils.moreApps implementation not available for market " + EngineType.current);
        }
    }

    public boolean isImportRequest(int requestCode) {
        return requestCode == 103;
    }

    public boolean isProductReady(Product2 product) {
        // Ready means the app is ready, the licence type is known, and the base dictionary
        // component is either bundled in assets or downloaded. For example, a component still
        // downloading makes this false.
        boolean hasValidLicense = LicenseState.typeOf(product) != LicenseState.UNKNOWN;
        Component baseComponent = product.findDictionary(false);
        PurchaseFlow.DownloadState downloadState = PurchaseFlow.getInstance().getDownloadState(product, baseComponent);
        return LaunchApplication.isReady() && hasValidLicense && (downloadState == PurchaseFlow.DownloadState.ASSETS ||
                downloadState == PurchaseFlow.DownloadState.DOWNLOADED);
    }

    public boolean showsSearchHint() {
        return false;
    }

    public boolean isSearchEnabled() {
        return true;
    }

    public boolean isSpeakerToggleVisible() {
        return true;
    }

    public boolean supportsMyView() {
        return true;
    }

    @Override
    public void saveMyViewOrder() {
        // While the state is 1, nothing is saved. Otherwise each stored slot takes the pending
        // value as 1 or 0 if one exists, else it keeps its stored value. For example, stored
        // [1,0,1] with pending {1:true} saves [1,1,1].
        int switchBtnState = PreferenceManager.getDefaultSharedPreferences(LaunchApplication.instance)
                .getInt("KEY_SWITCH_BUTTON_STATE", 1);
        if (switchBtnState == 1) {
            return;
        }
        int[] combinedMyViewData = SearchPrefs.getBlockStates();
        SparseArray<Boolean> myviewState = SettingsMyViewFragment.getPendingStates();
        JSONArray result = new JSONArray();
        // The length of the stored array bounds the loop, so pending entries at higher indexes are
        // not saved.
        for (int i = 0; i < combinedMyViewData.length; i++) {
            Boolean newVal = myviewState.get(i);
            if (newVal != null) {
                result.put(newVal ? 1 : 0);
            } else {
                result.put(combinedMyViewData[i]);
            }
        }
        SearchPrefs.saveBlockStates(result.toString());
    }

    public boolean[] readMyViewState() {
        // Always 17 entries, filled only from pending states. Unset indexes stay false, and
        // indexes of 17 or more are ignored.
        boolean[] result = new boolean[17];
        SparseArray<Boolean> myviewState = SettingsMyViewFragment.getPendingStates();
        for (int i = 0; i < result.length; i++) {
            Boolean newVal = myviewState.get(i);
            if (newVal != null) {
                result[i] = newVal;
            }
        }
        return result;
    }

    public boolean isAutoStartEnabled() {
        return false;
    }

    public void stopImport() {
        // interrupt only asks the thread to stop. The field is cleared at once, so isImporting
        // reports false even while the thread is still finishing.
        if (importThread != null && importThread.isAlive()) {
            importThread.interrupt();
            importThread = null;
        }
    }

    public void bindWordRow(WordViewHolder row, WordItem item, Context context,
                            WordSearchController sc, DisplayOptions options,
                            CharSequence label, CharSequence sub) {
        row.mainText.setTextColor(LaunchApplication.getAppResources().getColor(R.color.words_list_label_color));
        item.hasSubEntry();
        item.getListIndex();
        // The subtitle is made visible first, so a reused row shown earlier without a label gets
        // it back before the label check below.
        row.subtitle.setVisibility(View.VISIBLE);
        row.subtitle.setText(sub);
        row.groupStart = item.startsGroup();
        applyItemStyle(item, row);
        // Display options are applied only when the controller's highlights hold an entry for this
        // item's list index.
        if (sc.highlights.find(item.getListIndex()) != null) {
            row.applyDisplayOptions(item, new BindContext(options, Collections.<String>emptySet(), false));
        }
        // With a label, the label becomes the main text and the subtitle shows sub. Without one,
        // the subtitle and divider are hidden and the main text falls back to sub, then to the
        // item text.
        if (label != null) {
            row.mainText.setText(label);
        } else {
            row.subtitle.setVisibility(View.GONE);
            row.divider.setVisibility(View.GONE);
            if (sub != null) {
                row.mainText.setText(sub);
            } else {
                row.mainText.setText(item.getText());
            }
        }
    }

    public void startFavouritesImport(Context context) {
        // Returns silently when imports are blocked or one is already running, so at most one
        // import thread is active from this instance.
        if (isImportBlocked()) {
            return;
        }
        if (importThread != null && importThread.isAlive()) {
            return;
        }
        // This may throw IllegalStateException, and that happens before any thread is created;
        // prepare also runs on the calling thread before the import starts.
        Dictionary favouritesDictionary = createFavouritesDictionary();
        AppSettings.Loader dictionaryLoader = AppSettings.getInstance().createSearchHelper(context,
                favouritesDictionary);
        dictionaryLoader.prepare();
        importThread = new ImportThread(this, dictionaryLoader);
        importThread.start();
    }

    public boolean hasNotes(WordItem wordItem) {
        // Both null and empty notes count as no notes.
        return wordItem.getNotes() != null && !wordItem.getNotes().isEmpty();
    }

    public boolean isEmptyItem(WordItem item) {
        // A null item counts as empty, as does a placeholder item.
        return item == null || item.placeholder;
    }

    public String getImageStubUrl() {
        return "file:///android_asset/img/img-ext-stub.png";
    }

    public boolean isFavouritesVisible() {
        return true;
    }

    /**
     * Makes the same show-or-hide decision as buildBlockList, but the caller supplies the label
     * ids for the two states and the single BlockInfo is returned directly.
     */
    public AppSettings.BlockInfo buildBlockInfo(JSONObject json, int onStringId, int offStringId) {
        AppSettings.BlockInfo info;
        boolean emptyBlocks = true;
        final JSONArray[] blockGroups = new JSONArray[] {json.optJSONArray("blocks"), json.optJSONArray("controls")};
        for (int i = 0; emptyBlocks && i < blockGroups.length; i++) {
            emptyBlocks = blockGroups[i].length() == 0;
        }
        List<Integer> myViewOptions = SettingsMyViewFragment.getEnabledThematics();
        if (myViewOptions.isEmpty()) {
            emptyBlocks = true;
        }
        boolean hasAllowedBlock = false;
        for (int i = 0; !emptyBlocks && i < blockGroups[0].length(); i++) {
            JSONObject block = blockGroups[0].optJSONObject(i);
            int currentId = block.optInt("thematic");
            hasAllowedBlock |= myViewOptions.contains(currentId);
        }
        boolean showSwitchButton = !emptyBlocks && hasAllowedBlock;
        if (showSwitchButton) {
            // Reads the same preference key and default as getSwitchButtonState, so both methods
            // agree on the state.
            if (PreferenceManager.getDefaultSharedPreferences(LaunchApplication.instance).getInt("KEY_SWITCH_BUTTON_STATE",
                    1) == 1) {
                info = new AppSettings.BlockInfo(true, R.drawable.icn_hideblock_collapse, R.id.switchblock_collapse,
                        AppSettings.labelFor(onStringId), readMyViewState());
            } else {
                info = new AppSettings.BlockInfo(true, R.drawable.icn_hideblock_expand, R.id.switchblock_expand,
                        AppSettings.labelFor(offStringId), readMyViewState());
            }
        } else {
            info = new AppSettings.BlockInfo(false, 0, 0, null, null);
        }
        return info;
    }
    @Override
    public AppSettings.ActivityOpenMode getActivityOpenMode(ActivityNavigator navigation,
                                          Activity activity, boolean validProduct, Class<?> activityClass) {
        // Only the settings screen opens as a child activity; every other destination uses the
        // superclass rule.
        if (ActivityNavigator.SETTINGS == navigation) {
            return AppSettings.ActivityOpenMode.AS_CHILD_ACTIVITY;
        } else {
            return super.getActivityOpenMode(navigation, activity, validProduct, activityClass);
        }
    }

    /**
     * Its tap opens the upgrade dialog. The widget's context must be a FragmentActivity, or the
     * cast in onClick fails.
     */
    private static class UpgradeLinkSpan extends ClickableSpan {
        public UpgradeLinkSpan() {}

        @Override
        public void onClick(View widget) {
            DictionaryGroup.showUpgradeDialog((FragmentActivity) widget.getContext());
        }
    }

    @Override
    public AppSettings.Loader createSearchHelper(Context context, Dictionary dict) {
        return new DictionaryLoader(context, dict);
    }

    @Override
    public PurchaseRestorer.DrmPackageScanner createPurchaseHelper(Context context,
                                                        PurchaseRestorer.DrmPackageScanner.ScanCallback scanCallback) {
        // The application context is passed instead of the given one, so the scanner receives no
        // Activity reference.
        return new PackageScanner(context.getApplicationContext(), scanCallback);
    }

    public FontProvider.FontStyle getFontStyle(SldStyleInfo.FontName fontName, boolean bold, boolean italic,
                          boolean underline) {
        // Only the Augean font name maps to the AUGEAN family; every other value, including null,
        // uses Source Sans Pro.
        FontProvider.FontFamily family = fontName == SldStyleInfo.FontName.eFontName_Augean
                ? FontProvider.FontFamily.AUGEAN : FontProvider.FontFamily.SOURCE_SANS_PRO;
        return FontProvider.getStyle(family.fontPath, bold, italic, underline);
    }
}
