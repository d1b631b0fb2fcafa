/*
 * Runs the push library's main jobs against the test push server and checks each from two sides:
 * the library's local event store, read through stored(), and what servers.push recorded. The
 * library works on AsyncTask's pool and in started services, so checks poll with waitFor.
 * runService picks out a started service and runs it by hand, and settle() drains the pool and the
 * main looper so a test can assert that nothing more was shown. In-app tests follow
 * ShadowDialog.getLatestDialog, comparing by identity to tell a new dialog from the last one.
 */
package com.moe.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lorrevia.android.AppTest;
import com.moe.pushlibrary.internal.EventManager;
import com.moe.pushlibrary.internal.GeofenceStore;
import com.moe.pushlibrary.internal.PushController;
import com.moe.pushlibrary.models.Event;
import com.moengage.core.GaidManager;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.MoEngageNotificationUtils;
import com.moengage.push.PushManager;
import com.pelnenex.res.ViewIds;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The push library's jobs through MoEHelper / PushManager against the stand-in push service (stubs/server PushService). */
@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest extends AppTest {
    private Application app;

    @Before
    public void freshLibrary() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The events waiting for upload, as their JSON. */
    private String stored() {
        // Joins each waiting event's details JSON on its own line, so tests match an event by
        // substring whatever the order.
        StringBuilder all = new StringBuilder();
        for (Event event : EventManager.getInstance(app).getInteractions(1000, app)) {
            all.append(event.details).append('\n');
        }
        return all.toString();
    }

    /** Runs the next service of this class that was started (IntentServices work on their own thread). */
    private void runService(Class<? extends Service> cls) {
        // A one-element array, since the lambda cannot assign a local; it keeps a match found on
        // an earlier poll.
        Intent[] started = new Intent[1];
        waitFor("the started service", () -> {
            // Each poll takes started intents off the queue until one names cls; intents for other
            // services are consumed and lost, so call this before anything else needs them.
            for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                started[0] = cls.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return started[0] != null;
        });
        // startCommand passes flags 0 and start id 1; the work itself may finish later, so callers
        // follow with waitFor.
        Robolectric.buildService(cls, started[0]).create().startCommand(0, 1);
    }

    @Test
    public void storesTrackedEventsAndUserAttributes() throws Exception {
        MoEHelper helper = MoEHelper.getInstance(app);
        helper.trackEvent("Action", new JSONObject().put("PostCamp", "Main Campus"));
        // The attribute is stored as an event too, named EVENT_ACTION_USER_ATTRIBUTE with the
        // attribute as its attributes map.
        helper.setUserAttribute("Screen", "Home");
        // Each is stored by its own task on the pool, in either order.
        waitFor("the stored event and attribute", () -> stored().contains("{\"event\":\"EVENT_ACTION_USER_ATTRIBUTE\",\"attributes\":{\"Screen\":\"Home\"}")
                && stored().contains("{\"event\":\"Action\",\"attributes\":{\"PostCamp\":\"Main Campus\"}"));
    }

    @Test
    public void uploadsStoredEventsWhenTheLastActivityStops() throws Exception {
        MoEHelper helper = MoEHelper.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        helper.onStart(activity);
        helper.trackEvent("Action", new JSONObject().put("PostLength", "42"));
        waitFor("the stored event", () -> stored().contains("PostLength"));
        // Stopping the only started activity is what sends the upload; the waits then see the
        // event on the server and gone from the store.
        helper.onStop(activity);
        waitFor("the uploaded event", () -> servers.push.events("Action").contains("{\"PostLength\":\"42\"}"));
        waitFor("the upload to clear the store", () -> !stored().contains("PostLength"));
    }

    @Test
    public void keepsABatchTheServiceRejects() throws Exception {
        // An event named by a single space is stored with an empty name, as the assertion below
        // shows, and the push server refuses that batch.
        MoEHelper.getInstance(app).trackEvent(" ", new JSONObject().put("PostCamp", "North"));
        waitFor("the stored event", () -> stored().contains("North"));
        // Called directly on the test thread, so the false result is known without waiting: the
        // send failed and the event must still be stored.
        assertFalse(PushController.sendInteractionData(app));
        assertTrue(stored().contains("{\"event\":\"\",\"attributes\":{\"PostCamp\":\"North\"}"));
        assertFalse(servers.push.events("").contains("{\"PostCamp\":\"North\"}"));
    }

    @Test
    public void registersThePushTokenWithTheService() throws Exception {
        PushManager.getInstance(app).refreshToken(app, "token-42");
        // refreshToken leads to a started MoEPushWorker, which runService runs; registration is
        // then checked in GaidManager and among the server's device tokens.
        runService(MoEPushWorker.class);
        waitFor("the push registration", () -> GaidManager.getInstance().isPushRegistered(app));
        assertTrue(servers.push.devices().containsValue("token-42"));
    }

    @Test
    public void showsALibraryPushAndLogsTheClickOnNextStart() throws Exception {
        Bundle push = new Bundle();
        push.putString("gcm_title", "Campus news");
        push.putString("gcm_alert", "Your post got 10 votes");
        push.putString("gcm_campaign_id", "cmp-7");
        assertTrue(MoEngageNotificationUtils.isFromMoEngagePlatform(push));
        PushManager.getInstance(app).getPushHandler().handlePushPayload(app, push);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Your post got 10 votes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is replayed as an opened activity; starting it through
        // MoEHelper logs the click with the payload's campaign id cmp-7.
        Activity opened = Robolectric.buildActivity(Activity.class, shadowOf(shown.contentIntent).getSavedIntent()).create().get();
        MoEHelper.getInstance(app).onStart(opened);
        waitFor("the stored click", () -> stored().contains("{\"event\":\"NOTIFICATION_CLICKED_MOE\",\"attributes\":{\"gcm_campaign_id\":\"cmp-7\"}"));
    }

    /** Waits until the main looper and the library's background tasks have nothing left to do. */
    private static void settle() {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on Android, so its task counts
        // can be read.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Equal counts mean every task submitted so far has finished; the looper is idled
        // afterwards so callbacks those tasks posted also run.
        waitFor("the background tasks", () -> tasks.getCompletedTaskCount() == tasks.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsSyncedAndSmartTriggeredInAppsUpToTheirMaxTimes() throws Exception {
        MoEHelper helper = MoEHelper.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.onStart(activity);
        helper.onResume(activity);
        waitFor("the synced in-app", () -> ShadowDialog.getLatestDialog() != null);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("Welcome to your basecamp", ((TextView) welcome.findViewById(ViewIds.MOEheaderText)).getText().toString());
        welcome.findViewById(ViewIds.MOEactionButton).performClick();
        waitFor("the stored in-app click", () -> stored().contains("{\"event\":\"IN_APP_CLICKED\",\"attributes\":{\"gcm_campaign_id\":\"welcome-home\"}"));
        helper.trackEvent("Action", new JSONObject().put("PostCamp", "Main Campus"));
        // getLatestDialog keeps returning the welcome dialog until another is shown, so identity
        // marks the arrival of the triggered one.
        waitFor("the triggered in-app", () -> ShadowDialog.getLatestDialog() != welcome);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thanks for your first post! Your basecamp can see it now.",
                ((TextView) thanks.findViewById(ViewIds.MOEmessageText)).getText().toString());
        thanks.dismiss();
        // Settling before and after the second Action gives a repeat show every chance to happen,
        // so assertSame proves msg_max_times 1 held.
        settle();
        helper.trackEvent("Action", new JSONObject().put("PostCamp", "North Campus")); // msg_max_times 1: not again
        settle();
        assertSame(thanks, ShadowDialog.getLatestDialog());
    }

    @Test
    public void showsAStoredInAppAgainOnStartAfterItsDelayInSecondsUpToItsMaxTimes() throws Exception {
        MoEHelper helper = MoEHelper.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.onStart(activity);
        waitFor("the synced in-app", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.MOEactionButton).performClick(); // clicked: not offered again
        settle();
        helper.trackEvent("Action", new JSONObject().put("VoteStreak", "3")); // msg_delay_in_secs 1, msg_max_times 2
        // Iteration 0 waits for the show the event triggers. After dismissing, sleeping past the
        // 1-second delay and starting again, iteration 1 waits for the second show. The loop's
        // last onStart would give a third, which max times 2 forbids, so the check below expects
        // the same dialog.
        for (int shown = 0; shown < 2; shown++) { // triggered, then on the next start once the delay has passed
            Dialog before = ShadowDialog.getLatestDialog();
            waitFor("the vote-streak in-app", () -> ShadowDialog.getLatestDialog() != before);
            assertEquals("Nice streak! Keep voting to grow your karma.",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.MOEmessageText)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            settle();
            // One second equals msg_delay_in_secs, so the next onStart is past the delay.
            Thread.sleep(1000);
            helper.onStart(activity);
        }
        Dialog last = ShadowDialog.getLatestDialog();
        settle();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void tracksTheLocationAndReportsAGeofenceEntry() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The first fix is in place before onStart and is expected back as the stored
        // last_known_location 12.97,77.59.
        shadowOf(locationManager).simulateLocation(at(12.9700, 77.5900));
        MoEHelper helper = MoEHelper.getInstance(app);
        helper.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        waitFor("the location and the first in-app", () -> stored().contains("{\"last_known_location\":\"12.97,77.59\"}") && ShadowDialog.getLatestDialog() != null);
        // Another in-app fetch is asked for directly, after which geofence ids are expected in
        // GeofenceStore.
        helper.controller.fetchInAppMessages();
        waitFor("the geofences", () -> GeofenceStore.getGeofenceIds(app) != null);
        // A fix about half a kilometre from the first; the test expects it to start
        // GeofenceIntentService and the server to log campus-main-gate as entered.
        shadowOf(locationManager).simulateLocation(at(12.9716, 77.5946));
        runService(GeofenceIntentService.class);
        waitFor("the geofence hit", () -> servers.push.geofenceHits().contains("campus-main-gate enter"));
    }
}
