/*
 * Tests for CommentsActivity, the screen that shows one post with its comments, run against the
 * fake app server. feedPost fetches a feed from the server and parses it with the app's own
 * ResponseParser, so the PostItem carries every field a feed row would pass. open then starts the
 * screen with the same extras a feed row uses. The remaining static helpers read what the screen
 * shows: texts, list rows, text colours and the snackbar. The tests cover sending comments over
 * the live socket and from background threads, votes and flags, rapid double taps, offline
 * sending, deleting, sharing, and the full-screen media viewer.
 */
package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorrevia.android.AppTest;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.socket.SocketManager;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;
import com.lorrevia.android.util.ResponseParser;
import com.lorrevia.android.views.TouchImageView;

import io.socket.client.Socket;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest extends AppTest {

    /** The post as the signed-in user's feed sends it. */
    static PostItem feedPost(String path, String postID) throws Exception {
        // Reads the whole feed response over a plain URL connection and scans it for the post id.
        // It throws AssertionError when the id is absent, so a setup mistake fails loudly rather
        // than opening a null post.
        String body = new String(new URL("http://v2.socialapp.example" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
        for (PostItem post : ResponseParser.parsePostList(body).getData()) {
            if (post.getPostID().equals(postID)) {
                return post;
            }
        }
        throw new AssertionError(postID + " is not in " + path);
    }

    /** Opens the post as a feed row does. */
    static CommentsActivity open(PostItem post, FeedType feed) {
        // The extras "postitem" and "POST_TYPE" are what the screen reads. setup() runs it through
        // create, start, resume and visible.
        Intent intent = new Intent(context(), CommentsActivity.class).putExtra("postitem", post).putExtra("POST_TYPE", feed);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The rows the list under root shows. */
    static List<View> rows(View root) {
        // Collects only the child views the RecyclerView has laid out, which are the visible rows,
        // not the adapter's full count.
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<View> rows(Activity a) {
        return rows(a.getWindow().getDecorView());
    }

    /** The texts (textId) of the rows the list under root shows. */
    static List<String> texts(View root, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(root)) {
            texts.add(text(row, textId));
        }
        return texts;
    }

    static List<String> commentTexts(Activity a) {
        return texts(a.getWindow().getDecorView(), R.id.tv_comments);
    }

    static String snackbar(Activity a) {
        // Looks up the snackbar's text view by the design library id. Returns null while no
        // snackbar is shown, which waitFor relies on.
        View bar = a.findViewById(android.support.design.R.id.snackbar_text);
        return bar == null ? null : ((TextView) bar).getText().toString();
    }

    static int colour(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    static int colour(Activity a, int id) {
        return colour(a.getWindow().getDecorView(), id);
    }

    /**
     * The exact ARGB text colour that a vote, bookmark or flag icon takes when it is on. Colours
     * are compared with ==, so any difference fails the check.
     */
    private static final int ACTIVE = 0xffffd180;

    @Test
    public void openingAPostShowsItWithItsComments() throws Exception {
        String id = servers.app.addPost("9100000001", "b1", "c1", "Where is the new library?");
        servers.app.addComment("9100000002", id, "Next to the canteen");
        signIn("9100000003");

        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);

        assertEquals("Where is the new library?", text(a, R.id.posttext));
        // Comments load asynchronously after the screen opens, so the check waits for them instead
        // of asserting at once.
        waitFor("the comment row", () -> commentTexts(a).equals(List.of("Next to the canteen")));
    }

    @Test
    public void aCommentIsSentAndAppendedOnce() throws Exception {
        String id = servers.app.addPost("9100000011", "b1", "c1", "Best chai on campus?");
        signIn("9100000012");
        Robolectric.buildActivity(HomeActivity.class).setup(); // connects the live socket, as the app does
        // Reads SocketManager's private client field by reflection, so the comment is sent only
        // once the live socket is connected and its events can reach the screen.
        waitFor("the socket to connect", () -> {
            Socket socket = ReflectionHelpers.getField(SocketManager.getInstance(), "client");
            return socket != null && socket.connected();
        });
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);
        EditText edit = (EditText) a.findViewById(R.id.et_write_comment);

        // The padded input must be sent trimmed, because the list below expects "Gate 2 stall"
        // without the spaces.
        edit.setText("  Gate 2 stall  ");
        a.findViewById(R.id.icon_send).performClick();

        waitFor("the reply", () -> a.getString(R.string.comment_success_msg).equals(snackbar(a)));
        // a later comment of the owner's comes over the same socket, after any event about our own
        servers.app.addComment("9100000011", id, "The one at gate 2?");
        // Exact list equality fails on a duplicate. The comment can come back both in the reply
        // and as a socket event, yet it must appear only once, followed by the owner's later
        // comment.
        waitFor("each comment once", () -> commentTexts(a).equals(List.of("Gate 2 stall", "The one at gate 2?")));
        assertEquals("", edit.getText().toString());
        assertEquals(1, servers.app.requestCount("POST /posts/" + id + "/comment"));
    }

    @Test
    public void commentsFromOtherThreadsJoinTheListOnTheMainThread() throws Exception {
        String id = servers.app.addPost("9100000071", "b1", "c1", "Lost a blue umbrella");
        signIn("9100000072");
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);
        // The first %s optionally inserts an id field and the second is the text. Both events must
        // be added, the one without an id and the one with "m9".
        String comment = "{\"type\":\"comment\",\"comment\":{%s\"commentText\":\"%s\",\"commentTime\":\"2026-01-01T10:00:00\"}}";

        // Calls the listener from a non-main thread, as socket callbacks arrive.
        Thread socket = new Thread(() -> {
            a.socketListener.call(String.format(comment, "", "Check the library desk"));
            a.socketListener.call(String.format(comment, "\"id\":\"m9\",", "Found it at gate 2"));
        });
        socket.start();
        socket.join();

        // Right after join the list is still empty. This shows the listener hands its work to the
        // main thread instead of changing comments on the calling thread, and the rows appear only
        // later, inside waitFor.
        assertTrue(a.comments.isEmpty());
        waitFor("both comments", () -> commentTexts(a).equals(List.of("Check the library desk", "Found it at gate 2")));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        String id = servers.app.addPost("9100000021", "b1", "c1", "Anyone for cricket?");
        signIn("9100000022");
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);

        ((EditText) a.findViewById(R.id.et_write_comment)).setText("   ");
        a.findViewById(R.id.icon_send).performClick();

        waitFor("the snackbar", () -> snackbar(a) != null);
        assertEquals(a.getString(R.string.empty_text_msg), snackbar(a));
        assertEquals(0, servers.app.requestCount("POST /posts/" + id + "/comment"));
    }

    @Test
    public void votesBookmarkAndFlagsChangeCountsAndColours() throws Exception {
        String id = servers.app.addPost("9100000031", "b1", "c1", "Exams moved to May");
        String cid = servers.app.addComment("9100000032", id, "Finally");
        signIn("9100000033");
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);

        // Switching the post's vote from up to down must also take the upvote back, so up returns
        // to 0 while down reaches 1.
        a.findViewById(R.id.thumbsupfont).performClick();
        waitFor("the upvote", () -> text(a, R.id.upcount).equals("1"));
        assertEquals(ACTIVE, colour(a, R.id.thumbsupfont));
        a.findViewById(R.id.thumbsdownfont).performClick();
        waitFor("the downvote", () -> text(a, R.id.downcount).equals("1") && text(a, R.id.upcount).equals("0"));
        assertEquals(ACTIVE, colour(a, R.id.thumbsdownfont));
        a.findViewById(R.id.icon_bookmark).performClick();
        waitFor("the bookmark", () -> colour(a, R.id.icon_bookmark) == ACTIVE);
        a.findViewById(R.id.icon_flag).performClick();
        waitFor("the flag", () -> colour(a, R.id.icon_flag) == ACTIVE);

        waitFor("the comment row", () -> rows(a).size() == 1);
        rows(a).get(0).findViewById(R.id.thumbsupfont).performClick();
        waitFor("the comment upvote", () -> colour(rows(a).get(0), R.id.thumbsupfont) == ACTIVE);
        rows(a).get(0).findViewById(R.id.flagfont).performClick();
        waitFor("the comment flag", () -> colour(rows(a).get(0), R.id.flagfont) == ACTIVE);

        // Each endpoint must be hit exactly once. For the post's vote, up then down is expected as
        // one PUT and one DELETE. The call string is the assertion message, so a failure names the
        // endpoint.
        for (String call : new String[] {"PUT /posts/" + id + "/vote", "DELETE /posts/" + id + "/vote",
                "PUT /posts/" + id + "/star", "PUT /posts/" + id + "/flag",
                "PUT /posts/" + id + "/comments/" + cid + "/vote", "PUT /posts/" + id + "/comments/" + cid + "/flag"}) {
            assertEquals(call, 1, servers.app.requestCount(call));
        }
    }

    @Test
    public void aDoubleTappedVoteCountsOnce() throws Exception {
        String id = servers.app.addPost("9100000071", "b1", "c1", "Canteen shut on Sunday");
        servers.app.addComment("9100000072", id, "Again?");
        signIn("9100000073");
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);
        // Counts finished vote requests through the queue's event listener, so the test knows when
        // every answer has arrived, whatever order they come back in.
        AtomicInteger answered = new AtomicInteger();
        RequestManager.getInstance(context()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("/vote")) {
                answered.incrementAndGet();
            }
        });
        waitFor("the comment row", () -> rows(a).size() == 1);

        // both taps go out before the first answer, on the post's thumbs down and the comment's thumbs up, then back
        int[][] taps = {{R.id.thumbsdownfont, R.id.thumbsupfont}, {R.id.thumbsupfont, R.id.thumbsdownfont}};
        String[][] counts = {{"0 1", "1 0"}, {"1 0", "0 1"}};
        for (int i = 0; i < 2; i++) {
            for (int tap = 0; tap < 2; tap++) {
                a.findViewById(taps[i][0]).performClick();
                rows(a).get(0).findViewById(taps[i][1]).performClick();
            }
            int sent = 4 * (i + 1);
            waitFor("the vote answers", () -> answered.get() == sent);
            assertEquals(counts[i][0], text(a, R.id.upcount) + " " + text(a, R.id.downcount));
            // The comment's counts are read from the activity's comments model rather than from
            // the row's views.
            assertEquals(counts[i][1], a.comments.get(0).getUpVotes() + " " + a.comments.get(0).getDownVotes());
        }
    }

    @Test
    public void aCommentSentOfflineGivesTheSendButtonBack() throws Exception {
        String id = servers.app.addPost("9100000081", "b1", "c1", "Lost a blue umbrella");
        signIn("9100000082");
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);
        // The shadow ConnectivityManager marks the default network inactive, so the send that
        // follows fails.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

        ((EditText) a.findViewById(R.id.et_write_comment)).setText("Check the library desk");
        a.findViewById(R.id.icon_send).performClick();

        // After the failure the send button is enabled again, a toast reports the error, and the
        // typed text stays in the field.
        waitFor("the send button", () -> a.findViewById(R.id.icon_send).isEnabled());
        assertEquals("Unable to reach the server", ShadowToast.getTextOfLatestToast());
        assertEquals("Check the library desk", text(a, R.id.et_write_comment));
    }

    @Test
    public void aPostWithAnUnreadableTimeStillOpens() throws Exception {
        String id = servers.app.addPost("9100000091", "b1", "c1", "Bus pass renewals open");
        signIn("9100000092");
        PostItem post = feedPost("/posts", id);
        // An empty post time must not stop the screen from opening; the time view just shows empty
        // text.
        post.setPostTime("");

        CommentsActivity a = open(post, FeedType.TRENDING);

        assertEquals("Bus pass renewals open", text(a, R.id.posttext));
        assertEquals("", text(a, R.id.timetext));
    }

    @Test
    public void deletingOwnPostRemovesItFromTheFeed() throws Exception {
        signIn("9100000041");
        // The stored basecamp matches the post's "b2", so the post shows in the feed owned by the
        // fragment at index 1.
        Prefs.saveString(context(), "basecampid", "b2");
        String id = servers.app.addPost("9100000041", "b2", "c1", "Selling my old cycle");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View basecampFeed = home.get().getSupportFragmentManager().getFragments().get(1).getView();
        waitFor("the post in the feed", () -> texts(basecampFeed, R.id.posttext).equals(List.of("Selling my old cycle")));
        // Home is paused and stopped as if the comment screen covered it. restart() below must
        // reload the feed without the deleted post.
        home.pause().stop();

        // Opened from the user's own posts with USERPOSTS, so the flag icon is hidden and the
        // delete icon is offered instead.
        CommentsActivity a = open(feedPost("/users/posts", id), FeedType.USERPOSTS);
        assertEquals(View.GONE, a.findViewById(R.id.icon_flag).getVisibility());
        a.findViewById(R.id.icon_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> servers.app.requestCount("DELETE /posts/" + id) == 1);

        home.restart();
        waitFor("the post to leave the feed", () -> texts(basecampFeed, R.id.posttext).isEmpty());
    }

    @Test
    public void sharingATextPostSendsItsRenderedImage() throws Exception {
        String id = servers.app.addPost("9100000051", "b1", "c1", "Free pizza in the main hall today at one");
        signIn("9100000052");
        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);

        a.findViewById(R.id.downfont).performClick();
        a.findViewById(R.id.icon_share).performClick();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The image file comes from the EXTRA_STREAM uri path. Its decoded size must match the
        // img_share_post drawable, so the post is rendered onto that template at the template's
        // size.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap sent = BitmapFactory.decodeFile(image.getPath());
        Bitmap template = BitmapFactory.decodeResource(a.getResources(), R.drawable.img_share_post);
        assertEquals(template.getWidth() + "x" + template.getHeight(), sent.getWidth() + "x" + sent.getHeight());
    }

    @Test
    public void mediaOpensFullScreenWithPinchZoom() throws Exception {
        String id = servers.app.addPost("9100000061", "b1", "c1", "Fest poster");
        String url = "http://images.app.example/fest.jpg";
        // With "Image" media, clicking the post image opens ImageViewActivity and passes the url
        // as "imageurl".
        servers.app.setMedia(id, "Image", url);
        signIn("9100000062");

        CommentsActivity a = open(feedPost("/posts", id), FeedType.TRENDING);
        a.findViewById(R.id.postimage).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(url, view.getStringExtra("imageurl"));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
        // Idles the main looper so image work posted there finishes before the drawable is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        TouchImageView zoom = (TouchImageView) viewer.findViewById(R.id.imgDetail);
        assertNotNull(zoom.getDrawable());
        float before = scale(zoom);
        // Spreads two fingers from 100 to 400 pixels apart, and the scale must grow by more than
        // half.
        pinch(zoom, 100, 400);
        assertTrue(scale(zoom) > before * 1.5f);

        // Changing the media to "Video" and reopening the post from a fresh fetch makes the same
        // click start VideoViewActivity with "videourl" instead.
        servers.app.setMedia(id, "Video", "http://media.app.example/fest.mp4");
        CommentsActivity b = open(feedPost("/posts", id), FeedType.TRENDING);
        b.findViewById(R.id.postimage).performClick();
        Intent play = shadowOf(b).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://media.app.example/fest.mp4", play.getStringExtra("videourl"));
    }

    /**
     * Returns the horizontal scale entry of the view's image matrix.
     */
    static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart from fromSpan to toSpan pixels. */
    static void pinch(View view, int fromSpan, int toSpan) {
        // Every event shares the down time t. The moves follow 10 ms apart and the lifts come at
        // 120 and 130 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, 200, fromSpan));
        // The second finger goes down as ACTION_POINTER_DOWN with pointer index 1 packed into the
        // action's index bits.
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, fromSpan));
        for (int i = 1; i <= 10; i++) {
            // Integer steps from fromSpan to toSpan. With 100 and 400, step i=1 gives
            // 100+300*1/10=130, and step i=10 gives 400.
            view.dispatchTouchEvent(touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, 2, 200, fromSpan + (toSpan - fromSpan) * i / 10));
        }
        // Pointer 1 lifts first, then ACTION_UP ends the gesture with a single pointer.
        view.dispatchTouchEvent(touch(t, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, toSpan));
        view.dispatchTouchEvent(touch(t, t + 130, MotionEvent.ACTION_UP, 1, 200, toSpan));
    }

    /**
     * Places the pointers on one row at y=centre, with pointer 0 at centre-span/2 and pointer 1 at
     * centre+span/2. For centre 200 and span 100 they sit at x 150 and 250. With one pointer, only
     * pointer 0 is placed.
     */
    static MotionEvent touch(long down, long time, int action, int pointers, float centre, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = centre + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = centre;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        return MotionEvent.obtain(down, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void withoutAPostTheScreenCloses() {
        // There are no extras and only create() runs, so the screen must finish itself during
        // creation when no post is given.
        CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class).create().get();
        assertTrue(a.isFinishing());
    }
}
