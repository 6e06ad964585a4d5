/*
 * Turns the fetched user record into the process-wide current ScopedUser, attaches any Facebook
 * and Google profiles found under social_identities, and then notifies the listener. A failed
 * fetch only reaches the listener's failure method.
 */
package vn.belretro.app360.sdk.scopedid;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ScopedUserLoadCallback implements Callback<ScopedUserService.ScopedUser> {
    final String token;
    final ScopedUser.ScopedUserCallback listener;

    ScopedUserLoadCallback(String token, ScopedUser.ScopedUserCallback listener) {
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void success(ScopedUserService.ScopedUser userData, Response response) {
        onUserLoaded(userData, response);
    }

    @Override public void failure(RetrofitError error) {
        listener.onFailure2(error);
    }

    public void onUserLoaded(ScopedUserService.ScopedUser userData, Response response) {
        // Assigned before the profiles are attached. The listener is told only after both checks,
        // so it sees a complete user.
        ScopedUser.currentUser = new ScopedUser(token, userData);

        // Handle case where input is Facebook profile
        Map<String, Object> socialIdentities =
                (Map<String, Object>) userData.get("social_identities");
        // The response must carry a social_identities map. Gson delivers nested JSON objects as
        // maps, which is what lets these casts work.
        Map<String, String> fbInput =
                (Map<String, String>) socialIdentities.get("facebook");
        // A provider missing from social_identities leaves its profile null. For example, a record
        // with only a google entry sets googleProfile alone.
        if (fbInput != null) {
            ScopedUser.currentUser.facebookProfile =
                    new Profile("facebook", fbInput.get("name"),
                            fbInput.get("picture"),
                            fbInput.get("access_token"));
        }

        // Handle case where input is Google profile
        Map<String, String> ggInput =
                (Map<String, String>) ((Map<String, Object>) userData.get("social_identities")).get("google");
        if (ggInput != null) {
            ScopedUser.currentUser.googleProfile =
                    new Profile("google", ggInput.get("name"),
                            ggInput.get("picture"),
                            ggInput.get("access_token"));
        }

        listener.onSuccess2();
    }

}
