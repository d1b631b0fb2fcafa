/*
 * Exercises channel choice and the coach marks that follow it. Once loaded, every channel is
 * stored in Prefs as chosen, and a tap on a row removes it. The tick PUTs the remaining ids and
 * then opens the coach marks, opens home, or just closes, depending on Prefs and the launching
 * intent. The coach-marks pager has three pages, and get started on the last one records the marks
 * as seen and opens home.
 */
package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.Fragments.CoachBasecampFragment;
import com.lorrevia.android.Fragments.CoachLocalFragment;
import com.lorrevia.android.Fragments.CoachTrendingFragment;
import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectChannelActivityTest extends AppTest {

    @Test
    public void tickSendsTheChosenChannelsAndOpensTheCoachMarks() throws Exception {
        signIn("9000000054");
        SelectChannelActivity screen = Robolectric.buildActivity(SelectChannelActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_channel);
        // Five rendered rows means the list has loaded, and the line below shows that all five are
        // already stored as chosen before any tap.
        waitFor("the channels", () -> list.getChildCount() == 5);
        assertEquals(5, Prefs.getChannels(context()).size());
        // Tapping the first row's rl_entertain drops c1; ids and names stay in the same order, so
        // four of each remain.
        list.getChildAt(0).findViewById(R.id.rl_entertain).performClick();
        assertEquals(List.of("c2", "c3", "c4", "c5"), Prefs.getChannels(context()));
        assertEquals(List.of("Placements", "Sports", "Music", "Hostel Life"), Prefs.getChannelNames(context()));

        screen.findViewById(R.id.icon_tick).performClick();
        waitFor("the coach marks", () -> opened(screen, CoachMarksActivity.class));
        // The channelID array sent in the PUT must match the four ids left in Prefs, checked by
        // its length and by the absence of c1.
        JSONArray sent = new JSONObject(servers.app.lastBody("PUT /users/channels")).getJSONArray("channelID");
        assertEquals(4, sent.length());
        assertFalse(sent.toString().contains("c1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tickBeforeTheListLoadsDoesNotCrash() {
        signIn("9000000055");
        // Removing the cached channel response makes the list depend on the network. With only
        // create() run, nothing has arrived yet, so Prefs holds no channel list (null) when the
        // tick is pressed.
        RequestManager.getInstance(context()).getRequestQueue().getCache().remove(AppUtils.getChannelUrl());
        // With home_coachmarks already true, the tick leads to home rather than to the coach
        // marks.
        Prefs.saveBoolean(context(), "home_coachmarks", true);
        SelectChannelActivity screen = Robolectric.buildActivity(SelectChannelActivity.class).create().get();
        assertNull(Prefs.getChannels(context()));
        screen.findViewById(R.id.icon_tick).performClick();
        waitFor("home", () -> opened(screen, HomeActivity.class));
    }

    @Test
    public void openedFromTheProfileTheTickJustCloses() {
        signIn("9000000056");
        // The activityfinish extra set to true makes the tick only finish the screen, so no start
        // is queued.
        Intent edit = new Intent(context(), SelectChannelActivity.class).putExtra("activityfinish", true);
        SelectChannelActivity screen = Robolectric.buildActivity(SelectChannelActivity.class, edit).setup().get();
        screen.findViewById(R.id.icon_tick).performClick();
        waitFor("closing", screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void coachMarksEndWithGetStartedIntoHome() {
        CoachMarksActivity coach = Robolectric.buildActivity(CoachMarksActivity.class).setup().get();
        ViewPager pager = (ViewPager) coach.findViewById(R.id.viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof CoachTrendingFragment);
        assertTrue(pages.getItem(1) instanceof CoachBasecampFragment);
        // Pages are built as the pager reaches them, so the get_started button is looked for only
        // after the wait sees it exist.
        pager.setCurrentItem(2);
        waitFor("the last page", () -> coach.findViewById(R.id.get_started) != null);
        assertTrue(pages.getItem(2) instanceof CoachLocalFragment);
        coach.findViewById(R.id.get_started).performClick();
        assertTrue(Prefs.getBoolean(context(), "home_coachmarks"));
        assertTrue(opened(coach, HomeActivity.class));
        assertTrue(coach.isFinishing());
    }
}
