/*
 * Process-wide singleton that owns the one PushController and the InAppRenderer it draws with. It
 * forwards the app's events and user attributes to that controller. Activity lifecycle calls keep
 * two pieces of shared state up to date: the started-activity count in PushConstants and the weak
 * reference to the current activity that the renderer reads. onStart and onStop must be called in
 * pairs for that count to stay right.
 */
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.moe.pushlibrary.internal.PushController;
import com.moe.pushlibrary.models.GeoLocation;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry point to the push library: one PushController for the process, fed with the
 * app's events, user attributes and activity lifecycle.
 */
public class MoEHelper implements ContextProvider {
    private static MoEHelper instance;
    private Context context;
    /**
     * Field initializers run before the constructor body, so the renderer already exists when it
     * is handed to PushController below.
     */
    final InAppRenderer renderer = new InAppRenderer(this);
    final PushController controller;
    /** The started activity in-apps are shown over. */
    WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private MoEHelper(Context context) {
        // The application context is kept, not the passed context, so the singleton never holds on
        // to the activity it was created from.
        this.context = context.getApplicationContext();
        controller = new PushController(this, renderer);
    }

    /**
     * The context passed on the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper(context);
        }
        return instance;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public void trackEvent(String action, JSONObject attributes) {
        controller.trackEvent(action, attributes);
    }

    public void setUserAttribute(String key, GeoLocation location) {
        // The location is stored as its toString text under the given key.
        setUserAttribute(key, location.toString());
    }

    public void setUserAttribute(String key, String value) {
        try {
            controller.trackUserAttribute(new JSONObject().put(key, value));
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "MoEHelper:setUserAttribute", e);
        }
    }

    public void onStart(Activity activity) {
        // Counted here and uncounted in onStop, so PushConstants.isAppForeground turns true from
        // the first start.
        PushConstants.activityCount++;
        currentActivity = new WeakReference<>(activity);
        controller.onActivityStart(activity, null);
    }

    public void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        controller.onActivityResume(activity, false);
    }

    public void onStop(Activity activity) {
        PushConstants.activityCount--;
        // Cleared only when the stopped activity is still the current one. When activity A opens
        // activity B, B starts and resumes before A stops, so stopping A leaves B in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
        // The configuration-change flag lets the controller tell a rotation apart from a real
        // stop.
        controller.onActivityStop(activity, activity.isChangingConfigurations());
    }
}
