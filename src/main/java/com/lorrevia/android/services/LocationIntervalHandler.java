/*
 * Each intent is handled on IntentService's worker thread. onHandleIntent creates a fresh
 * ApiClient, copies the location into the latitude and longitude fields, saves them through Prefs,
 * and calls sendLocation, which reads those fields. Intents without a location extra are ignored.
 * When a post succeeds, its response goes to ResponseParser, and that parser's completion callback
 * triggers another post of the same fields.
 */
package com.lorrevia.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.ResponseParser;

/**
 * Receives location updates in the FusedLocationProviderApi.KEY_LOCATION_CHANGED extra, saves them
 * to Prefs and posts them through ApiClient.
 */
public class LocationIntervalHandler extends IntentService {

    ApiClient apiClient;
    /**
     * These stay 0.0 until a location arrives; sendLocation is only called after they are set.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    public LocationIntervalHandler() {
        super("com.lorrevia.android.services.LocationIntervalHandler");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // A new client is built for every intent, and sendLocation relies on it being set first.
        apiClient = new ApiClient(this);
        Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        if (location != null) {
            latitude= location.getLatitude();
            longitude= location.getLongitude();
            // The values are stored under the keys "latitude" and "long".
            Prefs.saveFloat(getApplicationContext(), "latitude", latitude);
            Prefs.saveFloat(getApplicationContext(), "long", longitude);
            sendLocation();
        }
    }

    /**
     * Re-posts whenever ResponseParser.handleResponse calls onComplete, so repeated sends last
     * exactly as long as that parser keeps completing.
     */
    final void sendLocation() {
        apiClient.postLocation( latitude,   longitude, new MessageListener() {
            @Override
            public void onSuccess2(String responseString) {
                Log.d("Locationhandler", "onError() called with: error = [" + responseString + "]");
                ResponseParser.handleResponse(responseString, getApplicationContext(), new CompletionListener() {
                    @Override
                    public void onComplete() {
                        sendLocation();
                    }
                });
            }

            @Override
            public void onError2(String responseString) {
                // An error is only logged; this path does not retry.
                Log.d("Locationhandler", "onSuccess() called with: responseString = [" + responseString + "]");
            }
        });
    }

}
