/*
 * Shows the invitation code and link for one league and lets the user copy or share them. onCreate
 * wires the views and listeners, then passes a LeagueInvitationTask for the league id from the
 * intent to mAsyncTaskManager. That manager was built with this activity as its
 * OnTaskCompleteListener, so results come back to onTaskComplete. onTaskComplete stores the
 * returned Invitation in mInvitation and fills the two text views. Each tap handler reads
 * mInvitation and does nothing while it is null, so taps before a successful load are ignored.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.LeagueInvitationTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.api.leagues.Invitation;

public class LeagueSettingsInviteActivity extends BaseActivity implements
		OnTaskCompleteListener {

	/**
	 * Key under which the caller puts the league id as an int extra.
	 */
	public static final String EXTRA_LEAGUE_ID = "league_id";

	AsyncTaskManager mAsyncTaskManager;

	private TextView mCode;
	private TextView mLink;
	private TextView mTapHint;
	private TextView mTapLinkHint;
	private View mButtonShare;

	private int mLeagueId;
	/**
	 * Null until a LeagueInvitationTask completes without an exception; populate and all three
	 * click handlers read it.
	 */
	private Invitation mInvitation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		setContentView(R.layout.league_settings_invite_to_league);

		mCode = (TextView) findViewById(R.id.code);
		mLink = (TextView) findViewById(R.id.link);
		mTapHint = (TextView) findViewById(R.id.tap_hint);
		mTapLinkHint = (TextView) findViewById(R.id.tap_link_hint);
		mButtonShare = findViewById(R.id.btn_share);

		mButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(mInvitation != null) {
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = mInvitation.getEmailContent();
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_league));
					// The email content is parsed as HTML into styled text, so its markup is
					// rendered rather than sent as raw tags.
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareBody));
					startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
				}
			}
		});

		mCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInvitation != null) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("code", mInvitation.getCode());
					clipboard.setPrimaryClip(clip);
					// Only the hint text changes to confirm the copy; the code itself stays as
					// shown.
					mTapHint.setText(R.string.invite_code_copied);
				}
			}
		});

		mLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInvitation != null) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("link", mInvitation.getUrl());
					clipboard.setPrimaryClip(clip);
					mTapLinkHint.setText(R.string.li_the_invitation_link_copied);
				}
			}
		});

		// getInt yields 0 if the extra is absent, and that id is then sent to the task.
		mLeagueId = getIntent().getExtras().getInt(EXTRA_LEAGUE_ID);

		mAsyncTaskManager.setupTask(new LeagueInvitationTask(this, mLeagueId));
	}

	private void populate() {
		if (mInvitation != null) {
			mCode.setText(mInvitation.getCode());
			mLink.setText(mInvitation.getUrl());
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
					// The task's result is an Exception that is null on success; if get itself
					// throws, lastException stays null and the success branch runs.
					lastException = (Exception) task.get();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (lastException == null) {
					if (task instanceof LeagueInvitationTask) {
						LeagueInvitationTask gptask = (LeagueInvitationTask) task;
						mInvitation = gptask.getInvitation();
						populate();
					}
				} else {
					// A failure shows the exception message, passed through mClient.translate, in
					// a dialog with a single dismiss button.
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
