/*
 * Holds owned purchases in a synchronized list and looks them up by SKU. A lookup scans in
 * insertion order and returns the first purchase whose SKU list contains an exact match, or null.
 * A null list passed to addPurchases is ignored, and adding the same purchase twice keeps both
 * copies.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PurchaseCache {

  private List purchases;

  public PurchaseCache() {
    purchases = Collections.synchronizedList(new ArrayList());
  }

  public void clearPurchases() {
    purchases.clear();
  }

  public Purchase getPurchaseBySku(String sku) {
    Purchase purchase;
    for (Object detail : purchases) {
      purchase = (Purchase) detail;

      for (String skuStr : purchase.getSkus()) {
        if (skuStr.equals(sku)) {
          return purchase;
        }
      }
    }

    return null;
  }

  public boolean hasPurchase(String sku) {
    return getPurchaseBySku(sku) != null;
  }

  public void addPurchases(List list) {
    if (list != null) {
      purchases.addAll(list);
    }
  }
}
