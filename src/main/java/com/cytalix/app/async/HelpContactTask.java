/*
 * Sends a help-desk message. doInBackground checks name, subject, body and email, then posts them
 * to "help/contact" with the stored access token as a query parameter. A reply with a "code" key
 * or a non-"ok" status becomes the returned exception; null means the server accepted the message.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HelpContactTask extends TaskBase<Void, Exception> {

	private Context mContext;

	private String mName;
	private String mEmail;
	private String mSubject;
	private String mBody;


	/**
	 * The argument order is name, subject, body, email, which differs from the field order above.
	 */
	public HelpContactTask(Context context, String name, String subject, String body, String email)
	{
		super(context.getResources());
		this.mContext = context;

		this.mName = name;
		this.mSubject = subject;
		this.mBody = body;
		this.mEmail = email;
	}

	public final static Pattern VALID_EMAIL_ADDRESS_REGEX =
			Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	/**
	 * The pattern is anchored with ^ and $, so find succeeds only when the whole string matches. A
	 * null argument would throw inside matcher, but doInBackground checks for emptiness first, so
	 * null never reaches this method.
	 */
	public static boolean validate(String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		return matcher.find();
	}

	@Override
	protected Exception doInBackground(Void ... params)
	{
		Exception result = null;

		if (isCancelled())
			return new Exception(mResources.getString(R.string.task_cancelled));

		try
		{
			// The checks run in this order and the first failing one supplies the message; for
			// example, an empty name reports e_name even when every other field is empty too.
			if (TextUtils.isEmpty(mName))
				throw new Exception(mContext.getString(R.string.e_name));

			if (TextUtils.isEmpty(mSubject))
				throw new Exception(mContext.getString(R.string.e_subj));

			if (TextUtils.isEmpty(mBody))
				throw new Exception(mContext.getString(R.string.e_message));

			if (TextUtils.isEmpty(mEmail))
				throw new Exception(mContext.getString(R.string.e_email));

			if (!validate(mEmail))
				throw new Exception(mContext.getString(R.string.e_email_val));

			// Progress appears only after all five checks pass.
			publishProgress(mResources.getString(R.string.task_working));

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token",mContext);
			// The token travels in the query string, while the form fields go in the POST body.
			parameters.add(new NameValuePair("access-token", access_token));

			postparameters.add(new NameValuePair("name", mName));
			postparameters.add(new NameValuePair("subject", mSubject));
			postparameters.add(new NameValuePair("body", mBody));
			postparameters.add(new NameValuePair("email", mEmail));

			String response = null;

			response = Requests.sendApiRequest("help/contact", parameters, postparameters);

			JSONObject jsonObject = new JSONObject(response);

			Log.i("RESPONSE", response);

			if (jsonObject != null)
			{
				// Error checking
				if (jsonObject.has("code"))
				{
					com.cytalix.app.components.api.Error e = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Error.class);

					if (e != null)
						throw new EplApiException(e);
					else
						throw new Exception("Invalid format");
				}

				if(jsonObject.has("status")){
					final String status = jsonObject.getString("status");
					// A non-"ok" status without a "message" key reports the status itself.
					if (!"ok".equals(status)) {
						if(jsonObject.has("message")){
							final String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
						throw new EplException(2000, status);
					}
				}

			}
		}
		catch (Exception e)
		{
			result = e;
			e.printStackTrace();
		}

		return result;
	}
}
