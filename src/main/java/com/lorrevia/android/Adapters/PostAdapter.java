/*
 * Feeds a RecyclerView with post cards built from a PostItem list that it shares with the caller.
 * For each row, bind fills in counts, avatar, media, subtitle and vote or favourite colours, picks
 * controls by feedType and the item's admin and peek flags, and wires tap handlers that lead to
 * confirmDelete, toggleFavourite, highlight and the listener classes. toggleFavourite and onDelete
 * send ApiClient requests and report the outcome as a PostEvent on the default EventBus. The
 * constructor sets static fonts that PostViewHolder reads, so an adapter must exist before any
 * holder is made, and feedType must be set before the first bind.
 */
package com.lorrevia.android.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostDetails;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.api.LoadCallback;
import com.lorrevia.android.util.AppUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows PostItem rows in PostViewHolder views. Taps go to the Post*Listener classes, and feedType
 * decides which controls a row shows. The posts list is kept by reference, not copied.
 */
public class PostAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so getItemCount and getItem always see the caller's current list
     * contents.
     */
    List<PostItem> posts;
    Context context;
    PostEvent.EventType eventType;
    ApiClient api;
    /**
     * Both start empty in the constructor; getPendingPosts hands out this same list, not a copy.
     */
    List<PostItem> pendingPosts;
    List<PostItem> extraPosts;

    FeedType feedType;
    private int lastPosition = -1;

    private final Animation scaleInAnim;
    private final Animation reverseScaleAnim;

    /**
     * Static and overwritten by every new adapter; PostViewHolder's constructor reads shoutFont,
     * so it is null until some adapter has been constructed.
     */
    static Typeface shoutFont;
    static Typeface latoFont;
    static int instanceCount = 0;

    public PostAdapter(List<PostItem> posts, Context context) {
        this.posts = posts;
        this.context = context;
        this.api  = new ApiClient(context);
        this.pendingPosts = new ArrayList<PostItem>();
        this.extraPosts = new ArrayList<PostItem>();

        shoutFont = Typeface.createFromAsset(context.getAssets(), "fonts/shoutfont.ttf");
        latoFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato.ttf");
        scaleInAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scaleview);
        scaleInAnim.setDuration(200L);
        reverseScaleAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.reversescaleview);
        reverseScaleAnim.setDuration(100L);
    }

    /**
     * An empty list gives ""; otherwise position must be in range, as List.get throws for anything
     * else.
     */
    public String postTimeAt(int position) {
        return posts.isEmpty() ? "" : posts.get(position).getPostTime();
    }

    /**
     * The paging cursor: the id of the post at position. An empty list gives "".
     */
    public String getPostId(int position) {
        return posts.isEmpty() ? "" : posts.get(position).getPostID();
    }

    public List<PostItem> getPendingPosts() {
        return this.pendingPosts;
    }

    public PostEvent.EventType getEventType() {
        return this.eventType;
    }

    /**
     * Must be called before the first bind, since getSubtitle switches on this value and a switch
     * on a null enum throws NullPointerException.
     */
    public void setFeedType(FeedType ft) {
        this.feedType = ft;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((PostViewHolder) holder, position);
    }

    public PostViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listitem_post_object, parent, false);
        return new PostViewHolder(view);
    }

    public void bind(final PostViewHolder holder, final int position) {
        // RecyclerView binds only positions below getItemCount, so the lookup finds a post here.
        final PostItem item = getItem(position);
        PostDetails details = item.getPostDetails();

        // Counts become text by concatenation, so 5 upvotes shows as "5".
        String comments = ""+details.getComments();
        String upCounts = ""+details.getUpVotes();
        String downCounts = ""+details.getDownVotes();

        // avatar
        String avatarURL;
        // Admin posts use the bundled launcher icon as avatar and get tappable web and phone
        // links; other posts load a remote avatar named by the avatar value, so "12" gives
        // ".../avatar_12.png", with links off.
        if (item.getIsAdmin() == 1) {
            avatarURL = "android.resource://" + context.getPackageName() + "/drawable/ic_launcher_lorrevia";
            holder.postText.setLinksClickable(true);
            holder.postText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        } else {
            avatarURL = "http://images.postapp.example/Avatar/avatar_"+String.format("%s", item.getAvatar())+".png";
            holder.postText.setLinksClickable(false);
            holder.postText.setAutoLinkMask(0);
        }
        // After the mask, which only applies to text set later.
        holder.postText.setText(details.getPostText());

        // fit() scales to the ImageView's laid-out size, and the placeholder shows until the
        // download ends.
        Picasso.with(context)
            .load(avatarURL)
            .placeholder(R.drawable.placeholder_avatar)
            .fit()
            .into(holder.avatar);

        //subheading
        if (this.feedType != null && this.feedType == FeedType.PEEK  || item.getPeekType() == 1) {
            // && binds tighter than ||, so the comment panel and label are hidden either in the
            // PEEK feed or for any item with peekType 1.
            holder.commentPanel.setVisibility(View.GONE);
            holder.channelLabel.setVisibility(View.GONE);
        } else {
            holder.commentPanel.setVisibility(View.VISIBLE);
            holder.channelLabel.setVisibility(View.VISIBLE);
        }

        // Hidden first so each row starts with no media; bindMedia shows it again for image, meme
        // or video posts.
        holder.postImage.setVisibility(View.GONE);

        // media type
        bindMedia(holder, item);

        // Empty subtitle makes the label INVISIBLE, which keeps its space in the layout, unlike
        // GONE.
        String subtitle = getSubtitle(item);

        if (!subtitle.isEmpty())
            holder.channelLabel.setText(AppUtils.truncate(subtitle, 24));
        else
            holder.channelLabel.setVisibility(View.INVISIBLE);

        // compute time ago
        String timeAgo = AppUtils.timeAgo(context, item.getPostTime());
        holder.timeText.setText(timeAgo);

        //assign the counts
        holder.commentCount.setText(comments);
        holder.upCount.setText(upCounts);
        holder.downCount.setText(downCounts);

        //change the font
        holder.postText.setTypeface(latoFont);
        // Text views get latoFont on every bind, while icon views got shoutFont once in
        // PostViewHolder.
        holder.timeText.setTypeface(latoFont);
        holder.commentCount.setTypeface(latoFont);
        holder.upCount.setTypeface(latoFont);
        holder.downCount.setTypeface(latoFont);
        holder.channelLabel.setTypeface(latoFont);

        // voteStatus above 0 lights the up thumb, below 0 the down thumb, and 0 leaves both grey;
        // the star follows favStatus the same way.
        String thumbUpColor = (item.getVoteStatus() > 0 ) ? "#ffd180" : "#b7b7b7";
        String thumbDownColor = (item.getVoteStatus() < 0 ) ? "#ffd180" : "#b7b7b7";
        String starColor = (item.getFavStatus() > 0 ) ? "#ffd180" : "#b7b7b7";

        holder.thumbsUp.setTextColor(Color.parseColor(thumbUpColor));
        holder.thumbsDown.setTextColor(Color.parseColor(thumbDownColor));

        // In the user's own posts the fav button becomes a larger delete icon and keeps its
        // colour; in other feeds it is a star coloured by favStatus at normal size.
        if (this.feedType == FeedType.USERPOSTS) {
            holder.deleteMargin.setVisibility(View.VISIBLE);
            holder.favButton.setText(context.getString(R.string.ic_delete));
            float width = context.getResources().getDimension(R.dimen.post_icons_fontsize_large);
            holder.favButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
        } else {
            holder.deleteMargin.setVisibility(View.GONE);
            holder.favButton.setText(context.getString(R.string.star));
            holder.favButton.setTextColor(Color.parseColor(starColor));
            float width = context.getResources().getDimension(R.dimen.post_icons_fontsize);
            holder.favButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
        }

        // Position 0 gives (0+1)%2 = 1, so the alternate colour; position 1 gives 0, so white, and
        // rows keep alternating.
        if ( (position+1)%2 == 1 )
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.alternate));
        else
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.white));

        // A new listener is set on every bind; it captures the bound position and looks the item
        // up again at tap time.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostItem item = getItem(position);
                // getItem returns null when the position is out of range, so the tap is logged and
                // dropped.
                if (item == null) {
                    Log.d("Adapter", "Unable to find corresponding item");
                    return;
                }

                // Admin cards do not react to taps; only isAdmin 0 opens the post.
                if (item.getIsAdmin() == 0) {
                    new PostClickListener(PostAdapter.this, position).onClick(view);
                }
            }
        });

        // These listeners capture the item from this bind, so they act on the post shown at bind
        // time.
        holder.postImage.setOnClickListener(new PostMediaClickListener(this, item));

        holder.thumbsUp.setOnClickListener(new PostUpvoteListener(this, item, holder));

        holder.thumbsDown.setOnClickListener(new PostDownvoteListener(this, item, holder));

        holder.favButton.setOnClickListener(new PostOptionsClickListener(this, item, position, holder));

        holder.channelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Channel taps are ignored inside the BASECAMP feed.
                if (feedType == FeedType.BASECAMP) {
                    return;
                }
                new PostChannelClickListener(PostAdapter.this, item, item.getChannelName())
                        .onClick(view);
            }
        });
    }

    /**
     * Only the positive choice calls onDelete. The negative one cancels the dialog.
     */
    final void confirmDelete(final PostItem item, final int position, final PostViewHolder holder) {
        // The dialog is built on the adapter's context, so that context must be one that can show
        // a window, such as an Activity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setMessage(context.getResources().getString(R.string.alert_dialog_message));
        dialog.setPositiveButton(context.getResources().getString(R.string.alert_dialog_delete_button),
                new PostDeleteConfirmListener(this, item, position, holder));
        dialog.setNegativeButton(context.getResources().getString(R.string.alert_dialog_negative_button),
                new DialogCancelListener(this));
        dialog.show();
    }

    /**
     * Sends the change through ApiClient; the row is updated only in the callbacks below.
     */
    final void toggleFavourite(final PostItem item, final int position, final PostViewHolder holder) {

        // addFavourite is true when the post is not yet a favourite. The flag sent to updateFavourite
        // is its opposite, the current state.
        final boolean addFavourite = item.getFavStatus() > 0 ? false : true;

        api.updateFavourite(item.getPostID(), !addFavourite, new LoadCallback<Object>() {
            @Override
            public void onStart() { }

            @Override
            public void postProgress(int progress) { }

            @Override
            public void postSuccess(Object obj) {
                // On success the listener gets addFavourite and the response as text, then a
                // FAVPOST event with status 0 goes out.
                new PostBookmarkListener(PostAdapter.this, item, holder, addFavourite, position)
                        .onError2(String.valueOf(obj));
                EventBus.getDefault().post(new PostEvent(PostEvent.EventType.FAVPOST, 0, item));
            }

            @Override
            public void postFailure(Throwable throwable) {
                // Failure sends FAVPOST with status 1 and a message, and the row is left as it
                // was.
                PostEvent event = new PostEvent(PostEvent.EventType.FAVPOST, 1, item);
                event.setMessage("Unable to add to Favorites?");
                EventBus.getDefault().post(event);
            }
        });
    }

    final void onDelete(final PostItem item, final int position, final PostViewHolder holder) {

        // On success PostDeleteListener drops the row. The result is also posted as a DELETEPOST
        // event, 0 on success and 1 with a message on failure.
        api.deletePost(item.getPostID(), new LoadCallback<Object>() {
            @Override
            public void onStart() { }

            @Override
            public void postProgress(int progress) { }

            @Override
            public void postSuccess(Object obj) {
                // position is the one captured when the dialog was opened.
                new PostDeleteListener(PostAdapter.this, position, item).onError2(String.valueOf(obj));
                EventBus.getDefault().post(new PostEvent(PostEvent.EventType.DELETEPOST, 0, item));
            }

            @Override
            public void postFailure(Throwable throwable) {
                PostEvent event = new PostEvent(PostEvent.EventType.DELETEPOST, 1, item);
                event.setMessage("Unable to delete?");
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * BASECAMP, LOCAL and PEEK feeds show the channel name; every other feed type, the default
     * included, shows the base camp name.
     */
    private String getSubtitle(PostItem item) {
        String subtitle;
        switch(feedType) {
            case BASECAMP:
            case LOCAL:
            case PEEK:
                subtitle = item.getChannelName();
                break;

            case TRENDING:
            case CHANNEL:
            case FAVPOST:
            case USERPOSTS:
                subtitle = item.getBaseCampName();
                break;

            default:
                subtitle = item.getBaseCampName();
        }

        return subtitle;
    }

    /**
     * Any exception from the lookup, such as an index of -1 or one past the end, is printed and
     * turned into a null result.
     */
    PostItem getItem(int position) {
        PostItem item = null;
        try {
            item = posts.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * @param holder
     * @param item
     *
     * check for available media and present accordingly
     */
    private void bindMedia(PostViewHolder holder, PostItem item) {
        // Matching ignores case: "IMAGE" or "meme" goes to bindImage, "Video" to bindVideo, any
        // other type to bindNoMedia.
        String postType = item.getType();
        if ( postType.equalsIgnoreCase("Image")) {
            bindImage(holder, item);
        } else if ( postType.equalsIgnoreCase("Meme")) {
            bindImage(holder, item);
        } else if ( postType.equalsIgnoreCase("Video")) {
            bindVideo(holder, item);
        } else {
            bindNoMedia(holder, item);
        }
    }

    //-----------------------------------------------------//

    // Adapter overrides

    /**
     * @return - number of posts available
     */

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so changes to it show only after the adapter is
        // notified.
        return posts.size();
    }

    /**
     * Each call loads its own pair of animations, so taps on different views never share one
     * Animation. The text turns gold, scales in over 200 ms, then back over 100 ms, and the rows are
     * rebound from the items' state.
     */
    void highlight(final TextView textView) {
        final Animation scaleInAnim  = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.scaleview);
        scaleInAnim.setDuration(200L);
        final Animation reverseScaleAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.reversescaleview);
        reverseScaleAnim.setDuration(100L);
        String starColor = "#ffd180";
        // The colour is set before scaling starts, so the view is already highlighted while it
        // grows.
        textView.setTextColor(Color.parseColor(starColor));
        textView.startAnimation(scaleInAnim);
        // The end listener receives the reverse animation so it can run it once the scale-in ends.
        scaleInAnim.setAnimationListener(new PostAnimationEndListener(this, textView, reverseScaleAnim));
    }

    // image or meme
    private void bindImage(PostViewHolder holder, PostItem item) {
        // Images and memes show the picture but hide the video marker.
        holder.postImage.setVisibility(View.VISIBLE);
        holder.videoThumb.setVisibility(View.GONE);
        String imageUrl = item.getPostDetails().getSourceUrl();
        // resize plus centerCrop fills a 500 by 500 bitmap, cropping any overflow.
        if (AppUtils.isNonEmpty(imageUrl))
            Picasso.with(context)
                    .load(imageUrl)
                    .resize(500, 500)
                    .placeholder(R.drawable.placeholder_image)
                    .centerCrop()
                    .into(holder.postImage);
        else {
            // A reused row drops the previous post's picture and any load of it still under way.
            Picasso.with(context).cancelRequest(holder.postImage);
            holder.postImage.setImageResource(R.drawable.placeholder_image);
        }

    }

    // video thumbnail
    private void bindVideo(PostViewHolder holder, PostItem item) {
        // Videos show both the thumbnail and the video marker over it.
        holder.postImage.setVisibility(View.VISIBLE);
        holder.videoThumb.setVisibility(View.VISIBLE);
        String thumbnailUrl = item.getPostDetails().getThumbnailImageUrl();
        if (AppUtils.isNonEmpty(thumbnailUrl))
            Picasso.with(context)
                    .load(thumbnailUrl)
                    .resize(500, 500)
                    .placeholder(R.drawable.placeholder_image)
                    .centerCrop()
                    .into(holder.postImage);
        else {
            // A reused row drops the previous post's picture and any load of it still under way.
            Picasso.with(context).cancelRequest(holder.postImage);
            holder.postImage.setImageResource(R.drawable.placeholder_image);
        }
    }

    // no media
    private void bindNoMedia(PostViewHolder holder, PostItem item) {
        // Both are hidden, so a reused row shows no media from an earlier post.
        holder.postImage.setVisibility(View.GONE);
        holder.videoThumb.setVisibility(View.GONE);
    }
}
