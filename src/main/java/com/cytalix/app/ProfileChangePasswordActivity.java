/*
 * Lets the user change their password by checking the three fields locally and then queueing a
 * background update task. Each check failure is raised as an exception and caught in the same
 * click handler, which shows its message in a dialog. When the task finishes, a null result closes
 * the screen; any other result is shown as a translated error.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cytalix.app.async.UserUpdatePasswordTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;

public class ProfileChangePasswordActivity extends BaseActivity implements
		OnTaskCompleteListener {

	private EditText mCurrentPassword;
	private EditText mNewPassword;
	private EditText mRepeatPassword;
	AsyncTaskManager mAsyncTaskManager;
	private View mButtonSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.mAsyncTaskManager = new AsyncTaskManager(this, this);

		setContentView(R.layout.user_profile_change_password);

		mCurrentPassword = (EditText) findViewById(R.id.current_password);
		mNewPassword = (EditText) findViewById(R.id.new_password);
		mRepeatPassword = (EditText) findViewById(R.id.repeat_password);
		mButtonSubmit = findViewById(R.id.btn_submit);
		
		mButtonSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String current_pass, new_pass, repeat_pass;
				
				try {
				    current_pass = mCurrentPassword.getText().toString();
				    new_pass = mNewPassword.getText().toString();
				    repeat_pass = mRepeatPassword.getText().toString();

					// Checks run in order: current password empty, then new password empty, then
					// mismatch. Only the first failure is reported, and focus moves to that field.
					if (current_pass.length() == 0) {
						mCurrentPassword.requestFocus();
						throw new Exception(getString(R.string.e_blank_field));
					}
					
					if (new_pass.length() == 0) {
						mNewPassword.requestFocus();
						throw new Exception(getString(R.string.e_blank_field));
					}
					
					// An empty repeat field with a filled new password fails here, as a mismatch.
					if (!new_pass.equals(repeat_pass)) {
						mRepeatPassword.requestFocus();
						throw new Exception(getString(R.string.e_pass_match));
					}
					
					// The repeat value is passed as well, even though it already equals the new
					// password.
					mAsyncTaskManager.setupTask(new UserUpdatePasswordTask(ProfileChangePasswordActivity.this, 
							current_pass, new_pass, repeat_pass));
				} catch (Exception e) {
					// Validation messages come straight from string resources and are not passed
					// through mClient.translate, unlike task errors.
					new AlertDialog.Builder(ProfileChangePasswordActivity.this)
					.setMessage(e.getMessage())
					.setNeutralButton(mClient.translate(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int which) {
	                              dialog.dismiss();    
	                       }
	                })
					.create().show();					
				}
			}
		});
		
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
		Object result = null;
		try {
			result = task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On success the screen closes without setting a result code.
		if (result == null) {
			if (task instanceof UserUpdatePasswordTask) {
				UserUpdatePasswordTask passwordTask = (UserUpdatePasswordTask) task;
				finish();
			} 
		} else {

			// As in the profile screen, a non-null result is cast to Exception, and its translated
			// message is shown in a dismiss-only dialog.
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
