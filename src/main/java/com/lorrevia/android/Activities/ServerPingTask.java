package com.lorrevia.android.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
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
        // Without a network the check counts as success, and the stored token is kept.
        if(!AppUtils.isNetworkConnected(context)) {
         return success;
        }

        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.example/ping",
                null,
                null) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("Authorization", buildAuthHeader(context));
                return map;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        NetworkResponse response = awaitResponse(stringRequest);
        // No response, or one with no body, also counts as success.
        if (response == null || response.data == null) {
           return true;
        }
        String resultString = new String(response.data);
        // Only a non-200 status returns false and clears the token. A 200 with a non-empty auth
        // token replaces the one stored under "token".
        if (response.statusCode == 200) {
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

    /**
     * Performs the request on this thread in one blocking call, its retry policy included, so the
     * answer needs neither the shared queue nor the main looper. An HTTP error gives the error's
     * response, and a failure without one gives null.
     */
    private NetworkResponse awaitResponse(Request<?> request) {
        try {
            return new BasicNetwork(new HurlStack()).performRequest(request);
        } catch (VolleyError e) {
            return e.networkResponse;
        }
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
