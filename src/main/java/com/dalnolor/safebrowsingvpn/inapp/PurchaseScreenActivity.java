/*
 * Sells and applies licenses: the screen shows plan tabs and a monthly/yearly switch, launches
 * PurchaseLicenseActivity for the chosen SKU, and on a successful result hands that SKU to
 * applyLicense. applyLicense reports the license to the server through KPSBServerUtils.Licensing,
 * and the callback is posted to the main looper so handlePurchaseResult can show messages and move
 * on to HomeActivity or the next onboarding step. selectedSku is written by startPurchase and read
 * later by recordPurchase, so the two must run on the same instance in that order. The
 * onboardingFlow flag from the launching intent decides the tab set, the navigation and whether
 * the license status block is filled in.
 */
package com.dalnolor.safebrowsingvpn.inapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import billing.BillingConstants;
import browser.BrowserHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.ui.HomeActivity;
import com.dalnolor.safebrowsingvpn.utils.KPSBServerUtils;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import java.text.DateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Activity for both onboarding and account use; a failed server notification ends in a
 * non-cancelable dialog that offers to email diagnostics.
 */
public class PurchaseScreenActivity extends AppCompatActivity {

    private int toolbarColor;
    private int textColor;
    /**
     * Starts as the yearly license id, so recordPurchase has a value even if startPurchase never
     * reached one of its cases; startPurchase overwrites it before each checkout.
     */
    private String selectedSku = "com.dalnolor.kpsb.android.1yearlicense";
    private TextView titleView;
    private TextView subtitleView;
    private TextView subscriptionPriceView;
    private TextView lifetimePriceView;
    private TextView descriptionView;
    private TextView conversionView;
    private TextView discountView;
    private TextView yearlySubNoteView;
    private TextView monthlySubNoteView;
    private LinearLayout featureLayout;
    private LinearLayout freeLayout;
    private LinearLayout applyLicenseLayout;
    private LinearLayout freeVersionLayout;
    private LinearLayout subscriptionLayout;
    private LinearLayout lifetimeLayout;
    private ImageView labelImage;
    private Button applyLicenseButton;
    private Switch planSwitch;
    TabLayout tabLayout;
    LinearLayout buttonBarLayout;
    private boolean autoRenewing;
    private String subscriptionJson = null;
    /**
     * Static, so the flag is shared by every instance in the process and lasts beyond a single
     * activity; it is written only through setPurchaseInProgress.
     */
    protected static boolean purchaseInProgress = false;
    private boolean onboardingFlow = false;
    private LinearLayout switchLayout;
    /**
     * Example order record carrying the two keys this class parses from order JSON: productId,
     * which getInAppProductId reads, and autoRenewing, which isAutoRenewing reads.
     */
    String sampleOrderJson = "{\"orderId\":\"GPA.3398-2253-9481-56467\"," + "\n"
            + "\"packageName\":\"com.dalnolor.safebrowsingvpn\"," + "\n"
            + "\"productId\":\"com.dalnolor.kpsb.android.1monthsubscription\"," + "\n"
            + "\"purchaseTime\":1570858706867,\"purchaseState\":0," + "\n"
            + "\"purchaseToken\":\"PURCHASE_TOKEN_PLACEHOLDER\"," + "\n"
            + "\"autoRenewing\":true}";
    /**
     * Display prices held statically so they outlive a single activity instance; this class only
     * reads them, and when one is null the matching view keeps its existing text.
     */
    protected static String monthlyPrice;
    protected static String yearlyPrice;
    protected static String lifetimePrice;

