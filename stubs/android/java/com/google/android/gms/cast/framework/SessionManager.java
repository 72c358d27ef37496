// Stand-in for the Google Cast sender framework (play-services-cast-framework), written from the app's calls: called members only. The served framework needs the Cast module of Google Play services, which no served package holds. A cast session follows the media route picked with the cast button (androidx MediaRouter); no receiver is contacted.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts a cast session when a cast route is selected (the cast button's chooser) and ends it when the route is
 * unselected; tells the listeners of each step.
 */
public class SessionManager {
    private final CopyOnWriteArrayList<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
    /** Held here: the media router keeps its routers only weakly, and a collected one tells nobody. */
    private final MediaRouter router;
    private CastSession current;

    SessionManager(Context context, MediaRouteSelector selector) {
        router = MediaRouter.getInstance(context);
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                start(route.getId());
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                end();
            }
        });
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.addIfAbsent(listener);
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.addIfAbsent(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    @SuppressWarnings("unchecked")
    private void start(String routeId) {
        end();
        CastSession session = new CastSession(routeId);
        for (SessionManagerListener l : listeners) l.onSessionStarting(session);
        session.setConnected(true);
        current = session;
        for (SessionManagerListener l : listeners) l.onSessionStarted(session, routeId);
    }

    @SuppressWarnings("unchecked")
    private void end() {
        CastSession session = current;
        if (session == null) {
            return;
        }
        for (SessionManagerListener l : listeners) l.onSessionEnding(session);
        session.getRemoteMediaClient().stop();
        session.setConnected(false);
        current = null;
        for (SessionManagerListener l : listeners) l.onSessionEnded(session, 0);
    }
}
