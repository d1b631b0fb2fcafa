package com.lorrevia.android.Activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed pager adapter. Pages follow addFragment order. getItem with an index outside the list
 * throws IndexOutOfBoundsException.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private Context context;

    public TutorialPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

}
