/*
 * Lets the user choose channels from a two-column grid and sends the choice to the server.
 * onCreate requests a fresh channel list and also shows any cached one. Each usable response
 * replaces the grid's data, is cached under the channel URL and gets a default selection when no
 * channel is selected. Tapping the tick reads the selected ids and names from Prefs, reports them
 * as push attributes and posts the ids with ApiClient.updateChannels. After a successful update
 * the screen closes, and it first opens the next screen unless the "activityfinish" extra was
 * true.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorrevia.android.Adapters.ChannelAdapter;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.GenericArrResponse;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;
import com.lorrevia.android.util.ResponseParser;

import java.util.ArrayList;

public class SelectChannelActivity extends BaseActivity {
    @Bind(R.id.icon_tick)
    TextView iconTick;

    @Bind(R.id.rv_channel)
    RecyclerView rvChannel;

    ChannelAdapter channelAdapter;
    ArrayList<Basecamp> channels;
    ApiClient apiClient;
    Context context;
    /**
     * Set from the "activityfinish" extra, which is false when absent. When true, the screen just
     * closes after saving instead of moving on to another screen.
     */
    Boolean activityFinish;

    private Typeface shoutFont;
    /**
     * This is the same view as iconTick, looked up again by the same id.
     */
    private TextView tickView;

    private RequestManager cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_channel);
        ButterKnife.bind(this);
        context = this;
        AppUtils.logScreenView(context, "Select Channels");
        activityFinish = getIntent().getBooleanExtra("activityfinish", false);
        shoutFont = Typeface.createFromAsset(getAssets(), "fonts/shoutfont.ttf");
        tickView = (TextView) findViewById(R.id.icon_tick);
        tickView.setTypeface(shoutFont);
        channels = new ArrayList<>();
        channelAdapter = new ChannelAdapter(context, channels);
        rvChannel.setHasFixedSize(true);
        rvChannel.setLayoutManager(new GridLayoutManager(this, 2));
        apiClient = new ApiClient(context);
        rvChannel.setAdapter(channelAdapter);
        fetchChannels();
        cache = RequestManager.getInstance(context);
        if (AppUtils.isLollipopOrLater()) {//POST lollipop revert to selector ripple effect
            tickView.setBackgroundResource(R.drawable.view_selector_ripple);
        } else {//below lollipop fall back to simple selector
            tickView.setBackgroundResource(R.drawable.view_selector);
        }
        tickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logEvent(context, "SelectChannels");
                submitSelection();
            }
        });
        loadCachedChannels();
    }

    /**
     * Shows the last cached channel response without writing it back to the cache.
     */
    private void loadCachedChannels() {
        String requestUrl = AppUtils.getChannelUrl();
        String cacheResponse = cache.getCachedString(requestUrl);
        if (AppUtils.isNonEmpty(cacheResponse)) {
            parseChannels(cacheResponse, false);
        }
    }

    /**
     * Sends what Prefs holds rather than the adapter's state, so the selection must already be
     * stored there. For names ["Sports","Music"] it sends ChannelsCount "2", then SelectChannel
     * "Sports", then SelectChannel "Music". When no names are stored, no attributes are sent.
     */
    final void submitSelection() {
        ArrayList<String> channelIds = Prefs.getChannels(context);
        ArrayList<String> channelNameList = Prefs.getChannelNames(context);
        if (channelNameList != null) {
            AppUtils.sendPushAttribute(context, "ChannelsCount", "" + channelNameList.size());
            for (String name : channelNameList) {
                AppUtils.sendPushAttribute(context, "SelectChannel", "" + name);
            }
        }
        apiClient.updateChannels(channelIds, new MessageListener() {

            @Override
            public void onError2(final String responseString) {
                Log.d("SelectChannelActivity", "onSuccess() called with: responseString = [" + responseString + "]");
                if (!activityFinish) {
                    Intent intent;
                    if (Prefs.getBoolean(SelectChannelActivity.this, "home_coachmarks")) {
                        intent = new Intent(SelectChannelActivity.this, HomeActivity.class);
                    } else {
                        intent = new Intent(SelectChannelActivity.this, CoachMarksActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onSuccess2(final String error) {
                Log.d("SelectChannelActivity", "onError() called with: error = [" + error + "]");
                ResponseParser.handleResponse(error, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        submitSelection();
                    }
                });
            }
        });
    }

    final void fetchChannels() {
        apiClient.getChannels(new MessageListener() {
            @Override
            public void onError2(final String responseString) {
                // The response body is parsed, and it is cached only if it holds channels.
                parseChannels(responseString, true);
            }

            @Override
            public void onSuccess2(final String error) {
                // On completion the fetch is repeated with a new request.
                ResponseParser.handleResponse(error, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        fetchChannels();
                    }
                });
            }
        });
    }

    /**
     * Acts only when the response parses and holds at least one channel, so a null result or an
     * empty list leaves both the grid and the cache unchanged. Otherwise the data is copied into
     * the list the adapter already holds, cached if requested and given defaults. The adapter's
     * saveSelection and restoreSelection then run, in that order, before the redraw.
     */
    private void parseChannels(String responseString, boolean saveToCache) {
        GenericArrResponse<Basecamp> genericArrResponse = ResponseParser.parseBasecampList(responseString);
        if (genericArrResponse != null && genericArrResponse.getData().size() > 0) {
            channels.clear();
            channels.addAll(genericArrResponse.getData());
            if (saveToCache) {
                String requestUrl = AppUtils.getChannelUrl();
                cache.putCachedString(requestUrl, responseString);
            }
            selectDefaultChannel(channels);
            channelAdapter.saveSelection();
            channelAdapter.restoreSelection();
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for a null or empty list, or when any channel is already selected. Otherwise
     * every channel is marked selected.
     */
    private void selectDefaultChannel(ArrayList<Basecamp> channels) {
        if (channels == null || channels.size() == 0 || Basecamp.isAnyChannelSelected(channels))
            return;
        for (Basecamp channel : channels) {
            channel.setIsSelected(true);
        }
        channels.get(0).setIsSelected(true);
    }
}
