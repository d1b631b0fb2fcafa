/*
 * Robolectric tests for the peek screens, which reuse one PostListFragment for bookmarks, my
 * posts, another basecamp's feed and a channel's feed, and for the row actions shared with the
 * home feeds. follow checks the intent the current screen started and builds that activity from
 * it. row finds a laid-out row by its text. myPosts and deleteFrom open the user's own posts and
 * remove one through the confirmation dialog. The later tests pause the home screen while a peek
 * or comments screen is in front, act there, and then check after a restart that the home rows
 * reflect the votes, stars and deletions. tapAndHold keeps the main looper idle, so two removals
 * can be in flight before either answer is handled.
 */
package com.lorrevia.android.Activities;

import static com.lorrevia.android.Activities.CommentsActivityTest.colour;
import static com.lorrevia.android.Activities.CommentsActivityTest.text;
import static com.lorrevia.android.Activities.HomeFeedsTest.list;
import static com.lorrevia.android.Activities.HomeFeedsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.Fragments.PostListFragment;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PeekFeedsTest extends AppTest {
    /**
     * Per the asserts, GOLD is the colour of an active vote or star icon and GREY the colour of an
     * inactive one.
     */
    static final int GOLD = Color.parseColor("#ffd180");
    static final int GREY = Color.parseColor("#b7b7b7");

    @Before
    public void freshDevice() {
        // This clears cached pages and sticky events left by earlier tests, so a feed cannot show
        // stale rows.
        RequestManager.getInstance(context()).getRequestQueue().getCache().clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the activity the screen asked for, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The activity is built from the very intent that was started, so its extras reach the new
        // screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Only laid-out children are searched, so the row must be on screen; otherwise the error lists
     * the texts that are showing.
     */
    static View row(PostListFragment feed, String text) {
        RecyclerView list = list(feed);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.posttext).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(feed));
    }

    static PeekActivity myPosts(HomeActivity home) {
        // My posts lives in the overflow menu, which has to be opened first.
        home.findViewById(R.id.tripledot).performClick();
        home.findViewById(R.id.ll_my_posts).performClick();
        return follow(home, PeekActivity.class);
    }

    static void deleteFrom(PeekActivity mine, String text) {
        // On the user's own posts in this screen, the favfont icon is the delete action, and it
        // asks for confirmation first.
        row(mine.feedFragment, text).findViewById(R.id.favfont).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> !texts(mine.feedFragment).contains(text));
    }

    @Test
    public void bookmarksMyPostsAndPeekOpenTheirFeeds() {
        String starred = servers.app.addPost("9200000001", "b1", "c1", "Worth keeping");
        servers.app.addPost("9200000001", "b2", "c2", "News from the other camp");
        servers.app.addPost("9200000002", "b1", "c1", "My own shout");
        signIn("9200000002");
        Prefs.saveString(context(), "basecampid", "b1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("trending", () -> texts(home.trendingFragment).contains("Worth keeping"));
        row(home.trendingFragment, "Worth keeping").findViewById(R.id.favfont).performClick();
        // Exactly one PUT star request must be recorded, so a double send would fail the wait.
        waitFor("star sent", () -> servers.app.requestCount("PUT /posts/" + starred + "/star") == 1);

        home.findViewById(R.id.bookmarksicon).performClick();
        PeekActivity bookmarks = follow(home, PeekActivity.class);
        assertEquals("Bookmarks", text(bookmarks.findViewById(R.id.toolbar), R.id.txtTitle));
        waitFor("bookmarks", () -> texts(bookmarks.feedFragment).equals(List.of("Worth keeping")));

        PeekActivity mine = myPosts(home);
        waitFor("my posts", () -> texts(mine.feedFragment).equals(List.of("My own shout")));

        home.findViewById(R.id.peekicon).performClick();
        SelectBasecampActivity select = follow(home, SelectBasecampActivity.class);
        AutoCompleteTextView search = (AutoCompleteTextView) select.findViewById(R.id.fragment_select_basecamp_autocomplete_tv);
        // The fake server lists four basecamps, and the search below finds the adapter position of
        // b2 by its id.
        waitFor("basecamps", () -> search.getAdapter().getCount() == 4);
        int b2 = 0;
        while (!((Basecamp) search.getAdapter().getItem(b2)).getBasecampID().equals("b2")) {
            b2++;
        }
        // The listener is called directly with null views; it uses only the position and id, both
        // set to b2's index.
        search.getOnItemClickListener().onItemClick(null, null, b2, b2);
        select.findViewById(R.id.fragment_choose_basecamp_btn_done).performClick();
        PeekActivity peek = follow(select, PeekActivity.class);
        assertEquals("Riverside College of Arts", text(peek.findViewById(R.id.toolbar), R.id.txtTitle));
        waitFor("peek", () -> texts(peek.feedFragment).equals(List.of("News from the other camp")));
        // The channel label is hidden in another basecamp's peek feed.
        assertEquals(View.GONE, row(peek.feedFragment, "News from the other camp").findViewById(R.id.channelid).getVisibility());
    }

    @Test
    public void channelLabelOpensTheChannelFeed() {
        servers.app.addPost("9200000003", "b4", "c5", "Hostel post");
        servers.app.addPost("9200000004", "b4", "c5", "Lights out at ten?");
        signIn("9200000004");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PeekActivity mine = myPosts(home);
        waitFor("my post", () -> texts(mine.feedFragment).contains("Lights out at ten?"));

        row(mine.feedFragment, "Lights out at ten?").findViewById(R.id.channelid).performClick();
        PeekActivity channel = follow(mine, PeekActivity.class);
        assertEquals("#Hostel Life", text(channel.findViewById(R.id.toolbar), R.id.txtTitle));
        PostListFragment feed = channel.feedFragment;
        // The channel feed lists newest first, across both users' posts.
        waitFor("the channel's posts", () -> texts(feed).equals(List.of("Lights out at ten?", "Hostel post")));
    }

    @Test
    public void rowActionsVoteBookmarkOpenAndDelete() {
        String picture = servers.app.addPost("9200000005", "b3", "c1", "Look at this view");
        String id = servers.app.addPost("9200000005", "b3", "c1", "Vote on me");
        // Giving the first post an image makes its row show a post image, which opens the image
        // viewer.
        servers.app.setMedia(picture, "Image", "http://images.postapp.example/view.png");
        String mine = servers.app.addPost("9200000006", "b3", "c1", "Mine to delete");
        signIn("9200000006");
        Prefs.saveString(context(), "basecampid", "b3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PostListFragment feed = home.basecampFragment;
        waitFor("rows", () -> texts(feed).contains("Vote on me"));

        row(feed, "Vote on me").findViewById(R.id.thumbsupfont).performClick();
        // After an upvote the count reads 1 and the thumbs-up icon turns gold.
        waitFor("upvoted", () -> text(row(feed, "Vote on me"), R.id.upcount).equals("1"));
        assertEquals(GOLD, colour(row(feed, "Vote on me"), R.id.thumbsupfont));
        row(feed, "Vote on me").findViewById(R.id.thumbsdownfont).performClick();
        // Switching to a downvote moves the count, 0 up and 1 down, greys the thumbs-up icon, and
        // records one DELETE vote request.
        waitFor("downvoted", () -> text(row(feed, "Vote on me"), R.id.downcount).equals("1"));
        assertEquals("0", text(row(feed, "Vote on me"), R.id.upcount));
        assertEquals(GREY, colour(row(feed, "Vote on me"), R.id.thumbsupfont));
        assertEquals(1, servers.app.requestCount("DELETE /posts/" + id + "/vote"));
        row(feed, "Vote on me").findViewById(R.id.favfont).performClick();
        waitFor("starred", () -> servers.app.requestCount("PUT /posts/" + id + "/star") == 1);
        waitFor("star colour", () -> colour(row(feed, "Vote on me"), R.id.favfont) == GOLD);

        row(feed, "Look at this view").findViewById(R.id.postimage).performClick();
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://images.postapp.example/view.png", image.getStringExtra("imageurl"));
        // The first card tap goes through the comment coach marks; the second tap below goes
        // straight to comments, so the coach marks are shown only once.
        row(feed, "Vote on me").findViewById(R.id.card2).performClick();
        CoachMarksCommentActivity coach = follow(home, CoachMarksCommentActivity.class);
        coach.findViewById(R.id.coach_root).performClick();
        Intent comments = shadowOf(coach).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(id, ((PostItem) comments.getSerializableExtra("postitem")).getPostID());
        // The feed type travels with the post, so the comments screen knows it came from the
        // basecamp feed.
        assertEquals(FeedType.BASECAMP, comments.getSerializableExtra("POST_TYPE"));
        row(feed, "Vote on me").findViewById(R.id.card2).performClick();
        assertEquals(CommentsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        PeekActivity myPosts = myPosts(home);
        waitFor("my post", () -> texts(myPosts.feedFragment).contains("Mine to delete"));
        deleteFrom(myPosts, "Mine to delete");
        assertEquals(1, servers.app.requestCount("DELETE /posts/" + mine));
    }

    /** Taps the row's star or delete icon (confirming), then waits without handling answers until the server has answered. */
    static void tapAndHold(PeekActivity feed, String text, String request) throws InterruptedException {
        row(feed.feedFragment, text).findViewById(R.id.favfont).performClick();
        // Removing a star has no confirmation dialog, so only the delete path clicks the dialog's
        // button.
        if (!request.endsWith("/star")) {
            synchronized (servers.app) { // the dialog's button acts on the looper; its request waits for the server
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling inside the lock runs the work posted by the click, while the server
                // cannot answer until the lock is released.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // This polls the server's count from the test thread; the main looper is never idled here,
        // so the answer's callbacks stay queued.
        while (servers.app.requestCount(request) == 0) {
            Thread.sleep(20);
        }
        // The extra 200 ms lets the answer arrive, still unhandled, before the next removal is
        // sent.
        Thread.sleep(200);
    }

    @Test
    public void quickRemovalsReachTheHomeFeedsAsTheRightPosts() throws Exception {
        String kept = servers.app.addPost("9200000008", "b4", "c5", "Kept shout");
        String second = servers.app.addPost("9200000008", "b4", "c5", "Second shout");
        String first = servers.app.addPost("9200000008", "b4", "c5", "First shout");
        signIn("9200000008");
        Prefs.saveString(context(), "basecampid", "b4");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        List<String> shouts = List.of("First shout", "Second shout", "Kept shout");
        waitFor("home rows", () -> texts(home.basecampFragment).containsAll(shouts));
        for (String text : shouts) {
            row(home.basecampFragment, text).findViewById(R.id.favfont).performClick();
        }
        // All three stars must reach the server before bookmarks are opened, so all three posts
        // are listed there.
        waitFor("starred", () -> List.of(first, second, kept).stream()
                .allMatch(id -> servers.app.requestCount("PUT /posts/" + id + "/star") == 1));

        // the second removal is sent before the first one's answer has been handled
        home.findViewById(R.id.bookmarksicon).performClick();
        PeekActivity bookmarks = follow(home, PeekActivity.class);
        // Home is paused and stopped while bookmarks is in front, so its feeds can only catch up
        // after the restart.
        controller.pause().stop();
        waitFor("bookmarks", () -> texts(bookmarks.feedFragment).size() == 3);
        tapAndHold(bookmarks, "First shout", "DELETE /posts/" + first + "/star");
        tapAndHold(bookmarks, "Second shout", "DELETE /posts/" + second + "/star");
        waitFor("unstarred", () -> texts(bookmarks.feedFragment).equals(List.of("Kept shout")));
        bookmarks.onBackPressed();
        controller.restart().start().resume();
        // After the restart, the unstarred post shows a grey star while the kept post stays gold,
        // which shows each removal reached its own post.
        waitFor("stars shown", () -> colour(row(home.basecampFragment, "Second shout"), R.id.favfont) == GREY);
        assertEquals(GOLD, colour(row(home.basecampFragment, "Kept shout"), R.id.favfont));

        PeekActivity mine = myPosts(home);
        controller.pause().stop();
        waitFor("my posts", () -> texts(mine.feedFragment).size() == 3);
        tapAndHold(mine, "First shout", "DELETE /posts/" + first);
        tapAndHold(mine, "Second shout", "DELETE /posts/" + second);
        waitFor("deleted", () -> texts(mine.feedFragment).equals(List.of("Kept shout")));
        mine.onBackPressed();
        controller.restart().start().resume();
        // Only the kept post may remain in the home basecamp feed, with both deleted posts gone.
        waitFor("gone from home", () -> texts(home.basecampFragment).contains("Kept shout")
                && !texts(home.basecampFragment).contains("First shout") && !texts(home.basecampFragment).contains("Second shout"));
    }

    @Test
    public void votedAndDeletedPostsReachTheHomeFeedsOnReturn() {
        servers.app.addPost("9200000007", "b1", "c1", "Old shout");
        signIn("9200000007");
        Prefs.saveString(context(), "basecampid", "b1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor("old shout", () -> texts(home.trendingFragment).contains("Old shout"));

        // Saving this flag skips the comment coach marks, so the card opens the comments screen
        // directly, which follow checks.
        Prefs.saveBoolean(context(), "comment_coachmarks", true);
        row(home.trendingFragment, "Old shout").findViewById(R.id.card2).performClick();
        controller.pause().stop();
        CommentsActivity comments = follow(home, CommentsActivity.class);
        comments.findViewById(R.id.thumbsupfont).performClick();
        waitFor("voted", () -> text(comments.findViewById(R.id.voting_bar), R.id.upcount).equals("1"));
        comments.onBackPressed();
        controller.restart().start().resume();
        // The vote made in the comments screen shows on the home row after the restart.
        waitFor("vote shown", () -> text(row(home.trendingFragment, "Old shout"), R.id.upcount).equals("1"));

        PeekActivity mine = myPosts(home);
        controller.pause().stop();
        waitFor("my posts", () -> texts(mine.feedFragment).contains("Old shout"));
        deleteFrom(mine, "Old shout");
        mine.onBackPressed();
        controller.restart().start().resume();
        // The deleted post must be gone from both the trending and basecamp feeds.
        waitFor("gone from the feeds", () -> !texts(home.trendingFragment).contains("Old shout")
                && !texts(home.basecampFragment).contains("Old shout"));
    }
}