    /**
     * Shows the same message twice: a toast, and a snackbar anchored on discountView, which must
     * already be bound by onCreate.
     */
    private void showPurchaseFailure() {
        Toast.makeText(PurchaseScreenActivity.this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
        Snackbar.make(discountView, R.string.purchase_failed, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Maps selectedSku to the id sent to the server and logs a fixed USD amount per plan, not the
     * store's localized price. The literal discount SKUs are tested before the ids returned by
     * Utility, so if Utility returns one of those literals the earlier branch handles it. A SKU
     * that matches no branch applies nothing and shows no message; only an exception thrown here
     * reaches showPurchaseFailure.
     */
    private void recordPurchase() {
        try {
            // Example: after a lifetime tap selectedSku is the unlimited license id, so the second
            // branch applies that same id and logs 39.99.
            if (selectedSku.equals("com.dalnolor.kpsb.android.1yearlicense")) {
                applyLicense("com.dalnolor.kpsb.android.1yearLicense");
                Utility.logPurchaseEvent(19.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            } else if (selectedSku.equals("com.dalnolor.kpsb.android.unlimited.license")) {
                applyLicense("com.dalnolor.kpsb.android.unlimited.license");
                Utility.logPurchaseEvent(39.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            } else if (selectedSku.equals("com.dalnolor.kpsb.android.1monthsubscription")) {
                applyLicense("com.dalnolor.kpsb.android.1monthsubscription");
                Utility.logPurchaseEvent(2.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            } else if (selectedSku.equals("com.dalnolor.kpsb.android.1yearsubscription")) {
                applyLicense("com.dalnolor.kpsb.android.1yearsubscription");
                Utility.logPurchaseEvent(19.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            }
            else if(selectedSku.equals("com.dalnolor.kpsb.android.1monthsubscription.discount")){
                applyLicense("com.dalnolor.kpsb.android.1monthsubscription.discount");
                Utility.logPurchaseEvent(1.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            }
            else if(selectedSku.equals("com.dalnolor.kpsb.android.1yearsubscription.discount")){
                applyLicense("com.dalnolor.kpsb.android.1yearsubscription.discount");
                Utility.logPurchaseEvent(9.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            }

            else if (selectedSku.equals(Utility.getDiscountedMonthlySubSKU(getApplicationContext()))){
                // Whatever SKU Utility returns for the discounted monthly plan, the server
                // receives the fixed discounted monthly id, not the SKU that was bought.
                applyLicense("com.dalnolor.kpsb.android.1monthsubscription.discount");
                Utility.logPurchaseEvent(1.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            } else if (selectedSku.equals(Utility.getDiscountedYearlySubSKU(getApplicationContext()))){
                applyLicense("com.dalnolor.kpsb.android.1yearsubscription.discount");
                Utility.logPurchaseEvent(9.99, selectedSku, "inapp-product", "usd", getApplicationContext());
            }
        } catch (Exception e) {
            showPurchaseFailure();
        }
    }

    /**
     * Reads the autoRenewing flag from subscription JSON and also caches it in the autoRenewing
     * field as a side effect.
     */
    private boolean isAutoRenewing(String JSON) {
        // Defaults to true, so null, malformed JSON or a missing key all count as auto-renewing;
        // the exception is caught and only logged.
        boolean renews = true;
        try {
            renews = (new JSONObject(JSON)).getBoolean("autoRenewing");
        } catch (Exception e) {
            Utility.logErrorMsg("error parsing sub json", "PurchaseScreenActivity");
        }
        // The field holds the result of the most recent call, including calls made only for
        // logging.
        autoRenewing = renews;
        return renews;
    }

    /**
     * Parses the stored in-app order JSON and returns its productId.
     */
    private String getInAppProductId() {
        String sku = null;
        try {
            JSONObject licenseParams = new JSONObject(Utility.getInAppOrderJson(getApplicationContext()));

            // Logic to get SKU from the license Params

            if (licenseParams.getString("productId") != null) {
                // A missing productId key makes getString throw, which the empty catch absorbs, so
                // the method returns null in that case as well as on unparsable JSON.
                sku = licenseParams.getString("productId");
            }

        } catch (Exception e) {

        }
        // Null means no usable order; applyLicenseToServer turns that into an error toast.
        return sku;
    }

    /**
     * Handler for the only button in the license error dialog: sends the diagnostic email, then
     * closes the dialog.
     */
    private void onReportErrorClicked(final String sku, DialogInterface dialog, int which) {
        sendErrorEmail(sku);
        dialog.cancel();
    }

    private void notifyPurchaseSuccess(final String inAppSKUId) {
        handlePurchaseResult(true, inAppSKUId);
    }

    private void notifyPurchaseFailure(final String inAppSKUId) {
        handlePurchaseResult(false, inAppSKUId);
    }

    /**
     * The server callback is re-posted to the main looper so the toasts, dialog and activity
     * starts in handlePurchaseResult run on the UI thread, whichever thread the callback arrives
     * on.
     */
    private void postPurchaseResult(final String sku, boolean success) {
        if (success) {
            // A new Handler per post is enough because it only needs the main Looper, not any
            // state of its own.
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyPurchaseSuccess(sku));
        } else {
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyPurchaseFailure(sku));
        }
    }

    private void notifyLicenseSuccess(final String inAppSKUId) {
        handlePurchaseResult(true, inAppSKUId);
    }

    private void notifyLicenseFailure(final String inAppSKUId) {
        handlePurchaseResult(false, inAppSKUId);
    }

    /**
     * Same main-thread hand-off as postPurchaseResult; it is used for the extension-type SKUs in
     * applyLicense and ends in the same handlePurchaseResult.
     */
    private void postLicenseResult(final String sku, boolean success) {
        if (success) {
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyLicenseSuccess(sku));
        } else {
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyLicenseFailure(sku));
        }
    }

    private void notifyTrialSuccess(final String inAppSKUId) {
        handlePurchaseResult(true, inAppSKUId);
    }

    private void notifyTrialFailure(final String inAppSKUId) {
        handlePurchaseResult(false, inAppSKUId);
    }

    /**
     * Same hand-off for every SKU that applyLicense does not classify, including all subscription
     * ids from recordPurchase; the outcome handling matches the other two paths.
     */
    private void postTrialResult(final String sku, boolean success) {
        if (success) {
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyTrialSuccess(sku));
        } else {
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyTrialFailure(sku));
        }
    }

    /**
     * Static setter, so calling it affects the flag for every instance in the process.
     */
    public static void setPurchaseInProgress(boolean purchaseInProgressParam) {
        purchaseInProgress = purchaseInProgressParam;
    }

    /**
     * Repaints the segmented tab backgrounds. The three drawables are applied left to right to the
     * tabs that exist: in onboarding Free, Subscription and Lifetime use left, center and right;
     * otherwise only Subscription and Lifetime exist and take left and right, so centerButtonImg
     * is ignored.
     */
    private void updateTabIcons(int leftButtonImg, int centerButtonImg, int rightButtonImg) {

        // The first child of a TabLayout is its internal strip whose children are the tab views in
        // position order, which is why the tabs are fetched by index here.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        View freeTab = null;
        View subscriptionTab = null;
        View lifeTimeTab = null;

        // The index mapping follows onCreate, which adds the Free tab first only in onboarding,
        // shifting Subscription and Lifetime to positions 1 and 2.
        if (onboardingFlow) {
            freeTab = slidingTabStrip.getChildAt(0);
            subscriptionTab = slidingTabStrip.getChildAt(1);
            lifeTimeTab = slidingTabStrip.getChildAt(2);
        } else {
            subscriptionTab = slidingTabStrip.getChildAt(0);
            lifeTimeTab = slidingTabStrip.getChildAt(1);
        }

        // Each tab is null-checked because getChildAt returns null for an index past the tabs
        // actually added.
        if (onboardingFlow) {
            if (freeTab != null) {
                ViewCompat.setBackground(
                        freeTab,
                        AppCompatResources.getDrawable(freeTab.getContext(), leftButtonImg));
                ViewCompat.setPaddingRelative(freeTab, 0, 0, 0, 0);
            }

            if (subscriptionTab != null) {
                ViewCompat.setBackground(
                        subscriptionTab,
                        AppCompatResources.getDrawable(subscriptionTab.getContext(), centerButtonImg));
                ViewCompat.setPaddingRelative(subscriptionTab, 0, 0, 0, 0);
            }
            if (lifeTimeTab != null) {
                ViewCompat.setBackground(
                        lifeTimeTab,
                        AppCompatResources.getDrawable(lifeTimeTab.getContext(), rightButtonImg));
                ViewCompat.setPaddingRelative(lifeTimeTab, 0, 0, 0, 0);
            }
        } else {

            // Padding is zeroed after setting the background so the drawable fills the whole tab
            // without the tab's default inset.
            if (subscriptionTab != null) {
                ViewCompat.setBackground(
                        subscriptionTab,
                        AppCompatResources.getDrawable(subscriptionTab.getContext(), leftButtonImg));
                ViewCompat.setPaddingRelative(subscriptionTab, 0, 0, 0, 0);
            }
            if (lifeTimeTab != null) {
                ViewCompat.setBackground(
                        lifeTimeTab,
                        AppCompatResources.getDrawable(lifeTimeTab.getContext(), rightButtonImg));
                ViewCompat.setPaddingRelative(lifeTimeTab, 0, 0, 0, 0);
            }

        }
    }

    /**
     * Fills in the license status text and the apply-license block, and does nothing during
     * onboarding. It runs on every onResume and after a successful server notification, so it
     * first hides the apply block and only shows it again when a check below calls for it.
     */
    private void refreshLicenseStatus() {
        if (!onboardingFlow) {
            // Check if we are in the onboarding flow.

            // Let us set the visibility to GONE. Check and set later if we need to unhide this.
            applyLicenseLayout.setVisibility(View.GONE);

            Log.e("PurchaseScreenActivity", "updateLicenseStatus: " + subscriptionJson);
            Log.e("PurchaseScreenActivity", "updateLicenseStatus: " + isAutoRenewing(subscriptionJson));
            // A non-negative number of remaining days from Utility means a current license; a
            // negative number leads to the expired branch below.
            if (Utility.getLicenseDays(getApplicationContext()) >= 0) {
                String endDateString = "" + Utility.getLicenseDays(getApplicationContext());

                // End date is today plus the remaining days, formatted in the device's full date
                // style; for example, 30 remaining days shows the date 30 days from now.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, Integer.parseInt(endDateString));

                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                String endDate = dateFormat.format(cal.getTime());

                // Branch order matters: subscription JSON passed in the intent outranks Utility's
                // recurring-subscription check. An auto-renewing subscription shows as active
                // instead of an end date, and the apply button appears only when Utility does not
                // yet treat that subscription as valid.
                if (subscriptionJson != null && isAutoRenewing(subscriptionJson)) {
                    endDate = getString(R.string.subscription) + getString(R.string.active);
                    subtitleView.setText(endDate);

                    if (!Utility.isValidRecurringSubscription(getApplicationContext())) {
                        applyLicenseLayout.setVisibility(View.VISIBLE);
                        applyLicenseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                applyLicenseToServer(v);
                            }
                        });
                    }

                } else if (subscriptionJson != null && !isAutoRenewing(subscriptionJson)) {
                    // JSON present but not renewing: the subscription runs out, so the computed
                    // end date is shown.
                    endDate = getResources().getString(R.string.license_end_date) + endDate;
                    subtitleView.setText(endDate);
                } else if (Utility.isValidRecurringSubscription(getApplicationContext())) {
                    // No JSON from the intent, but Utility reports a valid recurring subscription,
                    // so the status reads active.
                    endDate = getResources().getString(R.string.subscription) + getResources().getString(R.string.active);
                    subtitleView.setText(endDate);
                } else {
                    endDate = getResources().getString(R.string.license_end_date) + endDate;
                    subtitleView.setText(endDate);
                }

            } else {
                // With no remaining days the text ends as active if Utility reports a valid
                // recurring subscription, and as expired otherwise.
                String endDate = getResources().getString(R.string.subscription) + getResources().getString(R.string.license_expired);
                if (Utility.isValidRecurringSubscription(getApplicationContext())) {
                    endDate = getResources().getString(R.string.subscription) + getResources().getString(R.string.active);
                    subtitleView.setText(endDate);
                }
                subtitleView.setText(endDate);
            }

            // Independent of the days check: a valid recurring subscription whose server
            // notification failed gets the apply button so the user can retry through
            // applyLicenseToServer.
            if (Utility.isValidRecurringSubscription(getApplicationContext())) {
                if (Utility.isInAppSubscriptionNotificationFailed(getApplicationContext())) {
                    applyLicenseLayout.setVisibility(View.VISIBLE);
                    applyLicenseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyLicenseToServer(v);
                        }
                    });
                }
            }

