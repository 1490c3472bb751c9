package com.galmelix.hlsdk.util;

import android.app.Activity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs DoInBackground on a worker thread, then OnPostExecute on the owner activity's UI thread.
 * Like Android's AsyncTask, tasks run one at a time in the order they were started.
 */
public abstract class AsyncTask<T> {
	/**
	 * One static thread serves every subclass, so a slow DoInBackground delays every later task in
	 * the process.
	 */
	private static final Executor SERIAL = Executors.newSingleThreadExecutor();

	public abstract Activity GetOwnerActivity();

	protected abstract T DoInBackground();

	protected abstract void OnPostExecute(T result);

	public void execute() {
		SERIAL.execute(new Runnable() {
			@Override
			public void run() {
				final T result = DoInBackground();
				// GetOwnerActivity is called on the worker thread, only after DoInBackground has
				// returned.
				GetOwnerActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OnPostExecute(result);
					}
				});
			}
		});
	}
}
