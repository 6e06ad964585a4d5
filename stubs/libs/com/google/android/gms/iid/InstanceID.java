/*
 * Stand-in for Google Play services' InstanceID: an id made once per installation and kept in
 * the app's preferences, and tokens derived from it per sender and scope.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mPreferences;

	private InstanceID(Context context) {
		mPreferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public synchronized String getId() {
		String id = mPreferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			mPreferences.edit().putString("id", id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		return getId() + ":" + authorizedEntity + ":" + scope;
	}
}
