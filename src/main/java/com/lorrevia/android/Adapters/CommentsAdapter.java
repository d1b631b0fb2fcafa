/*
 * Binds the comments of one post into RecyclerView rows, each built from the content_comments
 * layout and held in a CommentViewHolder. Each bind loads the author's avatar with Picasso and
 * fills in the relative time and the text. It colors the vote and flag icons from the comment's
 * own status, alternates the card background and shows or hides the likes panel by feed. Per-row
 * click listeners receive this adapter, the comment and the holder. highlightVote turns a vote
 * icon to the highlight color and runs a scale animation on it.
 */
package com.lorrevia.android.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.Comments;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class CommentsAdapter extends RecyclerView.Adapter {

    static int positionCounter = 0;
    /**
     * These are static, so every adapter instance shares the two typefaces. Each constructor
     * reloads both from assets and replaces whatever an earlier instance set.
     */
    static Typeface shoutFont;
    static Typeface latoFont;
    Context context;
    List<Comments> comments;
    ApiClient api;
    /**
     * Stays null until setListType is called; binding then decides the likes panel from the post's
     * peek type alone.
     */
    FeedType listType;
    /**
     * The post these comments belong to. Binding reads its peek type, so it must not be null.
     */
    PostItem postItem;
    private final SimpleDateFormat dateFormat;

    public CommentsAdapter(List<Comments> comments, Context context, PostItem postItem) {
        this.comments = comments;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        this.postItem = postItem;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.context = context;
        api = new ApiClient(context);

        shoutFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/shoutfont.ttf");

        latoFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/Lato.ttf");

    }

    public void setListType(FeedType listType) {
        this.listType = listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, because every row uses the single comment layout.
        return createCommentHolder(parent, viewType);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because createCommentHolder is the only place this adapter makes holders.
        final CommentViewHolder holder = (CommentViewHolder) viewHolder;

        bindCommentHolder(holder, position);
    }

    public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_comments, parent, false);
        final CommentViewHolder holder = new CommentViewHolder(view);



        return holder;
    }

    public void bindCommentHolder(final CommentViewHolder holder, int position) {

        final Comments comment = comments.get(position);
        final String timeVal = AppUtils.timeAgo(context, comment.getCommentTime());

        //Load the avatar image of the comment's author
        int avatarID = comment.getAvatar();

        // For example, avatar id 12 yields a file name ending in avatar_12.png.
        String avatarPath = String.format("http://images.media-host.example/Avatar/avatar_%s.png", avatarID);

        // The placeholder shows until the download finishes, and fit() scales the image to the
        // ImageView's measured size. When a row is recycled, Picasso replaces any earlier request
        // for the same ImageView.
        Picasso.with(context).load(avatarPath).placeholder(R.drawable.placeholder_avatar).fit().into(holder.avatarView);


        holder.timeText.setText(timeVal);

        holder.commentText.setText(comment.getCommentText());

        // Typefaces, colors, visibility and listeners are set on every bind. Holders are recycled
        // and would otherwise keep the previous comment's state.
        holder.timeText.setTypeface(latoFont);
        holder.commentText.setTypeface(latoFont);

        holder.clockFont.setTypeface(shoutFont);
        holder.flagFont.setTypeface(shoutFont);
        holder.thumbsUpFont.setTypeface(shoutFont);
        holder.thumbsDownFont.setTypeface(shoutFont);

        // All three icons start neutral, and only a matching status turns one to the highlight
        // color. Vote status 1 highlights thumbs up, -1 highlights thumbs down and 0 neither; the
        // two vote checks can never both pass.
        String thumbsUp = "#b7b7b7";
        String thumbsDown = "#b7b7b7";
        String flag = "#b7b7b7";

        if (comment.getVoteStatus() > 0) {
            thumbsUp = "#ffd180";
        }
        if (comment.getVoteStatus() < 0) {
            thumbsDown = "#ffd180";
        }
        if (comment.getFlagStatus() > 0) {
            flag = "#ffd180";
        }

        holder.thumbsUpFont.setTextColor(Color.parseColor(thumbsUp));
        holder.thumbsDownFont.setTextColor(Color.parseColor(thumbsDown));
        holder.flagFont.setTextColor(Color.parseColor(flag));

        // Appending an empty string passes a String. setText with a bare int would be read as a
        // string resource id.
        holder.upVoteCount.setText(comment.getUpVotes() + "");
        holder.downVoteCount.setText(comment.getDownVotes() + "");


        // Even positions get the alternate color. Position 0 gives 1 % 2 == 1 and is tinted;
        // position 1 gives 0 and stays white.
        if ((position + 1) % 2 == 1) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.alternate));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Voting is hidden in the peek feed, or whenever the post's peek type is 1, whatever the
        // list type.
        if ((listType != null && listType == FeedType.PEEK) || (postItem.getPeekType() == 1)) {
            holder.likesPanel.setVisibility(View.GONE);
        } else {
            holder.likesPanel.setVisibility(View.VISIBLE);
        }

        // New listeners are made on each bind to capture the current comment and holder, replacing
        // those from the row's previous use.
        holder.thumbsUpFont.setOnClickListener(new CommentUpvoteListener(this, comment, holder));


        holder.thumbsDownFont.setOnClickListener(new CommentDownvoteListener(this, comment, holder));

        holder.flagFont.setOnClickListener(new CommentFlagListener(this, comment, holder));

        holder.cardView.setOnClickListener(new CommentHideListener(this));


    }

    void highlightVote(TextView view) {

        // The durations set below override whatever the animation resources define: 200 ms to
        // scale up, then 100 ms for the reverse.
        Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scaleview);
        animation.setDuration(200);


        Animation reverseAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.reversescaleview);
        reverseAnimation.setDuration(100);

        final String votecolor = "#ffd180";

        view.setTextColor(Color.parseColor(votecolor));

        view.startAnimation(animation);

        // The listener is set right after start but before any frame runs, so the end callback
        // still fires. It hands the reverse animation to AnimationEndListener.
        animation.setAnimationListener(new AnimationEndListener(this, view, reverseAnimation));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, so changes to it show only after a notify call.
        return comments.size();
    }
}
