/*
 * Passes a purchase update to the caller's listener while its lifecycle is alive. BillingComponent
 * queues one of these per billing flow, and after ON_DESTROY the update is dropped.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class WrappedPurchaseUpdateListener extends LifecycleWrappedListener<PurchasesUpdatedListener>
        implements PurchasesUpdatedListener {

    WrappedPurchaseUpdateListener(Lifecycle lifecycle, PurchasesUpdatedListener listener) {
        super(lifecycle, listener);
    }

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchases) {
        // hasListener turns false once the base class clears the listener on ON_DESTROY.
        if (hasListener()) {
            ((PurchasesUpdatedListener) listener).onPurchasesUpdated(billingResult, purchases);
        }
    }
}
