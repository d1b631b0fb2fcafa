/*
 * Connects a Google Play services location client on demand and, once it connects, either records
 * the device's last known location or replaces the registered geofences, then disconnects on a
 * separate thread. execute checks that the location API is available and that the needed
 * permission is held before it builds the client. onConnected is the callback that does the work
 * for the chosen task type. A location is saved through GaidManager and sent as the
 * "last_known_location" user attribute only when it differs from the saved one. Geofence request
 * ids are kept in GeofenceStore as one semicolon-joined string, so the next run can remove them
 * first.
 */
package com.moe.pushlibrary.internal;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.moe.pushlibrary.GeofenceIntentService;
import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.reflection.ConfigUtils;
import com.moengage.core.GaidManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility for tracking location of device
 */

public class LocationRequestor implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Null until connectClient builds it, which is why disconnectTask checks for null.
     */
    GoogleApiClient apiClient;
    private Context context;
    /**
     * Read once, when the instance is constructed.
     */
    final boolean loggingEnabled = ConfigUtils.isLoggingEnabled();
    /**
     * Guards the permission checks and client creation in execute, so calls on one instance run
     * one at a time.
     */
    private final Object lock = new Object();
    private GeoTaskType taskType;
    /**
     * Null when the two-argument constructor is used, and then updateGeofences only logs; an empty
     * list means stored fences are removed and none are added.
     */
    private ArrayList<Geofence> geofences;

    /**
     * Constructor
     *
     * @param ctx  for context
     * @param type of work to be done
     */
    public LocationRequestor(Context ctx, GeoTaskType type) {
        this(ctx, type, null);
    }

    /**
     * Constructor
     *
     * @param ctx       for context
     * @param type      of work to be done
     * @param geofences to be used
     */
    public LocationRequestor(Context ctx, GeoTaskType type, ArrayList<Geofence> geofences) {
        this.taskType = type;
        this.context = ctx;
        this.geofences = geofences;
    }

    /**
     * Execute the task
     */
    public void execute() {
        // Returns before any permission check when the location API is not available.
        if (!ConfigUtils.isLocationApiAvailable()) {
            if (loggingEnabled)
                Log.d(PushConstants.TAG, "GeoTask: execute: old location lib so rejecting ");
            return;
        }
        synchronized (lock) {
            // Geofencing needs fine location, while tracking accepts fine or coarse; any other
            // case, such as SET_GEOFENCE with only coarse permission, connects nothing.
            if (taskType == GeoTaskType.SET_GEOFENCE && ConfigUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                connectClient();
            } else if (taskType == GeoTaskType.TRACK_LOCATION && (ConfigUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || ConfigUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                connectClient();
            }
        }
    }

    private void connectClient() {
        try {
            // Connecting is asynchronous, so the actual work continues in onConnected.
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
            apiClient.connect();

        } catch (Exception e) {
            if (loggingEnabled)
                Log.e(PushConstants.TAG, "LocationRequestor: trackLocation", e);
        }

    }


    @Override
    public void onConnected(Bundle bundle) {
        try {
            if (taskType == GeoTaskType.TRACK_LOCATION) {
                trackUserLocation();
            } else if (taskType == GeoTaskType.SET_GEOFENCE) {
                updateGeofences();
            }
            // Disconnect is started only after the task's location calls have been issued.
            new Thread(disconnectTask).start();
        } catch (Exception e) {
            if (loggingEnabled)
                Log.e(PushConstants.TAG, "LocationRequestor: disconnect: ", e);
        }
    }

    Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (apiClient != null)
                    apiClient.disconnect();
            } catch (Exception e) {
                if (loggingEnabled)
                    Log.e(PushConstants.TAG, "LocationRequestor: disconnect: ", e);
            }
        }
    };

    private void trackUserLocation() {
        Log.d(PushConstants.TAG, "LocationRequestor:onConnected Google APi Client connected");
        // This first read feeds only the debug log; the read below is the one that gets saved.
        Location l = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (l != null)
            Log.d(PushConstants.TAG, "LocationRequestor: trackLocation: user location is : latitude : " + l.getLatitude() + " longitude: " + l.getLongitude());
        Location currentInfo = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // Stops when there is no fix or when GaidManager reports that location tracking is
        // disabled.
        if (currentInfo == null || GaidManager.getInstance().isLocationTrackingDisabled(context))
            return;

        GeoLocation current = new GeoLocation(currentInfo.getLatitude(), currentInfo.getLongitude());
        // Relies on GeoLocation.equals: if the fix matches the stored one, nothing is written and
        // no attribute is sent.
        if (!current.equals(GaidManager.getInstance().getSavedLocation(context))) {
            GaidManager.getInstance().saveLocation(context, current);
            PushConstants.getInstance(context).setUserAttribute("last_known_location", current);
        }
    }

    /**
     * Removes the previously stored fence ids, then registers the new list and stores its ids; it
     * returns early only when nothing is stored and the new list is empty.
     */
    private void updateGeofences() {
        //if we have permission to track location
        if (ConfigUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && geofences != null) {
            boolean isPreviousGeoFenceExisting = false;
            // A stored "a;b" becomes ["a","b"], and a single id "a" is wrapped in a one-element
            // list.
            String idsStored = GeofenceStore.getGeofenceIds(context);
            List<String> idList = null;
            if (loggingEnabled)
                Log.d(PushConstants.TAG, "APIManager: getGeoFences: Existing fences: " + idsStored);
            if (!TextUtils.isEmpty(idsStored)) {
                if (idsStored.contains(";")) {
                    idList = Arrays.asList(idsStored.split(";"));
                } else {
                    idList = new ArrayList<>();
                    idList.add(idsStored);
                }
                isPreviousGeoFenceExisting = true;
            }

            boolean isNewGeoFencesNotExisting = false;
            if (geofences.isEmpty()) {
                isNewGeoFencesNotExisting = true;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "APIManager: getGeoFences: No new geo fences found");
            }
            // Traced cases: nothing stored and an empty list returns here; stored ids with an
            // empty list removes the old fences and adds nothing; a new list with nothing stored
            // skips removal and only adds.
            if (!(isPreviousGeoFenceExisting || !isNewGeoFencesNotExisting)) {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "APIManager: getGeoFences: Nothing needs to be done no existing or new geo fences found");
                return;
            }
            if (isPreviousGeoFenceExisting) {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "APIManager: getGeoFences: Removing all existing geo fences");
                //Remove all existing fences and set new ones
                if (apiClient.isConnected()) {
                    try {
                        LocationServices.GeofencingApi.removeGeofences(apiClient, idList);
                    } catch (SecurityException e) {
                        Log.e(PushConstants.TAG, "APIManager: getGeoFences: setGeoFencesAroundLatLng", e);
                    }
                } else {
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "APIManager: getGeoFences: Google api client not connected, could not remove geo fence");
                }
            }

            if (!isNewGeoFencesNotExisting) {
                // Ids are joined with ";" and no trailing separator, so fences "a", "b" and "c"
                // give "a;b;c". They are saved before addGeofences runs, so they are stored even
                // if that call throws.
                StringBuilder idBuilder = new StringBuilder();
                for (int i = 0, size = geofences.size(); i < size; i++) {
                    Geofence geo = geofences.get(i);
                    idBuilder.append(geo.getRequestId());
                    if (i < size - 1)
                        idBuilder.append(";");
                }
                GeofenceStore.saveGeofenceIds(context, idBuilder.toString());
                Intent geofenceIntent = new Intent(context, GeofenceIntentService.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs,
                // and transitions are delivered to GeofenceIntentService.
                PendingIntent geoPendingIntent = PendingIntent.getService(context, 0, geofenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                GeofencingRequest.Builder geoFenceBuilder = new GeofencingRequest.Builder();
                geoFenceBuilder.addGeofences(geofences);
                try {
                    // A SecurityException is logged whether or not logging is enabled.
                    LocationServices.GeofencingApi.addGeofences(apiClient, geoFenceBuilder.build(), geoPendingIntent);
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "APIManager: getGeoFences: Successfully added geo fences");
                } catch (SecurityException e) {
                    Log.e(PushConstants.TAG, "APIManager: getGeoFences: setGeoFencesAroundLatLng", e);
                }
            }
        } else {
            if (loggingEnabled)
                Log.d(PushConstants.TAG, "GeoTask: setFences: no permission so skipped");
        }
    }

    /**
     * A suspended connection is ignored; nothing is retried.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

}
