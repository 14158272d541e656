// Stand-in for Facebook Audience Network's NativeAd: a native ad with a media view and a body
// text, which always loads and holds placeholder texts (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {

    /**
     * The placement id names an ad slot at the ad service, which the stand-in does not reach.
     */
    public NativeAd(Context context, String placementId) {
    }

    public String getAdBodyText() {
        return "An ad stands here.";
    }

    /**
     * Keeps the ad's views until unregisterView or the next registration.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        // Only kept in this stub; the SDK also wires clicks and impressions, calling onAdClicked
        // and onLoggingImpression.
        List<View> views = new ArrayList<>(clickableViews);
        views.add(adView);
        views.add(mediaView);
        views.add(iconView);
        keepViews(views);
    }
}
