package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;

/**
 * Full-screen player of the "url" extra (HLS playlist, media file, local path or content URI). "cover" is the picture
 * shown while only sound plays. Started with "resumePosition" it starts there, and it always returns the position
 * reached as "resumeVideoPosition".
 */
public class VideoActivity extends AppCompatActivity {

    private SimpleExoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.setCurrentActivityName("Video");
        final PlayerView playerView = (PlayerView) getLayoutInflater().inflate(R.layout.exoplayer, null);
        setContentView(playerView);

        String url = getIntent().getStringExtra("url");
        String cover = getIntent().getStringExtra("cover");
        long resumePosition = getIntent().getLongExtra("resumePosition", 0);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        videoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)));
        playerView.setPlayer(videoPlayer);
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    playerView.setDefaultArtwork(resource);
                }
            });
        }

        videoPlayer.prepare(buildMediaSource(Uri.parse(url), bandwidthMeter));
        if (resumePosition > 0)
            videoPlayer.seekTo(resumePosition);
    }

    private MediaSource buildMediaSource(Uri uri, DefaultBandwidthMeter bandwidthMeter) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "whoreact"), bandwidthMeter);
        if (Util.inferContentType(uri) == C.TYPE_HLS)
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (!"".equals(language))
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("Video");
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
        videoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.setPlayWhenReady(false);
    }

    /**
     * Hands the position reached back to the screen that started the player, so its own player can go on from there.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("resumeVideoPosition", videoPlayer.getContentPosition());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }
}
