/*
 * Builds the about screen. It runs the entry animation, logs the screen view and sets the Lato
 * font from assets on the title, text and version views. It then fills the version line from this
 * package's versionName.
 */
package com.lorrevia.android.Activities;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrevia.android.R;
import com.lorrevia.android.util.AppUtils;

/**
 * About screen opened from the home menu: the app's name, its installed version and the about text.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the transition into this screen before anything is drawn: pull_in_from_right for
        // this screen, hold for the one beneath.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        AppUtils.logScreenView(this, "About Us");
        Typeface latoFont = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");
        TextView versionText = (TextView) findViewById(R.id.tv_about_version);
        ((TextView) findViewById(R.id.tv_about_title)).setTypeface(latoFont);
        ((TextView) findViewById(R.id.tv_about_text)).setTypeface(latoFont);
        versionText.setTypeface(latoFont);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called in onPause so it applies to the transition away: the next screen holds while this
        // one plays push_out_to_right.
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
    }
}
