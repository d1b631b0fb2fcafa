package com.cyveria.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * One-shot listener. The first fix is geocoded and updates are removed.
 */
public final class LocationUpdateListener implements LocationListener {
	private LocationHelper helper;

	public LocationUpdateListener(LocationHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public final void onLocationChanged(Location location) {
		try {
			// Both fields are cleared after the first fix, so later callbacks do nothing.
			if((this.helper.locationManager != null) && (this.helper.locationListener != null)) {
				if(location != null) {
					new ReverseGeocodeTask(this.helper, location).execute(new Void[0]);
				} else {
					this.helper.reportLocationStatus(false);
				}

				this.helper.locationManager.removeUpdates(this.helper.locationListener);
				this.helper.locationManager = null;
				this.helper.locationListener = null;
			}
		} catch(Exception e) {
			this.helper.reportLocationStatus(false);
		}

		return;
	}

	@Override
	public final void onProviderDisabled(String provider) {
		return;
	}

	@Override
	public final void onProviderEnabled(String provider) {
		return;
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		return;
	}
}
