/*
 * Stand-in for the handwriting (pen input) engine, which can't be had here: what the engine asks of
 * the app while the user writes (app/dictionary/core/PenInputBridge implements it).
 */
package com.input.PenNative;

import android.view.MotionEvent;

public interface IPenreaderInput {

    void dispatchTouchEvent(MotionEvent event);

    /** 0, 1 or 2 for the continuation states PenInputBridge knows, 255 when unknown. */
    int hasWordsStartingWith(String prefix, boolean flag);

    int hasWord(String word);

    String getLanguageIsoCode();

    void callPenReaderSettings();

    void informListBegsEnd();

    void informPenReaderTranslateDirectionChanged();

    /** The dictionary data file for the current language, or null. */
    PenReaderDictData getPenReaderDictData();
}
