/*
 * Base activity for screens that use Google Play billing. onCreate creates the BillingManager.
 * Setup success or failure is routed to the subclass hooks onBillingReady and onBillingFailed, and
 * a service disconnect counts as failure. Subclasses call launchPurchaseFlow, whose result goes
 * through handlePurchases to onSubscriptionPurchased, onPremiumPurchased or onPurchaseError, after
 * which the result is set and the activity finishes. The billing client is destroyed in onDestroy.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalnolor.library.billing.AcknowledgePurchasesListener;
import com.dalnolor.library.billing.BillingManager;
import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.ui.BaseActivity;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import java.util.List;

import skus.SkuChecker;

public abstract class PurchaseActivity extends BaseActivity
    implements BillingClientStateListener {

  /**
   * Created in onCreate and set to null in onDestroy.
   */
  protected BillingManager billingHelper;

  protected abstract void onBillingReady();

  protected abstract void onBillingFailed();

  /**
   * Handles a billing flow's result; only the first purchase in the list is examined, and the
   * activity finishes on every path. A non-zero code, a null or empty list, or a first purchase
   * not in PURCHASED state goes to onPurchaseError. Each SKU of that purchase is classified by
   * SkuChecker, so a purchase carrying several SKUs fires the matching callback and marks the app
   * licensed once per SKU.
   */
  private void handlePurchases(BillingResult responseCode,
      List<Purchase> purchases) {
    if (responseCode.getResponseCode() != 0) {
      onPurchaseError(responseCode);
    } else {
      if (purchases != null && purchases.size() > 0
          && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

        for (String sku : purchases.get(0).getSkus()) {
          if (SkuChecker.isSubscriptionSku(sku, this)) {
            setResult(Activity.RESULT_OK);
            onSubscriptionPurchased(responseCode, purchases.get(0));
          } else {
            // Handle a premium upgrade here

            setResult(Activity.RESULT_OK);
            onPremiumPurchased(responseCode, purchases.get(0));
          }

          Utility.setLicencedVersion(this, true);
        }
      } else {
        onPurchaseError(responseCode);
      }
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_purchase);
    // Default result is cancelled; in this class only a completed purchase or an already-owned
    // error switches it to OK.
    setResult(Activity.RESULT_CANCELED);

    billingHelper = new BillingManager(this, this);
  }

  @Override
  protected void onDestroy() {
    // Dispose of the Billing client
    disposeBilling();

    super.onDestroy();
  }

  /**
   * Destroys the billing client and drops the reference, swallowing any exception so onDestroy
   * still reaches super.onDestroy.
   */
  private void disposeBilling() {
    try {
      if (billingHelper != null) {
        billingHelper.destroy();
      }
      billingHelper = null;
    } catch (Exception ex) {
    }
  }

  /**
   * Code 7 is the billing library's item-already-owned code: it is reported to the caller as
   * RESULT_OK with a short toast, which is skipped when the activity is already finishing; other
   * codes are only logged.
   */
  protected void onPurchaseError(BillingResult responseCode) {
    Utility.logMsg("Error purchasing:" + responseCode.getDebugMessage(), "PurchaseScreenActivity");

    if (responseCode.getResponseCode() == 7) {
      setResult(Activity.RESULT_OK);
      if (!isFinishing()) {
        Toast.makeText(
            getApplicationContext(),
            getString(R.string.already_purchased),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  protected void onPremiumPurchased(BillingResult responseCode, Purchase purchase) {
    Utility.setInAppOrderJson(getApplicationContext(), purchase.getOriginalJson());

    Utility.logMsg("KP Premium Item Purchased:" + responseCode.getDebugMessage(), "PurchaseScreenActivity");
  }

  /**
   * Storage errors are logged rather than thrown, so handlePurchases still finishes the activity.
   */
  protected void onSubscriptionPurchased(BillingResult responseCode,
      Purchase purchase) {
    Utility.logMsg("KP Sub Item Purchased:" + responseCode.getDebugMessage(), "PurchaseScreenActivity");
    try {
      Utility.setInAppOrderJson(getApplicationContext(), purchase.getOriginalJson());
      Utility.setAppStoreSubscriptionStatus(getApplicationContext(), true);
    } catch (Exception ex) {
      Utility.logErrorMsg("dealWithSubPurchaseSuccess", "PurchaseScreenActivity", ex);
    }
  }

  /**
   * Fetches details for the single SKU with the subscription or in-app query, as SkuChecker
   * decides, and launches the billing flow with the first result. Purchase updates go to the
   * AcknowledgePurchasesListener base first, then to handlePurchases. If the query fails or
   * returns nothing, the error is reported and the activity finishes without a flow.
   */
  protected void launchPurchaseFlow(String sku) {
    if (SkuChecker.isSubscriptionSku(sku, this)) {
      this.billingHelper.querySubscriptionSkuDetails(new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult responseCode,
            List skuDetailsList) {
          if (responseCode.getResponseCode() == 0
              && skuDetailsList != null
              && skuDetailsList.size() > 0) {

            billingHelper.launchBillingFlow(
                (SkuDetails) skuDetailsList.get(0),
                new AcknowledgePurchasesListener(billingHelper.getBillingClient()) {
                  @Override
                  public void onPurchasesUpdated(
                      BillingResult responseCode,
                      List<Purchase> purchases) {
                    super.onPurchasesUpdated(responseCode, purchases);

                    handlePurchases(responseCode, purchases);
                  }
                });
          } else {
            onPurchaseError(responseCode);
            finish();
          }
        }
      }, sku);
    } else {
      this.billingHelper.querySkuDetailsInApp(new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult responseCode,
            List skuDetailsList) {
          if (responseCode.getResponseCode() == 0
              && skuDetailsList != null
              && skuDetailsList.size() > 0) {

            billingHelper.launchBillingFlow(
                (SkuDetails) skuDetailsList.get(0),
                new AcknowledgePurchasesListener(billingHelper.getBillingClient()) {
                  @Override
                  public void onPurchasesUpdated(
                      BillingResult responseCode,
                      List<Purchase> purchases) {
                    super.onPurchasesUpdated(responseCode, purchases);

                    handlePurchases(responseCode, purchases);
                  }
                });
          } else {
            onPurchaseError(responseCode);
            finish();
          }
        }
      }, sku);
    }
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResponseCode) {
    // Setup results arriving while the activity is finishing are ignored.
    if (isFinishing()) {
      return;
    }

    if (billingResponseCode.getResponseCode() == 0) {

      Utility.logMsg("In-app Billing set up Success:" + billingResponseCode.getDebugMessage(),
          "PurchaseScreenActivity");
      onBillingReady();
    } else {
      Utility.logMsg("Problem setting up In-app Billing:" + billingResponseCode.getDebugMessage(),
          "PurchaseScreenActivity");

      onBillingFailed();
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    Utility.logMsg("Problem setting up In-app Billing: onBillingServiceDisconnected", "PurchaseScreenActivity");
    onBillingFailed();
  }
}
