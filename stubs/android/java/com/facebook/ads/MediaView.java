// Stand-in for the Facebook Audience Network ads API (com.facebook.ads), written from the app's calls: called members only; no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Ad image/video slot in the ad row layout; stays empty. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
