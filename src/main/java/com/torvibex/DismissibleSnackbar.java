package com.torvibex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.flow.SnackbarCallbackHolder;
import app.ui.flow.SnackbarDismissClickListener;
import app.ui.flow.SnackbarHideRunnable;
import app.ui.widgets.Snackbar;

import java.io.Serializable;

/**
 * A transparent screen that shows a snackbar, so that a service can show one over other apps.
 * Taking the action reports the id and the data to the caller's listener; a tap beside the
 * snackbar or leaving the screen dismisses it.
 */
public class DismissibleSnackbar extends DismissibleActivityBase {
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_DATA = "data";

    private static final SparseArray<ActionListener> listeners = new SparseArray<>();

    public int dismissId;
    public Serializable dismissReason;
    private Snackbar snackbar;

    public static void show(Context context, int id, String text, String actionText, Serializable data,
                            ActionListener listener) {
        listeners.put(id, listener);
        context.startActivity(new Intent(context, DismissibleSnackbar.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TEXT, text)
                .putExtra(EXTRA_ACTION, actionText)
                .putExtra(EXTRA_DATA, data));
    }

    public static Snackbar getSnackbar(DismissibleSnackbar activity) {
        return activity.snackbar;
    }

    public static void reset(DismissibleSnackbar activity, Snackbar snackbar) {
        activity.snackbar = snackbar;
    }

    public ResultListener getResultListener() {
        return listeners.get(dismissId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.content);
        content.setOnClickListener(new SnackbarDismissClickListener(this));
        setContentView(content);

        Intent intent = getIntent();
        dismissId = intent.getIntExtra(EXTRA_ID, 0);
        dismissReason = intent.getSerializableExtra(EXTRA_DATA);
        snackbar = Snackbar.make(content, intent.getStringExtra(EXTRA_TEXT), -2)
                .setAction(intent.getStringExtra(EXTRA_ACTION), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the listener is told when the snackbar hides with the action's event
                    }
                });
        snackbar.callback = new SnackbarCallbackHolder(this);
        snackbar.enqueue();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (snackbar != null) {
            content().post(new SnackbarHideRunnable(this));
        }
    }

    private View content() {
        return findViewById(android.R.id.content);
    }
}
