/*
 * Shows the user's notifications in a vertical list, first from a cached copy of the last response
 * and then from a fresh network request. onCreate builds the views and adapter and renders any
 * cached response, and onStart asks the API client for new data each time the screen becomes
 * visible. A response body goes through loadNotifications, which writes it to the cache under the
 * notifications URL and refills the list the adapter shows. An error is passed to
 * ResponseParser.handleResponse, whose completion callback starts the fetch again.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrevia.android.Adapters.NotificationAdapter;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.NotificationData;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.RequestManager;
import com.lorrevia.android.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {
    private Typeface latoFont;
    private Typeface shoutFont;
    private TextView notificationLabel;
    Context context;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * This is the same list instance given to the adapter in onCreate. It is only cleared and
     * refilled, never reassigned, so the adapter keeps showing it.
     */
    private List<NotificationData> notifications;
    private ApiClient apiClient;
    private RequestManager cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        latoFont = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(getAssets(), "fonts/shoutfont.ttf");
        notificationLabel = (TextView) findViewById(R.id.notification_label);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        notificationLabel.setTypeface(latoFont);
        context = this;
        AppUtils.logScreenView(context, "Notifications");
        notifications = new ArrayList<>();
        apiClient = new ApiClient(context);
        adapter = new NotificationAdapter(notifications, context);
        recyclerView.setAdapter(adapter);
        cache = RequestManager.getInstance(context);

        // The cached copy is rendered with saveToCache false because it already came from the
        // cache. Nothing is shown here when no cached response exists.
        String requestUrl = getNotificationsUrl();
        String cacheResponse = cache.getCachedString(requestUrl);
        if (AppUtils.isNonEmpty(cacheResponse)) {
            loadNotifications(cacheResponse, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back to the screen refreshes the list even when
        // cached data was already shown.
        fetchNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
    }

    final void fetchNotifications() {
        apiClient.getNotifications(new MessageListener() {
            @Override
            public void onError2(final String responseString) {
                Log.d("NotificationActivity", "onSuccess() called with: responseString = [" + responseString + "]");
                loadNotifications(responseString, true);
            }

            @Override
            public void onSuccess2(final String error) {
                Log.d("NotificationActivity", "onError() called with: error = [" + error + "]");
                ResponseParser.handleResponse(error, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        fetchNotifications();
                    }
                });
            }
        });
    }

    /**
     * Parses a response of the form {"data":[...]} into NotificationData items, and a response
     * without a "data" key is neither cached nor shown. Each entry needs the string fields action,
     * message, heading and notificationTime, because getString throws JSONException when one is
     * absent. That exception is caught below and leaves the shown list as it was.
     */
    private void loadNotifications(String responseString, boolean saveToCache) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String keyData = "data";
            if (jsonObject.has(keyData)) {
                if (saveToCache) {
                    String requestUrl = getNotificationsUrl();
                    // The raw response is stored before its entries are parsed. It uses the same
                    // URL key that onCreate reads from.
                    cache.putCachedString(requestUrl, responseString);
                }
                // Items are collected in a separate list, so the shown list changes only after
                // every entry has parsed.
                ArrayList<NotificationData> tempNotifications = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray(keyData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    NotificationData notificationData = new NotificationData();
                    String action = object.getString("action");
                    notificationData.setAction(action);
                    notificationData.setMessage(object.getString("message"));
                    notificationData.setHeading(object.getString("heading"));
                    notificationData.setNotificationTime(object.getString("notificationTime"));
                    // Matching ignores case, so "my-post" and "My-Post" both take this branch.
                    // Only here is the entry's nested "data" object turned into a PostItem with
                    // Gson, and an entry without that object keeps no post.
                    if (action.equalsIgnoreCase("my-post")) {
                        if (object.has(keyData)) {
                            JSONObject postJsonData = object.getJSONObject(keyData);
                            PostItem postItem = new Gson().fromJson(postJsonData.toString(), PostItem.class);
                            notificationData.setPostItem(postItem);
                        }
                    }
                    tempNotifications.add(notificationData);
                }
                // Clearing and refilling in place keeps the adapter's list reference valid before
                // the change is announced.
                notifications.clear();
                notifications.addAll(tempNotifications);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This value is the cache key for both the read in onCreate and the write in
     * loadNotifications, so both must keep getting it from this method.
     */
    private String getNotificationsUrl() {
        return "http://v2.campusfeed.example/user/mynotifications";
    }
}
