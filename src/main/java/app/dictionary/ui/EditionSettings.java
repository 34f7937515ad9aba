/*
 * Supplies edition-specific answers to the shared app framework by overriding AppSettings hooks:
 * which words fragment, drawer and extra input sections to build, how list rows are colored, the
 * action bar logo and color theme, article fonts and CSS, accent replacement styles, and a set of
 * fixed limits and flags. Many answers depend on the current product read from LaunchApplication,
 * whose id is compared against fixed strings to choose a branch. Three values are built lazily and
 * kept in fields: the accent span map, the article style object, and the action bar theme, which
 * is rebuilt when the current product changes. The nested ArticleStyles class holds the font specs
 * and decides, for each ArticleSetting, which font faces, CSS and typefaces apply.
 */
package app.dictionary.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.tasks.ArticleView;
import app.catalog.Product2;
import app.dictionary.handlers.ApplicationState;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.core.WordSearchController;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.core.list.WordViewHolder;
import app.dictionary.search.MorphologySearchFragment;
import app.dictionary.search.PrefixSearchFragment;
import app.drawer.InfoDrawer;
import app.input.InputType;
import app.input.handlers.InputAction;
import app.input.handlers.PenReaderInput;
import app.input.handlers.VoiceInput;
import app.navigation.DrawerBase;
import app.purchase.ActionBarTheme;
import app.purchase.ArticleSettings;
import app.purchase.DialogUtils;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;

