/*
 * Robolectric tests that drive the account screens against the fake servers that AppTest provides.
 * Each test signs in a user, seeds server or Prefs state, and builds the activities. It then
 * clicks views and follows each screen change through next, which takes the intent the previous
 * activity started. Results that arrive asynchronously are awaited with waitFor. Server effects
 * are checked as a change in servers.app request counts taken before and after an action, so calls
 * made by earlier setup do not matter.
 */
package com.lorrevia.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveria.android.CampaignState;
import com.cyveria.android.ReferralSdk;
import com.lorrevia.android.AppTest;
import com.lorrevia.android.R;
import com.lorrevia.android.Utility.ReferralUtils;
import com.lorrevia.android.util.Prefs;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {

    @Test
    public void profileShowsCoachMarksFirstThenCachedAndServerPointsAndRedeems() {
        // The server holds 300 points while Prefs caches 40, so the test can tell whether the
        // profile is showing the cached value or the server's value.
        servers.app.addPoints("9000000201", 300);
        signIn("9000000201");
        Prefs.saveString(context(), "userrewards", "40");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tripledot).performClick();
        home.findViewById(R.id.ll_my_profile).performClick();
        // next fails unless the menu opened the coach marks first rather than going straight to
        // the profile.
        Intent coach = next(home, CoachMarksProfileActivity.class);
        CoachMarksProfileActivity marks = Robolectric.buildActivity(CoachMarksProfileActivity.class, coach).setup().get();
        marks.findViewById(R.id.coach_root).performClick();
        // Clicking the coach-mark root is what records them as seen in Prefs.
        assertTrue(Prefs.getBoolean(context(), "profile_coachmarks"));

        // Only create() runs here, so the check below sees the cached "40" before start and resume
        // trigger the server fetch that replaces it with "300".
        ActivityController<MyProfileActivity> profile =
                Robolectric.buildActivity(MyProfileActivity.class, next(marks, MyProfileActivity.class)).create();
        TextView points = (TextView) profile.get().findViewById(R.id.tv_my_points);
        assertEquals("40", points.getText().toString());
        profile.start().resume().visible();
        waitFor("the server's points", () -> "300".equals(points.getText().toString()));

        int sent = servers.app.requestCount("PUT /user/redeem");
        // 200 is a whole number of hundreds and within the 300 held, so this is the one request
        // that should reach the server.
        redeem(profile.get(), "200");
        waitFor("the confirmation", () -> message(ShadowDialog.getLatestDialog()).equals(profile.get().getString(R.string.alert_points_redeem)));
        assertEquals(sent + 1, servers.app.requestCount("PUT /user/redeem"));
    }

    @Test
    public void redeemIsRefusedOffTheHundredsAndBeyondThePointsHeld() {
        servers.app.addPoints("9000000202", 200);
        signIn("9000000202");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        TextView points = (TextView) profile.findViewById(R.id.tv_my_points);
        waitFor("the server's points", () -> "200".equals(points.getText().toString()));

        int sent = servers.app.requestCount("PUT /user/redeem");
        // 150 is refused locally with the remainder dialog. The final count shows that neither
        // this nor the next refusal sends a request.
        redeem(profile, "150");
        assertEquals(profile.getString(R.string.message_redeem_remainder), message(ShadowDialog.getLatestDialog()));
        redeem(profile, "99999999999");
        assertEquals(profile.getString(R.string.message_redeem_larger), message(ShadowDialog.getLatestDialog()));
        // 300 passes the local checks but exceeds the 200 held, so it is the single request sent,
        // and the refusal comes back as a toast.
        redeem(profile, "300");
        waitFor("the refusal", () -> "You have only 200 points".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, servers.app.requestCount("PUT /user/redeem"));
    }

    @Test
    public void referButtonSharesTheCampaignShortCodeLink() {
        signIn("9000000203");
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The one-element array lets the lambda store the SDK instance it is handed when it is
        // ready.
        ReferralSdk[] sdk = {null};
        ReferralSdk.initialize(profile);
        ReferralSdk.setReadyListener(profile, ready -> sdk[0] = ready);
        waitFor("the referral campaign", () -> sdk[0] != null && CampaignState.getCurrentCampaign() != null);

        profile.findViewById(R.id.btn_refer_friend).performClick();
        waitFor("the share", () -> shadowOf(profile).peekNextStartedActivity() != null);
        // The short code the referral server assigned to this user's key must be the same code the
        // app saved in Prefs and put at the end of the shared link.
        String code = servers.referral.user(sdk[0].getUserKey()).get("code");
        assertEquals(code, Prefs.getString(context(), "App_Virality_Short_Code"));
        assertTrue(ReferralUtils.dialog != null && ReferralUtils.dialog.isShowing());
        // The started activity is a chooser, and the actual share intent sits inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://apps.sharelink.example/" + code, share.getStringExtra(Intent.EXTRA_TEXT));
        // The click is recorded asynchronously, and exactly one record is expected, with this
        // user's key, the campaign id and the click flag.
        waitFor("the recorded click", () -> servers.referral.received("recordimpressionsclicks").size() == 1);
        Map<String, String> click = servers.referral.received("recordimpressionsclicks").get(0);
        assertEquals(sdk[0].getUserKey(), click.get("userkey"));
        assertEquals("101", click.get("CampaignId"));
        assertEquals("true", click.get("click"));
    }

    @Test
    public void aboutMenuItemOpensAboutUs() {
        signIn("9000000204");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tripledot).performClick();
        home.findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(home, AboutUsActivity.class)).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void systemNotificationSettingsOpenTheSettingsWhoseRowsFlipTheirSwitches() {
        // Resolving the notification-preferences intent, restricted to this package, checks that
        // the manifest routes system notification settings to NotifSettingsActivity.
        Intent settings = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.NOTIFICATION_PREFERENCES")
                .setPackage(context().getPackageName());
        String name = context().getPackageManager().resolveActivity(settings, 0).activityInfo.name;
        assertEquals(NotifSettingsActivity.class.getName(), name);
        NotifSettingsActivity screen = Robolectric.buildActivity(NotifSettingsActivity.class, settings).setup().get();

        SwitchCompat basecamp = (SwitchCompat) screen.findViewById(R.id.toggle_basecamp);
        // The expectation is relative to the current state, so it holds whatever the stored
        // default of the switch is.
        boolean was = basecamp.isChecked();
        screen.findViewById(R.id.rl_basecamp).performClick();
        assertEquals(!was, basecamp.isChecked());
        // Clicking the sounds row turns sound off: the icon shows the off glyph and the checkbox
        // ends up unchecked. Clicking the checkbox then turns sound back on.
        screen.findViewById(R.id.rl_notfn_sounds).performClick();
        TextView soundIcon = (TextView) screen.findViewById(R.id.ic_notify_sound);
        assertEquals(screen.getString(R.string.ic_sound_off), soundIcon.getText().toString());
        CheckBox sounds = (CheckBox) screen.findViewById(R.id.cb_sounds);
        assertFalse(sounds.isChecked());
        sounds.performClick();
        assertEquals(screen.getString(R.string.ic_sound_on), soundIcon.getText().toString());
    }

    /**
     * Consumes the next started intent, so each call sees a new one. It fails if the intent
     * targets another class, and returns the intent so the caller can build that activity with its
     * extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void redeem(MyProfileActivity profile, String points) {
        ((EditText) profile.findViewById(R.id.et_enter_redeem_points)).setText(points);
        profile.findViewById(R.id.btn_redeem_rewards).performClick();
    }

    /**
     * Returns "" when there is no dialog or no message view, so the waitFor lambdas can call
     * equals without checking for null first.
     */
    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }
}
