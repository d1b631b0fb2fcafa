package com.lorrevia.android.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.PingResult;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;
import com.lorrevia.android.util.ResponseParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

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
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        // Without a network the check counts as success, and the stored token is kept.
        if(!AppUtils.isNetworkConnected(context)) {
         return success;
        }

        final RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
        final Request<NetworkResponse> stringRequest = new Request<NetworkResponse>(0,
                "https://api.example/ping",
                future) {

            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, null);
            }

            @Override
            protected void deliverResponse(NetworkResponse response) {
                future.onResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json");
                map.put("Authorization", buildAuthHeader(context));
                return map;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        queue.add(stringRequest);
        NetworkResponse response = awaitResponse(future);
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
     * Blocks until the request ends. An HTTP error gives the error's response, and a failure
     * without one gives null.
     */
    private NetworkResponse awaitResponse(RequestFuture<NetworkResponse> future) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            return e.getCause() instanceof VolleyError ? ((VolleyError) e.getCause()).networkResponse : null;
        } catch (InterruptedException e) {
            return null;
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
