/*
 * Follows the app from the launcher to a signed-in tutorial or home. The splash registers for push
 * and reports the device to /auth/launch, checks any saved token with GET /ping, and otherwise
 * ends in the phone-number sign-up. Sign-up sends an OTP and accepts it either typed in or read
 * from an incoming SMS. Because the splash and sign-up steps animate, waits go through run(),
 * which moves the main looper's clock forward instead of only running tasks already due.
 */
package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.gcm.GcmRegistrationHelper;
import com.lorrevia.android.util.Prefs;
import com.moengage.push.PushManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {
    /**
     * The device id reported by the TelephonyManager shadow; the launch test expects it back as
     * deviceID in the /auth/launch body.
     */
    private static final String IMEI = "356938035643809";

    @Before
    public void device() {
        // Set before every test because one test replaces it with null.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @Test
    public void launcherOpensSplashScreenWithItsFonts() {
        // Resolved from the manifest, so the class check proves SplashActivity is the launcher
        // entry.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(splash.findViewById(R.id.activity_splash_rl) instanceof RelativeLayout);
        TextView logo = (TextView) splash.findViewById(R.id.activity_splash_tv_shouticon);
        assertEquals(splash.getString(R.string.shouts_icon), logo.getText().toString());
        TextView moto = (TextView) splash.findViewById(R.id.activity_splash_tv_shoutmoto);
        assertEquals(splash.getString(R.string.splash_moto), moto.getText().toString());
    }

    @Test
    public void firstLaunchRegistersTheDeviceThenOffersSignUp() throws Exception {
        // Counted before launch, so a larger count afterwards proves this splash pinged.
        int pings = servers.app.requestCount("GET /ping");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run("the sign-up form", () -> splash.findViewById(R.id.edittext_entermobile) != null);

        // The id GcmRegistrationHelper stored must be non-empty, must match what PushManager's
        // provider reports, and must be the pushToken sent to /auth/launch.
        String registrationId = new GcmRegistrationHelper(context()).getRegistrationId();
        assertFalse(registrationId.isEmpty());
        assertEquals(registrationId, PushManager.getInstance(context()).getPushProvider().getRegistrationId(context()));
        JSONObject launch = new JSONObject(servers.app.lastBody("POST /auth/launch"));
        assertEquals(registrationId, launch.getString("pushToken"));
        assertEquals(IMEI, launch.getString("deviceID"));
        // the saved device token was checked, rejected and cleared
        assertTrue(servers.app.requestCount("GET /ping") > pings);
        assertEquals("", Prefs.getToken(context()));
    }

    @Test
    public void refusedLaunchStillGoesOnToSignUpAndRegistersAgainNextTime() {
        // With no device id the launch is refused; the splash must still reach sign-up and keep no
        // registration id, so the next launch registers again.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run("the sign-up form", () -> splash.findViewById(R.id.edittext_entermobile) != null);
        assertEquals("", new GcmRegistrationHelper(context()).getRegistrationId());
    }

    @Test
    public void validTokenOpensTutorialThenHomeOnceSeen() {
        // A stored registration id makes the device count as registered, as in signUpForm.
        new GcmRegistrationHelper(context()).storeRegistrationId(context(), "registered");
        String token = signIn("9000000002");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The token is valid on the server, so the splash keeps it, and because tutorialVisited is
        // unset it opens the tutorial.
        run("the tutorial", () -> opened(splash, TutorialActivity.class));
        assertTrue(splash.isFinishing());
        assertEquals(token, Prefs.getToken(context()));

        // With the tutorial marked as seen, a second launch with the same token goes straight to
        // home.
        Prefs.saveBoolean(context(), "tutorialVisited", true);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run("home", () -> opened(again, HomeActivity.class));
    }

    @Test
    public void tokenCheckIsAnsweredWhileTheMainLooperIsHeld() throws Exception {
        String token = signIn("9000000005");
        // The main looper runs nothing here. A check that waited for an answer posted there would
        // wait for ever once that post is dropped (as a test's end drops it), and hold up the
        // AsyncTask queue and every later splash's check with it.
        ServerPingTask check = new ServerPingTask(Robolectric.buildActivity(SplashActivity.class).get(), context());
        assertTrue(check.execute().get(15, TimeUnit.SECONDS));
        assertEquals(token, Prefs.getToken(context()));
    }

    @Test
    public void signUpRefusesAnEmptyNumberAndAWrongOtpThenOpensTheTutorial() {
        SplashActivity splash = signUpForm();
        splash.findViewById(R.id.fragment_signup_btn_privacy).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertNotNull(privacy.getStringExtra("webview_url"));

        // With the number field still empty, get started must show check_phone.
        splash.findViewById(R.id.fragment_signup_btn_getstarted).performClick();
        run("the number message", () -> shows(splash, splash.getString(R.string.check_phone)));

        getStarted(splash, "9000000003");
        String otp = servers.app.lastOtp("9000000003");
        // Whichever of "0000" and "1111" differs from the real OTP is sent, so the wrong code is
        // always wrong; for example, a real OTP of "0000" makes it send "1111".
        next(splash, otp.equals("0000") ? "1111" : "0000");
        run("the error message", () -> shows(splash, splash.getString(R.string.default_error_msg)));
        assertEquals("", Prefs.getToken(context()));

        next(splash, otp);
        run("the tutorial", () -> opened(splash, TutorialActivity.class));
        assertFalse(Prefs.getToken(context()).isEmpty());
        // A successful OTP also stores a user id, which this server's ids start with "u".
        assertTrue(Prefs.getString(context(), "userid").startsWith("u"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterResendTheSmsFillsInTheOtp() {
        SplashActivity splash = signUpForm();
        getStarted(splash, "9000000004");
        // the resend link works once the 120 s timer (and with it SMS listening) has ended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        splash.findViewById(R.id.tv_resend_otp).performClick();
        // Resend goes back to the number form, found by its fragment tag, so the number is entered
        // again below and a new OTP is issued.
        run("the number form again", () -> splash.getFragmentManager().findFragmentByTag("Enter phone fragment") != null);

        getStarted(splash, "9000000004");
        // A real SMS_RECEIVED broadcast carries one PDU under "pdus". Its body holds the latest
        // OTP, so the app's SMS listener has to pull the code out and finish sign-in without any
        // typing.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {smsPdu("BW-APPOTP", "Your code is " + servers.app.lastOtp("9000000004"))});
        context().sendBroadcast(sms);
        run("the tutorial", () -> opened(splash, TutorialActivity.class));
        assertFalse(Prefs.getToken(context()).isEmpty());
    }

    /** A fresh install that has registered: the splash ends in the phone-number form. */
    private static SplashActivity signUpForm() {
        // A stored registration id lets the splash skip registration and end in the number form.
        new GcmRegistrationHelper(context()).storeRegistrationId(context(), "registered");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run("the sign-up form", () -> splash.findViewById(R.id.edittext_entermobile) != null);
        return splash;
    }

    private static void getStarted(SplashActivity splash, String mobile) {
        ((EditText) splash.findViewById(R.id.edittext_entermobile)).setText(mobile);
        ((CheckBox) splash.findViewById(R.id.check_privacy)).setChecked(true);
        splash.findViewById(R.id.fragment_signup_btn_getstarted).performClick();
        // Waits for the OTP field, which shows that the number was accepted and an OTP was
        // requested.
        run("the OTP form", () -> splash.findViewById(R.id.edittext_enterotp) != null);
    }

    private static void next(SplashActivity splash, String otp) {
        ((EditText) splash.findViewById(R.id.edittext_enterotp)).setText(otp);
        // Does not wait; each caller waits for the outcome it expects, whether an error message or
        // the tutorial.
        splash.findViewById(R.id.fragment_otp_btn_next).performClick();
    }

    /** Waits while the clock runs (the splash and sign-up steps are animations). */
    static void run(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            // idleFor advances the looper clock by 100 ms each round, so delayed animation steps
            // run. waitFor's own idle only runs tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, text in the 7-bit default alphabet. */
    private static byte[] smsPdu(String sender, String text) {
        byte[] from = septets(sender);
        byte[] body = septets(text);
        // The size is 4 header bytes, plus the sender, plus 10 (protocol id, coding, seven
        // time-stamp bytes, length), plus the body. For "BW-APPOTP", 9 characters pack into 8
        // bytes, so the sender-length field is 16.
        byte[] pdu = new byte[4 + from.length + 10 + body.length];
        int i = 0;
        pdu[i++] = 0;                                 // no SMSC
        pdu[i++] = 4;                                 // SMS-DELIVER
        pdu[i++] = (byte) (from.length * 2);          // sender length in semi-octets
        pdu[i++] = (byte) 0xD0;                       // alphanumeric sender
        System.arraycopy(from, 0, pdu, i, from.length);
        i += from.length + 2;                         // protocol id 0, 7-bit coding
        // Fills the PDU's seven-byte time stamp field with fixed bytes.
        byte[] time = {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00};
        System.arraycopy(time, 0, pdu, i, time.length);
        i += time.length;
        // The user-data length counts septets, that is characters, not bytes: "Your code is 1234"
        // gives 17, packed into 15 bytes.
        pdu[i++] = (byte) text.length();
        System.arraycopy(body, 0, pdu, i, body.length);
        return pdu;
    }

    private static byte[] septets(String s) {
        // (n*7+7)/8 rounds 7n bits up to whole bytes: 1 character needs 1 byte, and 8 characters
        // need 7 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int c = 0; c < s.length(); c++) {
            // Character c starts at bit c*7. Its low bits go into byte bit/8, shifted by bit%8,
            // and the byte cast drops whatever overflows.
            int bit = c * 7;
            int v = s.charAt(c) & 0x7f;
            out[bit / 8] |= (byte) (v << (bit % 8));
            // An offset of 0 or 1 leaves room for all 7 bits in one byte; larger offsets spill.
            // For example, c=2 starts at bit 14, so byte 1 gets v<<6 and byte 2 gets v>>2.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (v >> (8 - bit % 8));
            }
        }
        return out;
    }
}
