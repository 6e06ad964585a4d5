package com.cytalix.app.async.components;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Base of the app's background tasks. The work runs in doInBackground on an inner AsyncTask;
 * progress messages and completion reach the IProgressTracker when one is set.
 */
public abstract class TaskBase<Params, Result> {

	protected Resources mResources;

	private IProgressTracker mProgressTracker;

	private final Worker mWorker = new Worker();

	public TaskBase(Resources resources) {
		mResources = resources;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
	}

	protected final void publishProgress(String... values) {
		mWorker.progress(values);
	}

	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
	}

	/**
	 * Runs the task without parameters; a null array, since an empty one made here would not be
	 * of the subclass's Params type.
	 */
	@SuppressWarnings("unchecked")
	public void executeNonGenericWay() {
		mWorker.execute((Params[]) null);
	}

	public final TaskBase<Params, Result> execute(Params... params) {
		mWorker.execute(params);
		return this;
	}

	public final TaskBase<Params, Result> executeOnExecutor(Executor executor, Params... params) {
		mWorker.executeOnExecutor(executor, params);
		return this;
	}

	public final boolean isCancelled() {
		return mWorker.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mWorker.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return mWorker.get();
	}

	private class Worker extends AsyncTask<Params, String, Result> {
		@Override
		protected Result doInBackground(Params... params) {
			return TaskBase.this.doInBackground(params);
		}

		void progress(String... values) {
			publishProgress(values);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (mProgressTracker != null && values.length > 0) {
				mProgressTracker.onProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			TaskBase.this.onPostExecute(result);
		}
	}
}
