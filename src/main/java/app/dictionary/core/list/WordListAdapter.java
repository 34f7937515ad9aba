package app.dictionary.core.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.dictionary.core.adapter.DictionaryAdapter;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;
import com.oup.elt.collocations.R;

import java.util.LinkedList;
import java.util.Set;

/**
 * The rows of one level of a dictionary list: a dictionary or catalog list at the catalog path it
 * was made at, or a result list. Entries are read from the engine as rows are shown, with the
 * dictionary's own list and path put back afterwards, so searches may move the engine meanwhile.
 */
public class WordListAdapter extends BaseAdapter implements DictionaryAdapter {
    /** What the rows are: a custom list, a plain list, full-text hits or wildcard/similar/anagram hits. */
    public enum Type {
        CUSTOM_LIST,
        SIMPLE_DICT,
        FTS,
        WILDCARD_SIMILAR_ANAGRAM
    }

    public final Context context;
    public final Dictionary dictionary;
    public final int listIndex;
    public final LinkedList<Integer> path;
    public final DisplayOptions displayOptions = new DisplayOptions();
    public Type type;
    public SearchType searchType;
    public int count;
    /** The row shown as the current one; -1 for none. */
    public int checkedPosition = -1;
    final SparseArray<WordItem> items = new SparseArray<WordItem>();

    public WordListAdapter(Context context, Dictionary dictionary, int listIndex, int count, Type type) {
        this.context = context;
        this.dictionary = dictionary;
        this.listIndex = listIndex;
        this.count = count;
        this.type = type;
        synchronized (dictionary.engine) {
            this.path = dictionary.getCurrentWordlistIndex() == listIndex ? dictionary.getCurrentPath() : new LinkedList<Integer>();
        }
    }

    /** The row type of the dictionary's current list, read as a search of the given kind left it. */
    public static Type typeOf(Dictionary dictionary, boolean patternSearch) {
        JNIEngine.eWordListType listType = dictionary.getCurrentListType();
        if (listType == JNIEngine.eWordListType.CUSTOM) {
            return Type.CUSTOM_LIST;
        }
        if (listType == JNIEngine.eWordListType.REGULAR_SEARCH || listType == JNIEngine.eWordListType.FULL_SEARCH_TEXT) {
            return patternSearch ? Type.WILDCARD_SIMILAR_ANAGRAM : Type.FTS;
        }
        return Type.SIMPLE_DICT;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public WordItem getItem(int position) {
        return getWordItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The entry of a row; null outside the list. */
    public WordItem getWordItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        WordItem item = items.get(position);
        if (item == null) {
            item = readItem(position);
            if (item != null) {
                items.put(position, item);
            }
        }
        return item;
    }

    /** Reads entry position of this list and path, leaving the dictionary where it was. */
    public WordItem readItem(int position) {
        synchronized (dictionary.engine) {
            int currentList = dictionary.getCurrentWordlistIndex();
            LinkedList<Integer> currentPath = dictionary.getCurrentPath();
            boolean here = currentList == listIndex && currentPath.equals(path);
            if (!here) {
                dictionary.selectWordlist(listIndex);
                dictionary.resetWordSelection();
                dictionary.restorePath(path);
            }
            try {
                return dictionary.getItem(null, position, false, false);
            } finally {
                if (!here) {
                    dictionary.selectWordlist(currentList);
                    dictionary.resetWordSelection();
                    dictionary.restorePath(currentPath);
                }
            }
        }
    }

    /** The words to show in bold in an entry's row; null for none. */
    public Set<String> getHighlightWords(WordItem item) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(getRowLayout(), parent, false);
        WordViewHolder holder = view.getTag() instanceof WordViewHolder ? (WordViewHolder) view.getTag() : new WordViewHolder(view);
        WordItem item = getWordItem(position);
        if (item != null) {
            holder.bind(item, new BindContext(displayOptions, getHighlightWords(item), position == checkedPosition));
        }
        return view;
    }

    public int getRowLayout() {
        return R.layout.word_list_item;
    }

    /** Forgets the entries read so far, for a dictionary that closes. */
    @Override
    public void reset() {
        items.clear();
        count = 0;
        notifyDataSetChanged();
    }

    /** A text in bold and/or italics. */
    public static CharSequence styledText(String text, Context context, boolean bold, boolean italic) {
        SpannableString styled = new SpannableString(text);
        applyStyle(styled, context, bold, italic);
        return styled;
    }

    /** Sets a text in bold and/or italics. */
    public static void applyStyle(Spannable text, Context context, boolean bold, boolean italic) {
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        if (style != 0) {
            text.setSpan(new StyleSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
