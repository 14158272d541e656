// Stand-in for Facebook Audience Network's AdChoicesView: the AdChoices mark of a native ad,
// which the screens add in code. Here a plain, empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * The ad and the expandable flag shape the real mark; the plain view uses neither.
     */
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
