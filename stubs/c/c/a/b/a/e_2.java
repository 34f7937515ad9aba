/*
 * Stand-in for the Play licensing library (LVL), which can't be had here: the licence checker
 * that app/license/LicenseManager.ServerLicenseCallback extends. There is no licensing server
 * here, so every check is refused: a(callback) posts callback.c(561) ("not licensed") on the main
 * looper. onDestroy drops checks whose answer has not been delivered yet.
 */
package c.c.a.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class e_2 {

    /** The reason the code reads as "not licensed". */
    static final int NOT_LICENSED = 561;

    private final Context context;
    private final l policy;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public e_2(Context context, l policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /** Checks the licence: the answer is always a refusal, delivered later on the main thread. */
    public void a(final f_2 callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.c(NOT_LICENSED);
            }
        });
    }

    /** Ends the checker; a refusal not yet delivered is dropped. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
