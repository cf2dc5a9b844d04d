/*
 * Buys one product as soon as billing is ready: the SKU defaults to a fixed license SKU and is
 * replaced by a non-null BUNDLE_SKU_KEY extra. If billing cannot be set up, it shows a toast and
 * finishes with the result left cancelled.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dalnolor.safebrowsingvpn.utils.Utility;

public class PurchaseLicenseActivity extends PurchaseActivity {

  private String sku = "com.dalnolor.kpsb.android.1yearlicense";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A failure while reading the extras is logged and the default SKU is kept.
    try {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null && bundle.getString("BUNDLE_SKU_KEY") != null) {
        sku = bundle.getString("BUNDLE_SKU_KEY");
      }
    } catch (Exception ex) {
      Utility.logErrorMsg("error getting sku", "PurchaseScreenActivity");
    }

    setResult(Activity.RESULT_CANCELED);
  }

  @Override
  protected void onBillingFailed() {
    Toast.makeText(
        getApplicationContext(),
        "Sorry buying a license is not available at this current time",
        Toast.LENGTH_LONG)
        .show();
    finish();
  }

  @Override
  protected void onBillingReady() {
    launchPurchaseFlow(sku);
  }
}
