/*
 * Callbacks through which a running task reports progress text and its completion.
 */
package com.cytalix.app.async.components;

public interface IProgressTracker {
	public void onProgress(String message);
	public void onComplete();
}
