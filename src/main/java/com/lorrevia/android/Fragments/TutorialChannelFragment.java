/*
 * Shows the channel tutorial page with Lato text and a done button. The button logs an event,
 * saves "tutorialVisited" as true, and then picks the next screen from the saved "basecampid" in
 * Prefs: basecamp selection when it is missing or empty, channel selection otherwise. The host
 * activity then finishes.
 */
package com.lorrevia.android.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrevia.android.Activities.SelectBasecampActivity;
import com.lorrevia.android.Activities.SelectChannelActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

public class TutorialChannelFragment extends Fragment {

    TextView titleView;
    TextView descriptionView;
    Typeface shoutTypeface;
    Typeface latoTypeface;
    Button doneButton;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tut_channel, container, false);
        latoTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato.ttf");
        context = getActivity();
        shoutTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shoutfont.ttf");
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        descriptionView.setTypeface(latoTypeface);
        titleView.setTypeface(latoTypeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(context, "TutorialDone");
                // The flag is saved before navigating.
                Prefs.saveBoolean(context, "tutorialVisited", true);
                Intent intent;
                String basecampID = Prefs.getString(context, "basecampid");
                // For example, a user who skipped choosing a basecamp has no saved ID and is sent
                // to SelectBasecampActivity; a user with a saved ID goes straight to channels.
                if (!AppUtils.isNonEmpty(basecampID)) {
                    intent = new Intent(context, SelectBasecampActivity.class);
                } else
                    intent = new Intent(context, SelectChannelActivity.class);

                startActivity(intent);
                // Finishing the host activity means Back from the next screen doesn't return to
                // the tutorial.
                getActivity().finish();
            }
        });

        AppUtils.logScreenView(context, "Tutorial Channels");
        return rootView;
    }

}
