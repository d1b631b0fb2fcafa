/*
 * Handles taps on a post's channel label. Each tap is logged. In the trending feed, most posts are
 * handed to the EventBus and the method returns early. Otherwise it opens PeekActivity as a
 * CHANNEL feed, titled with the channel name behind a "#" and keyed by the post's channel id.
 */
package com.lorrevia.android.Adapters;

import android.content.Intent;
import android.view.View;

import com.lorrevia.android.Activities.PeekActivity;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.util.AppUtils;

import de.greenrobot.event.EventBus;

class PostChannelClickListener implements View.OnClickListener {
    final PostAdapter owner;
    final PostItem item;
    final String channelName;

    PostChannelClickListener(PostAdapter owner, PostItem item, String channelName) {
        this.owner = owner;
        this.item = item;
        this.channelName = channelName;
    }

    @Override
    public void onClick(View view) {
        AppUtils.logEvent(owner.context, "PostItemChannel");

        Intent channelIntent;
        // In the trending feed, local posts and posts with a non-empty base camp id go to
        // the EventBus (HomeActivity switches tab) and no screen opens. Neither getter may return
        // null here.
        if (owner.feedType == FeedType.TRENDING) {
            if (item.getBaseCampName().equalsIgnoreCase("local")) {
                EventBus.getDefault().post(item);
                return;
            } else {
                // So in trending, only a non-local post whose base camp id is empty goes on to
                // open PeekActivity below.
                if (!item.getBaseCampID().isEmpty()) {
                    EventBus.getDefault().post(item);
                    return;
                }
            }
        }

        channelIntent = new Intent(owner.context, PeekActivity.class);
        channelIntent.putExtra("POST_TYPE", FeedType.CHANNEL);
        // For example, channelName "music" gives the title "#music".
        channelIntent.putExtra("title", "#" + channelName);
        // The value is the channel id, even though the key is "basecampid".
        channelIntent.putExtra("basecampid", item.getChannelID());

        owner.context.startActivity(channelIntent);
    }
}
