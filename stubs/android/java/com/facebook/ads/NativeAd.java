// Stand-in for the Facebook Audience Network ads API (com.facebook.ads), written from the app's calls: called members only; no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Never reached in the stand-in, since no ad loads. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
