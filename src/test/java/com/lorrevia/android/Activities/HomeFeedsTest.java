/*
 * Robolectric tests for the home screen's three feeds: trending, basecamp and local. freshDevice
 * empties the Volley cache and the sticky EventBus events, so a feed cached or an event posted by
 * an earlier test cannot show up. The helpers read the feed's RecyclerView, either as the rows
 * laid out or as the adapter's full count. offlineHome builds a home screen with the default
 * network marked inactive, which is how the cache and no-internet paths are reached. The tests
 * cover the location-gated local feed, paging and pull-to-refresh, the empty and offline views,
 * and the local radius card.
 */
package com.lorrevia.android.Activities;

import static com.lorrevia.android.Activities.CommentsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.lorrevia.android.AppTest;
import com.lorrevia.android.Fragments.PostListFragment;
import com.lorrevia.android.R;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.android.util.RequestManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest extends AppTest {

    @Before
    public void freshDevice() {
        // Without this, a page cached by an earlier test could be shown before any request is
        // made.
        RequestManager.getInstance(context()).getRequestQueue().getCache().clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * getView() is null until the fragment's view exists, so callers use this only after the
     * activity is set up.
     */
    static RecyclerView list(PostListFragment feed) {
        return (RecyclerView) feed.getView().findViewById(R.id.recyclerview);
    }

    /** The post texts of the rows laid out, top first. */
    static List<String> texts(PostListFragment feed) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(feed);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children currently laid out are read, so rows scrolled off screen are missing
            // here even though count() includes them.
            texts.add(text(list.getChildAt(i), R.id.posttext));
        }
        return texts;
    }

    /**
     * This is the adapter's total, including rows not laid out; for example it reads 20 after the
     * first page even if fewer rows fit on screen.
     */
    static int count(PostListFragment feed) {
        return list(feed).getAdapter().getItemCount();
    }

    public static HomeActivity offlineHome() {
        // The shadowed network state persists for the rest of the test, so any home built
        // afterwards also sees no network.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void homeTabsListTrendingBasecampAndLocalAfterALocationFix() {
        // The three posts go to basecamp b1, basecamp b2 and the local feed, so each tab can be
        // checked against exactly one expected set.
        servers.app.addPost("9100000001", "b1", "c1", "Post in my camp");
        servers.app.addPost("9100000001", "b2", "c2", "Post in another camp");
        servers.app.addPost("9100000001", "local", "c3", "Post around here");
        signIn("9100000002");
        Prefs.saveString(context(), "basecampid", "b1");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        waitFor("trending rows", () -> texts(home.trendingFragment).containsAll(
                List.of("Post in my camp", "Post in another camp", "Post around here")));
        // Only the b1 post appears here because b1 is the saved basecamp id.
        waitFor("basecamp rows", () -> texts(home.basecampFragment).equals(List.of("Post in my camp")));
        // The local feed makes no request until a location fix arrives.
        assertEquals(0, servers.app.requestCount("GET /local/post"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // Setting the fix time to the current time gives it a recent timestamp.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);

        waitFor("local rows", () -> texts(home.localFragment).equals(List.of("Post around here")));

        // offline, a new start shows the local feed's cached row; its first fix clears the feed, and no row stays shown
        for (String provider : manager.getAllProviders()) {
            // Clearing every provider's last known location means the new home has no fix until
            // the simulated one below.
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        HomeActivity offline = offlineHome();
        waitFor("cached local row", () -> texts(offline.localFragment).equals(List.of("Post around here")));
        shadowOf(manager).simulateLocation(fix);
        // Idling runs the handlers posted by the fix at once, so the asserts that follow need no
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        // Both checks are needed: the adapter is empty, and no stale child view is still laid out.
        assertEquals(0, count(offline.localFragment));
        assertEquals(List.of(), texts(offline.localFragment));
    }

    @Test
    public void feedPagesOnScrollRefreshesOnPullAndShowsItsCacheOffline() throws Exception {
        // The 25 posts exceed the 20-row first page, so a second page exists; with the post added
        // later there are 26 rows in all.
        for (int i = 1; i <= 25; i++) {
            servers.app.addPost("9100000003", "b3", "c1", "Camp post " + i);
        }
        signIn("9100000004");
        Prefs.saveString(context(), "basecampid", "b3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PostListFragment feed = home.basecampFragment;
        // The first page holds 20 rows out of 25.
        waitFor("first page", () -> count(feed) == 20);

        servers.app.addPost("9100000003", "b3", "c1", "Camp post 26");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so the field is
        // read by reflection to trigger a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The new post is the newest, so it lands at index 0, and the refresh reloads only the
        // first page, which keeps the count at 20.
        waitFor("refreshed", () -> !swipe.isRefreshing() && texts(feed).indexOf("Camp post 26") == 0);
        assertEquals(20, count(feed));

        // Scrolling to the last loaded row (index 19) triggers the next page: 20 + 6 = 26 rows.
        list(feed).scrollToPosition(19);
        waitFor("second page", () -> count(feed) == 26);
        list(feed).scrollToPosition(25);
        waitFor("last row", () -> texts(feed).contains("Camp post 1"));
        // Rows are ordered newest first, so the first post added is the last row.
        assertEquals("Camp post 1", texts(feed).get(texts(feed).size() - 1));

        HomeActivity offline = offlineHome();
        // The offline home shows the cached first page, which is the refreshed one: 20 rows with
        // post 26 on top.
        waitFor("cached rows", () -> texts(offline.basecampFragment).size() > 0);
        assertEquals("Camp post 26", texts(offline.basecampFragment).get(0));
        assertEquals(20, count(offline.basecampFragment));
    }

    @Test
    public void emptyBasecampFeedOffersToChooseABasecamp() {
        signIn("9100000005");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The trending request is used as a sign that the home has started its feeds; no basecamp
        // id is saved in this test.
        waitFor("trending answer", () -> servers.app.requestCount("GET /posts") > 0);
        View page = home.basecampFragment.getView();

        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(home.getString(R.string.empty_none_basecamp), text(page, R.id.tv_empty_view_text));
        assertEquals(home.getString(R.string.btn_add_basecamp), text(page, R.id.btn_empty_view));
        page.findViewById(R.id.btn_empty_view).performClick();
        assertEquals(SelectBasecampActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // With no basecamp id, the basecamp posts endpoint is never called with an empty id.
        assertEquals(0, servers.app.requestCount("GET /basecamps//posts"));
    }

    @Test
    public void offlineFeedShowsTheNoInternetView() {
        signIn("9100000006");
        HomeActivity home = offlineHome();
        View page = home.trendingFragment.getView();

        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(home.getString(R.string.icon_no_internet), text(page, R.id.txtEmptyView));
        assertEquals(home.getString(R.string.empty_message_connect), text(page, R.id.tv_empty_view_text));
        assertEquals(home.getString(R.string.btn_internet_enable), text(page, R.id.btn_empty_view));
        page.findViewById(R.id.btn_empty_view).performClick();
        // The empty view's button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void localRadiusCardStoresTheChosenDistance() {
        signIn("9100000007");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View card = home.findViewById(R.id.card_setlocation);

        home.findViewById(R.id.locicon).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        ((SeekBar) home.findViewById(R.id.seekbar_radius)).setProgress(6);
        assertEquals("7 KM", text(card, R.id.tv_seekbar_value));
        home.findViewById(R.id.btn_ok).performClick();

        assertEquals(View.GONE, card.getVisibility());
        assertEquals(7, Prefs.getLocalDistance(context()));
        assertEquals("Set", Prefs.getString(context(), "localradiusset"));
        // A new home screen reads the stored distance back into the card's label.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("7 KM", text(again.findViewById(R.id.card_setlocation), R.id.tv_seekbar_value));
    }
}
