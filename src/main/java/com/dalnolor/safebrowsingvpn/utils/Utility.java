/*
 * Stores small pieces of state in the default shared preferences and reads them back, and every
 * preference access also records the application context. That recorded context is what lets
 * appendErrorLog write to error_log.txt and what trackEvents needs before it sends anything.
 * Logging an error before any context-taking call reaches logcat only. The licence state flows one
 * way: setLicenses condenses the server's licence list into an expiry string and a subscribed
 * flag, and getLicenseDays and isValidRecurringSubscription derive the current status from those
 * two values. Analytics calls build simple string maps and send them to one of three trackers from
 * GlobalDataHolder.
 */
package com.dalnolor.safebrowsingvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalnolor.safebrowsingvpn.ui.HomeActivity;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import license.License2;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

/**
 * App-wide helpers: logging, analytics, and the user's and licence state kept in the default
 * SharedPreferences.
 */
public class Utility {
    /**
     * Tag for this class's own log lines, such as a bad expiry date or a failed log write.
     */
    private static final String TAG = "Utility";
    /**
     * Written under the app's files folder and read by getErrorText from whatever folder it is
     * given.
     */
    private static final String ERROR_LOG = "error_log.txt";

    /** The store the app is sold through: 1 is Google Play. */
    public static final int APP_MARKET = 1;
    /** Read by the token task, which shows its progress dialog while it is 0. */
    public static int getPasswordApiCallCount = 0;

    /**
     * Set only through setInAppGooglePlayAvailable and held in memory, not in preferences, so it
     * starts false in each process.
     */
    private static boolean inAppGooglePlayAvailable;
    /** The application context, kept by every call that is given one, for the calls that are not. */
    private static Context appContext;

