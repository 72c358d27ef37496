/*
 * Plays one YouTube video, whose ID comes from the "YoutubeID" intent extra, in a
 * YouTubePlayerView laid out to fill its parent. onCreate starts player initialization with the
 * API key resource; when onInitializationSuccess arrives the video is cued and fullscreen changes
 * are routed back to doLayout. The base context gets the stored language's locale, each resume
 * records the activity name and marks the user online, and onDestroy releases the player.
 */
package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.YouTubeFailureRecoveryActivity;

public class YouTubeFullScreenActivity extends YouTubeFailureRecoveryActivity implements YouTubePlayer.OnFullscreenListener {

    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    private YouTubePlayerView playerView;
    private YouTubePlayer player;
    private boolean fullscreen = true;
    private String YoutubeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_full_screen);
        playerView = (YouTubePlayerView) findViewById(R.id.player);
        YoutubeID = getIntent().getStringExtra("YoutubeID");
        // Initialization completes asynchronously, so player stays null until
        // onInitializationSuccess; onDestroy checks for that.
        playerView.initialize(getString(R.string.YOUTUBEAPI), this);
        doLayout();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();
        // An empty stored language keeps the incoming context's locale; otherwise LocaleHelper
        // wraps it with the chosen language.
        if (!"".equals(language)) {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        }
        else
        {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("YoutubeFullScreen");
        // The online update runs only while the stored flag is false; setting it afterwards makes
        // later resumes skip the call.
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);

        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        // With this flag the player switches to fullscreen whenever the device is in landscape.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        player.setOnFullscreenListener(this);
        // cueVideo loads the video without starting playback; a restored player keeps its previous
        // state, so the video is not cued again.
        if (!wasRestored) {
            player.cueVideo(YoutubeID);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return playerView;
    }

    /**
     * Sets both dimensions to MATCH_PARENT on the existing params object, whatever the fullscreen
     * state.
     */
    private void doLayout() {
        RelativeLayout.LayoutParams playerParams =
                (RelativeLayout.LayoutParams) playerView.getLayoutParams();

        // The player is always laid out across the whole screen.
        playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
        doLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doLayout();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initialization never succeeded.
        if (player != null) {
            player.release();
        }
    }



}
