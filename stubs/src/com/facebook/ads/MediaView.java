// Stand-in for Facebook Audience Network's MediaView: where a native ad's image or video goes.
// Here a plain, empty view for the layouts.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
