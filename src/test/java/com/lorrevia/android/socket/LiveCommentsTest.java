/*
 * Checks that a comment written by another user shows up in an already open CommentsActivity. One
 * number's post is seeded on the server, a second number signs in, and HomeActivity is set up so
 * SocketManager's client connects. The post is read back from the feed and parsed with
 * ResponseParser, so the activity gets a PostItem in the app's own form. The comment is added only
 * after the list has been requested, and the test then waits for it as the list's single row.
 */
package com.lorrevia.android.socket;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrevia.android.Activities.CommentsActivity;
import com.lorrevia.android.Activities.HomeActivity;
import com.lorrevia.android.AppTest;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.util.ResponseParser;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveCommentsTest extends AppTest {

    @Test
    public void anotherUsersCommentArrivesWhileThePostIsOpen() throws Exception {
        String id = servers.app.addPost("9300000001", "b1", "c1", "Is the bus running late?");
        signIn("9300000002");
        Robolectric.buildActivity(HomeActivity.class).setup();
        SocketManager sockets = SocketManager.getInstance();
        waitFor("the socket to connect", () -> sockets.client != null && sockets.client.connected());
        String feed = new String(new URL("http://v2.socialapp.example/posts").openStream().readAllBytes(), StandardCharsets.UTF_8);
        PostItem post = ResponseParser.parsePostList(feed).getData().get(0);
        Intent intent = new Intent(context(), CommentsActivity.class).putExtra("postitem", post).putExtra("POST_TYPE", FeedType.TRENDING);
        CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        // Exactly one comment request must have been made before the comment exists, so the later
        // row cannot come from the initial load and has to arrive live.
        waitFor("the comment list request", () -> servers.app.requestCount("GET /posts/" + id + "/comment") == 1);

        servers.app.addComment("9300000001", id, "Ten minutes, they say");

        waitFor("the live comment", () -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_comments)).getText().toString().equals("Ten minutes, they say"));
    }
}
