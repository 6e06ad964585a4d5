/*
 * Edits a league's general settings: the name, the starting matchweek and the closed-to-new flag.
 * onCreate fills the matchweek spinner with 1 to 38, pre-fills the name from the intent and starts
 * a LeagueSettingsTask. That task's result is stored in mSettings and copied into the widgets by
 * populateSettings. Submit sends the current widget values in a LeagueSettingsSaveTask, and when
 * that completes without error the update flag on LeaguesFragment is set and the screen closes.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cytalix.app.async.LeagueSettingsSaveTask;
import com.cytalix.app.async.LeagueSettingsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.adapters.SpinnerMatchweekAdapter;
import com.cytalix.app.components.api.leagues.Settings;

import java.util.ArrayList;
import java.util.List;

public class LeagueSettingsGeneralActivity extends BaseActivity implements OnTaskCompleteListener {
	
	AsyncTaskManager mAsyncTaskManager;
	
	private Spinner mSpinnerMatchweek;
	private EditText mEditTextLeagueName;
	private ToggleButton mToggleCloseNew;
	private View mButtonSubmit;
	private int mLeagueId;
	private String mLeagueName;
	private int mLeagueType;
	/**
	 * Stays null until a LeagueSettingsTask completes; populateSettings does nothing while it is
	 * null.
	 */
	private Settings mSettings;
	public static final String EXTRA_LEAGUE_ID = "league_id";
	public static final String EXTRA_LEAGUE_NAME = "league_name";
	public static final String EXTRA_LEAGUE_TYPE = "league_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		setContentView(R.layout.league_settings_general);
		
		mButtonSubmit = (View) findViewById(R.id.btn_submit);
		mToggleCloseNew = (ToggleButton) findViewById(R.id.toggle_close_new);
		mEditTextLeagueName = (EditText) findViewById(R.id.league_name);
		mSpinnerMatchweek = (Spinner) findViewById(R.id.matchweek);
		
		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);
		mLeagueName = getIntent().getExtras().getString(EXTRA_LEAGUE_NAME);
		mLeagueType = getIntent().getExtras().getInt(EXTRA_LEAGUE_TYPE);
		
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The spinner items are Integers, so the selected item is the matchweek number
				// itself; the name is trimmed before saving.
				mAsyncTaskManager.setupTask(new LeagueSettingsSaveTask(LeagueSettingsGeneralActivity.this, mLeagueId, 
						mEditTextLeagueName.getText().toString().trim(), (Integer)mSpinnerMatchweek.getSelectedItem(), mToggleCloseNew.isChecked()));
				
			}
		});

		List<Integer> matchweeklist = new ArrayList<Integer>();
		
		// matchweeks 1 to 38
		for (int i = 1; i <= 38; i++) {
			matchweeklist.add(i);
		}
		
		// A spinner position is the matchweek minus one, which populateSettings relies on.
		SpinnerMatchweekAdapter spinnerMatchweekAdapter = new SpinnerMatchweekAdapter(LeagueSettingsGeneralActivity.this, android.R.layout.simple_spinner_dropdown_item, matchweeklist);
		mSpinnerMatchweek.setAdapter(spinnerMatchweekAdapter);
		
		// Shows the name passed in while the settings load; populateSettings later overwrites it
		// with the stored name.
		mEditTextLeagueName.setText(mLeagueName);
		
		if (mSettings == null) {
			mAsyncTaskManager.setupTask(new LeagueSettingsTask(this, mLeagueId));
		} else {
			populateSettings();
		}
		

	}
	
	private void populateSettings() {
		if (mSettings != null) {
			try {
				// Maps the stored start gameweek to a spinner position; for example, gameweek 5
				// selects index 4.
				mSpinnerMatchweek.setSelection(mSettings.getStartGameweek()-1);
			} catch (Exception ignore) {
				// no matchweek found
			}
			mEditTextLeagueName.setText(mSettings.getName());
			mToggleCloseNew.setChecked(mSettings.isClosed());
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
			} else {

				Object result = null;
				try {
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (result == null) {
					if (task instanceof LeagueSettingsTask) {
						LeagueSettingsTask thisTask = (LeagueSettingsTask) task;
						
						// If getSettings returns null, populateSettings leaves the widgets as they
						// are.
						mSettings = thisTask.getSettings();
						
						populateSettings();
					} else if (task instanceof LeagueSettingsSaveTask) {
						
						// After a successful save, the update flag on LeaguesFragment is set and
						// this screen finishes, returning to the previous one.
						LeaguesFragment.setUpdate(true);
						finish();
						
					}
				} else {
					// A non-null result is cast to Exception and its translated message is shown,
					// while the screen stays open.
					Exception ex = (Exception) result;
					new AlertDialog.Builder(this).setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		}
	}
}
