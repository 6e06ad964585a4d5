/*
 * Builds the account screen and runs four kinds of server call through one AsyncTaskManager, whose
 * completions all arrive in onTaskComplete. Building the view starts loading the push settings.
 * The loaded list is kept in mSettings and drawn as checkboxes, which write their state back into
 * the items; saving then reads the items again. Sending a support message, saving settings and
 * logging out each queue a task. Results are dispatched by the task's class, and a task that the
 * activity's succeeded check rejects gets no further handling.
 */
package com.cytalix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.HelpContactTask;
import com.cytalix.app.async.UserLogoutTask;
import com.cytalix.app.async.UserPushSettingsSaveTask;
import com.cytalix.app.async.UserPushSettingsTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.user.PushSettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The account screen of the game menu: the profile, push notification settings, a message to
 * support, the terms of use, and signing out.
 */
public class AccountFragment extends BaseFragment implements OnTaskCompleteListener {
	/**
	 * Container the settings checkboxes are added to; it is emptied before each redraw.
	 */
	private LinearLayout mPushSettings;
	/**
	 * Null until UserPushSettingsTask succeeds. The checkboxes change its items in place, and the
	 * save button reads them.
	 */
	private List<PushSettingsItem> mSettings;
	private TextView mContactName;
	private TextView mContactSubject;
	private TextView mContactBody;
	private TextView mContactEmail;

	private AsyncTaskManager mAsyncTaskManager;

	@Override
	protected String getTitle() {
		return getContext().getString(R.string.account_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created on every view creation with this fragment as the listener, so each task started
		// here reports to onTaskComplete.
		mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
		View root = inflater.inflate(R.layout.account_fragment, null);
		mPushSettings = (LinearLayout) root.findViewById(R.id.push_settings);
		mContactName = (TextView) root.findViewById(R.id.contact_name);
		mContactSubject = (TextView) root.findViewById(R.id.contact_subject);
		mContactBody = (TextView) root.findViewById(R.id.contact_body);
		mContactEmail = (TextView) root.findViewById(R.id.contact_email);

		root.findViewById(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), ProfileActivity.class));
			}
		});
		root.findViewById(R.id.btn_save_push_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the settings have loaded there is nothing to save, so the click does
				// nothing.
				if (mSettings != null) {
					// Only the types of the disabled items are sent: items A on, B off and C off
					// give [B, C].
					List<String> disabled = new ArrayList<String>();
					for (PushSettingsItem item : mSettings) {
						if (item.isDisabled()) {
							disabled.add(item.getType());
						}
					}
					mAsyncTaskManager.setupTask(new UserPushSettingsSaveTask(getContext(), disabled));
				}
			}
		});
		root.findViewById(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is trimmed and sent as read, even when it is empty.
				mAsyncTaskManager.setupTask(new HelpContactTask(getContext(), mContactName.getText().toString().trim(),
						mContactSubject.getText().toString().trim(), mContactBody.getText().toString().trim(),
						mContactEmail.getText().toString().trim()));
			}
		});
		root.findViewById(R.id.btn_terms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.terms_of_use));
				// The page is named by a path, help/terms, passed in EXTRA_PATH.
				intent.putExtra(WebViewActivity.EXTRA_PATH, "help/terms");
				startActivity(intent);
			}
		});
		root.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAsyncTaskManager.setupTask(new UserLogoutTask(getContext()));
			}
		});

		// Loading starts as soon as the view is built; the result fills the checkboxes in
		// onTaskComplete.
		mAsyncTaskManager.setupTask(new UserPushSettingsTask(getContext()));
		return root;
	}

	private void populatePushSettings() {
		// Clearing first keeps a second load from adding a duplicate set of boxes.
		mPushSettings.removeAllViews();
		for (final PushSettingsItem item : mSettings) {
			CheckBox box = new CheckBox(getContext());
			box.setText(mClient.translate(item.getName()));
			// A box is checked when its item is enabled, so the box state is the inverse of
			// isDisabled.
			box.setChecked(!item.isDisabled());
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes back into the shared item, which is what the save button reads.
					item.setDisabled(!isChecked);
				}
			});
			mPushSettings.addView(box);
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// The host activity must be a BaseActivity. Any task it reports as not succeeded is
		// dropped here.
		if (!((BaseActivity) getActivity()).succeeded(task)) {
			return;
		}
		if (task instanceof UserPushSettingsTask) {
			mSettings = ((UserPushSettingsTask) task).getSettings();
			populatePushSettings();
		} else if (task instanceof UserPushSettingsSaveTask || task instanceof HelpContactTask) {
			Toast.makeText(getContext(), R.string.account_saved, Toast.LENGTH_LONG).show();
		} else if (task instanceof UserLogoutTask) {
			// The stored access token is cleared before the client logs out. The new-task and
			// clear-task flags then drop every activity, so back does not return to the game.
			PublicSettings.setSecurePreferenseString(PublicSettings.SECURE_SETTING_ACCESS_TOKEN, null, getContext());
			mClient.logout();
			Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}
}
