/*
 * Completes a save. On success it replaces the user's data with the server's response and clears
 * the pending changed keys. On failure the keys are kept, so a later save resends them.
 */
package vn.belretro.app360.sdk.scopedid;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ScopedUserSaveCallback implements Callback<ScopedUserService.ScopedUser> {

    final ScopedUser user;

    final SaveCallback callback;

    ScopedUserSaveCallback(ScopedUser user, SaveCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void success(ScopedUserService.ScopedUser userData, Response response) {
        onUserSaved(userData, response);
    }

    @Override public void failure(RetrofitError error) {
        callback.onFailure(error);
    }

    public void onUserSaved(ScopedUserService.ScopedUser userData, Response response) {
        this.user.userData = userData;
        // Cleared here so that the next save sends only keys put after this response.
        this.user.changedKeys.clear();
        this.callback.onSuccess();
    }
}
