/*
 * Builds the home screen: a three-page ViewPager of post feeds with custom tab headers, toolbar
 * icons, an overflow menu card and a card for choosing the local feed radius. onCreate binds and
 * styles the views, sets up pager and tabs, restores the saved radius, connects the socket manager
 * and installs the click listeners, in that order. Switching pages swaps the shown toolbar icon
 * with circular reveal animations. Locations from the fused provider and sticky EventBus events
 * reach the fragments through handleLocation and onStart, and the app bar offset toggles
 * pull-to-refresh and the tab labels.
 */
package com.lorrevia.android.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorrevia.android.R;
import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.Fragments.PostListFragment;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.services.LocationIntervalHandler;
import com.lorrevia.android.socket.SocketManager;
import com.lorrevia.android.util.AppUtils;
import com.lorrevia.android.util.Prefs;

import de.greenrobot.event.EventBus;

/**
 * Activity class to represent home screen of the app.
 * Three tabs are set to three fragment objects to display all three feeds of posts.
 * This class has events attached to all click listeners of elements on screen.
 */
public class HomeActivity extends GPSActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Static, so each onCreate overwrites it with the menu card of the newest HomeActivity, and
     * other classes can reach it without an instance.
     */
    public static CardView menuCard;
    /**
     * Static like menuCard; it holds the radius-picker card, which every other click handler and
     * onPause hide.
     */
    public static CardView locationCard;
    Typeface latoFont, shoutFont;
    TabLayout tabLayout;
    /**
     * Offset between seek bar progress and kilometres: progress 0 means 1 KM.
     */
    int minRadius = 1;
    /**
     * Preference key whose non-empty value marks that the user has confirmed a radius; the OK
     * button stores "Set" under it.
     */
    String localRadiusSetKey = "localradiusset";
    Boolean localRadiusSet = false;
    /**
     * Radius in KM shown and saved by the radius card; the default 5 matches seek bar progress 4.
     */
    int localRadius = 5;
    TextView bookmarksIcon, locationIcon;
    TextView seekbarValue;
    private Button okButton;
    private TextView radiusText;
    private ActionBar actionBar;
    private String basecampId;
    /**
     * Only read here, each time through a null check or a lookup that may return null, so code
     * using them must allow null.
     */
    PostListFragment trendingFragment, basecampFragment, localFragment;
    ViewPager viewPager;
    SeekBar radiusSeekBar;
    Context appContext;
    private TextView myPostsMenu, profileMenu, aboutMenu,
            trendingTabText, basecampTabText, localTabText;
    private LinearLayout myPostsLayout, profileLayout, aboutLayout;
    private TextView myPostsLabel, profileLabel, aboutLabel;
    HomeLocationCallback locationListener;
    TextView titleText, peekIcon, notifyIcon, tripleDotIcon, trendingIcon, basecampIcon, localIcon;
    FloatingActionButton fabButton;
    AppBarLayout appBarLayout;
    CoordinatorLayout coordinatorLayout;

    //region bindViews
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate so the entry animation applies to this activity's opening.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        appContext = this;
        AppUtils.logScreenView(appContext, "Home");
        basecampId = Prefs.getString(this, "basecampid");
        myPostsMenu = (TextView) findViewById(R.id.menu_myposts);
        profileMenu = (TextView) findViewById(R.id.menu_profile);
        aboutMenu = (TextView) findViewById(R.id.menu_about);
        radiusText = (TextView) findViewById(R.id.tv_radiustext);
        seekbarValue = (TextView) findViewById(R.id.tv_seekbar_value);
        okButton = (Button) findViewById(R.id.btn_ok);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbar_radius);
        locationCard = (CardView) findViewById(R.id.card_setlocation);
        menuCard = (CardView) findViewById(R.id.menu_card);
        notifyIcon = (TextView) findViewById(R.id.notifyicon);
        bookmarksIcon = (TextView) findViewById(R.id.bookmarksicon);
        peekIcon = (TextView) findViewById(R.id.peekicon);
        locationIcon = (TextView) findViewById(R.id.locicon);
        tripleDotIcon = (TextView) findViewById(R.id.tripledot);
        titleText = (TextView) findViewById(R.id.title);
        fabButton = (FloatingActionButton) findViewById(R.id.fabButton);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        myPostsLayout = (LinearLayout) findViewById(R.id.ll_my_posts);
        profileLayout = (LinearLayout) findViewById(R.id.ll_my_profile);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_about_us);
        myPostsLabel = (TextView) findViewById(R.id.tv_my_posts);
        profileLabel = (TextView) findViewById(R.id.tv_my_profile);
        aboutLabel = (TextView) findViewById(R.id.tv_about_us);
        // The fonts must be loaded here, before setupTabs, because the tab labels take latoFont.
        latoFont = Typeface.createFromAsset(getAssets(), "fonts/Lato.ttf");
        shoutFont = Typeface.createFromAsset(getAssets(), "fonts/shoutfont.ttf");
        profileMenu.setTypeface(latoFont);
        aboutMenu.setTypeface(latoFont);
        myPostsMenu.setTypeface(latoFont);
        okButton.setTypeface(latoFont);
        titleText.setTypeface(latoFont);
        seekbarValue.setTypeface(latoFont);
        radiusText.setTypeface(latoFont);
        tripleDotIcon.setTypeface(shoutFont);
        notifyIcon.setTypeface(shoutFont);
        peekIcon.setTypeface(shoutFont);
        bookmarksIcon.setTypeface(shoutFont);
        locationIcon.setTypeface(shoutFont);
        myPostsLabel.setTypeface(shoutFont);
        profileLabel.setTypeface(shoutFont);
        aboutLabel.setTypeface(shoutFont);
        // Ripple drawables are used only on Lollipop and later; older versions get plain selector
        // drawables.
        if (AppUtils.isLollipopOrLater()) {
            peekIcon.setBackgroundResource(R.drawable.view_selector_ripple);
            notifyIcon.setBackgroundResource(R.drawable.view_selector_ripple);
            tripleDotIcon.setBackgroundResource(R.drawable.view_selector_ripple);
            bookmarksIcon.setBackgroundResource(R.drawable.view_selector_ripple);
            locationIcon.setBackgroundResource(R.drawable.view_selector_ripple);
            myPostsLayout.setBackgroundResource(R.drawable.menu_selector_ripple);
            profileLayout.setBackgroundResource(R.drawable.menu_selector_ripple);
            aboutLayout.setBackgroundResource(R.drawable.menu_selector_ripple);
        } else {
            peekIcon.setBackgroundResource(R.drawable.view_selector);
            notifyIcon.setBackgroundResource(R.drawable.view_selector);
            tripleDotIcon.setBackgroundResource(R.drawable.view_selector);
            bookmarksIcon.setBackgroundResource(R.drawable.view_selector);
            locationIcon.setBackgroundResource(R.drawable.view_selector);
            myPostsLayout.setBackgroundResource(R.drawable.menu_selector);
            profileLayout.setBackgroundResource(R.drawable.menu_selector);
            aboutLayout.setBackgroundResource(R.drawable.menu_selector);
        }
        //region setViewPagerTabs
        Toolbar toolbar = (Toolbar) findViewById(R.id.plustoolbar);
        //setup the toolbar as ActionBar
        setSupportActionBar(toolbar);
        //support actionbar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        viewPager = (ViewPager) findViewById(R.id.pluspager);
        // The adapter has to be on the pager before setupWithViewPager, which creates one tab per
        // adapter page; setupTabs then fills those tabs, so this order is needed.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.plustab);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
        //endregion
        if (!Prefs.getString(appContext, localRadiusSetKey).isEmpty()) {
            localRadiusSet = true;
            localRadius = Prefs.getLocalDistance(appContext);
        }
        // Kept in a field so onConnected can pass the same callback to requestLocationUpdates when
        // no last location is known.
        locationListener = new HomeLocationCallback(this);
        initDataManager();
        setClickListeners();
    }

    //endregion

    //region setClickListeners

    /**
     * Method to set click listeners to view elements in this activity.
     */
    private void setClickListeners() {
        //region notifyicon onClick
        notifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cards are closed before leaving the screen, so they are not still open on
                // return.
                menuCard.setVisibility(View.GONE);
                locationCard.setVisibility(View.GONE);
                AppUtils.logEvent(appContext, "HomeNotificationIcon");
                Intent notification = new Intent(HomeActivity.this, NotificationActivity.class);
                startActivity(notification);
            }
        });
        //endregion
        //region bookmarksicon onClick
        bookmarksIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCard.setVisibility(View.GONE);
                locationCard.setVisibility(View.GONE);
                AppUtils.logEvent(appContext, "HomeBookmarksIcon");
                Intent intent = new Intent(HomeActivity.this, PeekActivity.class);
                // PeekActivity opens the favourites feed through the POST_TYPE extra; the "My
                // Posts" item reuses it with USERPOSTS.
                intent.putExtra("POST_TYPE", FeedType.FAVPOST);
                intent.putExtra("title", "Bookmarks");
                startActivity(intent);
            }
        });
        //endregion
        //region peekicon onClick
        peekIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCard.setVisibility(View.GONE);
                locationCard.setVisibility(View.GONE);
                AppUtils.logEvent(appContext, "HomePeekIcon");
                Intent intent = new Intent(HomeActivity.this,
                        SelectBasecampActivity.class);
                // Opens base camp selection in peek mode, combining the ispeekable flag with the
                // PEEK feed type.
                intent.putExtra("ispeekable", true);
                intent.putExtra("POST_TYPE", FeedType.PEEK);
                startActivity(intent);
            }

        });
        //endregion
        //region locationicon onClick
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the radius card; opening it closes the menu card, so only one card is
                // visible at a time.
                if (locationCard.getVisibility() == View.GONE) {
                    menuCard.setVisibility(View.GONE);
                    locationCard.setVisibility(View.VISIBLE);
                    AppUtils.logEvent(appContext, "HomeLocationIcon");
                    // Turns the saved KM value back into progress by subtracting minRadius, e.g. 5
                    // KM gives progress 4; if the progress changes, the seek bar listener also
                    // updates localRadius and the label.
                    radiusSeekBar.setProgress(Prefs.
                            getLocalDistance(appContext) - minRadius);
                    String displayRadius = localRadius + " KM";
                    seekbarValue.setText(displayRadius);
                } else {
                    locationCard.setVisibility(View.GONE);
                }
            }

        });
        //endregion
        //region ok button onClick
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the radius chosen on the seek bar, writes the marker key so the value is
                // restored on the next onCreate, and sends it as a push attribute.
                localRadiusSet = true;
                Prefs.setLocalDistance(appContext, localRadius);
                Prefs.saveString(appContext, localRadiusSetKey, "Set");
                AppUtils.sendPushAttribute(appContext, "LocalRange", "" + localRadius);
                AppUtils.logEvent(appContext, "HomeLocationOkay");
                locationCard.setVisibility(View.GONE);
            }

        });
        //endregion
        //region tripleDotIcon onClick
        tripleDotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overflow menu, closing the radius card when opening it.
                if (menuCard.getVisibility() == View.GONE) {
                    AppUtils.logEvent(appContext, "HomeMoreOptions");
                    locationCard.setVisibility(View.GONE);
                    menuCard.setVisibility(View.VISIBLE);
                } else {
                    menuCard.setVisibility(View.GONE);
                }
            }

        });
        //endregion
        //region myposts item onClick
        myPostsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(appContext, "HomeMyPosts");
                Intent intent = new Intent(HomeActivity.this, PeekActivity.class);
                intent.putExtra("POST_TYPE", FeedType.USERPOSTS);
                intent.putExtra("title", "My Posts");
                menuCard.setVisibility(View.GONE);
                startActivity(intent);
            }
        });
        //endregion
        //region my profile item onClick
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(appContext, "HomeMyProfile");
                Intent intent;
                // The coach marks screen is shown in place of the profile until the
                // profile_coachmarks preference is true.
                if (Prefs.getBoolean(HomeActivity.this, "profile_coachmarks")) {
                    intent = new Intent(HomeActivity.this, MyProfileActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, CoachMarksProfileActivity.class);
                }
                menuCard.setVisibility(View.GONE);
                startActivity(intent);
            }

        });
        //endregion
        //region about us item onClick
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logEvent(appContext, "HomeAboutUs");
                Intent intent = new Intent(HomeActivity.this, AboutUsActivity.class);
                menuCard.setVisibility(View.GONE);
                startActivity(intent);
            }
        });
        //endregion
        setupRadiusSeekBar(Prefs.getLocalDistance(appContext));
        //region show and hide feature icons on page change
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Any swipe, even a partial one, closes the overflow menu.
                menuCard.setVisibility(View.GONE);
            }

            @Override
            public void onPageSelected(int position) {
                menuCard.setVisibility(View.GONE);
                locationCard.setVisibility(View.GONE);
                // Each page shows one feature icon: page 0 bookmarks, page 1 peek, page 2
                // location; the others are hidden with animations.
                int page = viewPager.getCurrentItem();
                if (page == 0) {
                    // Animations run only if this page's icon is still gone, so reselecting the
                    // same page starts no new hide and show.
                    if (bookmarksIcon.getVisibility() == View.GONE) {
                        // Hide the peek and location icons and show the bookmarks icon
                        hideWithReveal(peekIcon);
                        hideWithReveal(locationIcon);
                        showWithReveal(bookmarksIcon);
                    }
                } else if (page == 1) {
                    if (peekIcon.getVisibility() == View.GONE) {
                        // Hide the bookmarks and location icons and show the peek icon
                        hideWithReveal(bookmarksIcon);
                        hideWithReveal(locationIcon);
                        showWithReveal(peekIcon);
                    }
                } else if (page == 2) {
                    if (locationIcon.getVisibility() == View.GONE) {
                        // Hide the bookmarks and peek icons and show the location icon
                        hideWithReveal(bookmarksIcon);
                        hideWithReveal(peekIcon);
                        showWithReveal(locationIcon);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //endregion
        //region FabButton onClick
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCard.setVisibility(View.GONE);
                locationCard.setVisibility(View.GONE);
                AppUtils.logEvent(appContext, "HomeComposePost");
                Intent intent;
                // Like the profile item, compose goes through coach marks until
                // create_post_coachmarks is true; the current tab index is passed so the new post
                // screen knows which feed it came from.
                if (Prefs.getBoolean(HomeActivity.this, "create_post_coachmarks")) {
                    intent = new Intent(HomeActivity.this, CreatePostActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, CoachMarksComposeActivity.class);
                }
                intent.putExtra("tab_create_post", viewPager.getCurrentItem());
                startActivity(intent);
            }
        });
        //endregion
    }

    //region setupRadiusSeekBar
    private void setupRadiusSeekBar(int progress) {
        try {
            // With max 9, progress runs 0 to 9, giving radii of 1 to 10 KM after adding minRadius.
            radiusSeekBar.setMax(9);
            radiusSeekBar.incrementProgressBy(1);
            // The bar is preset only after a radius has been confirmed; otherwise it stays at its
            // default and the label keeps its layout text.
            if (localRadiusSet) {
                radiusSeekBar.setProgress(progress - minRadius);
                String displayRadius = localRadius + " KM";
                seekbarValue.setText(displayRadius);
            }
            radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Converts progress to KM, e.g. progress 4 gives 1 + 4 = 5 KM; this runs for
                    // user drags and for setProgress calls alike.
                    localRadius = minRadius + progress;
                    String displayRadius = localRadius + " KM";
                    seekbarValue.setText(displayRadius);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion


    //region setupTabs
    private void setupTabs() {
        // Needs tabLayout already bound to the pager: getTabAt returns null for a tab that does
        // not exist, and the setCustomView calls would then throw.
        setupTrendingTab();
        setupBasecampTab();
        setupLocalTab();
    }

    private void setupTrendingTab() {
        // Inflated with a null parent because the view is handed to the tab as its custom view.
        @SuppressLint("InflateParams") View tabView = getLayoutInflater().inflate(R.layout.tab_homefeed,
                null);
        trendingIcon = (TextView) tabView.findViewById(R.id.imgTab);
        trendingIcon.setText(getResources().getString(R.string.trending));
        trendingTabText = (TextView) tabView.findViewById(R.id.txtTab);
        trendingTabText.setText(getResources().getString(R.string.trending_tab_title));
        trendingTabText.setTypeface(latoFont);
        // Index 0 must match the trending page in the pager adapter.
        tabLayout.getTabAt(0).setCustomView(tabView);
    }

    private void setupBasecampTab() {
        @SuppressLint("InflateParams") View tabView = getLayoutInflater().inflate(R.layout.tab_homefeed,
                null);
        basecampIcon = (TextView) tabView.findViewById(R.id.imgTab);
        basecampIcon.setText(getResources().getString(R.string.basecamp));
        basecampTabText = (TextView) tabView.findViewById(R.id.txtTab);
        basecampTabText.setText(getResources().getString(R.string.basecamp_tab_title));
        basecampTabText.setTypeface(latoFont);
        // Index 1 is the base camp page, matching page 1 in onPageSelected.
        tabLayout.getTabAt(1).setCustomView(tabView);
    }

    private void setupLocalTab() {
        @SuppressLint("InflateParams") View tabView = getLayoutInflater().inflate(R.layout.tab_homefeed,
                null);
        localIcon = (TextView) tabView.findViewById(R.id.imgTab);
        localIcon.setText(getResources().getString(R.string.local));
        localTabText = (TextView) tabView.findViewById(R.id.txtTab);
        localTabText.setText(getResources().getString(R.string.local_tab_title));
        localTabText.setTypeface(latoFont);
        // Index 2 is the local page, the one whose toolbar icon opens the radius card.
        tabLayout.getTabAt(2).setCustomView(tabView);
    }
    //endregion

    //region show and hide with reveal (Circularly animated)

    private void showWithReveal(final View myView) {
        // The circular reveal exists only on Lollipop and later; older versions just set the view
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = myView.getMeasuredWidth() / 2;
            // The centre uses the measured size; a view that is GONE and was never laid out may
            // measure 0, making the reveal start at its corner.
            int cy = myView.getMeasuredHeight() / 2;

            // get the final radius for the clipping circle
            float finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;


            // create the animator for this view (the start radius is zero)
            try {
                final Animator anim
                        = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
                // The reveal waits for the wait animation, run on tripleDotIcon, to end, so the
                // new icon appears after the hidden ones start closing.
                final Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.wait);
                tripleDotIcon.startAnimation(in);
                in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        anim.start();
                        // The view is made visible right after the reveal starts; any view other
                        // than locationIcon or bookmarksIcon is treated as peekIcon, so callers
                        // pass only these three icons.
                        if (myView == locationIcon) {
                            locationIcon.setVisibility(View.VISIBLE);

                        } else if (myView == bookmarksIcon) {
                            bookmarksIcon.setVisibility(View.VISIBLE);

                        } else {

                            peekIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (IllegalStateException e) {
                myView.setVisibility(View.VISIBLE);
            }
        } else {
            myView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    private void hideWithReveal(final View myView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = myView.getMeasuredWidth() / 2;
            int cy = myView.getMeasuredHeight() / 2;

            // get the initial radius for the clipping circle
            int initialRadius = myView.getWidth() / 2;

            // create the animation (the final radius is zero)
            try {
                final Animator anim
                        = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);

                // hide the view when the animation is done
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (myView == locationIcon) {
                            locationIcon.setVisibility(View.GONE);

                        } else if (myView == bookmarksIcon) {
                            bookmarksIcon.setVisibility(View.GONE);

                        } else {

                            peekIcon.setVisibility(View.GONE);
                        }
                    }
                });

                // start the animation
                anim.start();
            } catch (IllegalStateException e) {
                myView.setVisibility(View.GONE);
            }

        } else {
            myView.setVisibility(View.GONE);
        }
    }

    //endregion


    private void initDataManager() {
        // Initialize the SocketManager instance. Connect to the Sockets.
        SocketManager socketManager = SocketManager.getInstance();
        socketManager.setContext(getApplicationContext());
        socketManager.connect();
    }

    private void setupViewPager(ViewPager postViewPager) {
        // The activity is passed to the adapter both as context and as a second argument.
        HomeTabsPagerAdapter adapter = new HomeTabsPagerAdapter(this, getSupportFragmentManager(), this);
        postViewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive, so swiping never destroys a feed.
        postViewPager.setOffscreenPageLimit(3);
        postViewPager.setCurrentItem(0);
    }

    /**
     * Called when the app bar's vertical offset changes while the user scrolls the fragments.
     *
     * @param appBarLayout primary layout for fragments
     * @param verticalOffset vertical offset of the app bar.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int visibility = View.VISIBLE;
        boolean enable = false;
        // An offset of 0 means the app bar is fully expanded; pull-to-refresh is enabled only
        // then, so a downward drag at other offsets expands the bar instead of refreshing.
        if (verticalOffset == 0)
            enable = true;
        PostListFragment fragment = getFragmentAt(viewPager.getCurrentItem());
        if (fragment != null)
            fragment.setRefreshEnabled(enable);
        // Tab labels hide within 10 px of full collapse, e.g. with a scroll range of 200 they are
        // gone below -190 and shown at -190 or higher.
        if (verticalOffset < -appBarLayout.getTotalScrollRange() + 10) {
            visibility = View.GONE;
        }
        trendingTabText.setVisibility(visibility);
        basecampTabText.setVisibility(visibility);
        localTabText.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so offset callbacks arrive only while the activity
        // is in the foreground.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cards are closed when leaving, so a return does not show a stale menu or radius
        // card.
        menuCard.setVisibility(View.GONE);
        locationCard.setVisibility(View.GONE);
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu card first, then the radius card, then returns to the trending tab,
        // and only on the trending tab with both cards closed leaves the screen.
        if (menuCard.getVisibility() == View.VISIBLE) {
            menuCard.setVisibility(View.GONE);
        } else if (locationCard.getVisibility() == View.VISIBLE) {
            locationCard.setVisibility(View.GONE);
        } else if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
        else {
            super.onBackPressed();
            AppUtils.logEvent(appContext, "HomeCloseApp");
            // Applied after super.onBackPressed so it sets the closing transition of this
            // activity.
            overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // Intervals are in milliseconds and the displacement in metres: about 16.7 minutes between
        // updates, at most one per hour, and only after moving 1 km.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(1000000L)
                .setFastestInterval(3600000L)
                .setSmallestDisplacement(1000.0f);
        Intent intent = new Intent(HomeActivity.this, LocationIntervalHandler.class);
        PendingIntent pendingIntent = PendingIntent.getService(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Background updates always go to LocationIntervalHandler through the PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same intent.
        LocationServices.FusedLocationApi.requestLocationUpdates(getGoogleApiClient(), locationRequest, pendingIntent);
        Location loc = LocationServices.FusedLocationApi.getLastLocation(getGoogleApiClient());
        // A known last location is used at once; otherwise the activity's callback is also
        // registered so the first fix reaches handleLocation.
        if (loc != null) {
            handleLocation(loc);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(getGoogleApiClient(), locationRequest, locationListener);
        }
    }

    private PostListFragment getFragmentAt(final int position) {
        PostListFragment fragment = null;
        // Maps pager positions to fragments; any position outside 0 to 2 falls back to the
        // trending fragment, and the result is null if that fragment is not set.
        switch (position) {
            case 0:
                fragment = trendingFragment;
                break;
            case 1:
                fragment = basecampFragment;
                break;
            case 2:
                fragment = localFragment;
                break;
            default:
                fragment = trendingFragment;
                break;
        }
        return fragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the false call in onStop, so the flag is true only while the screen is
        // visible.
        AppUtils.setSubscribed(this, true);

        // A sticky PostEvent posted while the screen was not visible is picked up here.
        PostEvent event = EventBus.getDefault().getStickyEvent(PostEvent.class);
        if (event != null) {
            // For every event type the event is passed to each fragment that exists, and an
            // exception in one fragment skips the fragments after it.
            if (event.getPostEventType() == PostEvent.EventType.DELETE_POST
                    || event.getPostEventType() == PostEvent.EventType.OLD_POST_ARRAY) {
                try {
                    if (trendingFragment != null)
                        trendingFragment.onEvent(event);
                    if (basecampFragment != null)
                        basecampFragment.onEvent(event);
                    if (localFragment != null)
                        localFragment.onEvent(event);
                }catch (Exception e )
                {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (trendingFragment != null)
                        trendingFragment.onEvent(event);
                    if (basecampFragment != null)
                        basecampFragment.onEvent(event);
                    if (localFragment != null)
                        localFragment.onEvent(event);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Removing the event after dispatch makes it handled once, not again on the next
            // onStart.
            EventBus.getDefault().removeStickyEvent(event);
        }

        Location loc = EventBus.getDefault().getStickyEvent(Location.class);
        // The sticky location is consumed only when the local fragment exists; otherwise it stays
        // for a later onStart.
        if (loc != null && localFragment != null) {
            localFragment.onLocationChanged(loc);
            EventBus.getDefault().removeStickyEvent(loc);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.setSubscribed(this, false);
    }

    public void onEventMainThread(PostItem post) {
        // A post whose base camp name is "local", in any case, switches to the local tab (2); any
        // other name switches to the base camp tab (1).
        if (post.getBaseCampName().equalsIgnoreCase("local"))
            viewPager.setCurrentItem(2);
        else
            viewPager.setCurrentItem(1);

    }

    void handleLocation(Location location) {
        // Stores the location through GPSActivity and posts it sticky, so a local fragment that is
        // absent now can still receive it in a later onStart.
        setLastLocation(location);
        EventBus.getDefault().postSticky(location);
        // The local fragment is updated at once when present; the sticky copy stays until onStart
        // removes it.
        if (localFragment != null)
            localFragment.onLocationChanged(location);
    }
}
