/*
 * Stand-in for the store's purchase screen (Play billing), which can't be had here. Started for
 * result with BILLING_ACTION 666 and the SKUs in PURCHASE_INFO, it takes no payment: it runs the
 * app's PurchaseStarter against the billing stand-in, which owns nothing unless a test's own call
 * (BillingService.Stub.Proxy.setOwned) says the user has paid. So it answers unpaid, as cancelled
 * with billing's response, or, after such a call, RESULT_OK with the purchase data.
 */
package com.torvibex.vending;

import android.app.Activity;
import android.os.Bundle;

import app.billing.PurchaseStarter;
import app.vending.billing.BillingService;

import java.util.concurrent.CountDownLatch;

public class PurchaseActivity extends Activity {
    private final CountDownLatch serviceLatch = new CountDownLatch(0);
    private final BillingService billingService = new BillingService.Stub.Proxy();

    public static CountDownLatch getServiceLatch(PurchaseActivity activity) {
        return activity.serviceLatch;
    }

    public static BillingService getBillingService(PurchaseActivity activity) {
        return activity.billingService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PurchaseStarter(this, getIntent().getStringArrayListExtra("PURCHASE_INFO")).run();
    }
}
