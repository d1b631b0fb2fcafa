/*
 * Inflates the basecamp tutorial page, records a "Tutorial Basecamp" screen view and applies the
 * Lato font from assets to the title and description views.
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

public class TutorialBasecampFragment extends Fragment {
    TextView titleView;
    TextView descriptionView;
    Typeface shoutTypeface;
    Typeface latoTypeface;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tut_basecamp, container, false);
        context = getActivity();
        // Loading fonts from assets needs the activity's context, so this runs only while the
        // fragment is attached.
        latoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato.ttf");
        shoutTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/shoutfont.ttf");
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        AppUtils.logScreenView(context, "Tutorial Basecamp");
        descriptionView.setTypeface(latoTypeface);
        titleView.setTypeface(latoTypeface);
        return rootView;
    }
}
