/*
 * Checks the login code for a phone number passed under "PHONE_NUMBER" and, once the server
 * accepts it, stores the returned token, user id and basecamp id and opens TutorialActivity. A
 * 120-second countdown starts in onCreate and blocks the resend link until it finishes, after
 * which a resend swaps in a fresh EnterPhoneFragment. A code can come from the Next button or from
 * onEvent, and both paths end in verifyOtp, whose callbacks re-enable the button. The shared
 * StateListener gets onEnd both when the countdown finishes and after a successful login.
 */
package com.lorrevia.android.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrevia.android.Activities.TutorialActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.TokenResponse;
import com.lorrevia.android.ResponseObjects.TokenResponse.TokenData;
import com.lorrevia.android.api.AuthApi;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.callbacks.StateListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

import java.util.concurrent.TimeUnit;

public class OtpVerifyFragment extends Fragment {
    /**
     * False until the first tick and again after onFinish; the resend link acts only while it is
     * false.
     */
    public boolean timerRunning;
    TextView resendTimerText;
    Gson gson;
    Typeface latoFont;
    Typeface shoutFont;
    EditText otpEditText;
    Button nextButton;
    View rootView;
    String phoneNumber;
    View parentView;
    Context context;
    StateListener listener;
    private AuthApi authService;
    private TextView resendText;
    /**
     * Declared before the timer so it already holds 120 when the timer's initializer reads it;
     * changing it later does not affect the timer.
     */
    private int countdownSeconds = 120;
    /**
     * Counts down 120000 ms in 1000 ms steps.
     */
    final CountDownTimer countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            timerRunning = true;
            // Skipped once the fragment has no activity to post to.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Splits the remaining time into minutes and leftover seconds: 75000 ms
                        // gives 1 minute and 75 - 60 = 15 seconds, shown as "in (1:15)".
                        resendTimerText.setText("" + String.format("in (%d:%02d)", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }
                });
            }
        }

        @Override
        public void onFinish() {
            timerRunning = false;
            countDownTimer.cancel();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resendTimerText.setVisibility(View.GONE);
                        // Null check because setListener may never have been called.
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        //start timer
        countDownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        AppUtils.logScreenView(context, "Verify OTP");
        rootView = inflater.inflate(R.layout.fragment_otp_verify, null);
        parentView = rootView.findViewById(R.id.frag_otp_verify_parent);
        // Key written by EnterPhoneFragment when it adds this fragment; getArguments() returns
        // null if the fragment was created without a bundle.
        phoneNumber = getArguments().getString("PHONE_NUMBER");
        nextButton = (Button) rootView.findViewById(R.id.fragment_otp_btn_next);
        otpEditText = (EditText) rootView.findViewById(R.id.edittext_enterotp);
        resendText = (TextView) rootView.findViewById(R.id.tv_resend_otp);
        resendTimerText = (TextView) rootView.findViewById(R.id.tv_resend_timer);
        gson = new Gson();
        // Reassigned here as well as in onCreate, so it refers to the activity the view is created
        // in.
        context = getActivity();
        authService = new AuthApi(context);
        latoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(context.getAssets(), "fonts/shoutfont.ttf");

        otpEditText.setTypeface(latoFont);
        nextButton.setTypeface(latoFont);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpEditText.getText().toString().trim();
                // Any code of 4 or more characters after trimming is sent: "123" is rejected,
                // while "1234" and "123456" go through.
                if (otp.length() < 4) {
                    AppUtils.showSnackbar(getResources().getString(R.string.check_otp), parentView);
                } else {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // Disabled so the code cannot be sent twice; the callbacks in verifyOtp
                        // turn it back on.
                        nextButton.setEnabled(false);
                        verifyOtp(otp);
                    } else {
                        AppUtils.showSnackbar(getResources().getString(R.string.empty_message_connect), parentView);
                    }
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs; afterwards it stops the timer and replaces
                // this fragment with a new EnterPhoneFragment that keeps the same listener.
                if (!timerRunning) {
                    countDownTimer.cancel();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    EnterPhoneFragment enterPhoneFragment = new EnterPhoneFragment();
                    enterPhoneFragment.setListener(listener);
                    transaction.replace(R.id.fragment_signup_container, enterPhoneFragment, "Enter phone fragment");
                    transaction.commit();
                }
            }
        });

        return rootView;
    }

    /**
     * The countdown would otherwise run on, holding this fragment, after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription flag is set only between onStart and onStop, matching the call in
        // onStop below.
        AppUtils.setSubscribed(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.setSubscribed(this, false);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    final void verifyOtp(String otp) {
        // onSuccess2 always shows the generic error; onError2 parses a TokenResponse and logs in
        // only when the error text is empty and the status is 200.
        authService.loginWithMobile(phoneNumber, otp, new MessageListener() {
            @Override
            public void onSuccess2(String responseString) {
                Log.d("LOGIN", "onError() called with: error = [" + responseString + "]");
                AppUtils.showSnackbar(context.getResources().getString(R.string.default_error_msg), parentView);

                nextButton.setEnabled(true);
            }

            @Override
            public void onError2(String responseString) {
                // the response carries the session token, so it is not logged
                Log.d("OtpVerify", "onSuccess() called");
                try {
                    TokenResponse response = gson.fromJson(responseString, TokenResponse.class);
                    String error = AppUtils.getErrorMessage(response);

                    // Non-empty error text shows the generic message; empty text with any status
                    // other than 200 only re-enables the button below.
                    if (!error.isEmpty()) {
                        if (context != null){
                            AppUtils.showSnackbar(context.getResources().getString(R.string.default_error_msg), parentView);
                        }
                    } else if (response.getStatus() == 200) {
                        AppUtils.sendPushAttribute(context, "RegisterUser", phoneNumber);
                        AppUtils.logEvent(context, "OtpVerify");
                        if (context != null){
                            AppUtils.showSnackbar(context.getResources().getString(R.string.login_sussess_msg), parentView);
                        }

                        // Token data is saved before TutorialActivity starts and the host activity
                        // finishes.
                        TokenData tokenData = response.getData();
                        saveTokenData(tokenData);
                        com.cyveria.android.ReferralSdk.logEvent("Signup", null, null);
                        Intent intent = new Intent(getActivity(), TutorialActivity.class);
                        startActivity(intent);
                        if (listener != null) {
                            listener.onEnd();
                        }
                        getActivity().finish();
                    }

                    // Reached on every path that parsed the body, including after finish() has
                    // been called.
                    nextButton.setEnabled(true);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    AppUtils.showSnackbar(context.getResources().getString(R.string.default_error_msg), parentView);
                    nextButton.setEnabled(true);
                }
            }
        });

    }


    /**
     * Treats any non-empty message as the code and checks it on the main thread just as a tap on
     * Next would; an empty message is ignored.
     */
    public void onEvent(final String message) {
        final String otp = message;
        if (!otp.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    nextButton.setEnabled(false);
                    otpEditText.setHint("");
                    otpEditText.setText(otp);
                    verifyOtp(otp);
                }
            });

        }
    }

    //save tokens
    public void saveTokenData(TokenData tokenData) {
        // Three separate Prefs writes under "token", "userid" and "basecampid"; code that reads
        // them back must use these same keys.
        saveToken(tokenData.getToken());
        saveUserId(tokenData.getId());
        saveBasecampId(tokenData.getBasecampId());

    }

    private void saveBasecampId(String basecampId) {
        Prefs.saveString(getActivity(), "basecampid", basecampId);
    }

    public void saveToken(String token) {
        Prefs.saveString(getActivity(), "token", token);

    }

    public void saveUserId(String userId) {
        Prefs.saveString(getActivity(), "userid", userId);
    }

}
