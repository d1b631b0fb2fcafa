/*
 * Gives subclasses the device's last known location through Google Play services. onCreate builds
 * a GoogleApiClient with the location API and connects it. onConnected then stores the fused
 * provider's last location, which getLastLocation returns. Until that callback runs, or if no
 * location is known, getLastLocation returns null; suspension and failure leave the stored value
 * unchanged.
 */
package com.lorrevia.android.Activities;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class GPSActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Data
    private GoogleApiClient googleApiClient;
    private Location lastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectGoogleApi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Read once per connection; later movement is not picked up unless setLastLocation is
        // called.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    protected synchronized void connectGoogleApi() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    public Location getLastLocation() {
        return lastLocation;
    }

}
