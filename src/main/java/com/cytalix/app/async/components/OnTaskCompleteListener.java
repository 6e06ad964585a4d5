/*
 * Receives the task that AsyncTaskManager has finished or cancelled.
 */
package com.cytalix.app.async.components;

public interface OnTaskCompleteListener {
	public void onTaskComplete(TaskBase<?, ?> task);
}
