/*
 * A single tap anywhere logs CoachCompose and marks the compose coach marks as seen. It then swaps
 * this screen for CreatePostActivity, passing the tab index through.
 */
package com.lorrevia.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

/**
 * Coach marks shown before the first post. A tap anywhere stores "create_post_coachmarks" as true
 * and opens CreatePostActivity on the tab it was given in "tab_create_post".
 */
public class CoachMarksComposeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachmarks_compose);
        AppUtils.logScreenView(this, "Coach Compose");
        findViewById(R.id.coach_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(CoachMarksComposeActivity.this, "CoachCompose");
                Prefs.saveBoolean(CoachMarksComposeActivity.this, "create_post_coachmarks", true);
                Intent intent = new Intent(CoachMarksComposeActivity.this, CreatePostActivity.class);
                // A missing tab extra is forwarded as 0.
                intent.putExtra("tab_create_post", getIntent().getIntExtra("tab_create_post", 0));
                startActivity(intent);
                // Finishing removes the coach screen, so Back from CreatePostActivity does not
                // come back to it.
                finish();
            }
        });
    }
}
