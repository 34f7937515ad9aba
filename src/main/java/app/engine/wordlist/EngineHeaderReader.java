/*
 * Reads a header string by index and field from the native engine's current handle, passing both
 * values through unchanged.
 */
package app.engine.wordlist;

import com.evrivo.wrappers.engine.JNIEngine;

/** {@link WordListHeaderSource} backed by the native engine. */
public class EngineHeaderReader implements WordListHeaderSource {

    public final JNIEngine engine;

    public EngineHeaderReader(JNIEngine engine) {
        this.engine = engine;
    }

    public String getHeaderString(int index, int field) {
        return engine.jni.getHeaderString(engine.getHandle(), index, field);
    }
}
