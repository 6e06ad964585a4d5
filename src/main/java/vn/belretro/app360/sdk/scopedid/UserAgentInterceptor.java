/*
 * Adds only a User-Agent header; App360Service uses it for clients built while no session token
 * exists.
 */
package vn.belretro.app360.sdk.scopedid;

import retrofit.RequestInterceptor;

final class UserAgentInterceptor implements RequestInterceptor {
    final String userAgent;

    UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

  @Override public void intercept(RequestInterceptor.RequestFacade request) {
    request.addHeader("User-Agent", userAgent);
  }
}
