/*
 * Collects a 10-digit phone number, asks the server to send a login code for it, and on a reply
 * with no error text slides the form away and adds OtpVerifyFragment to the signup container.
 * onCreate fills the prefill state before any view exists: the SIM line number or a phone-shaped
 * account name supplies deviceNumber, and the first email-shaped account name supplies
 * emailAddress. onCreateView wires the views and button listeners, and a Get Started tap builds
 * gson and authService before calling register(), which needs both. The StateListener given
 * through setListener gets onBegin when a code request goes through and is handed on to the next
 * fragment.
 */
package com.lorrevia.android.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrevia.android.Activities.WebViewActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.Response;
import com.lorrevia.android.api.AuthApi;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.callbacks.StateListener;
import com.lorrevia.android.util.AppUtils;

import java.util.regex.Pattern;

public class EnterPhoneFragment extends Fragment {

    View rootView;
    View otpView;
    View parentView;
    Button getStartedButton;
    Button privacyButton;
    TextView acceptTextView;
    EditText phoneEditText;
    TextInputLayout phoneInputLayout;
    RelativeLayout parentLayout;
    RelativeLayout containerLayout;
    CheckBox privacyCheckBox;
    Typeface latoFont;
    Typeface shoutFont;
    Gson gson;
    String phoneNumber;
    AuthApi authService;
    TranslateAnimation otpSlideAnimation;
    TranslateAnimation containerSlideAnimation;
    /**
     * Supplied by the host through setListener and may stay null, so its onBegin call is guarded.
     */
    StateListener listener;
    Context context;
    /**
     * Prefill for the phone field: the SIM line number if present, otherwise the first
     * phone-shaped account name.
     */
    private String deviceNumber;
    /**
     * First account name matching the email pattern; stays null if none and is passed unchanged to
     * loginWithEmail.
     */
    private String emailAddress;
    private String referralCode;
    /**
     * These flags make the loop keep only the first match of each kind and stop an account name
     * from overriding a line number already found.
     */
    private boolean phoneFound = false;
    private boolean emailFound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        //Get phone number autopopulate
        Pattern phonePattern = Patterns.PHONE;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        //Get email
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or an empty string, so both are checked before the value
        // is used.
        String lineNumber = telephonyManager.getLine1Number();

        if (lineNumber != null && !lineNumber.isEmpty()) {
            deviceNumber = lineNumber;
            phoneFound = true;
        }

