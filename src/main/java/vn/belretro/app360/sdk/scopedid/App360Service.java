/*
 * Declares the installation and version endpoints of the scoped-id API as asynchronous Retrofit
 * calls, and builds clients for them. Factory.getService reads the current session at the moment
 * it is called and fixes that session's _id into the client as a bearer token. A client built
 * before any session exists therefore sends only a User-Agent header, and it must be rebuilt to
 * authenticate. Responses are parsed by Gson with snake_case field naming and a custom Date
 * deserializer.
 */
package vn.belretro.app360.sdk.scopedid;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.data.DateDeserializer;
import vn.belretro.app360.sdk.scopedid.data.Installation;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;
import vn.belretro.app360.sdk.scopedid.data.Version;

public interface App360Service {
  @POST("/installations/") void createInstallation(
      @Body Installation installation, Callback<Installation> callback);

  @PATCH("/installations/{uid}") void updateInstallation(@Path("uid") String uid,
      @Body Installation installation, Callback<Installation> callback);

  @GET("/installations/{uid}/update_url") void fetchUpdateUrl(@Path("uid") String uid,
                                                              Callback<UpdateUrl> callback);

  @GET("/versions/newest") void getNewestVersion(Callback<Version> callback);

  class Factory {

    /**
     * An absent session and a session with an empty _id are treated alike: both give a client
     * without an Authorization header.
     */
    public static App360Service getService() {
      SessionService.Session session = SessionManager.getCurrentSession();
      if (session == null || TextUtils.isEmpty(session._id)) {
        return createService("");
      } else {
        return createService(session._id);
      }
    }

    private static App360Service createService(String sessionToken) {
      RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(Constants.SCOPED_ID_BASE_URL);
      // Produces "app360/<SDK version> android/<Android version>", which either interceptor sends
      // on every request.
      String userAgent = String.format("app360/%s android/%s", App360SDK.getVersion(), DeviceHelper.getAndroidVersion());

      RequestInterceptor interceptor;
      if (TextUtils.isEmpty(sessionToken)) {
        interceptor = new UserAgentInterceptor(userAgent);
      } else {
        interceptor = new AuthInterceptor(sessionToken, userAgent);
      }
      builder.setRequestInterceptor(interceptor);

      // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as updateUrl to the JSON key
      // update_url, in both directions.
      Gson gson = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .registerTypeAdapter(Date.class, new DateDeserializer())
          .create();
      Converter converter = new GsonConverter(gson);
      builder.setConverter(converter);

      RestAdapter endpoint = builder.build();
      return endpoint.create(App360Service.class);
    }
  }
}
