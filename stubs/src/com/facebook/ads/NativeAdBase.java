// Stand-in for Facebook Audience Network's NativeAdBase: what NativeAd and NativeBannerAd share.
// Loading always succeeds on the main thread, and the ad's texts are plain placeholder words.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers onAdLoaded(this) on the main thread, to the listener set at that time.
     */
    public void loadAd() {
        // Only onAdLoaded follows in this stub; the SDK also calls onMediaDownloaded once the
        // media is fetched, and onError when no ad comes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getAdSocialContext() {
        return "Sponsored content";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Drops the views kept by the last registerViewForInteraction.
     */
    public void unregisterView() {
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        listener = null;
        unregisterView();
    }

    /**
     * Replaces the kept views with the given ones.
     */
    void keepViews(List<View> views) {
        registeredViews.clear();
        registeredViews.addAll(views);
    }
}
