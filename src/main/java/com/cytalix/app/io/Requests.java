package com.cytalix.app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the app's API calls: the GET list goes into the query string, a non-null POST list into
 * a form-encoded body. The reply body is returned whatever the HTTP status, since error replies
 * carry their own "code".
 */
public class Requests {
	public static final String API_URL = "https://api.league-manager.example/";

	/**
	 * The server's address: the system property cytalix.api.url, else API_URL.
	 */
	public static String getApiUrl() {
		return System.getProperty("cytalix.api.url", API_URL);
	}

	private static volatile String sUniqueId;

	public static void setUniqueId(String uniqueId) {
		sUniqueId = uniqueId;
	}

	public static String sendApiRequest(String path, List<NameValuePair> get) throws IOException {
		return sendApiRequest(path, get, null);
	}

	public static String sendApiRequest(String path, List<NameValuePair> get, List<NameValuePair> post) throws IOException {
		String url = getApiUrl() + path;
		if (get != null && !get.isEmpty()) {
			url += "?" + urlEncodedRequestString(get);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (sUniqueId != null) {
				connection.setRequestProperty("X-Unique-Id", sUniqueId);
			}
			if (post != null) {
				byte[] body = urlEncodedRequestString(post).getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return IOUtilities.readText(in);
		} finally {
			connection.disconnect();
		}
	}

	public static String urlEncodedRequestString(List<NameValuePair> parameters) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (NameValuePair pair : parameters) {
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return result.toString();
	}
}
