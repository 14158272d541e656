/*
 * Shows a dashboard of seven icons, each routed through onClick to its own screen, plus a native
 * ad that onStart reloads into the nNativeBanner container whenever the screen comes to the
 * foreground. The trending path depends on state shared through the static AppPrefs session.
 * registerUser builds params, which also records the device id in uniqueKey, and sends them with
 * AppUtils.callApi. RegisterCallback stores that same uniqueKey in the session only on a
 * successful reply, so later taps go straight to BOFU. onDestroy releases whichever ad was
 * requested last.
 */
package com.lorbetix.sagar.UI;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextResponseHandler;
import com.lorbetix.sagar.R;
import com.lorbetix.sagar.animation.AnimationHelper;
import com.lorbetix.sagar.utility.AppPrefs;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.DeviceIdProvider;
import com.lorbetix.sagar.utility.ShareUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Dashboard screen. Each icon bounces and then opens its screen. The trending icon opens BOFU once
 * a unique key has been stored; until then it sends a registration request, and opens BOFU when
 * that succeeds.
 */
public class BABARamdev extends AppCompatActivity implements View.OnClickListener {
    public static int defaultPage = 1;
    public static int defaultCount = 1;
    /**
     * Static, so every instance shares one preferences wrapper; each onCreate replaces it with one
     * built on the newest screen.
     */
    protected static AppPrefs session;
    ImageView coinIcon, settingIcon, videoStatusIcon, trendingIcon, downloadIcon, shareIcon, rateUsIcon;
    Activity activity;
    /**
     * Set by buildRegistrationParams before the request leaves and read by RegisterCallback on
     * success, so the key saved is the one that was sent; it stays null until the first
     * registration attempt.
     */
    private String uniqueKey;
    /**
     * Holds the latest ad request; both loadNativeAd and onDestroy destroy whatever it holds.
     */
    private NativeAd nativeAd;

    /**
     * Registers this device with the server.
     */
    private void registerUser() {
        // The params must be built before the call, because building them fills uniqueKey, which
        // the callback later persists.
        RequestParams params = buildRegistrationParams();
        Log.d("myParams", params.toString());
        // The reply is handled asynchronously by RegisterCallback; this method returns at once and
        // leaves opening BOFU to that callback.
        AppUtils.callApi("registerUser", params, new RegisterCallback());
    }

