package app.openapi;

import android.content.Context;
import android.os.Message;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.Language;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.SearchResult;
import app.search.BaseFormGroup;
import app.ui.flow.DictionaryLaunchInfo;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.core.remote.OpenDictionaryAPIService;
import com.torvibex.dictionary.LaunchApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the word of a query in the dictionary and has its article made. A word is found when it is
 * a headword of the selected direction, or when one of its base forms is; otherwise the other
 * directions and the full-text lists of the same dictionary are searched, so that the caller can
 * offer to look there.
 */
public class DictionaryLoader {
    public final OpenDictionaryAPIService service;

    public DictionaryLoader(OpenDictionaryAPIService service) {
        this.service = service;
    }

    /** What a lookup found; passed on with the "not found" snackbar. */
    public static class TranslationResult implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The word is an entry (or a base form of it is) in the selected direction. */
        public final boolean found;
        /** The entry found; null when not found. */
        public final WordItem wordItem;
        /** When not found: the product in which the word is elsewhere, else null. */
        public final String productId;
        /** When not found: the direction in which the word is; null when nowhere. */
        public final DictionaryPair direction;
        public final String word;

        public TranslationResult(boolean found, WordItem wordItem, String productId, DictionaryPair direction, String word) {
            this.found = found;
            this.wordItem = wordItem;
            this.productId = productId;
            this.direction = direction;
            this.word = word;
        }
    }

    /** Looks the word up in the direction the app has selected (the dictionary's first one if none). */
    public static TranslationResult lookup(Context context, Dictionary dictionary, String word) {
        DictionaryManager lists = dictionary.getWordlistManager();
        int selected = selectedList(lists);
        // find searches whichever list is current, so the direction is selected first. getItem
        // also reads the current list, so it runs before any other selection.
        dictionary.selectWordlist(selected);
        int index = find(dictionary, word);
        if (index >= 0) {
            return new TranslationResult(true, dictionary.getItem(null, index, false, false), null, null, word);
        }

        WordItem elsewhere = findElsewhere(dictionary, word, selected);
        // findElsewhere leaves the dictionary on the last list it tried, so the selected direction
        // is restored here.
        dictionary.selectWordlist(selected);
        if (elsewhere == null) {
            return new TranslationResult(false, null, null, null, word);
        }
        // findElsewhere only searches this dictionary, so the product is the current one. The
        // direction comes from the list the word was found in, which may be a full-text list.
        return new TranslationResult(false, null, LaunchApplication.getCurrentProduct().id,
                dictionary.getPair(elsewhere.getListIndex()), word);
    }

    /**
     * The word in another list of the dictionary: another direction's headwords first, then the
     * full-text lists (a row there leads to the articles the word is in). Null when in none.
     */
    public static WordItem findElsewhere(Dictionary dictionary, String word, int except) {
        DictionaryManager lists = dictionary.getWordlistManager();
        // The indexes are copied, so adding the full-text lists leaves the manager's own list
        // unchanged. Directions come first, so a headword in another direction wins over a
        // full-text hit.
        List<Integer> candidates = new ArrayList<>(lists.getDictionaryIndexes());
        candidates.addAll(lists.getFullSearchTextIndexes());
        for (int list : candidates) {
            // This list was already searched by lookup.
            if (list == except) {
                continue;
            }
            dictionary.selectWordlist(list);
            int index = find(dictionary, word);
            if (index >= 0) {
                return dictionary.getItem(null, index, false, false);
            }
        }
        return null;
    }

    /** The list of the direction the app has selected, else the first dictionary list. */
    public static int selectedList(DictionaryManager lists) {
        List<Integer> directions = lists.getDictionaryIndexes();
        // Only an index among this dictionary's directions is taken; a full-text or unknown index
        // falls through.
        if (directions.contains(SearchPrefs.activeListIndex)) {
            return SearchPrefs.activeListIndex;
        }
        // The dictionary needs at least one list of either kind, since get(0) on an empty list
        // throws IndexOutOfBoundsException.
        return directions.isEmpty() ? lists.getFullSearchTextIndexes().get(0) : directions.get(0);
    }

    /** The word's index in the current list, or the index of its first base form there; -1 if none. */
    public static int find(Dictionary dictionary, String word) {
        // The exact word is tried before its base forms, and base forms are tried in the order
        // baseForms returns them.
        int index = dictionary.findWordIndex(word);
        if (index >= 0) {
            return index;
        }
        for (String baseForm : baseForms(dictionary, word)) {
            index = dictionary.findWordIndex(baseForm);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The base forms of the word in the current list: from the product's morphology components
     * when it has them, else from the dictionary's own morphology lists.
     */
    public static Set<String> baseForms(Dictionary dictionary, String word) {
        // A LinkedHashSet keeps the order of the groups and drops a base form that several groups
        // share, so each form is tried once.
        Set<String> forms = new LinkedHashSet<>();
        SearchResult lookup = dictionary.lookupCached(word, false, false);
        // The cached lookup is used when it has groups; only otherwise is the morphology lookup
        // run. If neither gives groups, the set is empty.
        if (lookup == null || lookup.groups == null) {
            lookup = dictionary.lookupMorphology(word);
        }
        if (lookup != null && lookup.groups != null) {
            for (BaseFormGroup group : lookup.groups) {
                forms.add(group.baseForm);
            }
        }
        return forms;
    }

    /** The base forms of the word in the selected direction, one a line; empty when it has none. */
    public static String getBaseForms(Dictionary dictionary, String word) {
        // baseForms reads the current list, so the direction is selected first. The dictionary
        // stays on it afterwards.
        dictionary.selectWordlist(selectedList(dictionary.getWordlistManager()));
        StringBuilder result = new StringBuilder();
        for (String form : baseForms(dictionary, word)) {
            // Forms are separated by a newline, with none before the first: forms "a" and "b" give
            // "a\nb".
            result.append(result.length() == 0 ? "" : "\n").append(form);
        }
        return result.toString();
    }

    /**
     * Has the engine send the entry's article of the dictionary to the session, then runs the task
     * that replies with it in the mode (a ResultMode key). An entry without an article gets an
     * error reply.
     */
    public void translate(Message msg, Dictionary dictionary, DictionarySession session, WordItem item, String mode, Runnable task) {
        // the text is drawn with the styles of the item's dictionary (HtmlSpan reads its current item)
        session.textBuilder.view.currentItem = item;
        session.showWord(item);
        // If showWord left no blocks, the entry has no article and the task is never run.
        // Otherwise the task runs here, on this thread.
        if (!session.engine.blocks.isEmpty()) {
            task.run();
        } else {
            service.sendError(msg, "No article for \"" + item.getText() + "\"", null);
        }
    }

    /** The name of the dictionary's current direction, in the device's language when it has one. */
    public static String directionTitle(Dictionary dictionary) {
        Language language = Language.from(Locale.getDefault().getLanguage());
        // A device language that Language does not know falls back to id 0.
        return dictionary.getCurrentWordlist().getHeaderString(language == null ? 0 : language.id, 2);
    }

    /**
     * Readies the app for opening a dictionary with no screen of its own: a one-product app takes
     * its product as the current one when none is. False while no product is current.
     */
    public static boolean initEngine() {
        // Only a one-product app gets a product picked, its first standard product. Otherwise
        // nothing changes, and the result stays false while no product is current.
        if (LaunchApplication.getCurrentProduct() == null && ProductCatalog.getInstance().hasSingleProduct()) {
            LaunchApplication.setCurrentProduct(ProductCatalog.getInstance().getStandardProducts().get(0));
        }
        return LaunchApplication.getCurrentProduct() != null;
    }

    /**
     * The base the app opens now for the current product (its demo or full base, and the file of a
     * downloaded one); it also takes that file as the dictionary path, as opening the product does.
     */
    public static String currentBase() {
        // Call only after initEngine has returned true, because the product is not checked for
        // null.
        Product2 product = LaunchApplication.getCurrentProduct();
        // The path is stored before it is used below. For example, id "p1" in demo mode with path
        // "x" gives "p1/demo/x".
        LaunchApplication.dictionaryPath = DictionaryLaunchInfo.forProduct(product).dictionaryPath;
        return product.id + (LaunchApplication.isDemo() ? "/demo/" : "/full/") + LaunchApplication.dictionaryPath;
    }

    /** Makes the direction the app's selected one, as the words screen keeps it. */
    public static void selectDirection(Context context, DictionaryManager lists, DictionaryPair direction) {
        Integer index = lists.getDirectionIndex(direction);
        // A direction the manager does not know leaves both the selection and the saved state
        // unchanged.
        if (index != null) {
            SearchPrefs.activeListIndex = index;
            SearchPrefs.saveState(context);
        }
    }
}
