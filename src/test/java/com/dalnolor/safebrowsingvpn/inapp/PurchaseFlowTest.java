/*
 * Exercises the licence flow: the start-up activity that loads prices and owned purchases and then
 * opens one screen, the purchase screen with its tabs, plan switch and status line, and
 * PurchaseLicenseActivity, which buys one SKU and reports the result. Purchases are put in place
 * in advance with BillingClient.recordPurchase, and shared preferences decide the discount, the
 * licence status and the licence server URL. Prices are static fields on PurchaseScreenActivity,
 * so setUp gives them known values for each test. waitFor polls the main looper for steps whose
 * results arrive from other threads.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.ui.HomeActivity;
import com.dalnolor.safebrowsingvpn.utils.Utility;
import com.google.android.material.tabs.TabLayout;

import java.util.function.Supplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    /**
     * Lifetime SKU, used both as a purchase request and to check the stored order JSON.
     */
    private static final String LIFETIME = "com.dalnolor.kpsb.android.unlimited.license";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This address appears as the purchase screen's title and inside the licence server path.
        Utility.setUserEmail(app, "ann@example.com");
        // The screen reads the prices from these statics; the start-up test clears one of them to
        // prove the start-up refills it.
        PurchaseScreenActivity.monthlyPrice = "$2.99";
        PurchaseScreenActivity.yearlyPrice = "$19.99";
        PurchaseScreenActivity.lifetimePrice = "$39.99";
    }

    /** Idles the main thread until the value shows, for work that crosses other threads. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Up to 500 rounds with 20 ms of sleep each, so a value has about ten seconds plus idle
        // time to appear before the assertion fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            // Only null counts as not ready, so a supplier must return null, not false or an empty
            // value, while it waits.
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static PurchaseScreenActivity screen(boolean onboarding) {
        // The onboarding flag changes the tab set; see
        // onboardingPutsTheFreeTabFirstAndOpensOnTheSubscription.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseScreenActivity.class)
                .putExtra("IS_ONBOARDING_FLOW", onboarding);
        return Robolectric.buildActivity(PurchaseScreenActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs PurchaseLicenseActivity for the request the screen started and returns its result. */
    private static PurchaseLicenseActivity buy(Intent request) throws InterruptedException {
        PurchaseLicenseActivity buying = Robolectric.buildActivity(PurchaseLicenseActivity.class, request).setup().get();
        // PurchaseLicenseActivity finishes itself once billing answers, so finishing is the signal
        // that its result code is set.
        return waitFor(() -> buying.isFinishing() ? buying : null);
    }

    /** Runs the licence start-up and returns the one screen it opens. */
    private static Intent startUp() throws InterruptedException {
        ActivityController<InAppStartUpActivityNew> startUp = Robolectric.buildActivity(InAppStartUpActivityNew.class).setup();
        // The first activity started is kept. After one more idle, the next check asserts that no
        // second screen was started.
        Intent next = waitFor(() -> shadowOf(startUp.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(startUp.get()).getNextStartedActivity());
        assertTrue(startUp.get().isFinishing());
        return next;
    }

    @Test
    public void startUpOpensThePurchaseScreenWithTheCataloguePricesAndTheOwnedSubscription() throws Exception {
        // A null monthly price lets the assertion below show that the start-up loaded prices from
        // the catalogue again.
        PurchaseScreenActivity.monthlyPrice = null;
        Intent next = startUp();

        assertEquals(PurchaseScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("$2.99 $19.99 $39.99", PurchaseScreenActivity.monthlyPrice + " "
                + PurchaseScreenActivity.yearlyPrice + " " + PurchaseScreenActivity.lifetimePrice);
        // With no subscription recorded, no subscription JSON is passed on.
        assertFalse(next.hasExtra("BUNDLE_SUB_JSON"));

        // The recorded purchase's original JSON is forwarded word for word to the purchase screen.
        String yearly = BillingClient.recordPurchase(app, "com.dalnolor.kpsb.android.1yearsubscription").getOriginalJson();
        assertEquals(yearly, startUp().getStringExtra("BUNDLE_SUB_JSON"));
        String monthly = BillingClient.recordPurchase(app, "com.dalnolor.kpsb.android.1monthsubscription").getOriginalJson();
        // With both subscriptions recorded, the monthly one, recorded last, is forwarded and also
        // saved as the in-app order.
        assertEquals(monthly, startUp().getStringExtra("BUNDLE_SUB_JSON"));
        assertEquals(monthly, Utility.getInAppOrderJson(app));
    }

    @Test
    public void startUpOpensTheStorePageWhenBillingFails() {
        InAppStartUpActivityNew startUp = Robolectric.buildActivity(InAppStartUpActivityNew.class).setup().get();
        // Calling the disconnect callback directly stands for a billing failure: the start-up
        // opens the store page and finishes.
        startUp.onBillingServiceDisconnected();

        assertEquals("market://details?id=com.dalnolor.kidsafebrowser.license",
                shadowOf(startUp).getNextStartedActivity().getDataString());
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void screenShowsStatusTabsAndPlansAndHandlesAnUnpaidPurchase() {
        PurchaseScreenActivity screen = screen(false);
        TabLayout tabs = screen.findViewById(R.id.tabLayout_purchase);

        // No licence preferences are set yet, so the status reads Expired.
        assertEquals("Subscription: Expired", text(screen, R.id.license_screen_subtitle));
        assertEquals("ann@example.com", text(screen, R.id.license_screen_title));
        assertEquals("Subscription Lifetime", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // The plan switch starts on yearly; turning it off switches the price and label to
        // monthly.
        assertEquals("$19.99 Yearly", text(screen, R.id.tv_price_subscription) + " " + text(screen, R.id.tvDescSub));
        ((Switch) screen.findViewById(R.id.plan_switch)).setChecked(false);
        assertEquals("$2.99 / month Monthly", text(screen, R.id.tv_price_subscription) + " " + text(screen, R.id.tvDescSub));
        // The lifetime tab shows the lifetime layout and hides the subscription layout.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLifetime).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linearSubscription).getVisibility());

        screen.findViewById(R.id.btn_buy_sub).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseLicenseActivity.class.getName(), request.getComponent().getClassName());
        // With the switch off, the subscription button requests the monthly SKU.
        assertEquals("com.dalnolor.kpsb.android.1monthsubscription", request.getStringExtra("BUNDLE_SKU_KEY"));
        // A cancelled result shows the "did not go through" toast.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingPutsTheFreeTabFirstAndOpensOnTheSubscription() {
        TabLayout tabs = screen(true).findViewById(R.id.tabLayout_purchase);

        // Onboarding puts a Free tab first, so index 1, the selected tab, is Subscription.
        assertEquals("Free", tabs.getTabAt(0).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void cancellationPolicyOpensItsPage() {
        PurchaseScreenActivity screen = screen(false);
        // The view argument is not used here, so null is passed.
        screen.showCancellationPolicy(null);

        // The policy page is opened through a chooser, and the VIEW intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://vendor.example/subscription-cancellation-policy/",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void purchaseLicenseAnswersCanceledWhenNothingIsPaid() throws Exception {
        Intent request = new Intent(app, PurchaseLicenseActivity.class).putExtra("BUNDLE_SKU_KEY", LIFETIME);

        // Nothing was recorded for this SKU, so the purchase ends as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy(request)).getResultCode());
    }

    @Test
    public void aRecordedPurchaseIsReportedAndARefusalOpensTheErrorReport() throws Exception {
        MockWebServer licenceServer = new MockWebServer();
        // The licence server refuses the first call with 403, which is what makes the error dialog
        // appear.
        licenceServer.enqueue(new MockResponse().setResponseCode(403));
        licenceServer.start();
        // The server_url preference points the app's licence calls at the mock server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", licenceServer.url("/").toString()).apply();
        // Recording the purchase first makes the billing step report it as paid.
        BillingClient.recordPurchase(app, LIFETIME);
        PurchaseScreenActivity screen = screen(false);

        screen.findViewById(R.id.btn_buy_lifetime).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        PurchaseLicenseActivity bought = buy(request);
        assertEquals(Activity.RESULT_OK, shadowOf(bought).getResultCode());
        assertTrue(Utility.getInAppOrderJson(app).contains(LIFETIME));
        // Passing RESULT_OK to the screen starts the report to the licence server.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);

        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        // The request path is built from the user's e-mail and the purchased SKU.
        assertEquals("/license/ann@example.com/" + LIFETIME + "/make-forever",
                licenceServer.takeRequest().getPath());
        // Any activity started before the dialog is dropped, so the next read returns what the
        // dialog button starts.
        shadowOf(screen).getNextStartedActivity();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The positive button opens an e-mail chooser whose body begins with the in-app SKU id.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Inapp Id::" + LIFETIME));
        licenceServer.shutdown();
    }

    @Test
    public void theSkuFollowsTheButtonTheSwitchAndTheDiscountSetting() {
        PurchaseScreenActivity screen = screen(false);
        View subscription = screen.findViewById(R.id.btn_buy_sub);
        StringBuilder skus = new StringBuilder();
        // Four combinations: display_discounted_sub off and then on, each with monthly and then
        // yearly; a true flag adds the ".discount" suffix.
        for (boolean discounted : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("display_discounted_sub", discounted).apply();
            for (boolean yearly : new boolean[]{false, true}) {
                screen.startPurchase(subscription, yearly);
                skus.append(shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("BUNDLE_SKU_KEY")).append(' ');
            }
        }
        // The lifetime button ignores the yearly flag and always asks for the lifetime SKU.
        screen.startPurchase(screen.findViewById(R.id.btn_buy_lifetime), true);
        skus.append(shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("BUNDLE_SKU_KEY"));

        assertEquals("com.dalnolor.kpsb.android.1monthsubscription com.dalnolor.kpsb.android.1yearsubscription "
                + "com.dalnolor.kpsb.android.1monthsubscription.discount com.dalnolor.kpsb.android.1yearsubscription.discount "
                + LIFETIME, skus.toString());
    }

    @Test
    public void statusShowsTheEndDateAnActiveSubscriptionOrTheResendButton() {
        // A stored expiry date puts an end-date status in place of Expired.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("license_expire_at", "2999-01-01").apply();
        assertTrue(text(screen(false), R.id.license_screen_subtitle).startsWith("Licence ends on "));

        // The subscribed flag turns the status to Active even though an expiry date is stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("license_subscribed", true).apply();
        assertEquals("Subscription: Active", text(screen(false), R.id.license_screen_subtitle));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("license_subscribed", false).apply();
        // Without the flag, an auto-renewing subscription JSON also gives Active, shows the
        // applyLicense button and hides the buy layout.
        Intent renewing = new Intent(app, PurchaseScreenActivity.class).putExtra("BUNDLE_SUB_JSON", "{\"autoRenewing\":true}");
        PurchaseScreenActivity screen = Robolectric.buildActivity(PurchaseScreenActivity.class, renewing).setup().get();
        assertEquals("Subscription: Active", text(screen, R.id.license_screen_subtitle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.applyLicense).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_buy_sub).getVisibility());
    }
}
