/*
 * Asks the "register/resend" endpoint to resend to the given phone number, sent as a GET parameter
 * with an empty POST list. The response is deserialized into a Status. A status other than "ok"
 * becomes an Exception whose message joins the error values with newlines, while "ok" reads the
 * integer "left" field for getLeft. As with the other tasks, doInBackground returns null on
 * success or the caught exception.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.Status;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterResendTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private static String message;
	private String mPhone;
	/**
	 * Stays 0 until a successful response supplies "left".
	 */
	private int mLeft;
	private Status mStatus;

	public String getPhone() {
		return mPhone;
	}

	public int getLeft() {
		return mLeft;
	}

	public Status getValidationStatus() {
		return mStatus;
	}

	public static String getMessage() {
		return message;
	}

	public RegisterResendTask(Context context, String phone) {
		super(context.getResources());
		mContext = context;
		mPhone = phone;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception exception = null;

		if (this.isCancelled()) {
			exception = new Exception(mResources.getString(R.string.task_cancelled));
		} else {

			try {

				this.publishProgress(mResources.getString(R.string.task_working));

				List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

				get_parameters.add(new NameValuePair("phone", mPhone));

				String response;

				response = Requests.sendApiRequest("register/resend", get_parameters, post_parameters);

				JSONObject json = new JSONObject(response);

				if (json != null) {

					// mStatus is stored before the status is checked, so getValidationStatus still
					// exposes the errors when the task returns an exception.
					mStatus = JSONSerializable.deserialize(json, Status.class);
					// Comparing from the literal means a null status counts as a failure.
					if (!"ok".equals(mStatus.getStatus())) {
						if (mStatus.getErrors() == null) {
							throw new Exception(mContext.getString(R.string.unknown_error));
						}

						String err = "";
						// Values are joined in key-set iteration order, e.g. errors {phone:
						// "Invalid", code: "Expired"} give "Invalid\nExpired".
						String[] errorkeys = mStatus.getErrors().keySet().toArray(new String[0]);
						for (int i = 0; i < errorkeys.length; i++) {
							if (i != 0) {
								err += "\n";
							}
							err += mStatus.getErrors().get(errorkeys[i]);
						}
						throw new Exception(err);
					} else {
						// getInt throws if "left" is missing or not numeric, so such a response is
						// reported as a failure despite "ok".
						mLeft = json.getInt("left");
					}
				}
			} catch (Exception ex) {
				exception = ex;
				ex.printStackTrace();
			}
		}
		return exception;
	}
}
