package com.lorbetix.sagar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbetix.sagar.UI.Vid_Main;
import com.lorbetix.sagar.fragment.VideoListFragment;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.FavoritesStore;
import com.lorbetix.sagar.video.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vid_Main's two VideoListFragment pages and the paging rules they rest on.
 */
public class VideoListTest extends VideoScreens {

    private static View page(Vid_Main activity, int position) {
        Fragment f = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerHome + ":" + position);
        return f == null ? null : f.getView();
    }

    private static RecyclerView list(Vid_Main activity, int position) {
        View page = page(activity, position);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerViewVideo);
    }

    private static boolean loaded(Vid_Main activity, int position, int rows) {
        RecyclerView list = list(activity, position);
        return list != null && list.getAdapter().getItemCount() == rows;
    }

    private static int messageVisibility(Vid_Main activity, int position) {
        return page(activity, position).findViewById(R.id.txtMessage).getVisibility();
    }

    @Test
    public void pagesLoadMoreRefreshNavigationAndGoToTop() throws Exception {
        register("k1");
        Vid_Main activity = Robolectric.buildActivity(Vid_Main.class).setup().get();
        waitFor(() -> loaded(activity, 0, 10) && loaded(activity, 1, 10));
        RecyclerView latest = list(activity, 0);
        assertEquals(titles("getLatestVideos", "k1", 1), titles(latest));
        assertEquals(titles("getPopularVideos", "k1", 1), titles(list(activity, 1)));
        assertEquals(View.GONE, messageVisibility(activity, 0));

        loadMore(latest, 20);
        assertEquals(titles("getLatestVideos", "k1", 1, 2), titles(latest));
        pullToRefresh((SwipeRefreshLayout) page(activity, 0).findViewById(R.id.swipeToRefreshVideo));
        waitFor(() -> latest.getAdapter().getItemCount() == 10);
        loadMore(latest, 20);
        assertEquals(titles("getLatestVideos", "k1", 1, 2), titles(latest));

        ViewPager pager = activity.findViewById(R.id.pagerHome);
        TextView title = activity.findViewById(R.id.tvTitle);
        activity.findViewById(R.id.navigation_catgory).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Trending", title.getText().toString());
        activity.findViewById(R.id.navigation_latest).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Popular", title.getText().toString());

        LinearLayoutManager rows = (LinearLayoutManager) latest.getLayoutManager();
        latest.scrollToPosition(15);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(rows.findFirstVisibleItemPosition() > 10);
        activity.findViewById(R.id.fabGoToTop).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, rows.findFirstVisibleItemPosition());
    }

    /**
     * Load-more stops at total_videos; a failed or refused page is asked for again with the
     * placeholder row gone; stored favorites are flagged on every page.
     */
    @Test
    public void pagingRules() throws Exception {
        register("k1");
        FavoritesStore favorites = new FavoritesStore(app);
        // One favorite on each of the three pages of the latest list (newest first: 25..1).
        for (int page = 1; page <= 3; page++) {
            for (VideoItem v : videos("getLatestVideos/" + page, "UniqueKey=k1")) {
                if (Arrays.asList("24", "14", "3").contains(v.getVideoID())) favorites.addFavorite(v);
            }
        }
        Vid_Main activity = Robolectric.buildActivity(Vid_Main.class).setup().get();
        waitFor(() -> loaded(activity, 0, 10));
        RecyclerView latest = list(activity, 0);

        String base = AppUtils.BASE_URL;
        AppUtils.BASE_URL = base + "gone/";             // the server answers 404
        loadMore(latest, 10);
        AppUtils.BASE_URL = base;
        prefs().setUniqueKey("stranger");              // the server answers "false"
        loadMore(latest, 10);
        prefs().setUniqueKey("k1");
        loadMore(latest, 20);
        loadMore(latest, 25);
        assertEquals(titles("getLatestVideos", "k1", 1, 2, 3), titles(latest));

        scrollToEnd(latest);
        assertEquals(25, latest.getAdapter().getItemCount());
        for (int i = 0; i < 25; i++) {
            assertEquals("row " + i, Arrays.asList(1, 11, 22).contains(i), favoriteShown(latest, i));
        }
    }

    /**
     * Category 3 lists the user's favorites from UserAllVideos, with its own empty message; an
     * empty latest list says the server is down.
     */
    @Test
    public void categoryPicksEndpointAndEmptyMessages() throws Exception {
        register("k1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoListFragment featured = VideoListFragment.newInstance(3);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, featured).commitNow();
        TextView message = featured.getView().findViewById(R.id.txtMessage);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No Featured Videos", message.getText().toString());

        post("addFavorite", "UniqueKey=k1&VideoID=7");
        post("addFavorite", "UniqueKey=k1&VideoID=19");
        pullToRefresh((SwipeRefreshLayout) featured.getView().findViewById(R.id.swipeToRefreshVideo));
        RecyclerView list = featured.getView().findViewById(R.id.recyclerViewVideo);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(titles("UserAllVideos", "k1", 1), titles(list));
        assertEquals("Fresh Fruit Fasting", titles(list).get(0));
        assertEquals(View.GONE, message.getVisibility());

        prefs().setUniqueKey("stranger");
        VideoListFragment latest = VideoListFragment.newInstance(0);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, latest).commitNow();
        TextView down = latest.getView().findViewById(R.id.txtMessage);
        waitFor(() -> down.getVisibility() == View.VISIBLE);
        assertEquals("Server under maintenance\nPlease try again after sometime", down.getText().toString());
    }

    /**
     * First run: Vid_Main registers the device, then both pages load page 1 with the new key and
     * no error message; the next page is page 2.
     */
    @Test
    public void firstRunRegistersThenLoadsBothPages() throws Exception {
        Vid_Main activity = Robolectric.buildActivity(Vid_Main.class).setup().get();
        waitFor(() -> !prefs().getUniqueKey().isEmpty() && loaded(activity, 0, 10) && loaded(activity, 1, 10));
        String key = prefs().getUniqueKey();
        assertEquals(titles("getLatestVideos", key, 1), titles(list(activity, 0)));
        assertEquals(titles("getPopularVideos", key, 1), titles(list(activity, 1)));
        assertEquals(View.GONE, messageVisibility(activity, 0));
        assertEquals(View.GONE, messageVisibility(activity, 1));
        loadMore(list(activity, 0), 20);
        assertEquals(titles("getLatestVideos", key, 1, 2), titles(list(activity, 0)));
    }
}
