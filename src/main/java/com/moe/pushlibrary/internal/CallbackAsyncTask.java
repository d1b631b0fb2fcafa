/*
 * Runs an AsyncCallbacks pair on an AsyncTask: runInBackground computes a result on a worker
 * thread, then onPostExecute hands it to onResult on the UI thread. Exceptions in either step are
 * logged and swallowed. A failed background step passes null to onResult. Call start() once to
 * launch.
 */
package com.moe.pushlibrary.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;

import java.util.concurrent.RejectedExecutionException;

public class CallbackAsyncTask<Input, Result> extends AsyncTask<Void, Void, Result> {

	private AsyncCallbacks<Input, Result> callbacks;
	private Context context;

	private Input input;

	/**
	 * Read once when the class loads, and gates every log call in this class.
	 */
	private static final boolean loggable = com.moe.pushlibrary.reflection.ConfigUtils.isDebugLogEnabled();

	public CallbackAsyncTask(AsyncCallbacks<Input, Result> callbacks, Input input, Context context) {
		super();
		if (callbacks == null) {
			throw new IllegalArgumentException("AsyncCallbacks cannot be null");
		}
		this.callbacks = callbacks;
		this.context = context;
		this.input = input;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = callbacks.runInBackground(context, input);
		} catch (Exception e) {
			if (loggable) {
				Log.e(PushConstants.TAG, "MoEAsyncTask:doInBackground", e);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		try {
			callbacks.onResult(context, result);
		} catch (Exception e) {
			if (loggable) {
				Log.e(PushConstants.TAG, "MoEAsyncTask:onPostExecute", e);
			}
		}
	};

	public void start() {

		try {
			// From Honeycomb on, execute() runs tasks one at a time by default, so the shared
			// thread pool is named explicitly to let tasks run concurrently.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeInParallel();
			} else {
				executeSerially();
			}
		} catch (RejectedExecutionException e) {
			if (loggable) {
				Log.e(PushConstants.TAG, "MOEASYNC is angry, Controller giving too much work...will sleep for a while");
			}
		}
	}

	private void executeSerially() {
		execute();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeInParallel() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);

	}

}
