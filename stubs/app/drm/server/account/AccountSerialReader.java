/*
 * Stand-in for the account serial server's client, which can't be had here: it reads the serials
 * the server holds for a device account (app/purchase/RestoreInAppTask calls
 * new AccountSerialReader().read(accountName).entries during a restore). There is no such server
 * here, so every account has no serials; an account without a name can't be asked and throws.
 */
package app.drm.server.account;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class AccountSerialReader {

    /** The serials of one account. */
    public static class Serials {

        public final List<SerialRecord> entries;

        Serials(List<SerialRecord> entries) {
            this.entries = entries;
        }
    }

    public Serials read(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("account name is required");
        }
        return new Serials(Collections.<SerialRecord>emptyList());
    }
}
