/*
 * Shows one feed of posts in a swipe-refreshable, endlessly scrolling list. The kind of feed comes
 * from FeedType, and channel and peek feeds also use a target id. onCreateView builds the views,
 * fills the list from a cached response keyed by buildUrl, then requests the first page; local
 * feeds instead wait for onLocationChanged. Every request ends in a MessageListener that stops the
 * spinner: onError2 parses its string into posts through onLoadSuccess and appendPosts, while
 * onSuccess2 hands its string to ResponseParser.handleResponse and repeats the same request when
 * that completes. The scroll listener pages through loadNextPage, onEvent patches the shared posts
 * list in place from PostEvent objects, and createEvent builds an event from the adapter's pending
 * posts.
 */
package com.lorrevia.android.Fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevia.android.Activities.HomeActivity;
import com.lorrevia.android.Activities.SelectBasecampActivity;
import com.lorrevia.android.Adapters.PostAdapter;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.api.ApiClient;
import com.lorrevia.android.callbacks.CompletionListener;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;
import com.lorrevia.android.util.ResponseParser;
import com.lorrevia.android.views.EmptyRecyclerView;
import com.lorrevia.android.views.ShoutTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PostListFragment extends Fragment {

    public static String REFRESH = "refresh";
    /**
     * Number of rows left below the visible window at which the next page is requested; see the
     * worked numbers in onScrolled.
     */
    static int PRELOAD_THRESHOLD = 5;
    /**
     * Page size for requests made while scrolling, while DEFAULT_PAGE_SIZE is used for the first
     * page of each feed; both are 20.
     */
    private static int PAGE_SIZE = 20;
    private static int DEFAULT_PAGE_SIZE = 20;
    private static String SORT_NEW = "new";
    private static String SORT_TRENDING = "trending";
    ApiClient postService;
    String basecampId;
    Context context;
    FeedType postType;
    /**
     * Channel or peek id, set only through setFeedType and not stored in the arguments bundle, so
     * onCreate does not restore it.
     */
    String targetId;
    /**
     * Response cache from RequestManager.getInstance, read with the buildUrl key when the view is
     * created and written by appendPosts.
     */
    RequestManager responseCache;
    EmptyRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout emptyLayout;
    ShoutTextView emptyTitleView;
    HomeActivity homeActivity;
    TextView emptyMessageView;
    Button emptyButton;
    /**
     * Backing list handed to the PostAdapter; loads, pages and events all mutate it and then call
     * notifyDataSetChanged.
     */
    List<PostItem> posts;
    PostAdapter adapter;
    /**
     * While true, the next server result replaces the list and is written to the cache;
     * appendPosts clears it so later pages append, and reloadPosts sets it again.
     */
    boolean useCache = true;
    /**
     * Starts true; updateEmptyView sets it false when there is no network, and the empty-view
     * button then opens the system settings.
     */
    boolean hasInternet = true;
    /**
     * Counts pages seen by the scroll listener, raised each time the item count grows while a load
     * is pending.
     */
    int pageCounter = 0;
    /**
     * Item count recorded when the last page arrived; the scroll listener treats any larger count
     * as the end of the pending load.
     */
    int previousTotal = 0;
    /**
     * True while a page request is outstanding, which stops the scroll listener from sending
     * another; it starts true so nothing pages until the first load grows the count.
     */
    boolean loading = true;
    /**
     * Set by reloadPosts and cleared by stopRefreshing; a swipe made while it is true is dropped.
     */
    boolean refreshing = false;
    // 0 = load, 1 = reload, 2 = paging
    int loadType;
    /**
     * Id of the last post in the adapter, used as the cursor by every paged feed except TRENDING.
     */
    private String lastPostId;

    /**
     * Stores the feed type in the arguments bundle under "POST_TYPE" so onCreate can read it back
     * when the fragment is recreated.
     */
    public static PostListFragment newInstance(FeedType postType) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putSerializable("POST_TYPE", postType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets type and target id directly on the instance; onCreate overwrites postType from the
     * arguments when they exist, and onCreateView reads postType for the adapter and the empty
     * view.
     */
    public void setFeedType(FeedType feedType, String targetId) {
        this.postType = feedType;
        this.targetId = targetId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postType = (FeedType) getArguments().getSerializable("POST_TYPE");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_trending, container, false);
        context = getActivity();
        // A fresh view starts as a plain load, so its analytics event carries the "Load" label.
        loadType = 0;

        // Under any other host homeActivity stays null, and fetchNearbyPosts then sends no
        // request.
        if (getActivity() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getActivity();
        }

        // The same screen name is logged for every feed type.
        AppUtils.logScreenView(context, "Tab Trending");

        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerview);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_view);
        emptyTitleView = (ShoutTextView) rootView.findViewById(R.id.txtEmptyView);
        emptyMessageView = (TextView) rootView.findViewById(R.id.tv_empty_view_text);
        emptyButton = (Button) rootView.findViewById(R.id.btn_empty_view);
        // Empty when no basecamp is chosen; the BASECAMP empty view then offers the add-basecamp
        // button and fetchBasecampPosts sends nothing.
        basecampId = Prefs.getString(context, "basecampid");


        if (!AppUtils.isNonEmpty(basecampId)) {
            AppUtils.logEvent(context, "HomeNoBasecamp");
        }


        /** Setting the refresh progress spinner color **/
        swipeRefresh.setColorSchemeColors(resolveColor(R.color.colorPrimary));

        // use a linear layout manager
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // specify an adapter
        posts = new ArrayList<>();

        adapter = new PostAdapter(posts, getActivity());
        adapter.setFeedType(postType);
        postService = new ApiClient(getActivity());


        // Runs before updateEmptyButton, which may overwrite the button label chosen here.
        updateEmptyView();

        recyclerView.setAdapter(adapter);

        updateEmptyButton();

        // Empty view button action
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection check wins over the feed type, in the same order
                // updateEmptyButton uses for the label; feed types other than BASECAMP and LOCAL
                // do nothing on click.
                if (!hasInternet) {
                    AppUtils.logEvent(context, "EmptyConnect");
                    AppUtils.openSettings(getActivity());
                } else if (postType == FeedType.BASECAMP) {
                    AppUtils.logEvent(context, "EmptyBasecamp");
                    Intent intent = new Intent(context, SelectBasecampActivity.class);
                    startActivity(intent);
                } else if (postType == FeedType.LOCAL) {
                    AppUtils.logEvent(context, "EmptyLocation");
                    AppUtils.openLocationSettings(getActivity());
                }
            }
        });

        responseCache = RequestManager.getInstance(context);

        // Pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            /*** Hiding the card headers on scrolling ***/
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both cards are static fields on HomeActivity and are hidden on every scroll
                // step, not only when paging.
                HomeActivity.menuCard.setVisibility(View.GONE);
                HomeActivity.locationCard.setVisibility(View.GONE);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();

                // Example: when the first 20 posts arrive, totalItemCount 20 exceeds previousTotal
                // 0, so loading clears, previousTotal becomes 20 and pageCounter 1. With 6 rows on
                // screen and the first visible at index 9, 20 - 6 = 14 is not above 9 + 5 = 14, so
                // the next page is requested and loading stays set until the count grows past 20.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        pageCounter++;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + PRELOAD_THRESHOLD)) {
                    loadType = 2;
                    logDebug("iscalled");
                    loadNextPage();
                    // Set after the call so later scroll events wait for the count to grow; a page
                    // that returns no posts leaves loading true, and paging then stops until
                    // reloadPosts resets previousTotal.
                    loading = true;
                }
            }

        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignore the swipe while a refresh is running
                if (refreshing) {
                    swipeRefresh.setRefreshing(false);
                } else {

                    FragmentActivity activity = getActivity();
                    boolean isConnected = AppUtils.isNetworkConnected(activity);
                    if (!isConnected) {
                        // Offline swipes only show a connection snackbar, anchored to the
                        // activity's parent_view_feed view, and cancel the spinner.
                        AppUtils.showConnectSnackbar(activity, getActivity().findViewById(R.id.parent_view_feed));
                        swipeRefresh.setRefreshing(false);
                    } else {
                        reloadPosts();
                    }
                }


            }
        });


        // Loading cached data
        if (useCache) {
            // The cached body shows at once, and the network load that follows replaces it because
            // useCache is still true; an empty key, as for a channel or peek feed with no id,
            // skips the cache.
            String url = buildUrl();
            if (!url.isEmpty()) {
                String response = responseCache.getCachedString(url);
                if (AppUtils.isNonEmpty(response)) {
                    posts.clear();
                    // Passing overwrite false keeps useCache set and avoids writing the same body
                    // back into the cache.
                    appendPosts(response, false);
                }
            }
        }

        // LOCAL feeds need a position first, so their first load comes from onLocationChanged.
        if (postType != FeedType.LOCAL) {
            loadPosts(SORT_NEW);
        }

        return rootView;
    }

    /**
     * Uses the same precedence as the click handler: no network first, then BASECAMP, then LOCAL;
     * other feed types keep the label set by updateEmptyView.
     */
    private void updateEmptyButton() {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            emptyButton.setText(context.getResources().getString(R.string.btn_internet_enable));
        } else if (postType == FeedType.BASECAMP) {
            emptyButton.setText(context.getResources().getString(R.string.btn_add_basecamp));
        } else if (postType == FeedType.LOCAL) {
            emptyButton.setText(context.getResources().getString(R.string.btn_location_enable));
        }
    }

    /**
     * Setting the displayed message based on type of feed
     **/
    private void updateEmptyView() {
        if (!AppUtils.isNetworkConnected(getActivity())) {
            hasInternet = false;
            emptyButton.setVisibility(View.VISIBLE);
            emptyTitleView.setText(context.getResources().getString(R.string.icon_no_internet));
            emptyButton.setText(context.getResources().getString(R.string.btn_internet_enable));
            emptyMessageView.setText(context.getResources().getString(R.string.empty_message_connect));
        } else {
            emptyButton.setVisibility(View.GONE);
            // When online, only BASECAMP without a stored id and LOCAL show the button; the other
            // feeds change only the title and the message.
            switch (postType) {

                case TRENDING:

                    emptyTitleView.setText(context.getResources().getString(R.string.trending));
                    emptyMessageView.setText(context.getResources().getString(R.string.empty_message_trending));

                    break;
                case BASECAMP:
                    emptyTitleView.setText(context.getResources().getString(R.string.basecamp));
                    if (!AppUtils.isNonEmpty(basecampId)) {
                        emptyButton.setText(context.getResources().getString(R.string.btn_add_basecamp));
                        emptyMessageView.setText(context.getResources().getString(R.string.empty_none_basecamp));
                        emptyButton.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setText(context.getResources().getString(R.string.empty_message_basecamp));
                    }


                    break;
                case LOCAL:
                    emptyTitleView.setText(context.getResources().getString(R.string.local));
                    emptyButton.setText(context.getResources().getString(R.string.btn_location_enable));
                    emptyMessageView.setText(context.getResources().getString(R.string.empty_message_local));
                    emptyButton.setVisibility(View.VISIBLE);
                    break;
                case CHANNEL:
                    emptyTitleView.setText(context.getResources().getString(R.string.channels));
                    emptyMessageView.setText(context.getResources().getString(R.string.empty_message_channel));
                    break;
                case USERPOSTS:
                    emptyTitleView.setText(context.getResources().getString(R.string.menu_my_posts));
                    emptyMessageView.setText(context.getResources().getString(R.string.empty_message_channel));
                    break;

                case FAVPOST:
                    emptyTitleView.setText(context.getResources().getString(R.string.star));
                    emptyMessageView.setText(context.getResources().getString(R.string.empty_message_bookmarks));
                    break;
                case PEEK:
                    emptyTitleView.setText(context.getResources().getString(R.string.peek));
                    emptyMessageView.setText(context.getResources().getString(R.string.empty_message_peek));
                    break;
            }
        }
        // Attach the empty View
        recyclerView.setEmptyView(emptyLayout);
    }


    /**
     * Restarts paging from scratch. previousTotal 0 with loading true lets the scroll listener
     * treat the next result as a new first page, useCache true makes appendPosts replace the list,
     * and loadType 1 tags the analytics event as "Reload".
     */
    final void reloadPosts() {
        loading = true;
        previousTotal = 0;
        useCache = true;
        refreshing = true;
        loadType = 1;
        // The spinner stays until a callback of the request below calls stopRefreshing.
        swipeRefresh.setRefreshing(true);
        loadPosts(SORT_NEW);
    }


    /**
     * Reads resources through getActivity(), so it needs an attached activity.
     */
    private int resolveColor(int colour) {
        return getActivity().getResources().getColor(colour);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop(), which turns the subscription off again.
        AppUtils.setSubscribed(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.setSubscribed(this, false);
    }


    /**
     * Requests the page after the posts already shown, using PAGE_SIZE and the "new" sort, except
     * TRENDING, which uses the trending sort. USERPOSTS and FAVPOST have no case, so scrolling
     * those feeds sends no request.
     */
    final void loadNextPage() {
        int pageSize = PAGE_SIZE;
        String sortType = SORT_NEW;
        if (postType == FeedType.TRENDING) {
            // TRENDING pages by the decimal string of adapter.getItemCount(). Every other feed passes
            // the id at index adapter.getItemCount() - 1 as its cursor.
            fetchTrendingPosts("" + adapter.getItemCount(), pageSize, SORT_TRENDING);
        } else {
            // With 40 posts shown, cursor is 39 and lastPostId is the id of the fortieth post.
            int cursor = adapter.getItemCount() - 1;
            lastPostId = adapter.getPostId(cursor);

            switch (postType) {

                case BASECAMP:
                    fetchBasecampPosts(basecampId, lastPostId, pageSize, sortType);
                    break;

                case LOCAL:
                    fetchNearbyPosts(lastPostId, pageSize, sortType);
                    break;

                case CHANNEL:
                    fetchChannelPosts(lastPostId, pageSize);
                    break;

                case PEEK:
                    fetchPeekPosts(targetId, lastPostId, pageSize, sortType);
                    break;
            }
        }

    }

    /**
     * Called first in every request callback, so the spinner stops and a new swipe is accepted
     * whichever way the response is then handled.
     */
    final void stopRefreshing() {
        refreshing = false;
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Requests the first page of the current feed. TRENDING always uses the trending sort whatever
     * sortType says, PEEK needs a target id, and nothing happens before onCreateView has set
     * context.
     */
    private void loadPosts(String sortType) {
        if (context != null && postType != null) {
            switch (postType) {

                case TRENDING:
                    loadTrendingPosts(SORT_TRENDING);
                    break;
                case BASECAMP:
                    loadBasecampPosts(basecampId, sortType);
                    break;
                case LOCAL:
                    loadLocalPosts(sortType);
                    break;
                case CHANNEL:
                    loadChannelPosts();
                    break;
                case USERPOSTS:
                    loadUserPosts();
                    break;
                case FAVPOST:
                    loadFavorites();
                    break;
                case PEEK:
                    if (AppUtils.isNonEmpty(targetId)) loadPeekPosts(targetId, sortType);
                    break;
            }
        }
    }

    private void loadChannelPosts() {
        fetchChannelPosts("", DEFAULT_PAGE_SIZE);
    }

    /**
     * Channel page request for targetId. onSuccess2 passes the string to
     * ResponseParser.handleResponse, and on completion the same request is sent again with the
     * same cursor and count. onError2 parses the string as posts through onLoadSuccess. The other
     * fetch methods follow this pattern.
     */
    private void fetchChannelPosts(final String cursor, final  int count) {
        postService.getChannelPosts(targetId, cursor, count, new MessageListener() {
            public void onSuccess2(String response) {
                Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                stopRefreshing();
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        fetchChannelPosts(cursor, count);
                    }
                });
            }

            public void onError2(String error) {
                stopRefreshing();
                onLoadSuccess(error);
            }
        });
    }

    private void loadBasecampPosts(String basecampId, String sortType) {
        fetchBasecampPosts(basecampId, "", DEFAULT_PAGE_SIZE, sortType);
    }

    private void fetchBasecampPosts(final String basecampId, final String cursor,
                                    final int count, final String sortType) {
        // No request is sent without a basecamp id.
        if (AppUtils.isNonEmpty(basecampId)) {
            postService.getBasecampPosts(basecampId, cursor, count, sortType, new MessageListener() {
                @Override
                public void onSuccess2(String response) {
                    Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                    stopRefreshing();
                    ResponseParser.handleResponse(response, context, new CompletionListener() {
                        @Override
                        public void onComplete() {
                            // The repeat reads the basecampId field rather than this call's
                            // parameter.
                            fetchBasecampPosts(PostListFragment.this.basecampId, cursor, count, sortType);
                        }
                    });
                }

                @Override
                public void onError2(String error) {
                    stopRefreshing();
                    onLoadSuccess(error);
                }
            });
        }
    }

    private void loadLocalPosts(String sortType) {
        fetchNearbyPosts("", DEFAULT_PAGE_SIZE, sortType);
    }


    /**
     * Uses the host's last known location and falls back to the coordinates saved by
     * onLocationChanged under "latitude" and "long"; nothing is sent when the host is not a
     * HomeActivity.
     */
    private void fetchNearbyPosts( final String cursor,  final int count,  final  String sortType) {

        if (homeActivity != null) {
            Location location = homeActivity.getLastLocation();
            double latitude;
            double longitude;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                latitude = Prefs.getFloat(context, "latitude");
                longitude = Prefs.getFloat(context, "long");
            }

            postService.getLocalPosts(latitude, longitude, cursor, count, sortType, new MessageListener() {
                @Override
                public void onSuccess2(String response) {
                    Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                    stopRefreshing();
                    ResponseParser.handleResponse(response, context, new CompletionListener() {
                        @Override
                        public void onComplete() {
                            fetchNearbyPosts( cursor, count, sortType);
                        }
                    });
                }

                @Override
                public void onError2(String error) {
                    stopRefreshing();
                    onLoadSuccess(error);
                }
            });
        }
    }


    private void loadTrendingPosts(String sortType) {
        fetchTrendingPosts("", DEFAULT_PAGE_SIZE, sortType);
    }

    /**
     * Trending page request; handleResponse completion repeats it with the identical cursor, count
     * and sort.
     */
    private void fetchTrendingPosts(final String cursor,  final int count, final String sortType) {

        postService.getTrendingPosts(cursor, count, sortType, new MessageListener() {

            public void onSuccess2(String response) {
                Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                stopRefreshing();
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        fetchTrendingPosts(cursor, count, sortType);
                    }
                });
            }

            public void onError2(String error) {
                stopRefreshing();
                onLoadSuccess(error);
            }
        });
    }

    /**
     * Parses the response before touching the list, so a parse failure is caught and leaves the
     * posts unchanged. When overwrite is set and useCache is still true, the result is the first
     * of a load: it is cached under buildUrl, but only when it has posts and a key, and it
     * replaces the list. Otherwise its posts are appended. Example: after reloadPosts, a first
     * reply of 20 posts clears the old list and is cached, and a following page of 20 appends,
     * giving 40.
     */
    private void appendPosts(String response, boolean overwrite) {
        try {
            ArrayList<PostItem> serverPosts = ResponseParser.parsePostList(response).getData();
            if (overwrite && useCache) {
                useCache = false;
                String url = buildUrl();
                if (!url.isEmpty() && !serverPosts.isEmpty()) {
                    if (!serverPosts.isEmpty()) {
                        responseCache.putCachedString(url, response);
                    }
                }

                posts.clear();
            }

            posts.addAll(serverPosts);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPeekPosts(String peekBasecampId, String sortType) {
        fetchPeekPosts(peekBasecampId, "", DEFAULT_PAGE_SIZE, sortType);
    }

    /**
     * Peek page for the given basecamp id; both loadPosts and loadNextPage pass targetId here.
     */
    final void fetchPeekPosts(final String peekBasecampId, final  String cursor,
                              final  int count,  final  String sortType) {
        postService.getPeekPosts(peekBasecampId, cursor, count, sortType, new MessageListener() {

            public void onSuccess2(String response) {
                Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                stopRefreshing();
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        fetchPeekPosts(peekBasecampId, cursor, count, sortType);
                    }
                });
            }

            public void onError2(String error) {
                stopRefreshing();
                onLoadSuccess(error);
            }
        });
    }

    /**
     * Fetches the whole favourites list with no cursor or count, so this feed has one load and no
     * paging.
     */
    final void loadFavorites() {
        postService.getFavouritePosts(new MessageListener() {
            public void onSuccess2(String response) {
                Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                stopRefreshing();
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        loadFavorites();
                    }
                });
            }

            public void onError2(String error) {
                stopRefreshing();
                onLoadSuccess(error);

            }
        });
    }


    /**
     * Same single-request pattern as loadFavorites, for the current user's posts.
     */
    final void loadUserPosts() {
        postService.getUserPosts(new MessageListener() {

            public void onSuccess2(String response) {
                Log.d("Trending tab", "onError() called with: error = [" + response + "]");
                stopRefreshing();
                ResponseParser.handleResponse(response, context, new CompletionListener() {
                    @Override
                    public void onComplete() {
                        loadUserPosts();
                    }
                });
            }

            public void onError2(String error) {
                stopRefreshing();
                onLoadSuccess(error);

            }
        });
    }

    /**
     * Enables or disables swipe-to-refresh
     **/

    public void setRefreshEnabled(boolean isEnabled) {
        // Ignored until onCreateView has created the SwipeRefreshLayout.
        if (swipeRefresh != null)
            swipeRefresh.setEnabled(isEnabled);
    }

    /**
     * Create the caching key
     **/
    public String buildUrl() {
        // Feeds missing their id keep the empty string, which callers treat as no cache key;
        // BASECAMP formats the id in only when one is stored and otherwise keeps the unformatted
        // pattern.
        String url = "";
        switch (postType) {

            case TRENDING:
                url = "http://v2.feed-api.example/posts";
                break;
            case BASECAMP:
                url = "http://v2.feed-api.example/basecamps/%s/posts";
                if (AppUtils.isNonEmpty(basecampId))
                    url = String.format("http://v2.feed-api.example/basecamps/%s/posts", basecampId);
                break;
            case LOCAL:
                url = "http://v2.feed-api.example/local/post";
                break;

            case CHANNEL:
                if (AppUtils.isNonEmpty(targetId))
                    url = String.format("http://v2.feed-api.example/channels/%s/posts", targetId);
                break;
            case USERPOSTS:
                url = "http://v2.feed-api.example/users/posts";
                break;
            case FAVPOST:
                url = "http://v2.feed-api.example/users/posts/favourites";
                break;
            case PEEK:
                if (AppUtils.isNonEmpty(targetId)) {
                    url = String.format("http://v2.feed-api.example/peek/%s/posts", targetId);
                }
                break;
        }

        return url;
    }

    /**
     * NEW_POST reloads every feed except TRENDING; any other typed event is applied in place, and
     * events with no type are ignored.
     */
    public void onEvent(PostEvent event) {
        PostEvent.EventType type = event.getPostEventType();
        if (type != null) {
            if (type == PostEvent.EventType.NEW_POST) {

                if (postType != FeedType.TRENDING) reloadPosts();

            } else {
                applyEvent(event);
            }
        }
    }


    /**
     * OLD_POST events touch only the feed whose type matches the event, while OLD_POST_ARRAY and
     * DELETE_POST apply to any feed. Apart from the two early returns, the adapter is notified
     * once at the end, even for an event type with no branch.
     */
    private void applyEvent(PostEvent event) {

        PostEvent.EventType type = event.getPostEventType();
        if (type == PostEvent.EventType.OLD_POST && event.getPostType() != postType)
            return;

        if (type == PostEvent.EventType.OLD_POST) {

            PostItem serverPost = event.getPostItem();
            if (serverPost == null) return;

            addOrReplacePost(serverPost);

        } else if (type == PostEvent.EventType.OLD_POST_ARRAY) {

            updatePosts(event);

        } else if (type == PostEvent.EventType.DELETE_POST) {

            // For each deleted post, scans from the start and removes the first entry with the
            // same id; ids not in the list are passed over.
            List<PostItem> deletedPosts = event.getDeletedItems();

            for (int i = 0; i < deletedPosts.size(); i++) {
                ListIterator<PostItem> iterator = posts.listIterator();
                while (iterator.hasNext()) {
                    PostItem rowPost = iterator.next();
                    if (rowPost.getPostID().equals(deletedPosts.get(i).getPostID())) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the post by id with a linear scan, then replaces it in place so its position is kept,
     * or appends it when absent. Example: with ids A, B, C, an updated B replaces index 1, while a
     * new D becomes index 3.
     */
    private void addOrReplacePost(PostItem serverPost) {
        if (posts.size() > 0) {
            int i = 0;
            while (i < posts.size()) {
                PostItem clientPost = posts.get(i);
                if (clientPost.getPostID().equals(serverPost.getPostID()))
                    break;
                i++;
            }
            if (i < posts.size()) posts.set(i, serverPost);
            else posts.add(serverPost);
        } else posts.add(serverPost);
    }

    /**
     * Reads the updates from the event's deleted-items list, the slot createEvent fills, and
     * replaces each shown post with a matching id. Posts not already in the list are not added.
     */
    private void updatePosts(PostEvent event) {
        if (posts.size() > 0) {
            List<PostItem> serverVotedPosts = event.getDeletedItems();

            for (int i = 0; i < serverVotedPosts.size(); i++) {
                PostItem serverPost = serverVotedPosts.get(i);
                for (int x = 0; x < posts.size(); x++) {
                    PostItem clientPost = posts.get(x);
                    if (clientPost.getPostID().equals(serverPost.getPostID())) {
                        posts.set(x, serverPost);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Saves the coordinates fetchNearbyPosts falls back on. For the LOCAL feed it then clears the
     * list, resets paging and requests the first page again; other feeds only store the position.
     */
    public void onLocationChanged(Location location) {

        FragmentActivity activity = getActivity();
        if (activity == null || location == null) return;
        // Updating current location
        Prefs.saveFloat(activity, "latitude", location.getLatitude());
        Prefs.saveFloat(activity, "long", location.getLongitude());

        logDebug("loadLocationData");

        if ((postType == FeedType.LOCAL)) {
            posts.clear();
            adapter.notifyDataSetChanged();
            loading = true;
            previousTotal = 0;
            loadPosts(SORT_NEW);

        }
    }


    private void logDebug(String message) {
        if (postType == FeedType.LOCAL) Log.d("Local Post", message);

    }


    /**
     * Reached from each onError2 callback: the load event is logged, then the string is parsed
     * with overwrite set.
     */
    private void onLoadSuccess(String response) {
        trackLoad();
        appendPosts(response, true);
    }

    /**
     * Builds the analytics name from a feed prefix and the load label. For example, BASECAMP after
     * a swipe gives "BasecampReload", and TRENDING while scrolling gives "TrendingPage".
     */
    private void trackLoad() {
        String eventName = "";
        String loadLabel = getLoadLabel();
        switch (postType) {
            case TRENDING:
                eventName = "Trending" + loadLabel;
                break;
            case BASECAMP:
                eventName = "Basecamp" + loadLabel;
                break;
            case LOCAL:
                eventName = "Local" + loadLabel;
                break;
            case CHANNEL:
                eventName = "Channel" + loadLabel;
                break;
            case USERPOSTS:
                eventName = "Mypost" + loadLabel;
                break;
            case FAVPOST:
                eventName = "Bookmark" + loadLabel;
                break;
            case PEEK:
                eventName = "Peek" + loadLabel;
                break;
        }

        if (AppUtils.isNonEmpty(eventName))
            AppUtils.logEvent(context, eventName);
    }

    /**
     * Maps loadType 0, 1 and 2 to Load, Reload and Page; any other value gives an empty label, so
     * trackLoad logs the bare prefix.
     */
    private String getLoadLabel() {
        String label = "";
        switch (loadType) {
            case 0:
                label = "Load";
                break;
            case 1:
                label = "Reload";
                break;
            case 2:
                label = "Page";
                break;
        }
        return label;
    }

    public PostEvent createEvent() {
        List<PostItem> pendingPosts = adapter.getPendingPosts();
        PostEvent.EventType eventType = adapter.getEventType();
        // Returns null unless there is an event type and at least one pending post. The pending
        // posts are carried in the deleted-items slot.
        if (eventType != null && pendingPosts != null && !pendingPosts.isEmpty()) {
            PostEvent event = new PostEvent(eventType);
            event.setDeletedItems(pendingPosts);
            return event;
        }
        return null;
    }

}
