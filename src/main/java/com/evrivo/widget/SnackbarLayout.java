package com.evrivo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oup.elt.collocations.R;

/**
 * The snackbar's view: a message and an action. Reports its first layout to a listener, so that a
 * snackbar shown before layout can animate in once it has a size.
 */
public class SnackbarLayout extends LinearLayout {
    private TextView messageView;
    private TextView actionView;
    private OnLayoutChangeListener onLayoutChangeListener;

    public interface OnLayoutChangeListener {
        void onLayoutChange(View view, int left, int top, int right, int bottom);
    }

    public SnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are found only after inflation; before that the getters return null.
        messageView = (TextView) findViewById(R.id.snackbar_text);
        actionView = (TextView) findViewById(R.id.snackbar_action);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only layouts that changed the bounds are reported; a relayout at the same position and
        // size is not. Coordinates are relative to the parent.
        if (changed && onLayoutChangeListener != null) {
            onLayoutChangeListener.onLayoutChange(this, l, t, r, b);
        }
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getActionView() {
        return actionView;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        onLayoutChangeListener = listener;
    }
}
