/*
 * License callback that checks the device's accounts before restoring purchases, and cancels the
 * shared PurchaseRestorer when it is destroyed.
 */
package app.license;

import android.content.ContextWrapper;

import app.purchase.PurchaseRestorer;
import app.purchase.util.AppUtils;

public class LicenseCheck implements LicenseManager.LicenseCallback {

    public final ContextWrapper context;

    public LicenseCheck(ContextWrapper context){
        this.context = context;
    }

    @Override
    public void a(final c.c.a.b.a.f_2 checker) {
        AppUtils.AccountState state = AppUtils.getAccountState(context);
        // Only a completed check with zero accounts reports error 3, which ends in the
        // not-purchased state; an unchecked state still goes on to restore with its accounts.
        if( state.checked && state.accounts.length == 0 ) {
            checker.b(LicenseManager.ERROR_NO_ACCOUNTS);
        } else {
            PurchaseRestorer.getInstance().restoreInternal(context, true, state.accounts, false, new RestoreCallback(this, checker));
        }
    }

    @Override
    public void onDestroy() {
        PurchaseRestorer.getInstance().cancel();
    }
}
