package app.dictionary.core;

import app.lookup.WordFinder;

/**
 * The publisher brand a base names in its header (an index into brand_names).
 */
public enum Brand {
    eBrand_PONS;

    /** The brand of a word finder's base; null for one this app does not know. */
    public static Brand of(WordFinder finder) {
        int index = finder.dictionary.engine.jni.getBrand(finder.dictionary.engine.getHandle());
        // Any index outside the constants, negatives included, gives null instead of throwing.
        return index >= 0 && index < values().length ? values()[index] : null;
    }
}
