/*
 * Shows one image taken from the intent in a TouchImageView. onCreate binds the view, reads the
 * URL from the "imageurl" extra and hands it to Picasso. onResume and onPause start and end a
 * session through AppUtils. Any exception from those calls is printed and swallowed, so the screen
 * keeps running.
 */
package com.lorrevia.android.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.views.TouchImageView;
import com.squareup.picasso.Picasso;

public class ImageViewActivity extends Activity {
    // Data
    private Context context;
    private String imageUrl;

    // Views
    @Bind(R.id.imgDetail)
    TouchImageView imgDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ButterKnife.bind(this);

        // Initialization
        context = this;
        imageUrl = this.getIntent().getStringExtra("imageurl");
        // Picasso loads asynchronously, so the placeholder shows until the image arrives.
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.placeholder_image).into(imgDetail);
        AppUtils.logScreenView(context, "Image View");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause, so each visible period opens and closes one session.
        try {
            AppUtils.startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AppUtils.endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
    }
}
