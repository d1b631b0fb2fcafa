/*
 * Holds the views of one comment row so that CommentsAdapter can rebind them without looking them
 * up again. The constructor finds each view once by id in the inflated content_comments row. The
 * fields are package-private, so classes in this package read and set them directly. An id missing
 * from the layout leaves its field null, and the failure shows up later when the row is bound.
 */
package com.lorrevia.android.Adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevia.android.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    /**
     * These are icon-font glyph views. The adapter gives them shoutFont and shows vote and flag
     * state through their text color.
     */
    TextView thumbsDownFont;
    TextView thumbsUpFont;
    TextView flagFont;

    TextView timeText;
    TextView commentText;

    TextView clockFont;

    ImageView avatarView;
    LinearLayout likesPanel;

    TextView upVoteCount;
    TextView downVoteCount;

    CardView cardView;

    CommentViewHolder(View view) {
        super(view);

        //TextViews
        thumbsDownFont = (TextView) view.findViewById(R.id.thumbsdownfont);
        thumbsUpFont = (TextView) view.findViewById(R.id.thumbsupfont);
        flagFont = (TextView) view.findViewById(R.id.flagfont);

        timeText = (TextView) view.findViewById(R.id.tv_comments_time);
        commentText = (TextView) view.findViewById(R.id.tv_comments);
        clockFont = (TextView) view.findViewById(R.id.clockfont);

        avatarView = (ImageView) view.findViewById(R.id.iv_avatar_comments);

        likesPanel = (LinearLayout) view.findViewById(R.id.panel_likes);

        upVoteCount = (TextView) view.findViewById(R.id.upcount);
        downVoteCount = (TextView) view.findViewById(R.id.downcount);
        cardView = (CardView) view.findViewById(R.id.comments_card);
    }
}
