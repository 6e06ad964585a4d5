/*
 * Sends the trimmed name from the text field, with the ids of the client's current team, to
 * TeamNewTeamTask. When the task succeeds, the name is saved in shared preferences and
 * SplashScreen is started with show_pick_team set. finishAffinity then closes this screen and the
 * ones below it in the task.
 */
package com.cytalix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytalix.app.async.TeamNewTeamTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.PublicSettings;

/**
 * Names the squad picked for the new season and saves it as the user's team; the app then starts
 * again through SplashScreen, which loads the new team status.
 */
public class ConfirmTeamNewSeasonActivity extends BaseActivity implements OnTaskCompleteListener {
	private TextView mTeamName;

	private AsyncTaskManager mAsyncTaskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content is set, so it precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// When the activity is already finishing after super.onCreate, no views or listeners are
		// set up.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_confirm_team_new_season);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mTeamName = (TextView) findViewById(R.id.team_name);

		findViewById(R.id.btn_confirm_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAsyncTaskManager.setupTask(new TeamNewTeamTask(ConfirmTeamNewSeasonActivity.this,
						mTeamName.getText().toString().trim(), mClient.getTeam().getIds()));
			}
		});
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (!succeeded(task)) {
			return;
		}
		// The name is read from the field again here, so an edit made while the task ran would be
		// saved in place of the name that was sent.
		PublicSettings.setSharedPreferenseString(PublicSettings.SETTING_TEAM_NAME, mTeamName.getText().toString().trim(), this);
		Intent intent = new Intent(this, SplashScreen.class);
		intent.putExtra("show_pick_team", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finishAffinity();
	}
}
