/*
 * Inflates the local tutorial page, sets the Lato typeface on its title and description, and logs
 * the screen view.
 */
package com.lorrevia.android.Fragments;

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
 * Uses the support-library Fragment, unlike the signup fragments, so a support FragmentManager
 * must host it.
 */
public class TutorialLocalFragment extends Fragment {
    TextView titleView, descriptionView;
    Typeface shoutFont, latoFont;

    /**
     * The empty public constructor lets the framework recreate the fragment by reflection.
     */
    public TutorialLocalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment manager to add the returned
        // view to the container.
        View rootView = inflater.inflate(R.layout.fragment_tut_local, container, false);
        latoFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shoutfont.ttf");
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        descriptionView = (TextView)rootView.findViewById(R.id.tv_description);
        AppUtils.logScreenView(getActivity(), "Tutorial Local");
        descriptionView.setTypeface(latoFont);
        titleView.setTypeface(latoFont);
        return rootView;
    }
}
