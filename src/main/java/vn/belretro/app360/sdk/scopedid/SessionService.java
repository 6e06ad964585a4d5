/*
 * Declares the session create and fetch calls, and the Session payload they send and receive. A
 * Session is built either from a scoped id, with _id set equal to it, or from one social
 * provider's access token. Both forms attach channel and campaign metadata from App360Properties.
 * The factory authenticates with the app id and secret over Basic auth. Unlike App360Service, its
 * Gson has no naming policy, so the fields keep their snake_case names as JSON keys.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import vn.belretro.app360.sdk.scopedid.data.App360Properties;
import vn.belretro.app360.sdk.scopedid.data.Campaign;
import vn.belretro.app360.sdk.scopedid.data.DateDeserializer;

public interface SessionService {
  @POST("/sessions/") void createSession(@Body Session session, Callback<Session> callback);

  @GET("/sessions/{session_id}") void getSession(@Path("session_id") String sessionId,
                                                 Callback<Session> callback);

  class Session {
    /**
     * Doubles as the session token: SessionManager stores it, and App360Service sends it as the
     * bearer token.
     */
    String _id;

    String scoped_id;

    boolean is_valid;

    Map<String, Map<String, String>> social_identities;

    Map<String, String> _metadata;

    /**
     * Filled from responses by DateDeserializer; requests built here leave ctime and etime null.
     */
    Date ctime;

    Date etime;

    public Session(Context context) throws IOException {
      this(context, null);
    }

    public Session(Context context, String scoped_id) throws IOException {
      // A blank scoped_id is replaced by a random UUID
      if (TextUtils.isEmpty(scoped_id)) {
        // For example, createSession with a null or empty id sends a fresh random UUID as both
        // scoped_id and _id.
        this.scoped_id = UUID.randomUUID().toString();
      } else {
        this.scoped_id = scoped_id;
      }
      this._id = this.scoped_id; // Always use same IDs
      this.buildMetaData(context);
    }

    /**
     * Leaves scoped_id and _id null. For provider facebook, social_identities becomes {facebook:
     * {access_token: <token>}}.
     */
    public Session(Context context, String socialName, String accessToken) throws IOException {
      Map<String, String> properties = new HashMap<>();
      properties.put("access_token", accessToken);

      social_identities = new HashMap<>();
      social_identities.put(socialName, properties);
      this.buildMetaData(context);
    }

    /**
     * Copies three build values and five utm values into _metadata; a campaign value that is null
     * is stored as null.
     */
    private void buildMetaData(Context context) throws IOException {
      App360Properties prop = App360Properties.getProperties(context);
      Campaign campaign = prop.getCampaign();

      _metadata = new HashMap<>();
      _metadata.put("channel", prop.getChannel());
      _metadata.put("sub_channel", prop.getSubChannel());
      _metadata.put("utm_origin", prop.getUtmOrigin());

      _metadata.put("utm_source", campaign.getUtmSource());
      _metadata.put("utm_medium", campaign.getUtmMedium());
      _metadata.put("utm_campaign", campaign.getUtmCampaign());
      _metadata.put("utm_term", campaign.getUtmTerm());
      _metadata.put("utm_content", campaign.getUtmContent());
    }

    @Override public String toString() {
      return String.format("[id=%s…, scoped_id=%s…, ctime=%s, etime=%s]", _id, scoped_id, ctime,
          etime);
    }
  }

  class Factory {

    /**
     * Creates Retrofit SessionService.
     *
     * @return a service authenticated with the app credentials
     */
    public static SessionService create2(String appId, String appSecret) {
      // Each call builds a new client, and SessionManager.getSession rebuilds it every time it
      // runs.
      RequestInterceptor interceptor = new BasicAuthInterceptor(appId, appSecret);
      Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
      Converter converter = new GsonConverter(gson);
      RestAdapter endpoint = new RestAdapter.Builder()
          .setEndpoint(Constants.SCOPED_ID_BASE_URL)
          .setRequestInterceptor(interceptor)
          .setConverter(converter)
          .build();
      return endpoint.create(SessionService.class);
    }
  }
}
