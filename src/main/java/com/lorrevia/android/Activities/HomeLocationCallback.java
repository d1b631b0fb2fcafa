package com.lorrevia.android.Activities;

import android.location.Location;

import com.google.android.gms.location.k;
import com.google.android.gms.location.m;

/**
 * Null locations are ignored. A non-null one goes to handleLocation before m.b.a is called with
 * the activity's client and locationListener.
 */
public class HomeLocationCallback implements k {
    final HomeActivity activity;

    public HomeLocationCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Location location) {
        if (location != null) {
            activity.handleLocation(location);
            m.b.a(activity.getGoogleApiClient(), activity.locationListener);
        }
    }
}