import app.purchase.util.FontProvider;
import app.purchase.util.ResourceUtils;
import app.catalog.ProductCatalog;
import app.dialog.AnalyticsTag;
import app.dialog.CommonDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DialogReceiver;
import app.engine.search.BaseSearchEngine;
import app.tasks.StyleSource;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.MainNavDrawerActivity;
import com.torvibex.NavDrawerActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.ShareActivity;
import com.torvibex.dictionary.TranslationActivity;
import com.torvibex.dictionary.TranslationMorphoActivity;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.translation.SldStyleInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class EditionSettings extends AppSettings {
	// characters rendered with the symbol font in articles
	public final char[] accentChars = new char [] {'\u2012', '\u2060', '\u2009', '\u200a', '\u03d1', '\u202f', '\u223f', '\u25ad'};
	/**
	 * Null until the first getAccentSpans call fills it; after that the same map is returned on
	 * every call.
	 */
	public HashMap<Character, String> accentSpanCache;
	/**
	 * Null until getArticleStyle creates it; after that the same instance is reused.
	 */
	public ArticleSettings articleStyle;
	/**
	 * The product that the cached action bar theme was built for; getActionBarTheme compares it by
	 * reference with the current product to decide whether to rebuild.
	 */
	public Product2 lastProduct;

	/**
	 * True only when a current product exists and its id equals one of two fixed values; the null
	 * test comes first, so with no product the result is false rather than a NullPointerException.
	 */
	public static boolean isMorphomagicsEdition() {
		return LaunchApplication.getCurrentProduct()!=null
				&&
				("9105".equals(LaunchApplication.getCurrentProduct().id)
				||"12920".equals(LaunchApplication.getCurrentProduct().id)
				);
	}

	/**
	 * Same shape as isMorphomagicsEdition but with a single id; false when there is no current
	 * product.
	 */
	public static boolean isOtherEdition() {
		return LaunchApplication.getCurrentProduct()!=null
				&&"12745".equals(LaunchApplication.getCurrentProduct().id);
	}

	/**
	 * Builds a new map on each call, keyed by six characters. Each Replacement pairs a lowercase
	 * and an uppercase CSS class name with an :after rule that draws a substitute glyph absolutely
	 * positioned over the base letter.
	 */
	@Override
	public HashMap<Character, ArticleView.Accents.Replacement> getAccentReplacements() {
		HashMap<Character, ArticleView.Accents.Replacement> accentStyles = new HashMap<Character, ArticleView.Accents.Replacement>();
		accentStyles.put('\u035c', new ArticleView.Accents.Replacement(new Pair<String, String>("accent_035C_replace_lc", ".accent_035C_replace_lc:after {content:')';position:absolute;text-indent:0;left:0;right:0;bottom:0;text-align:left;-webkit-transform:rotate(90deg) translate(165%, -19%) scale(.55,.87);}")
				, new Pair<String, String>("accent_035C_replace_uc", ".accent_035C_replace_uc:after {content:')';position:absolute;text-indent:0;left:0;right:0;bottom:0;text-align:left;-webkit-transform:rotate(90deg) translate(165%, -19%) scale(.55,.87);}")));
		// The vertical offset is chosen when the string is built: bottom -48% on API level 19 and
		// -57% on every other level.
		accentStyles.put('\u0323', new ArticleView.Accents.Replacement(new Pair<String, String>("accent_0323_replace_lc", ".accent_0323_replace_lc:after {content:'·';position:absolute;text-indent:0;left:0;right:0;bottom:-"+(Build.VERSION.SDK_INT==19 ? "48" : "57")+"%;text-align:center;}")
				, new Pair<String, String>("accent_0323_replace_uc", ".accent_0323_replace_uc:after {content:'·';position:absolute;text-indent:0;left:0;right:0;bottom:-"+(Build.VERSION.SDK_INT==19 ? "48" : "57")+"%;text-align:center;}")));
		// The lc and uc rules differ only in the top offset, -50% against -62%, which raises the
		// mark higher for capitals.
		accentStyles.put('\u0303', new ArticleView.Accents.Replacement(new Pair<String, String>("accent_0303_replace_lc", ".accent_0303_replace_lc:after {content:'~';position:absolute;text-indent:0;left:0;right:0;top:-50%;text-align:center;-webkit-transform:scale(.65,.9);}")
				, new Pair<String, String>("accent_0303_replace_uc", ".accent_0303_replace_uc:after {content:'~';position:absolute;text-indent:0;left:0;right:0;top:-62%;text-align:center;-webkit-transform:scale(.65,.9);}")));
		// Same API 19 split: -38% there, -32% otherwise; rotateX(180deg) flips the drawn glyph
		// vertically.
		accentStyles.put('\u032f', new ArticleView.Accents.Replacement(new Pair<String, String>("accent_032F_replace_lc", ".accent_032F_replace_lc:after {content:'˘';position:absolute;text-indent:0;left:-15%;right:0;bottom:-"+(Build.VERSION.SDK_INT==19 ? "38" : "32")+"%;text-align:center;-webkit-transform:rotateX(180deg);}")
				, new Pair<String, String>("accent_032F_replace_uc", ".accent_032F_replace_uc:after {content:'˘';position:absolute;text-indent:0;left:-15%;right:0;bottom:-"+(Build.VERSION.SDK_INT==19 ? "38" : "32")+"%;text-align:center;-webkit-transform:rotateX(180deg);}")));
		// As with the entry above, capitals get a higher top offset, -32% instead of -20%.
		accentStyles.put('\u0306', new ArticleView.Accents.Replacement(new Pair<String, String>("accent_0306_replace_lc", ".accent_0306_replace_lc:after {content:'˘';position:absolute;text-indent:0;left:-10%;right:0;top:-20%;text-align:center;}")
				, new Pair<String, String>("accent_0306_replace_uc", ".accent_0306_replace_uc:after {content:'˘';position:absolute;text-indent:0;left:-10%;right:0;top:-32%;text-align:center;}")));
		accentStyles.put('\u0329', new ArticleView.Accents.Replacement(new Pair<String, String>("accent_0329_replace_lc", ".accent_0329_replace_lc:after {content:'ˌ';position:absolute;text-indent:0;left:0;right:0;bottom:-20%;text-align:center;}")
				, new Pair<String, String>("accent_0329_replace_uc", ".accent_0329_replace_uc:after {content:'ˌ';position:absolute;text-indent:0;left:0;right:0;bottom:-20%;text-align:center;}")));
		return accentStyles;
	}

	/**
	 * Reads the static tablet flag on every call, so the answer follows that flag if it changes.
	 */
	public boolean isSearchEnabled() {
		return !DialogUtils.tabletMode;
	}

	@Override
	public int getHistoryLimit() {
		return 105;
	}

	public int getIconSize() {
		return 20;
	}

	public int getRowPadding() {
		return 23;
	}

	public boolean isTabletOnly() {
		return false;
	}

	public boolean supportsSpeech() {
		return false;
	}

	@Override
	public BaseSearchEngine.CustomSearch getCustomSearch() {
		// A new SpellingMatcher is created on each call and given this settings object.
		return new SpellingMatcher(this);
	}

	@Override
	public Drawable getItemBackground(WordItem theWord, Context context, Dictionary dictionary, int pos, WordListAdapter adapter) {
		// Only plain dictionary and full-text lists get the custom background; every other adapter
		// type falls back to the superclass.
		if (EnumSet.of(WordListAdapter.Type.SIMPLE_DICT, WordListAdapter.Type.FTS).contains(adapter.type)) {
			// Variant 5 holds a hex color without the leading '#'. Empty or null leaves color 0, a
			// fully transparent drawable. For example, "ff0000" becomes #ff0000, opaque red. A
			// non-empty value that is not valid hex makes Color.parseColor throw
			// IllegalArgumentException.
			String bgColor = theWord.getVariant(5);
			int color = TextUtils.isEmpty(bgColor) ? 0 : Color.parseColor("#"+bgColor);
			// StateListDrawable uses the first entry whose states all match, so the order matters.
			// Pressed wins over activated, and the activated plus half-selection entry must come
			// before plain activated or it would never be chosen. The wildcard goes last as the
			// fallback.
			StateListDrawable d = new StateListDrawable();
			d.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.list_item_interactive));
			d.addState(new int[] {android.R.attr.state_activated, R.attr.state_half_selection}, context.getResources().getDrawable(R.color.list_item_sel_half));
			d.addState(new int[] {android.R.attr.state_activated}, context.getResources().getDrawable(R.color.list_item_sel_full));
			d.addState(StateSet.WILD_CARD, new ColorDrawable(color));
			return d;
		}
		return super.getItemBackground(theWord, context, dictionary, pos, adapter);
	}

	public Spannable formatPartOfSpeech(Context context, CharSequence existing, String value) {
		// Adds value after existing on a new line, using the platform line separator, in italics
		// and the part-of-speech list color.
		return appendStyled(existing, value, System.getProperty("line.separator"), new ForegroundColorSpan(context.getResources().getColor(R.color.part_of_speech_in_list)), new StyleSpan(Typeface.ITALIC));
	}

	@Override
	public DrawerBase createDrawerView(MainNavDrawerActivity mainNavDrawerActivity, View v) {
		return new InfoDrawer(mainNavDrawerActivity, v);
	}

	@Override
	public DictionaryWordsFragment createWordsView(WordsActivity activity, Dictionary dictionary) {
		// Reads the current product's id without a null test, so a current product must exist
		// here. Two fixed ids get their own search fragments; any other id uses the superclass
		// view.
		switch (LaunchApplication.getCurrentProduct().id) {
			case "12661": return new PrefixSearchFragment();
			case "12663": return new MorphologySearchFragment();
			default: return super.createWordsView(activity, dictionary);
		}
	}

	@Override
	public CharSequence getEmptyMessage(WordsActivity activity, InputType inputType, String search) {
		// With no search text, the input type's help text is shown; with text that found nothing,
		// the string resource looked up by name.
		return TextUtils.isEmpty(search) ? inputType.getHelpText() : ResourceUtils.getStringByName("no_search_results");
	}

	public Integer getSectionIcon(WordSearchController controller, Product2 product) {
		// Free products use the first section icon id, so that list must not be empty for them;
		// paid products get null.
		return product.free ? controller.sections.getIconIds().get(0) : null;
	}

	public String getSectionTitle(int section, String name) {
		// Ignores both arguments and returns the same string resource for every section.
		return ResourceUtils.getString(R.string.wissenwertes);
	}

	public String formatFreeUntil(Resources resources, Calendar freeUntil) {
		// Works on a clone so the caller's Calendar is not changed, then steps back one day so the
		// shown date is the last free day. For example, a value on the first of a month shows the
		// last day of the previous month. Calendar months are zero-based, hence the +1.
		Calendar c = (Calendar) freeUntil.clone();
		c.add(Calendar.DATE, -1);
		return resources.getString(R.string.free_until_spec, c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
	}

	@Override
	public String prepareTitle(Dictionary d, ActionBarActivity activity) {
		// The action bar is set up before the superclass builds the title.
		configureActionBar(activity);
		return super.prepareTitle(d, activity);
	}

	@Override
	public String buildPreviewHtml(String previewUid, int fontSize) {
		final Resources res = LaunchApplication.getAppResources();
		// The template is built once and stored in previewHtml. previewUid and the two color
		// strings are read only on that first call; later calls reuse the stored text. The body
		// size is fixed at 16px, while the heading and text use a percentage placeholder that is
		// filled per call.
		if (previewHtml == null) {
			previewHtml = new StringBuilder(
					"<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><style>html{-webkit-text-size-adjust:none;}body,div{margin:0;padding:0;offset:0;outline:0;}body{font-size:").append(16).append("px;}")
					.append(ArticleSettings.getValue(ArticleSettings.ArticleSetting.ARTICLE_SETTING_PREVIEW))
					.append(ArticleSettings.getSetting(ArticleSettings.ArticleSetting.ARTICLE_SETTING_PREVIEW))
					.append("</style><script>window.onresize = function(e) { ")
					.append(previewUid)
					.append(".onresize(document.getElementById('c').scrollHeight); };window.onload = window.onresize;</script></head><body><div id='c'><h1 style='font-size:$fs%;color:")
					.append(res.getString(R.string.colorH))
					.append(";'>")
					.append(res.getString(R.string.settings_example_header))
					.append("</h1><div style='font-size:$fs%;color:")
					.append(res.getString(R.string.colorP))
					.append(";'>")
					.append(res.getString(R.string.settings_example_text))
					.append("</div></div></body></html>")
					.toString();
		}
		// replaceAll takes a regular expression, so the dollar sign is escaped. Every $fs becomes
		// the number; for example, fontSize 120 gives font-size:120%.
		return previewHtml.replaceAll("\\$fs", "" + fontSize);
	}

	@Override
	public Collection<? extends InputAction> createExtraSections(WordsActivity activityInput, WordSearchController controller, ApplicationState appState) {
		// Dictionary products keep the superclass sections. Every other product type gets exactly
		// two input actions, voice first and then pen reader, in a fixed-size list.
		return LaunchApplication.getCurrentController().getCurrentType() == WordSearchController.ProductType.DICTIONARY ? super.createExtraSections(activityInput, controller, appState) : Arrays.asList(new InputAction[] {
				new VoiceInput(activityInput, controller),
				new PenReaderInput(appState, activityInput, controller)
		});
	}

	public Map getAccentSpans(StyleSource source) {
		// Filled on the first call with one HTML span per accent character, each setting the
		// symbol font's family. That family is read only then, so a later change to symbolFont
		// does not reach the cached spans.
		if (accentSpanCache == null) {
			accentSpanCache = new HashMap<Character, String>();
			for (char ac : accentChars) {
				accentSpanCache.put(ac, new StringBuilder("<span style='font-family:").append(ArticleSettings.symbolFont.family).append(";'>").append(ac).append("</span>").toString());
			}
		}
		return accentSpanCache;
	}

	public boolean hasWordSound() {
		return true;
	}

	public void showConfirmDialog(ActionBarActivity activityInput, String message, Runnable runnableConfirm) {
		// Button labels are looked up by resource name.
		String proceed = ResourceUtils.getStringByName("fortfahren");
		String cancel = ResourceUtils.getStringByName("abbrechen");
		final AnalyticsTag tag = AnalyticsTag.UNKNOWN;
		CommonDialog dialog = new ConfirmDialog();
		ConfirmDialog.ConfirmArgs confirmArgs = new ConfirmDialog.ConfirmArgs();
		confirmArgs.setMessage(message);
		confirmArgs.title = null;
		confirmArgs.icon = 0;
		// The cancel label goes on the positive button and the proceed label on the negative one.
		// The receiver is built with BUTTON_NEGATIVE and runnableConfirm, which matches the
		// proceed button.
		CommonDialog.Args args = confirmArgs.setButtons(CommonDialog.ButtonSpec.positive(cancel), CommonDialog.ButtonSpec.negative(proceed));
		args.cancelable = false;
		dialog.show(activityInput, args, tag, new DialogReceiver(DialogInterface.BUTTON_NEGATIVE, runnableConfirm));
	}

	public void styleActionBar(NavDrawerActivity activityInput, CharSequence icon, CharSequence title, Product2 currentProduct) {
		ActionBar switcher = activityInput.getSupportActionBar();
		// Does nothing when the activity has no action bar.
		if (null != switcher) {
			switcher.setDisplayShowHomeEnabled(true);
			switcher.setHomeButtonEnabled(true);
			switcher.setDisplayUseLogoEnabled(true);
			// The logo comes from the global AppSettings instance, which may be a different object
			// from this one; the app icon is used when that returns null.
			Drawable drawable = AppSettings.getInstance().getActionBarLogo(activityInput);
			switcher.setLogo(drawable!=null ? drawable : activityInput.getResources().getDrawable(R.drawable.icon));
		}
	}

	public void addMorphomagicsLogo(TranslationMorphoActivity activityInput) {
		// Only for the edition matched by isMorphomagicsEdition. It replaces the title with a logo
		// image looked up by name, aligned right, as wide as its content and as tall as the bar.
		if (isMorphomagicsEdition()) {
			final ActionBar actionBar = activityInput.getSupportActionBar();
			ImageView logo = new ImageView(activityInput);
			logo.setImageResource(ResourceUtils.getDrawableId("logo_duden_morphomagics"));
			actionBar.setCustomView(logo, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}

	public void onActionBarReady(Dictionary dictionary, ActionBar actionBar, ActionBarActivity activityInput) {
		configureActionBar(activityInput);
	}

	public void swapDisplayFields(WordItem wordItem) {
		// When isMorphomagicsEdition is false, the second test reads the product id directly, so a
		// current product is then required.
		if (isMorphomagicsEdition() || "8164".equals(LaunchApplication.getCurrentProduct().id)) {
			String displayLead = wordItem.getPrimaryText();
			String displayInflected = wordItem.getSecondaryText();
			// Swaps only when both texts are present; if either is null, the item is left
			// unchanged.
			if (displayLead != null && displayInflected != null) {
				wordItem.setPrimaryText(displayInflected);
				wordItem.setSecondaryText(displayLead);
			}
		}
	}

	@Override
	public WordSearchController.ProductType getProductType(Product2 currentProduct) {
		// Free products are always treated as GRAMMATIK; all others are typed as the superclass
		// decides.
		return currentProduct.free ? WordSearchController.ProductType.GRAMMATIK : super.getProductType(currentProduct);
	}

	public void updateLogo(WordViewHolder vh, WordItem theWord, Dictionary dictionary) {
		// Both logos are hidden first, so a reused view holder does not keep a logo from an
		// earlier row. Only the matched edition then shows one.
		vh.defaultLogo.setVisibility(View.GONE);
		vh.morphoLogo.setVisibility(View.GONE);
		if (!isMorphomagicsEdition())
			return;

		// A tablet that is neither large nor on a large screen uses the morpho slot; every other
		// layout uses the default slot.
		ImageView img = DialogUtils.tabletMode && !DialogUtils.isLarge && !DialogUtils.isLargeScreen() ? vh.morphoLogo : vh.defaultLogo;
		img.setImageDrawable(LaunchApplication.getAppResources().getDrawable(ResourceUtils.getDrawableId("logo_duden_morphomagics")));
		img.setVisibility(View.VISIBLE);
	}

	public boolean hasStandardTheme() {
		return !isMorphomagicsEdition();
	}

	public String[] formatFreeUntilMessages(Resources resources, Calendar freeUntil) {
		// Uses the same clone and one-day step back as formatFreeUntil. Here the month is a name
		// taken from the string array by its zero-based index, so that array needs twelve entries.
		// The result is always a one-element array.
		Calendar c = (Calendar) freeUntil.clone();
		c.add(Calendar.DATE, -1);
		return new String[] { resources.getString(R.string.free_until, c.get(Calendar.DATE),
				resources.getStringArray(R.array.month)[c.get(Calendar.MONTH)]) };
	}

	public int getSpanCount(int widthDp) {
		return 1;
	}

	@Override
	public Drawable getActionBarLogo(ActionBarActivity activity) {
		final Drawable drawable = activity.getResources().getDrawable(R.drawable.action_bar_logo);
		// Six dp of left inset is converted to pixels for the screen density and truncated by the
		// cast; at density 2.0 that is 12 px.
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, activity.getResources().getDisplayMetrics());
		return new InsetDrawable(drawable, padding, 0, 0, 0);
	}

	@Override
	public void checkDictionaryUpdates(ActionBarActivity activity) {
		// The array has one element so the callback object can write a flag that this method reads
		// afterwards.
		final boolean update[] = new boolean[] { false }; // set by the validation callback
		// Products that are not fully downloaded are skipped. Each downloaded default item's file
		// is validated, and the loop stops once the flag has been set.
		for (Product2 prod : ProductCatalog.productsOfTypes(new LicenseState[] {})) {
			ValidationCallback receiver = new ValidationCallback(this, update);
			PurchaseFlow.DownloadState state = PurchaseFlow.getInstance().getDownloadState(prod, prod.getDefaultItem());
			if (!PurchaseFlow.DownloadState.DOWNLOADED.equals(state))
				continue;

			Utils.validateDictionaryFile(prod.getDefaultItem(), PurchaseFlow.getInstance().getFileInfo(prod.getDefaultItem()), receiver, null);
			if (update[0])
				break;
		}

		// One non-cancelable dialog with a single button is shown, however many products were
		// flagged; no receiver is passed, so the button runs no code here.
		if (update[0]) {
			ConfirmDialog.ConfirmArgs confirmArgs = new ConfirmDialog.ConfirmArgs();
			confirmArgs.setMessage(ResourceUtils.getStringByName("reload_dict_on_app_update_msg"));
			confirmArgs.setTitle(ResourceUtils.getStringByName("reload_dict_on_app_update_title"));
			confirmArgs.cancelable = false;
			CommonDialog.Args args = confirmArgs.setButtons(CommonDialog.ButtonSpec.positive(ResourceUtils.getStringByName("reload_dict_on_app_update_button")));
			new ConfirmDialog().show(activity, args, AnalyticsTag.UNKNOWN, null);
		}
	}

	public boolean configureActionBar(ActionBarActivity activityInput) {
		// Only word list, translation and share activities get this treatment: the title is hidden
		// and the logo is shown with a 6 dp left inset. getSupportActionBar is not null-checked,
		// so these activities must have an action bar. The method returns true in every case.
		if (activityInput instanceof WordsActivity || activityInput instanceof TranslationActivity || activityInput instanceof ShareActivity) {
			activityInput.getSupportActionBar().setDisplayShowTitleEnabled(false);
			final Drawable drawable = activityInput.getResources().getDrawable(R.drawable.action_bar_logo);
			final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, activityInput.getResources().getDisplayMetrics());
			final Drawable logo = new InsetDrawable(drawable, padding, 0, 0, 0);
			activityInput.getSupportActionBar().setDisplayShowHomeEnabled(true);
			activityInput.getSupportActionBar().setHomeButtonEnabled(true);
			activityInput.getSupportActionBar().setDisplayUseLogoEnabled(true);
			activityInput.getSupportActionBar().setLogo(logo);
		}
		return true;
	}

	public boolean isCompact() {
		return true;
	}

	public ArticleSettings getArticleStyle() {
		// Created on first use and reused afterwards.
		if (articleStyle == null) {
			articleStyle = new ArticleStyles();
		}
		return articleStyle;
	}

	public boolean isItemVisible(WordItem wordItem) {
		return true;
	}

	public boolean hasSearchHistory() {
		return false;
	}

	/**
	 * Article styling for this edition. supportedStyles lists the ArticleSetting values that
	 * isSupported accepts. The font face and CSS methods return empty strings for settings they do
	 * not cover.
	 */
	private static class ArticleStyles extends ArticleSettings {
		public final HashSet<ArticleSetting> supportedStyles;
		{
			// Filled by an instance initializer, so each ArticleStyles object gets its own set
			// before any method runs.
			supportedStyles = new HashSet<ArticleSettings.ArticleSetting>(Arrays.asList(
								ArticleSetting.ABOUT_BODY
							  , ArticleSetting.ARTICLE_SETTING_PREVIEW
							  , ArticleSetting.FLASHCARDS_FRONT_BODY
							  , ArticleSetting.NEWS_ITEM
							  , ArticleSetting.NEWS_BODY
							  , ArticleSetting.ARTICLE_BODY
							  , ArticleSetting.ARTICLE_STYLE_INFO
							  , ArticleSetting.RESTORE_PURCHASES_FAQ_BODY
							  , ArticleSetting.SEARCH_AND_INPUT_DESCRIPTION
							  , ArticleSetting.PRODUCT_DESCRIPTION
							  , ArticleSetting.MANAGE_HOWTO

							  , ArticleSetting.WORDS_INPUT
							  , ArticleSetting.WORD_ITEM
							  , ArticleSetting.NO_MATCH
					));
		}

		/**
		 * Static, so every instance shares one spec; it is listed among the body font faces and
		 * chosen by getCss for matching style info.
		 */
		public static final FontSpec wittenbergerFont = new FontSpec("Wittenberger", "serif", "400", "normal", "Wittenberger.ttf");

		/**
		 * Fields in an interface are implicitly public static final, so these interfaces act as
		 * grouped namespaces of font specs. This one holds eight weight and style pairs of one
		 * family.
		 */
		private interface UbuntuFonts {
			FontSpec ubuntuLight = new FontSpec("Ubuntu", "sans-serif", "300", "normal", "Ubuntu-Light.ttf");
			FontSpec ubuntuLightItalic = new FontSpec("Ubuntu", "sans-serif", "300", "italic", "Ubuntu-LightItalic.ttf");
			FontSpec ubuntuRegular = new FontSpec("Ubuntu", "sans-serif", "400", "normal", "Ubuntu-Regular.ttf");
			FontSpec ubuntuItalic = new FontSpec("Ubuntu", "sans-serif", "400", "italic", "Ubuntu-Italic.ttf");
			FontSpec ubuntuMedium = new FontSpec("Ubuntu", "sans-serif", "500", "normal", "Ubuntu-Medium.ttf");
			FontSpec ubuntuMediumItalic = new FontSpec("Ubuntu", "sans-serif", "500", "italic", "Ubuntu-MediumItalic.ttf");
			FontSpec ubuntuBold = new FontSpec("Ubuntu", "sans-serif", "700", "normal", "Ubuntu-Bold.ttf");
			FontSpec ubuntuBoldItalic = new FontSpec("Ubuntu", "sans-serif", "700", "italic", "Ubuntu-BoldItalic.ttf");
		}

		private interface MontserratFonts {
			FontSpec montserratRegular = new FontSpec("Montserrat", "sans-serif", "400", "normal", "Montserrat-Regular.ttf");
			FontSpec montserratBold = new FontSpec("Montserrat", "sans-serif", "700", "normal", "Montserrat-Bold.ttf");
		}

		private interface NotoSerifFonts {
			FontSpec notoSerifRegular = new FontSpec("Noto Serif", "serif", "400", "normal", "NotoSerif-Regular.ttf");
		}

		private interface DroidSerifFonts {
			FontSpec droidSerifRegular = new FontSpec("Droid Serif", "serif", "400", "normal", "DroidSerif.ttf");
		}

		@Override
		public boolean hasCustomFonts() {
			return true;
		}

		@Override
		public boolean usesCustomTypefaces() {
			return true;
		}

		@Override
		public boolean isSupported(ArticleSetting styles, Object... extra) {
			return supportedStyles.contains(styles);
		}

		@Override
		public String getFontFaces(ArticleSetting styles, Object... extra) {
			// The five body-like settings get font face rules for all eight UbuntuFonts specs plus
			// the symbol, augean and wittenberger fonts. Every other setting gets an empty string.
			if (styles.matches(
										ArticleSetting.ARTICLE_BODY
									  , ArticleSetting.ABOUT_BODY
									  , ArticleSetting.ARTICLE_SETTING_PREVIEW
									  , ArticleSetting.FLASHCARDS_FRONT_BODY
									  , ArticleSetting.NEWS_BODY)) {
				return buildFontFaces(
						  UbuntuFonts.ubuntuLight
						, UbuntuFonts.ubuntuLightItalic
						, UbuntuFonts.ubuntuRegular
						, UbuntuFonts.ubuntuItalic
						, UbuntuFonts.ubuntuMedium
						, UbuntuFonts.ubuntuMediumItalic
						, UbuntuFonts.ubuntuBold
						, UbuntuFonts.ubuntuBoldItalic
						, symbolFont
						, augeanFont
						, wittenbergerFont);
			}
			return "";
		}

		@Override
		public String getCss(ArticleSetting styles, Object... extra) {
			if (styles.matches(ArticleSetting.ARTICLE_BODY, ArticleSetting.ABOUT_BODY, ArticleSetting.ARTICLE_SETTING_PREVIEW, ArticleSetting.FLASHCARDS_FRONT_BODY, ArticleSetting.NEWS_BODY)) {
				// Body-like settings put the UbuntuFonts family first, augeanFont next and the
				// generic sans-serif last as the fallback.
				return new StringBuilder("body{font-family:'Ubuntu','").append(augeanFont.family).append("',")
						.append("sans-serif").append(";}").toString();
			} else if (styles.matches(ArticleSetting.ARTICLE_STYLE_INFO)) {
				// For ARTICLE_STYLE_INFO, extra[0] must be an SldStyleInfo. A value of another
				// type throws ClassCastException, and an empty extra array throws
				// ArrayIndexOutOfBoundsException.
				SldStyleInfo fontInfo = (SldStyleInfo) extra[0];
				String fontEntry = "";
				// older WebViews cannot use the Augean font directly
				if (Build.VERSION.SDK_INT < 21 && SldStyleInfo.FontName.eFontName_Augean.equals(fontInfo.getFontName())) {
					fontEntry = "font-family:'" + augeanFont.family + "';";
				} else if (SldStyleInfo.FontName.eFontName_Wittenberger.equals(fontInfo.getFontName())) {
					fontEntry = "font-family:'" + wittenbergerFont.family + "';";
				}
				// Builds a declaration fragment without a selector: font-family when one was
				// chosen, font-weight unless the weight is "normal", and italic when set. For
				// example, weight 700 and italic with no special font give
				// font-weight:700;font-style:italic;.
				return new StringBuilder(fontEntry)
						.append("normal".equals(fontInfo.getFontWeight()) ? "" : "font-weight:" + fontInfo.getFontWeight() + ";")
						.append(fontInfo.isItalic() ? "font-style:italic;" : "")
						.toString();
			}
			return "";
		}

		@Override
		public void applyTypeface(ArticleSetting styles, TextView view, Object... extra) {
			if (styles.matches(
										styles
									  , ArticleSetting.RESTORE_PURCHASES_FAQ_BODY
									  , ArticleSetting.SEARCH_AND_INPUT_DESCRIPTION
									  , ArticleSetting.PRODUCT_DESCRIPTION
									  , ArticleSetting.MANAGE_HOWTO)) {
				view.setTypeface(UbuntuFonts.ubuntuRegular.getTypeface());
			}

			if (styles.matches(
										ArticleSetting.WORDS_INPUT
									  , ArticleSetting.WORD_ITEM
									  , ArticleSetting.NO_MATCH)) {
				// The word list settings use NotoSerif only for the two checked editions on API
				// levels below 21; every other case uses DroidSerif.
				view.setTypeface((isOtherEdition() || isMorphomagicsEdition()) && Build.VERSION.SDK_INT < 21 ? NotoSerifFonts.notoSerifRegular.getTypeface() : DroidSerifFonts.droidSerifRegular.getTypeface());
			}

			if (styles.matches(ArticleSetting.NEWS_ITEM)) {
				// NEWS_ITEM expects a Boolean in extra[0]: true selects the regular weight, false
				// the bold one. A null value would throw during unboxing.
				view.setTypeface(((Boolean)extra[0]) ? MontserratFonts.montserratRegular.getTypeface() : MontserratFonts.montserratBold.getTypeface());
			}
		}

		@Override
		public void loadFonts(Context ctx) {
			// Passes the regular MontserratFonts asset path to FontProvider under the name SERIF.
			FontProvider.loadFont(ctx, "SERIF", MontserratFonts.montserratRegular.assetPath);
		}
	}

	@Override
	public boolean isSwipeEnabled() {
		return true;
	}

	public boolean isSearchable() {
		return true;
	}

	@Override
	public Dictionary.StringResolver getStringResolver() {
		// Above API 23 no resolver is returned; up to API 23, a StringResolverImpl bound to this
		// settings object.
		return Build.VERSION.SDK_INT>23 ? null : new StringResolverImpl(this);
	}

	@Override
	public ActionBarTheme getActionBarTheme() {
		// The cached theme is reused only while the current product is the same object it was
		// built for. Because this is a reference comparison, an equal but distinct Product2
		// instance triggers a rebuild.
		if (actionBarTheme != null && LaunchApplication.getCurrentProduct() == lastProduct)
			return actionBarTheme;

		lastProduct = LaunchApplication.getCurrentProduct();
		// With no product, the generic action bar background is used. Otherwise a color id is
		// looked up by name from a fixed prefix plus either "frei" for free products or the
		// product id.
		int defaultBackground = lastProduct == null ? R.color.action_bar_background : ResourceUtils.getColorId("duden_ab_" + (lastProduct.free ? "frei" : lastProduct.id));
		actionBarTheme = new EditionActionBarTheme(this, 0
				, new ActionBarTheme.ThemeOption[]{new ActionBarTheme.ThemeOption("default", R.string.item_standart, R.color.action_bar_background, R.color.color_theme_white)}
				, defaultBackground);
		// Set after construction on each rebuild, so the cached theme is always marked customized.
		actionBarTheme.customized = true;
		return actionBarTheme;
	}

	public String getAccentColor() {
		return "#ffd008";
	}

	public Boolean hasExtraContent() {
		// True for either of the two checked editions and false when there is no current product.
		return isMorphomagicsEdition() || isOtherEdition();
	}

	public boolean isMorphomagicsActive() {
		return isMorphomagicsEdition();
	}

	public boolean hasInflectionTable() {
		return false;
	}

	public boolean hasAudio() {
		return false;
	}
}
