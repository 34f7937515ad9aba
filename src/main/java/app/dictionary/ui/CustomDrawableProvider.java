/*
 * Gives dictionaries an icon built by ActionDelegate.DictionaryDrawable from the dictionary and
 * resources, and reports that icon as the regular custom-drawable type; the constructor keeps no
 * state.
 */
package app.dictionary.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evrivo.core.Dictionary;

import app.dictionary.ui.actions.ActionDelegate;

public class CustomDrawableProvider extends ActionDelegate {

    public CustomDrawableProvider(PonsSettings settings) {
        // do nothing
    }

    @Override
    public Drawable getIcon(Dictionary dictionary, Resources resources) {
        return new ActionDelegate.DictionaryDrawable(dictionary, resources).create();
    }

    @Override
    public ActionDelegate.IconType getIconType() {
        return ActionDelegate.IconType.REGULAR_CUSTOM_DRAWABLE;
    }
}
