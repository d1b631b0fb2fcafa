/*
 * A full-screen tap target. A click on coach_root logs an event and records that these marks were
 * seen. It then forwards both extras unchanged and replaces itself with the comments screen.
 */
package com.lorrevia.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

/**
 * Coach marks shown before the first post is opened. A tap anywhere stores "comment_coachmarks" as
 * true and opens CommentsActivity with the "POST_TYPE" and "postitem" it was given.
 */
public class CoachMarksCommentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachmarks_comment);
        AppUtils.logScreenView(this, "Coach Comment");
        findViewById(R.id.coach_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(CoachMarksCommentActivity.this, "CoachComment");
                // Stored before the next screen starts, so the flag is kept even if the user
                // leaves CommentsActivity at once.
                Prefs.saveBoolean(CoachMarksCommentActivity.this, "comment_coachmarks", true);
                Intent intent = new Intent(CoachMarksCommentActivity.this, CommentsActivity.class);
                // Both extras are copied as Serializable; if this screen was started without one,
                // null is passed on in its place.
                intent.putExtra("POST_TYPE", getIntent().getSerializableExtra("POST_TYPE"));
                intent.putExtra("postitem", getIntent().getSerializableExtra("postitem"));
                startActivity(intent);
                // finish() keeps this screen off the back stack, so Back from the comments does
                // not return here.
                finish();
            }
        });
    }
}
