/*
 * Settings variant in which isSupported always returns false.
 */
package app.dictionary.ui;

public class DefaultDictionaryFeatures extends AppSettings {

    public boolean isSupported() {
        return false;
    }
}
