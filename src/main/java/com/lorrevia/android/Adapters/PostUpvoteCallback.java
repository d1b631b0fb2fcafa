/*
 * Result callback for the upvote request sent by PostUpvoteListener, reaching its state through
 * that listener. onSuccess2 only logs. onError2 marks the post as upvoted, logs the analytics
 * event and animates the thumbs-up icon through the adapter.
 */
package com.lorrevia.android.Adapters;

import android.util.Log;

import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

class PostUpvoteCallback implements MessageListener {
    final PostUpvoteListener listener;

    PostUpvoteCallback(PostUpvoteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess2(String error) {
        Log.d("PostItems", "onError() called with: error = [" + error + "]");
    }

    @Override
    public void onError2(String response) {
        listener.item.setUpvote(true);
        AppUtils.logEvent(listener.owner.context, "PostItemUpvote");
        listener.owner.highlight(listener.holder.thumbsUp);
    }
}
