package vn.belretro.app360.sdk.scopedid;

/**
 * A social account linked to the scoped user, as read from its social_identities.
 */
public class Profile {
  final String provider;
  final String name;
  final String picture;
  final String accessToken;

  Profile(String provider, String name, String picture, String accessToken) {
    this.provider = provider;
    this.name = name;
    this.picture = picture;
    this.accessToken = accessToken;
  }

  public String getProvider() {
    return provider;
  }

  public String getName() {
    return name;
  }

  public String getPicture() {
    return picture;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
