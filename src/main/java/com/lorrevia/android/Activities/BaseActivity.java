/*
 * Screens that extend this class read the session token through Prefs. Each lifecycle step is also
 * passed on: onStart, onStop and onResume go to the push library, and the analytics session is
 * started in onResume and ended in onPause.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.lorrevia.android.ResponseObjects.TokenResponse;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.moe.pushlibrary.MoEHelper;

/**
 * Common base of the app's screens: the session token and the analytics session, which
 * ImageViewActivity (a plain Activity) keeps by itself.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Nothing is cached here; every call goes to Prefs.
     */
    public String getToken() {
        return Prefs.getToken(this);
    }

    /**
     * Stores the token, user id and basecamp id of a sign-in reply, as OtpVerifyFragment does.
     */
    public void saveTokenData(TokenResponse.TokenData tokenData, Context context) {
        // Writes through the given context rather than this activity, so a caller may pass its
        // own; nothing in tokenData is checked first.
        Prefs.saveString(context, "token", tokenData.getToken());
        Prefs.saveString(context, "userid", tokenData.getId());
        Prefs.saveString(context, "basecampid", tokenData.getBasecampId());
    }

    /** The push library follows the app's screens (in-apps, notification clicks, uploads when the last one stops). */
    @Override
    protected void onStart() {
        super.onStart();
        MoEHelper.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MoEHelper.getInstance(this).onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoEHelper.getInstance(this).onResume(this);
        // Analytics errors are only printed, so they never stop the screen from resuming.
        try {
            AppUtils.startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the session on every pause, pairing with startSession in onResume; any exception is
        // printed and ignored.
        try {
            AppUtils.endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
