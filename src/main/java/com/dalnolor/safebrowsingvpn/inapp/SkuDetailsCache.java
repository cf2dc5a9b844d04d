/*
 * Stores product details from the billing queries in a synchronized list so prices can be looked
 * up by exact SKU. A lookup returns the first match in insertion order, or null when that SKU was
 * never returned. A null list passed to addDetails is ignored.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SkuDetailsCache {

  private List details;

  public SkuDetailsCache() {
    details = Collections.synchronizedList(new ArrayList());
  }

  public void clearDetails() {
    details.clear();
  }

  public SkuDetails getDetailsBySku(String sku) {
    SkuDetails skuDetails;
    for (Object detail : details) {
      skuDetails = (SkuDetails) detail;
      if (skuDetails.getSku().equals(sku)) {
        return skuDetails;
      }
    }

    return null;
  }

  public void addDetails(List list) {
    if (list != null) {
      details.addAll(list);
    }
  }
}
