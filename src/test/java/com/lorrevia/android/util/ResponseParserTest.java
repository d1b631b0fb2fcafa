/*
 * Checks both outcomes when the location report gets a 401. With a stale token and no one signed
 * in on the server, the refresh is refused too, so the app clears the token, shows a toast and
 * starts SplashActivity. After a real sign-in, the same stale token is refreshed, the report is
 * retried, and the token signIn returned stays saved.
 */
package com.lorrevia.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.lorrevia.android.Activities.SplashActivity;
import com.lorrevia.android.AppTest;
import com.lorrevia.android.services.LocationIntervalHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest extends AppTest {

    @Test
    public void a401GetsAFreshTokenAndRetriesOrSignsOutToTheSplash() {
        Application app = (Application) context();
        // nobody is signed in on the server: the refresh ping is refused as well
        Prefs.saveString(app, "token", "stale");
        reportLocation();
        waitFor("the splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("", Prefs.getToken(app));
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());

        String token = signIn("9000000006");
        Prefs.saveString(app, "token", "stale");
        int posts = servers.app.requestCount("POST /locations");
        reportLocation();
        // The refused try and the retry each count: with posts at 3, the wait is for 5.
        waitFor("the retried report", () -> servers.app.requestCount("POST /locations") == posts + 2);
        assertEquals(token, Prefs.getToken(app));
    }

    /** The background location report: a call made with the application context. */
    private static void reportLocation() {
        Location location = new Location("fused");
        location.setLatitude(28.5);
        location.setLongitude(77.2);
        // The extra name is the one FusedLocationProviderApi uses for KEY_LOCATION_CHANGED, so the
        // handler gets the fix as a PendingIntent delivery would carry it.
        Intent intent = new Intent().putExtra("com.google.android.location.LOCATION", location);
        Robolectric.buildIntentService(LocationIntervalHandler.class, intent).create().handleIntent();
    }
}
