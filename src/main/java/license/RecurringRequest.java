/*
 * Builds a POST to recurring/accountId/productId that carries the given JSONObject as a UTF-8 JSON
 * body, together with the client headers.
 */
package license;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class RecurringRequest extends BaseRequest {
  String accountId;
  
  JSONObject body;
  
  String productId;
  
  RecurringRequest(Credentials credentials, String accountId, String productId, JSONObject body) {
    super(credentials);
    this.accountId = accountId;
    this.productId = productId;
    this.body = body;
  }
  
  Request buildRequest() {
    HttpUrl.Builder urlBuilder = HttpUrl.get(this.credentials.baseUrl).newBuilder();
    // The JSONObject is turned into a string when the request is built, so later changes to it do
    // not affect this request; a null body throws here.
    RequestBody requestBody = RequestBody.create(BaseRequest.jsonMediaType, this.body.toString());
    // Path is recurring, account, product; post sets the body and method.
    urlBuilder.addPathSegment("recurring").addPathSegment(this.accountId).addPathSegment(this.productId);
    return (new Request.Builder()).url(urlBuilder.build()).headers(createHeaders()).post(requestBody).build();
  }
}
