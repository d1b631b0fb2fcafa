/*
 * Inflates the trending tutorial page, sets the Lato typeface on its title and description, and
 * logs the screen view.
 */
package com.lorrevia.android.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;

/**
 * Built on the support-library Fragment, so a support FragmentManager must host it.
 */
public class TutorialTrendingFragment extends Fragment {
    TextView titleView, descriptionView;
    Typeface shoutFont, latoFont;
    /**
     * The activity captured in onCreateView and used for the asset fonts and the screen-view log.
     */
    private Context context;

    public TutorialTrendingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment manager to add the returned
        // view to the container.
        View rootView = inflater.inflate(R.layout.fragment_tut_trending, container, false);
        context = getActivity();
        latoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(context.getAssets(), "fonts/shoutfont.ttf");
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        AppUtils.logScreenView(context, "Tutorial Trending");
        descriptionView.setTypeface(latoFont);
        titleView.setTypeface(latoFont);
        return rootView;
    }
}
