/*
 * Passes SKU detail query results to the caller's listener unless the lifecycle has reached
 * ON_DESTROY. The queries complete asynchronously, so a result may arrive after the activity is
 * gone.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class WrappedSkuDetailsResponseListener extends LifecycleWrappedListener<SkuDetailsResponseListener>
        implements SkuDetailsResponseListener {
    WrappedSkuDetailsResponseListener(Lifecycle lifecycle, SkuDetailsResponseListener listener) {
        super(lifecycle, listener);
    }

    @Override
    public void onSkuDetailsResponse(
            BillingResult billingResult,
            List<SkuDetails> skuDetailsList) {
        // Both the result and the details list, which may be null, are forwarded unchanged.
        if (hasListener()) {
            ((SkuDetailsResponseListener) listener).onSkuDetailsResponse(billingResult, skuDetailsList);
        }
    }
}
