package com.lorrevia.android.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.d_2;
import com.android.volley.e.p;
import com.android.volley.i;
import com.android.volley.r;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.PingResult;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the stored token with the ping endpoint off the UI thread. On the UI thread it then goes
 * to the next screen, or clears the token and shows sign-up.
 */
class ServerPingTask extends AsyncTask<Void, Void, Boolean> {

    final SplashActivity splashActivity;
    Context context;


    public ServerPingTask(SplashActivity activity, Context context) {
        this.splashActivity = activity;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return pingServer(params);
    }

    protected Boolean pingServer(Void... params) {
        Boolean success=true;
        r queue = p.a(context);
        // Without a network the check counts as success, and the stored token is kept.
        if(!AppUtils.isNetworkConnected(context)) {
         return success;
        }

        final com.android.volley.d.e stringRequest = new com.android.volley.d.e(0,
                "https://api.example/ping",
                null,
                null) {

            @Override
            public Map<String, String> i() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("Authorization", buildAuthHeader(context));
                return map;
            }
        };

        stringRequest.a(new d_2(5000, 1, 1.0f));

        queue.a(stringRequest);
        i response = queue.a();
        // A response with no body also counts as success.
        if (response.b == null) {
           return true;
        }
        String resultString = new String(response.b);
        // Only a non-200 status returns false and clears the token. A 200 with a non-empty auth
        // token replaces the one stored under "token".
        if (response.a == 200) {
            try{
                GenericObjResponse<PingResult> result = ResponseParser.parsePingResult(resultString);
                if (result == null) {
                    success=true;
                }
                if (result.getStatus() == 200) {
                    if (AppUtils.isNonEmpty(result.getData().getAuthToken())) {
                        Prefs.saveString(context,"token",result.getData().getAuthToken());
                        success=true;
                    }
                }
            }
            catch (Exception e){
                success=true;
            }

        }else{
            success=false;
        }
       return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * Stops the looping flip first, so it doesn't run behind the next screen or restart over the
     * one-shot flip.
     */
    protected void handleResult(Boolean result) {

        if(splashActivity.flipAnimator != null) {
            splashActivity.flipAnimator.cancel();
        }

        if (result) {
            splashActivity.goToNextScreen();
        } else {
            Prefs.saveString(context,"token","");
            splashActivity.playFlipAnimation();
        }
    }

    private String buildAuthHeader(Context context) {
        // Header value: "Bearer " followed by the stored token.
        return "Bearer " + Prefs.getToken(context);
    }
}
