/*
 * Builds BOFU against the API and compares its list, by title, with the pages that titles()
 * fetches straight from the server for the same key. Paging is driven by loadMore() and refresh by
 * pullToRefresh(). Failures come from a key the server doesn't know or from a base URL under a
 * path that answers 404. retryLoadsFirstPage() checks the retry view before the cause is removed
 * and the list after it.
 */
package com.lorbetix.sagar;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbetix.sagar.UI.BOFU;
import com.lorbetix.sagar.utility.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * BOFU, the trending list: popular pages, paging, refresh and the retry icon.
 */
public class TrendingTest extends VideoScreens {

    @Test
    public void popularPagesPagingAndRefresh() throws Exception {
        register("k1");
        BOFU activity = Robolectric.buildActivity(BOFU.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The first page holds 10 items.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(titles("getPopularVideos", "k1", 1), titles(list));
        // Scrolling loads page 2, which makes 20 rows.
        loadMore(list, 20);
        assertEquals(titles("getPopularVideos", "k1", 1, 2), titles(list));

        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.mSwipeRefreshLayout));
        // A refresh replaces the list with page 1 again, so the count drops back to 10 before
        // paging resumes.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        loadMore(list, 20);
        assertEquals(titles("getPopularVideos", "k1", 1, 2), titles(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llInternetNetwork).getVisibility());
    }

    /**
     * Nothing loaded, whether the server refuses the key or the request fails: the retry icon
     * replaces the list, and a tap, or a pull to refresh, loads the first page into a visible list.
     */
    @Test
    public void retryIconWhenNothingLoaded() throws Exception {
        prefs().setUniqueKey("k1");                        // not known to the server yet
        // The fix registers the key, so the retry finds it known.
        retryLoadsFirstPage(() -> post("registerUser", "UniqueKey=k1"), false);

        String base = AppUtils.BASE_URL;
        AppUtils.BASE_URL = base + "gone/";                // the server answers 404
        // Restores the base URL, then retries by tapping the icon.
        retryLoadsFirstPage(() -> AppUtils.BASE_URL = base, false);
        AppUtils.BASE_URL = base + "gone/";
        // The same failure again, this time retried by pulling to refresh.
        retryLoadsFirstPage(() -> AppUtils.BASE_URL = base, true);
    }

    /**
     * Like Runnable, but it may throw and it returns a value, so both a request call and an
     * assignment expression fit as lambdas.
     */
    private interface Fix {
        Object run() throws Exception;
    }

    private void retryLoadsFirstPage(Fix fix, boolean pull) throws Exception {
        BOFU activity = Robolectric.buildActivity(BOFU.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        View retry = activity.findViewById(R.id.llInternetNetwork);
        View icon = activity.findViewById(R.id.imgInternetNetwork);
        // Waits for the failed first load to show the retry view.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        fix.run();
        if (pull) {
            pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.mSwipeRefreshLayout));
        } else {
            icon.performClick();
        }
        // Stops waiting on either outcome, so a retry that fails again ends the wait and fails the
        // checks below instead of timing out.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || retry.getVisibility() == View.VISIBLE);
        assertEquals(titles("getPopularVideos", "k1", 1), titles(list));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** A page the server refuses is asked for again by the next scroll, none skipped. */
    @Test
    public void refusedPageIsAskedAgain() throws Exception {
        register("k1");
        BOFU activity = Robolectric.buildActivity(BOFU.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Swaps in a key the server doesn't know, so the request for page 2 is refused.
        prefs().setUniqueKey("stranger");
        // The refused page adds nothing, so the count is still expected to be 10.
        loadMore(list, 10);
        prefs().setUniqueKey("k1");
        // With the key restored, the next scroll must ask for page 2 again rather than page 3,
        // giving pages 1 and 2.
        loadMore(list, 20);
        assertEquals(titles("getPopularVideos", "k1", 1, 2), titles(list));
    }
}
