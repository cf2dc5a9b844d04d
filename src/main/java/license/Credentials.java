package license;

/**
 * Where the licence server is and how this app identifies itself to it.
 */
public class Credentials {
  /**
   * These fields are package-private, so only classes in the license package read them.
   */
  String baseUrl;

  String clientId;

  String clientSecret;

  public Credentials(String baseUrl, String clientId, String clientSecret) {
    this.baseUrl = baseUrl;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }
}
