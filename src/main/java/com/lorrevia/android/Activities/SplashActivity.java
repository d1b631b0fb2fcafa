package com.lorrevia.android.Activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apsalar.sdk.Apsalar;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrevia.android.Fragments.EnterPhoneFragment;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.TokenResponse;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.callbacks.StateListener;
import com.lorrevia.android.gcm.GcmRegistrationHelper;
import com.lorrevia.android.sms.SmsReceiver;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

import java.util.Map;

import io.fabric.sdk.android.Fabric;

/**
 * Splash screen. It plays the intro animation and makes sure a push registration exists. Then it
 * either checks a stored token with the server or walks into phone-number sign-up. SMS listening
 * is active only between onBegin and onEnd, which come from the EnterPhoneFragment this screen
 * adds.
 */
public class SplashActivity extends BaseActivity implements AppsFlyerConversionListener, StateListener {

    Context context;
    RelativeLayout splashLayout;
    TextView shoutIconView,shoutMotoView,channelView;
    Typeface shoutTypeface,latoTypeface;
    TranslateAnimation  slideAnimation;
    ObjectAnimator flipAnimator;
    Handler handler;

    SharedPreferences prefs;
    View signupView;

    private static boolean firstLaunch = true;
    private SmsReceiver smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate so the entry transition applies: the splash pulls in
        // from the bottom while the previous screen holds.
        overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);
        super.onCreate(savedInstanceState);
        context=this;
        // This must stay after context is assigned, because the logging and SDK calls in
        // initServices read the context field.
        initServices();
        AppUtils.logScreenView(context,"Splash");

        setContentView(R.layout.activity_splash);

        signupView = findViewById(R.id.animate_signup);
        splashLayout = (RelativeLayout)findViewById(R.id.activity_splash_rl);
        latoTypeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/Lato.ttf");
        shoutTypeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/shoutfont.ttf");
        shoutIconView = (TextView)findViewById(R.id.activity_splash_tv_shouticon);
        shoutMotoView = (TextView)findViewById(R.id.activity_splash_tv_shoutmoto);
        channelView = (TextView)findViewById(R.id.activity_splash_tv_splash_channel);
        shoutIconView.setText(getResources().getString(R.string.shouts_icon));
        shoutIconView.setTypeface(shoutTypeface);
        shoutMotoView.setTypeface(latoTypeface);
        channelView.setTypeface(latoTypeface);

        this.prefs = getSharedPreferences("Chuglee Pref", MODE_PRIVATE);

        handler = new Handler();
        Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.test);
        splashLayout.startAnimation(translateAnimation);

        // The rest of the launch flow waits until this intro animation ends.
        translateAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The channel flip loops with no end while registration and the token check run.
                // Only playFlipAnimation or ServerPingTask.handleResult cancel it.
                flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context,
                        R.anim.animation_flip);
                flipAnimator.setTarget(channelView);
                flipAnimator.setRepeatCount(ValueAnimator.INFINITE);
                flipAnimator.setDuration(1000);
                flipAnimator.start();

                String token=prefs.getString("user_token","");
                final GcmRegistrationHelper registrationHelper = new GcmRegistrationHelper(context);
                String registrationId = registrationHelper.getRegistrationId();
                // An empty registration id means no push token is stored yet. Registration comes
                // first, and the launch continues from its callback. Otherwise the flow goes
                // straight to the token check.
                if (registrationId.isEmpty()) {
                    MessageListener tokenMessage = new MessageListener() {
                        @Override
                        public void onSuccess2(String response) {
                            registrationHelper.clearRegistrationId();
                            checkTokenAndStart();
                        }
                        @Override
                        public void onError2(String response) {
                            // The body is parsed as a TokenResponse. The token data is saved only
                            // when there is no error message and the status is 200. A parse failure
                            // clears the registration id, so the next launch registers again.
                            // Every outcome goes on to checkTokenAndStart.
                            try {
                                TokenResponse tokenResponse = new Gson().fromJson(response, TokenResponse.class);
                                String errorMssg = AppUtils.getErrorMessage(tokenResponse);
                                if (errorMssg.isEmpty() && tokenResponse.getStatus() == 200) {
                                    // Failures in analytics or in saving the token data are only
                                    // logged, so checkTokenAndStart still runs.
                                    try {
                                        AppUtils.sendPushAttribute(context,"UserInstall","Installed");
                                        AppUtils.logEvent(context,"ServerInstall");
                                        com.cyveria.android.ReferralSdk.logEvent("Update", null, null);
                                        TokenResponse.TokenData data = tokenResponse.getData();
                                        saveTokenData(data, context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    checkTokenAndStart();
                                    return;
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                registrationHelper.clearRegistrationId();
                            }
                            checkTokenAndStart();
                        }
                    };
                    AppUtils.registerPushToken(context,tokenMessage);
                } else {
                    checkTokenAndStart();
                }



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * With a non-empty token, it waits 1000 ms and then checks it through ServerPingTask. With
     * none, it goes straight to the sign-up animation.
     */
    final void checkTokenAndStart(){
        if(!getToken().isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ServerPingTask(SplashActivity.this, SplashActivity.this).execute();
                }
            },1000);
        } else {
            playFlipAnimation();
        }
    }
    /**
     * Runs during onCreate, before setContentView, so nothing here may touch views.
     */
    private void initServices() {
        AppUtils.logEvent(context,"LaunchApp");
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(context);
        AppsFlyerLib.sendTracking(context);

        initApsalar();
        initFlurry();
        initCyveria();
    }

    /**
     * Any exception from this setup is swallowed so launch goes on.
     */
    private void initApsalar() {
        try {
            Apsalar.setFBAppId(getString(R.string.facebook_app_id));
            Apsalar.startSession(context, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
        } catch (Exception e) {
        }
    }

    private void initFlurry() {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setReportLocation(true);
        FlurryAgent.setLogLevel(Log.WARN);
        FlurryAgent.setCaptureUncaughtExceptions(true);
        // The session continues if the app returns within 10000 ms (10 s) of leaving.
        FlurryAgent.setContinueSessionMillis(10000);
        // Replace with your Flurry API key
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
        // If the package lookup fails, no version name is reported and startup continues.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            FlurryAgent.setVersionName(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // init session with Flurry
        FlurryAgent.onStartSession(context);
    }

    private void initCyveria() {
        com.cyveria.android.ReferralSdk.initialize(context);
        com.cyveria.android.ReferralSdk.setReadyListener(getApplicationContext(), new com.cyveria.android.ReadyCallback() {
            @Override
            public void onReady(com.cyveria.android.ReferralSdk cyveRiaReady) {
                cyveRiaReady.isReferredUser();
                cyveRiaReady.getUserKey();
            }
        });
    }

    /**
     * The tutorial is shown until the "tutorialVisited" flag reads true, and home after that.
     * finish() keeps back from returning to the splash.
     */
    final void goToNextScreen(){
        boolean hasSeen = Prefs.getBoolean(context,"tutorialVisited");
        Intent intent;
        if (!hasSeen) {
            intent = new Intent(this, TutorialActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Ends the looping flip, plays one 1000 ms flip, and then chains: the layout slides up,
     * signupView slides in from the right, and EnterPhoneFragment replaces it. Each step starts
     * from the previous step's onAnimationEnd.
     */
    final void playFlipAnimation() {
        if(flipAnimator != null) {
            flipAnimator.cancel();
        }
        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context,
                R.anim.animation_flip);
        animator.setTarget(channelView);
        animator.setDuration(1000);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The layout moves up by its own top offset and lands at the parent's top edge.
                // Example: a layout whose top is at 300 px moves up 300 px to y = 0. setFillAfter
                // keeps it there.
                slideAnimation = new TranslateAnimation(0, 0, 0, -splashLayout.getTop());
                slideAnimation.setDuration(1000);
                slideAnimation.setFillAfter(true);
                splashLayout.startAnimation(slideAnimation);

                slideAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        signupView.setVisibility(View.VISIBLE);
                        // It starts shifted right by splashLayout's right coordinate and slides to
                        // its own place over 250 ms.
                        slideAnimation = new TranslateAnimation(splashLayout.getRight(), 0, 0, 0);
                        slideAnimation.setDuration(250);
                        slideAnimation.setFillAfter(false);
                        signupView.startAnimation(slideAnimation);

                        slideAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // signupView is only the entrance placeholder. It is hidden as the
                                // fragment is added in its place.
                                signupView.setVisibility(View.GONE);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                EnterPhoneFragment signupFragment = new EnterPhoneFragment();
                                // The fragment calls back onBegin/onEnd, which register and
                                // unregister the SMS receiver.
                                signupFragment.setListener(SplashActivity.this);
                                ft.add(R.id.fragment_signup_container, signupFragment, "SIGNUP");
                                // This runs from an animation callback that can fire after state
                                // is saved. commitAllowingStateLoss avoids the exception a plain
                                // commit would throw then.
                                ft.commitAllowingStateLoss();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onBegin() {
        registerSmsReceiver();
    }

    @Override
    public void onEnd() {
        unregisterSmsReceiver();
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> stringStringMap) {
        String fb_ad_id = stringStringMap.get("media_source");
        String fb_campaign_id = stringStringMap.get("campaign");

        Prefs.saveString(context,"referrer_receiver",fb_ad_id);
        Prefs.saveString(context,"referrer_campaign",fb_campaign_id);
    }

    @Override
    public void onInstallConversionFailure(String s) {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> stringStringMap) {

    }

    /**
     * The exit transition mirrors the entry: this screen pushes down while the next holds.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    /**
     * Each call creates a new receiver and replaces the field. Failures are only logged.
     */
    public void registerSmsReceiver(){
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            smsReceiver = new SmsReceiver();
            registerReceiver(smsReceiver, filter);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached from both onEnd and onDestroy. unregisterReceiver throws IllegalArgumentException
     * for a receiver not registered, and that is caught and logged here.
     */
    public void unregisterSmsReceiver(){
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregisters even if onEnd never arrived.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
    }

}
