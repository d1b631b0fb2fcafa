/*
 * Composes a text post of up to 180 characters and sends it with a scope of basecamp, local or
 * both, an optional channel and the device location. onCreate binds the views, reads the starting
 * tab from the intent and wires the text watcher and icon clicks. It then shows cached channels
 * before fetching fresh ones. The fields tabCreatePost and expanded carry the chosen scope between
 * the icon handlers, selectTab, togglePanel and sendPost, while onKeyValue receives the channel
 * picked in the list. submitPost validates the text, and sendPost calls the API; on a 200 response
 * it posts a sticky event and closes the screen after a short delay.
 */
package com.lorrevia.android.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrevia.android.Adapters.ChannelPostAdapter;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.GenericArrResponse;
import com.lorrevia.android.ResponseObjects.GenericObjResponse;
import com.lorrevia.android.ResponseObjects.datamodel.Basecamp;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.KeyValueListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;
import com.lorrevia.android.util.ResponseParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/** Creates a new post. Posts can go to the basecamp, to the local area, or to both. */
public class CreatePostActivity extends GPSActivity implements KeyValueListener {
    // Data
    private static final String TAG = "CreatePostActivity";
    /**
     * Set by onKeyValue when a channel is picked in the list; while it is empty, sendPost skips
     * the channel push attributes and event.
     */
    String channelId = "";
    String channelName = "";
    Context context;
    Handler handler;
    private String basecampId;
    /**
     * Read once in onCreate to enable or disable the basecamp and both icons; selectTab checks the
     * preference again instead of using this.
     */
    private boolean hasBasecampId;
    private ArrayList<Basecamp> channels;
    private RequestManager cache;
    private ApiClient postApi;
    /**
     * True means a single tab is selected and sendPost uses tabCreatePost; false means the both
     * mode set by togglePanel, which is sent as scope "both".
     */
    boolean expanded = true;
    /**
     * 1 selects basecamp and 2 local. Any other value, including the 0 from an intent without the
     * extra, falls into selectTab's basecamp branch.
     */
    int tabCreatePost;
    String postScope;
    private LinearLayoutManager channelLayoutManager;
    private ChannelPostAdapter channelAdapter;

    // Views
    @Bind(R.id.tv_char_limit)
    TextView tvCharLimit;
    @Bind(R.id.rv_channel)
    RecyclerView rvChannels;
    @Bind(R.id.channel_panel)
    CardView channelPanel;
    EditText shoutInput;
    TextView sendIcon;
    TextView basecampIcon;
    TextView localIcon;
    TextView bothIcon;
    TextInputLayout hintLayout;
    Typeface shoutFont;
    Typeface latoFont;
    View composeRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        composeRoot = findViewById(R.id.compose_rl);

