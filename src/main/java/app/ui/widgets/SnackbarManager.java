/*
 * Queue for snackbars with one showing slot (current) and one waiting slot (pending), each a
 * Record keyed by a weakly held TimeoutCallback. enqueue fills pending and asks the current bar to
 * leave with event 4. Once that bar hides, its cancel promotes pending through showNext. Timeouts
 * are delayed messages on this manager's main-looper handler with the Record as the message
 * object, so they can be removed and rescheduled. Slot changes happen under lock, while all view
 * work goes to Snackbar.handler.
 */
package app.ui.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    /**
     * Created lazily by getInstance.
     */
    public static SnackbarManager instance;
    public final Handler handler;
    public final Object lock;
    public Record current;
    public Record pending;

    public SnackbarManager() {
        this.lock = new Object();
        this.handler = new Handler(Looper.getMainLooper(), (Handler.Callback)new ManagerMessageHandler(this));
    }

    public static SnackbarManager getInstance() {
        if (SnackbarManager.instance == null) {
            SnackbarManager.instance = new SnackbarManager();
        }
        return SnackbarManager.instance;
    }

    public void enqueue(final int duration, final TimeoutCallback timeoutCallback) {
        synchronized (this.lock) {
            // Re-enqueuing the showing bar applies the new duration and restarts its timeout from
            // now.
            if (this.isCurrent(timeoutCallback)) {
                this.current.duration = duration;
                this.handler.removeCallbacksAndMessages((Object)this.current);
                this.scheduleTimeout(this.current);
            }
            else {
                // Re-enqueuing the waiting bar only updates its duration. Any other bar replaces
                // the pending one, so at most one bar waits.
                if (this.pending != null && this.pending.matches(timeoutCallback)) {
                    this.pending.duration = duration;
                }
                else {
                    this.pending = new Record(duration, timeoutCallback);
                }
                // The current snackbar is asked to leave with event 4; its cancel, once it has
                // left, shows the pending one.
                if (this.current != null && this.sendDismiss(this.current, 4)) {
                    return;
                }
                // Reached when nothing is showing or the current bar's snackbar has been
                // collected, so the pending bar is shown at once.
                this.current = null;
                this.showNext();
            }
        }
    }

    /**
     * Callbacks that are neither current nor pending are ignored.
     */
    public void dismiss(final TimeoutCallback timeoutCallback, final int n) {
        synchronized (this.lock) {
            if (this.isCurrent(timeoutCallback)) {
                this.sendDismiss(this.current, n);
            }
            else if (this.pending != null && this.pending.matches(timeoutCallback)) {
                this.sendDismiss(this.pending, n);
            }
        }
    }

    public final void onTimeout(final Record record) {
        synchronized (this.lock) {
            // A timeout for a record that has since left both slots is ignored.
            if (this.current == record || this.pending == record) {
                this.sendDismiss(record, 2);
            }
        }
    }

    public final boolean isCurrent(final TimeoutCallback timeoutCallback) {
        return this.current != null && this.current.matches(timeoutCallback);
    }

    /**
     * Returns false when the snackbar has been collected, so enqueue doesn't wait for a bar that
     * will never hide.
     */
    public final boolean sendDismiss(final Record record, final int n) {
        final TimeoutCallback timeoutCallback = record.callback.get();
        if (timeoutCallback != null) {
            // Message 1 carries the event code in arg1, and SnackbarMessageHandler passes it on to
            // dismissAnimated.
            Snackbar.handler.sendMessage(Snackbar.handler.obtainMessage(1, n, 0, ((SnackbarTimeoutAdapter)timeoutCallback).snackbar));
            return true;
        }
        return false;
    }

    public final void showNext() {
        if (this.pending != null) {
            this.current = this.pending;
            this.pending = null;
            final TimeoutCallback timeoutCallback = this.current.callback.get();
            if (timeoutCallback != null) {
                Snackbar.handler.sendMessage(Snackbar.handler.obtainMessage(0, ((SnackbarTimeoutAdapter)timeoutCallback).snackbar));
            }
            else {
                // A collected pending bar leaves both slots empty and nothing is shown.
                this.current = null;
            }
        }
    }

    public void cancel(final TimeoutCallback timeoutCallback) {
        synchronized (this.lock) {
            // Only the current bar frees its slot; cancelling a pending one has no effect.
            if (this.isCurrent(timeoutCallback)) {
                this.current = null;
                if (this.pending != null) {
                    this.showNext();
                }
            }
        }
    }

    public final void scheduleTimeout(final Record record) {
        // -2 never times out; -1 is the short duration, other non-positive values the long one
        if (record.duration == -2) {
            return;
        }
        // Worked values: duration 0 gives 2750 ms, -1 gives 1500 ms and 4000 gives 4000 ms.
        int duration = 2750;
        final int requested = record.duration;
        if (requested > 0) {
            duration = requested;
        }
        else if (requested == -1) {
            duration = 1500;
        }
        // Removing earlier messages for this record keeps a single timeout in flight.
        this.handler.removeCallbacksAndMessages((Object)record);
        final Handler handler = this.handler;
        handler.sendMessageDelayed(Message.obtain(handler, 0, (Object)record), duration);
    }

    /**
     * Called when the enter animation ends, so the full duration counts from then.
     */
    public void restartTimeout(final TimeoutCallback timeoutCallback) {
        synchronized (this.lock) {
            if (this.isCurrent(timeoutCallback)) {
                this.scheduleTimeout(this.current);
            }
        }
    }

    /**
     * Marker type; only object identity is compared.
     */
    interface TimeoutCallback {
    }

    static class Record {
        /**
         * The weak reference lets an abandoned snackbar be collected, and a cleared reference
         * counts as gone.
         */
        public final WeakReference<TimeoutCallback> callback;
        public int duration;

        public Record(final int duration, final TimeoutCallback timeoutCallback) {
            this.callback = new WeakReference<TimeoutCallback>(timeoutCallback);
            this.duration = duration;
        }

        public boolean matches(final TimeoutCallback timeoutCallback) {
            // A null callback never matches, and neither does a cleared reference.
            return timeoutCallback != null && this.callback.get() == timeoutCallback;
        }
    }
}
