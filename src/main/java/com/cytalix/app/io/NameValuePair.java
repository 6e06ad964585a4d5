package com.cytalix.app.io;

/**
 * One request parameter; the value may be null.
 */
public class NameValuePair {
	private String mName;
	private String mValue;

	public NameValuePair(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
