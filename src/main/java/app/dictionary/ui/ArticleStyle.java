/*
 * Supplies one dictionary app's display and behaviour settings on top of AppSettings: fixed
 * feature switches, sizes and colours, plus the formatting of word-list rows, subtitles, article
 * titles and summaries. Dictionary list indexes and text styles are read lazily from the current
 * controller and cached in primaryIndex, secondaryIndex and styles. resetIfSourceChanged clears
 * these caches whenever the dictionary path or current product differs from the one they were
 * built for. Every formatter that reads them calls ensureIndexes and/or ensureStyles first. The
 * class also adjusts the action bar, the words menu, search sections, history clearing and a login
 * header shown in the catalogue.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.StateSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import app.dictionary.handlers.ApplicationState;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.purchase.DialogUtils;
import app.catalog.Component;
import app.catalog.Product2;
import app.common.purchase.layout.ColumnLayout;
import app.purchase.license.LicenseProvider;
import app.ivs.login.LoginProvider;
import app.navigation.ActivityNavigator;
import app.navigation.DrawerBase;
import app.purchase.util.FontProvider;
import app.purchase.util.ResourceUtils;
import app.dictionary.core.DictionaryCursor;
import app.dictionary.core.Language;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.list.BindContext;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.core.list.WordViewHolder;
import app.storage.HistoryStore;
import app.input.InputType;
import app.input.handlers.InputAction;
import app.dictionary.tasks.text.StyledTextResult;
import app.drawer.MyDictionariesDrawer;
import app.dictionary.search.HeadwordSearchFragment;
import app.util.StringUtil;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.container.CatalogoFragment;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.ArticleActivity;
import com.torvibex.dictionary.FavoritesActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.translation.SldStyleInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleStyle extends AppSettings {
    public String title;
    /**
     * Static, so it is shared by all instances; applyFontSizes creates it on first use.
     */
    public static DecimalFormat fontSizeFormat;
    /**
     * -1 means not loaded yet. ensureIndexes fills this and secondaryIndex from the first two
     * dictionary indexes, and resetIfSourceChanged sets both back to -1.
     */
    public int primaryIndex = -1;
    public int secondaryIndex = -1;
    /**
     * Null until ensureStyles runs; part style numbers from word items are used as positions in
     * this list.
     */
    public List<SldStyleInfo> styles = null;
    /**
     * The dictionary path and product that the cached indexes and styles belong to.
     */
    public String currentKey = null;
    public Product2 currentSource = null;
    public HashMap<String, String> fontIds;

    /**
     * Paired by position with colors. ColorStateList uses the first entry that matches, so the
     * empty state set, which matches anything, must stay last.
     */
    public final int[][] stateColors = new int[][] {
            new int[]{android.R.attr.state_activated},
            new int[] {},
    };
    public final int[] colors = new int[] {
            Color.rgb(0x30, 0x38, 0x80),
            Color.BLACK,
    };
    /**
     * A TreeSet, so the values iterate in ascending order; getTypes hands out this live set, so a
     * caller's changes affect this instance.
     */
    public final Set<Integer> types = new TreeSet<>();

    public ArticleStyle() {
        types.add(0);
        types.add(20);

        // The same title is returned by getSubtitle and getTitle and set by setupBar and
        // setupActionBar.
        title = ResourceUtils.getStringByName("action_bar_title");
        DialogUtils.checkNotNull((Object)title);
    }

    public boolean isTwoPane() {
        return true;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    public boolean isSortBarEnabled() {
        return false;
    }

    public boolean isDictionaryInfoEnabled() {
        return false;
    }

    public boolean isEditable() {
        return true;
    }

    @Override
    public LicenseProvider createHelper() {
        return new LoginProvider();
    }

    public String[] getPackageNames() {
        return new String[] {
                "com.oup.elt.oald9",
                "com.oxford.oald.common.gp",
                "com.oxford.oald.common.ac",
                "com.evrivo.oald",
                "jp.ne.biglobe.oald8.az",
                "jp.ne.biglobe.oald8.gp",
                "com.evrivo.reg.oald",
        };
    }

    public Boolean isAdSupported() {
        return true;
    }

    public Map<String, String> getFontIds() {
        // Built once; later calls return the same mutable map.
        if (fontIds == null) {
            fontIds = new HashMap<>();
            fontIds.put("d315bcd0-cd6c-11e9-8aaf-bb271c1b18b1", "12178");
        }
        return fontIds;
    }

    public boolean showsFooter() {
        return false;
    }

    public int getColumnCount() {
        return 3;
    }

    public void setColumns(ColumnLayout.Builder builder) {
        builder.setCount(1);
    }

    public void onInit(Context context) {
        // do nothing
    }

    public boolean isVisible(WordItem wordItem) {
        return true;
    }

    public String getDisplayName(WordItem wordItem) {
        return wordItem.getText();
    }

    public String getColorHex(boolean headword) {
        // The headword value is a hex code, while the other value is a named CSS colour.
        return headword ? "#E66000" : "black";
    }

    public boolean showsWordCount() {
        // Word counts are shown only when not in tablet mode.
        return !DialogUtils.tabletMode;
    }

    @Override
    public FavoritesActivity.SortOrder getSortOrder() {
        return FavoritesActivity.SortOrder.ALPHABET_SORT_ASC;
    }

    public boolean supportsSearch() {
        return true;
    }

    public int getViewType() {
        return 1;
    }

    public boolean usesCustomHeader() {
        return true;
    }

    public final void ensureIndexes() {
        // Resetting first keeps indexes from a previous dictionary from being reused.
        resetIfSourceChanged();
        // If either index is negative, both are reloaded. The index list needs at least two
        // entries, or get(1) throws IndexOutOfBoundsException.
        if (primaryIndex < 0 || secondaryIndex < 0) {
            List<Integer> indexes = LaunchApplication.getCurrentController().dictionarySet.getDictionaryIndexes();
            primaryIndex = indexes.get(0);
            secondaryIndex = indexes.get(1);
        }
    }

    public final void resetIfSourceChanged() {
        String key = LaunchApplication.dictionaryPath;
        Product2 source = LaunchApplication.getCurrentProduct();
        // TextUtils.equals accepts nulls. The product is compared by identity, so an equal but
        // different product object also triggers a reset.
        if (!TextUtils.equals(currentKey, key) || currentSource != source) {
            primaryIndex = secondaryIndex = -1;
            // Styles are cleared together with the indexes, so the next ensureStyles reloads them
            // for the new source.
            styles = null;
            currentKey = key;
            currentSource = source;
        }
    }

    public final void ensureStyles() {
        resetIfSourceChanged();
        if (styles == null) {
            // Loaded at most once per source; later calls reuse the list until a reset.
            styles = LaunchApplication.getCurrentController().getCurrentDictionary().getStyles();
        }
    }

    public int[] getGroupIds() {
        return new int[] { 0 };
    }

    public List<Component.ComponentType> getSupportedSections() {
        return Arrays.asList(Component.ComponentType.WORDFORM);
    }

    public CharSequence buildSubtitle(WordItem wordItem, Context context) {
        // Variant 2 is the word form and variant 3 the abbreviation, which is read only when
        // hasAbbreviation is true. The result is null when both are empty. For example, word form
        // "ran" and abbreviation "x" give "ran x", with the first three characters orange and the
        // last one brown.
        String wordform = wordItem.getVariant(2);
        String abbreviation = wordItem.hasAbbreviation() ?
                wordItem.getVariant(3) : null;
        if (TextUtils.isEmpty(wordform) && TextUtils.isEmpty(abbreviation)) {
            return null;
        }
        SpannableStringBuilder subtitle = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(wordform)) {
            subtitle.append(WordListAdapter.styledText(wordform, context, false, true));
            // The span covers the whole builder, which at this point holds only the word form.
            subtitle.setSpan(new ForegroundColorSpan(Color.rgb(0xe6, 0x60, 0x00)),
                    0, subtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(wordform) && !TextUtils.isEmpty(abbreviation)) {
            // The separating space goes in only when both parts are present.
            subtitle.append(WordListAdapter.styledText(" ", context, false, true));
        }
        if (!TextUtils.isEmpty(abbreviation)) {
            // The start is recorded after any space, so the brown span covers only the
            // abbreviation.
            int position = subtitle.length();
            subtitle.append(abbreviation);
            subtitle.setSpan(new ForegroundColorSpan(Color.rgb(0x9f, 0x52, 0x1a)),
                    position, subtitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return subtitle;
    }

    public boolean isItemVisible(WordItem wordItem, Pair<WordItem, WordItem> usages, WordSearchController searchController) {
        // A row shows only if the controller has no callback or an active one, the item's list is
        // among the controller's word lists, and the item is neither filtered nor a separator.
        return  (searchController.callback == null || searchController.callback.isActive()) &&
                searchController.isInWordLists(wordItem.getListIndex()) && !wordItem.isFiltered() && !wordItem.separator;
    }

    public ColorStateList getTextColors(WordItem wordItem, Context context) {
        // A new list is built on each call; activated rows get the dark blue, all others black.
        return new ColorStateList(stateColors, colors);
    }

    @Override
    public Drawable getItemBackground(WordItem wordItem, Context context, Dictionary dictionary, int limit, WordListAdapter adapter) {
        Drawable drawable;
        // Loads the indexes so that secondaryIndex is current before the comparison.
        ensureIndexes();
        // Items from the secondary list with no detail get a flat background in the same colour as
        // getBackgroundColor. All other items get a pressed highlight over a transparent default.
        if (wordItem.getRealListIndex() != secondaryIndex ||
                !TextUtils.isEmpty(wordItem.getDetail())) {
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                    context.getResources().getDrawable(R.drawable.list_item_interactive));
            // The wildcard state is added after the pressed state because StateListDrawable uses
            // the first matching state.
            stateDrawable.addState(StateSet.WILD_CARD,
                    new ColorDrawable(0));
            drawable = stateDrawable;
        } else {
            drawable = new ColorDrawable(Color.rgb(0xe4, 0xe4, 0xdd));
        }
        return drawable;
    }

    @Override
    public int findWordIndex(Dictionary dictionary, String word) {
        return dictionary.getWordByTextExtended(word, false, 1);
    }

    public int getFullWidth() {
        return 100;
    }

    public int getSmallSpacing() {
        return 45;
    }

    public float getLargeTextSize() {
        // 200 / 100 * 21 gives 42.0; the factors repeat getMaxWidth and getTextSize.
        return 200 / 100.0F * 21;
    }

    public float getSmallTextSize() {
        // 45 / 100 * 21 gives about 9.45, using getSmallSpacing and getTextSize.
        return 45 / 100.0F * 21;
    }

    public FontProvider.FontStyle getTypeface(SldStyleInfo.FontName fontName, boolean bold, boolean italic, boolean big) {
        // font names 0 and 15 are shown in Charis SIL
        int ordinal = fontName.ordinal();
        if (ordinal != 0 && ordinal != 15) {
            return FontProvider.getStyle(FontProvider.FontFamily.SOURCE_SANS_PRO.fontPath, bold, italic, big);
        }
        return FontProvider.getStyle(FontProvider.FontFamily.CHARIS_SIL.fontPath, bold, italic, big);
    }

    public int getTextSize() {
        return 21;
    }

    public int getMaxWidth() {
        return 200;
    }

    public int getDefaultTextSize() {
        // 100 / 100 * 21, truncated to int, gives 21.
        return (int) (100 / 100.0F * 21);
    }

    public String getBackgroundColor() {
        return "#e4e4dd";
    }

    @Override
    public int getItemHeight(WordsActivity wordsActivity, InputType inputType) {
        // Tablet mode uses a fixed height of 1000; phones defer to the parent.
        return DialogUtils.tabletMode ? 1000 : super.getItemHeight(wordsActivity, inputType);
    }

    @Override
    public DictionaryWordsFragment createWordsView(WordsActivity wordsActivity, Dictionary dictionary) {
        return new HeadwordSearchFragment();
    }

    @Override
    public String buildPreviewHtml(String body, int textSize) {
        Resources handler = LaunchApplication.getAppResources();
        // Stores the page in the inherited previewHtml field and returns it. The body argument is
        // pasted in as a JavaScript expression, and its onresize receives the scroll height of the
        // div with id c on load and on every resize. textSize becomes a percentage font size on
        // the sample paragraph.
        previewHtml = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><style>"
                + "html{-webkit-text-size-adjust:none;} body,div{margin:0;padding:0;offset:0;outline:0;}"
                + "@font-face {\tfont-family: 'Source Sans Pro';\tsrc: url('file:///android_asset/fonts/SourceSansPro.ttf');\tfont-weight: normal;\tfont-style: normal;\tfont-variant: normal;}\n\t  "
                + "@font-face {\tfont-family: 'Source Sans Pro';\tsrc: url('file:///android_asset/fonts/SourceSansPro-It.ttf');\tfont-weight: normal;\tfont-style: italic;\tfont-variant: normal;}\n\t  "
                + "@font-face {\tfont-family: 'Source Sans Pro';\tsrc: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');\tfont-weight: bold;\tfont-style: normal;\tfont-variant: normal;}\n\t  "
                + "@font-face {\tfont-family: 'Source Sans Pro';\tsrc: url('file:///android_asset/fonts/SourceSansPro-BoldIt.ttf');\tfont-weight: bold;\tfont-style: italic;\tfont-variant: normal;}"
                + "body {font-size: 21px;font-family: 'Source Sans Pro',Droid, sanserif, sans;}"
                + "</style>"
                + "<script>window.onresize = function(e) { "
                + body + ".onresize(document.getElementById('c').scrollHeight); };window.onload = window.onresize;</script>"
                + "</head><body>"
                + "<div id='c'><p style='font-size:" + Integer.toString(textSize) + "%;color:" + handler.getString(R.string.colorP) + ";'>"
                + handler.getString(R.string.settings_example_text) + "</p></div>"
                + "</body></html>";
        return previewHtml;
    }

    public String applyFontSizes(String html) {
        double scale = Utils.getTextScale();
        if (fontSizeFormat == null) {
            // English symbols force a dot as the decimal separator whatever the device locale, so
            // the CSS values stay valid. The "#.##" pattern keeps at most two decimals and drops
            // trailing zeros.
            fontSizeFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        }
        // Each placeholder is replaced by its base size times the scale; with scale 1.15, normal
        // becomes "18.4" and H1 becomes "29.9".
        return html.replace("%FONT_SIZE_NORMAL_PT%", fontSizeFormat.format(scale * 16d))
                .replace("%FONT_SIZE_H1_PT%", fontSizeFormat.format(scale * 26d))
                .replace("%FONT_SIZE_H2_PT%", fontSizeFormat.format(scale * 18d))
                .replace("%FONT_SIZE_H3_PT%", fontSizeFormat.format(scale * 16d))
                .replace("%FONT_SIZE_MENU_PT%", fontSizeFormat.format(scale * 14d));
    }

    public float scaleSize(boolean headword, int unscaledSize) {
        // Headwords are 20% larger. For example, a headword of 150 gives 1.2 * 150 / 100 = 1.8,
        // and a non-headword of 150 gives 1.5.
        return (headword ? 1.2F : 1.0F) * unscaledSize / 100;
    }

    public String getSubtitle(ActionBarActivity activity) {
        return title;
    }

    @Override
    public CharSequence formatWordItem(WordItem wordItem, Context context, boolean withDetails) {
        // Both calls must come before the loop, which reads styles, and the later check against
        // secondaryIndex.
        ensureStyles();
        ensureIndexes();
        SpannableStringBuilder main;
        main = new SpannableStringBuilder();
        // Only part group 0 is read; parts with null text are skipped.
        int x = 0;
        int w = wordItem.getPartCount(x);
        for (int i = 0; i < w; i++) {
            String keyword = wordItem.getPartText(x, i);
            if (keyword != null) {
                // The part's style number is used as a position in styles; a number outside the
                // list throws.
                SldStyleInfo mainStyle = styles.get(wordItem.getPartStyle(x, i));
                SpannableString word = new SpannableString(keyword);
                WordListAdapter.applyStyle(word, context, mainStyle.isValidBoldWeight(), mainStyle.isItalic());
                // OR-ing in 0xff << 24 sets the alpha byte to opaque; for example, 0x303880
                // becomes 0xFF303880. Without it, a colour with a zero alpha byte would draw
                // invisible text.
                int color = (0xff << 24) | mainStyle.getColor();
                word.setSpan(new ForegroundColorSpan(color), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                main.append(word);

            }
        }
        // For secondary-list items, the detail plus a space is inserted at position 0 in grey
        // italic. For example, detail "noun" and part "run" give "noun run".
        if (wordItem.getRealListIndex() == secondaryIndex) {
            String detail = wordItem.getDetail();
            if (!TextUtils.isEmpty(detail)) {
                SpannableString detailSpannable = new SpannableString(StringUtil.concat(detail, " "));
                WordListAdapter.applyStyle(detailSpannable, context, false, true);
                detailSpannable.setSpan(new ForegroundColorSpan(Color.rgb(0xa5, 0xa5, 0xa5)),
                        0, detailSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                main.insert(0, detailSpannable);
            }
        }

        return main;
    }

    public StyledTextResult getArticleTitle(WordItem wordItem, WordItem target, Boolean flag) {
        // A null flag means the title comes from wordItem itself, whatever target was passed.
        if (flag == null) {
            target = wordItem;
        }
        String text;
        if (target != null) {
            ensureIndexes();
            // For a target in the primary list, the result is variant 4 when the flag is null,
            // else empty. Otherwise the result is the target's detail, unless wordItem exists, is
            // marked child and the flag is set.
            if (target.getListIndex() == primaryIndex) {
                if (flag == null) {
                    text = target.getVariant(4);
                } else {
                    text = "";
                }
            } else if (wordItem == null || !wordItem.getMeta().child || flag == null) {
                text = target.getDetail();
            } else {
                text = "";
            }
        } else {
            text = "";
        }
        // The chosen text is wrapped by formatStyledText as non-bold with no colour; a null target
        // gives an empty, wrapped string.
        return new StyledTextResult(formatStyledText(text, false, null), null);
    }

    public void bindItem(WordViewHolder holder, WordItem wordItem, BindContext bindContext) {
        boolean folder = wordItem instanceof WordItem.Folder;
        // Views belonging to the other row kind are hidden first, so nothing shown by an earlier
        // bind of this holder stays visible.
        View[] hidden = folder
                ? new View[] { holder.mainText, holder.secondaryText, holder.subtitle, holder.extraView, holder.secondaryIcon }
                : new View[] { holder.folderText, holder.secondaryText, holder.secondaryIcon, holder.folder };
        for (View view : hidden) {
            view.setVisibility(View.GONE);
        }
        if (!folder) {
            holder.mainText.setText(formatWordItem(wordItem, holder.view.getContext(), false));
            holder.mainText.setVisibility(View.VISIBLE);
            CharSequence subtitle = buildSubtitle(wordItem, holder.view.getContext());
            if (!TextUtils.isEmpty(subtitle)) {
                holder.subtitle.setText(subtitle);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
            // extraView is not in the word-row hidden list, so it is hidden here.
            holder.extraView.setVisibility(View.GONE);
        } else {
            holder.folderText.setText(wordItem.getText());
            holder.folderText.setVisibility(View.VISIBLE);
            holder.folder.setImageResource(R.drawable.icn_gray_folder);
            holder.folder.setVisibility(View.VISIBLE);
        }
    }

    public String buildSummary(WordItem wordItem) {
        ensureIndexes();
        ensureStyles();
        StringBuilder articleBuilder = new StringBuilder(100);
        // Primary-list items read part group 20 and all others read group 0.
        int part = wordItem.getListIndex() == primaryIndex ? 20 : 0;

        int count = wordItem.getPartCount(part);
        for (int i = 0; i < count; i++) {
            String text = wordItem.getPartText(part, i);
            if (text == null) {
                continue;
            }
            boolean bold = styles.get(wordItem.getPartStyle(part, i)).isValidBoldWeight();
            String color;
            // Bold parts get the same dark blue as colors[0]; non-bold parts get no colour
            // attribute.
            if (bold) {
                color = "#303880";
            } else {
                color = null;
            }
            articleBuilder.append(formatStyledText(text, bold, color));
        }

        return articleBuilder.toString();
    }

    public static String formatStyledText(String text, boolean bold, String color) {
        // The output is always inside <b> with the encoded text; bold adds <i> inside that. For
        // example, ("a<b", true, "#303880") gives <font face='F'
        // color='#303880'><b><i>a&lt;b</i></b></font>, where F is the provider's face name.
        StringBuilder builder = new StringBuilder(100);
        builder.append("<font face='").append(
                FontProvider.getStyle(FontProvider.FontFamily.SOURCE_SANS_PRO.fontPath, bold, true, true).faceName)
                .append(!TextUtils.isEmpty(color) ? "' color='" + color : "").append("'><b>");
        if (bold)
            builder.append("<i>");
        builder.append(TextUtils.htmlEncode(text));
        if (bold)
            builder.append("</i>");
        return builder.append("</b></font>").toString();
    }

    public boolean isConfigurationSupported(Configuration configuration) {
        return true;
    }

    @Override
    public void onCreateWordsMenu(final WordsActivity activity, Menu menu, WordSearchController searchController, DictionaryCursor cursor) {
        super.onCreateWordsMenu(activity, menu, searchController, cursor);
        // This relies on super's menu containing the direction item, since findItem returns null
        // otherwise and setVisible would throw.
        menu.findItem(R.id.direction).setVisible(false);
    }

    @Override
    public AppSettings.ActivityOpenMode getActivityOpenMode(ActivityNavigator element, Activity activity, boolean follow, Class<?> aClass) {
        // Settings and catalogue always open as child activities; every other target uses the
        // parent's choice.
        if (ActivityNavigator.SETTINGS != element && ActivityNavigator.CATALOGUE != element) {
            return super.getActivityOpenMode(element, activity, follow, aClass);
        }
        return AppSettings.ActivityOpenMode.AS_CHILD_ACTIVITY;
    }

    public String getTitle(Dictionary dictionary, ActionBarActivity activity) {
        return title;
    }

    public void setupBar(Dictionary dictionary, ActionBar bar, ActionBarActivity activity) {
        bar.setTitle(title);
        bar.setSubtitle((CharSequence) null);
    }

    @Override
    public void confirmClearHistory(final ActionBarActivity activity, final HistoryStore service) {
        // Passes a ClearHistoryRunnable bound to the history store as the action for the
        // confirmation dialog.
        DialogUtils.showConfirmation(activity, ResourceUtils.getStringByName("history_clear_dialog_msg_header"),
                ResourceUtils.getStringByName("history_clear_dialog_msg_all"), new ClearHistoryRunnable(this, service));
    }

    @Override
    public DrawerBase createDrawerView(MainNavDrawerActivity activity, View view) {
        return new MyDictionariesDrawer(activity, view);
    }

    public void setupActionBar(ActionBarActivity activity, Dictionary dictionary, WordItem wordItem) {
        // Article screens keep their own bar; other screens get the app title and no subtitle.
        if (activity instanceof ArticleActivity) {
            return;
        }
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
            bar.setSubtitle((CharSequence) null);
        }
    }

    @Override
    public List<InputType> getSearchTypes() {
        return Arrays.asList(InputType.HEADWORD, InputType.CONTENTS);
    }

    @Override
    public Collection<? extends InputAction> createExtraSections(WordsActivity wordsActivity, WordSearchController searchController, ApplicationState appState) {
        Collection<? extends InputAction> actions = super.createExtraSections(wordsActivity, searchController, appState);
        // Copies the parent's actions into a new list, leaving out BUFFER entries; the parent's
        // collection is not changed.
        Collection<InputAction> result = new ArrayList<>(actions.size());
        for (InputAction action : actions) {
            if (action.getType() != InputType.BUFFER) {
                result.add(action);
            }
        }
        return result;
    }

    public void addLoginHeader(ViewGroup container, ActionBarActivity activity, CatalogoFragment.ListMode mode) {
        // The header is added only once, when the container is still empty, and only in NORMAL
        // mode with login available and the user logged out.
        if (container.getChildCount() <= 0 &&
                CatalogoFragment.ListMode.NORMAL.equals(mode) &&
                DrawerBase.isLoginAvailable() &&
                !LicenseProvider.instance.isLoggedIn(activity)) {
            // Inflating with a non-null root attaches the layout and returns the container itself,
            // so the button lookup searches the whole container.
            View header = activity.getLayoutInflater().inflate(R.layout.catalog_list_header_account_login, container);
            View btn = header.findViewById(R.id.account_login_catalog_header_btn);
            LoginClickListener listener = new LoginClickListener(this, activity);
            btn.setOnClickListener(listener);
        }
    }

    public Map<String, Integer> getIconMap(Context context) {
        // A TreeMap, so the markers iterate in string order.
        Map<String, Integer> imap = new TreeMap<>();
        imap.put("[icon_abc]", R.drawable.contents);
        imap.put("[icon_contents]", R.drawable.icn_search_headword);
        imap.put("[icon_history]", R.drawable.drawer_history);

        return imap;
    }

    public Set<Integer> getTypes() {
        return types;
    }

    public JSONObject getHowToUseLinks() {
        JSONObject links = new JSONObject();
        try {
            links.put(Language.English.code, "OLQRG.how_to_use.html");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return links;
    }
}
