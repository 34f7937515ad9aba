package app.input;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

/** The search type enumeration class. */
public enum InputType {

	HEADWORD("headword", R.drawable.icn_srch_headword,
			R.drawable.icn_srch_headword_sel,
			R.string.search_type_def, R.string.search_help_def),
	FULLTEXT("fulltext", R.drawable.icn_srch_fts,
			R.drawable.icn_srch_fts_sel,
			R.string.search_type_fts, R.string.search_help_fts),
	WILDCARD("wildcard", R.drawable.icn_search_wildcard,
			R.drawable.icn_search_wildcard_sel,
			R.string.search_type_wildcard, R.string.search_help_wildcard),
	SIMILAR("similar", R.drawable.icn_search_similar,
			R.drawable.icn_search_similar_sel,
			R.string.search_type_similar, R.string.search_help_similar),

	ANAGRAM("anagram", R.drawable.icn_search_anagram,
			R.drawable.icn_search_anagram_sel,
			R.string.search_type_anagram, R.string.search_help_anagram),
	CONTENTS("contents", R.drawable.contents, R.drawable.icn_search_headword_sel, 
			R.string.search_type_def, R.string.search_help_def),
	/**
	 * -1 fills every resource slot that a type has no icon, title or help text for.
	 */
	PICTURE_DICTIONARY_FROM(
			"picture_dictionary_from", -1, -1, -1, -1),
	PICTURE_DICTIONARY_TO("picture_dictionary_to", -1, -1, -1, -1),
	BY_DICTIONARY_FOR_SEARCH_LIST("by_dictionary_for_search_list", -1, -1,
			-1, -1),
	OXFORD_GRAMMAR("oxford_grammar", -1, -1, -1, -1),
	COLLOCATIONS_FTS("collocations_fts", R.drawable.icn_search_fts,
			R.drawable.icn_search_fts_sel, -1, -1),
	PEU_CONTENTS("peu_contents", -1, -1, -1, -1),
    /**
     * The input types below have no selected icon, so selectedIconResId is -1.
     */
    VOICE("voice", R.drawable.icn_input_voice, -1,
			R.string.input_type_voice, R.string.input_help_voice),
    PENREADER("penreader", R.drawable.icn_input_pen, -1,
			R.string.input_type_penreader, R.string.input_help_penreader),
	BUFFER("buffer", R.drawable.icn_input_buf, -1,
			R.string.input_type_buffer, R.string.input_help_buffer);

	/** The key of this input type. */
	public final String key;
	/** The icon id of this input type. */
	public final int iconResId;
	/** The id of the selected icon. */
	public final int selectedIconResId;
	/** The title string id of this input type. */
	public final int titleResId;
	/** The help text string id of this input type. */
	public final int helpResId;

	/** Returns the input type with a matching key, or a default value.
	 * @param key the key to look up
	 * @param defaultValue the value if not found
	 * @return the associated input type or the default value
	 */
	public static InputType fromKey(String key, InputType defaultValue) {
		// Keys are distinct, so at most one entry matches; a null or unknown key gives
		// defaultValue.
		for (InputType value : values()) {
			if (value.key.equals(key)) {
				return value;
			}
		}
		return defaultValue;
	}

	InputType(String key, int iconResId, int selectedResId,
			int titleResId, int helpResId) {
		this.key = key;
		this.iconResId = iconResId;
		this.selectedIconResId = selectedResId;
		this.titleResId = titleResId;
		this.helpResId = helpResId;
	}

	/** Returns the help text of this input type. */
	public Spanned getHelpText() {
		final String helpTxt = ResourceUtils.getString(helpResId);
		String preparedTxt;
		// Each ? in the wildcard help is wrapped in U+FEFF entities, which Html.fromHtml turns
		// into zero-width no-break characters; this happens only on API 21 and up.
		if (this == WILDCARD && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			preparedTxt = helpTxt.replace("?", "&#xfeff;?&#xfeff;");
		} else {
			preparedTxt = helpTxt;
		}
		// Help strings are parsed as HTML, so markup in them is rendered, not shown as text.
		return Html.fromHtml(preparedTxt);
	}
}
