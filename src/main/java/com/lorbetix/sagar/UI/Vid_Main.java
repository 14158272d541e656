/*
 * Hosts two video lists in a pager driven by a bottom navigation bar, plus a full-screen ad and a
 * banner ad. onCreate builds the toolbar and the listeners, starts both ads and updates two launch
 * counters in AppPrefs. It then either registers the device with the server or, when a unique key
 * is already stored, sets up the pager directly. Registration sends device details through
 * AppUtils.callApi, and only a successful reply leads to setupViewPager, so the pager has no
 * adapter until then. The bottom bar and the pager keep each other in step through their
 * listeners, and the go-to-top button forwards to the fragment on the current page.
 */
package com.lorbetix.sagar.UI;

import cz.msebera.android.httpclient.Header;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextResponseHandler;
import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.fragment.VideoListFragment;
import com.lorbetix.sagar.utility.ActionCallback;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.BottomViewPager.BNVN;
import com.lorbetix.sagar.utility.DeviceIdProvider;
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

public class Vid_Main extends BaseActivity {

    private ViewPager viewPager;
    private FloatingActionButton goToTopButton;
    /**
     * Selecting an item moves the pager, and a page change selects the matching item back; both
     * listeners are set in onCreate.
     */
    private BNVN bottomNav;
    private View bottomBarContainer;
    private int pageIndex = 0;
    private boolean registerPending = false;
    /**
     * Created first thing in onCreate, before anything below reads it; onStart also reads the
     * points from it.
     */
    AppPrefs prefs;
    /**
     * Hidden in onCreate, yet its text is still refreshed on each onStart.
     */
    private TextView pointsView;
    /**
     * Set by buildRegisterParams and read by the registration success handler, which stores it. It
     * stays null when a key was already stored and no registration runs.
     */
    String uniqueKey;
    private TextView titleView;
    private Toolbar toolbar;
    // Banner Ads
    private NativeBannerAd nativeBannerAd;
    /**
     * Held in a field only so onDestroy can release it.
     */
    private InterstitialAd interstitialAd;
    private RelativeLayout adContainer;
    private LinearLayout adView;

    /**
     * Called only from the banner's load callback. It inflates the banner layout into the
     * AdmobFBBanner container, fills the advertiser texts and registers the title and the
     * call-to-action button for clicks.
     */
    private void bindNativeAd(NativeBannerAd nativeBannerAd) {

        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        adContainer = findViewById(R.id.AdmobFBBanner);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);


        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    /**
     * Sets the pager's adapter once a key is stored, so the pages fetch with it. With an
     * offscreen limit of 3 and only two pages, both pages stay alive.
     */
    private void setupViewPager() {
        // A new adapter is built on each call, and the page fragments come from its getItem.
        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);

        goToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instantiateItem returns the fragment the manager already holds for that
                // position, or builds one through getItem. Each page fragment must implement
                // ActionCallback for this cast to succeed.
                ActionCallback fragment = (ActionCallback) adapter.instantiateItem(
                        viewPager, viewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.onAction();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, sends the device details and waits for the reply.
     * onFinish dismisses the dialog after either success or failure, and each failure path ends in
     * the same toast with the pager left without an adapter.
     */
    private void registerDevice() {
        // Must run before the request is sent, so uniqueKey is already filled when onSuccess
        // stores it.
        RequestParams params = buildRegisterParams();
        Log.d("myParams", params.toString());
        final Dialog progressDialog = new Dialog(this);
        progressDialog.setTitle("Registering device");
        progressDialog.setCancelable(false);
        progressDialog.show();
        AppUtils.callApi("registerUser", params, new TextResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // A reply that is empty after trimming, including one of only whitespace, counts
                // as a failure.
                responseBody = responseBody.trim();
                if (responseBody.equals("")) {
                    showToast("Failed to register device please try again");
                    return;
                }
                try {
                    // The body goes through AppUtils.decodeResponse before JSON parsing. "success" must
                    // equal "true", ignoring case. Bad JSON or a missing key fails like "false".
                    JSONObject object = new JSONObject(AppUtils.decodeResponse(responseBody));
                    if (object.getString("success").equalsIgnoreCase("true")) {
                        // The key saved here is the one buildRegisterParams produced.
                        sessionManager.setUniqueKey(uniqueKey);
                        setupViewPager();
                    } else showToast("Failed to register device please try again");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed to register device please try again");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed to register device please try again");
            }
        });
    }

    /**
     * Collects four form fields: the id from DeviceIdProvider, Build.MODEL, the OS release string
     * and the package versionName. As a side effect it sets the uniqueKey field, which the
     * registration success handler later stores.
     */
    private RequestParams buildRegisterParams() {
        RequestParams params = new RequestParams();
        uniqueKey = DeviceIdProvider.getDeviceId(this);
        String deviceName = Build.MODEL;
        String deviceOS = Build.VERSION.RELEASE;

        // Stays null if the package lookup fails, and is sent that way.
        String versionName = null;
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("UniqueKey",uniqueKey);
        params.put("DeviceName",deviceName);
        params.put("OS",deviceOS);
        params.put("AppVersion", versionName);
        System.out.println("VideoData......................" + params.toString());
        return params;
    }

    /**
     * Shows the full-screen ad as soon as it loads, but only if it reports loaded and not
     * invalidated. The field copy lets onDestroy release it.
     */
    private void loadInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.fb_full_screen));
        this.interstitialAd = interstitialAd;
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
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
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Do not show an expired or invalidated ad.
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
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

        interstitialAd.loadAd();
    }

    private void loadNativeBannerAd() {

        // Clears the banner container first, so a repeat call does not leave an old banner beside
        // the new one. If adContainer is still null, the exception is caught and loading goes on.
        try {
            adContainer.removeAllViews();
        } catch (Exception e) {

        }

        // Replacing the field makes the onAdLoaded identity check drop callbacks from any earlier
        // banner.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));


        // Set a listener to get notified when the ad was loaded.
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for an ad that is no longer the current one
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                bindNativeAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avm);
        prefs = new AppPrefs(this);
        // Banner Ad Container
        adContainer = findViewById(R.id.AdmobFBBanner);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above. The up arrow is handled in
        // onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow_back);
        pointsView = (TextView) findViewById(R.id.btnPoint);
        // Formats with digit grouping and two decimals, so 1234.5 shows as 1,234.50 in an English
        // locale.
        pointsView.setText(String.format("%,.2f", prefs.getPoints()));
        pointsView.setVisibility(View.GONE);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleView.setText("Video Status");

        viewPager = (ViewPager) findViewById(R.id.pagerHome);

        bottomNav = (BNVN) findViewById(R.id.navigationnavigation);
        bottomNav.setOnNavigationItemSelectedListener(
                new BNVN.OnItemSelectedListener() {
                    @Override
                    public boolean onItemSelected(MenuItem item) {
                        // Only the two known ids move the pager, and any other id returns false.
                        switch (item.getItemId()) {
                            case R.id.navigation_latest:
                                viewPager.setCurrentItem(0);
                                return true;
                            case R.id.navigation_catgory:
                                viewPager.setCurrentItem(1);
                                return true;
                        }
                        return false;
                    }
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the toolbar title and the bottom bar matched to the page after a swipe.
                if (position == 0) {
                    titleView.setText("Popular");
                    bottomNav.setSelectedItemId(R.id.navigation_latest);
                }
                if (position == 1) {
                    titleView.setText("Trending");
                    bottomNav.setSelectedItemId(R.id.navigation_catgory);
                }
            }
        });

        // Both ads start loading before registration or the pager, whichever branch runs below.
        loadInterstitialAd();

        loadNativeBannerAd();

        bottomBarContainer = findViewById(R.id.layoutBottomBarContainer);
        goToTopButton = (FloatingActionButton) findViewById(R.id.fabGoToTop);

        // Counts launches up to a cap. A stored 11 becomes 12 and is saved, while 12 or more is
        // left as it is.
        int appCount = prefs.getHeaderAppCount();
        if (appCount <= 11) {
            appCount++;
            prefs.setHeaderAppCount(appCount);
        }

        // Records the first-launch time only once, because any later launch sees a nonzero value
        // and leaves it.
        long appCountStart = prefs.getDateCountRater();
        if (appCountStart == 0) {
            prefs.setDateCountRater(System.currentTimeMillis());
        }

        // An empty stored key means the device is not registered yet, so the pager waits for the
        // server reply; otherwise it is set up at once.
        if (prefs.getUniqueKey().equals("")) {
            registerDevice();
        } else {
            Log.d("myUniqueKey", prefs.getUniqueKey());
            setupViewPager();
        }
    }

    /**
     * getItem maps position 0 to list type 0 and position 1 to list type 1.
     */
    private class VideoPagerAdapter extends FragmentPagerAdapter {

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return VideoListFragment.newInstance(0);
                    case 1:
                        return VideoListFragment.newInstance(1);
                    case 2:
                        return VideoListFragment.newInstance(3);
                }
                return null;
            }

            @Override
            public int getCount() {
                // ViewPager only requests positions below this count, so only pages 0 and 1 are
                // built, matching the two bottom bar items.
                return 2;
            }
        }

    @Override
    protected void onDestroy() {
        // Cancels downloads, resets the AppUtils ad counters and releases the ads before the
        // activity is torn down.
        DownloadManager.cancelAll(this);
        AppUtils.interstitialCount = 0;
        AppUtils.nativeCount = 0;
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and acts as the back button, and other
     * items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the points text each time the screen starts, so a value changed in AppPrefs
        // while away shows on return.
        pointsView.setText(String.format("%,.2f", prefs.getPoints()));
    }
}
