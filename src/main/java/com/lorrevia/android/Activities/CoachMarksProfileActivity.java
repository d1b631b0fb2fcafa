/*
 * A one-tap screen. The coach_root listener logs CoachProfile, sets the profile flag in Prefs,
 * starts MyProfileActivity with no extras and then finishes.
 */
package com.lorrevia.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

/**
 * Coach marks shown before the first visit to the profile. A tap anywhere stores
 * "profile_coachmarks" as true and opens the profile in place of this screen.
 */
public class CoachMarksProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachmarks_profile);
        AppUtils.logScreenView(this, "Coach Profile");
        findViewById(R.id.coach_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(CoachMarksProfileActivity.this, "CoachProfile");
                // Written before the switch, so the flag is stored whatever happens on the profile
                // screen.
                Prefs.saveBoolean(CoachMarksProfileActivity.this, "profile_coachmarks", true);
                startActivity(new Intent(CoachMarksProfileActivity.this, MyProfileActivity.class));
                // Without finish(), Back from the profile would show these marks again.
                finish();
            }
        });
    }
}
