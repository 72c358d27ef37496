// Stand-in for the Google Cast sender framework (play-services-cast-framework), written from the app's calls: called members only. The served framework needs the Cast module of Google Play services, which no served package holds. A cast session follows the media route picked with the cast button (androidx MediaRouter); no receiver is contacted.
package com.google.android.gms.cast.framework;

/** A connection to a device, named by its route. */
public abstract class Session {
    private final String sessionId;
    private boolean connected;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
