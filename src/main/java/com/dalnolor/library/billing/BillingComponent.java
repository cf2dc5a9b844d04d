/*
 * Owns one billing client tied to a fragment activity's lifecycle and routes its callbacks through
 * lifecycle-aware wrappers. The client is built with a queued purchase listener as its purchase
 * listener. Each launched billing flow first queues its caller's callback, so the next purchase
 * update goes to that callback. As a lifecycle observer it opens the connection on ON_CREATE and
 * closes it on ON_DESTROY. Every caller callback is wrapped against the same lifecycle, so it is
 * dropped once the activity is destroyed.
 */
package com.dalnolor.library.billing;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

class BillingComponent implements LifecycleObserver {

    /**
     * Receives all purchase updates from the client and hands each one to the oldest queued flow
     * callback.
     */
    QueuedPurchaseListener purchaseListener;
    private BillingClient billingClient;
    private BillingClientStateListener stateListener;
    private Lifecycle lifecycle;
    private FragmentActivity activity;

    BillingComponent(FragmentActivity activity,
                     BillingClientStateListener stateListener) {
        this.activity = activity;
        this.lifecycle = activity.getLifecycle();
        this.stateListener = new WrappedBillingClientStateListener(lifecycle, stateListener);
        this.purchaseListener = new QueuedPurchaseListener();
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchaseListener)
                .build();
    }

    BillingClient getBillingClient() {
        return billingClient;
    }

    BillingResult launchBillingFlow(BillingFlowParams flowParams,
                                    PurchasesUpdatedListener callback) {
        // The callback is queued before the flow starts, so it is already waiting when the client
        // reports the result.
        purchaseListener.addPendingListener(new WrappedPurchaseUpdateListener(lifecycle, callback));
        return billingClient.launchBillingFlow(activity, flowParams);
    }

    BillingResult launchBillingFlowForDetails(SkuDetails details,
                                              PurchasesUpdatedListener callback) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        return launchBillingFlow(flowParams, callback);
    }

    void querySkuDetails(String skuType,
                        SkuDetailsResponseListener callback,
                        String... skus) {
        // Arrays.asList wraps the varargs array as a fixed-size list; calling with no SKUs sends
        // an empty list.
        List<String> skuList = Arrays.asList(skus);
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(
                skuDetailsParams,
                new WrappedSkuDetailsResponseListener(lifecycle, callback));
    }


    /**
     * If the observer is added after the activity has already been created, the lifecycle still
     * delivers ON_CREATE to it, so the connection is started either way.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (stateListener != null) {
            billingClient.startConnection(stateListener);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        billingClient.endConnection();
    }
}