    /**
     * Builds the device registration params
     */
    private RequestParams buildRegistrationParams() {
        RequestParams params = new RequestParams();
        // 1-Setting a Unique Key
        uniqueKey = DeviceIdProvider.getDeviceId(activity);
        // 2-Setting a Device Name
        String deviceName = Build.MODEL;
        // 3-Setting a OS version
        String deviceVersion = Build.VERSION.RELEASE;
        // AppVersion is the package's version name, as Vid_Main sends it.
        String appVersion = null;
        try {
            // versionName comes from the installed package; if the lookup throws, appVersion stays
            // null and the put below is still reached with null.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Four fields make up the registration body; UniqueKey is the same value the callback
        // stores on success.
        params.put("UniqueKey", uniqueKey);
        params.put("DeviceName", deviceName);
        params.put("OS", deviceVersion);
        params.put("AppVersion", appVersion);
        return params;
    }

    private void loadNativeAd() {
        // Runs from onStart, so each return to the foreground requests a new ad and replaces the
        // field, releasing the ad it held.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the ad the field holds is shown; an earlier request's callback is ignored.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Create native UI using the ad metadata.
                LinearLayout adContainer = findViewById(R.id.nNativeBanner);
                // Clears the previous ad's views so that repeated loads replace the old ad instead
                // of stacking in the container.
                adContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(BABARamdev.this);

                LinearLayout adView;
                AdIconView nativeAdIconView;
                TextView nativeAdTitle;
                MediaView nativeAdMedia;
                TextView nativeAdSocialContext;
                TextView nativeAdBody;
                TextView sponsoredLabel;
                Button nativeAdCallToAction;

                // Passing false returns the inflated LinearLayout itself, which the cast needs;
                // the addView on the next line attaches it.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, adContainer, false);
                adContainer.addView(adView);

                nativeAdIconView = adView.findViewById(R.id.native_ad_icon);
                nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                nativeAdBody = adView.findViewById(R.id.native_ad_body);
                sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and button are registered as clickable; the media and icon views
                // are handed over separately for the SDK to fill.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIconView, clickableViews);


            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }
    @Override
    public void onClick(View v) {
        // Stays null only on the default path, which returns before startActivity.
        Intent intent = null;
        int viewId = v.getId();


        switch (viewId) {
            case R.id.ivCoin:
                AnimationHelper.startBounceAnimation(coinIcon);
                intent = new Intent(activity, RokdakaroActivty.class);
                break;
            case R.id.ivSetting:
                AnimationHelper.startBounceAnimation(settingIcon);
                intent = new Intent(activity, Kejrival.class);
                break;
            case R.id.ivVideoStatus:
                AnimationHelper.startBounceAnimation(videoStatusIcon);
                intent = new Intent(activity, Vid_Main.class);
                break;
            case R.id.ivTrending:
                AnimationHelper.startBounceAnimation(trendingIcon);
                // An empty stored key sends a registration request instead of opening BOFU. After
                // a "true" response the callback opens BOFU.
                if (session.getUniqueKey().equals("")) {
                    registerUser();
                    return;
                }
                intent = new Intent(activity, BOFU.class);
                break;
            case R.id.ivDownload:
                AnimationHelper.startBounceAnimation(downloadIcon);

                intent = new Intent(activity, Gandhibapu.class);

                break;
            case R.id.ivShare:
                AnimationHelper.startBounceAnimation(shareIcon);
                intent = new Intent(activity, IEA.class);
                break;
            case R.id.ivRateUs:
                AnimationHelper.startBounceAnimation(rateUsIcon);
                intent = new Intent(activity, RRA.class);
                break;

            default:
                return;
        }
        // Reached only when a case has set intent; an unknown view id or an unregistered trending
        // tap has already returned.
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n_dash_board);
        activity = this;
        session = new AppPrefs(activity);
        // The share prompt appears on each creation for as long as AppPrefs reports it as not yet
        // shown.
        if (!session.isPromptShown()) {
            ShareUtils.showPrompt(activity);
        }
        coinIcon = findViewById(R.id.ivCoin);
        settingIcon = findViewById(R.id.ivSetting);
        videoStatusIcon = findViewById(R.id.ivVideoStatus);
        trendingIcon = findViewById(R.id.ivTrending);
        downloadIcon = findViewById(R.id.ivDownload);
        shareIcon = findViewById(R.id.ivShare);
        rateUsIcon = findViewById(R.id.ivRateUs);


        coinIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        videoStatusIcon.setOnClickListener(this);
        trendingIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        rateUsIcon.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        // The ad drops its listener, which holds this screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs on the response handler's callbacks and reaches the outer activity and uniqueKey
     * fields; every failure path shows the same toast text.
     */
    class RegisterCallback extends TextResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            // Trimmed first so that a reply made only of whitespace counts as empty and gets the
            // failure toast.
            String response = responseBody.trim();
            if (response.equals("")) {
                Toast.makeText(activity, "Failed to register device please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The body passes through AppUtils.decodeResponse before it is parsed as JSON.
                JSONObject root = new JSONObject(AppUtils.decodeResponse(response));
                String message = root.getString("success");
                // Compared ignoring case, so "TRUE" or "True" also registers; any other value,
                // such as "false", only shows the toast and leaves the session key empty for a
                // later retry.
                if (message.equalsIgnoreCase("true")) {
                    // Persisting the key is what makes the next trending tap skip registration.
                    session.setUniqueKey(uniqueKey);
                    startActivity(new Intent(activity, BOFU.class));
                } else {
                    Toast.makeText(activity, "Failed to register device please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A JSON error or a missing "success" key fails like "false".
                e.printStackTrace();
                Toast.makeText(activity, "Failed to register device please try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            // Network or HTTP errors leave the stored key untouched, so the next trending tap
            // sends the request again.
            error.printStackTrace();
            Toast.makeText(activity, "Failed to register device please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
