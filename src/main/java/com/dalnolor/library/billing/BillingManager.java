/*
 * Public entry point for billing. It creates a BillingComponent for the activity and registers it
 * as a lifecycle observer, which starts the connection, then forwards flow launches and SKU
 * queries to it. Purchase queries go straight to the underlying client. destroy detaches the
 * component and ends the connection without waiting for the activity to be destroyed.
 */
package com.dalnolor.library.billing;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

public class BillingManager {
    private final BillingComponent billingComponent;
    private FragmentActivity activity;

    public BillingManager(FragmentActivity lifecycleOwner,
                          BillingClientStateListener stateListener) {
        activity = lifecycleOwner;
        billingComponent = new BillingComponent(lifecycleOwner, stateListener);
        activity.getLifecycle().addObserver(billingComponent);
    }

    public BillingClient getBillingClient() {
        return billingComponent.getBillingClient();
    }

    public BillingResult launchBillingFlow(SkuDetails details,
                                           PurchasesUpdatedListener callback) {
        return billingComponent.launchBillingFlowForDetails(details, callback);
    }

    public void queryPurchases(PurchasesResponseListener callback) {
        // Only the in-app product type is queried, so subscriptions are not part of this result.
        getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType("inapp").build(), callback);
    }

    public void querySkuDetailsInApp(
            SkuDetailsResponseListener callback,
            String... skus) {
        // "inapp" and "subs" are the billing library's product type strings for one-time products
        // and for subscriptions.
        querySkuDetails("inapp", callback, skus);
    }

    public void querySkuDetails(String skuType,
                                SkuDetailsResponseListener callback,
                                String... skus) {
        billingComponent.querySkuDetails(skuType, callback, skus);
    }

    public void querySubscriptionSkuDetails(
            SkuDetailsResponseListener callback,
            String... skus) {
        querySkuDetails("subs", callback, skus);
    }

    public void destroy() {
        if( activity!=null) {
            // Removing the observer first keeps the lifecycle from calling onDestroy again later.
            // Clearing activity means a second destroy skips this step but still ends the
            // connection again.
            activity.getLifecycle().removeObserver(billingComponent);
            activity = null;
        }
        billingComponent.onDestroy();
    }
}
