/*
 * Handles a tap on a post row. If HomeActivity's menu card or location card is showing, the tap
 * only hides it, checking the menu card first, and nothing opens. Otherwise the tap is logged and
 * the comments screen opens with the feed type and the post at the stored position. This relies on
 * HomeActivity's static cards being set.
 */
package com.lorrevia.android.Adapters;

import android.content.Intent;
import android.view.View;

import com.lorrevia.android.Activities.CoachMarksCommentActivity;
import com.lorrevia.android.Activities.CommentsActivity;
import com.lorrevia.android.Activities.HomeActivity;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

class PostClickListener implements View.OnClickListener {
    final PostAdapter owner;
    final int position;

    PostClickListener(PostAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (HomeActivity.menuCard.getVisibility() == View.VISIBLE) {
            HomeActivity.menuCard.setVisibility(View.GONE);
        } else if (HomeActivity.locationCard.getVisibility() == View.VISIBLE) {
            HomeActivity.locationCard.setVisibility(View.GONE);
        } else {
            AppUtils.logEvent(owner.context, "PostItemClick");

            Intent intent;

            // Once the "comment_coachmarks" preference is true, the comments screen opens
            // directly. Until then the coach-mark version opens instead.
            if (Prefs.getBoolean(owner.context, "comment_coachmarks")) {

                intent = new Intent(owner.context, CommentsActivity.class);

            } else {
                intent = new Intent(owner.context, CoachMarksCommentActivity.class);
            }


            intent.putExtra("POST_TYPE", owner.feedType);
            intent.putExtra("postitem", owner.getItem(position));
            owner.context.startActivity(intent);
        }
    }
}
