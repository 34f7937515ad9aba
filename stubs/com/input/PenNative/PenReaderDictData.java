/*
 * Stand-in for the handwriting (pen input) engine, which can't be had here: names the engine's
 * language data file, and whether it is shipped in the app's assets.
 */
package com.input.PenNative;

public class PenReaderDictData {

    public final String fileName;
    public final boolean inAssets;

    public PenReaderDictData(String fileName, boolean inAssets) {
        this.fileName = fileName;
        this.inAssets = inAssets;
    }
}
