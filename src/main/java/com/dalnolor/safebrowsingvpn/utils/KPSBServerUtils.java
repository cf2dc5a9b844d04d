/*
 * Reports a purchase to the licence server and then reads the account's licences back into
 * Utility's preferences. The licence client id and secret come from string resources, the server
 * base address from ServerUtils and the account from the stored sign-in e-mail. The report has
 * three forms, picked by SKU: make-forever, a recurring subscription that also updates the stored
 * "notification failed" flag, and a plain licence update carrying the stored order JSON. Whenever
 * the server accepts a report, the licences are read back, and the caller's callback is then told
 * true even if that read fails.
 */
package com.dalnolor.safebrowsingvpn.utils;

import android.app.Activity;
import android.content.Context;

import com.dalnolor.safebrowsingvpn.R;

import java.util.List;

import license.Credentials;
import license.LicenseFetcher;
import license.LicenseRequests;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import skus.SkuChecker;

/**
 * Calls to the app's licence server.
 */
public class KPSBServerUtils {
    private static final String TAG = "KPSBServerUtils";

    public static class Licensing {

        /**
         * Tells the caller whether the server accepted the purchase report.
         */
        public interface Callback {
            void onResult(boolean success);
        }

        /**
         * Reports a bought SKU for the signed-in account: the lifetime licence is made forever, a
         * subscription is sent with its stored order, and any other licence is updated with its
         * type. Once the server accepts, the account's licences are read back and kept. The
         * callback gets true only when the server accepted the report.
         */
        public static void notifyServerLicense(Activity activity, String sku, int type, Callback callback) {
            Context context = activity.getApplicationContext();
            // The credentials are made up of the server base address and the licence client id and
            // secret kept as string resources.
            Credentials credentials = new Credentials(ServerUtils.getServerUrl(context),
                    context.getString(R.string.license_client_id), context.getString(R.string.license_client_secret));
            // The account is the e-mail stored after sign-in; getKPSBEmail returns the same value
            // as getUserEmail.
            String accountId = Utility.getKPSBEmail(context);
            try {
                // The SKU is compared without regard to case, so any capitalisation of the
                // lifetime SKU takes the make-forever path.
                if (sku.equalsIgnoreCase("com.dalnolor.kpsb.android.unlimited.license")) {
                    LicenseRequests.makeForever(credentials, accountId, sku,
                            reportCallback(context, credentials, accountId, callback));
                } else if (SkuChecker.isSubscriptionSku(sku, context)) {
                    LicenseRequests.createRecurring(credentials, accountId, sku, orderJson(context), new LicenseFetcher.RecurringCallback() {
                        @Override
                        public void onFailure(Exception exception) {
                            // The flag is set on failure and cleared on success, so
                            // isInAppSubscriptionNotificationFailed shows whether the last
                            // subscription report got through.
                            Utility.setInAppSubscriptionNotificationFailed(context, true);
                            reportFailed(exception, callback);
                        }

                        @Override
                        public void onResponse(Response response) {
                            // Only the status matters here, so the response is closed before the
                            // licences are read back.
                            response.close();
                            Utility.setInAppSubscriptionNotificationFailed(context, false);
                            fetchLicenses(context, credentials, accountId, callback);
                        }
                    });
                } else {
                    // The stored order JSON, or an empty object, gets a "type" field with the
                    // given licence type before it is sent.
                    LicenseRequests.updateLicense(credentials, accountId, sku, orderJson(context).put("type", type),
                            reportCallback(context, credentials, accountId, callback));
                }
            } catch (Exception e) {
                // A stored order that is not valid JSON, or anything else thrown while the request
                // is being built, ends as a false result.
                reportFailed(e, callback);
            }
        }

        /**
         * Shared by the make-forever and update paths: a failure reports false, and a response is
         * closed and followed by a read-back of the licences.
         */
        private static LicenseFetcher.LicenseCallback reportCallback(Context context, Credentials credentials,
                                                                     String accountId, Callback callback) {
            return new LicenseFetcher.LicenseCallback() {
                @Override
                public void onFailure(Exception exception) {
                    reportFailed(exception, callback);
                }

                @Override
                public void onResponse(Response response) {
                    response.close();
                    fetchLicenses(context, credentials, accountId, callback);
                }
            };
        }

        /**
         * An empty object when no order is stored; malformed stored text throws JSONException,
         * which notifyServerLicense catches.
         */
        private static JSONObject orderJson(Context context) throws JSONException {
            String json = Utility.getInAppOrderJson(context);
            return json == null ? new JSONObject() : new JSONObject(json);
        }

        private static void reportFailed(Exception exception, Callback callback) {
            // Utility.logErrorMsg also appends this to the app's error log file.
            Utility.logErrorMsg("licence report refused", TAG, exception);
            callback.onResult(false);
        }

        /**
         * The report was already accepted, so the result is true whether or not the licences can
         * be read; only success replaces the stored licence state.
         */
        private static void fetchLicenses(Context context, Credentials credentials, String accountId, Callback callback) {
            LicenseRequests.fetchAccountLicenses(credentials, accountId, new LicenseFetcher() {
                @Override
                public void onFailure(Exception exception) {
                    Utility.logErrorMsg("licences not read back", TAG, exception);
                    callback.onResult(true);
                }

                @Override
                public void onSuccess(List licenses) {
                    Utility.setLicenses(context, licenses);
                    callback.onResult(true);
                }
            });
        }
    }
}
