/*
 * Logs the outcome of one purchase acknowledgement. The purchase it was created for is kept so
 * that the single debug line can name it beside the response code and the debug message.
 */
package com.dalnolor.library.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

    private final Purchase purchase;

    AcknowledgeListener(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d("AcknowledgeListener", "billing result for " + purchase + " "+ billingResult.getResponseCode() + " "+ billingResult.getDebugMessage());
    }
}
