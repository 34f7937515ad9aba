package app.tasks;

import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.Language;
import app.dictionary.core.WordSearchController;

import com.evrivo.core.WordItem;
import com.torvibex.dictionary.LaunchApplication;

/**
 * The verb tables of the catalog: which languages have one, and the verb forms of an entry.
 */
public final class VerbFormManager {
    /**
     * Made on the first getInstance call. The synchronized getter keeps two threads from making
     * two.
     */
    private static VerbFormManager instance;

    public static synchronized VerbFormManager getInstance() {
        if (instance == null) {
            instance = new VerbFormManager();
        }
        return instance;
    }

    /** A verb form an entry shows beside its headword. */
    public static final class VerbForm {
        public final String form;

        public VerbForm(String form) {
            this.form = form;
        }

        public String getForm() {
            return form;
        }
    }

    /** Whether the catalog has a verb table of the language. */
    public boolean supportsLanguage(Language language) {
        if (language == null) {
            return false;
        }
        // Scans the catalog's standard products on every call. Returns true at the first verb
        // table whose source language code matches.
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            // language.code must be non-null, since equals is called on it.
            if (WordSearchController.ProductType.fromProduct(product) == WordSearchController.ProductType.VERBTABELLEN
                    && language.code.equals(product.langFrom)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the morphology of the entry's dictionary knows other forms of its word. */
    public boolean hasForms(WordItem item) {
        // False when the current controller finds no dictionary for the item, or when the item has
        // no text.
        return ArticleFilter.hasWordForms(LaunchApplication.getCurrentController().getDictionaryFor(item), item);
    }

    /** The form the entry lists beside its headword. */
    public VerbForm getVerbForm(WordItem item) {
        // item must be non-null. The form is variant 1, null when the entry has none.
        return new VerbForm(item.getAlternateText());
    }
}
