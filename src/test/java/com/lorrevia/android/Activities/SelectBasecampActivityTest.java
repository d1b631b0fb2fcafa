/*
 * Drives the basecamp screen and its request form against the StandIns servers. Picking a basecamp
 * and pressing done stores its id and moves on to channel choice. Done without a pick shows a
 * refusal and starts nothing, while skip moves on at once. The request form posts college, city
 * and state only when all three are filled. Tests that need a token sign a fresh number in first,
 * then wait on the main looper for the network answers.
 */
package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.util.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectBasecampActivityTest extends AppTest {

    @Test
    public void pickedBasecampIsJoinedThenChannelsAreNext() {
        signIn("9000000051");
        SelectBasecampActivity screen = Robolectric.buildActivity(SelectBasecampActivity.class).setup().get();
        AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.fragment_select_basecamp_autocomplete_tv);
        // The click below picks position 1, so the adapter must be filled first; four is the count
        // this test expects the server to return.
        waitFor("the basecamps", () -> search.getAdapter().getCount() == 4);
        // The listener is called directly, so no parent view or row view is passed; position 1
        // must be the basecamp with id "b2", as the Prefs check below shows.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        screen.findViewById(R.id.fragment_choose_basecamp_btn_done).performClick();
        waitFor("channel choice", () -> opened(screen, SelectChannelActivity.class));
        // The choice is read back from Prefs under "basecampid", the same key the tutorial test
        // saves to send done to channel choice instead of basecamp choice.
        assertEquals("b2", Prefs.getString(context(), "basecampid"));
        assertTrue(shows(screen, "Welcome to Riverside College of Arts"));
    }

    @Test
    public void doneWithoutAPickIsRefusedAndSkipGoesToChannels() {
        signIn("9000000052");
        SelectBasecampActivity screen = Robolectric.buildActivity(SelectBasecampActivity.class).setup().get();
        screen.findViewById(R.id.fragment_choose_basecamp_btn_done).performClick();
        waitFor("the message", () -> shows(screen, screen.getString(R.string.peek_empty_basecamp)));
        // Peeking leaves the queue as it is, so if the refused done had started anything, the skip
        // check below would see it.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        screen.findViewById(R.id.ll_skip_basecamp).performClick();
        assertTrue(opened(screen, SelectChannelActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestOpensTheFormThatSendsTheBasecamp() throws Exception {
        signIn("9000000053");
        SelectBasecampActivity screen = Robolectric.buildActivity(SelectBasecampActivity.class).setup().get();
        screen.findViewById(R.id.fragment_choose_basecamp_btn_request_base).performClick();
        // getNextStartedActivity takes the intent off the queue, and the form is built from that
        // same intent, so it gets whatever extras the basecamp screen put on it.
        Intent open = shadowOf(screen).getNextStartedActivity();
        RequestBasecampActivity form = Robolectric.buildActivity(RequestBasecampActivity.class, open).setup().get();
        fill(form, R.id.et_enter_college, "Southgate College");
        fill(form, R.id.et_enter_city, "Southgate");
        fill(form, R.id.et_enter_state, "East Province");
        form.findViewById(R.id.fragment_request_basecamp_btn_send_request).performClick();
        waitFor("the reply", () -> shows(form, "Thanks! Southgate College has been requested"));
        assertTrue(form.isFinishing());
        // lastBody gives the body of the most recent POST /basecamps, and the state text is read
        // from its field "adress".
        JSONObject sent = new JSONObject(servers.app.lastBody("POST /basecamps"));
        assertEquals("Southgate", sent.getString("city"));
        assertEquals("East Province", sent.getString("adress"));
    }

    @Test
    public void requestFormRefusesAnEmptyCollegeCityOrState() {
        // No sign-in is needed because this test only checks that no request goes out.
        RequestBasecampActivity form = Robolectric.buildActivity(RequestBasecampActivity.class).setup().get();
        // The count is taken first because the servers live for the whole class and earlier tests
        // may already have posted; equality at the end proves the three refused clicks sent
        // nothing.
        int sent = servers.app.requestCount("POST /basecamps");
        // Fields are filled one at a time, so each click meets the next empty field's message:
        // college first, then city, then state.
        send(form, R.string.enter_college_name);
        fill(form, R.id.et_enter_college, "Southgate College");
        send(form, R.string.enter_city_name);
        fill(form, R.id.et_enter_city, "Southgate");
        send(form, R.string.enter_state_name);
        assertEquals(sent, servers.app.requestCount("POST /basecamps"));
        assertFalse(form.isFinishing());
    }

    private static void fill(RequestBasecampActivity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Presses send and waits until the text of the given string resource appears in some view of
     * the form's window.
     */
    private static void send(RequestBasecampActivity form, int refusal) {
        form.findViewById(R.id.fragment_request_basecamp_btn_send_request).performClick();
        waitFor("the refusal", () -> shows(form, form.getString(refusal)));
    }
}
