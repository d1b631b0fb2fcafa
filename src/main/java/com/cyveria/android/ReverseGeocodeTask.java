package com.cyveria.android;

import android.location.Location;
import android.os.AsyncTask;

/**
 * Geocodes off the main thread and reports the Boolean result on the main thread.
 */
final class ReverseGeocodeTask extends AsyncTask {
	private LocationHelper helper;
	private Location location;

	public ReverseGeocodeTask(LocationHelper helper, Location location) {
		super();
		this.helper = helper;
		this.location = location;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.helper.resolveAddress(this.location);
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.helper.reportLocationStatus(((Boolean) result));
	}
}
