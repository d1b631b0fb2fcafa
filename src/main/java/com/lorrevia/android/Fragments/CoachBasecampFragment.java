/*
 * Records a "Coach Basecamp" screen view and inflates the basecamp coach-mark layout, leaving
 * attachment to the fragment system.
 */
package com.lorrevia.android.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;

public class CoachBasecampFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logScreenView(getActivity(), "Coach Basecamp");
        return inflater.inflate(R.layout.fragment_coachmarks_basecamp, container, false);
    }
}