            // An auto-renewing subscription hides the subscription purchase block so it cannot be
            // bought again from this screen.
            if (subscriptionJson != null && isAutoRenewing(subscriptionJson)) {
                findViewById(R.id.layout_buy_sub).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Retry path wired to the apply-license button; it reads the SKU from the stored order JSON
     * rather than from selectedSku, so it also works in a fresh instance after the original
     * purchase.
     */
    public void applyLicenseToServer(View view) {
        try {
            // A null id means the stored order could not be parsed or had no productId.
            String inAppSKUId = getInAppProductId();
            if (inAppSKUId != null) {
                applyLicense(inAppSKUId);
            } else {
                Toast.makeText(getApplicationContext(), R.string.license_error_message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.license_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an email intent with diagnostics for support: the SKU, the account email, the SDK
     * level, device identifiers and error text that Utility gathers from the app's files
     * directory.
     */
    protected void sendErrorEmail(String inAppSKUId) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The intent does not have a URI, so declare the "message/rfc822" MIME type
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"}); // recipients
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.license_error_title));
        // Body lines are joined with the platform line separator, so the layout follows the
        // device's convention.
        String emailBody = "Inapp Id::" + inAppSKUId;

        emailBody += System.getProperty("line.separator") + "Account Email ::" + Utility.getKPSBEmail(this);
        emailBody += System.getProperty("line.separator") + "Android Version::" + Build.VERSION.SDK_INT;
        emailBody += System.getProperty("line.separator") + "Device Details::" + Build.DEVICE + "::" + Build.MODEL + "::" + Build.PRODUCT + "::" + Build.MANUFACTURER;
        emailBody += System.getProperty("line.separator") + Utility.getErrorText(getFilesDir().getAbsolutePath());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

        // The chooser lets the user pick a mail app; with no app able to take the intent,
        // startActivity throws ActivityNotFoundException and a short toast is shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_chooserTitle)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.noEmailClient,
                    Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Skip/continue handler: if the security info has not been seen yet the onboarding sequence
     * continues, otherwise HomeActivity opens.
     */
    public void btnClickHandler(View view) {
        if (!Utility.getIsSecurityInfoSeen(this)) {
            Utility.continueOnBoarding(this);
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setClass(this, HomeActivity.class);
            startActivity(i);
        }

        // Outside onboarding the screen closes after navigating; during onboarding it is left in
        // place.
        if (!onboardingFlow) {
            finish();
        }
        Utility.trackThings("PurchaseScreenSkipClicked", this);
    }

    /**
     * Picks the SKU from the tapped button and, for the subscription button, from isYearly, then
     * opens PurchaseLicenseActivity for a result. isYearly only matters for btn_buy_sub; any other
     * view id keeps the previous selectedSku. Any exception thrown here is caught and nothing is
     * shown.
     */
    public void startPurchase(View view, boolean isYearly) {
        try {
            // Stops the service before the purchase flow opens; this runs for every tap, before
            // the SKU is chosen.
            Utility.stopKidsPlaceService(getApplicationContext());
            Intent requestPurchaseIntent = new Intent(this, PurchaseLicenseActivity.class);
            Bundle b = new Bundle();
            // Example: the switch is checked, btn_buy_sub is tapped and discounted plans are not
            // being shown, so selectedSku becomes the plain yearly subscription id.
            switch (view.getId()) {

                case R.id.btn_buy_lifetime:
                    selectedSku = "com.dalnolor.kpsb.android.unlimited.license";
                    Utility.trackThings("ClickedSKU" + selectedSku, this);
                    break;
                case R.id.btn_buy_sub:
                    if (isYearly) {
                        // When Utility says discounted plans should be displayed, the SKU comes
                        // from Utility instead of the fixed id; recordPurchase recognizes these
                        // returned ids later.
                        if(!Utility.isDisplayDiscountedSub(getApplicationContext())){
                            selectedSku = "com.dalnolor.kpsb.android.1yearsubscription";
                        }
                        else{
                            selectedSku = Utility.getDiscountedYearlySubSKU(getApplicationContext());
                        }
                        Utility.trackThings("PurchaseScreen_yr_clicked", this);
                    } else {
                        if(!Utility.isDisplayDiscountedSub(getApplicationContext())) {
                            selectedSku = "com.dalnolor.kpsb.android.1monthsubscription";
                        }
                        else{
                            selectedSku = Utility.getDiscountedMonthlySubSKU(getApplicationContext());
                        }
                        Utility.trackThings("PurchaseScreen_mo_clicked", this);
                    }
                    break;
                default:
                    break;
            }
            // Pass On the SKU String to Purchase Launcher
            b.putString("BUNDLE_SKU_KEY", selectedSku);
            // PurchaseLicenseActivity reads the SKU back from the extras under BUNDLE_SKU_KEY.
            requestPurchaseIntent.putExtras(b);
            // The request code 2012 must match the check in onActivityResult; a different value
            // would make this purchase's result be ignored.
            startActivityForResult(requestPurchaseIntent, 2012);
            Utility.trackEvents("begin_checkout", new String[]{"InAppClicked"});
        } catch (Exception e) {
        }
    }

    /**
     * Only results for request 2012 are handled; RESULT_OK leads to recordPurchase, which relies
     * on selectedSku still holding what startPurchase set, and any other result code is treated as
     * a failed purchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Utility.logMsg("onActivityResult :: Result Code: " + resultCode + ":: Request Code: " + requestCode,
                "PurchaseScreenActivity");

        // Result codes are logged before the check so unmatched requests still leave a trace.
        if (2012 == requestCode) {
            if (RESULT_OK == resultCode) {
                // record the Purchase
                recordPurchase();
                Utility.logErrorMsg("In App Success", "PurchaseScreenActivity");
                Utility.trackThings("In App Success", this);
            } else {
                showPurchaseFailure();
                Utility.logErrorMsg("IN APP Failure :: Result Code: " + resultCode, "PurchaseScreenActivity");
                Utility.trackThings("In App Failure", this);
            }
        }
    }

    /**
     * During onboarding the next onboarding step is started before the default back action
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (onboardingFlow) {
            Utility.continueOnBoarding(this);
        }
        super.onBackPressed();
    }

    /**
     * Binds views, reads the launch extras, wires the buttons and plan switch, then builds the
     * tabs. The tabs are added after the try block, so they are built even when an exception cuts
     * the setup short.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_purchase_screen);
        super.onCreate(savedInstanceState);

        textColor = ContextCompat.getColor(this, R.color.kpsb_textColor);
        toolbarColor = ContextCompat.getColor(this, R.color.kpsb_toolbar_color);
        yearlySubNoteView = findViewById(R.id.tv_yr_sub_note);
        monthlySubNoteView = findViewById(R.id.tv_mo_sub_note);
        tabLayout = findViewById(R.id.tabLayout_purchase);
        planSwitch = findViewById(R.id.plan_switch);
        switchLayout = findViewById(R.id.linearSwitch);
        labelImage = findViewById(R.id.img_lable);
        subscriptionPriceView = findViewById(R.id.tv_price_subscription);
        lifetimePriceView = findViewById(R.id.tv_price_lifetime);
        conversionView = findViewById(R.id.tvConversionSub);
        descriptionView = findViewById(R.id.tvDescSub);
        subtitleView = findViewById(R.id.license_screen_subtitle);
        featureLayout = findViewById(R.id.linearFeatureOverview);
        freeVersionLayout = findViewById(R.id.linearFreeVersion);
        subscriptionLayout = findViewById(R.id.linearSubscription);
        lifetimeLayout = findViewById(R.id.linearLifetime);
        freeLayout = findViewById(R.id.linearFree);
        applyLicenseButton = findViewById(R.id.btn_applyLicenseToServer);
        buttonBarLayout = findViewById(R.id.manage_pin_vg_btn_bar);
        discountView = findViewById(R.id.tv_1yr_sub_disc);
        titleView = findViewById(R.id.license_screen_title);

        applyLicenseLayout = findViewById(R.id.applyLicense);

        // Any exception inside this block stops the rest of it (listeners, price display, the
        // onboarding button bar) and is only logged.
        try {
            Bundle inputBun = this.getIntent().getExtras();
            // The onboarding flag is taken only when the extra is present, so without it the field
            // keeps false.
            if (inputBun != null && inputBun.containsKey("IS_ONBOARDING_FLOW")) {
                onboardingFlow = inputBun.getBoolean("IS_ONBOARDING_FLOW", false);
            }

            if (onboardingFlow) {
                applyLicenseLayout.setVisibility(View.GONE);
            }

            // BUNDLE_SUB_JSON, when supplied, feeds the auto-renew checks in refreshLicenseStatus.
            if (inputBun != null) {
                if (inputBun.getString("BUNDLE_SUB_JSON") != null) {
                    subscriptionJson = inputBun.getString("BUNDLE_SUB_JSON");
                }
            }
            // The subscription price view starts on the yearly price, matching the yearly display
            // set further down.
            if (yearlyPrice != null) {
                subscriptionPriceView.setText(yearlyPrice);
            }
            if (lifetimePrice != null) {
                lifetimePriceView.setText(lifetimePrice);
            }

            // Both buy buttons call startPurchase with the switch state; for the lifetime button
            // startPurchase ignores that value.
            Button btnMonthly = findViewById(R.id.btn_buy_sub);
            btnMonthly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase(v, planSwitch.isChecked());
                }
            });

            Button btnYearly = findViewById(R.id.btn_buy_lifetime);
            btnYearly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase(v, planSwitch.isChecked());
                }
            });

            Button cont = findViewById(R.id.btn_continue);
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnClickHandler(v);
                }
            });

            // Switches the subscription card between yearly and monthly: price, description,
            // discount badge, charge note, and which note is colored with toolbarColor to mark the
            // active plan.
            planSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if(yearlyPrice!=null)
                        subscriptionPriceView.setText(yearlyPrice);
                        descriptionView.setText(R.string.yearly);
                        discountView.setVisibility(View.VISIBLE);
                        labelImage.setVisibility(View.VISIBLE);
                        conversionView.setText(getString(R.string.charge_per_year,yearlyPrice));
                        monthlySubNoteView.setTextColor(textColor);
                        yearlySubNoteView.setTextColor(toolbarColor);
                        Utility.trackThings("PurchaseScreen_checked_annually_kvpn", PurchaseScreenActivity.this);

                    } else {
                        // The monthly display is applied only when monthlyPrice is set; otherwise
                        // unchecking leaves the card exactly as it was.
                        if(monthlyPrice!=null){
                        subscriptionPriceView.setText(getString(R.string.disc_per_month, monthlyPrice));
                        descriptionView.setText(R.string.monthly);
                        discountView.setVisibility(View.GONE);
                        labelImage.setVisibility(View.GONE);
                        conversionView.setText(getString(R.string.charge_per_month, monthlyPrice));
                        yearlySubNoteView.setTextColor(textColor);
                        monthlySubNoteView.setTextColor(toolbarColor);
                        Utility.trackThings("PurchaseScreen_checked_monthly_kvpn", PurchaseScreenActivity.this);

                        }
                    }
                }
            });

            // Records that the purchase info was seen and shows the button bar that holds the
            // continue button.
            if (onboardingFlow) {
                Utility.setIsPurchaseInfoSeen(this, true);
                buttonBarLayout.setVisibility(View.VISIBLE);
            }

            // Starts in the yearly display whenever a yearly price is known; the discount text is
            // the fixed 44% literal, not computed from the prices.
            if (yearlyPrice!= null){
                discountView.setText(getResources().getString(R.string.oneYrSubDisc, "44%"));
                descriptionView.setText(R.string.yearly);
                discountView.setVisibility(View.VISIBLE);
                labelImage.setVisibility(View.VISIBLE);
                conversionView.setText(getString(R.string.charge_per_year,yearlyPrice));
                monthlySubNoteView.setTextColor(textColor);
                yearlySubNoteView.setTextColor(toolbarColor);
            }

        } catch (Exception e) {
            Utility.logErrorMsg("error getting sku", "PurchaseScreenActivity");
        }

        // Check for onboarding flow, add new Tab Item accordingly
        if (onboardingFlow) {
            // Adding Free first makes the positions Free 0, Subscription 1, Lifetime 2 in
            // onboarding, and Subscription 0, Lifetime 1 otherwise; the tab listener and
            // updateTabIcons both rely on this order.
            tabLayout.addTab(tabLayout.newTab().setText("Free"));
            Utility.trackThings("PurchaseScreen_OnBoarding", this);
        } else {
            Utility.trackThings("PurchaseScreen", this);
        }

        // The first tab added is selected automatically before the listener below is attached, so
        // that selection triggers no callback.
        tabLayout.addTab(tabLayout.newTab().setText("Subscription"));
        tabLayout.addTab(tabLayout.newTab().setText("Lifetime"));

        // Maps the selected position to its plan, updates the tab backgrounds, and shows the two
        // layouts of that plan while hiding the other three.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is Free only in onboarding; outside it position 0 is Subscription.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    if (onboardingFlow) {
                        Utility.trackThings("PurchaseScreen_free", PurchaseScreenActivity.this);
                        updateTabIcons(R.drawable.left_tab_selected, R.drawable.center_tab_unselected, R.drawable.right_tab_unselected);
                        showOnlyLayouts(freeVersionLayout, freeLayout, featureLayout, subscriptionLayout, lifetimeLayout);
                    } else {
                        Utility.trackThings("PurchaseScreen_subscription", PurchaseScreenActivity.this);
                        updateTabIcons(R.drawable.left_tab_selected, R.drawable.center_tab_selected, R.drawable.right_tab_unselected);
                        showOnlyLayouts(featureLayout, subscriptionLayout, freeVersionLayout, freeLayout, lifetimeLayout);
                    }
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    if (onboardingFlow) {
                        Utility.trackThings("PurchaseScreen_subscription", PurchaseScreenActivity.this);
                        updateTabIcons(R.drawable.left_tab_unselected, R.drawable.center_tab_selected, R.drawable.right_tab_unselected);
                        showOnlyLayouts(featureLayout, subscriptionLayout, freeVersionLayout, freeLayout, lifetimeLayout);
                    } else {
                        Utility.trackThings("PurchaseScreen_Lifetime", PurchaseScreenActivity.this);
                        updateTabIcons(R.drawable.left_tab_unselected, R.drawable.center_tab_unselected, R.drawable.right_tab_selected);
                        showOnlyLayouts(lifetimeLayout, featureLayout, freeVersionLayout, freeLayout, subscriptionLayout);
                    }
                } else {
                    // Reached only for position 2, which exists only in onboarding, where it is
                    // the Lifetime tab.
                    Utility.trackThings("PurchaseScreen_Lifetime", PurchaseScreenActivity.this);
                    updateTabIcons(R.drawable.left_tab_unselected, R.drawable.center_tab_unselected, R.drawable.right_tab_selected);
                    showOnlyLayouts(lifetimeLayout, featureLayout, freeVersionLayout, freeLayout, subscriptionLayout);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Sets the title and initial tab: onboarding opens on Subscription, otherwise on the
        // account email and the first tab.
        if (onboardingFlow) {
            titleView.setText(getResources().getString(R.string.purchaseLicense));
            // Tab 1 differs from the auto-selected tab 0, so select() fires onTabSelected and the
            // subscription layouts are shown.
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tab.select();
            updateTabIcons(R.drawable.left_tab_unselected, R.drawable.center_tab_selected, R.drawable.right_tab_unselected);
        } else {
            titleView.setText(Utility.getKPSBEmail(getApplicationContext()));
            // Tab 0 is already selected here, so select() counts as a reselection and
            // onTabSelected does not run; only the tab icons are set explicitly below.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.select();
            updateTabIcons(R.drawable.left_tab_selected, R.drawable.center_tab_unselected, R.drawable.right_tab_unselected);
        }

    }

    /**
     * Refreshing on every resume updates the status after returning from the purchase screen or
     * other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLicenseStatus();
        Utility.trackThings("LicenseStatusPage", this);
    }


    /**
     * During onboarding this writes the purchase-info-seen preference directly; apply() saves it
     * asynchronously.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (onboardingFlow) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("PREFERENCE_PURCHASE_INFO_SEEN", true);
            prefsEditor.apply();
        }

        super.onStart();
    }

    /**
     * The first two layouts are shown and the last three hidden, so callers pass the layouts of
     * the chosen plan first.
     */
    public void showOnlyLayouts(LinearLayout firstView, LinearLayout secondView, LinearLayout thirdView,
                                LinearLayout fourthView, LinearLayout fifthView) {
        firstView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.VISIBLE);
        thirdView.setVisibility(View.GONE);
        fourthView.setVisibility(View.GONE);
        fifthView.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its report button, which emails
     * diagnostics for the given SKU.
     */
    public void showApplyLicenseError(final String sku) {
        try {
            // Any exception while building or showing the dialog is only logged, so no dialog
            // appears in that case.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.license_error_title)
                    .setMessage(R.string.license_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.reportError,
                            (dialog, which) -> {
                                onReportErrorClicked(sku, dialog, which);
                            })
                    .show();
        } catch (Exception e) {
            Utility.logErrorMsg("showApplyLicenseFailureMessage", "PurchaseScreenActivity", e);
        }
    }

    /**
     * Logs a tracking event, then opens the subscription cancellation policy page through
     * BrowserHelper, titled with the cancellation_policy string.
     */
    public void showCancellationPolicy(View view) {
        try {
            Utility.trackThings("KPSB Cancellation Policy button clicked", this);
            BrowserHelper.openUrl(this, "https://vendor.example/subscription-cancellation-policy/", R.string.cancellation_policy);
        } catch (Exception e) {
            Utility.logErrorMsg("Cancellation error: ", "PurchaseScreenActivity", e);
        }
    }

    /**
     * Common end point for all three server notification paths, always reached on the main thread
     * through the post helpers.
     */
    public void handlePurchaseResult(boolean purchaseStatus, String sku) {
        if (purchaseStatus) {
            Toast.makeText(PurchaseScreenActivity.this, R.string.purchase_success, Toast.LENGTH_LONG).show();
            // Anchors the snackbar on discountView, so that view must be bound before any result
            // arrives.
            Snackbar.make(discountView, R.string.purchase_success, Snackbar.LENGTH_LONG).show();
            refreshLicenseStatus();
            // After success, onboarding moves on to its next step while this screen stays open;
            // otherwise HomeActivity starts and this screen finishes.
            if (onboardingFlow) {
                Utility.continueOnBoarding(PurchaseScreenActivity.this);
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClass(this, HomeActivity.class);
                startActivity(i);
                finish();
            }
        } else {
            showApplyLicenseError(sku);
        }
    }

    /**
     * Sorts the SKU into one of three server license kinds, matched ignoring case, and chooses the
     * matching post helper; because every helper ends in handlePurchaseResult, the kind only
     * changes what the server receives. Example: the monthly subscription id matches neither
     * group, so it is sent as kind 2 through postTrialResult.
     */
    public void applyLicense(final String sku) {
        // The third argument tells the server the kind of license: 0 purchase, 1 extension, 2 other
        if (sku.equalsIgnoreCase(BillingConstants.LICENSE_SKU) || sku.equalsIgnoreCase("com.dalnolor.kpsb.android.unlimited.license")) {
            // The lifetime license and BillingConstants.LICENSE_SKU are reported as purchases.
            KPSBServerUtils.Licensing.notifyServerLicense(this, sku, 0, success ->
                    postPurchaseResult(sku, success));
        } else if (sku.equalsIgnoreCase("ANDROID-1-YEAR-INAPP")
                || sku.equalsIgnoreCase("kpsb90DaysExtend")
        ) {
            // These two ids are reported as license extensions.
            KPSBServerUtils.Licensing.notifyServerLicense(this, sku, 1, success ->
                    postLicenseResult(sku, success));
        } else {
            // Every remaining SKU, including all subscription and discount ids, falls into the
            // third kind.
            KPSBServerUtils.Licensing.notifyServerLicense(this, sku, 2, success ->
                    postTrialResult(sku, success));
        }
    }

}
