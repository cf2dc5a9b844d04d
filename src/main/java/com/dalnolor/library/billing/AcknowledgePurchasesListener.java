/*
 * Acknowledges purchases as the billing client reports them. Each update is scanned, and every
 * purchase that is in the purchased state but not yet acknowledged gets an acknowledge request
 * built from its token. The request goes through the client given at construction, and each
 * purchase's result comes back to its own AcknowledgeListener, which only logs it.
 */
package com.dalnolor.library.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public abstract class AcknowledgePurchasesListener
        implements PurchasesUpdatedListener {
    private BillingClient billingClient;

    protected AcknowledgePurchasesListener(BillingClient client) {
        billingClient = client;
    }

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchases) {
        // The purchases list may be null, and then nothing is acknowledged.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // 1 is the purchased state
                if (purchase.getPurchaseState() == 1) {
                    // Purchases that are already acknowledged are skipped, so a repeated update
                    // does not resend the request.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgeListener(purchase));
                    }
                }
            }
        }
    }
}
