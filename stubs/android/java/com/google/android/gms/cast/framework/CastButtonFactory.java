// Stand-in for the Google Cast sender framework (play-services-cast-framework), written from the app's calls: called members only. The served framework needs the Cast module of Google Play services, which no served package holds. A cast session follows the media route picked with the cast button (androidx MediaRouter); no receiver is contacted.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** Makes the button offer the cast devices; a layout without a button passes null. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        if (mediaRouteButton != null) {
            mediaRouteButton.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        }
    }
}
