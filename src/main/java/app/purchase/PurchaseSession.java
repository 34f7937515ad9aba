package app.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase flow's session: the purchase dialogs on screen and whether a purchase is under way.
 */
public class PurchaseSession {
    /**
     * getInstance() creates it on first call, with no locking.
     */
    public static PurchaseSession instance;

    /** The purchase dialogs on screen, as their show and dismiss listeners report them. */
    public final List<PurchaseDialogs.PurchaseDialog> dialogs = new ArrayList<>();

    public static PurchaseSession getInstance() {
        if (instance == null) {
            instance = new PurchaseSession();
        }
        return instance;
    }

    /** True while a purchase waits for the store's answer. */
    public boolean isRunning() {
        // Derived from the manager's pending handler rather than stored here, so it cannot drift
        // from it.
        return PurchaseManager.getInstance().pendingHandler != null;
    }

    /**
     * Before a restore: the purchase dialogs still on screen offer what the restore may change,
     * so they are closed.
     */
    public void restore(Context context) {
        // Loops over a copy, because the dismiss listeners may remove entries from dialogs during
        // the loop.
        for (PurchaseDialogs.PurchaseDialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
    }
}
