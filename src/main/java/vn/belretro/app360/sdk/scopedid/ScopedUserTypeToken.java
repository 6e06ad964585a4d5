/*
 * Subclassing TypeToken lets Gson see Map<String, Object> at runtime; linkSocial passes this type
 * to fromJson.
 */
package vn.belretro.app360.sdk.scopedid;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ScopedUserTypeToken extends TypeToken<Map<String, Object>> {
    final ScopedUser user;

    ScopedUserTypeToken(ScopedUser user) {
        super();
        this.user = user;
    }
}
