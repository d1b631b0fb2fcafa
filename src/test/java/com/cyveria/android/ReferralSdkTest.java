/*
 * Robolectric tests that run the referral SDK against the referral service in servers.referral.
 * The service's recorded requests are read back as maps of path, apikey, userkey and the posted
 * fields. Each test builds a fresh activity and fixes the Android id, starts the SDK through
 * launch() or a direct call, and polls with waitFor until the asynchronous work has reached the
 * service before asserting. last() and events() pick one user's requests out of everything the
 * service received.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.cyveria.wom.ShareOption;
import com.cyveria.wom.WhilteLabel;
import com.lorrevia.android.AppTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The referral SDK's jobs against the stand-in referral service (stubs/server ReferralService). */
@RunWith(RobolectricTestRunner.class)
public class ReferralSdkTest extends AppTest {
    /**
     * Asserted against the apikey of the registration request and against the app the service
     * stored for the new user.
     */
    private static final String APP_KEY = "lrv-app-4c9e21d07b3a";
    /**
     * Written into Settings.Secure before each test, so deviceId and debugDevice on the service
     * can be checked against a known value.
     */
    private static final String ANDROID_ID = "5f2e8a1c9b7d3e40";
    private Activity activity;

    @Before
    public void freshSdk() throws Exception {
        // setup() takes the activity through create, start and resume, so the SDK is given a
        // running activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @Test
    public void initRegistersTheUserAndFiresTheReadyListener() {
        ReferralSdk[] ready = {null};
        ReferralSdk.initialize(activity);
        ReferralSdk.setReadyListener(activity, sdk -> ready[0] = sdk);
        waitFor("the ready listener", () -> ready[0] != null);
        String userkey = ready[0].getUserKey();
        // RI is the registration request and carries no userkey, hence the null user filter.
        assertEquals(APP_KEY, last("RI", null).get("apikey"));
        // The service ties the new user to the app key, and the later getuser request must send
        // the Android id as deviceId.
        assertEquals(APP_KEY, servers.referral.user(userkey).get("app"));
        assertEquals(ANDROID_ID, last("getuser", userkey).get("deviceId"));
    }

    @Test
    public void campaignIsStoredAndBuiltWithTheInstalledShareApps() {
        // Four apps answer ACTION_SEND with text/plain, but only three are expected in the share
        // options, so the notes app must be left out.
        installSendApp("com.whatsapp", "WhatsApp");
        installSendApp("org.example.notes", "Notes");
        installSendApp("com.android.email", "Email");
        installSendApp("com.google.android.gm", "Gmail");
        String userkey = launch();
        ReferralData campaign = CampaignState.getCurrentCampaign();
        assertEquals("101", campaign.campaignId);
        assertEquals("Invite your friends", campaign.campaignName);
        assertEquals("Points are credited once your friend signs up.", campaign.campaignTerms);
        assertEquals(CampaignType.Word_of_Mouth, campaign.campaignType);
        assertEquals(servers.referral.user(userkey).get("code"), campaign.shortCode);
        // Mail and GMail share one display order and keep the device's order
        assertEquals(Arrays.asList("com.whatsapp", "com.android.email", "com.google.android.gm"), packages(campaign.shareOptions));
        // Both bitmaps are statics on ReferralSdk that must be filled once the campaign is built.
        assertNotNull(ReferralSdk.campaignImageBitmap);
        assertNotNull(ReferralSdk.bannerBitmap);
    }

    @Test
    public void eachStoredCampaignGetsItsOwnShareImage() throws Exception {
        // Mounted external storage plus the write permission let the SDK save share images under
        // ApiResponseHandler.imageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        UserDetailsStore store = new UserDetailsStore(activity);
        // Takes the stored JSON of campaign 101 and renames its third social action. The expected
        // file names are the campaign id joined by a dash to the lowercased action name.
        JSONObject campaign = new JSONObject(store.getAppCampaign("101"));
        campaign.getJSONArray("socialactions").getJSONObject(2).put("socialActionName", "Instagram");
        JSONArray list = new JSONArray();
        // The same object is reused: put replaces CampaignId, so campaign 101 is stored with
        // CampaignId 101 and then campaign 102 with CampaignId 102.
        for (String id : new String[] {"101", "102"}) {
            store.setAppCampaign(id, campaign.put("CampaignId", id).toString());
            list.put(new JSONObject().put("campaignid", id).put("growthhacktype", "Word_of_Mouth"));
        }
        // The list names both ids, so storeWomCampaigns handles each stored campaign and must
        // write one image per id.
        store.setListOfCampaigns(list.toString());
        CampaignParser.storeWomCampaigns(store, activity);
        assertTrue(new File(ApiResponseHandler.imageDirectory, "101-instagram").exists());
        assertTrue(new File(ApiResponseHandler.imageDirectory, "102-instagram").exists());
    }

    @Test
    public void userInfoUpdateThatFailsReportsFalse() {
        Boolean[] flag = {null};
        // flagCallback is a static that the SDK calls with the outcome of the user info update.
        ReferralSdk.flagCallback = updated -> flag[0] = updated;
        // The request is sent with no data; the test expects it to fail and the callback to
        // receive false rather than never being called.
        new ApiClient(activity).executeAsync(ApiEndpoint.UpdateAppUserInfo, null);
        waitFor("the user info flag", () -> flag[0] != null);
        assertEquals(false, flag[0]);
    }

    @Test
    public void conversionsAreSentAndOfflineOnesAreFlushedOnTheNextLaunch() {
        String userkey = launch();
        ReferralSdk.logEvent("Update", null, null);
        waitFor("the Update conversion", () -> events(userkey).contains("Update"));
        // Marks every network disconnected, so the next conversion is kept on the device instead
        // of being sent.
        online(false);
        ReferralSdk.logEvent("Signup", null, null);
        waitFor("the offline conversion to be saved", () -> new UserDetailsStore(activity).getSaveConversionInfo() != null);
        // Only Update reached the service while offline.
        assertEquals(Collections.singletonList("Update"), events(userkey));
        online(true);
        // A second launch, back online, must flush the saved Signup conversion under the same
        // userkey.
        launch();
        waitFor("the flushed Signup conversion", () -> events(userkey).contains("Signup"));
    }

    @Test
    public void installReferrerSendsTheClickId() {
        String userkey = launch();
        // The click id expected is the part of the avclk value before the dash, CLICK7; it must
        // also be stored locally as the stats id.
        ReferralSdk.handleReferrer(activity, "utm_source%3Dshare%26avclk%3DCLICK7-CODE7");
        waitFor("the click id", () -> "CLICK7".equals(servers.referral.user(userkey).get("clickid")));
        assertEquals("CLICK7", new UserDetailsStore(activity).getStatsId());
    }

    @Test
    public void shakingInDebugModeRegistersTheDevice() {
        // Debug mode is a static flag, set before launch so the SDK starts in debug mode.
        SdkUtils.debugMode = true;
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        // The accelerometer is added before launch, so it is already present when the SDK looks
        // for sensors.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        String userkey = launch();
        // Eight readings 150 ms apart swing x between 0 and 30 (i % 2 * 30) with gravity 9.8 on z:
        // repeated shakes spread over about 1.2 s.
        for (int i = 0; i < 8; i++) {
            sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {i % 2 * 30f, 0f, 9.8f}).build());
        }
        // The toast confirms the debug registration, and the service must then hold the Android id
        // as the user's debugDevice.
        waitFor("the debug-mode toast", () -> "your device started in debug mode.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ANDROID_ID, servers.referral.user(userkey).get("debugDevice"));
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void badgeShowsPerTheServiceAndLocationAndStatsAreReported() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A network-provider fix at 18.52, 73.85 is fed to the shadow LocationManager before
        // launch, with the fine location permission already granted.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        String userkey = launch();
        // A non-null background on a WhilteLabel built now is the check that the badge is shown.
        assertNotNull(new WhilteLabel(activity, null).getBackground());
        waitFor("the user stats", () -> last("recordappuserstats", userkey) != null);
        // The stats request carries the geocoded city, and no location update is sent on this
        // first launch.
        assertEquals("Pune", last("recordappuserstats", userkey).get("city"));
        assertNull(last("updateuserlocationinfo", userkey));
        // a week on, the next launch reports the location again
        new UserDetailsStore(activity).setLocationDate(SdkUtils.formatDate(new Date(System.currentTimeMillis() - 8 * SdkUtils.oneDayMillis)));
        launch();
        waitFor("the location report", () -> last("updateuserlocationinfo", userkey) != null);
        assertEquals("Maharashtra", last("updateuserlocationinfo", userkey).get("state"));
    }

