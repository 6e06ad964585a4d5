/*
 * Loads the members of the league named in the intent and lets the user pick one, confirmed in a
 * dialog. It then asks the server to make that member the admin. Both tasks report to
 * onTaskComplete. The member list refills mMembers, which the adapter shows. A successful admin
 * change marks the leagues screen for refresh and returns to GameActivity.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytalix.app.async.LeagueChangeAdminTask;
import com.cytalix.app.async.LeagueMembersTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.adapters.LeagueMembersAdapter;
import com.cytalix.app.components.api.leagues.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the league's members; the chosen one becomes the league's admin. The user then leaves the
 * admin screens, which are no longer theirs.
 */
public class LeagueSettingsChangeAdminActivity extends BaseActivity implements OnTaskCompleteListener {
	public static final String EXTRA_LEAGUE_ID = "league_id";
	public static final String EXTRA_LEAGUE_NAME = "league_name";

	/**
	 * Read once from the intent in onCreate, and used for both the member load and the admin
	 * change.
	 */
	private int mLeagueId;

	/**
	 * The adapter holds this same list, so the list is refilled in place rather than replaced.
	 */
	private final List<Member> mMembers = new ArrayList<Member>();
	private LeagueMembersAdapter mAdapter;

	private AsyncTaskManager mAsyncTaskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.league_settings_change_admin);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// The intent must carry extras; a missing league id reads as 0 from getInt.
		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);
		setTitle(getIntent().getExtras().getString(EXTRA_LEAGUE_NAME));

		ListView list = (ListView) findViewById(R.id.list);
		mAdapter = new LeagueMembersAdapter(this, R.layout.league_member_item, mMembers);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The member is captured as final so that the dialog's OK handler sends the one
				// that was tapped.
				final Member member = (Member) parent.getItemAtPosition(position);
				new AlertDialog.Builder(LeagueSettingsChangeAdminActivity.this)
						.setMessage(CytaLixClient.format(getString(R.string.lca_alert_text), member.getName()))
						.setPositiveButton(mClient.translate(getString(R.string.ok)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mAsyncTaskManager.setupTask(new LeagueChangeAdminTask(LeagueSettingsChangeAdminActivity.this,
										mLeagueId, member.getId()));
							}
						})
						.setNegativeButton(mClient.translate(getString(R.string.cancel)), null)
						.create().show();
			}
		});
		// The member list loads as soon as the screen is built; until it arrives the list is
		// empty.
		mAsyncTaskManager.setupTask(new LeagueMembersTask(this, mLeagueId));
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (!succeeded(task)) {
			return;
		}
		if (task instanceof LeagueMembersTask) {
			mMembers.clear();
			mMembers.addAll(((LeagueMembersTask) task).getMembers());
			mAdapter.notifyDataSetChanged();
		} else if (task instanceof LeagueChangeAdminTask) {
			// Sets the leagues screen's update flag before going back, so that screen reloads.
			LeaguesFragment.setUpdate(true);
			Intent gotoLeagues = new Intent(getBaseContext(), GameActivity.class);
			// CLEAR_TOP finishes the activities above an existing GameActivity, this one included,
			// so the user leaves the admin screens.
			gotoLeagues.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gotoLeagues);
		}
	}
}
