package app.license;

import app.catalog.Product2;
import app.purchase.PurchaseRestorer;

import java.util.HashSet;

/**
 * Turns the outcome of LicenseCheck's purchase restore into a licence answer: a restored purchase
 * allows, none refuses.
 */
public class RestoreCallback implements PurchaseRestorer.RestoreResultListener {
    public final LicenseCheck owner;
    public final c.c.a.b.a.f_2 checker;

    public RestoreCallback(LicenseCheck owner, c.c.a.b.a.f_2 checker) {
        this.owner = owner;
        this.checker = checker;
    }

    @Override
    public void onPurchasesFound(HashSet<Product2> restored) {
        // A null set counts as nothing restored.
        if (restored == null || restored.isEmpty()) {
            // Both ways of finding nothing give the same refusal.
            onEmpty();
        } else {
            // 256 is the licensing library's LICENSED reason
            checker.a(256);
        }
    }

    @Override
    public void onEmpty() {
        // 561 is its NOT_LICENSED reason
        checker.c(561);
    }
}
