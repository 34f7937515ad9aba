package com.torvibex.dictionary.fragment;

import android.content.Context;

/**
 * The developers' test-mode switches (for instance KEY_NEWS_DEVEL, the news feed's development
 * mode); all off unless set on a test device.
 */
public final class TestModePrefs {
    public static final String NAME = "test_mode";

    private TestModePrefs() {
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
