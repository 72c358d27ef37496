// Stand-in for the Facebook Audience Network ads API (com.facebook.ads), written from the app's calls: called members only; no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The "ad choices" badge; empty. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, ViewGroup adLayout) {
        super(context);
    }
}
