package com.lorrevia.android.Activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.Fragments.PostListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Three fixed home tabs: 0 trending, 1 basecamp, 2 local. Each fragment is created once and cached
 * on a HomeActivity field, so the activity holds the same instance the pager shows.
 */
public class HomeTabsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private Context context;
    final HomeActivity homeActivity;

    public HomeTabsPagerAdapter(HomeActivity activity, FragmentManager fm,Context context) {
        super(fm);
        homeActivity = activity;
        context = context;
    }

    @Override
    public int getCount() {
        // This must match the number of cases in getItem.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (homeActivity.trendingFragment == null) {
                    homeActivity.trendingFragment = PostListFragment.newInstance(FeedType.TRENDING);
                }
                return homeActivity.trendingFragment;
            case 1:
                if (homeActivity.basecampFragment == null) {
                    homeActivity.basecampFragment = PostListFragment.newInstance(FeedType.BASECAMP);
                }
                return homeActivity.basecampFragment;
            case 2:
                if (homeActivity.localFragment == null) {
                    homeActivity.localFragment = PostListFragment.newInstance(FeedType.LOCAL);
                }
                return homeActivity.localFragment;
            // Any other position returns the shared trending instance instead of creating a new
            // one.
            default:
                if (homeActivity.trendingFragment == null) {
                    homeActivity.trendingFragment = PostListFragment.newInstance(FeedType.TRENDING);
                }
                return homeActivity.trendingFragment;
        }
    }

}
