package app.dictionary.ui.actions;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import app.dictionary.core.DictionaryPair;
import app.dictionary.core.Language;
import app.ui.widgets.TextDrawable;

import com.evrivo.core.Dictionary;

/**
 * The words screen's direction button: whether it is offered and the icon it shows for a
 * dictionary's direction. An edition's profile makes its own (AppSettings.createDirectionProvider).
 */
public class ActionDelegate {

    /** How the button's icon is made: the menu's own icon, or one drawn for the direction. */
    public enum IconType {
        /**
         * The menu item keeps its own icon.
         */
        REGULAR,
        /**
         * getIcon's drawable replaces the menu item's icon.
         */
        REGULAR_CUSTOM_DRAWABLE
    }

    /**
     * The base always offers the button; a subclass returns false to hide it.
     */
    public boolean isEnabled() {
        return true;
    }

    public IconType getIconType() {
        return IconType.REGULAR;
    }

    /** The icon of the dictionary's current direction. */
    public Drawable getIcon(Dictionary dictionary, Resources resources) {
        // Uses the base Factory, which draws the languages' plain codes.
        return new DictionaryDrawable(dictionary, resources).create();
    }

    /** Draws one language of a direction: the source language's code, or the target's. */
    public static class Factory {
        public final Dictionary dictionary;
        public final Resources resources;

        public Factory(Dictionary dictionary, Resources resources) {
            this.dictionary = dictionary;
            this.resources = resources;
        }

        /**
         * The parameters are used, not the fields; DictionaryDrawable passes the fields back in. A
         * missing language draws empty text, at size 14.
         */
        public Drawable createDrawable(Resources resources, Dictionary dictionary, boolean fromLang) {
            // The current pair is read on every call, so the icon follows a direction switch.
            DictionaryPair pair = dictionary.getCurrentPair();
            Language language = fromLang ? pair.source : pair.target;
            return new TextDrawable(language == null ? "" : language.code, 14);
        }
    }

    /** The direction's icon: its source and target drawn by a factory, one over the other. */
    public static class DictionaryDrawable {
        public final Factory factory;

        public DictionaryDrawable(Dictionary dictionary, Resources resources) {
            this(new Factory(dictionary, resources));
        }

        public DictionaryDrawable(Factory factory) {
            this.factory = factory;
        }

        public Drawable create() {
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                    factory.createDrawable(factory.resources, factory.dictionary, true),
                    factory.createDrawable(factory.resources, factory.dictionary, false)});
            // The source layer's intrinsic width sets where the target layer starts.
            int width = drawable.getDrawable(0).getIntrinsicWidth();
            // The target layer is inset from the left by that width, so the two sit side by side;
            // e.g. a 20 px wide source puts the target at x = 20.
            drawable.setLayerInset(1, width, 0, 0, 0);
            return drawable;
        }
    }
}
