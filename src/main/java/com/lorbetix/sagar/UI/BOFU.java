/*
 * Displays a paged list of popular videos fetched with the stored UniqueKey, plus a native banner
 * and an interstitial shown as soon as it loads. onCreate requests page 1. ScrollListener appends
 * a loading placeholder and asks for the next page near the list's end, while RefreshListener
 * clears the list and restarts at page 1. Both hand the reply to VideoListCallback, which shares
 * page, isLoading, totalVideos and videoList with them. It removes the placeholder, appends parsed
 * videos flagged against FavoritesStore, steps page back on failure, and shows the retry views
 * when the list is empty.
 */
package com.lorbetix.sagar.UI;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextResponseHandler;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.adapter.MainListAdapter;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.FavoritesStore;
import com.lorbetix.sagar.utility.PackagePrefs;
import com.lorbetix.sagar.video.VideoItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BOFU extends AppCompatActivity {

    /**
     * A single instance used as the loading row: ScrollListener adds this same object and
     * VideoListCallback looks for and removes it.
     */
    private final VideoItem loadingPlaceholder = new VideoItem();
    Activity activity; AppPrefs session;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private MainListAdapter adapter;
    /**
     * Appended to by VideoListCallback and cleared by RefreshListener; the adapter is notified
     * after each change.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
    private LinearLayoutManager layoutManager;
    /**
     * Page numbers are 1-based. The scroll listener increments this before each request, and an
     * unsuccessful or failed one decrements it; 0 after a first page that did not load.
     */
    private int page = 1;
    private String pathBase = "getPopularVideos";
    /**
     * Taken from total_videos in a successful reply; until one arrives it is 0, so ScrollListener
     * sees videoList.size() >= 0 and asks for nothing more.
     */
    private int totalVideos = 0;
    /**
     * Prevents overlapping page requests. The scroll and refresh listeners set it, and
     * VideoListCallback.onFinish() clears it.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefresh;
    private PackagePrefs helper;
    private int totalItems, lastVisiblePosition;
    /**
     * Rows from the end at which the next page is requested: with 20 items and row 14 last
     * visible, 20 <= 14 + 6 triggers a load.
     */
    private int visibleThreshold = 6;
    private ImageView internetIcon;
    private LinearLayout internetLayout;



    /**
     * Hidden in onCreate, yet onStart still fills it with the points total.
     */
    TextView pointsView;
    private NativeBannerAd nativeBannerAd;
    private InterstitialAd interstitialAd;
    private RelativeLayout bannerContainer;
    private LinearLayout bannerView;
    private Toolbar toolbar;
    private TextView titleView;
    private SharedPreferences preferences;
    private FavoritesStore favoritesStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.abof);


        activity = this;
        session = new AppPrefs(BOFU.this);
        favoritesStore = new FavoritesStore(BOFU.this);

        preferences = getSharedPreferences("88", MODE_PRIVATE);


        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so its navigation arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow_back);

        pointsView = (TextView) findViewById(R.id.btnPoint);
        pointsView.setVisibility(View.GONE);

        titleView = toolbar.findViewById(R.id.tvTitle);
        titleView.setText("Trending");

        helper = new PackagePrefs(BOFU.this);
        fab = findViewById(R.id.mFloatingActionButton);
        fab.setVisibility(View.GONE);

        internetIcon = findViewById(R.id.imgInternetNetwork);
        internetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown only when nothing loaded: loads the first page into a visible list again.
                page = 1;
                recyclerView.setVisibility(View.VISIBLE);
                loadVideos();
            }
        });
        internetLayout = findViewById(R.id.llInternetNetwork);

        swipeRefresh = findViewById(R.id.mSwipeRefreshLayout);
        recyclerView = findViewById(R.id.mRecyclerView);
        // The adapter is given videoList, which the callbacks change before notifying it.
        adapter = new MainListAdapter(BOFU.this, videoList);
        adapter.setOnItemActionListener(new FavoriteClickListener());

        recyclerView.addOnScrollListener(new ScrollListener());

        swipeRefresh.setOnRefreshListener(new RefreshListener());
        // Stops the refresh indicator once the layout has been attached
        swipeRefresh.post(new RefreshStopRunnable());
        layoutManager = new LinearLayoutManager(BOFU.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The first page is requested before the ads, so an exception thrown in the ad setup below
        // cannot stop the list from loading.
        loadVideos();
        try {
            // Both ad loads share one try, so an exception in the interstitial setup also skips
            // the banner.
            loadInterstitial();
            loadNativeBanner();
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }

    private void populateNativeBanner(com.facebook.ads.NativeBannerAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        bannerContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        bannerView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, bannerContainer, false);
        // Inflate was told not to attach, so the banner view is added to the container here.
        bannerContainer.addView(bannerView);


        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = bannerView.findViewById(R.id.ad_choices_container);
        // The AdChoices view goes in at index 0 of its container, ahead of any existing children.
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = bannerView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = bannerView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the icon view is passed here, while the dashboard's full native ad also passes a
        // MediaView.
        nativeAd.registerViewForInteraction(
                bannerView,
                nativeAdIconView,
                clickableViews);

    }

    private void loadNativeBanner() {

        // A fresh banner ad replaces the field; onDestroy releases whichever one it holds.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // A callback for any ad other than the one the field holds is dropped.
                    return;
                }
                // Inflate Native Banner Ad into Container
                populateNativeBanner(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad was clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();

    }

    private void loadInterstitial() {
        // The final local lets the listener below reach this exact ad; the field copy is what
        // onDestroy releases.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.fb_full_screen));
        this.interstitialAd = interstitialAd;
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // An invalidated ad is dropped without being shown; otherwise it opens over
                    // the list as soon as it loads.
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    }
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // The request starts here, and the ad shows itself from onAdLoaded with no further call.
        interstitialAd.loadAd();
    }

    private void loadVideos() {
        String path;
        RequestParams params;
        VideoListCallback callback;
        // Whichever branch runs, it hides the retry views and requests pathBase + "/" + page, e.g.
        // getPopularVideos/2 for the second page, with the stored UniqueKey as its only param.
        if (session.getHeaderAppCount() != 5 && session.getHeaderAppCount() == 11 && videoList.contains(null)) {
            internetIcon.setVisibility(View.GONE);
            internetLayout.setVisibility(View.GONE);
            path = pathBase + "/" + page;
            Log.d("myPath", path);
            params = new RequestParams();
            params.put("UniqueKey", session.getUniqueKey());
            System.out.println("VideoData...................FV!..." + params.toString());
            callback = new VideoListCallback();
        } else {
            internetIcon.setVisibility(View.GONE);
            internetLayout.setVisibility(View.GONE);
            path = pathBase + "/" + page;
            Log.d("myPath", path);
            params = new RequestParams();
            params.put("UniqueKey", session.getUniqueKey());
            System.out.println("VideoData...................FV2..." + params.toString());
            callback = new VideoListCallback();
        }
        // The path is fixed at this point, so page must already hold the wanted number; the reply
        // arrives later in VideoListCallback.
        AppUtils.callApi(path, params, callback);
    }

    private void refreshList() {
        // Clearing the recycled pool before a full notify makes every row bind again instead of
        // reusing cached holders.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    public void showToast(String msg) {
        Toast.makeText(BOFU.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The ads drop their listeners, which hold this screen.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            pointsView = findViewById(R.id.btnPoint);
            // Formats points with two decimals and grouping; for example, 1234.5 shows as 1,234.50
            // in an English locale.
            pointsView.setText(String.format("%,.2f", session.getPoints()));
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }

    /**
     * Toggles a favorite both in the local FavoritesStore and on the server through AppUtils, and
     * confirms the change with a toast.
     */
    class FavoriteClickListener implements MainListAdapter.OnItemActionListener {


        @Override
        public void onItemClick(int position) {
            // position indexes videoList directly, so it must match the adapter's rows.
            VideoItem item = videoList.get(position);
            Intent intent = new Intent(BOFU.this, VidPlay.class);
            // The whole VideoItem travels under the key video_id, not just its id.
            intent.putExtra("video_id", item);
            startActivity(intent);
        }

        @Override
        public void onFavoriteClick(int position, ImageView imageView) {
            VideoItem item = videoList.get(position);
            if (item.isFavorite()) {
                item.setFavorite(false);
                favoritesStore.removeFavorite(item.getVideoID());
                showToast("Removed from favorites");
                // The item flag and the local store change first; the server call follows with the
                // stored UniqueKey.
                AppUtils.removeFavoriteOnServer(item.getVideoID(), session.getUniqueKey());
            } else {
                // An item that is not flagged but whose id is already stored is left unchanged and
                // gets no toast.
                if (!favoritesStore.isFavorite(item.getVideoID())) {
                    item.setFavorite(true);
                    favoritesStore.addFavorite(item);
                    showToast("Added to favorites");
                    AppUtils.addFavoriteOnServer(item.getVideoID(), session.getUniqueKey());
                }
            }
        }
    }

    class RefreshStopRunnable implements Runnable {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(false);
        }
    }

    class LoadMoreRunnable implements Runnable {
        @Override
        public void run() {
            // After the placeholder is appended, its index is getItemCount() - 1, so 20 rows put
            // it at 19; the notify is posted so that it runs outside the scroll callback.
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Without a network no further page is requested, however far the list scrolls.
            if (AppUtils.isNetworkAvailable(activity)) {
                totalItems = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                layoutManager.findLastCompletelyVisibleItemPosition();
                if (!isLoading) {

                    if (totalItems <= (lastVisiblePosition + visibleThreshold)) {

                        Log.d("myTotal", "isLoading  " + String.valueOf(isLoading) + "   List size : " + videoList.size() + " TotalVid : " + totalVideos
                                + " ManagerTotalcount : " + totalItems);
                        // Once as many items are loaded as the server reported, e.g. 40 of 40,
                        // paging stops; before any total arrives, 0 makes this true as well.
                        if (videoList.size() >= totalVideos) {
                            isLoading = false;

                            return;
                        }

                        isLoading = true;

                        // The placeholder goes in before the request so the loading row shows
                        // during the wait; both onSuccess and onFailure take it out.
                        videoList.add(loadingPlaceholder);
                        recyclerView.post(new LoadMoreRunnable());
                        // page advances before loadVideos builds the path; the callback steps it
                        // back if the page does not arrive.
                        page += 1;
                        loadVideos();

                    }
                }

            }

        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Clears the list and reloads it from the first page
            isLoading = true;
            // isLoading was set just before this, so ScrollListener cannot start a parallel load
            // while the list is cleared and restarted.
            videoList.clear();
            // The adapter learns of the emptied list before the new request goes out.
            refreshList();
            page = 1;
            loadVideos();
        }

    }

    class VideoListCallback extends TextResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the refresh indicator and releases the loading flag. When nothing has been
            // loaded, it replaces the list with the retry views; else the list shows again, as
            // after a pull to refresh that loads.
            swipeRefresh.setRefreshing(false);
            isLoading = false;
            if (videoList.isEmpty()) {
                internetIcon.setVisibility(View.VISIBLE);
                internetLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Adds the loaded videos to the list and marks favorites;
         * on an unsuccessful response it moves on to the next page
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {

            // The placeholder is removed before parsing, so the loading row disappears whether or
            // not the page parses; the position notified is the getItemCount() read after the
            // removal.
            if (videoList.contains(loadingPlaceholder)) {
                videoList.remove(loadingPlaceholder);
                adapter.notifyItemRemoved(adapter.getItemCount());
            }

            try {
                JSONObject jsonObject = new JSONObject(AppUtils.decodeResponse(responseBody));

                String success = jsonObject.getString("success");
                // Compared case-sensitively, unlike registration: only exactly "true" adds videos,
                // and anything else steps page back so the next scroll asks for the same page
                // again.
                if (success.equals("true")) {
                    if (jsonObject.has("total_videos")) {
                        // If the key is absent, the total from the previous reply is kept.
                        totalVideos = jsonObject.getInt("total_videos");
                    }

                    //  check the favorite list, set favorite in each item

                    ArrayList<VideoItem> loadedVideoItems = AppUtils.parseVideos(jsonObject.getJSONArray("data"));
                    // Favorite ids are read once per page; when none are stored, the flagging loop
                    // is skipped.
                    ArrayList<String> favoriteVideoIds = favoritesStore.getFavoriteIds();
                    if (!favoriteVideoIds.isEmpty()) {
                        for (VideoItem videoItem : loadedVideoItems) {
                            if (favoriteVideoIds.contains(videoItem.getVideoID())) {
                                Log.d("myFav", videoItem.getVideoID());
                                videoItem.setFavorite(true);
                            }
                        }
                    }

                    // New items go after the existing ones, so pages build up in order.
                    videoList.addAll(loadedVideoItems);
                    System.out.println("Robin............................." + videoList.toString());
                    System.out.println("Robin............................." + videoList.size());
                    refreshList();
                } else {
                    page -= 1;


                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable page is asked for again, as a refused one.
                page -= 1;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            error.printStackTrace();
            // A failed page 1 leaves page at 0, and both the retry icon and pull to refresh reset
            // it to 1; a failed later page, say 3, goes back to 2, so the next scroll asks for 3
            // again.
            page -= 1;
            if (videoList.contains(loadingPlaceholder)) {
                videoList.remove(loadingPlaceholder);
                adapter.notifyItemRemoved(adapter.getItemCount());
            }
        }
    }

}
