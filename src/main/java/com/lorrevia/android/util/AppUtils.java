/*
 * Static helpers that Android screens call directly. They turn a Response into error text and
 * register a push token on a background thread. They format a UTC timestamp as relative text,
 * share a bitmap or text through a chooser, check connectivity, show snackbars, filter words and
 * toggle EventBus subscription. Analytics calls fan one event out to several SDKs. The shared
 * static state is the dateFormat used by timeAgo and the Google Analytics tracker and Facebook
 * logger, each created on first use and then reused by every later analytics call.
 */
package com.lorrevia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.apsalar.sdk.Apsalar;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.Response;
import com.lorrevia.android.Utility.SdkInfo;
import com.lorrevia.android.api.AuthApi;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.gcm.GcmRegistrationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Returns "" when the response has no error flag. With the flag set, it returns the first
     * entry of the errors array, or a generic message when that array is null or empty.
     */
    public static String getErrorMessage(Response response) {
        if (response.getError())
            if (response.getErrors() != null && response.getErrors().length > 0)
                return response.getErrors()[0];
            else
                return "Some error occured!!!";
        else
            return "";
    }

    /**
     * The work runs on a new thread and only when no registration id is stored yet. A stored id
     * means nothing else happens and the listener is never handed on. A null or empty token from
     * register() is also dropped without a call.
     */
    public static void registerPushToken(final Context context, final MessageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GcmRegistrationHelper gcmRegistrationHelper = new GcmRegistrationHelper(context);
                if (gcmRegistrationHelper.getRegistrationId().isEmpty()) {
                    String token = gcmRegistrationHelper.register();
                    if (token != null && !token.isEmpty()) {
                        // The same token goes to the push manager first and then to
                        // AuthApi.launch, which receives the caller's listener.
                        com.moengage.push.PushManager.getInstance(context).refreshToken(context, token);
                        new AuthApi(context).launch(token, listener);
                    }
                }
            }
        }).start();
    }

    public static String getChannelUrl() {
        return "http://v2.backend.example/channelurl";
    }
    public static boolean isNonEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * The pattern has no zone or fraction field, so the zone set in timeAgo decides how both dates
     * are read.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Expects time as yyyy-MM-dd'T'HH:mm:ss in UTC. Example: 90 s apart gives "1 minutes ago", 25
     * h gives "1 days ago", and 7 days or more gives "Few days ago". A time it cannot parse gives "".
     */
    public static String timeAgo(Context context, String time) {

        String timeAgo = "";
        // The zone is set on every call because the format object is static and shared.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date localCurrentDate = null;
        Date messageDate = null;
        try {
            // Formatting now and parsing it back drops the milliseconds, so both dates have
            // whole-second precision in the same UTC reading.
            localCurrentDate = dateFormat.parse(dateFormat.format(new Date()).toString());
            messageDate = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return timeAgo;
        }

        long diff = localCurrentDate.getTime() - messageDate.getTime();
        // Math.abs makes a future time count like a past one. For example, a 90 000 ms difference
        // gives 90 seconds.
        int seconds = (int) Math.abs(diff / 1000);

        int minutes = seconds / 60;
        int hours = minutes / 60;
        int days = hours / 24;

        // Each unit is floored, so 3599 s gives "59 minutes ago" and 86 399 s gives "23 hours
        // ago".
        if (seconds < 60)
            timeAgo = seconds + " seconds ago";
        else if (minutes < 60)
            timeAgo = minutes + " minutes ago";
        else if (hours < 24)
            timeAgo = hours + " hours ago";
        else if (days < 7)
            timeAgo = days + " days ago";
        else
            timeAgo = "Few days ago";

        return timeAgo;
    }

    public static void shareBitmap(Context context, Bitmap bitmap) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        OutputStream stream = null;
        // A random UUID name means each call writes a new file in the app's external files
        // directory.
        String filePath = UUID.randomUUID().toString() + ".jpg";
        File file = new File(context.getExternalFilesDir(null), filePath);
        try {
            stream = new FileOutputStream(file);
            // The JPEG format at quality 85 matches the image/jpeg type set on the intent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.flush();
        } catch (Exception e) {
            Log.w("ExternalStorage", "Error writing " + file, e);
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The chooser is still launched with this file's Uri if writing failed, because the catch
        // only logs.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        context.startActivity(Intent.createChooser(share, "Share"));
    }

    public static boolean isNetworkConnected(Context context) {
        // Function for checking for network
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any network reports CONNECTED. A missing manager or network
        // array gives false.
        if (connectivityMgr != null) {
            NetworkInfo[] networkInfo = connectivityMgr.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares SdkInfo.sdkVersion, not Build.VERSION.SDK_INT, with API level 21.
     */
    public static boolean isLollipopOrLater() {
        return SdkInfo.sdkVersion >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showSnackbar(String msg, View view) {

        // A null view makes this a no-op.
        if (view != null) {

            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The message is split on single spaces and its words are lowercased. The list words are
     * lowercased and trimmed, and retainAll keeps only message words that equal a list word. For
     * example, "Hello world" matches a listed "WORLD", but "world," does not because the comma
     * stays attached. A null context gives false.
     */
    public static boolean containsInappropriateWord(String msg, Context context) {
        boolean isAbuseWord = false;

        if (context != null) {
            String[] inappropriateWords = context.getResources().getStringArray(R.array.array_inappropreate_word);
            String[] aryString = msg.split(" ");
            List<String> msgWordList = new ArrayList<>();
            for (int i = 0; i < aryString.length; i++) {
                msgWordList.add(aryString[i].toLowerCase());
            }

            List<String> inappropriateWordList = new ArrayList<>();
            for (int i = 0; i < inappropriateWords.length; i++) {
                inappropriateWordList.add(inappropriateWords[i].toLowerCase().trim());
            }

            msgWordList.retainAll(inappropriateWordList);
            if (!msgWordList.isEmpty())
                isAbuseWord = true;
        }
        return isAbuseWord;
    }

    /**
     * Java chooses this overload whenever the argument's declared type is Activity. A null or
     * finishing activity gives false before any check is made.
     */
    public static boolean isNetworkConnected(Activity context) {
        // Function for checking for network
        if (context != null && !context.isFinishing()) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityMgr != null) {
                NetworkInfo[] networkInfo = connectivityMgr.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a long snackbar whose action button opens the device settings screen. Nothing is shown
     * when the view is null.
     */
    public static void showConnectSnackbar(final Activity activity, View view) {

        if (view != null) {
            String actionString = activity.getResources().getString(R.string.snack_bar_connect_button);
            Snackbar.make(view, activity.getResources().getString(R.string.empty_message_connect), Snackbar.LENGTH_LONG)
                    .setAction(actionString, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openSettings(activity);
                        }
                    }).show();
        }
    }

    public static void openSettings(Activity context) {
        openDeviceSettings(context);
    }

    /**
     * Any exception from starting the location settings screen is caught and printed here.
     * openDeviceSettings lets its failure reach the caller.
     */
    public static void openLocationSettings(Activity context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openDeviceSettings(Activity context) {
        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Longer strings become exactly truncateTo characters ending in "...", so "abcdefgh" with 6
     * gives "abc...". truncateTo must be at least 3 for substring to accept the end index.
     */
    public static String truncate(String s, int truncateTo) {
        if (s.length() > truncateTo)
            return s.substring(0, truncateTo - 3) + "...";
        else
            return s;
    }

    /**
     * register runs only when isRegistered(listener) is false, and unregister only when it is true,
     * so repeating the same flag does nothing.
     */
    public static void setSubscribed(Object listener, boolean subscribed) {
        if (subscribed) {
            if (!EventBus.getDefault().isRegistered(listener))
                EventBus.getDefault().register(listener);
        } else {
            if (EventBus.getDefault().isRegistered(listener))
                EventBus.getDefault().unregister(listener);
        }
    }

    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            // A market: link opens the store app. If no activity handles it, the web store page is
            // opened instead, and a failure there reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * endSession undoes these two calls in the same SDK order.
     */
    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context);
        AppEventsLogger.activateApp(context);
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
        AppEventsLogger.deactivateApp(context);
    }

    public static void sendPushAttribute(Context context, String key, String val) {
        JSONObject properties = new JSONObject();
        try {
            // If put fails, the trace is printed and the event is still tracked with whatever
            // properties the object holds.
            properties.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.moe.pushlibrary.MoEHelper.getInstance(context).trackEvent("Action", properties);
    }

    public static void logEvent(Context context, String name) {
        try {
            // The SDKs are called in order inside one try, so an exception from one skips every
            // SDK after it. getTracker also creates the shared tracker on the first event.
            Apsalar.event("Event", name);
            logFacebookEvent(context, "Event", name);
            Tracker tracker = getTracker(context);
            FlurryAgent.logEvent("Event - " + name);
            AppsFlyerLib.sendTrackingWithEvent(context, "Event", name);
            com.moe.pushlibrary.MoEHelper.getInstance(context).setUserAttribute("Event", name);
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Event - " + name).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logScreenView(Context context, String name) {
        try {
            // Google Analytics gets the screen through trackScreen, and the other SDKs log it
            // under the "Screen" type.
            FlurryAgent.onPageView();
            Apsalar.event("Screen", name);
            trackScreen(context, name);
            logFacebookEvent(context, "Screen", name);
            AppsFlyerLib.sendTrackingWithEvent(context, "Screen", name);
            com.moe.pushlibrary.MoEHelper.getInstance(context).setUserAttribute("Screen", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logFacebookEvent(Context context, String type, String name) {

        // The Facebook event name is the type, such as "Event" or "Screen", and the specific name
        // travels as the "Name" parameter.
        Bundle parameters = new Bundle();
        parameters.putString("Name", name);
        getFacebookLogger(context).logEvent(type, parameters);
    }

    /**
     * Set once by getTracker and shared by trackScreen, logEvent and every later caller.
     */
    private static Tracker tracker;

    public static void trackScreen(Context context, String screenName) {

        Tracker tracker = getTracker(context);
        // The screen name is set on the shared tracker before the hit is built, so later hits from
        // it carry this name too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Cached by getFacebookLogger and reused for every Facebook event.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * FacebookSdk.sdkInitialize(context) runs before the logger is created, and only on the first call.
     */
    private static AppEventsLogger getFacebookLogger(Context context) {
        if (facebookLogger == null) {
            FacebookSdk.sdkInitialize(context);
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        return facebookLogger;
    }

    public static Tracker getTracker(Context context) {
        // Only the first call builds the tracker, from the global_tracker XML config, using that
        // call's context. Exception reporting and automatic activity tracking are enabled once,
        // and later calls return the same tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    public static void shareApp(Activity activity) {
        shareText("http://apps.homepage.example/", activity);
    }

    /**
     * Opens a chooser for a text/plain share that carries the content as text and a fixed subject.
     */
    public static void shareText(String content, Activity activity) {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Example App");
        activity.startActivity(Intent.createChooser(shareIntent, "Share..."));
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds editText, with no extra flags.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
