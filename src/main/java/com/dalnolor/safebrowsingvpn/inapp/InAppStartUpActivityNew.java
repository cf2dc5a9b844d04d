/*
 * Gathers store prices and the user's already-owned subscriptions once billing connects, then
 * hands them to PurchaseScreenActivity and finishes. onBillingReady starts three independent async
 * jobs: a detail query for premiumKeys, a detail query for subKeys, and a two-step owned-purchases
 * chain (one purchase query, then a subscription query) whose callbacks hop to the UI thread. Each
 * job ends by calling launchPurchaseScreen. That method counts completions in pendingQueries and
 * acts only on the third: it fills the static prices on PurchaseScreenActivity and starts it with
 * any owned subscription JSON. If billing setup fails or disconnects, the store's upgrade page
 * opens instead.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import childlock.ChildLockHelper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalnolor.safebrowsingvpn.utils.GlobalDataHolder;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InAppStartUpActivityNew extends PurchaseActivity {

  /**
   * Copied from the launching intent in onCreate and passed on unchanged to
   * PurchaseScreenActivity.
   */
  private boolean isOnboardingFlow = false;
  /**
   * Owned monthly subscription found by checkOwnedPurchases; its JSON is preferred over
   * yearPurchase's when the purchase screen is launched.
   */
  private Purchase monthPurchase;
  private Purchase yearPurchase;
  /**
   * Completion counter for the three async jobs started in onBillingReady, reset to 0 before each
   * round; atomic because the detail callbacks and the UI-thread purchase callback may run on
   * different threads.
   */
  private AtomicInteger pendingQueries = new AtomicInteger(0);

  /**
   * Both caches are created once and emptied at the start of each onBillingReady, so a second
   * round does not mix old results with new ones.
   */
  private SkuDetailsCache skuDetailsCache;
  private PurchaseCache purchaseCache;

  public InAppStartUpActivityNew() {
    skuDetailsCache = new SkuDetailsCache();
    purchaseCache = new PurchaseCache();
  }

  /**
   * Fallback used when billing is unavailable: opens the store page for the license product, first
   * allowing the store app's package through ChildLockHelper when the child lock is on. Any
   * exception is logged, not thrown, so onBillingFailed still finishes the activity.
   */
  private void openUpgradePage() {
    try {
      if (Utility.getChildLockSetting(InAppStartUpActivityNew.this)) {
        ChildLockHelper.allowPackage(InAppStartUpActivityNew.this, Utility.getMarketAppPackageName());
      }

      Utility.trackThings("/upgradePage", InAppStartUpActivityNew.this);

      String url = Utility.getMarketURL(false, "com.dalnolor.kidsafebrowser.license");
      // When Utility.APP_MARKET is 4, a store-specific details action with a fixed product code is
      // sent instead of the market URL, and only the URL path flags the license for re-evaluation.
      if (Utility.APP_MARKET == 4) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.bn.sdk.shop.details");
        intent.putExtra("product_details_ean", "2940043924179");
        startActivity(intent);
      } else {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.setData(Uri.parse(url));
        startActivity(marketIntent);
        GlobalDataHolder.setRevaluateLicense(true);
      }

    } catch (Exception ex) {
      Utility.logErrorMsg("upgrade", "PurchaseScreenActivity", ex);
    }
  }

  /**
   * Runs queryPurchases on a new single-thread executor so onBillingReady returns without waiting;
   * results arrive through callbacks, not through the returned list.
   */
  private void checkOwnedPurchasesAsync() {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(
        () -> {
          queryPurchases();
        });
  }

  /**
   * Starts the owned-purchases chain and returns its accumulator list at once, still empty.
   * onInAppPurchasesQueried and appendPurchasesOnUi fill it later, and it reaches
   * checkOwnedPurchases only after both queries have answered.
   */
  private List queryPurchases() {
    List purchasesResult = new ArrayList();
    billingHelper.queryPurchases(
        (result, list) -> {
          querySubsOnUi(purchasesResult, result, list);
        });

    return purchasesResult;
  }

  /**
   * Finds which monthly and yearly subscription the user already owns. For each period the fixed
   * standard SKU is checked before the discounted SKU stored in Utility, so a user holding both
   * gets the standard one. Errors are logged and launchPurchaseScreen is still called, because
   * this is one of the three completions the counter waits for.
   */
  private void checkOwnedPurchases(List<Purchase> purchases) {
    try {

      // A null list still counts as a completion; monthPurchase and yearPurchase just stay unset.
      if (purchases != null) {

        purchaseCache.addPurchases(purchases);
        if (purchaseCache.hasPurchase("com.dalnolor.kpsb.android.1monthsubscription")) {
          monthPurchase = purchaseCache.getPurchaseBySku("com.dalnolor.kpsb.android.1monthsubscription");
          Utility.logErrorMsg(
              "KPSB_1_MO_SUB_SKU::already own it::" + monthPurchase.getOriginalJson(), "PurchaseScreenActivity");

          // A missing or malformed autoRenewing field is only logged; the purchase found above
          // stays assigned either way.
          try {
            JSONObject jsonObject = new JSONObject(monthPurchase.getOriginalJson());
            boolean autoRenewing = jsonObject.getBoolean("autoRenewing");

          } catch (Exception ex) {
            Utility.logErrorMsg("error parsing sub json", "PurchaseScreenActivity");
          }
        } else if (purchaseCache.hasPurchase(Utility.getDiscountedMonthlySubSKU(getApplicationContext()))) {
          monthPurchase = purchaseCache.getPurchaseBySku(Utility.getDiscountedMonthlySubSKU(getApplicationContext()));
          Utility.logErrorMsg(
              "KPSB_1_MO_DISCOUNTED_SUB_SKU::already own it::"
                  + monthPurchase.getOriginalJson(),
              "PurchaseScreenActivity");

          try {
            JSONObject jsonObject = new JSONObject(monthPurchase.getOriginalJson());
            boolean autoRenewing = jsonObject.getBoolean("autoRenewing");

          } catch (Exception ex) {
            Utility.logErrorMsg("error parsing sub json", "PurchaseScreenActivity");
          }
        }

        if (purchaseCache.hasPurchase("com.dalnolor.kpsb.android.1yearsubscription")) {
          yearPurchase = purchaseCache.getPurchaseBySku("com.dalnolor.kpsb.android.1yearsubscription");

          try {
            JSONObject jsonObject = new JSONObject(yearPurchase.getOriginalJson());
            boolean autoRenewing = jsonObject.getBoolean("autoRenewing");

          } catch (Exception ex) {
            Utility.logErrorMsg("error parsing sub json", "PurchaseScreenActivity");
          }

          Utility.logErrorMsg(
              "KPSB_1_YR_SUB_SKU::already own it::" + yearPurchase.getOriginalJson(), "PurchaseScreenActivity");

        } else if (purchaseCache.hasPurchase(Utility.getDiscountedYearlySubSKU(getApplicationContext()))) {
          yearPurchase = purchaseCache.getPurchaseBySku(Utility.getDiscountedYearlySubSKU(getApplicationContext()));

          try {
            JSONObject jsonObject = new JSONObject(yearPurchase.getOriginalJson());
            boolean autoRenewing = jsonObject.getBoolean("autoRenewing");

          } catch (Exception ex) {
            Utility.logErrorMsg("error parsing sub json", "PurchaseScreenActivity");
          }

          Utility.logErrorMsg(
              "KPSB_1_YR_DISCOUNTED_SUB_SKU::already own it::"
                  + yearPurchase.getOriginalJson(),
              "PurchaseScreenActivity");
        } else {
          Utility.logErrorMsg("KPSB_1_MO_SUB_SKU::do not already own it::", "PurchaseScreenActivity");
        }
      }
    } catch (Exception ex) {
      Utility.logErrorMsg("Error checking inapp", "PurchaseScreenActivity", ex);
    }

    launchPurchaseScreen();
  }

  /**
   * Shared callback for both detail queries, so it runs twice per round and each call counts one
   * completion. Results with code 0 (the billing library's OK) are cached; a failed query adds
   * nothing but still counts, so prices for its SKUs are missing later.
   */
  private void onSkuDetailsResult(BillingResult responseCode, List skuDetailsList) {
    if (responseCode.getResponseCode() == 0) {
      skuDetailsCache.addDetails(skuDetailsList);
    } else {
      Utility.logErrorMsg("Query failed", "PurchaseScreenActivity");
    }
    launchPurchaseScreen();
  }

  /**
   * Adds a successful query's purchases to listToAppend; a null list adds nothing, and a non-zero
   * response code is logged and adds nothing.
   */
  private static void appendPurchases(
      BillingResult result, List<Purchase> list, List<Purchase> listToAppend) {

    int responseCode = result.getResponseCode();
    if (responseCode == 0) {
      if (list != null) {
        listToAppend.addAll(list);
      }
    } else {
      Utility.logErrorMsg("query purchase invalid code " + responseCode, "PurchaseScreenActivity");
    }
  }

  /**
   * Final step of the owned-purchases chain: back on the UI thread, merges the subscription
   * results and evaluates the combined list.
   */
  private void appendPurchasesOnUi(
      List<Purchase> listToAppend, BillingResult result, List<Purchase> list) {
    runOnUiThread(
        () -> {
          appendPurchases(result, list, listToAppend);
          checkOwnedPurchases(listToAppend);
        });
  }

  /**
   * Handles the first purchase query: merges its purchases, then requests subscription purchases
   * from the billing client even when the first query failed, so a failure there does not stop the
   * chain.
   */
  private void onInAppPurchasesQueried(BillingResult responseCodeA,
      List<Purchase> purchasesListA,
      List<Purchase> listToAppend) {

    int responseCode = responseCodeA.getResponseCode();

    if (responseCode == 0) {
      if (purchasesListA != null) {
        listToAppend.addAll(purchasesListA);
      }
    } else {
      Utility.logErrorMsg("query purchase invalid code " + responseCode, "PurchaseScreenActivity");
    }

    billingHelper.getBillingClient().queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType("subs").build(),
        (result, list) -> {
          appendPurchasesOnUi(listToAppend, result, list);
        });
  }

  /**
   * Moves the first query's result onto the UI thread before continuing.
   */
  private void querySubsOnUi(List<Purchase> listToAppend, BillingResult result,
      List<Purchase> list) {
    runOnUiThread(
        () -> {
          onInAppPurchasesQueried(result, list, listToAppend);
        });
  }

  /**
   * Called once by each of the three jobs. The test uses the value after incrementing, so only the
   * call that completes the round proceeds and any other call just logs. Example: the two detail
   * callbacks bring the counter to 1 and 2, checkOwnedPurchases brings it to 3 and launches.
   */
  private void launchPurchaseScreen() {

    // both sku detail queries and the owned purchases check must have finished
    if (3 == pendingQueries.incrementAndGet()) {

      try {
        if (skuDetailsCache != null) {
          // Discount mode prices the SKUs stored in Utility. If any of them has no cached details,
          // getDetailsBySku returns null and getPrice throws. The catch then resets the stored
          // SKUs to the fixed .discount SKUs and prices those instead, and a second failure is
          // dropped silently. setPurchaseInProgress(true) is reached only when the first attempt
          // succeeds.
          if (Utility.isDisplayDiscountedSub(getApplicationContext())) {
            try {
              PurchaseScreenActivity.monthlyPrice = skuDetailsCache.getDetailsBySku(
                  Utility.getDiscountedMonthlySubSKU(getApplicationContext())).getPrice();
              PurchaseScreenActivity.yearlyPrice = skuDetailsCache.getDetailsBySku(
                  Utility.getDiscountedYearlySubSKU(getApplicationContext())).getPrice();
              PurchaseScreenActivity.lifetimePrice = skuDetailsCache.getDetailsBySku(
                  "com.dalnolor.kpsb.android.unlimited.license").getPrice();
              PurchaseScreenActivity.setPurchaseInProgress(true);
            } catch (Exception ex) {
              try {
                Utility.setDiscountedMonthlySubSKU(getApplicationContext(),
                    "com.dalnolor.kpsb.android.1monthsubscription.discount");
                Utility.setDiscountedYearlySubSKU(getApplicationContext(),
                    "com.dalnolor.kpsb.android.1yearsubscription.discount");
                PurchaseScreenActivity.monthlyPrice = skuDetailsCache.getDetailsBySku(
                    "com.dalnolor.kpsb.android.1monthsubscription.discount").getPrice();
                PurchaseScreenActivity.yearlyPrice = skuDetailsCache.getDetailsBySku(
                    "com.dalnolor.kpsb.android.1yearsubscription.discount").getPrice();
                PurchaseScreenActivity.lifetimePrice = skuDetailsCache.getDetailsBySku(
                    "com.dalnolor.kpsb.android.unlimited.license").getPrice();
                Utility.logErrorMsg(
                    "failed to get dynamic discounted price", "PurchaseScreenActivity", ex);
              } catch (Exception ex1) {
              }
            }
          } else {
            // Standard mode prices the fixed SKUs; a missing one throws, and the outer catch skips
            // the remaining assignments without stopping the launch.
            PurchaseScreenActivity.monthlyPrice = skuDetailsCache.getDetailsBySku(
                "com.dalnolor.kpsb.android.1monthsubscription").getPrice();
            PurchaseScreenActivity.yearlyPrice = skuDetailsCache.getDetailsBySku(
                "com.dalnolor.kpsb.android.1yearsubscription").getPrice();
            PurchaseScreenActivity.lifetimePrice = skuDetailsCache.getDetailsBySku(
                "com.dalnolor.kpsb.android.unlimited.license").getPrice();
            PurchaseScreenActivity.setPurchaseInProgress(false);
          }
        }
      } catch (Exception ex) {

      }
      // Reached even when pricing failed, so the third completion always opens the purchase
      // screen.
      Intent intent = new Intent(this, PurchaseScreenActivity.class);
      Bundle bundle = new Bundle();

      String paramJson = null;

      // Monthly JSON wins: paramJson is taken from yearPurchase only when no monthly JSON was set.
      // The chosen JSON is both put in the bundle and stored through Utility.
      if ((monthPurchase != null && monthPurchase.getOriginalJson() != null)
          || (yearPurchase != null && yearPurchase.getOriginalJson() != null)) {
        if (monthPurchase != null && monthPurchase.getOriginalJson() != null) {
          paramJson = monthPurchase.getOriginalJson();
        }

        if (yearPurchase != null && yearPurchase.getOriginalJson() != null && paramJson == null) {
          paramJson = yearPurchase.getOriginalJson();
        }

        if (paramJson != null) {
          bundle.putString("BUNDLE_SUB_JSON", paramJson);
          Utility.setInAppOrderJson(getApplicationContext(), paramJson);
        }
      }
      bundle.putBoolean("IS_ONBOARDING_FLOW", isOnboardingFlow);
      intent.putExtras(bundle);

      startActivity(intent);

      // Once the purchase screen is started this activity has no further role.
      finish();
    } else {
      Utility.logMsg("Waiting for query", "PurchaseScreenActivity");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The field is only overwritten when the extra exists; otherwise it keeps its false default.
    if (getIntent().hasExtra("IS_ONBOARDING_FLOW")) {
      isOnboardingFlow = getIntent().getBooleanExtra("IS_ONBOARDING_FLOW", false);
    }
  }


  /**
   * Marks Google Play billing as unavailable, sends the user to the store page and closes this
   * screen; a service disconnect also ends up here.
   */
  @Override
  protected void onBillingFailed() {
    Utility.setInAppGooglePlayAvailable(false);
    openUpgradePage();
    InAppStartUpActivityNew.this.finish();
  }

  @Override
  protected void onBillingReady() {
    Utility.setInAppGooglePlayAvailable(true);

    // Lists the fixed default SKUs and also the discounted SKUs Utility currently holds, so either
    // pricing path in launchPurchaseScreen can find its details; the last two entries may repeat
    // earlier ones.
    String[] subKeys = new String[]{
        "com.dalnolor.kpsb.android.1monthsubscription",
        "com.dalnolor.kpsb.android.1yearsubscription",
        "com.dalnolor.kpsb.android.1monthsubscription.discount",
        "com.dalnolor.kpsb.android.1yearsubscription.discount",
        "com.dalnolor.kpsb.android.unlimited.license",
        Utility.getDiscountedMonthlySubSKU(getApplicationContext()),
        Utility.getDiscountedYearlySubSKU(getApplicationContext())
    };

    String[] premiumKeys = new String[]{
        "com.dalnolor.kpsb.android.unlimited.license"
    };

    // Clearing before the queries start means a repeated call begins a fresh round counted from 0.
    skuDetailsCache.clearDetails();
    purchaseCache.clearPurchases();
    pendingQueries.set(0);

    SkuDetailsResponseListener callBack =
        (responseCode, skuDetailsList) -> {
          onSkuDetailsResult(responseCode, skuDetailsList);
        };

    // The three jobs finish in any order; launchPurchaseScreen waits for all of them.
    billingHelper.querySkuDetailsInApp(callBack, premiumKeys);
    billingHelper.querySubscriptionSkuDetails(callBack, subKeys);
    checkOwnedPurchasesAsync();
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResponseCode) {
    // Setup results arriving after the activity has begun finishing are ignored, so no queries or
    // navigation start from a closing screen.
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
