/*
 * Runs one TaskBase at a time behind an indeterminate, cancelable ProgressDialog and reports the
 * end of the task to an OnTaskCompleteListener. setupTask makes this manager the task's progress
 * tracker and starts the task. Progress messages show the dialog and set its translated text. When
 * the task completes, or the user cancels the dialog, the listener receives the task and the
 * stored reference is cleared, which isWorking reads. retainTask and handleRetainedTask detach the
 * running task from one manager and attach it to another.
 */
package com.cytalix.app.async.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cytalix.app.components.CytaLixClient;

public final class AsyncTaskManager implements IProgressTracker,
		DialogInterface.OnCancelListener {

	private final OnTaskCompleteListener mTaskCompleteListener;
	private final ProgressDialog         mProgressDialog;
	private TaskBase<?, ?>               mAsyncTask;
	/**
	 * When true, onComplete leaves the dialog on screen; it is set from setupTask's second
	 * argument.
	 */
	private boolean                      mShowProgressOnComplete = false;
	
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}
	
	public AsyncTaskManager(
			Context context,
			OnTaskCompleteListener taskCompleteListener) {
		mTaskCompleteListener = taskCompleteListener;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(this);
	}

	/**
	 * Hide dialog after finishing task.
	 * 
	 * @param asyncTask
	 */
	public void setupTask(TaskBase<?, ?> asyncTask) {
		setupTask(asyncTask, false);
	}

	/**
	 * Determine if progress dialog should be displayed after finishing task.
	 * 
	 * @param asyncTask
	 * @param dismissProgressOnComplete
	 */
	public void setupTask(TaskBase<?, ?> asyncTask,
			boolean dismissProgressOnComplete) {
		mShowProgressOnComplete = dismissProgressOnComplete;
		mAsyncTask = asyncTask;
		// The tracker is attached before execution starts, so the first progress message already
		// reaches this manager.
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.executeNonGenericWay();
	}

	@Override
	public void onProgress(String message) {
		// Any failure while showing or updating the dialog is swallowed, so a progress update
		// cannot end the task with an error.
		try {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			mProgressDialog.setMessage(CytaLixClient.getInstance(null).translate(message));
		} catch (Exception ex) {}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			mAsyncTask.cancel(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The listener receives the cancelled task, then the reference is cleared so isWorking
		// reports false.
		mTaskCompleteListener.onTaskComplete(mAsyncTask);
		mAsyncTask = null;
	}

	@Override
	public void onComplete() {
		if (!mShowProgressOnComplete) {
			mProgressDialog.dismiss();
		}
		TaskBase<?, ?> task = mAsyncTask;
		// The field is cleared before the callback, so isWorking is already false inside
		// onTaskComplete and a task started there is not wiped out afterwards.
		mAsyncTask = null;
		mTaskCompleteListener.onTaskComplete(task);
	}

	public Object retainTask() {
		if (mAsyncTask != null) {
			// Unlink this activity and the task - so the task won't be aware of
			// where to go when it is complete
			mAsyncTask.setProgressTracker(null);
		}
		return mAsyncTask;
	}

	// Method to handle any outstanding tasks
	public void handleRetainedTask(Object instance) {
		// A null or non-TaskBase instance is ignored, leaving the current task unchanged.
		if (instance instanceof TaskBase<?, ?>) {
			mAsyncTask = (TaskBase<?, ?>) instance;
			mAsyncTask.setProgressTracker(this);
		}
	}

	public boolean isWorking() {
		return mAsyncTask != null;
	}

}