    @Test
    public void unregisteredAppGetsNoCampaignAndPostsNothing() {
        // Sets the SDK up with a key the service does not know, before asking for the campaign.
        CampaignLauncher.init(activity, "lrv-app-unregistered");
        boolean[] answered = {false};
        ReferralData[] result = {null};
        // The callback is expected to receive null for such an app; answered tells that null apart
        // from no answer yet.
        ReferralSdk.initWithName(activity, CampaignType.Word_of_Mouth, data -> {
            answered[0] = true;
            result[0] = data;
        });
        waitFor("the answer", () -> answered[0]);
        assertNull(result[0]);
        // Collects the paths of every request sent with that key; only RI, the registration
        // attempt, may appear.
        Set<String> paths = new HashSet<>();
        for (Map<String, String> request : servers.referral.received(null)) {
            if ("lrv-app-unregistered".equals(request.get("apikey"))) paths.add(request.get("path"));
        }
        assertEquals(Collections.singleton("RI"), paths);
    }

    /** The device's geocoder: every place is in Pune. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "FC Road");
            address.setLocality("Pune");
            address.setAdminArea("Maharashtra");
            address.setCountryName("India");
            return Collections.singletonList(address);
        }
    }

    /** Starts the SDK as the app does and waits until it has registered, fetched the campaign and built it. */
    private String launch() {
        // On a second launch in the same test the campaign is already set, so the wait then ends
        // as soon as no request is in flight.
        ReferralSdk.initialize(activity);
        waitFor("the campaign", () -> CampaignState.getCurrentCampaign() != null && !ApiResponseHandler.requestInFlight);
        // The user key is read from the SDK's local store; the service knows the user by the same
        // key.
        return new UserDetailsStore(activity).getUserKey();
    }

