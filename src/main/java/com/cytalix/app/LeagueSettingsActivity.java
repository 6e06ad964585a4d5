/*
 * Shows the settings menu for one league. Five buttons open sub-screens and pass along the league
 * id read from the launching intent; every screen except the invite screen also gets the league
 * type and name. The delete button asks for confirmation, then runs a LeagueDeleteLeagueTask
 * through the AsyncTaskManager. That manager calls back onTaskComplete, which treats a null task
 * result as success and a non-null one as an Exception whose translated message is shown in a
 * dialog. A successful delete returns to GameActivity.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cytalix.app.async.LeagueDeleteLeagueTask;
import com.cytalix.app.async.LeagueTableTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;

public class LeagueSettingsActivity extends BaseActivity implements OnTaskCompleteListener {
	
	/**
	 * Created in onCreate with this activity as both the context and the completion listener, so
	 * every task started here reports back to onTaskComplete.
	 */
	AsyncTaskManager mAsyncTaskManager;
	
	private View mButtonGeneralSettings;
	private View mButtonAddSuspensions;
	private View mButtonRemoveSuspensions;
	private View mButtonInvite;
	private View mButtonChangeAdmin;
	private View mButtonDelete;
	private int mLeagueId;
	private String mLeagueName;
	private int mLeagueType;
	public static final String EXTRA_LEAGUE_ID = "league_id";
	public static final String EXTRA_LEAGUE_NAME = "league_name";
	public static final String EXTRA_LEAGUE_TYPE = "league_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		setContentView(R.layout.league_settings);
		
		
		mButtonAddSuspensions = findViewById(R.id.btn_add_suspensions);
		mButtonChangeAdmin = findViewById(R.id.btn_change_admin);
		mButtonDelete = findViewById(R.id.btn_delete);
		mButtonGeneralSettings = findViewById(R.id.btn_general_settings);
		mButtonInvite = findViewById(R.id.btn_invite);
		mButtonRemoveSuspensions = findViewById(R.id.btn_remove_suspensions);
		
		// The click handlers read mLeagueId, mLeagueType and mLeagueName when clicked, not when
		// registered, so reading the extras at the end of onCreate still gives them the right
		// values.
		mButtonGeneralSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeagueSettingsActivity.this, LeagueSettingsGeneralActivity.class);
				intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
				intent.putExtra(EXTRA_LEAGUE_TYPE, mLeagueType);
				intent.putExtra(EXTRA_LEAGUE_NAME, mLeagueName);
				
				startActivity(intent);
			}
		});
		
		mButtonAddSuspensions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeagueSettingsActivity.this, LeagueSettingsAddSuspensionActivity.class);
				intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
				intent.putExtra(EXTRA_LEAGUE_TYPE, mLeagueType);
				intent.putExtra(EXTRA_LEAGUE_NAME, mLeagueName);
				
				startActivity(intent);
			}
		});
		
		mButtonRemoveSuspensions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeagueSettingsActivity.this, LeagueSettingsRemoveSuspensionActivity.class);
				intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
				intent.putExtra(EXTRA_LEAGUE_TYPE, mLeagueType);
				intent.putExtra(EXTRA_LEAGUE_NAME, mLeagueName);
				
				startActivity(intent);
			}
		});

		// The invite screen receives only the league id.
		mButtonInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeagueSettingsActivity.this, LeagueSettingsInviteActivity.class);
				intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
				
				startActivity(intent);
			}
		});

		mButtonChangeAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeagueSettingsActivity.this, LeagueSettingsChangeAdminActivity.class);
				intent.putExtra(EXTRA_LEAGUE_ID, mLeagueId);
				intent.putExtra(EXTRA_LEAGUE_TYPE, mLeagueType);
				intent.putExtra(EXTRA_LEAGUE_NAME, mLeagueName);
				
				startActivity(intent);
			}
		});
		
		mButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button labels go through mClient.translate, while the title and message are
				// passed as resource ids.
				new AlertDialog.Builder(LeagueSettingsActivity.this).setMessage(R.string.ls_delete_alert_text)
						.setTitle(R.string.ls_delete_alert_title)
						.setPositiveButton(
								mClient.translate(getResources().getString(R.string.delete)),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
										// Only the positive button starts the deletion; Cancel
										// just dismisses the dialog.
										mAsyncTaskManager.setupTask(new 
												LeagueDeleteLeagueTask(LeagueSettingsActivity.this, mLeagueId));
									}
								}).setNegativeButton(
								mClient.translate(getResources().getString(R.string.cancel)),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
		
		// getExtras() returns null when the intent has no extras, so this screen must always be
		// started with them; a missing int key reads as 0.
		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);
		mLeagueName = getIntent().getExtras().getString(EXTRA_LEAGUE_NAME);
		mLeagueType = getIntent().getExtras().getInt(EXTRA_LEAGUE_TYPE);

	}

	/**
	 * Queues a LeagueTableTask for the given page on the same manager, so its result also arrives
	 * in onTaskComplete.
	 */
	protected void getList(int page) {
		LeagueTableTask task = new LeagueTableTask(this, mLeagueId, page);
		mAsyncTaskManager.setupTask(task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A null task is ignored, and a cancelled one only shows a toast.
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
			} else {

				Object result = null;
				try {
					// An exception thrown by get() is printed and leaves result null, the same
					// value that marks success below.
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (result == null) {
					
					if (task instanceof LeagueDeleteLeagueTask) {
						LeagueDeleteLeagueTask thisTask = (LeagueDeleteLeagueTask) task;
						
						// Sets the LeaguesFragment update flag, then starts GameActivity with
						// FLAG_ACTIVITY_CLEAR_TOP. When GameActivity is already in the task, that
						// flag removes the activities above it, this one included.
						LeaguesFragment.setUpdate(true);
						Intent gotoLeagues = new Intent(getBaseContext(), GameActivity.class);
						gotoLeagues.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(gotoLeagues);
						
					}
				} else {
					// Any non-null result is taken to be an Exception; its message is translated
					// and shown with a single OK button.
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
