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

import com.lorrevia.android.Activities.CommentsActivity;
import com.lorrevia.android.Activities.SplashActivity;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    public static class PostCatcher {
        public PostItem post;

        public void onEvent(PostItem post) {
            this.post = post;
        }
    }

    @Test
    public void myPostMessageShowsANotificationThatOpensTheCommentsAndPostsTheItem() {
        CommentsActivity.isActive = false; // no comments screen open (another test class may have left one)
        PostCatcher catcher = new PostCatcher();
        EventBus.getDefault().register(catcher);
        Notification shown = deliver(gcm().putExtra("message", "{\"action\":\"my-post\",\"heading\":\"New comment on your post\","
                + "\"message\":\"Nice one\",\"data\":{\"postID\":\"p7\",\"channelName\":\"Music\",\"postDetails\":{\"postText\":\"Gig tonight\"}}}"));
        EventBus.getDefault().unregister(catcher);

        assertEquals("New comment on your post", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nice one", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p7", ((PostItem) open.getSerializableExtra("postitem")).getPostID());
        assertEquals("p7", catcher.post.getPostID());
    }

    @Test
    public void pushLibraryPayloadGoesToTheLibrarysHandler() {
        Notification shown = deliver(gcm().putExtra("gcm_campaign_id", "cmp-9").putExtra("gcm_title", "Weekend fest")
                .putExtra("gcm_alert", "Tickets are out").putExtra("message", "{\"action\":\"my-post\"}"));

        assertEquals("Weekend fest", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    private static Intent gcm() {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    /** Delivers the message as GCM does, runs the service the receiver starts, and returns the one notification shown. */
    private static Notification deliver(Intent message) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        assertFalse(wakeLock.isHeld());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