    /**
     * Registers an app entry whose share activity is <package>.Share, with the given label, for
     * ACTION_SEND with type text/plain.
     */
    private void installSendApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private void online(boolean online) {
        // Changes the state of each NetworkInfo that the ConnectivityManager reports, rather than
        // removing any networks.
        for (NetworkInfo info : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    private static List<String> packages(List<ShareOption> options) {
        List<String> list = new ArrayList<>();
        for (ShareOption option : options) list.add(option.packageName);
        return list;
    }

    private static List<String> events(String userkey) {
        List<String> list = new ArrayList<>();
        // Names of the conversion events the service received for that user, in arrival order;
        // requests from other users are skipped.
        for (Map<String, String> request : servers.referral.received("saveconversionevent")) {
            if (userkey.equals(request.get("userkey"))) list.add(request.get("eventName"));
        }
        return list;
    }

    /** The last request on the path (from that user, if one is given), or null. */
    private static Map<String, String> last(String path, String userkey) {
        Map<String, String> found = null;
        for (Map<String, String> request : servers.referral.received(path)) {
            // Keeps overwriting, so the last matching request wins.
            if (userkey == null || userkey.equals(request.get("userkey"))) found = request;
        }
        return found;
    }

    /**
     * A real sleep, so the sensor readings get wall-clock gaps between them; an interrupt fails
     * the test.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
