/*
 * Stand-in for com.evrivo.jni.engine.TMetadataExtKey of the native dictionary engine, which can't
 * be had here: the key of an external resource (an image base or a picture), known by its name.
 */
package com.evrivo.jni.engine;

public class TMetadataExtKey {
    public String name;

    public TMetadataExtKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
