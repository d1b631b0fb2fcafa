/*
 * Two-step callback contract: compute a result from input, then receive it.
 */
package com.moe.pushlibrary.internal;

import android.content.Context;

public interface AsyncCallbacks<Input, Result> {
	public Result runInBackground(Context context, Input object);

	public void onResult(Context context, Result result);
}
