/*
 * Subclass of the base wrapper constructed with neither a lifecycle nor a listener.
 */
package com.dalnolor.library.billing;

class WrappedPurchaseHistoryResponseListener extends LifecycleWrappedListener<Object> {
    protected WrappedPurchaseHistoryResponseListener() {
        super(null, null);
    }
}
