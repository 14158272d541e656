/*
 * Plays one local video and lets the user share it, with a banner ad and a full-screen ad loaded
 * alongside. onCreate takes the video path from the launching intent or from the saved state,
 * starts both ad loads, wires the back icon and the three floating buttons, and then hands the
 * path to the player. Playback begins in onPrepared, once the player reports the source ready. The
 * share button only toggles the other two buttons through toggleFabMenu, and those two build their
 * share intents from the same videoPath field. The banner is bound into its container only when
 * its load callback fires, and onDestroy releases both ad objects.
 */
package com.lorbetix.sagar.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.ShareUtils;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VSP extends AppCompatActivity implements OnPreparedListener {

    /**
     * Opens and closes the two share buttons below rather than sharing anything itself.
     */
    FloatingActionButton shareButton;
    /**
     * Shares the video through one fixed target package, while moreButton opens the general share
     * chooser.
     */
    FloatingActionButton whatsAppButton;
    FloatingActionButton moreButton;
    /**
     * Absolute path of the video file, set in onCreate and saved in onSaveInstanceState. It feeds
     * the player and both share intents, and it is null when the launching intent has no extras.
     */
    String videoPath;
    /**
     * Loaded once in onCreate and reused on every toggle, and both side buttons run the same
     * animation together.
     */
    private Animation showAnim, hideAnim;
    /**
     * Starts false, so the first tap on shareButton opens the menu.
     */
    private boolean menuOpen;
    // Banner Ads
    private NativeBannerAd bannerAd;
    /**
     * Held in a field only so onDestroy can release it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Looked up and filled in bindNativeAd, not in onCreate.
     */
    private RelativeLayout adContainer;
    private LinearLayout nativeAdView;

    /**
     * Builds the EXTRA_TEXT for both share intents: the localized share_text string, a colon, a
     * line break and a store link for a fixed application id.
     */
    public static String getShareText(Context context, String string) {
        return context.getString(R.string.share_text) + ":\n" + "https://play.google.com/store/apps/details?id=" + "com.example.statusapp";
    }

    /**
     * Called only from the banner's load callback. It inflates the banner layout into its
     * container, fills in the advertiser texts and registers the title and the call-to-action
     * button as the click targets.
     */
    private void bindNativeAd(NativeBannerAd nativeBannerAd) {

        // Detaches the ad from any earlier view, so the registration at the end of this method
        // starts fresh.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        adContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(VSP.this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(VSP.this, nativeBannerAd, true);
        // Index 0 places the AdChoices icon before any child already in that container.
        adChoicesContainer.addView(adChoicesView, 0);


        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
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
                nativeAdView, nativeAdIconView, clickableViews);

    }

    /**
     * Player bound in onCreate. Both playVideo and onPrepared need it assigned first.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, including the lookups in
        // bindNativeAd.
        setContentView(R.layout.avsp);

        // On first creation the path comes from the intent extras, and missing extras leave
        // videoPath null. After recreation it is read back from the saved state bundle.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            videoPath = extras == null ? null : extras.getString("video_id");
        } else {
            // The path is saved with putString and read back with getSerializable, which works
            // because a String is Serializable.
            videoPath = (String) savedInstanceState.getSerializable("video_id");
        }
        // Any exception while creating or requesting the ads is printed and ignored, so the screen
        // still goes on to set up the player.
        try {
            loadInterstitialAd();

            loadNativeBannerAd();
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
        Log.e("video_id", "f" + videoPath);
        ImageView icBack = findViewById(R.id.ic_back);
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must be assigned before playVideo runs at the end of onCreate.
        videoView = (VideoView) findViewById(R.id.mVideoView);

        showAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        hideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        shareButton = (FloatingActionButton) findViewById(R.id.fbtnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu();
            }
        });
        moreButton = (FloatingActionButton) findViewById(R.id.fbtnMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system chooser with every app that accepts a video.
                shareVideo(VSP.this, videoPath, getString(R.string.app_name));

            }
        });

        whatsAppButton = (FloatingActionButton) findViewById(R.id.fbtnWhatsApp);

        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions are swallowed, so a failed tap leaves the screen unchanged.
                try {
                    shareVideoVia(VSP.this, videoPath, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {

                }
            }
        });

        // Runs last, so every view and listener above is already in place.
        playVideo(videoPath);
    }

    /**
     * Points the player at the path and registers this activity as its prepared listener; playback
     * itself starts in onPrepared. Any exception is logged and the screen stays without video.
     */
    private void playVideo(String videoPath) {
        try {
            videoView.setVideoPath(videoPath);
            videoView.requestFocus();
            videoView.setOnPreparedListener(this);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    private void loadNativeBannerAd() {
        // The field is assigned before loadAd, so the identity check in onAdLoaded can match the
        // loaded ad against it.
        bannerAd = new NativeBannerAd(this, getString(R.string.fb_nativeBanner));


        // Set a listener to get notified when the ad was loaded.
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for an ad that is no longer the current one
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                bindNativeAd(bannerAd);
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
        bannerAd.loadAd();

    }

    /**
     * The ad object is captured by its listener, and kept so onDestroy can release it. It is shown
     * as soon as loading completes, unless the screen has been destroyed by then.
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

        // The request goes out only after the listener is attached, so the load callback cannot be
        // missed.
        interstitialAd.loadAd();
    }

    public void shareVideo(Activity context, String videoPath, String name) {
        try {
            String appName = "" + context.getString(R.string.app_name);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + getShareText(context, appName));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" + context.getString(R.string.app_name));
            shareIntent.setType("video/*");


            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "send"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same intent as shareVideo, but first passes it with apkName to
     * ShareUtils.setTargetPackage before the chooser opens.
     */
    public void shareVideoVia(Activity context, String videoPath, String name, String apkName) {
        try {
            String appName = "" + context.getString(R.string.app_name);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + getShareText(context, appName));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" + context.getString(R.string.app_name));
            shareIntent.setType("video/*");


            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ShareUtils.setTargetPackage(context, shareIntent, apkName);
            startActivity(Intent.createChooser(shareIntent, "send"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // The ads drop their listeners, so neither keeps this screen nor shows after it.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the path under the same key that onCreate reads back after recreation.
        outState.putString("video_id", videoPath);
    }

    @Override
    public void onPrepared() {
        // Starts playback as soon as the player reports the source prepared, with no user action
        // needed.
        videoView.start();
    }

    /**
     * Each call flips menuOpen. Opening swaps the share icon for a close icon, plays the show
     * animation on both side buttons and makes them clickable, and closing reverses all three
     * steps.
     */
    public void toggleFabMenu() {
        if (menuOpen) {
            shareButton.setImageResource(R.drawable.share);
            whatsAppButton.startAnimation(hideAnim);
            moreButton.startAnimation(hideAnim);
            whatsAppButton.setClickable(false);
            moreButton.setClickable(false);
            menuOpen = false;
        } else {
            shareButton.setImageResource(R.drawable.ic_close);
            whatsAppButton.startAnimation(showAnim);
            moreButton.startAnimation(showAnim);
            whatsAppButton.setClickable(true);
            moreButton.setClickable(true);
            menuOpen = true;
        }
    }
}
