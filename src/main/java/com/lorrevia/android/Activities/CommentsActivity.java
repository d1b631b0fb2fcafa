/*
 * Shows one post with its comments and lets the user vote, bookmark, flag, share, delete and
 * comment on it, keeping the list current from a socket and the EventBus. onCreate reads the
 * PostItem and FeedType from the intent, binds the views, builds the adapter over the comments
 * list, then calls bindPost to paint the post and loadComments to fetch its comments. Every
 * ApiClient call here returns through a MessageListener whose onError2 carries the response that
 * gets applied, while onSuccess2 either logs or passes the response to
 * ResponseParser.handleResponse with a retry. Socket comments and PostItem events both go through
 * addOrUpdateComment, which edits the shared comments list on the UI thread before notifying the
 * adapter.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lorrevia.android.R;
import com.lorrevia.android.Adapters.CommentsAdapter;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.ResponseObjects.GenericArrResponse;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.Comments;
import com.lorrevia.android.ResponseObjects.datamodel.PostDetails;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.socket.SocketManager;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.ResponseParser;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives app-bar offset changes only between onResume and onPause, where the listener is added
 * and removed.
 */
public class CommentsActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    TextView commentCountText;
    TextView timeText;
    TextView channelText;
    TextView postText;
    TextView commentLimitText;
    List<Comments> comments;
    CommentsAdapter adapter;
    RecyclerView recyclerView;
    ImageView avatarView;
    ImageView postImage;
    ApiClient postApi;
    EditText commentEdit;
    Typeface shoutFont;
    Typeface latoFont;
    PostItem postItem;
    FeedType postType;
    Context context;
    TextView thumbsUpIcon;
    TextView thumbsDownIcon;
    TextView menuIcon;
    TextView downVoteCount;
    TextView upVoteCount;
    TextView videoThumbnailLabel;
    Animation scaleAnimation;
    Animation reverseAnimation;
    /**
     * menuOpen and menuHidden together let the options card outlast the first app-bar offset
     * callback after it is opened; onOffsetChanged reads and resets them.
     */
    boolean menuOpen = false;
    boolean menuHidden = true;
    @Bind(R.id.voting_bar)
    LinearLayout panelVoting;
    @Bind(R.id.cv_write_comments)
    CardView cvWriteComments;
    View rootView;
    /**
     * Collects posts deleted from this screen; the whole list is sent with each DELETE_POST event.
     */
    List<PostItem> deletedItems;

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private TextView bookmarkIcon;
    private TextView shareIcon;
    private TextView flagIcon;
    private TextView deleteIcon;
    /**
     * Static, so it holds the card of whichever instance ran initViews last.
     */
    public static CardView commentsMenuCard;

    /**
     * Static flag, set true once onCreate has a post and set false in onDestroy; a screen that
     * finishes early for a missing post never sets it.
     */
    public static boolean isActive = false;
    TextView commentIcon;
    TextView clockIcon;
    TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Slides this screen in from the right; onBackPressed plays the matching slide out.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        rootView = findViewById(R.id.parentPanel);
        deletedItems = new ArrayList<PostItem>();
        // Fills panelVoting and cvWriteComments and wires the @OnClick handlers; it has to come
        // before initViews, which sets those two panels' visibility.
        ButterKnife.bind(this);
        // Without a post there is nothing to show, so the screen closes before anything else is set
        // up.
        postItem = (PostItem) getIntent().getSerializableExtra("postitem");
        if (postItem == null) {
            finish();
            return;
        }
        // postType may be null; the checks in initViews and notifyOldPost allow for that.
        postType = (FeedType) getIntent().getSerializableExtra("POST_TYPE");
        context = this;
        postApi = new ApiClient(context);
        AppUtils.logScreenView(context, "Comments");
        // initViews needs postItem and postType already set, and it assigns recyclerView, which
        // the lines after it use.
        initViews();
        // The check keeps this activity from being registered a second time. onDestroy
        // undoes it under the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // comments is the list that every later append or replace goes through before the adapter
        // is notified.
        comments = new ArrayList<>();
        isActive = true;
        adapter = new CommentsAdapter(comments, context, postItem);
        adapter.setListType(postType);
        recyclerView.setAdapter(adapter);

        // Opens a full-screen viewer only for Video, Image or Meme posts with a non-empty source
        // URL; for any other type the intent stays null and nothing starts.
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (postItem.getType().equals("Video")) {
                    AppUtils.logEvent(context, "CommentsVideo");
                    intent = new Intent(context, VideoViewActivity.class);
                    String videoSourceUrl = postItem.getPostDetails().getSourceUrl();
                    if (!AppUtils.isNonEmpty(videoSourceUrl)) {
                        return;
                    }
                    intent.putExtra("videourl", videoSourceUrl);
                } else if (postItem.getType().equalsIgnoreCase("Image") || postItem.getType().equalsIgnoreCase("Meme")) {
                    AppUtils.logEvent(context, "CommentsImage");
                    intent = new Intent(context, ImageViewActivity.class);
                    String imageSourceUrl = postItem.getPostDetails().getSourceUrl();
                    if (!AppUtils.isNonEmpty(imageSourceUrl)) {
                        return;
                    }
                    intent.putExtra("imageurl", imageSourceUrl);
                }
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });

        // An upvote is sent only when the post is not already upvoted (voteStatus 0 or below); the
        // vote is applied locally in onError2, which repaints through bindPost and then plays the
        // scale animation.
        thumbsUpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postItem.getVoteStatus() <= 0) {
                    postApi.votePost(postItem.getPostID(), false, new MessageListener() {
                        @Override
                        public void onSuccess2(String error) {
                            Log.d("PostDetail", "onError() called with: error = [" + error + "]");
                        }

                        @Override
                        public void onError2(String responseString) {
                            AppUtils.logEvent(context, "CommentsUpvote");
                            postItem.setUpvote(true);
                            bindPost();
                            animateUpvote();
                        }
                    });
                }
            }
        });

        // Mirrors the upvote: sent only when voteStatus is 0 or above, with true as the second
        // argument.
        thumbsDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postItem.getVoteStatus() >= 0) {
                    postApi.votePost(postItem.getPostID(), true, new MessageListener() {
                        @Override
                        public void onSuccess2(String error) {
                            Log.d("PostDetail", "onError() called with: error = [" + error + "]");
                        }

                        @Override
                        public void onError2(String responseString) {
                            AppUtils.logEvent(context, "CommentsDownvote");
                            postItem.setDownvote(true);
                            bindPost();
                            animateDownvote();
                        }
                    });
                }
            }
        });


        // Opening sets menuOpen and clears menuHidden so onOffsetChanged skips one callback before
        // it closes the card; closing only marks the card hidden.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentsMenuCard.getVisibility() == View.VISIBLE) {
                    menuHidden = true;
                    commentsMenuCard.setVisibility(View.GONE);
                } else {
                    AppUtils.logEvent(context, "CommentsOptions");
                    commentsMenuCard.setVisibility(View.VISIBLE);
                    menuOpen = true;
                    menuHidden = false;
                }
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsMenuCard.setVisibility(View.GONE);
                String postType = postItem.getType();
                AppUtils.logEvent(context, "CommentsShare");
                // Image and Meme posts share the bitmap already shown in postImage, which requires
                // that drawable to be a BitmapDrawable; Text posts share a rendered template, and
                // other types share nothing.
                if (postType.equalsIgnoreCase("Image") || postType.equalsIgnoreCase("Meme")) {
                    Bitmap bitmap = ((BitmapDrawable) postImage.getDrawable()).getBitmap();
                    AppUtils.shareBitmap(context, bitmap);
                } else if (postType.equalsIgnoreCase("Text")) {
                    Bitmap bitmap = createShareBitmap();
                    AppUtils.shareBitmap(context, bitmap);
                }
            }
        });

        // Any scroll of the comments hides the options card.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                commentsMenuCard.setVisibility(View.GONE);
            }
        });
        // bindPost paints from postItem at once, while loadComments fills the list when its
        // response arrives.
        bindPost();
        loadComments();
    }

    // Draws the post text onto a copy of the share template image.
    final Bitmap createShareBitmap() {
        String text = postItem.getPostDetails().getPostText();

        Bitmap template = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_share_post);
        // The decoded resource is copied onto a new bitmap of the same size because a Canvas needs
        // a mutable bitmap; a null config falls back to ARGB_8888.
        Bitmap.Config config = template.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmap = Bitmap.createBitmap(template.getWidth(), template.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(template, 0f, 0f, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(latoFont, Typeface.BOLD));
        paint.setColor(Color.BLACK);

        // The text size and every position below are multiplied by density; at density 2 the size
        // of 40 becomes 80 pixels.
        float scaleFactor = context.getResources().getDisplayMetrics().density;
        int textSize = 40;
        int marginAdapter = 0;
        paint.setTextSize((int) (textSize * scaleFactor));
        ArrayList<String> data = splitText(text);
        int length = data.size();
        // Only texts of at most 36 characters come back as one line, so this shift is never
        // negative; a 20-character text gives (36 - 20) * 6 = 96, placing it at x = (200 + 96) *
        // density.
        if (length == 1) {
            marginAdapter = (36 - text.length()) * 6;
        }

        int line = 0;
        // Fewer lines start lower: 3 lines begin at 160 + (7 - 3) * 25 = 260, and each next line
        // is 50 further down, at 310 and 360, before scaling.
        int newLineHeight = 160 + ((7 - length) * 25);
        for (String string : data) {
            float heightPosition = (newLineHeight + (line * 50)) * scaleFactor;
            float pixelPos = (200 + marginAdapter) * scaleFactor;

            canvas.drawText(string, (int) pixelPos, (int) heightPosition, paint);
            line += 1;
        }
        return bitmap;
    }

    // Breaks the text into lines of about 30 characters, preferring a nearby space
    // and hyphenating words that have to be cut.
    private ArrayList<String> splitText(String text) {
        // textEnd is the tentative cut, equal to textStart + 30 at the top of every pass; textNext
        // (36) is the most that the final line may hold.
        int textEnd = 30, textNext = 36, textLength = text.length();
        Boolean autoSpaceRemove = false;
        int textStart = 0;
        ArrayList<String> textData = new ArrayList<String>();
        // Runs at least once, so empty text yields a list with one empty line.
        do {
            String toPrint;
            // More than 36 characters remain here, so textEnd + 7 is at most the text length and
            // the look-ahead substring stays in range.
            if ((textLength - textStart) > textNext) {
                Boolean spaceFindAtEnd = true;

                // First searches the 7 characters starting at the cut and moves the cut forward
                // onto the first space; if none is found it searches the 4 characters before the
                // cut.
                String substring = text.substring(textEnd, textEnd + 7);

                if (substring.contains(" ")) {
                    spaceFindAtEnd = false;
                    textEnd += substring.indexOf(" ");
                } else {
                    substring = text.substring(textEnd - 4, textEnd);
                    if (substring.contains(" ")) {
                        spaceFindAtEnd = false;
                        // Moves the cut back to the space: a space at window index 1 moves a cut
                        // at 30 to 27.
                        textEnd += substring.indexOf(" ") - 4;
                    }
                }

                toPrint = text.substring(textStart, textEnd);

                // A line that follows a hyphenated cut starts with a hyphen as well.
                if (autoSpaceRemove) {
                    toPrint = "-" + toPrint;
                    autoSpaceRemove = false;
                }

                // With no space near the cut, the word is split at exactly 30 characters and
                // marked with a hyphen; otherwise the cut sits on a space, and textEnd++ skips it
                // so the next line does not start with it.
                if (spaceFindAtEnd) {
                    toPrint += "-";
                    autoSpaceRemove = true;
                } else {
                    textEnd++;
                }
                textStart = textEnd;
                textEnd += 30;
            } else {
                // With 36 or fewer characters left, the rest becomes the last line, prefixed with
                // a hyphen if the previous line ended with one.
                toPrint = text.substring(textStart, textLength);

                if (autoSpaceRemove) {
                    toPrint = "-" + toPrint;
                }
                textStart = textLength;
            }

            textData.add(toPrint);
        } while (textStart < textLength);

        // For 80 characters with no spaces this returns 30 characters plus '-', then '-' plus 30
        // characters plus '-', then '-' plus the last 20.
        return textData;
    }

    @OnClick(R.id.icon_send)
    void submitComment() {
        // Trimmed, so a comment of only spaces counts as empty and shows the snackbar.
        final String comment = commentEdit.getEditableText().toString().trim();
        if (comment.isEmpty()) {
            AppUtils.showSnackbar(getResources().getString(R.string.empty_text_msg), rootView);
        } else if (AppUtils.containsInappropriateWord(comment, this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.bad_words_title));
            builder.setMessage(getResources().getString(R.string.bad_words_msg));
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postComment(comment);
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            AppUtils.hideKeyboard(context, commentEdit);
            postComment(comment);
        }
    }

    /**
     * Sends the comment and, once the response is applied, appends the returned comment to the
     * list.
     */
    void postComment(final String comment) {
        // The send button stays disabled until either callback runs, so it cannot send a second
        // request in the meantime.
        sendButton.setEnabled(false);
        postApi.addComment(postItem.getPostID(), comment, new MessageListener() {
            @Override
            public void onSuccess2(String response) {
                sendButton.setEnabled(true);
                // handleResponse gets a completion listener that calls postComment again with the
                // same text, so the whole request repeats when that listener fires.
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        postComment(comment);
                    }
                });
            }

            @Override
            public void onError2(String responseString) {
                // The applying path clears the input and reports success, then appends the
                // returned comment, increments the post's comment count and scrolls to the new
                // last row; any exception here is only printed.
                try {
                    commentEdit.setText("");
                    sendButton.setEnabled(true);
                    AppUtils.showSnackbar(getResources().getString(R.string.comment_success_msg), rootView);
                    AppUtils.sendPushAttribute(context, "CommentLength", comment.length() + "");
                    AppUtils.logEvent(context, "CommentsSubmit");
                    Log.d("PostDetail", "onSuccess() called with: responseString = [" + responseString + "]");
                    GenericObjResponse<Comments> response = ResponseParser.parseComments(responseString);
                    if (response != null && !response.getError() && response.getData() != null) {
                        postItem.getPostDetails().incrementComments();
                        comments.add(response.getData());
                        adapter.notifyDataSetChanged();
                        int count = comments.size();
                        if (count > 0) {
                            recyclerView.getLayoutManager().scrollToPosition(count - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @OnClick(R.id.icon_bookmark)
    void onBookmark() {
        // toFav is true when the post is not bookmarked (favStatus 0 or below), and the call
        // receives its negation, so true is sent only for a post that is bookmarked now; onError2
        // then flips the local state.
        final boolean toFav = postItem.getFavStatus() <= 0;
        postApi.starPost(postItem.getPostID(), !toFav, new MessageListener() {
            @Override
            public void onSuccess2(String error) {
                Log.d("PostDetail", "onError() called with: error = [" + error + "]");
            }

            @Override
            public void onError2(String responseString) {
                AppUtils.logEvent(context, "CommentsBookmark");
                postItem.toggleFav();
                bindPost();
            }
        });
    }

    @OnClick(R.id.icon_flag)
    void onFlagged() {
        // The current flag state is sent unchanged, and toggleFlag flips it locally once the
        // response arrives.
        final boolean value = postItem.isFlagStatus();
        postApi.flagPost(postItem.getPostID(), value, new MessageListener() {
            @Override
            public void onSuccess2(String error) {
                Log.d("PostDetail", "onError() called with: error = [" + error + "]");

            }

            @Override
            public void onError2(String responseString) {
                AppUtils.logEvent(context, "CommentsFlag");
                postItem.toggleFlag();
                bindPost();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The socket subscription on "*" lasts from onStart to onStop, so comments arrive only
        // while the screen is visible.
        SocketManager.getInstance().subscribe("*", socketListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed here and added in onResume, so the offset listener is attached only while the
        // screen is in the foreground.
        appBar.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SocketManager.getInstance().unsubscribe("*", socketListener);
    }

    /**
     * Expects args[0] to be a JSON string with a type field: comment events carry a comment object
     * and likes events a value; other types are ignored, and malformed JSON only prints a stack
     * trace.
     */
    Emitter.Listener socketListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String arg = (String) args[0];
            try {
                JSONObject jsonObject = new JSONObject(arg);
                if (jsonObject.has("type")) {
                    String type = jsonObject.getString("type");
                    if (type.equals("comment")) {
                        JSONObject commentJson = jsonObject.getJSONObject("comment");
                        onCommentReceived(commentJson);
                    } else if (type.equals("likes") && jsonObject.has("value")) {
                        String likeStr = jsonObject.getString("value");
                        onLikesReceived(likeStr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    final void onLikesReceived(String likeStr) {

    }

    private void onCommentReceived(JSONObject commentJson) {
        // Gson maps the comment JSON straight onto the Comments model.
        Comments comment = new Gson().fromJson(commentJson.toString(), Comments.class);
        addOrUpdateComment(comment);
    }

    /**
     * Merges one comment into the list; a null comment changes nothing.
     */
    private void addOrUpdateComment(final Comments comment) {
        if (comment != null) {
            // The list and the adapter are changed on the UI thread whichever thread delivered the
            // comment.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every listed comment with the same non-null id is replaced in place; if none
                    // matched, or the id is null, the comment is appended at the end.
                    boolean updated = false;
                    ListIterator<Comments> li = comments.listIterator();
                    while (li.hasNext()) {
                        Comments item = li.next();
                        if (comment.getId() != null && comment.getId().equals(item.getId())) {
                            li.set(comment);
                            updated = true;
                        }
                    }
                    if (!updated) {
                        comments.add(comment);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * EventBus delivers PostItem events here while the activity is registered, and only events for
     * the same post ID are applied; the channel label posts postItem to the EventBus too, so such
     * a post also reaches this method.
     */
    public void onEvent(PostItem postItem) {
        if (postItem != null && this.postItem.getPostID().equals(postItem.getPostID())) {
            // The event's comment is merged before postItem is replaced, and bindPost is posted to
            // the UI thread because the event may be delivered on another thread.
            addOrUpdateComment(postItem.getComment());
            this.postItem = postItem;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindPost();
                }
            });
        }
    }

    /**
     * Looks up and styles the views, sets panel visibility from the feed type, and wires the
     * channel label and the comment length limit.
     */
    private void initViews() {
        // latoFont is also read by createShareBitmap, so both fonts must be loaded before any
        // share.
        shoutFont = Typeface.createFromAsset(getAssets(), "fonts/shoutfont.ttf");
        latoFont = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        commentsMenuCard = (CardView) findViewById(R.id.comments_menu_card);
        bookmarkIcon = (TextView) findViewById(R.id.icon_bookmark);
        shareIcon = (TextView) findViewById(R.id.icon_share);
        flagIcon = (TextView) findViewById(R.id.icon_flag);
        deleteIcon = (TextView) findViewById(R.id.icon_delete);
        commentsMenuCard = (CardView) findViewById(R.id.comments_menu_card);
        thumbsUpIcon = (TextView) findViewById(R.id.thumbsupfont);
        thumbsDownIcon = (TextView) findViewById(R.id.thumbsdownfont);
        commentIcon = (TextView) findViewById(R.id.commentfont);
        clockIcon = (TextView) findViewById(R.id.clockfont);
        menuIcon = (TextView) findViewById(R.id.downfont);
        sendButton = (TextView) findViewById(R.id.icon_send);
        upVoteCount = (TextView) findViewById(R.id.upcount);
        downVoteCount = (TextView) findViewById(R.id.downcount);
        commentCountText = (TextView) findViewById(R.id.noctext);
        timeText = (TextView) findViewById(R.id.timetext);
        channelText = (TextView) findViewById(R.id.channelid);
        postText = (TextView) findViewById(R.id.posttext);
        commentEdit = (EditText) findViewById(R.id.et_write_comment);
        avatarView = (ImageView) findViewById(R.id.avatarview);
        postImage = (ImageView) findViewById(R.id.postimage);
        commentLimitText = (TextView) findViewById(R.id.tv_comment_limit);
        videoThumbnailLabel = (TextView) findViewById(R.id.tv_video_thumbnail);

        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.white));
        thumbsUpIcon.setTypeface(shoutFont);
        thumbsDownIcon.setTypeface(shoutFont);
        commentIcon.setTypeface(shoutFont);
        clockIcon.setTypeface(shoutFont);
        menuIcon.setTypeface(shoutFont);
        sendButton.setTypeface(shoutFont);

        upVoteCount.setTypeface(latoFont);
        downVoteCount.setTypeface(latoFont);
        commentCountText.setTypeface(latoFont);
        timeText.setTypeface(latoFont);
        channelText.setTypeface(latoFont);
        postText.setTypeface(latoFont);
        bookmarkIcon.setTypeface(shoutFont);
        shareIcon.setTypeface(shoutFont);
        flagIcon.setTypeface(shoutFont);
        deleteIcon.setTypeface(shoutFont);
        commentEdit.setTypeface(latoFont);

        channelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the trending feed, a local or basecamp post is posted on the EventBus instead
                // of opening a channel feed.
                if (postType == FeedType.TRENDING) {
                    if (postItem.getBaseCampName().equalsIgnoreCase("local")) {
                        EventBus.getDefault().post(postItem);
                        return;
                    } else if (!postItem.getBaseCampID().isEmpty()) {
                        EventBus.getDefault().post(postItem);
                        return;
                    }
                }
                // Otherwise a channel feed opens, titled with the channel name after a '#'.
                Intent intent = new Intent(context, PeekActivity.class);
                intent.putExtra("POST_TYPE", FeedType.CHANNEL);
                intent.putExtra("title", "#" + postItem.getChannelName());
                intent.putExtra("basecampid", postItem.getChannelID());
                context.startActivity(intent);
            }
        });

        // The scale animation runs 200 ms and its reverse 100 ms; animateUpvote and
        // animateDownvote chain the two.
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scaleview);
        scaleAnimation.setDuration(200);
        reverseAnimation = AnimationUtils.loadAnimation(context, R.anim.reversescaleview);
        reverseAnimation.setDuration(100);

        // Peek posts, by feed type or by peekType 1, are read-only: the voting bar and the comment
        // box are hidden.
        if ((postType != null && postType == FeedType.PEEK) || postItem.getPeekType() == 1) {
            panelVoting.setVisibility(View.GONE);
            cvWriteComments.setVisibility(View.GONE);
        } else {
            panelVoting.setVisibility(View.VISIBLE);
            cvWriteComments.setVisibility(View.VISIBLE);
        }

        // A user's own posts show delete instead of flag.
        if (postType != null && postType == FeedType.USERPOSTS) {
            flagIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            flagIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);


        // Shows the remaining characters, caps the comment at 180 and replaces a typed newline with a space.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count can read below zero for a moment until afterTextChanged cuts
                // the text.
                int length = commentEdit.getText().toString().length();
                commentLimitText.setText("" + (180 - length));
            }

            @Override
            public void afterTextChanged(Editable s) {
                String postText = commentEdit.getText().toString();
                int length = postText.length();
                // setText here re-enters the watcher; the nested pass sees 180 characters or fewer
                // and at most replaces a trailing newline, so it ends. Pasting 200 characters
                // keeps the first 180 with the cursor at 180, and Enter after 'hi' gives 'hi '
                // with the cursor at 3.
                if (length > 180) {
                    commentEdit.setText(postText.substring(0, 180));
                    commentEdit.setSelection(180);
                } else if (postText.endsWith("\n")) {
                    commentEdit.setText(postText.substring(0, length - 1) + " ");
                    commentEdit.setSelection(length);
                }
            }
        });
    }

    @OnClick(R.id.icon_delete)
    void onDeletePost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.alert_dialog_message));
        builder.setPositiveButton(context.getResources().getString(R.string.alert_dialog_delete_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The delete request is sent only after the user confirms; onError2 records the
                // post and posts a DELETE_POST event carrying every post deleted from this screen
                // so far.
                postApi.deletePost(postItem.getPostID(), new MessageListener() {
                    @Override
                    public void onSuccess2(String error) {
                        Log.d("PostDetail", "onError() called with: error = [" + error + "]");
                    }

                    @Override
                    public void onError2(String responseString) {
                        deletedItems.add(postItem);
                        AppUtils.logEvent(context, "CommentsDelete");
                        PostEvent postEvent = new PostEvent(PostEvent.EventType.DELETE_POST);
                        postEvent.setDeletedItems(deletedItems);
                        // Sticky, so a subscriber that registers later still receives the latest
                        // such event.
                        EventBus.getDefault().postSticky(postEvent);
                    }
                });
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.alert_dialog_negative_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Fetches the post's comments and appends them to the list.
     */
    final void loadComments() {
        postApi.getComments(postItem.getPostID(), new MessageListener() {
            @Override
            public void onSuccess2(String response) {
                // As in postComment, the completion listener repeats the whole fetch.
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        loadComments();
                    }
                });
            }

            @Override
            public void onError2(String responseString) {
                try {
                    Log.d("PostDetail", "onSuccess() called with: responseString = [" + responseString + "]");
                    GenericArrResponse<Comments> response = ResponseParser.parseCommentList(responseString);
                    if (response != null && !response.getError()) {
                        List<Comments> items = response.getData();
                        // Fetched comments go after whatever the list already holds, such as
                        // comments that arrived from the socket first.
                        comments.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Repaints the whole header from postItem; it runs again after each vote, bookmark, flag and
     * PostItem event.
     */
    final void bindPost() {
        PostDetails postDetails = postItem.getPostDetails();

        String postType = postItem.getType();
        // Visibility is reset first because bindPost runs repeatedly and the post type may differ
        // from the last pass.
        videoThumbnailLabel.setVisibility(View.GONE);
        shareIcon.setVisibility(View.VISIBLE);
        postImage.setVisibility(View.VISIBLE);
        if (postType.equalsIgnoreCase("Image")) {
            loadImage();
        } else if (postType.equalsIgnoreCase("Meme")) {
            loadImage();
        } else if (postType.equalsIgnoreCase("Video")) {
            shareIcon.setVisibility(View.GONE);
            videoThumbnailLabel.setVisibility(View.VISIBLE);
            loadVideoThumbnail();
        } else {
            postImage.setVisibility(View.GONE);
        }

        upVoteCount.setText("" + postDetails.getUpVotes());
        downVoteCount.setText("" + postDetails.getDownVotes());
        String noc = "" + postDetails.getComments();
        commentCountText.setText(noc);
        postText.setText(postDetails.getPostText());

        // Admin posts get clickable web and phone links and the launcher icon as their avatar;
        // other posts load the avatar named by getAvatar through Picasso, showing a placeholder
        // meanwhile.
        if (postItem.getIsAdmin() == 1) {
            postText.setLinksClickable(true);
            Linkify.addLinks(postText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            int id = getResources().getIdentifier("drawable/" + "ic_launcher_lorrevia", null, this.getPackageName());
            Drawable res = getResources().getDrawable(id);
            avatarView.setImageDrawable(res);
        } else {
            String url = String.format("http://images.app.example/Avatar/avatar_%s.png", postItem.getAvatar());
            Picasso.with(context).load(url).placeholder(R.drawable.placeholder_avatar).fit().into(avatarView);
        }

        String time = AppUtils.timeAgo(this, postItem.getPostTime());
        timeText.setText(time);
        // An empty channel name hides the label; other names are shortened by AppUtils.truncate to
        // 24.
        if (postItem.getChannelName().isEmpty()) {
            channelText.setVisibility(View.GONE);
        } else {
            String name = AppUtils.truncate(postItem.getChannelName(), 24);
            channelText.setText(name);
        }

        // Each icon uses the highlight color when its state is set, otherwise the plain color:
        // favStatus above 0, voteStatus above 0 for up and below 0 for down, and the flag status.
        String starColor = postItem.getFavStatus() > 0 ? "#ffd180" : "#b7b7b7";
        String upvoteColor = postItem.getVoteStatus() > 0 ? "#ffd180" : "#b7b7b7";
        String downvoteColor = postItem.getVoteStatus() < 0 ? "#ffd180" : "#b7b7b7";
        String flagColor = postItem.isFlagStatus() ? "#ffd180" : "#b7b7b7";

        thumbsUpIcon.setTextColor(Color.parseColor(upvoteColor));
        thumbsDownIcon.setTextColor(Color.parseColor(downvoteColor));
        bookmarkIcon.setTextColor(Color.parseColor(starColor));
        flagIcon.setTextColor(Color.parseColor(flagColor));
        deleteIcon.setTextColor(Color.parseColor("#b7b7b7"));
        shareIcon.setTextColor(Color.parseColor("#b7b7b7"));

    }

    private void loadVideoThumbnail() {
        String videoThumbnailUrl = postItem.getPostDetails().getThumbnailImageUrl();
        // With an empty URL, postImage keeps whatever it showed before.
        if (AppUtils.isNonEmpty(videoThumbnailUrl)) {
            Picasso.with(context).load(videoThumbnailUrl).resize(500, 500)
                    .placeholder(R.drawable.placeholder_image).centerCrop().into(postImage);
        }
    }

    private void loadImage() {
        String imageUrl = postItem.getPostDetails().getSourceUrl();
        // Like the video thumbnail, the image is resized to 500 by 500 and center-cropped; an
        // empty URL leaves postImage as it was.
        if (AppUtils.isNonEmpty(imageUrl)) {
            Picasso.with(context).load(imageUrl).resize(500, 500)
                    .placeholder(R.drawable.placeholder_image).centerCrop().into(postImage);
        }
    }

    final void animateUpvote() {
        thumbsUpIcon.setTextColor(Color.parseColor("#ffd180"));
        thumbsUpIcon.startAnimation(scaleAnimation);
        // The listener is set after startAnimation but well before the 200 ms run ends, so
        // onAnimationEnd still plays the reverse; since scaleAnimation is shared and holds one
        // listener, the last call of this method or animateDownvote decides which icon reverses.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                thumbsUpIcon.startAnimation(reverseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    final void animateDownvote() {
        thumbsDownIcon.setTextColor(Color.parseColor("#ffd180"));
        thumbsDownIcon.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                thumbsDownIcon.startAnimation(reverseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open options card; only a later press leaves, after notifyOldPost
        // has sent the current post state.
        if (commentsMenuCard.getVisibility() == View.VISIBLE) {
            commentsMenuCard.setVisibility(View.GONE);
        } else {
            notifyOldPost();
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        }
    }

    private void notifyOldPost() {
        PostEvent postEvent = new PostEvent(PostEvent.EventType.OLD_POST);
        // postType is checked first because the switch in getPostFragmentIndex cannot take null;
        // only TRENDING, BASECAMP and LOCAL posts produce an event.
        if (postType != null) {
            postEvent.setPostType(postType);
            int postFragmentIndex = getPostFragmentIndex();
            if (postFragmentIndex != -1) {
                postEvent.setPostFragment(postFragmentIndex);
                postEvent.setPostItem(postItem);
                EventBus.getDefault().postSticky(postEvent);
            }
        }
    }

    /**
     * Maps TRENDING, BASECAMP and LOCAL to 0, 1 and 2 and every other type to -1, which
     * notifyOldPost treats as no event.
     */
    private int getPostFragmentIndex() {
        int index;
        switch (postType) {
            case TRENDING:
                index = 0;
                break;
            case BASECAMP:
                index = 1;
                break;
            case LOCAL:
                index = 2;
                break;
            default:
                index = -1;
        }
        return index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isActive is cleared here even for a screen that closed early in onCreate.
        isActive = false;
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    // Hides the options menu when the app bar scrolls and shows the title once it is collapsed.
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        boolean isShow = false;
        if (verticalOffset == 0) {
            isShow = true;
        }
        // After the menu opens, the first offset callback only sets menuHidden back to true; the
        // next one closes the card and clears menuOpen.
        if (menuOpen && menuHidden) {
            menuOpen = false;
            commentsMenuCard.setVisibility(View.GONE);
        } else if (!menuHidden) {
            menuHidden = true;
        }
        // The title appears once the bar is within 10 pixels of fully collapsed; with a scroll
        // range of 300 that means offsets below -290.
        if (verticalOffset < -appBarLayout.getTotalScrollRange() + 10 && isShow == false) {
            collapsingToolbar.setTitle("Comments");
        } else {
            collapsingToolbar.setTitle("");
        }
    }
}
