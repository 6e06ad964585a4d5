package com.cytalix.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the analytics tracker, the listener for fragment requests, and the time
 * the server's popup was last asked for.
 */
public class CytaLixApplication extends Application {

	public interface OnFragmentRequestListener {
		void onFragmentRequest(BaseFragment fragment);
	}

	/**
	 * When popup/check last ran, in milliseconds; GameActivity asks again after two minutes.
	 */
	public static long mPopupTime;

	private Tracker mTracker;

	private OnFragmentRequestListener mOnFragmentRequestListener;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}

	public void analyticsEvent(String event, Map<String, String> data, String category) {
		Map<String, String> hit = new HashMap<String, String>(data);
		hit.put("category", category);
		hit.put("event", event);
		getDefaultTracker().send(hit);
	}

	public void setOnFragmentRequestListener(OnFragmentRequestListener listener) {
		mOnFragmentRequestListener = listener;
	}
}
