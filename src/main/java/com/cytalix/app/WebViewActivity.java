/*
 * Shows a help page in a WebView. The page path and title come from the host of the intent's data
 * URI, or from the EXTRA_TITLE and EXTRA_PATH extras when there is no URI. The URL is the API base
 * plus that path, followed by the stored access token and the current language (default "en") as
 * encoded query parameters.
 */
package com.cytalix.app;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseActivity {

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PATH = "path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		WebView webView = (WebView) findViewById(R.id.web_view);

		String title = null;
		String path = null;

		// Every host, "terms" or any other, opens the terms page with the terms-of-use title.
		Uri data = getIntent().getData();
		if (data != null) {
			switch (data.getHost()) {
			case "terms":
				path = "help/terms";
				title = getResources().getString(R.string.terms_of_use);
				break;

			default:
				path = "help/terms";
				title = getResources().getString(R.string.terms_of_use);
				break;
			}
		} else {
			// Without a data URI, the title and path are read from the intent extras.
			title = getIntent().getExtras().getString(EXTRA_TITLE);
			path = getIntent().getExtras().getString(EXTRA_PATH);
		}

		List<NameValuePair> parameters = new ArrayList<>();
		String access_token = PublicSettings.getSecurePreferenseString("access_token", this);
		parameters.add(new NameValuePair("access-token", access_token));
		parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", this)));

		String url;
		// If encoding the parameters fails, the activity closes without loading a page.
		try {
			url = Requests.getApiUrl() + path + "?" + Requests.urlEncodedRequestString(parameters);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			finish();
			return;
		}

		setTitle(title);
		// Wide viewport together with overview mode zooms the page out to fit the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(url);
	}

}
