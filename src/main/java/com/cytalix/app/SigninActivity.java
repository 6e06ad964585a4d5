/*
 * Signs in through LoginTask with the chosen country's id, the trimmed phone number and the
 * untrimmed password, then branches on the task's validation status. A status of "ok" restarts the
 * app through SplashScreen, a new user goes to PickTeamActivity, and anything else shows the
 * server's errors. populateCountryList is static and package-visible, so the phone change screen
 * sets up the same country spinner and prefix label with it.
 */
package com.cytalix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytalix.app.async.LoginTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.Status;
import com.cytalix.app.components.api.widgets.CountryList;
import com.cytalix.app.components.api.widgets.countries.Country;

import java.util.List;

/**
 * Sign in with country, phone number and password. On success the token is stored by LoginTask
 * and the app starts again through SplashScreen, as after registration.
 */
public class SigninActivity extends BaseActivity implements OnTaskCompleteListener {
	private Spinner mCountryList;
	private TextView mPrefix;
	private TextView mPhone;
	private TextView mPassword;

	private AsyncTaskManager mAsyncTaskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_signin);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		mCountryList = (Spinner) findViewById(R.id.country_list);
		mPrefix = (TextView) findViewById(R.id.prefix);
		mPhone = (TextView) findViewById(R.id.phone);
		mPassword = (TextView) findViewById(R.id.password);

		populateCountryList(mCountryList, mPrefix);

		findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is passed without trim, so leading or trailing spaces stay part of
				// it.
				Country country = (Country) mCountryList.getSelectedItem();
				mAsyncTaskManager.setupTask(new LoginTask(SigninActivity.this, country.getId(),
						mPhone.getText().toString().trim(), mPassword.getText().toString()));
			}
		});
		findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SigninActivity.this, ForgotPasswordActivity.class));
			}
		});
	}

	/**
	 * Fills a country spinner from the served country list, preselects the active country and
	 * shows the chosen country's dial prefix.
	 */
	static void populateCountryList(Spinner countryList, final TextView prefix) {
		// The list is read from the CytaLixClient instance for the spinner's context.
		final CountryList countryData = CytaLixClient.getInstance(countryList.getContext()).getCountryList();
		List<Country> countries = countryData.getItems();
		ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(countryList.getContext(),
				android.R.layout.simple_spinner_dropdown_item, countries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The built-in layout is a TextView; its text is replaced with the country's name
				// instead of the item's toString.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getName());
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// The open drop-down shows the same name text as the closed spinner.
				return getView(position, convertView, parent);
			}
		};
		countryList.setAdapter(adapter);
		countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Runs on each selection, including the one made below, so the prefix label
				// follows the country: a prefix of 44 shows as +44.
				prefix.setText("+" + ((Country) parent.getSelectedItem()).getPrefix());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Every country whose sort equals the active value is selected in turn, so the last match
		// wins. With no match, the spinner keeps its first item.
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i).getSort() == countryData.getActive()) {
				countryList.setSelection(i);
			}
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (!succeeded(task)) {
			return;
		}
		// LoginTask is the only task this activity starts, so every completion can be cast to it.
		LoginTask loginTask = (LoginTask) task;
		Status status = loginTask.getValidationStatus();
		// "ok" is checked first, so isNewUser is consulted only when validation did not pass.
		if ("ok".equals(status.getStatus())) {
			Intent intent = new Intent(this, SplashScreen.class);
			intent.putExtra("show_pick_team", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finishAffinity();
		} else if (loginTask.isNewUser()) {
			// no account for this phone: the way in is registration
			startActivity(new Intent(this, PickTeamActivity.class));
		} else {
			// Falls back to the generic message when the status has no error map; otherwise each
			// error value goes on its own line.
			String message = getString(R.string.unknown_error);
			if (status.getErrors() != null) {
				message = android.text.TextUtils.join("\n", status.getErrors().values());
			}
			alert(message);
		}
	}
}
