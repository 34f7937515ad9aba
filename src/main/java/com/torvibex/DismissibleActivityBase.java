package com.torvibex;

import android.app.Activity;

import java.io.Serializable;

/**
 * Base of the screens shown over other apps. Callers get their action ids from one counter and are
 * told through an ActionListener when the user takes the action.
 */
public class DismissibleActivityBase extends Activity {
    private static int lastId = 0;

    public static synchronized int generateId() {
        return ++lastId;
    }

    public interface ResultListener {
        void onResult(int id, Serializable data);
    }

    public interface ActionListener extends ResultListener {
        void onAction(int id, Serializable data);

        @Override
        default void onResult(int id, Serializable data) {
            onAction(id, data);
        }
    }
}
