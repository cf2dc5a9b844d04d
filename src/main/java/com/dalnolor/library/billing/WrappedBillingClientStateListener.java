/*
 * Forwards the billing connection events, setup finished and service disconnected, to the caller's
 * listener. This happens only while the listener is still held, which is until the wrapped
 * lifecycle reaches ON_DESTROY; later events are ignored.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class WrappedBillingClientStateListener extends LifecycleWrappedListener<BillingClientStateListener>
        implements BillingClientStateListener {
    WrappedBillingClientStateListener(Lifecycle lifecycle, BillingClientStateListener listener) {
        super(lifecycle, listener);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The base class stores the listener as an Object, so it is cast back before each call.
        if (hasListener()) {
            ((BillingClientStateListener) listener).onBillingSetupFinished(billingResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (hasListener()) {
            ((BillingClientStateListener) listener).onBillingServiceDisconnected();
        }
    }
}
