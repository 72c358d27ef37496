// Stand-in for the Google Cast sender framework (play-services-cast-framework), written from the app's calls: called members only. The served framework needs the Cast module of Google Play services, which no served package holds. A cast session follows the media route picked with the cast button (androidx MediaRouter); no receiver is contacted.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's player as the sender sees it: a loaded item plays for NOMINAL_DURATION_MS (nothing is decoded), then
 * the player is idle with reason "finished". Status changes reach the callbacks through the main Looper.
 */
public class RemoteMediaClient {
    /** Every loaded item is taken to last this long. */
    static final long NOMINAL_DURATION_MS = 30000;

    /** Told when the player's status changes. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        }
    };
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;

    public void registerCallback(Callback callback) {
        callbacks.addIfAbsent(callback);
    }

    /** Plays items[startIndex] from playPosition. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        handler.removeCallbacks(finish);
        setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        handler.postDelayed(finish, Math.max(0, NOMINAL_DURATION_MS - playPosition));
    }

    /** The session ends: the player stops and tells nobody any more. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_INTERRUPTED;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    private void setStatus(int state, int reason) {
        playerState = state;
        idleReason = reason;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback c : callbacks) c.onStatusUpdated();
            }
        });
    }
}
