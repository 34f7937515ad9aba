package app.dictionary.ui;

/**
 * Settings profile that reports the feature as unsupported.
 */
public class DefaultDictionaryFeatures extends AppSettings {

    @Override
    public boolean isSupported() {
        return false;
    }
}
