package app.dictionary.core.list;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;

import java.util.Locale;
import java.util.Set;

/**
 * The views of one row of a word list: the headword, its second line (word class), a divider and
 * the folder mark of an entry that has entries inside it.
 */
public class WordViewHolder {
    public final View view;
    public final TextView mainText;
    public final TextView subtitle;
    public final View divider;
    public final ImageView folder;

    public WordViewHolder(View view) {
        this.view = view;
        this.mainText = (TextView) view.findViewById(R.id.word_title);
        this.subtitle = (TextView) view.findViewById(R.id.word_subtitle);
        this.divider = view.findViewById(R.id.word_divider);
        this.folder = (ImageView) view.findViewById(R.id.word_folder);
        // The tag lets the adapter's getView reuse this holder for a recycled row.
        view.setTag(this);
    }

    /** Shows the entry as the context asks: highlighted words in bold, the second line per mode. */
    public void bind(WordItem item, BindContext context) {
        mainText.setText(styledText(item.getText(), context.highlight));
        String second = item.getVariant3();
        boolean full = context.options.mode == DisplayOptions.Mode.FULL && !TextUtils.isEmpty(second);
        subtitle.setText(full ? second : null);
        // GONE, not INVISIBLE, so a row without a second line is one line high.
        subtitle.setVisibility(full ? View.VISIBLE : View.GONE);
        folder.setVisibility(item.hasHierarchy() ? View.VISIBLE : View.GONE);
        applyDisplayOptions(item, context);
    }

    /** Marked and highlighted entries show in bold. */
    public void applyDisplayOptions(WordItem item, BindContext context) {
        // The typeface is set on every bind since rows are recycled. A row that was bold turns
        // normal again.
        mainText.setTypeface(null, item.isMarked() || item.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        // The activated state marks the row checked in the list, and clears it on a recycled row.
        view.setActivated(context.checked);
    }

    /** The text with each of the words (compared ignoring case) in bold; the text alone for none. */
    public static CharSequence styledText(String text, Set<String> words) {
        // With nothing to highlight, the plain String comes back, not a Spannable.
        if (text == null || words == null || words.isEmpty()) {
            return text;
        }
        SpannableString styled = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            String key = word.toLowerCase(Locale.ROOT);
            // An empty word matches at every index without moving on, because indexOf gives the
            // same position again. The loop below would never end.
            if (key.isEmpty()) {
                continue;
            }
            // The next search starts after the match, so matches never overlap: "aa" in "aaaa"
            // turns bold at 0 and 2.
            for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, at + key.length())) {
                styled.setSpan(new StyleSpan(Typeface.BOLD), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return styled;
    }

    /**
     * The views the editions' own row layouts add (their logos, lock and sound icons, second texts
     * and folder title); this build's row has none of them, so they stay null.
     */
    public ImageView icon;
    public ImageView lockIcon;
    public ImageView secondaryIcon;
    public ImageView defaultLogo;
    public ImageView morphoLogo;
    public TextView secondaryText;
    public TextView wordSubtext;
    public TextView folderText;
    public View extraView;
    /** The sound of the row's entry, and whether the row starts a group. */
    public int itemId;
    public boolean groupStart;
}
