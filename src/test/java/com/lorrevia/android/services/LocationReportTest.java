/*
 * Checks that a GPS fix seen while HomeActivity is up is saved to Prefs and posted to the app
 * server as POST /locations. After sign-in and screen setup, the main looper is idled so the
 * screen's location requests are registered before one fix at 12.5, 77.25 is simulated through the
 * shadow LocationManager. Robolectric only records started services, so the test picks out the
 * LocationIntervalHandler intent and runs it by hand. It then checks the stored latitude and the
 * Lat and Long fields of the sent JSON.
 */
package com.lorrevia.android.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrevia.android.Activities.HomeActivity;
import com.lorrevia.android.AppTest;
import com.lorrevia.android.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationReportTest extends AppTest {

    @Test
    public void homeHasEachLocationFixStoredAndReportedToTheLocationService() {
        signIn("9000000301");
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        // Takes started intents off the queue until one names LocationIntervalHandler; others are
        // discarded, and if none matches, started ends as null.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !String.valueOf(started.getComponent()).contains(LocationIntervalHandler.class.getName()));
        Robolectric.buildIntentService(LocationIntervalHandler.class, started).create().handleIntent();

        assertEquals(12.5, Prefs.getFloat(context(), "latitude"), 1e-6);
        waitFor("the report", () -> servers.app.lastBody("POST /locations") != null);
        JsonObject sent = new JsonParser().parse(servers.app.lastBody("POST /locations")).getAsJsonObject();
        assertEquals("12.5", sent.get("Lat").getAsString());
        assertEquals("77.25", sent.get("Long").getAsString());
    }
}
