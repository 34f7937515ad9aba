package app.dictionary.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.dictionary.ui.actions.ActionDelegate;

import com.evrivo.core.Dictionary;

/**
 * The direction button of DictionaryUiFeatures: its icon shows the direction's two languages with
 * the profile's labels.
 */
public class LanguageDirectionDelegate extends ActionDelegate {
    public final DictionaryUiFeatures features;

    public LanguageDirectionDelegate(DictionaryUiFeatures features) {
        this.features = features;
    }

    @Override
    public IconType getIconType() {
        // Tells the caller to use the drawable from getIcon instead of the menu item's own icon.
        return IconType.REGULAR_CUSTOM_DRAWABLE;
    }

    @Override
    public Drawable getIcon(Dictionary dictionary, Resources resources) {
        // The features' inner factory draws each language, so the direction shows the profile's
        // labels instead of the base Factory's plain language codes.
        return new DictionaryDrawable(features.new DirectionDrawableFactory(dictionary, resources)).create();
    }
}
