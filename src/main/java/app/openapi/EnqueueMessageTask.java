package app.openapi;

import android.os.Message;

/** Queues a copy of a query on the handler, then lets it take the next one. */
public class EnqueueMessageTask implements Runnable {
    public final OpenDictionaryHandler handler;
    public final Message message;

    public EnqueueMessageTask(OpenDictionaryHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        // The message is queued first, so that processNext can take it at once.
        handler.pendingMessages.add(message);
        handler.processNext();
    }
}
