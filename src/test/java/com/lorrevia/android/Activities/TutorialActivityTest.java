/*
 * Checks the four-page tutorial. On the last page the done button appears and the fourth indicator
 * circle is drawn filled orange. Done finishes the tutorial, records tutorialVisited, and starts
 * basecamp choice, or channel choice once a basecampid is saved. done() runs the whole tutorial
 * and is called twice, before and after saving the basecamp id.
 */
package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest extends AppTest {

    @Test
    public void doneOnTheLastPageMarksItSeenAndOpensBasecampOrChannelChoice() {
        assertEquals(SelectBasecampActivity.class.getName(), done().getComponent().getClassName());
        assertTrue(Prefs.getBoolean(context(), "tutorialVisited"));

        // Any saved basecampid switches done's target from basecamp choice to channel choice.
        Prefs.saveString(context(), "basecampid", "b1");
        assertEquals(SelectChannelActivity.class.getName(), done().getComponent().getClassName());
    }

    private static Intent done() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; its done button exists only once that page is
        // built, hence the wait.
        pager.setCurrentItem(3);
        waitFor("the last page", () -> tutorial.findViewById(R.id.btn_done) != null);
        ImageView fourth = (ImageView) tutorial.findViewById(R.id.circle4);
        // getCreatedFromResId shows which drawable resource the fourth circle was made from.
        assertEquals(R.drawable.circleview_orange_filled, shadowOf(fourth.getDrawable()).getCreatedFromResId());
        tutorial.findViewById(R.id.btn_done).performClick();
        assertTrue(tutorial.isFinishing());
        // Taking the started intent off the queue lets each call of done() return only its own
        // tutorial's start.
        return shadowOf(tutorial).getNextStartedActivity();
    }
}
