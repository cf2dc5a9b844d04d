/*
 * Builds a POST to license/accountId/productId/make-forever with the client headers and an empty
 * JSON body.
 */
package license;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class MakeForeverRequest extends BaseRequest {
  /**
   * Same media type as BaseRequest.jsonMediaType, declared a second time here.
   */
  public static final MediaType jsonMediaType2 = MediaType.get("application/json; charset=utf-8");
  
  String accountId;
  
  String productId;
  
  MakeForeverRequest(Credentials credentials, String accountId, String productId) {
    super(credentials);
    this.accountId = accountId;
    this.productId = productId;
  }
  
  Request buildRequest() {
    HttpUrl.Builder urlBuilder = HttpUrl.get(this.credentials.baseUrl).newBuilder();
    // OkHttp rejects a POST with a null body, so an empty body is sent instead.
    RequestBody requestBody = RequestBody.create(jsonMediaType2, "");
    urlBuilder.addPathSegment("license").addPathSegment(this.accountId).addPathSegment(this.productId).addPathSegment("make-forever");
    return (new Request.Builder()).url(urlBuilder.build()).headers(createHeaders()).method("POST", requestBody).build();
  }
}
