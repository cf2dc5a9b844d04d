/*
 * Stand-in for the Play billing client (com.android.billingclient.api), a billing service that is
 * not rebuilt here. It connects at once, takes SKU details from the product catalogue beside this
 * file (products.txt) and answers unpaid: a billing flow ends in USER_CANCELED and a purchase
 * query finds nothing, unless a test recorded the purchase with recordPurchase. Owned purchases
 * are kept in the app's own preferences, like a store account on the device. Every callback
 * arrives on the main thread, as with the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Records an owned, not yet acknowledged purchase of the SKU on this device. Only tests call
     * this: nothing in the app can buy.
     */
    public static Purchase recordPurchase(Context context, String sku) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false)
                    .put("autoRenewing", "subs".equals(catalogueType(sku)));
            store(context).edit().putString(json.getString("purchaseToken"), json.toString()).apply();
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always reports OK here; the Play client can report setup failures such as
     * BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK, "connected")));
    }

    /**
     * Empty in this stub; the Play client closes its billing service connection here, after which
     * it is no longer ready.
     */
    public void endConnection() {
    }

    /**
     * Shows no purchase screen and always returns OK. Purchases of the SKU that are already
     * recorded come back as if just bought, otherwise the result is USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        List<Purchase> owned = ownedPurchases(catalogueType(sku));
        owned.removeIf(purchase -> !purchase.getSkus().contains(sku));
        if (owned.isEmpty()) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "no payment"), null));
        } else {
            post(() -> listener.onPurchasesUpdated(new BillingResult(OK, "purchased"), owned));
        }
        return new BillingResult(OK, "flow started");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String[] product : catalogue()) {
            if (product[1].equals(params.type) && params.skus.contains(product[0])) {
                details.add(new SkuDetails(product[0], product[2]));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = ownedPurchases(params.productType);
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        SharedPreferences store = store(context);
        String json = store.getString(params.purchaseToken, null);
        BillingResult result;
        try {
            if (json == null) {
                result = new BillingResult(ITEM_NOT_OWNED, "unknown purchase token");
            } else {
                store.edit().putString(params.purchaseToken,
                        new JSONObject(json).put("acknowledged", true).toString()).apply();
                result = new BillingResult(OK, "acknowledged");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private List<Purchase> ownedPurchases(String type) {
        List<Purchase> owned = new ArrayList<>();
        try {
            for (Object json : store(context).getAll().values()) {
                Purchase purchase = new Purchase((String) json, "");
                if (type.equals(catalogueType(purchase.getSkus().get(0)))) {
                    owned.add(purchase);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return owned;
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("billing_stand_in_purchases", Context.MODE_PRIVATE);
    }

    private static String catalogueType(String sku) {
        for (String[] product : catalogue()) {
            if (product[0].equals(sku)) {
                return product[1];
            }
        }
        return null;
    }

    /** Each product as {id, type, price}. */
    private static List<String[]> catalogue() {
        List<String[]> products = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("products.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    products.add(line.split("\\s+", 3));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return products;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here; with the Play library, build throws IllegalArgumentException unless
         * pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a null listener, which the Play builder refuses with IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
