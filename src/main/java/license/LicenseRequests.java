/*
 * Static entry points for the four license operations. Each method builds the matching request,
 * enqueues it on a new OkHttpClient and returns the Call wrapped in a LicenseCall. The method
 * returns as soon as the call is queued, and the result arrives later through the given callback
 * or fetcher.
 */
package license;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public abstract class LicenseRequests {
  public static LicenseCall makeForever(Credentials credentials, String accountId, String productId, LicenseFetcher.LicenseCallback callback) {
    // buildRequest throws before anything is enqueued if the base URL is invalid or a required
    // header value is null.
    Request request = (new MakeForeverRequest(credentials, accountId, productId)).buildRequest();
    // A new OkHttpClient per call means no connection pool or dispatcher is shared between these
    // requests.
    Call call = (new OkHttpClient()).newCall(request);
    call.enqueue(callback.createCallback());
    return new LicenseCall(call);
  }
  
  public static LicenseCall fetchAccountLicenses(Credentials credentials, String accountId, LicenseFetcher fetcher) {
    Request request = (new AccountLicensesRequest(credentials, accountId)).buildRequest();
    Call call = (new OkHttpClient()).newCall(request);
    // This is the only operation whose result is parsed into License2 objects; the other three
    // deliver the unread Response.
    call.enqueue(fetcher.createCallback());
    return new LicenseCall(call);
  }
  
  public static LicenseCall createRecurring(Credentials credentials, String accountId, String productId, JSONObject body, LicenseFetcher.RecurringCallback callback) {
    Request request = (new RecurringRequest(credentials, accountId, productId, body)).buildRequest();
    Call call = (new OkHttpClient()).newCall(request);
    call.enqueue(callback.createCallback());
    return new LicenseCall(call);
  }
  
  public static LicenseCall updateLicense(Credentials credentials, String accountId, String productId, JSONObject body, LicenseFetcher.LicenseCallback callback) {
    Request request = (new UpdateLicenseRequest(credentials, accountId, productId, body)).buildRequest();
    Call call = (new OkHttpClient()).newCall(request);
    call.enqueue(callback.createCallback());
    return new LicenseCall(call);
  }
}
