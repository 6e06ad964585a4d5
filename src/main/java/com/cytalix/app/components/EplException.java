/*
 * Game-rule exception with a numeric code, such as the 101 to 105 constants, and a message that
 * may arrive as a one-entry JSON object.
 */
package com.cytalix.app.components;

import org.json.JSONObject;

public class EplException extends Exception {
	public static final int ERROR_CODE_NO_ENOUGH_MONEY = 101;
	public static final int ERROR_CODE_MAX_FROM_ONE_TEAM = 102;
	public static final int ERROR_CODE_PLAYER_ALREADY_IN_TEAM = 103;
	public static final int ERROR_CODE_WRONG_POSITION = 104;
	public static final int ERROR_CODE_MAX_POSITION = 105;

	
	private static final long serialVersionUID = 1L;
	
	private int mCode;
	
	private String mCustomMessage;

	private String mMessageId;

	public EplException(int code, String message) {
		super(message);
		 mCode = code;
		 
		 try {
			 // A message containing "{" is parsed as JSON: the first name becomes the message id
			 // and its value becomes getMessage. For example, {"k":"Too many"} gives "Too many".
			 // Any parse failure keeps the raw message.
			 if(message.contains("{")) {
				 JSONObject json_data = new JSONObject(message);
				 mCustomMessage = json_data.getString(json_data.names().getString(0));
				 mMessageId = json_data.names().getString(0);
			 }
			 else {
				 mCustomMessage = new String(message);
			 }
		 }
		 catch(Exception e) {
			 mCustomMessage = new String(message);
		 }
	}
	@Override
	public String getMessage() {
		return mCustomMessage;
	}
	
	public int getCode() {
		return mCode;
	}
	

}
