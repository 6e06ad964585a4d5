/*
 * Bridges the Retrofit update-URL response to the App360Callback given to App360SDK.getUpdateUrl.
 * A parsed UpdateUrl reaches onSuccess through deliverUpdateUrl, and the HTTP response itself is
 * ignored.
 */
package vn.belretro.app360.sdk;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.callback.App360Callback;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;

final class UpdateUrlCallback implements Callback<UpdateUrl> {
    final App360Callback callback;

    UpdateUrlCallback(App360Callback callback) {
        this.callback = callback;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // The caller receives the cause of the Retrofit error, not the RetrofitError itself.
        callback.onFailure(retrofitError.getCause());
    }

    @Override
    public void success(UpdateUrl url, Response response) {
        deliverUpdateUrl(url, response);
    }

    public void deliverUpdateUrl(UpdateUrl url, Response response) {
        callback.onSuccess(url);
    }
}
