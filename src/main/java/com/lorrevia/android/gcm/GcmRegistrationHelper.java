/*
 * Obtains a GCM registration ID and caches it in the private "gcm" SharedPreferences together with
 * the app's versionCode. getRegistrationId returns the cached ID only while the stored version
 * matches the installed one, and returns "" otherwise so the caller knows to register again.
 * register asks GoogleCloudMessaging for a new ID, calls sendRegistrationToServer, and then stores
 * the ID with the current version. clearRegistrationId blanks the ID and leaves the version in
 * place.
 */
package com.lorrevia.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmRegistrationHelper {

    /**
     * Static, so every new helper overwrites the value shared by all instances.
     */
    static TelephonyManager telephonyManager;
    Context context;
    /**
     * Created lazily on the first register call and kept for later calls.
     */
    GoogleCloudMessaging gcm;
    public GcmRegistrationHelper(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
    /**
     * Reads the installed package's versionCode; a NameNotFoundException is rethrown unchecked, so
     * callers see a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    public String getRegistrationId() {
        final SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString("registration_id", "");
        // "" serves as the "no ID" marker, both as the default and as the value
        // clearRegistrationId writes.
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        // A stored ID is only valid for the app version it was saved with
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing version reads as Integer.MIN_VALUE and won't equal a normal versionCode, so an
        // ID saved without a version is treated as stale.
        if (registeredVersion != currentVersion) {
            Log.i("GCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * gcm.register is a blocking network call, so this must run off the main thread. It returns
     * the new ID, or "" when an IOException occurs.
     */
    public String register() {
        String regId = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            if (gcm != null) {
                regId = gcm.register("YOUR_GCM_SENDER_ID");
                Log.e("regid", "Device registered");
                sendRegistrationToServer(regId);
                SharedPreferences sharedPreferences = getPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("registration_id", regId);
                editor.apply();
                // Rewrites the ID and adds the current versionCode, which is what lets
                // getRegistrationId accept it later.
                storeRegistrationId(context, regId);
            }
        } catch (IOException ex) {
            String msg = "Error :" + ex.getMessage();
            Log.i("GCM", "Registration error " + msg);
        }
        return regId;

    }
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    /**
     * The context argument is used only for the version lookup; the preferences come from the
     * helper's own context.
     */
    public void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences();
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    /**
     * Only the ID is blanked and appVersion stays, so getRegistrationId returns "" afterwards.
     */
    public void clearRegistrationId() {
        final SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", "");
        editor.apply();
    }

    private void sendRegistrationToServer(String token) {
    }

}
