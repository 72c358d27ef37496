// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written from the app's calls: called members only, no real playback.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The player's view. initialize() reports success through the main Looper with a player that only
 * records what it is asked to do (cued video, fullscreen flags, listener).
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new RecordingPlayer(), false);
            }
        });
    }

    private static class RecordingPlayer implements YouTubePlayer {
        private int controlFlags;
        private OnFullscreenListener fullscreenListener;
        private String cuedVideoId;
        private boolean released;

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            controlFlags |= controlFlag;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            cuedVideoId = videoId;
        }

        @Override
        public void release() {
            released = true;
            fullscreenListener = null;
        }
    }
}
