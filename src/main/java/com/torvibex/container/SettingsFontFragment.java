package com.torvibex.container;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

/**
 * The font settings screen; for now only how its settings are read (the screen comes later).
 */
public class SettingsFontFragment extends Fragment {
    public static final String KEY_FONT_SIZE = "font_size";
    public static final String KEY_FONT_SCALE = "font_scale";

    /** The article font size in percent; 100 until the user changes it. */
    public static int readFontSize(SharedPreferences preferences) {
        return preferences.getInt(KEY_FONT_SIZE, 100);
    }

    /** The scale of article lengths; 1 until the user changes it. */
    public static float readFontScale(SharedPreferences preferences) {
        return preferences.getFloat(KEY_FONT_SCALE, 1f);
    }

    // Members Part 7 uses.

    /** The range of the article font size (percent) and the number of steps of its seek bars. */
    public static final int MIN_FONT_SIZE = 50;
    public static final int MAX_FONT_SIZE = 200;
    public static final int FONT_SIZE_STEPS = 15;
}
