/*
 * Static helpers that read and write single values by key, either in the app's private
 * SharedPreferences file or in SecurePreferences built on the application context. Each call opens
 * its store again, and every setter writes one key and commits synchronously before returning. The
 * constants name the keys the app stores. Readers fall back to the given default, or to null or
 * false, when a key is absent.
 */
package com.cytalix.app.components;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicSettings {
	public static final String SETTING_LANGUAGE_VERSION = "lang_version";
	public static final String SETTING_CACHE_VERSION = "cache_version";
	
	public static final String SETTING_LANGUAGE = "curr_language";
	
	public static final String SETTING_LATEST_MATCHWEEK_POPUP = "latest_mw_popup";
	
	public static final String SETTING_NOTIFICATIONS = "notifications";
	
	public static final String SETTING_TEAM_NAME = "team_name";
	public static final String SETTING_PHONE = "phone_num";
	
	public static final String SETTING_INSTALL_REFERRER = "install_referrer";
	public static final String SETTING_INSTALL_REFERRER_LEAGUE_INVITE = "install_referrer_league_invite";
 
	
	//################################ GET  METHODS ##################
	public static int getSharedPreferenseInt(String settingKey, int defaultValue, Context context){
		// Returns defaultValue when the key is absent.
		SharedPreferences settings = getSharedPreferences( context );

		return settings.getInt(settingKey, defaultValue);
	}
	
	public static double getSharedPreferenseDouble(String settingKey,  double defaultValue, Context context){
		SharedPreferences settings = getSharedPreferences(context);

		// Doubles are stored as floats, so a round trip loses precision; for example, 0.1 comes
		// back as about 0.10000000149.
		return settings.getFloat(settingKey, (float)defaultValue);
	}
	
	public static String getSharedPreferenseString(String settingKey, String defaultValue, Context context){
		SharedPreferences settings = getSharedPreferences( context );

		return settings.getString(settingKey, defaultValue);
	}
	
	public static String getSharedPreferenseString(String settingKey,  Context context){
		SharedPreferences settings = getSharedPreferences( context );

		// Returns null when the key is absent.
		return settings.getString(settingKey, null);
	}
	
	public static Boolean getSharedPreferenseBoolean(String settingKey,  Context context){
		SharedPreferences settings = getSharedPreferences( context );

		// Absent keys read as false, so false and unset cannot be told apart.
		return settings.getBoolean(settingKey, false);
	}
	
	//################################ SECURE GET ################
	public static final String SECURE_SETTING_ACCESS_TOKEN = "access_token";
	
	public static String getSecurePreferenseString(String settingKey,  Context context){
		SecurePreferences  secsettings = getSecurePreferences( context );
		
		// Returns null when the key is absent.
		return secsettings.getString(settingKey, null);
	}
	
	public static Boolean getSecurePreferenseBoolean(String settingKey,  Context context){
		SecurePreferences  secsettings = getSecurePreferences( context );

		return secsettings.getBoolean(settingKey, false);
	}
	

	//#################### PRIVATE SERVICE METHODS  ###########################
	private static SharedPreferences getSharedPreferences(Context context) {
		// One file per app, named after the package; MODE_PRIVATE limits access to this app.
		return (SharedPreferences) context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	private static SecurePreferences getSecurePreferences(Context context) {
		// A new SecurePreferences object is created on every call. The application context is used
		// so no Activity is held.
		return (SecurePreferences) new SecurePreferences(context.getApplicationContext());
	}
	
	//########################## SET METHODS ###############################	
	public static void setSharedPreferenseString(String settingKey, String settingValue, Context context){
		SharedPreferences settings = getSharedPreferences( context );

	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(settingKey, settingValue);
	    // commit blocks until the value is written, so a read right after this sees it.
	    editor.commit();
	}
	
	public static void setSharedPreferenseInt(String settingKey, int settingValue, Context context){
		SharedPreferences settings = getSharedPreferences( context );

	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(settingKey, settingValue);
	    editor.commit();
	}
	
	public static void setSharedPreferenseDouble(String settingKey, double settingValue, Context context){
		SharedPreferences settings = getSharedPreferences( context );

	    SharedPreferences.Editor editor = settings.edit();
	    // Narrowed to float, matching getSharedPreferenseDouble.
	    editor.putFloat(settingKey, (float)settingValue);
	    editor.commit();
	}
	
	public static void setSharedPreferenseBoolean(String settingKey, Boolean settingValue, Context context){
		SharedPreferences settings = getSharedPreferences( context );

	    SharedPreferences.Editor editor = settings.edit();
	    // settingValue is unboxed here, so passing null throws NullPointerException.
	    editor.putBoolean(settingKey, settingValue);
	    editor.commit();
	}
	
	
	//################# SECURE SET ####################################
	public static void setSecurePreferenseString(String settingKey, String settingValue, Context context){
		// SecurePreferences is assigned to SharedPreferences, so it exposes the same editor API
		// used by the plain setters.
		SharedPreferences settings = getSecurePreferences( context );

	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(settingKey, settingValue);
	    editor.commit();
	}
		
	public static void setSecurePreferenseBoolean(String settingKey, Boolean settingValue, Context context){
			SharedPreferences settings = getSecurePreferences( context );

		    SharedPreferences.Editor editor = settings.edit();
		    // As in the plain setter, a null Boolean fails on unboxing.
		    editor.putBoolean(settingKey, settingValue);
		    editor.commit();
	}
}
