// Stand-in for the Google Cast sender framework (play-services-cast-framework), written from the app's calls: called members only. The served framework needs the Cast module of Google Play services, which no served package holds. A cast session follows the media route picked with the cast button (androidx MediaRouter); no receiver is contacted.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/** One per application: the route selector of cast devices and the session manager. */
public class CastContext {
    private static CastContext instance;

    private final Context context;
    private final MediaRouteSelector selector;
    private final SessionManager sessionManager;

    private CastContext(Context context) {
        this.context = context;
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build();
        sessionManager = new SessionManager(context, selector);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CastContext(app);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The routes the cast button offers. */
    public MediaRouteSelector getMergedSelector() {
        return selector;
    }
}
