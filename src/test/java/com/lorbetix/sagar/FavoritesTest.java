/*
 * Checks a list row's favorite icon against the local FavoritesStore and the server's list for
 * user k1. It marks a video on the popular page of Vid_Main and expects the flag to survive a
 * pull-to-refresh. It then clears the flag from the BOFU list, which shares the same store. Server
 * updates happen asynchronously, so they are polled with waitFor.
 */
package com.lorbetix.sagar;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbetix.sagar.UI.BOFU;
import com.lorbetix.sagar.UI.Vid_Main;
import com.lorbetix.sagar.utility.FavoritesStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The favorite icon of a list row: the local store, the server, and the flag after reloads.
 */
public class FavoritesTest extends VideoScreens {

    /**
     * Wraps the checked exception, so the call can be used inside waitFor lambdas.
     */
    private List<String> serverFavorites() {
        try {
            return titles("UserAllVideos", "k1", 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void tapFavorite(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so this only works
        // on visible positions.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgFavorite).performClick();
    }

    @Test
    public void favoriteIconTogglesStoreAndServerAndSurvivesReloads() throws Exception {
        register("k1");
        FavoritesStore store = new FavoritesStore(app);
        Vid_Main main = Robolectric.buildActivity(Vid_Main.class).setup().get();
        main.findViewById(R.id.navigation_catgory).performClick();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the page at position 1.
        View page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerHome + ":1").getView();
        RecyclerView popular = page.findViewById(R.id.recyclerViewVideo);
        waitFor(() -> popular.getAdapter().getItemCount() == 10);
        assertEquals("Morning Sun Salutation", titles(popular).get(0));
        assertFalse(favoriteShown(popular, 0));

        tapFavorite(popular, 0);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The store keeps ids as strings; the first popular video has id "1".
        assertEquals(Collections.singletonList("1"), store.getFavoriteIds());
        assertTrue(favoriteShown(popular, 0));
        waitFor(() -> serverFavorites().equals(Arrays.asList("Morning Sun Salutation")));

        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.swipeToRefreshVideo));
        waitFor(() -> popular.getAdapter().getItemCount() == 10);
        assertTrue(favoriteShown(popular, 0));
        // Row 1 was never tapped, so after the reload only row 0 carries the flag.
        assertFalse(favoriteShown(popular, 1));

        BOFU trending = Robolectric.buildActivity(BOFU.class).setup().get();
        RecyclerView list = trending.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // A separate screen shows the flag set on Vid_Main, which proves both lists read the same
        // store.
        assertTrue(favoriteShown(list, 0));
        tapFavorite(list, 0);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getFavoriteIds().isEmpty());
        assertFalse(favoriteShown(list, 0));
        waitFor(() -> serverFavorites().isEmpty());
    }
}
