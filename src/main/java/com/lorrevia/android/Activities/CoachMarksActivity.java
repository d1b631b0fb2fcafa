/*
 * Fills a FragmentListPagerAdapter with three new fragments and hands it to the ViewPager. Page
 * order is the order of the addFragment calls.
 */
package com.lorrevia.android.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lorrevia.android.Fragments.CoachBasecampFragment;
import com.lorrevia.android.Fragments.CoachLocalFragment;
import com.lorrevia.android.Fragments.CoachTrendingFragment;
import com.lorrevia.android.R;

/**
 * Home coach marks: trending, basecamp and local pages. The last one leaves for the home screen.
 */
public class CoachMarksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_marks);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), this);
        // Swipe order follows these calls, so a page added, removed or moved here changes the
        // pager in the same way.
        adapter.addFragment(new CoachTrendingFragment());
        adapter.addFragment(new CoachBasecampFragment());
        adapter.addFragment(new CoachLocalFragment());
        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(adapter);
    }
}
