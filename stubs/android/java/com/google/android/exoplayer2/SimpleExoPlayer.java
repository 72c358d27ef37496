// Stand-in for the pre-2.12 ExoPlayer API (com.google.android.exoplayer2), written from the app's calls: called members only, no real playback.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player without decoding. prepare() goes IDLE -> BUFFERING -> READY; while READY and playWhenReady
 * the position advances with SystemClock.uptimeMillis(); after NOMINAL_DURATION_MS of play it goes to
 * ENDED. A seek from ENDED goes back to READY. Events reach listeners through the main Looper.
 */
public class SimpleExoPlayer implements Player {
    /** Every prepared source is taken to last this long, as nothing is decoded. */
    static final long NOMINAL_DURATION_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            freezePosition();
            positionMs = NOMINAL_DURATION_MS;
            setState(STATE_ENDED);
        }
    };

    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionSince = SystemClock.uptimeMillis();
    private float volume = 1f;
    private boolean released;

    public void addListener(EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        freezePosition();
        positionMs = 0;
        setState(STATE_BUFFERING);
        // READY arrives on the next main-thread message whatever the source holds, whereas
        // ExoPlayer reaches READY only after loading enough media, or reports a failure through
        // onPlayerError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && state == STATE_BUFFERING && SimpleExoPlayer.this.mediaSource != null) {
                    setState(STATE_READY);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        report(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getContentPosition() {
        if (!isAdvancing()) {
            return positionMs;
        }
        return Math.min(NOMINAL_DURATION_MS, positionMs + SystemClock.uptimeMillis() - positionSince);
    }

    public void seekTo(long positionMs) {
        freezePosition();
        this.positionMs = Math.max(0, Math.min(positionMs, NOMINAL_DURATION_MS));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                    l.onSeekProcessed();
                }
            }
        });
        if (state == STATE_ENDED && this.positionMs < NOMINAL_DURATION_MS) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    /**
     * The volume is only stored and nothing reads it, whereas in ExoPlayer it scales the audio
     * output.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void stop() {
        freezePosition();
        mediaSource = null;
        positionMs = 0;
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        released = true;
        mediaSource = null;
        state = STATE_IDLE;
        listeners.clear();
    }

    private boolean isAdvancing() {
        return state == STATE_READY && playWhenReady;
    }

    private void freezePosition() {
        positionMs = getContentPosition();
        positionSince = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        freezePosition();
        state = newState;
        scheduleEnd();
        report(playWhenReady, newState);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (isAdvancing()) {
            handler.postDelayed(endTask, NOMINAL_DURATION_MS - positionMs);
        }
    }

    private void report(final boolean playWhenReady, final int playbackState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (EventListener l : listeners) {
                    l.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
