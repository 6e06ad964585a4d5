package vn.belretro.app360.sdk.scopedid;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ScopedUser {

  interface ScopedUserCallback {
    void onSuccess2();

    void onFailure2(Exception ex);
  }

  private static final String TAG = ScopedUser.class.getName();

  private static ScopedUserService service;

  static ScopedUser currentUser;

  /**
   * Clears the cached ScopedUser object and all references to it.
   */
  public static void clearUser() {
    if (currentUser != null) {
      currentUser.token = null;
      currentUser.userData = null;
      currentUser = null;
    }
  }

  /**
   * Gets the currently logged in ScopedUser or null, if none exists.
   */
  public static ScopedUser getCurrentUser() {
    return currentUser;
  }

  public static void initialize(String token, ScopedUserCallback listener) {
    RequestInterceptor interceptor = new BearerInterceptor(token);
    RestAdapter adapter = new RestAdapter.Builder()
        .setEndpoint(Constants.SCOPED_ID_BASE_URL)
        .setRequestInterceptor(interceptor)
        .build();
    service = adapter.create(ScopedUserService.class);
    service.fetchUser("me", new ScopedUserLoadCallback(token, listener));
  }

  private String token;

  ScopedUserService.ScopedUser userData;

  Profile facebookProfile, googleProfile;

  List<String> changedKeys;

  ScopedUser(String token, ScopedUserService.ScopedUser userData) {
    this.token = token;
    this.userData = userData;
    changedKeys = new ArrayList<>();
  }

  /**
   * Access the given key from the user object.
   *
   * @return the value cast to a string.
   * @throws IllegalArgumentException if you try to access a key prefixed by "_"
   */
  public String get(String key) {
    if (key.startsWith("_")) {
      throw new IllegalArgumentException("Cannot get key starting with underscore '_'");
    }

    return (String) userData.get(key);
  }

  public String getChannel() {
    Map<String, String> metadata = (Map<String, String>) userData.get("_metadata");
    return metadata.get("channel");
  }

  public Profile getFacebookProfile() {
    return facebookProfile;
  }

  public Profile getGoogleProfile() {
    return googleProfile;
  }

  public String getId() {
    return userData.getScopedId();
  }

  public String getSubChannel() {
    Map<String, String> metadata = (Map<String, String>) userData.get("_metadata");
    return metadata.get("sub_channel");
  }

  public String getToken() {
    return token;
  }

  private void linkSocial(String name, String accessToken, SaveCallback listener) {
    String jsonData =
        String.format("{social_identities: {%s: {access_token: %s}}}", name,
            JSONObject.quote(accessToken));
    Map<String, Object> data = new Gson().fromJson(jsonData, new ScopedUserTypeToken(this).getType());
    service.updateUser("me", data, new ScopedUserLinkCallback(this, listener));
  }

  public void linkFacebook(String accessToken, SaveCallback listener) {
    linkSocial("facebook", accessToken, listener);
  }

  public void linkGoogle(String accessToken, SaveCallback listener) {
    linkSocial("google", accessToken, listener);
  }

  /**
   * Sets the given key on the user object. Changes will only be reflected locally until {@code
   * save()} is called.
   *
   * @param key   Key to set.
   * @param value the string to store.
   * @throws IllegalArgumentException if you try to access a key prefixed by "_"
   */
  public void put(String key, String value) {
    if (key.startsWith("_")) {
      throw new IllegalArgumentException("Cannot set key starting with underscore '_'");
    }

    userData.put(key, value);
    changedKeys.add(key);
  }

  public void save(SaveCallback listener) {
    service.updateUser("me", buildChangedData(), new ScopedUserSaveCallback(this, listener));
  }

  private HashMap<String, Object> buildChangedData() {
    HashMap<String, Object> changedData = new HashMap<>();
    for (String s : changedKeys) {
      changedData.put(s, userData.get(s));
    }
    return changedData;
  }

  private void unlinkSocial(String name, SaveCallback listener) {
    linkSocial(name, "", listener);
  }

  public void unlinkFacebook(SaveCallback listener) {
    unlinkSocial("facebook", listener);
  }

  public void unlinkGoogle(SaveCallback listener) {
    unlinkSocial("google", listener);
  }
}
