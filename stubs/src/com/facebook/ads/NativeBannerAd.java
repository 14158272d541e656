// Stand-in for Facebook Audience Network's NativeBannerAd: a small native ad with an icon and no
// media, which always loads and holds placeholder texts (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    /**
     * The placement id names an ad slot at the ad service, which the stand-in does not reach.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Keeps the ad's views until unregisterView or the next registration.
     */
    public void registerViewForInteraction(View adView, AdIconView iconView,
                                           List<View> clickableViews) {
        // Only kept in this stub; the SDK also wires clicks and impressions to the listener.
        List<View> views = new ArrayList<>(clickableViews);
        views.add(adView);
        views.add(iconView);
        keepViews(views);
    }
}
