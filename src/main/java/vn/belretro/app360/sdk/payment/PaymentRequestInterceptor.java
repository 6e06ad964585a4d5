package vn.belretro.app360.sdk.payment;

import android.text.TextUtils;

import retrofit.RequestInterceptor;

import vn.belretro.app360.sdk.scopedid.ScopedUser;

/**
 * Sends the scoped user's token as a bearer token, as SignedHttpClient does.
 */
class PaymentRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Content-Language", "en-US");
        ScopedUser user = ScopedUser.getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            request.addHeader("Authorization", "Bearer " + user.getToken());
        }
    }
}
