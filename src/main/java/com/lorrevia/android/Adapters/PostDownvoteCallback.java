/*
 * Result callback for the downvote request sent by PostDownvoteListener, reaching the post and
 * views through that listener's fields. onSuccess2 only logs. onError2 marks the post as
 * downvoted, logs the analytics event and animates the thumbs-down icon through the adapter.
 */
package com.lorrevia.android.Adapters;

import android.util.Log;

import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

class PostDownvoteCallback implements MessageListener {
    final PostDownvoteListener listener;

    PostDownvoteCallback(PostDownvoteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess2(String error) {
        Log.d("PostItems", "onError() called with: error = [" + error + "]");
    }

    @Override
    public void onError2(String response) {
        listener.item.setDownvote(true);
        AppUtils.logEvent(listener.owner.context, "PostItemDownvote");
        listener.owner.highlight(listener.holder.thumbsDown);
    }
}
