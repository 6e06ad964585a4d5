/*
 * Adds a bearer Authorization header carrying the session token, plus a User-Agent header, to
 * every request of the client it is installed on.
 */
package vn.belretro.app360.sdk.scopedid;

import retrofit.RequestInterceptor;

final class AuthInterceptor implements RequestInterceptor {
    final String token;
    final String userAgent;

    AuthInterceptor(String token, String userAgent) {
        this.token = token;
        this.userAgent = userAgent;
    }

  @Override public void intercept(RequestInterceptor.RequestFacade request) {
    request.addHeader("Authorization", "Bearer " + token);
    request.addHeader("User-Agent", userAgent);
  }
}
