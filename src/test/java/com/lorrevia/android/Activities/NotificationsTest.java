/*
 * Robolectric tests for the notifications screen. The first test builds a post and a comment by
 * another user on the fake server, opens the list from the home screen's bell, and follows the row
 * into that post's comments. The second test seeds the request cache with a notification whose
 * action is not one of the typed actions, then creates the screen without starting it, binds a row
 * by hand, and checks that the row shows its message and that tapping it starts nothing.
 */
package com.lorrevia.android.Activities;

import static com.lorrevia.android.Activities.CommentsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.util.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {

    @Test
    public void bellListsMyNotificationsAndMyPostItemOpensItsComments() {
        // addPost returns the new post's id, which is later compared with the id in the comments
        // intent.
        String post = servers.app.addPost("9000000101", "b1", "c1", "My first shout");
        // The comment is written by a different user from the post's owner, the user who then
        // signs in.
        servers.app.addComment("9000000102", post, "Nice one");
        signIn("9000000101");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.notifyicon).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // The wait requires a child laid out and its title, since the list fills only after the
        // answer is handled.
        waitFor("the notification", () -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_title).equals("New comment on your post"));
        View row = list.getChildAt(0);
        assertEquals("My first shout", text(row, R.id.tv_post));

        row.performClick();
        Intent comments = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the whole PostItem as a serializable extra under "postitem",
        // and its id must be the commented post's.
        assertEquals(post, ((PostItem) comments.getSerializableExtra("postitem")).getPostID());
    }

    @Test
    public void untypedItemShowsItsMessage() {
        signIn("9000000103");
        // The new queue's cache thread makes the cache folder, and Volley drops a write made before that.
        RequestManager.getInstance(context()).getRequestQueue().getCache().initialize();
        // The cached answer holds one item whose action is not one of the typed actions, so the
        // row can only show its heading and message.
        RequestManager.getInstance(context()).putCachedString("http://v2.campusfeed.example/user/mynotifications",
                "{\"data\":[{\"action\":\"welcome\",\"heading\":\"Hi\",\"message\":\"Welcome aboard\",\"notificationTime\":\"2024-01-02T03:04:05\"}]}");
        // Only create() runs, so the screen is never started or resumed and there is no layout
        // pass; for that reason the row holder is created and bound by hand.
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).create();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder cached = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(cached, 0);
        assertEquals("Welcome aboard", text(cached.itemView, R.id.tv_post));
        cached.itemView.performClick();
        // A tap on this kind of item starts no activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
