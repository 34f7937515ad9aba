package app.tasks;

import android.text.TextUtils;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.Set;

/**
 * Checks of an entry against its dictionary that the editions' article buttons use.
 */
public final class ArticleFilter {
    private ArticleFilter() {
    }

    /** Whether the entry has an article in the dictionary. */
    public static boolean accepts(Dictionary dictionary, WordItem item) {
        // Only the item decides. The dictionary must be non-null but is never looked into.
        return dictionary != null && item != null && item.hasArticle();
    }

    /** Whether the dictionary's morphology knows other forms of the entry's word. */
    public static boolean hasWordForms(Dictionary dictionary, WordItem item) {
        if (dictionary == null || item == null || TextUtils.isEmpty(item.getText())) {
            return false;
        }
        Set<String> forms = dictionary.collectWordForms(item.getText(), null);
        // A set of one form counts as no other forms.
        return forms != null && forms.size() > 1;
    }
}
