/*
 * Message bar placed in a FrameLayout ancestor of a given view and shown or dismissed through the
 * shared SnackbarManager queue. make builds it, and enqueue hands its managerCallback to the
 * manager. The manager posts message 0 on the static handler to show it and message 1 with an
 * event code to dismiss it. show adds the layout and plays the enter animation, whose end starts
 * the timeout. dismissAnimated plays the exit animation, and hide removes the view and frees the
 * manager slot so the next queued bar appears.
 */
package app.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.flow.SnackbarCallbackHolder;

import com.oup.elt.collocations.R;
import com.torvibex.DismissibleActivityBase;
import com.torvibex.DismissibleSnackbar;
import com.evrivo.widget.SnackbarLayout;

public final class Snackbar {

    /**
     * Shared by all snackbars. It runs on the main looper, so show and dismiss work happens on the
     * UI thread whichever thread enqueued.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper(), new SnackbarMessageHandler());
    public final Context context;
    /**
     * Identity key the manager stores only weakly. This field keeps it alive as long as the
     * snackbar is.
     */
    public final SnackbarManager.TimeoutCallback managerCallback;
    public final SnackbarLayout layout;
    public final ViewGroup parent;
    /**
     * When set, hide casts it to SnackbarCallbackHolder, so it has to be that type.
     */
    public SnackbarCallback callback;
    /**
     * Read by SnackbarManager.scheduleTimeout: -2 never times out, -1 gives 1500 ms, a positive
     * value is used as milliseconds and any other value gives 2750 ms.
     */
    public int duration;

    public Snackbar(final ViewGroup parent) {
        this.managerCallback = (SnackbarManager.TimeoutCallback)new SnackbarTimeoutAdapter(this);
        this.parent = parent;
        this.context = parent.getContext();
        // Inflated without attaching; the layout joins the parent only in show.
        this.layout = (SnackbarLayout)LayoutInflater.from(this.context).inflate(R.layout.design_layout_snackbar, this.parent, false);
    }

    public static Snackbar make(final View view, final int n, final int n2) {
        return make(view, view.getResources().getText(n), n2);
    }

    /**
     * The view has to be, or sit inside, a FrameLayout; otherwise viewGroup stays null and the
     * constructor has no parent to read a context from.
     */
    public static Snackbar make(View parent, final CharSequence text, final int duration) {
        // Walk up to the content frame, or else to the outermost FrameLayout
        ViewGroup viewGroup = null;
        do {
            if (parent instanceof FrameLayout) {
                if (parent.getId() == 16908290) {
                    viewGroup = (ViewGroup)parent;
                    break;
                }
                viewGroup = (ViewGroup)parent;
            }
            View view;
            // The walk ends at the top, where the parent is no longer a View.
            if (parent != null) {
                final ViewParent parent2 = parent.getParent();
                if (parent2 instanceof View) {
                    view = (View)parent2;
                }
                else {
                    view = null;
                }
            }
            else {
                view = null;
            }
            parent = view;
        } while (parent != null);
        final Snackbar snackbar = new Snackbar(viewGroup);
        final TextView messageView = snackbar.layout.getMessageView();
        messageView.setText(text);
        messageView.setTextColor(-1);
        // Only stored here; nothing appears until enqueue is called.
        snackbar.duration = duration;
        return snackbar;
    }

    public static void show(final Snackbar snackbar) {
        // The layout is added once, so a repeated show doesn't add it twice.
        if (snackbar.layout.getParent() == null) {
            snackbar.parent.addView((View)snackbar.layout);
        }
        // A zero size means the layout hasn't been measured yet. The enter animation then waits
        // for the first layout change.
        if (snackbar.layout.getWidth() > 0 && snackbar.layout.getHeight() > 0) {
            snackbar.playEnterAnimation();
        }
        else {
            snackbar.layout.setOnLayoutChangeListener(new SnackbarLayoutListener(snackbar));
        }
    }

