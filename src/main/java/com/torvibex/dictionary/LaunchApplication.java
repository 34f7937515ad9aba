package com.torvibex.dictionary;

import android.app.Application;
import android.content.Context;

/**
 * The application class. Static initialisers elsewhere (SearchPrefs, CatalogFilter, ProductCatalog)
 * read {@link #instance} and {@link #appContext}, so both are set first thing in onCreate.
 */
public class LaunchApplication extends Application {
    public static LaunchApplication instance;
    public static Context appContext;

    @Override
    public void onCreate() {
        instance = this;
        appContext = getApplicationContext();
        super.onCreate();
    }
}
