/*
 * Turns OkHttp callbacks into main-thread results for license requests. A LicenseFetcher subclass
 * supplies onSuccess and onFailure. createCallback returns a Callback that, on a successful
 * response, reads the body, parses it as a JSON array of licenses or as one license object, and
 * posts the list to onSuccess on the main thread. Transport errors, unsuccessful status codes and
 * parse failures go to onFailure, also on the main thread. The nested LicenseCallback and
 * RecurringCallback run the same status check but pass the unread Response to onResponse on the
 * OkHttp callback thread; only their failures are posted to the main thread.
 */
package license;

import android.os.Handler;
import android.os.Looper;

import b8.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LicenseFetcher {
  /**
   * A new Handler on the main looper is made for each post, so the runnable is queued and runs
   * after the caller returns, never inline.
   */
  private static final void runOnMainThread(Runnable runnable) {
    (new Handler(Looper.getMainLooper())).post(runnable);
  }
  
  /**
   * The four keys read outside the try are required, so a missing one throws JSONException to the
   * caller; name, id, account_id and license_data are optional, and a failure there is only logged
   * while the fields already set are kept.
   */
  private License2 parseLicense(JSONObject json) throws JSONException {
    License2 license = new License2();
    license.setProductId(json.getString("product_id"));
    license.setIsForever(json.getString("is_forever"));
    license.setIsSubscribed(json.getString("is_subscribed"));
    license.setExpireAt(json.getString("expire_at"));
    try {
      license.setName(json.getString("name"));
      license.setId(json.getString("id"));
      license.setAccountId(json.getString("account_id"));
      // isNull is true for both a missing key and a JSON null, so in either case the voucher
      // fields stay null and the method only logs.
      if (!json.isNull("license_data")) {
        // json now points at the nested object, so the voucher keys are read from license_data,
        // not from the top level.
        json = json.getJSONObject("license_data");
        license.setVoucherId(json.getString("voucherId"));
        license.setVoucherName(json.getString("voucherName"));
      } else {
        Logger.debug("License Data is null", "LicenseFetcherResponseCallBack");
      } 
    } catch (Exception exception) {
      Logger.error("Failed to parse license_data", "LicenseFetcherResponseCallBack", exception);
    } 
    return license;
  }
  
  Callback createCallback() {
    return new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
          try {
            if (response.isSuccessful()) {
              ArrayList<License2> licenses = new ArrayList();
              // string() reads the whole body and closes it, so the body can be read only once.
              String body = response.body().string();
              Logger.debug("License Response Data" + body, "LicenseFetcherResponseCallBack");
              // the response holds either a list of licenses or a single license
              JSONArray array = null;
              JSONObject object = null;
              try {
                // A body that is not an array is parsed again as an object; if that also fails,
                // the JSONException reaches the outer catch and goes to onFailure.
                array = new JSONArray(body);
              } catch (JSONException e) {
                object = new JSONObject(body);
              } 
              // An empty array yields an empty list, which still goes to onSuccess.
              if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                  JSONObject item = array.getJSONObject(i);
                  // A missing required key in any item aborts the whole response, so no partial
                  // list is delivered.
                  licenses.add(LicenseFetcher.this.parseLicense(item));
                } 
              } else if (object != null) {
                licenses.add(LicenseFetcher.this.parseLicense(object));
              } 
              LicenseFetcher.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                      LicenseFetcher.this.onSuccess(licenses);
                    }
                  });
            } else {
              Logger.debug("Failed to get license. Unexpected code " + response, "LicenseFetcherResponseCallBack");
              // Thrown so that an unsuccessful status code reaches onFailure through the same
              // catch as parse errors.
              throw new IOException("Unexpected code " + response);
            } 
          } catch (Exception exception) {
            // Both the onFailure call and the log run on the main thread, with onFailure first.
            LicenseFetcher.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    LicenseFetcher.this.onFailure(exception);
                    Logger.error("Failed to get license", "LicenseFetcherResponseCallBack", exception);
                  }
                });
          } 
        }
        
        @Override
        public void onFailure(Call call, IOException exception) {
          LicenseFetcher.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                  LicenseFetcher.this.onFailure(exception);
                  Logger.error("Failed to get license", "LicenseFetcherResponseCallBack", exception);
                }
              });
        }
      };
  }
  
  public abstract void onFailure(Exception exception);
  
  /**
   * Receives a raw List holding License2 objects and is called on the main thread.
   */
  public abstract void onSuccess(List licenses);
  
  /**
   * Used by makeForever and updateLicense; the subclass gets the successful Response on the OkHttp
   * callback thread, not the main thread.
   */
  public static abstract class LicenseCallback {
    Callback createCallback() {
      return new Callback() {
          @Override
          public void onResponse(Call call, Response response) {
            try {
              if (response.isSuccessful()) {
                // If the subclass's onResponse throws, the catch below passes that exception to
                // its onFailure on the main thread.
                LicenseFetcher.LicenseCallback.this.onResponse(response);
              } else {
                throw new IOException("Unexpected code " + response);
              } 
            } catch (Exception exception) {
              LicenseFetcher.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                      LicenseFetcher.LicenseCallback.this.onFailure(exception);
                    }
                  });
            } 
          }
          
          @Override
          public void onFailure(Call call, IOException exception) {
            LicenseFetcher.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    LicenseFetcher.LicenseCallback.this.onFailure(exception);
                  }
                });
          }
        };
    }
    
    public abstract void onFailure(Exception exception);
    
    public abstract void onResponse(Response response);
  }
  
  /**
   * Works the same way as LicenseCallback and is used by createRecurring.
   */
  public static abstract class RecurringCallback {
    Callback createCallback() {
      return new Callback() {
          @Override
          public void onResponse(Call call, Response response) {
            try {
              if (response.isSuccessful()) {
                LicenseFetcher.RecurringCallback.this.onResponse(response);
              } else {
                throw new IOException("Unexpected code " + response);
              } 
            } catch (Exception exception) {
              LicenseFetcher.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                      LicenseFetcher.RecurringCallback.this.onFailure(exception);
                    }
                  });
            } 
          }
          
          @Override
          public void onFailure(Call call, IOException exception) {
            LicenseFetcher.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    LicenseFetcher.RecurringCallback.this.onFailure(exception);
                  }
                });
          }
        };
    }
    
    public abstract void onFailure(Exception exception);
    
    public abstract void onResponse(Response response);
  }
}
