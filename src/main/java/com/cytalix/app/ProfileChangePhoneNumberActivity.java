/*
 * In step 1, the chosen country and the trimmed phone number go to UserRequestPhoneCodeTask. On
 * success, step 2 shows how many requests are left and a field for the code. The code can be
 * typed, or filled in by SMSMonitor, whose listener is registered and enabled only between onStart
 * and onStop. Submitting sends the trimmed code to UserCheckPhoneCodeTask, and success finishes
 * the activity.
 */
package com.cytalix.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalix.app.async.UserCheckPhoneCodeTask;
import com.cytalix.app.async.UserRequestPhoneCodeTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.widgets.countries.Country;

/**
 * Two steps: ask a code for the new phone number, then confirm the number with the code that
 * arrives by SMS. ProfileActivity shows the new number when it comes back.
 */
public class ProfileChangePhoneNumberActivity extends BaseActivity implements OnTaskCompleteListener {
	private Spinner mCountryList;
	private TextView mPhone;
	private TextView mReceivedCode;
	private TextView mRequestCodeInfo;

	private AsyncTaskManager mAsyncTaskManager;

	/**
	 * One listener serves both the first request and the request-again button, so both send the
	 * country and number shown at the time of the click.
	 */
	private final View.OnClickListener mOnGetCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Country country = (Country) mCountryList.getSelectedItem();
			mAsyncTaskManager.setupTask(new UserRequestPhoneCodeTask(ProfileChangePhoneNumberActivity.this,
					country.getId(), mPhone.getText().toString().trim()));
		}
	};

	/**
	 * Only fills the code field; the user still presses submit.
	 */
	private final SMSMonitor.OnSmsReceivedListener mOnSmsReceivedListener = new SMSMonitor.OnSmsReceivedListener() {
		@Override
		public void smsReceived(String code) {
			mReceivedCode.setText(code);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.user_profile_change_phone);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		mCountryList = (Spinner) findViewById(R.id.country_list);
		mPhone = (TextView) findViewById(R.id.phone);
		mReceivedCode = (TextView) findViewById(R.id.received_code);
		mRequestCodeInfo = (TextView) findViewById(R.id.text_request_code_info);
		// Uses SigninActivity's spinner setup, which also keeps the prefix label in step with the
		// chosen country.
		SigninActivity.populateCountryList(mCountryList, (TextView) findViewById(R.id.prefix));

		findViewById(R.id.btn_get_code).setOnClickListener(mOnGetCodeClickListener);
		findViewById(R.id.btn_request_code_again).setOnClickListener(mOnGetCodeClickListener);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAsyncTaskManager.setupTask(new UserCheckPhoneCodeTask(ProfileChangePhoneNumberActivity.this,
						mReceivedCode.getText().toString().trim()));
			}
		});
		// The screen opens on step 1.
		setStep(1);
	}

	private void setStep(int step) {
		// At most one of the two step views is visible; a step value other than 1 or 2 hides both.
		findViewById(R.id.step_1).setVisibility(step == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.step_2).setVisibility(step == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (!succeeded(task)) {
			return;
		}
		if (task instanceof UserRequestPhoneCodeTask) {
			int left = ((UserRequestPhoneCodeTask) task).getLeft();
			// left is the number of requests remaining: 0 shows the limit text, and 3 shows the
			// attempts text formatted with 3.
			mRequestCodeInfo.setText(left == 0
					? getString(R.string.confirm_team_request_code_attempts_limit_exceed)
					: CytaLixClient.format(getString(R.string.confirm_team_request_code_attempts), left));
			// INVISIBLE hides the button once no requests remain but keeps its space in the
			// layout.
			findViewById(R.id.btn_request_code_again).setVisibility(left == 0 ? View.INVISIBLE : View.VISIBLE);
			setStep(2);
		} else if (task instanceof UserCheckPhoneCodeTask) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listening is enabled only while the screen is started, so an SMS that arrives after
		// onStop is ignored.
		SMSMonitor.addOnSmsReceivedListener(mOnSmsReceivedListener);
		SMSMonitor.setFlagGetSMS(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SMSMonitor.removeOnSmsReceivedListener(mOnSmsReceivedListener);
		SMSMonitor.setFlagGetSMS(false);
	}
}
