/*
 * Opens up to three native morphology engines, one for each enabled product component, and offers
 * static helpers that turn base-form groups into a SearchResult and test input for separator
 * characters. The constructor walks a fixed ring of three CacheNode objects, pairing each with the
 * next component, and marks a node locked once its engine opens. closeCaches later releases
 * whichever stores remain. When enabled is false, isReady and hasCache report true without
 * consulting SearchPrefs.
 */
package app.dictionary.core;

import android.content.Context;
import android.text.TextUtils;

import app.catalog.Component;
import app.catalog.Product2;
import app.dictionary.exception.DictionaryException;
import app.dictionary.exception.EngineException;
import app.dictionary.ui.AppSettings;
import app.engine.morphology.MorphologyEngine;
import app.purchase.util.AppUtils;
import app.search.BaseFormGroup;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.morphology.jni.Native;

import java.util.ArrayList;
import java.util.List;

public class DictionaryHelper {
    public static final char[] STOP_CHARS = {'\n', '.', '\\', '|', '/', '[', ']', ';', ':', ','};
    public static final char[] STOP_CHARS_SPACED = {'\n', ' ', '-', '.', '\\', '|', '/', '[', ']', ';', ':', ','};
    /**
     * When false, isReady, hasCache and isEnabled report true regardless of SearchPrefs.
     */
    public boolean enabled = true;
    public final CacheNode caches = new CacheNode(new CacheNode()) ;

    /**
     * Components are taken in getEnabledComponentTypes order; with fewer than three, the remaining
     * nodes keep their fresh engine and stay unlocked.
     */
    public DictionaryHelper(Context context, Product2 dictionary) {
        String dataDir = AppUtils.getApkPath(context);
        List comps = new ArrayList();
        for (Component.ComponentType type : AppSettings.getInstance().getEnabledComponentTypes()) {
            comps.addAll(dictionary.getItemsOfType(type));
        }
        int ci = 0;
        // Fixed pairing order: the middle node gets the first component, its parent the second and
        // its child the third.
        CacheNode[] caches = {this.caches, this.caches.parent, this.caches.child};
        for (CacheNode cache : caches) {
            if (ci < caches.length && ci < comps.size()) {
                Component comp = (Component) comps.get(ci);
                ++ci;
                String pProfileName = comp.productId;
                long pStartOffset = Component.getStartOffset(context, comp);
                long pMorphoLength = Component.getFileSize(context, comp);
                cache.locked = false;
                // A blank product id or an offset of -1 drops the node's store, so closeCaches
                // null-checks each store.
                if (!TextUtils.isEmpty(pProfileName) && pStartOffset != -1L) {
                    try {
                        MorphologyEngine store = cache.store;
                        if (store.nativeEngine == null) {
                            store.nativeEngine = new Native();
                        }
                        // Opens the APK path at the component's byte offset and length; any
                        // nonzero status counts as failure.
                        if (store.nativeEngine.open(dataDir, pStartOffset, pMorphoLength) != 0) {
                            throw new DictionaryException(516);
                        }
                        cache.locked = true;
                    } catch (EngineException e) {
                        e.printStackTrace();
                    }
                } else {
                    cache.store = null;
                }
            }
        }
    }

    /**
     * Returns null for a null or empty group array; otherwise it rewrites every group's matched
     * flag and stores the array in the result.
     */
    public static SearchResult buildLookup(String word, Dictionary dictionary, BaseFormGroup[] forms, boolean pushToHistory) {
        if (forms == null || forms.length == 0) {
            return null;
        }
        SearchResult result = new SearchResult(word, dictionary.findWordIndex(word), dictionary.getMostSimilarWord(word));
        result.exactMatch = true;
        for (int i = 0; i < forms.length; i++) {
            // Case-insensitive after trimming: word "Run " against base form "run" is exact, and
            // "ran" against "run" is not.
            boolean isExact = word.toLowerCase().trim().compareTo(forms[i].baseForm.toLowerCase().trim()) == 0;
            result.exactMatch &= isExact;
            // The comparison with the first group is case-sensitive, so base forms that differ
            // only in case still set hasVariants.
            result.hasVariants |= forms[0].baseForm.compareTo(forms[i].baseForm) != 0;
            int exactIndex = dictionary.findWordIndex(forms[i].baseForm);
            // Refinement runs only when the base form exists and getRealVariantIndex(3) is not -1;
            // the first variant hit replaces exactIndex and ends both loops.
            if (exactIndex != -1 && dictionary.getRealVariantIndex(3) != -1) {
                boolean foundVariant = false;
                String[] arr$ = forms[i].forms;
                for (String form : arr$) {
                    List<String> related = AppSettings.getInstance().getRelatedForms(form);
                    if (related != null) {
                        for (String variant : related) {
                            int variantMatch = dictionary.findByVariants(forms[i].baseForm, variant, true);
                            if (variantMatch != -1) {
                                exactIndex = variantMatch;
                                foundVariant = true;
                                break;
                            }
                        }
                        if (foundVariant) {
                            break;
                        }
                    }
                }
            }
            // Matched only when the group differs from the word and resolves to an entry, e.g.
            // "ran" whose base "run" is found at 42.
            forms[i].matched = !isExact && exactIndex != -1;
            if (forms[i].matched && result.index == -1) {
                result.index = exactIndex;
            }
        }
        result.groups = forms;
        // Only when history is requested in extended mode, every entry with this spelling is
        // loaded as a WordItem.
        if (pushToHistory && AppSettings.getInstance().isExtendedMode()) {
            int[] indices = dictionary.findAllIndices(word);
            if (indices != null) {
                result.wordItems = new WordItem[indices.length];
                for (int i = 0; i < indices.length; i++) {
                    result.wordItems[i] = dictionary.getItem(null, indices[i], false);
                }
            }
        }
        return result;
    }

    public static boolean isReady(DictionaryHelper helper) {
        return helper.enabled ? SearchPrefs.isReady() : true;
    }

    /**
     * Example: "ice cream" contains a stop char outside extended mode but not in it; a null input
     * throws.
     */
    public static boolean containsStopChar(String input) {
        char[] stopChars = AppSettings.getInstance().isExtendedMode() ? STOP_CHARS : STOP_CHARS_SPACED;
        boolean children = false;

        for (char stopChar : stopChars) {
            if (input.indexOf(stopChar) != -1) {
                children = true;
                break;
            }
        }
        return children;
    }

    public static boolean isEnabled(DictionaryHelper helper) {
        return helper.hasCache();
    }

    public void closeCaches() {
        if (!hasCache()) {
            return;
        }
        if (this.caches.store != null) {
            this.caches.store.release();
        }
        CacheNode parent = this.caches.parent;
        if (parent != null && parent.store != null) {
            parent.store.release();
        }
        CacheNode child = this.caches.child;
        if (child != null && child.store != null) {
            child.store.release();
        }
    }

    public final boolean hasCache() {
        return this.enabled ? SearchPrefs.initialized : true;
    }

    public class CacheNode {
        /** The helper the ring belongs to. */
        public final DictionaryHelper owner = DictionaryHelper.this;
        public MorphologyEngine store = new MorphologyEngine();
        public CacheNode parent;
        public CacheNode child;
        public boolean locked;

        public CacheNode() {
        }

        /**
         * Builds the ring: the given node's parent field is pointed back at this node, so the two
         * refer to each other through parent, and a fresh unlinked node becomes the child.
         */
        public CacheNode(CacheNode parentRef) {
            this.parent = parentRef;
            this.parent.parent = this;
            this.child = new CacheNode();
        }
    }
}
