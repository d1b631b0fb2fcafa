/*
 * Holds the view references of one inflated post row, so each bind reaches them without searching
 * the layout again. The constructor looks up every view once and gives the icon views
 * PostAdapter.shoutFont; text fonts, content and visibility are set later by PostAdapter.bind.
 */
package com.lorrevia.android.Adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevia.android.R;

/**
 * Built by PostAdapter.createHolder from the post row layout, so every id looked up here must
 * exist there with the cast type.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    CardView card;
    TextView thumbsUp;
    TextView thumbsDown;
    TextView clockIcon;
    TextView commentIcon;
    TextView channelLabel;
    TextView postText;
    TextView timeText;
    TextView upCount;
    TextView downCount;
    TextView commentCount;
    /**
     * Both are filled through Picasso by PostAdapter; postImage also serves as the video
     * thumbnail.
     */
    ImageView avatar, postImage;
    TextView favButton;

    // for videos
    TextView videoThumb;
    LinearLayout commentPanel;
    /**
     * Shown only in the USERPOSTS feed, beside the delete icon.
     */
    View deleteMargin;

    PostViewHolder(View v) {
        super(v);
        // findViewById gives null for an id missing from the layout, and the setTypeface calls
        // below would then throw.
        card        = (CardView) v.findViewById(R.id.card2);

        thumbsUp    = (TextView) v.findViewById(R.id.thumbsupfont);
        thumbsDown  = (TextView) v.findViewById(R.id.thumbsdownfont);
        clockIcon   = (TextView) v.findViewById(R.id.clockfont);
        commentIcon = (TextView) v.findViewById(R.id.commentfont);
        favButton   = (TextView) v.findViewById(R.id.favfont);

        channelLabel  = (TextView) v.findViewById(R.id.channelid);
        postText    = (TextView) v.findViewById(R.id.posttext);
        timeText    = (TextView) v.findViewById(R.id.timetext);

        upCount     = (TextView) v.findViewById(R.id.upcount);
        downCount   = (TextView) v.findViewById(R.id.downcount);
        commentCount  = (TextView) v.findViewById(R.id.noctext);

        avatar      = (ImageView) v.findViewById(R.id.avatarview);
        postImage   = (ImageView) v.findViewById(R.id.postimage);

        videoThumb  = (TextView) v.findViewById(R.id.tv_video_thumbnail);
        deleteMargin= v.findViewById(R.id.view_delete_margin);
        commentPanel= (LinearLayout) v.findViewById(R.id.panel_comment);

        // Needs an adapter constructed earlier, since shoutFont is null until a PostAdapter
        // constructor has set it.
        thumbsUp.setTypeface(PostAdapter.shoutFont);
        thumbsDown.setTypeface(PostAdapter.shoutFont);
        clockIcon.setTypeface(PostAdapter.shoutFont);
        commentIcon.setTypeface(PostAdapter.shoutFont);
        favButton.setTypeface(PostAdapter.shoutFont);
    }

}
