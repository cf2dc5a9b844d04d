/*
 * Builds a GET request to the base URL plus account/accountId/licenses, carrying the client
 * headers from BaseRequest.
 */
package license;

import okhttp3.HttpUrl;
import okhttp3.Request;

class AccountLicensesRequest extends BaseRequest {
  String accountId;
  
  AccountLicensesRequest(Credentials credentials, String accountId) {
    super(credentials);
    this.accountId = accountId;
  }
  
  Request buildRequest() {
    // HttpUrl.get throws IllegalArgumentException when baseUrl is not a valid http or https URL.
    HttpUrl.Builder urlBuilder = HttpUrl.get(this.credentials.baseUrl).newBuilder();
    urlBuilder.addPathSegment("account").addPathSegment(this.accountId).addPathSegment("licenses");
    return (new Request.Builder()).url(urlBuilder.build()).headers(createHeaders()).build();
  }
}