    public static void dismissAnimated(final Snackbar snackbar, final int n) {
        // A snackbar that is not visible is hidden at once, without the exit animation.
        if (snackbar.layout.getVisibility() != View.VISIBLE) {
            snackbar.hide(n);
        }
        else {
            // Exit animation of 250 ms. Its listener hides the bar with event n when it ends.
            final Animation loadAnimation = AnimationUtils.loadAnimation(snackbar.layout.getContext(), R.anim.design_snackbar_out);
            loadAnimation.setDuration(250L);
            loadAnimation.setAnimationListener((Animation.AnimationListener)new HideAnimationListener(snackbar, n));
            snackbar.layout.startAnimation(loadAnimation);
        }
    }

    public static void animateIn(final Snackbar snackbar) {
        snackbar.playEnterAnimation();
    }

    /**
     * The bar isn't hidden here: the manager posts message 1, so the exit animation runs on the
     * main looper.
     */
    public static void dismiss(final Snackbar snackbar, final int n) {
        snackbar.scheduleDismiss(n);
    }

    public static SnackbarLayout getLayout(final Snackbar snackbar) {
        return snackbar.layout;
    }

    public static void hideNow(final Snackbar snackbar, final int n) {
        snackbar.hide(n);
    }

    public static SnackbarCallback getCallback(final Snackbar snackbar) {
        return snackbar.callback;
    }

    public static SnackbarManager.TimeoutCallback getManagerCallback(final Snackbar snackbar) {
        return snackbar.managerCallback;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Snackbar setAction(final CharSequence text, final View.OnClickListener listener) {
        final TextView actionView = this.layout.getActionView();
        ActionClickListener onClickListener;
        // Empty text or a null listener hides the action view and clears any earlier listener.
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            onClickListener = null;
        }
        else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            onClickListener = new ActionClickListener(this, listener);
        }
        actionView.setOnClickListener((View.OnClickListener)onClickListener);
        return this;
    }

    public final void playEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this.layout.getContext(), R.anim.design_snackbar_in);
        // The fast_out_slow_in interpolator is set only on API 21 and above. Older versions keep
        // the interpolator from the animation resource.
        if (Build.VERSION.SDK_INT >= 21) {
            animation.setInterpolator(this.context, android.R.interpolator.fast_out_slow_in);
        }
        animation.setDuration(250L);
        animation.setAnimationListener((Animation.AnimationListener)new ShowAnimationListener(this));
        this.layout.startAnimation(animation);
    }

    public final void scheduleDismiss(final int n) {
        SnackbarManager.getInstance().dismiss(this.managerCallback, n);
    }

    /**
     * A repeated call while the bar is showing only updates the duration and restarts its timeout.
     */
    public void enqueue() {
        SnackbarManager.getInstance().enqueue(this.duration, this.managerCallback);
    }

    public final void hide(final int n) {
        this.parent.removeView((View)this.layout);
        if (this.callback != null) {
            DismissibleSnackbar.reset(((SnackbarCallbackHolder)this.callback).snackbar, null);
            // Ends the object the callback holder keeps, using finishAndRemoveTask where the API
            // level allows it and finish otherwise.
            if (Build.VERSION.SDK_INT >= 21) {
                ((SnackbarCallbackHolder)this.callback).snackbar.finishAndRemoveTask();
            }
            else {
                ((SnackbarCallbackHolder)this.callback).snackbar.finish();
            }
            // Only event 1, the action click, reports dismissId and dismissReason. Timeout (2) and
            // replacement (4) don't.
            if (n == 1) {
                final DismissibleActivityBase.ResultListener resultListener = ((SnackbarCallbackHolder)this.callback).snackbar.getResultListener();
                if (resultListener != null) {
                    resultListener.onResult(((SnackbarCallbackHolder)this.callback).snackbar.dismissId, ((SnackbarCallbackHolder)this.callback).snackbar.dismissReason);
                }
            }
        }
        // Frees the manager's current slot; without this a pending bar wouldn't be shown.
        SnackbarManager.getInstance().cancel(this.managerCallback);
    }

    public Snackbar setActionTextColor(final int textColor) {
        this.layout.getActionView().setTextColor(textColor);
        return this;
    }

    /**
     * Subclass hook whose onShown runs when the enter animation ends.
     */
    public abstract static class SnackbarCallback {
        public void onShown(final Snackbar snackbar) {
        }
    }
}
