/*
 * Adds only a bearer Authorization header to each request; unlike AuthInterceptor, it sets no
 * User-Agent.
 */
package vn.belretro.app360.sdk.scopedid;

import retrofit.RequestInterceptor;

final class BearerInterceptor implements RequestInterceptor {
  final String token;

  BearerInterceptor(String token) {
    this.token = token;
  }

  @Override public void intercept(RequestFacade request) {
    request.addHeader("Authorization", "Bearer " + token);
  }
}
