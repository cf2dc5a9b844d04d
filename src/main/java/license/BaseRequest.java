/*
 * Base for the license requests: holds the credentials and builds the client id and secret headers
 * that each subclass attaches.
 */
package license;

import okhttp3.Headers;
import okhttp3.MediaType;

abstract class BaseRequest {
  public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
  
  protected Credentials credentials;
  
  BaseRequest(Credentials credentials) {
    this.credentials = credentials;
  }
  
  /**
   * Headers.Builder.add rejects a null value, so clientId and clientSecret must be set before any
   * request is built.
   */
  Headers createHeaders() {
    return (new Headers.Builder()).add("x-kwl-client-id", this.credentials.clientId)
      .add("x-kwl-client-secret", this.credentials.clientSecret)
      .build();
  }
}
