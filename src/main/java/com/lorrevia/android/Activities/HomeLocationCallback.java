package com.lorrevia.android.Activities;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

/**
 * Null locations are ignored. A non-null one goes to handleLocation before the updates for
 * the activity's client and locationListener are removed.
 */
public class HomeLocationCallback implements LocationListener {
    final HomeActivity activity;

    public HomeLocationCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            activity.handleLocation(location);
            LocationServices.FusedLocationApi.removeLocationUpdates(activity.getGoogleApiClient(), activity.locationListener);
        }
    }
}
