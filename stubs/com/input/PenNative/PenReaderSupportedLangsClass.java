/*
 * Stand-in for the handwriting (pen input) engine, which can't be had here: the languages the
 * engine can recognise. With no engine here it supports none, so app/input/handlers/PenReaderInput
 * never offers pen input.
 */
package com.input.PenNative;

import java.util.Collections;
import java.util.Set;

public final class PenReaderSupportedLangsClass {

    private static final Set<String> SUPPORTED = Collections.emptySet();

    private PenReaderSupportedLangsClass() {
    }

    public static boolean isLanguageSupported(String languageCode) {
        return languageCode != null && SUPPORTED.contains(languageCode);
    }
}
