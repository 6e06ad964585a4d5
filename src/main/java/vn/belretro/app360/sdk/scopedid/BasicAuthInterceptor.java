/*
 * Signs each request with HTTP Basic authentication built from a client id and a client secret.
 */
package vn.belretro.app360.sdk.scopedid;

import android.util.Base64;

import retrofit.RequestInterceptor;

final class BasicAuthInterceptor implements RequestInterceptor {
  final String clientId;

  final String clientSecret;

  BasicAuthInterceptor(String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  @Override public void intercept(RequestFacade request) {
    String authToken = String.format("%s:%s", clientId, clientSecret);
    // NO_WRAP keeps the encoding on one line. For example, "abc" and "xyz" give "abc:xyz", which
    // encodes to YWJjOnh5eg==.
    String encodedAuthToken = Base64.encodeToString(authToken.getBytes(), Base64.NO_WRAP);
    request.addHeader("Authorization", "Basic " + encodedAuthToken);
  }
}
