package com.lorrevia.android.Activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.r;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed pager adapter. Pages follow addFragment order. a with an index outside the list
 * throws IndexOutOfBoundsException.
 */
public class TutorialPagerAdapter extends r {
    private final List<Fragment> fragments = new ArrayList<>();
    private Context context;

    public TutorialPagerAdapter(n fm,Context cntxt) {
        super(fm);
        context = cntxt;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(Fragment fragement) {
        fragments.add(fragement);
    }

}
