/*
 * Runs at app launch and decides which screen follows. onStart requests translations, shows any
 * notifications stored in preferences, then checks the installed version code against the server's
 * and either offers an update or calls init. init makes sure a GCM token is stored and passes the
 * instance ID to Requests. It then fetches version settings and, for a first run without a
 * language or token, detects the language before calling completeInit. completeInit loads whatever
 * the shared CytaLixClient still lacks and routes to LoginActivity or, through loadTeamStatus, to
 * GameActivity. The stored token and app version live in one private preferences file shared by
 * the static helpers.
 */
package com.cytalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cytalix.app.async.GetCountryLanguageTask;
import com.cytalix.app.async.GetDefaultConfigurationTask;
import com.cytalix.app.async.GetVersionTask;
import com.cytalix.app.async.LanguageTranslationsTask;
import com.cytalix.app.async.TeamGetTeamStatusTask;
import com.cytalix.app.async.VersionAppTask;
import com.cytalix.app.async.WidgetsGetCountryListTask;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.io.Requests;
import com.cytalix.app.settings.Configuration;
import com.cytalix.app.settings.VersionSettings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * This activity is a launcher one
 * 
 */
public class SplashScreen extends Activity {
    
	/**
	 * Filled from the GetVersionTask result in init, only when that request returns no exception.
	 */
	VersionSettings mVersionSettings;

	Configuration mConfiguration;
	
    /**
     * Taken from EXTRA_GET_LANGUAGE in onCreate; when true and a configuration is already cached,
     * completeInit reloads translations before routing.
     */
    boolean mGetLanguage = false;

	/**
	 * When this extra is true, loadTeamStatus clears the show-points-after-signin flag on the
	 * loaded team status.
	 */
	public static final String EXTRA_SHOW_PICK_TEAM = "show_pick_team";
	private boolean mShowPickTeam;

	public static final String EXTRA_GET_LANGUAGE = "get_language";

	/**
	 * Set only by the update button, so the dialog's dismiss listener knows not to continue into
	 * init.
	 */
	private boolean updateApply = false;

	//region Google Cloud Messaging

	GoogleCloudMessaging gcm;
	static final String TAG = "SplashScreen";

	/**
	 * Preference keys for the GCM token and the version code it was saved under; the backend pair
	 * is read by isTokenRegisteredOnGCMBackend.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION_BACKEND = "appVersionBackend";
	static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REGISTER_ON_BACKEND = "register_on_backend";
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Every GCM value lives in one private file named after this class's simple name, so any
	 * Context reaches the same store.
	 */
	static SharedPreferences getGCMPreferences(Context context) {

		return context.getSharedPreferences(SplashScreen.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the current registration ID for application on GCM service. If
	 * result is empty, the registration ID is not found or application version
	 * has changed.
	 * 
	 * @return registration ID or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {

		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// A missing key comes back as the empty-string default and is treated as no registration.
		if (registrationId == null || registrationId == "") {
			Log.i(TAG, "Registration not found.");
			registrationId = "";
		} else {

			// The MIN_VALUE default means a token stored without a version never matches a real
			// version code. For example, a token saved at version 12 while the app is now at 13
			// yields "", so init registers again.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			Log.i("Registered version", registeredVersion + "");
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				registrationId = "";
			} else {
				Log.i("GCM registrationId", registrationId);
			}

		}

		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	static int getAppVersion(Context context) {
		// Looks up this app's own package; NameNotFoundException is rethrown unchecked.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability ava = GoogleApiAvailability.getInstance();
		int resultCode = ava.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false, so registerInBackground skips registration;
		// only user-resolvable errors get a dialog.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (ava.isUserResolvableError(resultCode)) {
				ava.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");

			}
			return false;
		}
		return true;
	}

	/**
	 * Check Token registration
	 */
	private boolean isTokenRegisteredOnGCMBackend() {
		// True only when the backend flag is set and the version stored under the backend key
		// equals the current version code. A flag saved at version 12 reads as false once the app
		// is at 13.
		final SharedPreferences prefs = getGCMPreferences(this);
		boolean res = prefs.getBoolean(PROPERTY_REGISTER_ON_BACKEND, false);
		if (res == false) {
			return false;
		}

		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION_BACKEND,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(this);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return false;
		}

