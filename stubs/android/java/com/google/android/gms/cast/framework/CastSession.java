// Stand-in for the Google Cast sender framework (play-services-cast-framework), written from the app's calls: called members only. The served framework needs the Cast module of Google Play services, which no served package holds. A cast session follows the media route picked with the cast button (androidx MediaRouter); no receiver is contacted.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId) {
        super(sessionId);
    }

    /** The device's player, or null while not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }
}