        // 1. Receive data
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            tabCreatePost = extrasBundle.getInt("tab_create_post");
        }
        // Must run after setContentView so the bound views exist, and before rvChannels and
        // channelPanel are used below.
        ButterKnife.bind(this);

        // 2. Initialization
        context = this;
        handler = new Handler();
        cache = RequestManager.getInstance(context);
        postApi = new ApiClient(context);
        AppUtils.logScreenView(context, "Create Post");
        // Sets hasBasecampId, which the icon enabling below depends on.
        loadBasecampId();

        // 3. Components
        shoutFont = Typeface.createFromAsset(getAssets(), "fonts/shoutfont.ttf");
        latoFont = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");
        shoutInput = (EditText) findViewById(R.id.et_create_shout);
        sendIcon = (TextView) findViewById(R.id.icon_send);
        basecampIcon = (TextView) findViewById(R.id.icon_basecamp);
        localIcon = (TextView) findViewById(R.id.icon_local);
        bothIcon = (TextView) findViewById(R.id.icon_select_both);
        hintLayout = (TextInputLayout) findViewById(R.id.tl_create_post_hint);

        // 4. Channel List
        rvChannels.setHasFixedSize(true);
        channelLayoutManager = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
        channels = new ArrayList<>();
        channelAdapter = new ChannelPostAdapter(context, channels);
        channelAdapter.setListener(this);
        rvChannels.setAdapter(channelAdapter);
        rvChannels.setLayoutManager(channelLayoutManager);
        // Stays hidden until selectTab or togglePanel shows it.
        channelPanel.setVisibility(View.GONE);

        // 5. Styling Components
        sendIcon.setTypeface(shoutFont);
        basecampIcon.setTypeface(shoutFont);
        localIcon.setTypeface(shoutFont);
        shoutInput.setTypeface(latoFont);

        // Without a stored basecamp id, only the local tab can be chosen by tapping.
        if (hasBasecampId) {
            basecampIcon.setEnabled(true);
            bothIcon.setEnabled(true);
        } else {
            basecampIcon.setEnabled(false);
            bothIcon.setEnabled(false);
        }

        //6. Text Entry
        shoutInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from 180; for example, 175 typed characters shows 5.
                int remaining = 180 - shoutInput.getText().toString().length();
                tvCharLimit.setText(remaining + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = shoutInput.getText().toString();
                int textlength = str.length();

                // Truncating calls setText, which fires this watcher again. The text is then
                // exactly 180 characters, so neither branch runs and the recursion stops.
                if (str.length() > 180)
                {
                    shoutInput.setText(str.substring(0, 180));
                    shoutInput.setSelection(180);
                }else if (str.endsWith("\n")){
                    // Checks for new line
                    shoutInput.setText(str.substring(0,textlength-1)+" ");
                    shoutInput.setSelection(textlength);
                }
            }
        });

        // 7. Clicks
        basecampIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(context, "ComposeCampIcon");

                // Clearing the "both" mode here makes sendPost use this single tab as the
                // scope.
                if (!expanded) {
                    expanded = true;
                }

                // selectTab still redirects to local if the stored basecamp id has been cleared
                // since onCreate.
                tabCreatePost = 1;
                selectTab(tabCreatePost);
            }
        });

        localIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(context, "ComposeLocalIcon");

                if (!expanded) {
                    expanded = true;
                }

                tabCreatePost = 2;
                selectTab(tabCreatePost);
            }
        });

        bothIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(context, "ComposeBothIcon");
                // Each tap flips between both mode and the remembered single tab.
                togglePanel();
            }
        });

        // 8. Load Channels
        loadCachedChannels();
        loadChannels();
    }

    /**
     * Alternates modes. The first call highlights all three icons and clears expanded, which
     * sendPost reads as scope "both". The next call restores the single tab held in
     * tabCreatePost.
     */
    final void togglePanel() {
        // Show channel panel
        channelPanel.setVisibility(View.VISIBLE);

        // If expanding icons
        if (expanded) {
            styleIcon(basecampIcon, true);
            styleIcon(localIcon, true);
            styleIcon(bothIcon, true);
            expanded = false;
            // Both mode leaves tabCreatePost unchanged, so the next toggle can restore that tab.
            hintLayout.setHint("What's on your mind");
        } else {
            styleIcon(basecampIcon, false);
            styleIcon(localIcon, false);
            styleIcon(bothIcon, false);
            // Restyles the remembered single tab over the cleared icons before expanded is set
            // back.
            selectTab(tabCreatePost);
            expanded = true;
        }
    }

    /** Loads the basecamp id */
    private boolean loadBasecampId() {
        basecampId = Prefs.getString(this, "basecampid");
        hasBasecampId = AppUtils.isNonEmpty(basecampId);
        return hasBasecampId;
    }

    /** Selects the given post tab */
    private void selectTab(int tabCreatePost) {
        // The parameter shadows the field, so the redirect below writes the field through this.
        // That keeps sendPost and notifyPostCreated in step with the tab actually shown.
        channelPanel.setVisibility(View.VISIBLE);

        switch (tabCreatePost) {
            // Default placed before case 1 means any unknown tab value behaves as basecamp.
            default:
            case 1: // Basecamp
                if (isBasecampIdStored())
                {
                    styleIcon(basecampIcon, true);
                    styleIcon(localIcon, false);
                    styleIcon(bothIcon, false);
                    hintLayout.setHint("What's there to shout");
                }else{
                    this.tabCreatePost = 2;
                    // Case 2 never recurses, so this redirect ends after one call.
                    selectTab(2);   // Redirect to Local Tab
                }

                break;
            case 2: // Local
                styleIcon(basecampIcon, false);
                styleIcon(localIcon, true);
                styleIcon(bothIcon, false);
                hintLayout.setHint("What's buzzing around");
                break;
        }
    }

    /** Is a basecamp id stored?*/
    private boolean isBasecampIdStored() {
        return AppUtils.isNonEmpty(Prefs.getString(this, "basecampid"));
    }

    /**
     * Active icons get the selector background and white text; inactive ones get a transparent
     * background and the normal font colour.
     */
    private void styleIcon(TextView icon, boolean active) {
        if (active) {
            icon.setBackgroundResource(R.drawable.compose_selector_post);
            icon.setTextColor(resolveColor(R.color.white));
        } else {
            icon.setBackgroundColor(Color.TRANSPARENT);
            icon.setTextColor(resolveColor(R.color.basic_fontcolor));
        }
    }

    private int resolveColor(int color) {
        return getResources().getColor(color);
    }

    /** Called when the send icon is clicked */
    @OnClick (R.id.icon_send)
    void submitPost() {
        // Trimmed so surrounding spaces neither count toward the minimum length nor get sent.
        final String text = shoutInput.getEditableText().toString().trim();

        // Checks run in order: empty text, then fewer than 4 characters such as "abc", then the
        // word filter. Only text passing all three is sent directly.
        if (text.isEmpty()) {
            // Show 'You need text' error
            AppUtils.showSnackbar(getResources().getString(R.string.empty_text_msg), composeRoot);
        } else if (text.length() < 4) {
            // Needs 4 characters or more error
            AppUtils.showSnackbar(getResources().getString(R.string.short_post_msg), composeRoot);
        } else if (AppUtils.containsInappropriateWord(text, this)) {
            // YES sends the flagged text anyway; that path sends without hiding the keyboard.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialogBuilder.setTitle(getResources().getString(R.string.bad_words_title));

            // Setting Dialog Message
            alertDialogBuilder.setMessage(getResources().getString(R.string.bad_words_msg));
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendPost(text);
                }
            });
            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } else {
            // Successful text send
            AppUtils.hideKeyboard(context, shoutInput);
            sendPost(text);
        }
    }

    /** Sends the post to the server */
    final void sendPost(final String text) {
        // Stays disabled until either callback re-enables it, so a second tap cannot start a
        // duplicate request while one is pending.
        sendIcon.setEnabled(false);

        double latitude;
        double longitude;
        Location location = getLastLocation();

        // Falls back to coordinates stored in preferences under "latitude" and "long" when
        // GPSActivity has no location yet.
        if (location != null)
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

        } else
        {
            latitude = Prefs.getFloat(CreatePostActivity.this, "latitude");
            longitude = Prefs.getFloat(CreatePostActivity.this, "long");
        }

        // expanded false means both mode from togglePanel. Otherwise tab 2 is local and any other
        // tab value is basecamp.
        if (!expanded) {
            postScope = "both";
        } else {
            if (tabCreatePost == 2) {
                postScope = "local";
            } else {
                postScope = "basecamp";
            }
        }

        postApi.createPost(basecampId, channelId, postScope, text, latitude, longitude, null, new MessageListener() {
            @Override
            public void onSuccess2(String error) {
                sendIcon.setEnabled(true);
                Log.d(TAG, "onError() called with: " + "error = [" + error + "]");
                ResponseParser.handleResponse(error, context, new CompletionListener() {
                    @Override
                    public void onComplete() { sendPost(text); }
                });
            }

            @Override
            public void onError2(String responseString) {
                sendIcon.setEnabled(true);
                Log.d(TAG, "onSuccess() called with: " + "responseString = [" + responseString + "]");
                GenericObjResponse<PostItem> response = ResponseParser.parsePost(responseString);
                if (response != null && response.getStatus() == 200)
                {
                    // 8. Log the event
                    AppUtils.logEvent(context, "ComposeSubmit");

                    // 8.1. If it was sent to any channel
                    if (!channelId.isEmpty()) {
                        // 8.1.1. Set basecamp push atribute
                        if (postScope != "local")
                        {
                            String basecampName = Prefs.getString(context, "usercampname");
                            if (AppUtils.isNonEmpty(basecampName)) {
                                AppUtils.sendPushAttribute(context, "PostCamp", basecampName);
                            }
                        }

                        // 8.1.2. Set channel push atribute
                        if (channelName != null)
                            AppUtils.sendPushAttribute(context, "PostChannel", channelName);

                        // Sent as text; for example, a 42-character post sends "42".
                        AppUtils.sendPushAttribute(context, "PostLength", text.length() + "");
                        // 8.1.3. Log 'post to channel' event
                        AppUtils.logEvent(context, "ComposeChannel");
                    }

                    // 8.2. Show success message, and close create post window
                    AppUtils.showSnackbar(getResources().getString(R.string.post_success_msg), composeRoot);
                    // Clearing the field also fires the text watcher, which resets the counter to
                    // 180.
                    shoutInput.setText("");

                    notifyPostCreated();
                    // Delays finish by 1500 ms so the success snackbar is visible before the
                    // screen closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
            }
        });
    }

    /** Notifies the rest of the app that a new post has been created */
    final void notifyPostCreated() {
        PostEvent event = new PostEvent(PostEvent.EventType.NEW_POST);
        // In both mode tabCreatePost still holds the last single tab, so the event reports that
        // tab: 1 maps to BASECAMP and anything else to LOCAL.
        event.setPostType(tabCreatePost == 1 ? FeedType.BASECAMP : FeedType.LOCAL);
        event.setPostFragment(tabCreatePost);
        // Sticky, so a subscriber that registers after this screen closes still receives the
        // latest event.
        EventBus.getDefault().postSticky(event);
    }

    /** Loads the channels from the server. */
    final void loadChannels() {
        postApi.getChannels(new MessageListener() {
            @Override
            public void onSuccess2(String error) {
                // On an error, the completion listener calls loadChannels again.
                ResponseParser.handleResponse(error, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        loadChannels();
                    }
                });
            }

            @Override
            public void onError2(String responseString) {
                onChannelsLoaded(responseString);
            }
        });
    }

    /** Called when the channel list has loaded. */
    final void onChannelsLoaded(String channelsJson) {
        GenericArrResponse<Basecamp> channelResponse = ResponseParser.parseBasecampList(channelsJson);
        // A null parse result leaves the current list untouched.
        if (channelResponse != null)        // Got channel list
        {
            // The list object is shared with the adapter, so it is refilled in place rather than
            // replaced.
            channels.clear();
            channels.addAll(channelResponse.getData());
            channelAdapter.selectChannel("");

            // Only a non-empty list shows the panel through selectTab and is written to the cache,
            // so an empty server list never overwrites cached channels.
            if (!channelResponse.getData().isEmpty()) {
                selectTab(tabCreatePost);
                String url = AppUtils.getChannelUrl();
                // Cached under the channel URL, the same key loadCachedChannels reads.
                cache.putCachedString(url, channelsJson);
            }

            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    @Override
    public void onKeyValue(String key, String value) {
        // Called by the channel adapter registered in onCreate. The key becomes the channelId sent
        // with the post, and the value is the name sent as a push attribute.
        channelId = key;
        channelName = value;
    }

    private void loadCachedChannels() {
        String channelUrl = AppUtils.getChannelUrl();
        String response = cache.getCachedString(channelUrl);
        // Runs only when something is cached. The cached JSON goes through the same path as a
        // server response, which writes it back to the cache when the list is non-empty.
        if (AppUtils.isNonEmpty(response)) {
            onChannelsLoaded(response);
        }
    }
}
