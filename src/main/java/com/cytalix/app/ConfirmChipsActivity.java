/*
 * Shows the price of the triple captain chip and lets the user either buy it or refill their
 * balance. onCreate starts TeamTripleCapainTask. When it completes, onTaskComplete stores the
 * returned TripleCaptain, picks confirm or refill by its allow flag, fills in price, balance and
 * deadline, and shows the main view. Confirm starts TeamTripleCapainApproveTask only once that
 * object is held and allowed; on an "ok" status the client's team and status are updated locally
 * and the screen closes. Returning from refill shows the new balance and requests the price again.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.TeamTripleCapainApproveTask;
import com.cytalix.app.async.TeamTripleCapainTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EPLFormat;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.team.TripleCaptain;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ConfirmChipsActivity extends BaseActivity implements
		OnTaskCompleteListener {

	AsyncTaskManager mAsyncTaskManager;

	private TextView mDeadline;
	private TextView mBalance, mPrice;

	private TextView mConfirmText;
	private View mMain, mButtonCancel, mButtonConfirm, mButtonRefill;

	/**
	 * Null until TeamTripleCapainTask succeeds; its price and allow flag drive the buttons, the
	 * labels and the local balance update.
	 */
	private TripleCaptain mTripleCaptain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isFinishing()) {
			// Analytics failures are swallowed so the screen still loads.
			try {
				// Get tracker.
				Tracker t = ((CytaLixApplication) getApplication()).getDefaultTracker();

				// Set screen name.
				t.setScreenName("ConfirmSuperCaptain");

				// Send a screen view.
				t.send(new HitBuilders.AppViewBuilder().build());
			}catch(Exception e){

			}

			setContentView(R.layout.confirm_chips_layout);

			mAsyncTaskManager = new AsyncTaskManager(this, this);

			this.mDeadline = (TextView) this.findViewById(R.id.deadline);
			this.mBalance = (TextView) this.findViewById(R.id.balance);
			this.mPrice = (TextView) this.findViewById(R.id.price);

			this.mConfirmText = (TextView) this.findViewById(R.id.text_confirm);
			this.mMain = this.findViewById(R.id.main);
			this.mButtonCancel = this.findViewById(R.id.btn_cancel);
			this.mButtonConfirm = this.findViewById(R.id.btn_confirm);
			this.mButtonRefill = this.findViewById(R.id.btn_refill);

			this.mButtonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Refill opens RefillBalanceActivity for a result, which onActivityResult handles.
			this.mButtonRefill.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConfirmChipsActivity.this, RefillBalanceActivity.class);
					startActivityForResult(intent, REQUEST_CODE_REFILL_BALANCE);
				}
			});
			this.mButtonConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mTripleCaptain stays null until TeamTripleCapainTask completes, so a tap
					// before that is ignored.
					if (mTripleCaptain != null && mTripleCaptain.isAllow()) {
						mAsyncTaskManager.setupTask(new TeamTripleCapainApproveTask(ConfirmChipsActivity.this));
					}
				}
			});

			if (mTripleCaptain == null) {
				mAsyncTaskManager.setupTask(new TeamTripleCapainTask(this));
			}
		}
	}

	private static final int REQUEST_CODE_REFILL_BALANCE = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code isn't checked, so any return from the refill screen updates the balance
		// label and fetches the price again.
		if (requestCode == REQUEST_CODE_REFILL_BALANCE) {
			mBalance.setText(CytaLixClient.format(
					getResources().getString(R.string.cc_your_balance_is),
					EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance())));

			mAsyncTaskManager.setupTask(new TeamTripleCapainTask(this));
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG)
						.show();
			} else {
				Object result = null;
				try {
					result = task.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null) {
					if (task instanceof TeamTripleCapainTask) {
						TeamTripleCapainTask ttptask = (TeamTripleCapainTask) task;

						// Stored first so that the confirm handler and the approve branch can read
						// it.
						mTripleCaptain = ttptask.getTripleCaptain();

						if (!ttptask.getTripleCaptain().isAllow()) {
							mButtonConfirm.setVisibility(View.GONE);
							mButtonRefill.setVisibility(View.VISIBLE);
						} else {
							mButtonConfirm.setVisibility(View.VISIBLE);
							mButtonRefill.setVisibility(View.GONE);
						}

						// The price is negated for display, so 3.0 appears via
						// formatDecimal(-3.0); the confirm label carries the same amount.
						mPrice.setText(CytaLixClient.format("%s",
								EPLFormat.formatDecimal(0.0 - ttptask.getTripleCaptain().getPrice())));

						mConfirmText.setText(CytaLixClient.format(
								mClient.translate(getResources().getString(R.string.confirm)) + " (%s",
								EPLFormat.formatDecimal(0.0 - ttptask.getTripleCaptain().getPrice())
						));

						this.mBalance.setText(CytaLixClient.format(
								getResources().getString(R.string.cc_your_balance_is),
								EPLFormat.formatDecimal(mClient.getTeamStatus().getBalance())));

						// An empty or null deadline shows the season-over panel instead.
						if (TextUtils.isEmpty(mClient.getTeamStatus().getDeadline())) {
							findViewById(R.id.deadline_layout).setVisibility(View.GONE);
							findViewById(R.id.season_over).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.deadline_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.season_over).setVisibility(View.GONE);

							this.mDeadline.setText(CytaLixClient.format(
									getResources().getString(R.string.cc_deadline),
									mClient.getTeamStatus().getNextGameWeek(),
									mClient.getTeamStatus().getDeadline()));
						}

						// The main view is made visible only here, after every field has been
						// filled.
						mMain.setVisibility(View.VISIBLE);
					} else if (task instanceof TeamTripleCapainApproveTask) {
						TeamTripleCapainApproveTask ttpatask = (TeamTripleCapainApproveTask) task;
						if ("ok".equals(ttpatask.getStrStatus())) {
							// Mirrors the purchase in local client state. The team gets triple
							// captain, the balance drops by the held price (20.0 − 3.0 = 17.0, for
							// example) and the edge is marked used before closing. mTripleCaptain
							// is non-null here because the approve task only starts once it is
							// set.
							mClient.getGameTeam().setTripleCaptain(true);
							mClient.getTeamStatus().setBalance(mClient.getTeamStatus().getBalance() - mTripleCaptain.getPrice());
							mClient.getTeamStatus().setTripleCaptainEdgeUsed(true);

							finish();
						} else {
							// Any status other than "ok" keeps the screen open and shows the
							// task's translated message.
							new AlertDialog.Builder(this)
									.setMessage(
											mClient.translate(ttpatask.getMessage()))
									.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
						}
					}
				} else {
					Exception ex = (Exception) result;

					new AlertDialog.Builder(this)
							.setMessage(mClient.translate(ex.getMessage()))
							.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		}

	}
}
