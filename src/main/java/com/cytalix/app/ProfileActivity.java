/*
 * Shows the signed-in user's profile for editing and sends changes back through background tasks.
 * onStart queues a load task, and its completion fills the form through populate; the submit
 * button queues an update task built from the form. The birth date is shown as day/full month
 * name/year and is converted to and from the yyyy-MM-dd form that the profile carries. The date
 * fields are shared between the picker dialog, its callback and populate. onTaskComplete handles
 * both task kinds: a null result means success, and any other result is shown as a translated
 * error.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.UserPofileTask;
import com.cytalix.app.async.UserPofileUpdateTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.adapters.FavClubsAdapter;
import com.cytalix.app.components.api.user.Profile;
import com.cytalix.app.components.api.widgets.players.FilterItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileActivity extends BaseActivity implements
		OnTaskCompleteListener {

	private EditText mFirstName;
	private EditText mLastName;

	private EditText mEmail;
	private RadioButton mRadioMale;
	private RadioButton mRadioFemale;
	public static final String EXTRA_GET_RESULT = "get_result";
	AsyncTaskManager mAsyncTaskManager;
	private TextView mPhone;
	private View mButtonSubmit;
	private View mButtonChangePassword;
	private View mButtonChangePhoneNumber;
	private Spinner mFavoriteClub;
	private TextView mDateOfBirth;
	/**
	 * Id passed to showDialog and checked in onCreateDialog; the date fields below hold the
	 * picker's date with a zero-based month, and onCreate replaces these starting values with
	 * today's date.
	 */
	int DIALOG_DATE = 1;
	int myYear = 2011;
	int myMonth = 2;
	int myDay = 3;
	private Profile mProfile;

	/**
	 * Stores the picked date and writes it into the birth-date view in the same pattern that the
	 * submit handler parses back.
	 */
	DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myYear = year;
			myMonth = monthOfYear;
			myDay = dayOfMonth;

			Calendar c = Calendar.getInstance();
			// Calendar months are zero-based, so 2011, 2, 3 is 3 March 2011, which shows as
			// "03/March/2011" in an English locale.
			c.set(myYear, myMonth, myDay);

			DateFormat df = new SimpleDateFormat("dd/MMMM/yyyy");
			String dateString = df.format(c.getTime());
			mDateOfBirth.setText(dateString);
		}
	};

	/**
	 * Builds the date picker for DIALOG_DATE from the current date fields; any other id falls
	 * through to the default.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_DATE) {

			return new DatePickerDialog(this, myCallBack, myYear, myMonth, myDay);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// This activity is both the task context and the completion listener, so every queued task
		// reports back to onTaskComplete.
		this.mAsyncTaskManager = new AsyncTaskManager(this, this);

		setContentView(R.layout.user_profile);

		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.last_name);
		mRadioMale = (RadioButton) findViewById(R.id.radio_male);
		mRadioFemale = (RadioButton) findViewById(R.id.radio_female);
		mEmail = (EditText) findViewById(R.id.email);
		mDateOfBirth = (TextView) findViewById(R.id.date_of_birth);
		mPhone = (TextView) findViewById(R.id.phone);
		mFavoriteClub = (Spinner) findViewById(R.id.fav_club);
		mButtonSubmit = findViewById(R.id.btn_submit);
		mButtonChangePassword = findViewById(R.id.btn_change_password);
		mButtonChangePhoneNumber = findViewById(R.id.btn_change_phone);

		mButtonChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,
						ProfileChangePasswordActivity.class);
				startActivity(intent);
			}
		});

		mButtonChangePhoneNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,
						ProfileChangePhoneNumberActivity.class);
				startActivity(intent);
			}
		});

		mDateOfBirth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE);
			}
		});

		// установим текущую дату
		Calendar c = Calendar.getInstance();
		myYear = c.get(Calendar.YEAR);
		myMonth = c.get(Calendar.MONTH);
		myDay = c.get(Calendar.DAY_OF_MONTH);

		// A first entry with an empty id stands for "no club"; leaving it selected submits an
		// empty club id.
		List<FilterItem> clubs = new ArrayList<FilterItem>();
		FilterItem fi = new FilterItem();
		fi.setName(getString(R.string.select_club));
		fi.setId("");
		clubs.add(fi);
		clubs.addAll(mClient.getClubs());

		FavClubsAdapter mAdapterView = new FavClubsAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, clubs);

		mFavoriteClub.setAdapter(mAdapterView);

		mButtonSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays empty when no date is set or parsing fails, so the update then sends an
				// empty birth date.
				String birth_date = "";
				String str = mDateOfBirth.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					// This uses the default locale, the same as the display format, so text from
					// the picker or from populate parses back.
					DateFormat df = new SimpleDateFormat("dd/MMMM/yyyy");
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
							Locale.US);
					Date date;
					try {
						date = df.parse(str);
						birth_date = format.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				// Whenever male is not checked, including when neither button is set, the sex sent
				// is "female".
				mAsyncTaskManager.setupTask(new UserPofileUpdateTask(
						ProfileActivity.this, mEmail.getText().toString()
								.trim(), mFirstName.getText().toString().trim(),
						mLastName.getText().toString().trim(),
						mRadioMale.isChecked() ? "male" : "female",
						((FilterItem) mFavoriteClub.getSelectedItem())
								.getId(), birth_date));
			}
		});

	}

	@Override
	protected void onStart() {

		super.onStart();

		// This runs each time the activity becomes visible, for example after returning from the
		// password or phone screen, so the form is reloaded.
		mAsyncTaskManager.setupTask(new UserPofileTask(this));
	}

	private void populate() {

		if (mProfile != null) {
			mFirstName.setText(mProfile.getFirstName());
			mLastName.setText(mProfile.getLastName());

			// The stored phone has no leading plus sign, so one is added for display.
			mPhone.setText("+" + mProfile.getPhone());
			mEmail.setText(mProfile.getEmail());

			// A sex other than these two values leaves both buttons unchecked.
			mRadioMale.setChecked("male".equals(mProfile.getSex()));
			mRadioFemale.setChecked("female".equals(mProfile.getSex()));

			// A yyyy-MM-dd birth date such as 2011-03-03 is shown as "03/March/2011", and the
			// picker fields are moved to that date.
			if (!TextUtils.isEmpty(mProfile.getBirthDate())) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				Date date;
				try {
					date = format.parse(mProfile.getBirthDate());
					DateFormat df = new SimpleDateFormat("dd/MMMM/yyyy");
					mDateOfBirth.setText(df.format(date));
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					myYear = cal.get(Calendar.YEAR);
					myMonth = cal.get(Calendar.MONTH);
					myDay = cal.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			FilterItem fi;
			// Selects the first spinner entry whose id equals the profile's club id; if none
			// matches, the current selection stays.
			int s = mFavoriteClub.getCount();
			for (int i = 0; i < s; ++i) {
				fi = (FilterItem) mFavoriteClub.getItemAtPosition(i);
				if (TextUtils.equals(fi.getId(), mProfile.getClubId())) {
					mFavoriteClub.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task == null)
			return;
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// If get throws, the stack trace is printed and result stays null.
		Object result = null;
		try {
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result is success: a load fills the form, and an update returns RESULT_OK and
		// closes the screen.
		if (result == null) {
			if (task instanceof UserPofileTask) {
				UserPofileTask gptask = (UserPofileTask) task;
				mProfile = gptask.getProfile();
				populate();
			} else if (task instanceof UserPofileUpdateTask) {
				setResult(RESULT_OK);
				finish();
			}
		} else {

			// Any non-null result is treated as an Exception, and its message is passed through
			// mClient.translate before it is shown.
			Exception ex = (Exception) result;
			new AlertDialog.Builder(this)
					.setMessage(mClient.translate(ex.getMessage()))
					.setNeutralButton(
							mClient.translate(getResources()
									.getString(R.string.ok)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

		}
	}
}
