/*
 * Drives BillingManager through a BillingClient whose answers are queued on the main looper, so
 * each step ends with idle() before anything is asserted. Callbacks append strings to the shared
 * events list as they arrive, so one equality check covers both content and order.
 */
package com.dalnolor.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String LIFETIME = "com.dalnolor.kpsb.android.unlimited.license";
    private static final String MONTHLY = "com.dalnolor.kpsb.android.1monthsubscription";

    private final List<String> events = new ArrayList<>();
    private ActivityController<FragmentActivity> controller;
    private BillingManager billing;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        billing = new BillingManager(controller.get(), new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                events.add("setup " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                events.add("disconnected");
            }
        });
        // Delivers the connection result, so every test begins with setup 0 already in events.
        idle();
    }

    private static void idle() {
        // Runs every task waiting on the main looper; callbacks from the manager arrive only when
        // this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The details of one SKU, as the purchase activities fetch them before a flow. */
    private SkuDetails details(String sku, boolean subscription) {
        List<SkuDetails> found = new ArrayList<>();
        if (subscription) {
            billing.querySubscriptionSkuDetails((result, list) -> found.addAll(list), sku);
        } else {
            billing.querySkuDetailsInApp((result, list) -> found.addAll(list), sku);
        }
        idle();
        return found.get(0);
    }

    @Test
    public void connectsQueriesAndAnswersUnpaid() {
        // Response code 0 is BillingResponseCode.OK, so the connection made in setUp succeeded.
        assertEquals(Collections.singletonList("setup 0"), events);

        // Three ids are requested in-app, and the expected entry 1 $39.99 means only LIFETIME
        // comes back, without the unknown id or the subscription id.
        billing.querySkuDetailsInApp((result, list) -> events.add(list.size() + " " + list.get(0).getPrice()),
                LIFETIME, "com.dalnolor.unknown", MONTHLY);
        billing.querySubscriptionSkuDetails((result, list) -> events.add(list.get(0).getSku()), MONTHLY);
        billing.queryPurchases((result, list) -> events.add("owned " + list.size()));
        idle();
        billing.launchBillingFlow(details(LIFETIME, false),
                (result, purchases) -> events.add("flow " + result.getResponseCode() + " " + purchases));
        idle();

        // The flow ends with code 1, USER_CANCELED, and a null purchase list, since nothing was
        // recorded for LIFETIME.
        assertEquals(List.of("setup 0", "1 $39.99", MONTHLY, "owned 0", "flow 1 null"), events);
    }

    @Test
    public void updatesGoToTheFlowsInTheOrderTheyWereLaunched() {
        // Recording LIFETIME makes its flow end with code 0, while the monthly flow, with nothing
        // recorded, still ends with 1.
        BillingClient.recordPurchase(controller.get(), LIFETIME);
        SkuDetails monthly = details(MONTHLY, true);
        SkuDetails lifetime = details(LIFETIME, false);

        billing.launchBillingFlow(monthly, (result, purchases) -> events.add("monthly " + result.getResponseCode()));
        billing.launchBillingFlow(lifetime, (result, purchases) -> events.add("lifetime " + result.getResponseCode()));
        idle();

        // Only the first three entries are compared, and they show that results reach the
        // listeners in launch order, monthly then lifetime.
        assertEquals(List.of("setup 0", "monthly 1", "lifetime 0"), events.subList(0, 3));
    }

    @Test
    public void acknowledgesOnlyPurchasedItemsNotYetAcknowledged() throws Exception {
        BillingClient.recordPurchase(controller.get(), LIFETIME);
        SkuDetails lifetime = details(LIFETIME, false);
        List<BillingResult> results = new ArrayList<>();
        AcknowledgePurchasesListener listener = new AcknowledgePurchasesListener(billing.getBillingClient()) {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                super.onPurchasesUpdated(billingResult, purchases);
                results.add(billingResult);
            }
        };

        // Idling between the two launches lets the first acknowledgement finish before the second
        // flow reports the same item.
        billing.launchBillingFlow(lifetime, listener);
        idle();
        billing.launchBillingFlow(lifetime, listener);
        idle();
        Purchase pending = new Purchase("{\"productId\":\"" + LIFETIME
                + "\",\"purchaseState\":2,\"purchaseToken\":\"pending-token\"}", "");
        // A hand-built purchase with purchaseState 2, and after it a null list, are given to the
        // listener directly, reusing the first flow's result.
        listener.onPurchasesUpdated(results.get(0), Collections.singletonList(pending));
        listener.onPurchasesUpdated(results.get(0), null);
        idle();

        // A single entry under this tag means only one of these four updates produced a log.
        assertEquals(1, ShadowLog.getLogsForTag("AcknowledgeListener").size());
        List<Purchase> owned = new ArrayList<>();
        billing.queryPurchases((result, list) -> owned.addAll(list));
        idle();
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void dropsCallbacksOnceTheActivityIsDestroyed() {
        List<List<SkuDetails>> answers = new ArrayList<>();
        billing.querySkuDetailsInApp((result, list) -> answers.add(list), LIFETIME);
        // The activity is destroyed before idling, so the query's answer arrives after destruction
        // and must be dropped.
        controller.pause().stop().destroy();
        idle();
        billing.destroy();
        // A second destroy call must not throw.
        billing.destroy();

        assertTrue(answers.isEmpty());
    }
}
