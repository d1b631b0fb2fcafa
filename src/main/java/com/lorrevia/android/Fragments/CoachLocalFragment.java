/*
 * Shows the local coach-mark screen and records a "Coach Local" screen view. Tapping the
 * get_started text logs an event, sets "home_coachmarks" to true in Prefs, opens HomeActivity and
 * finishes the host activity.
 */
package com.lorrevia.android.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevia.android.Activities.HomeActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

public class CoachLocalFragment extends Fragment {

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coachmarks_local, container, false);
        context = getActivity();

        TextView space = (TextView) rootView.findViewById(R.id.get_started);
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(context, "CoachMain");
                // The flag is saved before HomeActivity starts.
                Prefs.saveBoolean(context, "home_coachmarks", true);
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps the coach marks off the back stack.
                getActivity().finish();
            }
        });

        AppUtils.logScreenView(context, "Coach Local");
        return rootView;
    }
}
