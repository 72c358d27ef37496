// Stand-in for the cast extension of the pre-2.12 ExoPlayer API (com.google.android.exoplayer2.ext.cast), written from the app's calls: called members only. A loaded item is handed to the cast session's player.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the cast context's sessions and tells the app when a cast session becomes available or
 * goes away; a loaded item plays on the connected session's RemoteMediaClient.
 */
public class CastPlayer {
    /** Told when a cast session starts or resumes, and when it ends or is suspended. */
    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    private final SessionManager sessionManager;
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private SessionAvailabilityListener availabilityListener;

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            available(true);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            available(false);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            available(true);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            available(false);
        }
    };

    public CastPlayer(CastContext castContext) {
        sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        availabilityListener = listener;
    }

    /** Replaces the queue with the one item, to start at positionMs. */
    public void loadItem(MediaQueueItem item, long positionMs) {
        queue.clear();
        queue.add(item);
        CastSession session = sessionManager.getCurrentCastSession();
        if (item != null && session != null && session.isConnected()) {
            session.getRemoteMediaClient().queueLoad(new MediaQueueItem[]{item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, positionMs, null);
        }
    }

    /** Removes the queue entry at the given index, if there is one. */
    public void removeItem(int index) {
        if (index >= 0 && index < queue.size()) {
            queue.remove(index);
        }
    }

    public void release() {
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        availabilityListener = null;
        queue.clear();
    }

    private void available(boolean isAvailable) {
        if (availabilityListener == null) {
            return;
        }
        if (isAvailable) {
            availabilityListener.onCastSessionAvailable();
        } else {
            availabilityListener.onCastSessionUnavailable();
        }
    }
}
