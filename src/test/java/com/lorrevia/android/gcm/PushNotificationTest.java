/*
 * Delivers GCM messages through the app's receiver and checks the single notification that
 * results. deliver() sends the RECEIVE broadcast, takes the GcmIntentService start and the wake
 * lock the receiver holds, and runs onHandleIntent on a worker thread. It then expects the lock to
 * be released and exactly one notification to be posted. An app message with action my-post gives
 * a comments notification and moves an open home screen to tab 2, while a message with
 * gcm_campaign_id goes to the push library and opens the splash.
 */
package com.lorrevia.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lorrevia.android.Activities.CommentsActivity;
import com.lorrevia.android.Activities.HomeActivity;
import com.lorrevia.android.Activities.HomeFeedsTest;
import com.lorrevia.android.Activities.SplashActivity;
import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppTest {

    @Test
    public void myPostMessageShowsANotificationThatOpensTheCommentsAndSwitchesHomeToThePostsTab() {
        // An open home screen lets the test see the my-post message switch its pager and tab.
        HomeActivity home = HomeFeedsTest.offlineHome();
        // In the payload, heading becomes the title, message becomes the text, and data describes
        // the post that the notification opens.
        Notification shown = deliver(gcm().putExtra("message", "{\"action\":\"my-post\",\"heading\":\"New comment on your post\","
                + "\"message\":\"Nice one\",\"data\":{\"postID\":\"p7\",\"channelName\":\"Music\",\"baseCampName\":\"Local\","
                + "\"postDetails\":{\"postText\":\"Gig tonight\"}}}"));
        // Lets the main-thread work the service posted, such as switching home's tab, run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("New comment on your post", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nice one", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());
        // The post id travels to CommentsActivity inside the PostItem extra "postitem".
        assertEquals("p7", ((PostItem) open.getSerializableExtra("postitem")).getPostID());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pluspager)).getCurrentItem());
        assertEquals(2, ((TabLayout) home.findViewById(R.id.plustab)).getSelectedTabPosition());
    }

    @Test
    public void pushLibraryPayloadGoesToTheLibrarysHandler() {
        // A my-post message is included too, yet the notification opens the splash, showing that
        // the campaign id decides the handler.
        Notification shown = deliver(gcm().putExtra("gcm_campaign_id", "cmp-9").putExtra("gcm_title", "Weekend fest")
                .putExtra("gcm_alert", "Tickets are out").putExtra("message", "{\"action\":\"my-post\"}"));

        assertEquals("Weekend fest", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    private static Intent gcm() {
        Context app = RuntimeEnvironment.getApplication();
        // Category and package are both set to the app's own package, so only this app's receiver
        // gets the broadcast.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    /** Delivers the message as GCM does, runs the service the receiver starts on a worker thread, and returns the one notification shown. */
    private static Notification deliver(Intent message) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // those the screens started
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver answers by starting a service, and it must be GcmIntentService.
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The latest wake lock must still be held after the broadcast, covering the service until
        // its work is done.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // The service is only created; onHandleIntent is called directly on a separate thread, as
        // an IntentService would run it off the main thread, and join makes the call finish before
        // the checks.
        final GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleIntent(started);
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }

        // Released by the end of onHandleIntent, so the device may sleep again.
        assertFalse(wakeLock.isHeld());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification proves the message was handled once, by a single handler.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
