/*
 * Builds a POST to license/accountId/productId with the given JSON body and the client headers; it
 * differs from RecurringRequest only in the first path segment.
 */
package license;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class UpdateLicenseRequest extends BaseRequest {
  String accountId;
  
  JSONObject body;
  
  String productId;
  
  UpdateLicenseRequest(Credentials credentials, String accountId, String productId, JSONObject body) {
    super(credentials);
    this.accountId = accountId;
    this.productId = productId;
    this.body = body;
  }
  
  Request buildRequest() {
    // The body is serialized before the base URL is parsed, so a null body throws even when the
    // URL is valid.
    RequestBody requestBody = RequestBody.create(BaseRequest.jsonMediaType, this.body.toString());
    HttpUrl.Builder urlBuilder = HttpUrl.get(this.credentials.baseUrl).newBuilder();
    urlBuilder.addPathSegment("license").addPathSegment(this.accountId).addPathSegment(this.productId);
    return (new Request.Builder()).url(urlBuilder.build()).headers(createHeaders()).post(requestBody).build();
  }
}
