/*
 * Timer task that calls finish() on its restore completion handler when it fires; finish() acts
 * only once, so a timeout that races a real completion runs the callback a single time.
 */
package app.purchase;

import java.util.TimerTask;

public class CompletionTimerTask extends TimerTask {

    /**
     * Callback handler.
     */
    public final RestoreCompletionHandler handler;

    /**
     * Constructor.
     *
     * @param handler Callback handler.
     */
    public CompletionTimerTask(RestoreCompletionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.finish();
    }
}
