/*
 * Declares the scoped-user endpoints: fetching a user by id and partially updating one, where the
 * shown callers pass "me".
 */
package vn.belretro.app360.sdk.scopedid;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.Path;

public interface ScopedUserService {
  @GET("/scoped_users/{scoped_id}") void fetchUser(@Path("scoped_id") String userId,
                                                   Callback<ScopedUser> callback);

  @PATCH("/scoped_users/{scoped_id}") void updateUser(@Path("scoped_id") String userId,
                                                      @Body Map<String, Object> user,
                                                      Callback<ScopedUser> callback);

  /**
   * A plain string-keyed map, so any JSON fields pass through untouched. getScopedId returns null
   * when scoped_id is absent.
   */
  @SuppressWarnings("serial")
class ScopedUser extends HashMap<String, Object> {
    public String getScopedId() {
      return (String) get("scoped_id");
    }
  }
}
