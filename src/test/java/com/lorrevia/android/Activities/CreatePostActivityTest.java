/*
 * Robolectric tests for the post-composing screen. compose builds the screen from an intent and
 * blocks until its five channel chips are laid out. send types into the text box and taps the send
 * icon. Each test then checks the snackbar text, any dialog, and the requests the fake app server
 * recorded. The first test also walks the whole path from the home screen's button, through the
 * compose coach marks, to the composer, and then back to the home screen's basecamp feed.
 */
package com.lorrevia.android.Activities;

import static com.lorrevia.android.Activities.CommentsActivityTest.texts;
import static com.lorrevia.android.Activities.CommentsActivityTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.util.Prefs;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreatePostActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. The wait matters because
     * callers index the chip list by position, and a chip only exists as a child after the list
     * has been laid out.
     */
    static CreatePostActivity compose(Intent intent) {
        CreatePostActivity p = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
        RecyclerView chips = (RecyclerView) p.findViewById(R.id.rv_channel);
        waitFor("the channel chips", () -> chips.getChildCount() == 5);
        return p;
    }

    /**
     * The text is set before the click, so whatever the send handler reads is exactly this string,
     * spaces included.
     */
    static void send(CreatePostActivity p, String text) {
        ((EditText) p.findViewById(R.id.et_create_shout)).setText(text);
        p.findViewById(R.id.icon_send).performClick();
    }

    @Test
    public void aPostFromHomeGoesToTheBasecampChannelAndItsFeed() {
        signIn("9200000001");
        // The saved basecamp id decides the target of the post, which is why the request checked
        // below is POST /basecamps/b3/post.
        Prefs.saveString(context(), "basecampid", "b3");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.fabButton).performClick();
        // The button does not open the composer directly: it starts the compose coach marks, and
        // only a tap on their root starts the composer, so the intent is taken from the coach
        // marks screen.
        Intent coach = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CoachMarksComposeActivity.class.getName(), coach.getComponent().getClassName());
        CoachMarksComposeActivity marks = Robolectric.buildActivity(CoachMarksComposeActivity.class, coach).setup().get();
        marks.findViewById(R.id.coach_root).performClick();
        // Home is paused and stopped while the composer is in front, then restarted after the post
        // so its feeds can show the new row.
        home.pause().stop();

        CreatePostActivity p = compose(shadowOf(marks).getNextStartedActivity());
        ((RecyclerView) p.findViewById(R.id.rv_channel)).getChildAt(1).findViewById(R.id.rl_entertain).performClick();
        send(p, "Robotics club meets at six");

        waitFor("the snackbar", () -> p.getString(R.string.post_success_msg).equals(snackbar(p)));
        assertTrue(servers.app.lastBody("POST /basecamps/b3/post").contains("\"channelID\":\"c2\""));
        // Advancing the main looper's clock by 1.5 s runs the delayed work posted after success,
        // after which the composer is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(p.isFinishing());
        home.restart();
        // The fragment at index 1 is taken as the basecamp feed page.
        View basecampFeed = home.get().getSupportFragmentManager().getFragments().get(1).getView();
        waitFor("the post in the basecamp feed", () -> texts(basecampFeed, R.id.posttext).equals(List.of("Robotics club meets at six")));
    }

    @Test
    public void aTooShortPostIsRefused() {
        signIn("9200000011");
        Prefs.saveString(context(), "basecampid", "b1");
        CreatePostActivity p = compose(new Intent(context(), CreatePostActivity.class));

        // The surrounding spaces are part of the text; the post is refused before any request, as
        // the zero count below shows.
        send(p, " hi! ");

        waitFor("the snackbar", () -> snackbar(p) != null);
        assertEquals(p.getString(R.string.short_post_msg), snackbar(p));
        assertEquals(0, servers.app.requestCount("POST /basecamps/b1/post"));
    }

    @Test
    public void closingTheScreenDisconnectsItsLocationClient() {
        signIn("9200000031");
        ActivityController<CreatePostActivity> screen = Robolectric.buildActivity(CreatePostActivity.class).setup();
        // Waiting for a connected client first means the check after destroy() shows a real
        // disconnect, not a client that never connected.
        waitFor("the location client", () -> screen.get().getGoogleApiClient().isConnected());
        screen.pause().stop().destroy();
        assertFalse(screen.get().getGoogleApiClient().isConnected());
    }

    @Test
    public void withoutABasecampAPostAskedAboutABadWordGoesLocal() {
        signIn("9200000021");
        CreatePostActivity p = compose(new Intent(context(), CreatePostActivity.class));

        // No basecamp id is saved in this test, so after the warning is accepted the post goes to
        // the local endpoint.
        send(p, "this canteen food is shit");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(p.getString(R.string.bad_words_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button accepts the warning and lets the post go through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the snackbar", () -> p.getString(R.string.post_success_msg).equals(snackbar(p)));
        assertEquals(1, servers.app.requestCount("POST /local/post"));
    }
}