        // Because of the else-if, one account name fills at most one field, and the email test
        // wins when both could match.
        for (Account account : accounts) {
            if (!emailFound && emailPattern.matcher(account.name).matches()) {
                emailAddress = account.name;
                emailFound = true;
            } else if (!phoneFound && phonePattern.matcher(account.name).matches()) {
                deviceNumber = account.name;
                phoneFound = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logScreenView(context, "Enter Phone");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_enter_phone, null);

        parentView = rootView.findViewById(R.id.fragment_signup_parent_rl);
        privacyCheckBox = (CheckBox) rootView.findViewById(R.id.check_privacy);

        getStartedButton = (Button) rootView.findViewById(R.id.fragment_signup_btn_getstarted);
        privacyButton = (Button) rootView.findViewById(R.id.fragment_signup_btn_privacy);
        acceptTextView = (TextView) rootView.findViewById(R.id.fragment_signup_tv_accept);
        phoneEditText = (EditText) rootView.findViewById(R.id.edittext_entermobile);
        phoneInputLayout = (TextInputLayout) rootView.findViewById(R.id.fragment_signup_txtiplt);

        latoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(context.getAssets(), "fonts/shoutfont.ttf");

        privacyButton.setTypeface(latoFont);
        getStartedButton.setTypeface(latoFont);
        acceptTextView.setTypeface(latoFont);
        phoneEditText.setTypeface(latoFont);

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.container_signup);
        // Same view as parentView, cast to RelativeLayout; its right edge sets how far both slides
        // travel in animateToOtp.
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_signup_parent_rl);
        otpView = rootView.findViewById(R.id.animateotp);

        // Only a non-empty prefill is written, so otherwise the field keeps its hint.
        if (deviceNumber != null && !deviceNumber.isEmpty()) {
            phoneEditText.setText(deviceNumber);
        }

        // Filled from an external SDK and passed to loginWithEmail as the referral argument.
        referralCode = com.cyveria.android.ReferralSdk.getUserEmail(context);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Register;
                gson = new Gson();
                authService = new AuthApi(context);
                phoneNumber = phoneEditText.getText().toString().trim();
                // The trimmed length must be exactly 10: "9876543210" passes, while "98765 43210"
                // (11 characters, because the inner space is kept) or a number with a country
                // prefix is rejected.
                if (phoneNumber.trim().length() != 10) {
                    AppUtils.showSnackbar(getResources().getString(R.string.check_phone), parentView);
                } else if (!privacyCheckBox.isChecked()) {
                    AppUtils.showSnackbar(getResources().getString(R.string.agree_tnc), parentView);
                } else {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // Disabled before the request so repeated taps cannot send a second one;
                        // the callbacks in register turn it back on.
                        getStartedButton.setEnabled(false);
                        register();
                    } else {
                        AppUtils.showSnackbar(getResources().getString(R.string.empty_message_connect), parentView);
                    }
                }
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy page in WebViewActivity, passing the address under the
                // "webview_url" extra.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webview_url", "http://app.example/privacy.html");
                startActivity(intent);
            }
        });

        return rootView;
    }

    final void register() {
        // The reply comes through two callbacks: onSuccess2 always shows the generic error and
        // re-enables the button, while onError2 parses the body as Response and moves on to the
        // code screen only when AppUtils.getErrorMessage returns an empty string.
        authService.loginWithEmail(phoneNumber, emailAddress, referralCode, new MessageListener() {
            @Override
            public void onSuccess2(String responseString) {
                try {
                    // A NotFoundException from the string lookup is caught so the button below is
                    // still re-enabled.
                    AppUtils.showSnackbar(context.getResources().getString(R.string.default_error_msg), parentView);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                getStartedButton.setEnabled(true);
            }

            @Override
            public void onError2(String responseString) {
                try {
                    Response commonResponse = gson.fromJson(responseString, Response.class);
                    String errorMessage = AppUtils.getErrorMessage(commonResponse);
                    // Turned back on only after an error, so no tap during the success slide
                    // sends a second code request.
                    getStartedButton.setEnabled(!errorMessage.isEmpty());
                    if (!errorMessage.isEmpty()) {
                        AppUtils.showSnackbar(context.getResources().getString(R.string.default_error_msg), parentView);
                    } else {
                        // Success path: log the event, show the server's own message, notify the
                        // listener, then start the slide to the code screen.
                        AppUtils.logEvent(context, "EnterPhone");
                        AppUtils.showSnackbar(commonResponse.getUserMessage(), parentView);
                        if (listener != null){
                            listener.onBegin();
                        }
                        animateToOtp();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    AppUtils.showSnackbar(context.getResources().getString(R.string.default_error_msg), parentView);
                    getStartedButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Must be called before the code screen opens, because the listener is copied into
     * OtpVerifyFragment at that point.
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    final void animateToOtp() {
        // Slides the form left by the parent's right edge in pixels over 250 ms, for example from
        // 0 to -1080 on a 1080-pixel-wide layout; it is set to GONE at the end so it does not snap
        // back.
        containerSlideAnimation = new TranslateAnimation(0, -parentLayout.getRight(), 0, 0);
        containerSlideAnimation.setDuration(250);
        containerLayout.startAnimation(containerSlideAnimation);
        containerSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                containerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Made visible before its slide so there is something to draw; it starts one parent width
        // to the right and ends at 0, in step with the form's 250 ms slide.
        otpView.setVisibility(View.VISIBLE);
        otpSlideAnimation = new TranslateAnimation(parentLayout.getRight(), 0, 0, 0);
        otpSlideAnimation.setDuration(250);
        otpSlideAnimation.setFillAfter(false);
        otpView.startAnimation(otpSlideAnimation);
        otpSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animated placeholder is hidden once the real OtpVerifyFragment takes its
                // place.
                otpView.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // OtpVerifyFragment reads this key in onCreateView, so the two strings must match.
                bundle.putString("PHONE_NUMBER", phoneNumber);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                OtpVerifyFragment fragment = new OtpVerifyFragment();
                fragment.setArguments(bundle);
                fragment.setListener(listener);
                // Uses add, not replace, so this fragment stays attached in the container
                // underneath the new one.
                transaction.add(R.id.fragment_signup_container, fragment, "OTP");
                transaction.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
