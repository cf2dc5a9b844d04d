package license;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class MakeForeverRequest extends BaseRequest {
  public static final MediaType jsonMediaType2 = MediaType.f("application/json; charset=utf-8");
  
  String accountId;
  
  String productId;
  
  MakeForeverRequest(Credentials credentials, String accountId, String productId) {
    super(credentials);
    this.accountId = accountId;
    this.productId = productId;
  }
  
  Request buildRequest() {
    HttpUrl.Builder urlBuilder = HttpUrl.l(this.credentials.baseUrl).j();
    // The POST carries an empty JSON body; the action is fully given by the path.
    RequestBody requestBody = RequestBody.create(jsonMediaType2, "");
    // Path is license, account, product, make-forever.
    urlBuilder.a("license").a(this.accountId).a(this.productId).a("make-forever");
    return (new Request.Builder()).url(urlBuilder.b()).headers(createHeaders()).method("POST", requestBody).a();
  }
}
