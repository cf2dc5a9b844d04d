/*
 * Forwards purchase updates to callbacks in the order they were queued. Each update removes the
 * oldest pending callback and delivers to that callback alone.
 */
package com.dalnolor.library.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class QueuedPurchaseListener implements PurchasesUpdatedListener {

    private Queue<PurchasesUpdatedListener> pendingListeners = new LinkedList<>();

    void addPendingListener(PurchasesUpdatedListener listener) {
        pendingListeners.add(listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // poll returns null on an empty queue, so an update with nothing queued is dropped; a
        // callback is never reused for a second update.
        PurchasesUpdatedListener listener = pendingListeners.poll();
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    }
}
