// Stand-in for Facebook Audience Network's InterstitialAd: a full-screen ad that always loads,
// on the main thread, and shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The placement id names an ad slot at the ad service, which the stand-in does not reach.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded and answers onAdLoaded(this) on the main thread, to the listener set at
     * that time.
     */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
    }

    /**
     * Shows nothing; true says the ad was taken for showing.
     */
    public boolean show() {
        // Unlike the SDK, which then calls onInterstitialDisplayed and later
        // onInterstitialDismissed, no callback follows here, so code waiting for the dismissal
        // never hears of it.
        return true;
    }
}
