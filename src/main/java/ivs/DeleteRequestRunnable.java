package ivs;

import android.app.Application;

import lib.ivs.api.client.model.UserData;

/**
 * Queues the account's delete request again.
 */
public class DeleteRequestRunnable implements Runnable {
    public final Application app;
    public final IvsStorage store;
    public final UserData request;

    public DeleteRequestRunnable(Application app, IvsStorage store, UserData request) {
        this.app = app;
        this.store = store;
        this.request = request;
    }

    @Override
    public void run() {
        IvsActivation.queueDeleteRequest(app, store, request);
    }
}