    private static SharedPreferences prefs(Context context) {
        // Every preference accessor goes through here, so any of them also records the application
        // context.
        appContext = context.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void logMsg(String msg, String tag) {
        Log.d(tag, msg);
    }

    public static void logErrorMsg(String msg, String tag) {
        Log.e(tag, msg);
        // The line also goes to the error file as "tag: message", once a context has been
        // recorded.
        appendErrorLog(tag + ": " + msg);
    }

    public static void logErrorMsg(String msg, String tag, Exception ex) {
        Log.e(tag, msg, ex);
        // The exception is written with its toString, not its stack trace: tag "Utility", message
        // "x" and an IOException "boom" give "Utility: x: java.io.IOException: boom".
        appendErrorLog(tag + ": " + msg + ": " + ex);
    }

    /** Errors are also kept in the app's files folder, for the report e-mail. */
    private static synchronized void appendErrorLog(String line) {
        // Until some call has recorded a context, errors go to logcat only.
        if (appContext == null) {
            return;
        }
        // Append mode keeps earlier lines, and each new line starts with the Date's default text
        // form; synchronized keeps lines from two threads from mixing.
        try (FileWriter writer = new FileWriter(new File(appContext.getFilesDir(), ERROR_LOG), true)) {
            writer.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
            // This failure goes to logcat only, because logErrorMsg would call back into this
            // method.
            Log.e(TAG, "cannot write the error log", e);
        }
    }

    /**
     * A missing file or any read error gives an empty string, so the caller always gets text.
     */
    public static String getErrorText(String folder) {
        try {
            return new String(Files.readAllBytes(new File(folder, ERROR_LOG).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void setLicencedVersion(Context context, boolean licenced) {
        prefs(context).edit().putBoolean("licenced_version", licenced).apply();
    }

    public static void setInAppOrderJson(Context context, String json) {
        prefs(context).edit().putString("in_app_order_json", json).apply();
    }

    public static String getInAppOrderJson(Context context) {
        return prefs(context).getString("in_app_order_json", null);
    }

    public static void setAppStoreSubscriptionStatus(Context context, boolean subscribed) {
        prefs(context).edit().putBoolean("app_store_subscription", subscribed).apply();
    }

    public static boolean getChildLockSetting(Context context) {
        return prefs(context).getBoolean("child_lock", false);
    }

    public static String getMarketAppPackageName() {
        return "com.android.vending";
    }

    /**
     * With web true the store's web page prefix is used, otherwise the market: scheme that the
     * store app opens; the package name is added as the id parameter.
     */
    public static String getMarketURL(boolean web, String packageName) {
        return (web ? "https://play.google.com/store/apps/details?id=" : "market://details?id=") + packageName;
    }

    public static String getDiscountedMonthlySubSKU(Context context) {
        // The built-in discounted SKU is returned until setDiscountedMonthlySubSKU stores another
        // one.
        return prefs(context).getString("discounted_monthly_sku", "com.dalnolor.kpsb.android.1monthsubscription.discount");
    }

    public static void setDiscountedMonthlySubSKU(Context context, String sku) {
        prefs(context).edit().putString("discounted_monthly_sku", sku).apply();
    }

    public static String getDiscountedYearlySubSKU(Context context) {
        // The built-in discounted SKU is returned until setDiscountedYearlySubSKU stores another
        // one.
        return prefs(context).getString("discounted_yearly_sku", "com.dalnolor.kpsb.android.1yearsubscription.discount");
    }

    public static void setDiscountedYearlySubSKU(Context context, String sku) {
        prefs(context).edit().putString("discounted_yearly_sku", sku).apply();
    }

    public static boolean isDisplayDiscountedSub(Context context) {
        return prefs(context).getBoolean("display_discounted_sub", false);
    }

    public static void setInAppGooglePlayAvailable(boolean available) {
        inAppGooglePlayAvailable = available;
    }

    public static void setIsPurchaseInfoSeen(Context context, boolean seen) {
        prefs(context).edit().putBoolean("PREFERENCE_PURCHASE_INFO_SEEN", seen).apply();
    }

    public static boolean getIsSecurityInfoSeen(Context context) {
        return prefs(context).getBoolean("PREFERENCE_SECURITY_INFO_SEEN", false);
    }

    /** The e-mail of the account signed in through the sign-in screen, or null. */
    public static String getUserEmail(Context context) {
        return prefs(context).getString("user_email", null);
    }

    public static void setUserEmail(Context context, String email) {
        prefs(context).edit().putString("user_email", email).apply();
    }

    public static String getKPSBEmail(Context context) {
        // The licence server uses this as the account id.
        return getUserEmail(context);
    }

    /** Made once and kept. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            // A random UUID, stored so that it stays the same until the app's data is cleared.
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /** The VPN user name of the saved profile. */
    public static String getKeyUsername(Context context) {
        // The VPN profile is kept as JSON in its own preference file, not in the default
        // preferences.
        String profile = context.getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getString(Constants.PREF_PROFILE, null);
        try {
            // Both a missing profile and JSON that is malformed or has no username field fall back
            // to the default user name.
            return profile == null ? Config.DEFAULT_USERNAME
                    : new JSONObject(profile).getString(Constants.KEY_USERNAME);
        } catch (JSONException e) {
            return Config.DEFAULT_USERNAME;
        }
    }

    /** Packages the user chose for the VPN outside a profile. */
    public static String[] getSavedApps(Context context) {
        // An empty array when nothing is saved; the order of the packages is not defined.
        return prefs(context).getStringSet("saved_apps", new HashSet<>()).toArray(new String[0]);
    }

    /** True when the app is already exempt from battery optimisation. */
    public static boolean isBatteryOptimized(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** The next onboarding step: the home screen. */
    public static void continueOnBoarding(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    /** Stops the app's background service, if it runs. */
    public static void stopKidsPlaceService(Context context) {
        // Stopping a service that is not running does nothing.
        context.stopService(new Intent(context, VpnStateService.class));
    }

    /**
     * Keeps what the licence server last reported: the latest expiry of the account's licences
     * and whether one of them is a running subscription.
     */
    public static void setLicenses(Context context, List<License2> licenses) {
        String expireAt = null;
        boolean subscribed = false;
        for (License2 license : licenses) {
            // Expiries are compared as strings, which matches time order only when every one has
            // the same fixed year-month-day format; the first licence always sets the starting
            // value.
            if (expireAt == null || license.getExpireAt().compareTo(expireAt) > 0) {
                expireAt = license.getExpireAt();
            }
            // One subscribed licence is enough: |= keeps the flag true once it is set.
            subscribed |= isTrue(license.getIsSubscribed());
        }
        // An empty list stores a null expiry, which removes the key, so getLicenseDays then
        // returns -1.
        prefs(context).edit().putString("license_expire_at", expireAt)
                .putBoolean("license_subscribed", subscribed).apply();
    }

    private static boolean isTrue(String flag) {
        // "TRUE" and "1" count as true; "yes", "0" and null do not.
        return "true".equalsIgnoreCase(flag) || "1".equals(flag);
    }

    /** Days left on the licence; negative when it has expired or none was reported. */
    public static int getLicenseDays(Context context) {
        String expireAt = prefs(context).getString("license_expire_at", null);
        // Text shorter than 10 characters cannot hold a year-month-day date, so it counts as no
        // licence.
        if (expireAt == null || expireAt.length() < 10) {
            return -1;
        }
        try {
            // Only the date part is used, parsed as midnight in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long left = format.parse(expireAt.substring(0, 10)).getTime() - System.currentTimeMillis();
            // floorDiv rounds down: 36 hours left gives 1, 12 hours left gives 0, and 12 hours
            // past gives -1, where plain division would give 0.
            return (int) Math.floorDiv(left, TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            logErrorMsg("bad licence expiry " + expireAt, TAG, e);
            return -1;
        }
    }

    public static boolean isValidRecurringSubscription(Context context) {
        // Both must hold: the last report had a subscription, and the expiry is not yet past,
        // where 0 days, meaning less than a day left, still counts.
        return prefs(context).getBoolean("license_subscribed", false) && getLicenseDays(context) >= 0;
    }

    public static void setInAppSubscriptionNotificationFailed(Context context, boolean failed) {
        // KPSBServerUtils sets this when a subscription report fails and clears it when one
        // succeeds.
        prefs(context).edit().putBoolean("subscription_notification_failed", failed).apply();
    }

    public static boolean isInAppSubscriptionNotificationFailed(Context context) {
        return prefs(context).getBoolean("subscription_notification_failed", false);
    }

    public static void trackThings(String screen, Context context) {
        // Recording the context here lets trackEvents send from now on.
        appContext = context.getApplicationContext();
        // Screens go to the app tracker, events to the global tracker and purchases to the
        // ecommerce tracker.
        Tracker tracker = GlobalDataHolder.GetInstance(context).getTracker(GlobalDataHolder.TrackerName.APP_TRACKER, context);
        tracker.setScreenName(screen);
        tracker.send(hit("screenview", screen, null));
    }

    /** Events go to the global tracker once a screen has been tracked. */
    public static void trackEvents(String event, String[] params) {
        // The context is also recorded by any preference accessor, so events are only dropped
        // while neither has run.
        if (appContext == null) {
            return;
        }
        GlobalDataHolder.GetInstance(appContext).getTracker(GlobalDataHolder.TrackerName.GLOBAL_TRACKER, appContext)
                .send(hit("event", event, Arrays.toString(params)));
    }

    public static void logPurchaseEvent(double amount, String sku, String category, String currency, Context context) {
        // The category is the hit's name and the SKU its detail; the amount is sent as its decimal
        // text together with the currency.
        Map<String, String> hit = hit("transaction", category, sku);
        hit.put("revenue", String.valueOf(amount));
        hit.put("currency", currency);
        GlobalDataHolder.GetInstance(context).getTracker(GlobalDataHolder.TrackerName.ECOMMERCE_TRACKER, context)
                .send(hit);
    }

    private static Map<String, String> hit(String type, String name, String detail) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", type);
        hit.put("name", name);
        // A null detail leaves the key out of the map rather than storing null.
        if (detail != null) {
            hit.put("detail", detail);
        }
        return hit;
    }
}
