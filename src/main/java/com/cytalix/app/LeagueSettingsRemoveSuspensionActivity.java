/*
 * Lists the suspended members of a league with a toggle on each row, and lifts the suspension of
 * the chosen ones. onCreate requests the list with a LeagueMembersSuspendedTask; its result
 * replaces mMembers, and populateMembers builds one row per member and tags each row view with its
 * Member. The submit button reads those tags and toggles back out of the rows to collect ids for a
 * LeagueSuspensionRemoveTask. When that task succeeds, the matching members are dropped from
 * mMembers and the rows are rebuilt, so mMembers is the list that both tasks and populateMembers
 * share.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cytalix.app.async.LeagueMembersSuspendedTask;
import com.cytalix.app.async.LeagueSuspensionRemoveTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.adapters.LeagueMembersAdapter;
import com.cytalix.app.components.api.leagues.Member;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeagueSettingsRemoveSuspensionActivity extends BaseActivity
		implements OnTaskCompleteListener {

	public static final String EXTRA_LEAGUE_ID = "league_id";
	public static final String EXTRA_LEAGUE_NAME = "league_name";
	public static final String EXTRA_LEAGUE_TYPE = "league_type";

	AsyncTaskManager mAsyncTaskManager;

	private ViewGroup mSuspensions;
	private View mNoSuspensions, mHasSuspensions, mButtonSubmit;
	/**
	 * Starts empty, so the no-suspensions panel is what populateMembers shows until a list
	 * arrives.
	 */
	private List<Member> mMembers = new ArrayList<>();

	private int mLeagueId;
	private int mLeagueType;
	private String mLeagueName;

	private LeagueMembersAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		setContentView(R.layout.league_settings_remove_suspension);

		mSuspensions = (ViewGroup) findViewById(R.id.suspensions);
		mHasSuspensions = findViewById(R.id.has_suspensions);
		mNoSuspensions = findViewById(R.id.no_suspensions);
		mButtonSubmit = findViewById(R.id.btn_submit);

		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are gathered from the row views rather than from mMembers, so only rows
				// currently in the container that are toggled on count.
				List<Integer> idList = new ArrayList<>();

				int i = 0, s = mSuspensions.getChildCount();
				
				while(i < s) {
					View view = mSuspensions.getChildAt(i);
					// The tag was set by populateMembers; each child of mSuspensions is expected
					// to be such a row with a check_box toggle.
					final Member member = (Member) view.getTag();
					ToggleButton check_box = (ToggleButton)view.findViewById(R.id.check_box);
					if (check_box.isChecked()) {
						idList.add(member.getId());
					}
					i++;
				}

				// Example: rows for members 4, 7 and 9 with the last two toggled on give teams {7,
				// 9}; with none toggled, the dialog below is shown and no task starts.
				if (idList.size() > 0) {
					int[] teams = new int[idList.size()];
					for (i = 0; i < teams.length; i++) {
						teams[i] = idList.get(i);
					}
					mAsyncTaskManager.setupTask(new LeagueSuspensionRemoveTask(LeagueSettingsRemoveSuspensionActivity.this, mLeagueId, teams));
				}
				else {
					new AlertDialog.Builder(LeagueSettingsRemoveSuspensionActivity.this)
							.setMessage("Please select members to remove from suspended")
							.setPositiveButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
			}
		});
		
		// getInt returns 0 and getString returns null for a key the caller did not supply.
		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);
		mLeagueName = getIntent().getExtras().getString(EXTRA_LEAGUE_NAME);
		mLeagueType = getIntent().getExtras().getInt(EXTRA_LEAGUE_TYPE);

		mAsyncTaskManager.setupTask(new LeagueMembersSuspendedTask(this, mLeagueId));
	}

	private void populateMembers() {
		// An empty list only swaps the two panels; mSuspensions is not cleared on this branch.
		if (mMembers.size() == 0) {
			mNoSuspensions.setVisibility(View.VISIBLE);
			mHasSuspensions.setVisibility(View.GONE);
		}
		else {
			mNoSuspensions.setVisibility(View.GONE);
			mHasSuspensions.setVisibility(View.VISIBLE);

			// Clearing first keeps exactly one row per current member when this runs again after a
			// removal.
			mSuspensions.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();

			for (final Member member : mMembers) {
				// Inflating against the parent with attachToRoot false applies the container's
				// layout params; addView below attaches the row.
				final View view = inflater.inflate(R.layout.suspension_item, mSuspensions, false);
				TextView name = (TextView)view.findViewById(R.id.name);
				ToggleButton button = (ToggleButton) view.findViewById(R.id.check_box);
				view.setTag(member);
				name.setText(member.getName());
				mSuspensions.addView(view);
			}
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled,
						Toast.LENGTH_LONG).show();
			} else {
				Exception lastException = null;
				try {
					// A null result means success; the cast assumes the task's result type is
					// Exception.
					lastException = (Exception) task.get();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (lastException == null) {
					if (task instanceof LeagueMembersSuspendedTask) {
						LeagueMembersSuspendedTask gptask = (LeagueMembersSuspendedTask) task;
						// A null member list leaves the previous mMembers in place, but the panels
						// are still refreshed.
						if (gptask.getMembers() != null) {
							mMembers.clear();
							mMembers.addAll(gptask.getMembers());
						}
						populateMembers();
					} else if (task instanceof LeagueSuspensionRemoveTask) {
						LeagueSuspensionRemoveTask gptask = (LeagueSuspensionRemoveTask) task;
						// Remove through the iterator so the list can be changed while walking it
						Iterator<Member> iterator = mMembers.iterator();
						while (iterator.hasNext()) {
							Member member = iterator.next();
							// Each member is compared against every id that was sent; with 4, 7
							// and 9 loaded and teams {7, 9}, only 4 remains and populateMembers
							// shows one row.
							for (int id : gptask.getTeams()) {
								if (member.getId() == id) {
									iterator.remove();
									break;
								}
							}
						}
						populateMembers();
					}
				} else {
					new AlertDialog.Builder(this)
							.setMessage(mClient.translate(lastException.getMessage()))
							.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create()
							.show();
				}
			}
		}
	}
}
