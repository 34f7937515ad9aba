package com.torvibex.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.torvibex.ActionBarActivity;

/**
 * The about screen. Its screen comes later; the core asks it for the page of an article of the
 * "about" category.
 */
public class AboutActivity extends ActionBarActivity {

    /** The about page titled by the article's name. */
    public static String buildContent(Context context, String name) {
        String title = TextUtils.htmlEncode(name != null ? name : context.getString(context.getApplicationInfo().labelRes));
        return "<html><head><meta charset=\"utf-8\"/></head><body><h1>" + title + "</h1></body></html>";
    }
}
