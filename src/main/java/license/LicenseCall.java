/*
 * Wraps the enqueued OkHttp Call that each LicenseRequests method returns to its caller.
 */
package license;

import okhttp3.Call;

public class LicenseCall {
  Call call;
  
  LicenseCall(Call call) {
    this.call = call;
  }
}
