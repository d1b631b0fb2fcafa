/*
 * Sends the calls that run without a bearer token: login, OTP verification and launch
 * registration. Each is an AuthJsonRequest on the shared RequestManager queue that carries only a
 * JSON content-type header. loginWithMobile and loginWithEmail both pass through sendLogin, which
 * chooses POST or PUT depending on whether an OTP is present. Every body includes the identifier
 * from getDeviceId, and, as in ApiClient, the response body string is delivered to the listener's
 * onError2.
 */
package com.lorrevia.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AuthJsonRequest;
import com.lorrevia.android.util.ErrorListener;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi {
    Context context;
    private RequestManager requestQueue;
    public AuthApi(Context c){
        context = c;
        requestQueue = RequestManager.getInstance(c);
    }

    /**
     * Sends the number with an OTP and empty email and referral code, so sendLogin issues a PUT.
     */
    public void loginWithMobile(String mobileNumber, String otp, final MessageListener caller) {
        sendLogin(mobileNumber,"","",otp,caller);
    }

    /**
     * Turns a null email or referral code into an empty string, because sendLogin calls isEmpty on
     * both. No OTP is passed, so the request goes out as a POST.
     */
    public void loginWithEmail(String mobileNumber, String email,String referralCode, final MessageListener caller) {
        email = email==null?"":email;
        referralCode = referralCode==null?"":referralCode;
        sendLogin(mobileNumber,email,referralCode,"",caller);
    }

    /**
     * Optional fields are added only when non-empty, so an empty email, referral code or otp
     * leaves its key out of the body entirely. Every string argument must be non-null, since
     * isEmpty is called on each.
     */
    public void sendLogin(String mobileNumber, String email, String referralCode, String otp, final MessageListener listener) {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            jsonObjRequest.put("mobile", mobileNumber);
            if(!email.isEmpty())
                jsonObjRequest.put("email", email);
            if(!referralCode.isEmpty())
                jsonObjRequest.put("emailCyveRia", referralCode);
            if(!otp.isEmpty())
                jsonObjRequest.put("otp", otp);
            jsonObjRequest.put("deviceID" ,getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST without an OTP, PUT when verifying one
        int method = otp.isEmpty()?Request.Method.POST:Request.Method.PUT;
        ErrorListener errorCallback = new ErrorListener(listener);
        AuthJsonRequest request = new AuthJsonRequest(method,"https://v2.socialapp.example/auth/login",jsonObjRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                listener.onError2(stringResponse);
            }
        }, errorCallback);

        // Only a content type is set; unlike ApiClient.sendRequest, no Authorization header is
        // added.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        request.setHeaders(headers);

        requestQueue.addToRequestQueue(request, "");
    }

    /**
     * Reads the device identifier from TelephonyManager; sendLogin and launch both send it as
     * deviceID.
     */
    public String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }


    /**
     * Registers the push token with the device id, platform, OS release, stored identity and
     * contact, and referral data. Preference values that are missing are sent as empty strings.
     */
    public void launch(String registrationId, final MessageListener caller) {
        JSONObject jsonObjRequest = new JSONObject();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Chuglee Pref", Context.MODE_PRIVATE);
        try {
            jsonObjRequest.put("pushToken", registrationId);
            jsonObjRequest.put("deviceID" ,getDeviceId());
            jsonObjRequest.put("platform", "android");
            jsonObjRequest.put("platformVersion", Build.VERSION.RELEASE);
            String identity = sharedPreferences.getString( "user_identity" , "");
            String contactNumber = sharedPreferences.getString( "contact_number" , "");
            jsonObjRequest.put("userIdentity",identity);
            jsonObjRequest.put("userContact", contactNumber);
            String referBy = Prefs.getString( context, "referrer_receiver");
            String campaign = Prefs.getString( context, "referrer_campaign");
            jsonObjRequest.put("referBy",referBy);
            jsonObjRequest.put("campaign", campaign);

            // appVersion is put last, so if the package lookup throws, every other field is
            // already in the body and the request is still sent without appVersion.
            jsonObjRequest.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+"");
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ErrorListener errorCallback = new ErrorListener(caller);
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.POST,"https://v2.socialapp.example/auth/launch",jsonObjRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String stringResponse = response.toString();
                caller.onError2(stringResponse);
            }
        }, errorCallback);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        request.setHeaders(headers);
        requestQueue.addToRequestQueue(request, "");
    }
}