		return true;
	}
	
	/**
	 * Registers the device for GCM in the background and stores the token
	 */
	private void registerInBackground() {
		// Registration runs only when Play Services reports SUCCESS.
		if (checkPlayServices()) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {

				String msg = "";
				try {
					// The GoogleCloudMessaging instance is created once and kept in the field for
					// later runs.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(SplashScreen.this);
					}
					InstanceID iid = InstanceID.getInstance(getApplicationContext());
					Log.i("UNIQUE ID", "" + iid.getId());

					// getToken is a blocking network call, which is why it runs in doInBackground;
					// the sender ID comes from string resources.
					String regid = iid.getToken(getString(R.string.gcm_defaultSenderId),
							GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
					msg = "Device registered, registration ID=" + regid;
					Log.i("GCM", msg);

					// Persist the regID - no need to register again.
					storeRegistrationId(SplashScreen.this, regid);
				} catch (IOException ex) {
					// On IOException nothing is stored, so the next init again finds an empty ID
					// and retries.
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				Log.d(TAG, msg);
				return msg;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (!isTokenRegisteredOnGCMBackend()) {
				}
			}

			// Saves the token together with the current version code, so getRegistrationId can
			// discard it after an upgrade; commit writes synchronously on the background thread.
			private void storeRegistrationId(Context context,
					String regId) {
				final SharedPreferences prefs = getGCMPreferences(context);
				int appVersion = getAppVersion(context);
				Log.i(TAG, "Saving regId on app version " + appVersion);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PROPERTY_REG_ID, regId);
				editor.putInt(PROPERTY_APP_VERSION, appVersion);
				editor.commit();
			}
		}.execute(null, null, null);
		}
	}

	//endregion
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Shared client singleton bound to the application context, used by every step below.
		mClient = CytaLixClient.getInstance(getApplicationContext());
		
		// Without extras getExtras() returns null; the exception is swallowed and the flag keeps
		// its default false.
		try {
			if (getIntent().getExtras().containsKey(EXTRA_SHOW_PICK_TEAM)) {
				mShowPickTeam = getIntent().getExtras().getBoolean(
						EXTRA_SHOW_PICK_TEAM);
			} 
		} catch (Exception e) {}
		try {
			if (getIntent().getExtras().containsKey(EXTRA_GET_LANGUAGE)) {
				mGetLanguage = getIntent().getExtras().getBoolean(
						EXTRA_GET_LANGUAGE);
			} 
		} catch (Exception e) {}
		
		// A launch URI, if any, is passed to the client through setFBDeepLinkData.
		Uri data = getIntent().getData();	       
		if (data != null) {
			mClient.setFBDeepLinkData(data);	
		}
		
	}

	CytaLixClient mClient;

	@Override
	protected void onStart() {
		super.onStart();
		
		// Translation request with a null language; its result is not awaited and the version
		// check starts at once.
		LanguageTranslationsTask ltask = new LanguageTranslationsTask(this, null) {
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
			}
		};
		ltask.execute();
		
		
		try {
			// Stored notifications form one string: records are split on "__p__" and fields on
			// "__d__", with field 0 as title and field 2 as message.
			// "A__d__x__d__Hi__p__B__d__y__d__Bye" shows two dialogs. A record with fewer than
			// three fields throws, which stops the remaining dialogs.
			String notifications = PublicSettings.getSharedPreferenseString("notifications", "", getApplicationContext());
			if (!TextUtils.isEmpty(notifications)) {
				try {					
					String[] nots = notifications.split("__p__");
					for (String s: nots) {
						String[] notm = s.split("__d__");
						AlertDialog dlg = new AlertDialog.Builder(this)
		                	.setTitle(notm[0])
		                	.setMessage(notm[2])
		                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            dialog.dismiss();
		                        }
		                    })
		                    .create();
		            dlg.show();
					}
				} catch (Exception e) {e.printStackTrace();}
				
				// Cleared even when parsing failed, so each stored notification string is shown at
				// most once.
				PublicSettings.setSharedPreferenseString("notifications", "", getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Compares the server version with the installed version code. Installed 12 against server
		// 13 shows the update dialog, while 13 against 13 goes straight to init; a failed request
		// also goes to init.
		VersionAppTask task1 = new VersionAppTask(this) {
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				if (result == null) {
					if (getAppVersion(SplashScreen.this) < getVersion()) {

                        AlertDialog alert = new AlertDialog.Builder(SplashScreen.this)
		                    .setMessage(mClient.translate(getResources().getString(R.string.new_app_version)))
		                    .setPositiveButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            // Opens the store page; a failure to start the activity is
		                            // ignored.
		                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.cytalix.app"));
		                            try {
		                                startActivity(intent);
		                            } catch (Exception e) {}

                                    // Set before cancel(), so after onCancel finishes the activity
                                    // the dismiss listener sees true and skips init.
                                    updateApply = true;

		                            dialog.cancel();
		                           }
		                       })
		                     .setNegativeButton(mClient.translate(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            dialog.dismiss();
		                        }
		                    }).create();
							// Cancelling, through the update button or the back key, finishes the
							// splash screen.
							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});

                            // Runs after both cancel and dismiss. The Cancel button only
                            // dismisses, so it lands here with updateApply false and startup
                            // continues.
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    if(updateApply == false)
                                        init();
                                }
                            });

		               alert.show();
				}
				else {
                        init();
                    }
                } else
					init();
			}
		};
		task1.execute();
		
	}

	/**
	 * Ensures push registration and the unique ID, then hands off to completeInit, directly or
	 * after language detection.
	 */
	private void init() {

		//region Google Cloud Message
		String regID = getRegistrationId(this);
		// An empty ID means no token, or one saved under another version code.
		if (TextUtils.isEmpty(regID)) {
			registerInBackground();
		} 
		//endregion

		//region set Unique Id from Google
		try {
			// Any failure getting the instance ID is ignored, and Requests keeps whatever unique
			// ID it had.
			InstanceID iid = InstanceID.getInstance(getApplicationContext());
			Requests.setUniqueId(iid.getId());
		} catch (Exception e){}
		//endregion

		GetVersionTask task = new GetVersionTask(this) {
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				if (result == null) {
					mVersionSettings = getVersionSettings();
					
					VersionSettings.getVersionSettings(getApplicationContext());										
				} 
			}
		};
		task.execute();

		// An empty token means the user is not signed in.
		final String access_token = PublicSettings.getSecurePreferenseString("access_token", getApplicationContext());

		// Language detection runs only when there is neither a stored language nor a token;
		// completeInit follows from its onPostExecute whatever the outcome.
		if (TextUtils.isEmpty(PublicSettings.getSharedPreferenseString("curr_language", this)) && TextUtils.isEmpty(access_token)) {
			GetCountryLanguageTask cltask = new GetCountryLanguageTask(SplashScreen.this){
				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);

					completeInit(access_token);
				}
			};
			cltask.execute();
		} else {
			completeInit(access_token);
		}

	}

	/**
	 * Loads missing shared data, then routes by access_token: empty goes to LoginActivity,
	 * otherwise to loadTeamStatus.
	 */
	private void completeInit(final String access_token) {

		// Falls back to "en" when no language has been stored.
		String language = PublicSettings.getSharedPreferenseString("curr_language", "en", this);

		// Translations and the country list load in parallel and are not awaited before routing.
		if (mClient.getCountryList() == null) {
			LanguageTranslationsTask ltask = new LanguageTranslationsTask(this, language) {
				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
				}

            };
			ltask.execute();
			WidgetsGetCountryListTask gclctask = new WidgetsGetCountryListTask(this) {
				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
					if (result == null) {
						mClient.setCountryList(getCountryList());
					} 
				}
				
			};
			gclctask.execute();
		}
		// A missing configuration must load before routing; on failure a "No connection" dialog
		// appears and its OK button finishes the activity.
		if (mClient.getConfiguration() == null) {
			GetDefaultConfigurationTask gdctask = new GetDefaultConfigurationTask(SplashScreen.this){

				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
					if (result == null) {
						mClient.setConfiguration(getConfiguration());
						if (TextUtils.isEmpty(access_token)) { 
							startActivity(new Intent(SplashScreen.this, LoginActivity.class));
						} else {
							loadTeamStatus();
						}	
					} else {
						new AlertDialog.Builder(SplashScreen.this)
						.setMessage("No connection")
						.setPositiveButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						})
						.create().show();
					}
				}
				
			};
			gdctask.execute();
		} else if (mGetLanguage) {
            LanguageTranslationsTask ltask = new LanguageTranslationsTask(this, language) {
                @Override
                protected void onPostExecute(Exception result) {
                    super.onPostExecute(result);
					if (TextUtils.isEmpty(access_token)) { 
                        startActivity(new Intent(SplashScreen.this, LoginActivity.class));
                    } else {
                        loadTeamStatus();
                    }
                }
            };
            ltask.execute();
        } else {
        	// Everything needed is cached, so routing happens at once.
        	if (TextUtils.isEmpty(access_token)) { 
				startActivity(new Intent(SplashScreen.this, LoginActivity.class));
			} else {
				loadTeamStatus();
			}
		}
	}
	
	/**
	 * On success with a non-null status, the status is stored and GameActivity starts. Any error
	 * opens LoginActivity. A success with a null status starts nothing.
	 */
	private void loadTeamStatus() {
		TeamGetTeamStatusTask task = new TeamGetTeamStatusTask(this) {
            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                if (result == null) {
                    if (getTeamStatus() != null) {
                        mClient.setTeamStatus(getTeamStatus());
						// Cleared before the branch below reads it; both branches currently open
						// GameActivity.
						if (mShowPickTeam) {
							mClient.getTeamStatus().setShowPointsAfterSignin(false);
						}
                        if (mClient.getTeamStatus().showPointsAfterSignin()) {
                        	Intent intent = new Intent(SplashScreen.this, GameActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SplashScreen.this, GameActivity.class);
							startActivity(intent);
						}
                    } 
                } else {
					Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
					startActivity(intent);
				}
            }
        };
        task.execute();
	}

}
