package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrevia.android.R;
import com.moe.pushlibrary.InProcessPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        InProcessPush.setUp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherOpensSplashScreenWithItsFonts() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(splash.findViewById(R.id.activity_splash_rl) instanceof RelativeLayout);
        TextView logo = (TextView) splash.findViewById(R.id.activity_splash_tv_shouticon);
        assertEquals(splash.getString(R.string.shouts_icon), logo.getText().toString());
        assertNotNull(logo.getTypeface());
        TextView moto = (TextView) splash.findViewById(R.id.activity_splash_tv_shoutmoto);
        assertEquals(splash.getString(R.string.splash_moto), moto.getText().toString());
    }
}
