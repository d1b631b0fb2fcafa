/*
 * Opens a full-screen viewer for a post's media. Type "Video" opens VideoViewActivity with
 * "videourl". "Image" or "Meme" opens ImageViewActivity with "imageurl". An empty source URL
 * returns before logging or opening anything, and any other type leaves the intent null, so the
 * tap does nothing.
 */
package com.lorrevia.android.Adapters;

import android.content.Intent;
import android.view.View;

import com.lorrevia.android.Activities.ImageViewActivity;
import com.lorrevia.android.Activities.VideoViewActivity;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.util.AppUtils;

class PostMediaClickListener implements View.OnClickListener {
    final PostAdapter owner;
    final PostItem item;

    PostMediaClickListener(PostAdapter owner, PostItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {

        Intent intent = null;

        // This match is case-sensitive, unlike the image check, so "video" in lower case falls
        // through and opens nothing.
        if (item.getType().equals("Video")) {

            intent = new Intent(owner.context, VideoViewActivity.class);

            // getPostDetails must not be null for media posts, or this line throws.
            String sourceUrl = item.getPostDetails().getSourceUrl();

            if (AppUtils.isNonEmpty(sourceUrl)) {
                AppUtils.logEvent(owner.context, "PostItemVideo");
                intent.putExtra("videourl", sourceUrl);
            } else {
                return;
            }

        } else if (item.getType().equalsIgnoreCase("Image") ||
                item.getType().equalsIgnoreCase("Meme")) {

            intent = new Intent(owner.context, ImageViewActivity.class);
            String sourceUrl = item.getPostDetails().getSourceUrl();

            if (AppUtils.isNonEmpty(sourceUrl)) {
                AppUtils.logEvent(owner.context, "PostItemImage");
                intent.putExtra("imageurl", sourceUrl);
            } else {
                return;
            }
        }

        // The intent is null only when the type matched neither branch.
        if (intent != null) {
            owner.context.startActivity(intent);
        }
    }

}
