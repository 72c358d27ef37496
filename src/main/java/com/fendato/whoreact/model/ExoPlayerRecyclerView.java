/*
 * Keeps one shared ExoPlayer surface and moves it into whichever list row is most visible once
 * scrolling stops. The owning fragment and one of three data lists are set together, and the
 * fragment's concrete type decides which list, view-holder type and callbacks are used. On scroll
 * idle, playVideo picks a target row, detaches the surface from the old row, binds the new row's
 * views, builds a media source from the URL extension and starts preparing it. The player's READY
 * callback then attaches the surface, applies any saved seek position, sets volume and pauses
 * pages whose tab is not selected. releasePlayer nulls the player and surface, and only the
 * constructors create them.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.MyReactedActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.adapter.ExploreItemAdapter;
import com.fendato.whoreact.adapter.ExploreVideoAdapter;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.adapter.JournalAdapter;
import com.fendato.whoreact.fragments.ExploreFragment;
import com.fendato.whoreact.fragments.ExploreVideoFragment;
import com.fendato.whoreact.fragments.JournalFragment;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.fragments.WallFragment;

import java.util.ArrayList;

/**
 * RecyclerView whose scroll and child-detach events drive a single SimpleExoPlayer. Its behaviour
 * depends on the fragment passed to one of the set*Objects methods, so one of those is needed
 * before scrolling can pick a row.
 */
public class ExoPlayerRecyclerView extends RecyclerView {

    private static final String TAG = "ExoPlayerRecyclerView";

    //bandwidth
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Written by DownloadImageTask on its background thread and returned as that task's result. On
     * a failed download it still holds the previous bitmap, so the earlier artwork is reused.
     */
    private Bitmap playDefaultArtWork = null;

    //ui
    private FrameLayout mediaContainer;
    /**
     * These views belong to the row playVideo last bound and are reassigned on each new bind. They
     * are null until the first bind, which is why most uses check them first.
     */
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private ImageButton imageButtonFullVideo;
    private ImageView volumeControl;
    private ImageView mediaCoverImage;
    private ImageView videoPlayIcon;
    private ImageView audioIcon;
    /**
     * Only one of these lists is read at a time. ExploreFragment uses mediaObjects,
     * ExploreVideoFragment uses videoObjects, and every other fragment uses feedVideoObjects.
     */
    private ArrayList<ExploreItem> mediaObjects = new ArrayList<>();
    private ArrayList<Explore> videoObjects = new ArrayList<>();
    private ArrayList<Feeds> feedVideoObjects = new ArrayList<>();
    /**
     * File of the row being played, passed to ExploreVideoFragment.BuildCastMediaMetaData when
     * that fragment owns the list.
     */
    private FeedFiles currentFile;

    //vars
    private int videoSurfaceDefaultHeight = 0;
    /**
     * Filled in init from the display size: videoSurfaceDefaultHeight takes the display width
     * (point.x) and this field the display height. Both feed getVisibleVideoSurfaceHeight.
     */
    private int screenDefaultHeight = 0;
    private Context context;
    /**
     * Adapter position of the bound row, or -1 when none is bound. playVideo treats an equal
     * target as already playing and does not rebuild the source.
     */
    private int playPosition = -1;
    /**
     * Flipped by a tap on a row in fragments other than wall, profile and journal. PlayPlayer does
     * nothing while it is true, and playVideo clears it when it binds a new row.
     */
    public boolean isUserPauseVideo = false;
    /**
     * Set by enableOnPlayError when playVideo exits early. The scroll-idle handler reads it after
     * calling playVideo, re-enables ExploreFragment scrolling and clears it.
     */
    private boolean isEnableScrolling = false;
    /**
     * True from addVideoView until removeVideoView actually detaches the surface from its parent.
     */
    private boolean isVideoViewAdded;
    /**
     * Decides which list, view holder and callbacks are used. It is replaced by each set*Objects
     * call and set to null by releasePlayer.
     */
    private Fragment fragment;
    /**
     * Milliseconds to seek to on the next READY state. It is applied only when greater than zero
     * and is cleared after use.
     */
    private long resumeVideoPosition = 0;
    /**
     * Adapter position of the last row whose URL was prepared. Unlike playPosition it is not reset
     * when the surface is removed.
     */
    private int videoPosition;
    /**
     * Type string of the current file. The value "3" turns on the pause icon in wall and journal
     * fragments.
     */
    private String FileType = "";

    // controlling volume state
    public enum VolumeState {ON, OFF};
    /**
     * Starts muted. Later the fragment's stored state or the global audio flag overrides it.
     */
    private VolumeState volumeState = VolumeState.OFF;

    //player
    private PlayerView videoSurfaceView;
    /**
     * One player instance is reused for every row. Each new row only calls prepare with a new
     * source.
     */
    private SimpleExoPlayer videoPlayer;

    /**
     * Passed to SsMediaSource for its event callbacks.
     */
    private Handler mainHandler;

    /**
     * Item view of the bound row. When this view detaches from the window, resetVideoView removes
     * the surface.
     */
    private View viewHolderParent;
    /**
     * Wall, profile and journal fragments open the video larger on tap. Other fragments toggle
     * pause and resume instead.
     */
    private OnClickListener videoViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragment instanceof WallFragment || fragment instanceof UserProfileFragment || fragment instanceof JournalFragment) {
                // Checks only the upper bound. The MainActivity path also checks playPosition >= 0
                // before opening the slideshow.
                if (playPosition < feedVideoObjects.size()) {
                    if (fragment.getActivity() instanceof MainActivity) {
                        if (playPosition >= 0 && getAdapter() != null)
                            ((FeedRecyclerAdapter) getAdapter()).ShowImageOnSlideShow(feedVideoObjects.get(playPosition), 0, playPosition);
                    } else {
                        Feeds feed = feedVideoObjects.get(playPosition);
                        if (feed != null && feed.getFiles().size() > 0) {
                            // Passes the first file's URL and the current playback position, with
                            // request code 1000, so the launched screen can continue from the same
                            // point.
                            Intent videoActivity = new Intent(fragment.getActivity(), VideoActivity.class);
                            videoActivity.putExtra("url", feed.getFiles().get(0).getFilePath());
                            videoActivity.putExtra("resumePosition", getVideoContentPosition());

                            if (fragment.getActivity() != null)
                                fragment.getActivity().startActivityForResult(videoActivity, 1000);
                        }
                    }
                }
            } else {
                // Flip first, then act, so PlayPlayer sees the cleared flag and starts playback
                // again.
                isUserPauseVideo = !isUserPauseVideo;
                if (isUserPauseVideo) {
                    PausePlayer();
                } else {
                    PlayPlayer();
                }

                // Registers this view with ExploreFragment the first time the user interacts, if
                // it is not already registered.
                if (fragment != null && fragment instanceof ExploreFragment) {
                    ExploreFragment exploreFragment = (ExploreFragment) fragment;
                    if (exploreFragment.getExoPlayerRecyclerView() == null) {
                        exploreFragment.setExoPlayerRecyclerView(ExoPlayerRecyclerView.this);
                    }
                }
            }
        }

    };

    /**
     * The volume icon of the bound row toggles mute. It is re-registered each time playVideo binds
     * a row.
     */
    private OnClickListener volumeViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVolume();
        }
    };

    /**
     * Both constructors run init, so every instance owns a player and surface from creation.
     */
    public ExoPlayerRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ExoPlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the live position while a player exists. After releasePlayer it falls back to the
     * last value given to setResumeVideoPosition.
     */
    public long getResumeVideoPosition() {
        if (videoPlayer != null)
            return videoPlayer.getContentPosition();
        else
            return resumeVideoPosition;
    }

    public boolean getIsVideoViewAdded(){
        return isVideoViewAdded;
    }

    /**
     * The value is used by the next READY state, which seeks to it and resets it to 0. A value of
     * 0 or less leaves playback where it starts.
     */
    public void setResumeVideoPosition(long resumeVideoPosition) {
        this.resumeVideoPosition = resumeVideoPosition;
    }

    /**
     * Returns 0 when the player has been released.
     */
    public long getVideoContentPosition(){
        return videoPlayer != null ? videoPlayer.getContentPosition():0;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }

    /**
     * Creates the player and surface and registers the scroll, child-detach and player listeners
     * that drive all playback.
     */
    private void init(Context context) {
        mainHandler = new Handler();
        // Stores the application context, which outlives the screen. Glide and the data source
        // factory use it later.
        this.context = context.getApplicationContext();

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        videoSurfaceDefaultHeight = point.x;
        screenDefaultHeight = point.y;

        // Inflated without a parent. It is attached to a row's container only by addVideoView.
        videoSurfaceView = (PlayerView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.exoplayer, null, false).getRootView();

        // Bandwidth meter to measure and estimate bandwidth
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Track selection gets its own bandwidth meter. Data sources use the static
        // BANDWIDTH_METER instead.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        videoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory));

        // Controls stay hidden, since taps are handled by the row listener. The READY state turns
        // them on only for ExploreVideoFragment.
        videoSurfaceView.setUseController(false);
        videoSurfaceView.setPlayer(videoPlayer);

        // At this point fragment and volumeControl are still null, so this only mutes the player.
        setVolumeControl(volumeState);

        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reacts only when scrolling settles, so a video is not prepared for every row
                // flung past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (fragment != null && fragment instanceof ExploreFragment) {
                        ExploreFragment exploreFragment = (ExploreFragment) fragment;
                        // Blocks ExploreFragment scrolling while a row is being chosen, unless a
                        // programmatic scroll is in progress. The READY and IDLE states, or
                        // isEnableScrolling, turn it back on.
                        if (!exploreFragment.isScrollingToPosition()) {
                            exploreFragment.setScrollEnable(false);
                        }
                    }

                    // Shows the cover image of the previous row again until the surface is
                    // reattached.
                    if (mediaCoverImage != null) {
                        mediaCoverImage.setVisibility(VISIBLE);
                    }

                    if (fragment instanceof ExploreVideoFragment) {
                        ExploreVideoFragment videoFragment = (ExploreVideoFragment) fragment;

                        // Skips automatic selection while the user has picked a video in
                        // ExploreVideoFragment.
                        if (!videoFragment.isUserSelectedVideo()) {
                            // canScrollVertically(1) is false at the bottom of the list. In that
                            // case the last item is played even if it is only partly visible.
                            if (!recyclerView.canScrollVertically(1)) {
                                playVideo(true);
                            } else {
                                playVideo(false);
                            }
                        }
                    } else {
                        if (!recyclerView.canScrollVertically(1)) {
                            playVideo(true);
                        } else {
                            playVideo(false);
                        }
                    }

                    // Runs after playVideo, so an early exit inside it, which sets the flag,
                    // immediately re-enables ExploreFragment scrolling.
                    if (isEnableScrolling) {
                        if (fragment != null && fragment instanceof ExploreFragment) {
                            ((ExploreFragment) ExoPlayerRecyclerView.this.fragment).setScrollEnable(true);
                        }
                        isEnableScrolling = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        this.addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Only a detach of the bound row matters. Resetting pulls the surface out before
                // the row's view is recycled.
                if (viewHolderParent != null && viewHolderParent.equals(view)) {
                    resetVideoView();
                }

            }
        });

        // Playback state changes finish what playVideo starts: the surface is attached only when
        // READY.
        videoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    // The spinner belongs to the bound row. It is shown on buffering and hidden
                    // again on READY.
                    case Player.STATE_BUFFERING:
                        Log.e(TAG, "onPlayerStateChanged: Buffering video.");
                        if (progressBar != null) {
                            progressBar.setVisibility(VISIBLE);
                        }
                        break;
                    case Player.STATE_ENDED:
                        Log.d(TAG, "onPlayerStateChanged: Video ended.");
                        // ExploreVideoFragment moves on to the next video. Elsewhere the player
                        // rewinds, and since playWhenReady is untouched the video plays again from
                        // the start.
                        if (fragment instanceof ExploreVideoFragment) {
                            ((ExploreVideoFragment) fragment).goNext();
                        } else {
                            videoPlayer.seekTo(0);
                        }
                        break;
                    case Player.STATE_IDLE:
                        // An idle player unblocks ExploreFragment scrolling so the list cannot
                        // stay locked.
                        if (fragment != null && fragment instanceof ExploreFragment) {
                            ExploreFragment exploreFragment = (ExploreFragment) fragment;
                            exploreFragment.setScrollEnable(true);
                        }
                        break;
                    case Player.STATE_READY:
                        // The surface is attached only here, so the row's cover image stays
                        // visible until the first frame can be shown.
                        Log.e(TAG, "onPlayerStateChanged: Ready to play.");
                        if (fragment instanceof ExploreVideoFragment) {
                            videoSurfaceView.setUseController(true);
                        } else {
                            // Keeps the screen awake during playback. PausePlayer and
                            // resetVideoView clear this flag again.
                            fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }

                        if (linearLayout != null) {
                            linearLayout.setVisibility(VISIBLE);
                        }

                        if (!isVideoViewAdded) {
                            addVideoView();
                        }

                        if (fragment != null) {
                            if (fragment instanceof ExploreFragment) {
                                ExploreFragment exploreFragment = (ExploreFragment) fragment;
                                exploreFragment.setScrollEnable(true);
                            } else if (fragment instanceof ExploreVideoFragment) {
                                ExploreVideoFragment exploreVideoFragment = (ExploreVideoFragment) fragment;

                                // While casting, the local player is prepared but held paused.
                                if (exploreVideoFragment.isCastPlayer()) {
                                    videoPlayer.setPlayWhenReady(false);
                                }
                            }
                        }

                        // seek to the saved resume position, if any
                        if (resumeVideoPosition > 0) {
                            videoPlayer.seekTo(resumeVideoPosition);
                            // Cleared so that later READY events, such as after rebuffering, do
                            // not jump back to the same point.
                            resumeVideoPosition = 0;
                        }

                        // For FileType "3" in wall and journal fragments the icon stays visible
                        // and shows pause while playing.
                        if ((fragment instanceof WallFragment || fragment instanceof JournalFragment)
                                && FileType.equalsIgnoreCase("3")) {
                            videoPlayIcon.setVisibility(VISIBLE);
                            Glide.with(context).load(R.drawable.ic_action_pause).into(videoPlayIcon);
                        }

                        //Enable audio
                        if (AppController.getInstance().getPrefManager().isFirsTimeAudioOn()) {
                            // On first use audio is switched on once and the preference is
                            // cleared. After that, Global.IsAudioOn decides.
                            volumeState = VolumeState.ON;
                            setVolumeControl(volumeState);
                            Global.IsAudioOn = true;
                            AppController.getInstance().getPrefManager().setFirsTTimeAudio(false);
                        } else {
                            // Later rows and screens follow the global flag, so the mute choice
                            // carries over between them.
                            if (Global.IsAudioOn) {
                                volumeState = VolumeState.ON;
                                setVolumeControl(volumeState);
                            } else {
                                volumeState = VolumeState.OFF;
                                setVolumeControl(volumeState);
                            }
                        }

                        // Only feed lists do this. A page whose feed type does not match the
                        // selected tab is paused; for example, tab 0 with a feed type other than
                        // Global.Community stops playback. Tab indexes above 4 change nothing.
                        if (playPosition >= 0 && feedVideoObjects.size() > 0 && videoPlayer != null) {
                            if (fragment.getActivity() instanceof MainActivity) {
                                MainActivity activity = (MainActivity) ((WallFragment) fragment).getActivity();
                                String feedType = ((WallFragment) fragment).getFeedType();

                                if (activity.getTabIndex() == 0 && !feedType.equalsIgnoreCase(String.valueOf(Global.Community))) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 1 && !feedType.equalsIgnoreCase(String.valueOf(Global.Friend))) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 2 && !feedType.equalsIgnoreCase(String.valueOf(Global.Family))) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 3 && !feedType.equalsIgnoreCase(String.valueOf(Global.Ethnicity))) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 4 && !feedType.equalsIgnoreCase(String.valueOf(Global.Everyone))) {
                                    videoPlayer.setPlayWhenReady(false);
                                }
                            } else if(fragment.getActivity() instanceof MyReactedActivity){
                                // Same check for MyReactedActivity, using fixed feed-type names
                                // per tab: 0 Save, 1 Thank, 2 Comments, 3 Shared, 4 NoThank.
                                MyReactedActivity activity = (MyReactedActivity) ((WallFragment) fragment).getActivity();
                                String feedType = ((WallFragment) fragment).getFeedType();

                                if (activity.getTabIndex() == 0 && !feedType.equalsIgnoreCase("Save")) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 1 && !feedType.equalsIgnoreCase("Thank")) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 2 && !feedType.equalsIgnoreCase("Comments")) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 3 && !feedType.equalsIgnoreCase("Shared")) {
                                    videoPlayer.setPlayWhenReady(false);
                                } else if (activity.getTabIndex() == 4 && !feedType.equalsIgnoreCase("NoThank")) {
                                    videoPlayer.setPlayWhenReady(false);
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Marks an early exit from playVideo so the scroll-idle handler re-enables ExploreFragment
     * scrolling.
     */
    private void enableOnPlayError() {
        this.isEnableScrolling = true;
    }

    /**
     * When isEnd is true, picks the last item of the list that matches the fragment. Otherwise it
     * compares the visible heights of the first two visible rows.
     */
    public void playVideo(boolean isEnd) {
        int targetPosition;

        if (!isEnd) {
            int startPosition = ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) this.getLayoutManager()).findLastVisibleItemPosition();

            // if there is more than 2 list-items on the screen, set the difference to be 1
            if (endPosition - startPosition > 1) {
                // Example: first visible 3, last visible 6 gives an end of 4, so only the top two
                // rows compete.
                endPosition = startPosition + 1;
            }

            // no visible item, so return
            if (startPosition < 0 || endPosition < 0) {
                enableOnPlayError();
                return;
            }

            // if there is more than 1 list-item on the screen
            if (startPosition != endPosition) {
                int startPositionVideoHeight = getVisibleVideoSurfaceHeight(startPosition);
                int endPositionVideoHeight = getVisibleVideoSurfaceHeight(endPosition);

                // A tie goes to the later row. Example: heights 600 and 600 pick endPosition,
                // while 700 and 400 pick startPosition.
                targetPosition = startPositionVideoHeight <= endPositionVideoHeight ? endPosition : startPosition;
            } else {
                targetPosition = startPosition;
            }
        } else {
            int size = 0;
            if (fragment instanceof ExploreFragment) size = this.mediaObjects.size();
            else if (fragment instanceof ExploreVideoFragment) size = this.videoObjects.size();
            else size = this.feedVideoObjects.size();

            // An empty list gives -1, which equals an unbound playPosition and leads to the early
            // return below.
            targetPosition = size - 1;
        }

        Log.d(TAG, "playVideo: target position: " + targetPosition);

        // video is already playing so return
        if (targetPosition == this.playPosition) {

            // Same row: only reattach the surface if it was removed, without preparing the source
            // again.
            if (!isVideoViewAdded) {
                addVideoView();
            }

            enableOnPlayError();
            return;
        }

        // set the position of the list-items that is to be played
        this.playPosition = targetPosition;
        if (videoSurfaceView == null) {
            enableOnPlayError();
            return;
        }

        // Hides and detaches the surface from the previous row. removeVideoView also pauses
        // playback and restores that row's play icon.
        videoSurfaceView.setVisibility(INVISIBLE);
        removeVideoView(videoSurfaceView);

        // getChildAt counts attached children, not adapter positions. Example: target 7 with first
        // visible 5 gives child index 2.
        int currentPosition = targetPosition - ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();

        View child = this.getChildAt(currentPosition);

        if (child == null) {
            enableOnPlayError();
            return;
        }

        if (this.fragment instanceof ExploreFragment) {
            // The view holder is read from the child's tag. A missing tag resets playPosition to
            // -1 so the next idle scroll tries again.
            ExploreItemAdapter.ExploreItemMyViewHolder mediaViewHolder = (ExploreItemAdapter.ExploreItemMyViewHolder) child.getTag();
            if (mediaViewHolder == null) {
                playPosition = -1;
                enableOnPlayError();
                return;
            }
            mediaCoverImage = mediaViewHolder.ivMediaCoverImage;
            progressBar = mediaViewHolder.progressBar;
            volumeControl = mediaViewHolder.ivVolumeControl;
            viewHolderParent = mediaViewHolder.itemView;
            mediaContainer = mediaViewHolder.frameLayout;
            videoPlayIcon = mediaViewHolder.videoPlayIcon;
            imageButtonFullVideo = mediaViewHolder.imageButtonFullVideo;
            linearLayout = mediaViewHolder.linearLayout;
        } else if (this.fragment instanceof ExploreVideoFragment) {
            ExploreVideoAdapter.MyViewHolder mediaViewHolder = (ExploreVideoAdapter.MyViewHolder) child.getTag();
            if (mediaViewHolder == null) {
                playPosition = -1;
                enableOnPlayError();
                return;
            }
            mediaCoverImage = mediaViewHolder.ivMediaCoverImage;
            progressBar = mediaViewHolder.progressBar;
            volumeControl = mediaViewHolder.ivVolumeControl;
            viewHolderParent = mediaViewHolder.itemView;
            mediaContainer = mediaViewHolder.frameLayout;
            videoPlayIcon = mediaViewHolder.videoPlayIcon;
            imageButtonFullVideo = mediaViewHolder.imageButtonFullVideo;
            linearLayout = mediaViewHolder.linearLayout;
        } else if (fragment instanceof JournalFragment) {
            // Journal and feed holders have no full-video button or linearLayout, so those fields
            // keep whatever the last explore bind set.
            JournalAdapter.MyViewHolder mediaViewHolder = (JournalAdapter.MyViewHolder) child.getTag();
            if (mediaViewHolder == null) {
                playPosition = -1;
                enableOnPlayError();
                return;
            }
            mediaCoverImage = mediaViewHolder.videoImageView;
            progressBar = mediaViewHolder.progressBar;
            volumeControl = mediaViewHolder.ivVolumeControl;
            viewHolderParent = mediaViewHolder.itemView;
            mediaContainer = mediaViewHolder.mediaContainer;
            videoPlayIcon = mediaViewHolder.videoPlayIcon;
        } else{
            FeedRecyclerAdapter.MyViewHolder mediaViewHolder = (FeedRecyclerAdapter.MyViewHolder) child.getTag();
            if (mediaViewHolder == null) {
                playPosition = -1;
                enableOnPlayError();
                return;
            }
            mediaCoverImage = mediaViewHolder.VideoImage;
            progressBar = mediaViewHolder.progressBar;
            volumeControl = mediaViewHolder.ivVolumeControl;
            viewHolderParent = mediaViewHolder.itemView;
            mediaContainer = mediaViewHolder.frameLayout;
            videoPlayIcon = mediaViewHolder.VideoPlayIcon;
            audioIcon = mediaViewHolder.audioIcon;
        }

        // Hides the bound row's play icon while the new video loads. READY may show it again as a
        // pause icon.
        if (videoPlayIcon != null)
            videoPlayIcon.setVisibility(GONE);

        // A newly bound row always starts unpaused and gets this view's tap and volume listeners.
        isUserPauseVideo = false;
        videoSurfaceView.setPlayer(videoPlayer);

        viewHolderParent.setOnClickListener(videoViewClickListener);
        // Sets the icon to volume-on for now. setVolumeControl at the end of this method sets the
        // real state.
        volumeControl.setBackgroundResource(R.drawable.volume_on);
        volumeControl.setOnClickListener(volumeViewClickListener);

        // Stays empty when the target is outside the list or the feed has no files, and then
        // nothing is prepared.
        String mediaUrl = "";
        if (this.fragment instanceof ExploreFragment) {
            if (targetPosition < mediaObjects.size()) {
                mediaUrl = this.mediaObjects.get(targetPosition).getFiles().getFilePath();
                FileType = this.mediaObjects.get(targetPosition).getFiles().getType();
                currentFile = this.mediaObjects.get(targetPosition).getFiles();
            }
        } else if (this.fragment instanceof ExploreVideoFragment) {
            if (targetPosition < videoObjects.size()) {
                // ExploreVideoFragment plays the first explore item of each entry.
                mediaUrl = this.videoObjects.get(targetPosition).getExploreItems().get(0).getFiles().getFilePath();
                FileType = this.videoObjects.get(targetPosition).getExploreItems().get(0).getFiles().getType();
                currentFile = this.videoObjects.get(targetPosition).getExploreItems().get(0).getFiles();
            }
        } else {
            if (targetPosition < feedVideoObjects.size()) {
                Feeds feed = feedVideoObjects.get(targetPosition);
                if (feed.getFiles().size() > 0) {
                    mediaUrl = feed.getFiles().get(0).getFilePath();
                    FileType = feed.getFiles().get(0).getType();
                    currentFile = feed.getFiles().get(0);
                }
            }
        }

        if (mediaUrl != null && !mediaUrl.isEmpty()) {

            // For FileType "3", the thumbnail is fetched in the background and becomes the
            // surface's default artwork.
            if(this.fragment instanceof ExploreVideoFragment){
                if(targetPosition < videoObjects.size()){
                    Explore exploreItems = this.videoObjects.get(targetPosition);
                    if (exploreItems.getExploreItems().get(0).getFiles().getType().equalsIgnoreCase("3")) {
                        DownloadImageTask getBitmapTask = new DownloadImageTask();
                        getBitmapTask.execute(exploreItems.getExploreItems().get(0).getFiles().getThumbnail());
                    }
                }

                ((ExploreVideoFragment)this.fragment).BuildCastMediaMetaData(currentFile);
            } else if ((this.fragment instanceof WallFragment || this.fragment instanceof JournalFragment)){
                if(targetPosition < feedVideoObjects.size()){
                    Feeds feeds = this.feedVideoObjects.get(targetPosition);
                    if (feeds.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                        DownloadImageTask getBitmapTask = new DownloadImageTask();
                        getBitmapTask.execute(feeds.getFiles().get(0).getThumbnail());
                    }
                }
            }

            videoPosition = targetPosition;

            // Takes the text after the last dot. Example: ".../clip.m3u8" gives "m3u8", which maps
            // to HLS. A URL with no dot yields the whole URL.
            int lastIndexOfDot = mediaUrl.lastIndexOf(".");
            String extName = mediaUrl.substring(lastIndexOfDot + 1, mediaUrl.length());

            MediaSource mediaSource = buildMediaSource(Uri.parse(mediaUrl), extName);
            // Prepare, then request play. The READY callback attaches the surface and applies
            // seek, volume and tab rules.
            videoPlayer.prepare(mediaSource);
            videoPlayer.setPlayWhenReady(true);

            // Scales the video to the container width and derives the height from the aspect
            // ratio.
            videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }

        // Takes the volume state stored by the owning fragment, so each screen keeps its own mute
        // setting. setVolumeControl writes it back.
        if (fragment != null) {
            if (fragment instanceof ExploreFragment) {
                ExploreFragment exploreFragment = (ExploreFragment) fragment;
                if (exploreFragment.getExoPlayerRecyclerView() == null) {
                    exploreFragment.setExoPlayerRecyclerView(this);
                }

                // Clears the fragment's programmatic-scroll flag now that a row has been chosen.
                exploreFragment.setScrollingToPosition(false);
                volumeState = exploreFragment.getVolumeState();
                setVolumeControl(volumeState);
            } else if (fragment instanceof ExploreVideoFragment) {
                ExploreVideoFragment exploreVideoFragment = (ExploreVideoFragment) fragment;
                exploreVideoFragment.setScrollingToPosition(false);
                volumeState = exploreVideoFragment.getVolumeState();
                setVolumeControl(volumeState);
            } else if (fragment instanceof WallFragment) {
                volumeState = ((WallFragment) fragment).getVolumeState();
                setVolumeControl(volumeState);
            }else if (fragment instanceof UserProfileFragment) {
                volumeState = ((UserProfileFragment) fragment).getVolumeState();
                setVolumeControl(volumeState);
            }else if (fragment instanceof JournalFragment) {
                volumeState = ((JournalFragment) fragment).getVolumeState();
                setVolumeControl(volumeState);
            }
        }
    }

    /**
     * Maps a file extension, prefixed with a dot, or else the URI itself, to a source type.
     * Example: "mpd" is DASH and "mp4" is TYPE_OTHER. Any other type constant throws
     * IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String extension) {

        int type;
        if (TextUtils.isEmpty(extension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + extension);
        }
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(buildDataSourceFactory(false)),
                        buildDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(buildDataSourceFactory(false)), mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(buildDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(buildDataSourceFactory(false)).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

    }

    /**
     * Builds factories with the "whoreact" user agent and the shared static bandwidth meter. Every
     * source type above uses it.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(context, Util.getUserAgent(context, "whoreact"), BANDWIDTH_METER);
    }

    /**
     * Returns the visible region of the video surface on the screen.
     * if some is cut off, it will return less than the @videoSurfaceDefaultHeight
     *
     * @param playPosition item layout position
     * @return visible height
     */

    private int getVisibleVideoSurfaceHeight(int playPosition) {
        // Converts an adapter position into a child index among the attached rows. A null child
        // gives 0.
        int at = playPosition - ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
        Log.d(TAG, "getVisibleVideoSurfaceHeight: at: " + at);

        View child = this.getChildAt(at);

        if (child == null) {
            return 0;
        }

        int[] location = new int[2];

        child.getLocationInWindow(location);

        // A row starting above the window shows top + default height. Example: top -300 with a
        // width of 1080 gives 780. Otherwise it shows screen height minus top, so top 1500 on a
        // 2000 screen gives 500.
        if (location[1] < 0) {
            return location[1] + videoSurfaceDefaultHeight;
        } else {
            return screenDefaultHeight - location[1];
        }
    }

    // Remove the player view from its parent
    private void removeVideoView(PlayerView videoView) {
        // Always pauses and shows the play icon, even when the surface has no parent and nothing
        // is detached.
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            if (videoPlayIcon != null) {
                videoPlayIcon.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.youicon).into(videoPlayIcon);
            }
        }

        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent == null) {
            return;
        }

        // Also clears the old row's tap listener, so taps there no longer control the shared
        // player.
        int index = parent.indexOfChild(videoView);
        if (index >= 0) {
            parent.removeViewAt(index);
            isVideoViewAdded = false;
            if (viewHolderParent != null)
                viewHolderParent.setOnClickListener(null);
        }

    }

    /**
     * Needs the container of a bound row and does nothing before the first bind. Hiding the cover
     * once the surface is visible avoids showing both.
     */
    public void addVideoView() {
        if (mediaContainer == null || videoSurfaceView == null) {
            return;
        }

        mediaContainer.addView(videoSurfaceView);
        isVideoViewAdded = true;
        videoSurfaceView.requestFocus();
        videoSurfaceView.setVisibility(VISIBLE);
        videoSurfaceView.setAlpha(1);
        mediaCoverImage.setVisibility(GONE);
    }

    /**
     * Clears keep-screen-on except in ExploreVideoFragment. Resetting playPosition to -1 makes the
     * next playVideo rebind even the same row.
     */
    public void resetVideoView() {
        if(fragment instanceof ExploreVideoFragment){
            //Do nothing
        }else
            fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (isVideoViewAdded) {
            if (videoPlayIcon != null) {
                videoPlayIcon.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.youicon).into(videoPlayIcon);
            }

            videoSurfaceView.setVisibility(INVISIBLE);
            mediaCoverImage.setVisibility(VISIBLE);
            removeVideoView(videoSurfaceView);
            playPosition = -1;
        }
    }

    /**
     * Stops and releases the player, then drops the player, handler, surface, context, fragment
     * and row references. Only the constructors create a new player.
     */
    public void releasePlayer() {

        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer.addListener(null);
            videoPlayer = null;
        }

        if (mainHandler != null) {
            mainHandler = null;
        }

        if (videoSurfaceView != null) {
            videoSurfaceView.setPlayer(null);
            videoSurfaceView = null;
        }

        if (context != null) {
            context = null;
        }

        if (fragment != null) {
            fragment = null;
        }

        if (viewHolderParent != null) {
            viewHolderParent.setOnClickListener(null);
            viewHolderParent = null;
        }

        if (volumeControl != null) {
            volumeControl.setOnClickListener(null);
        }
    }


    /**
     * True only when READY with playWhenReady set. Buffering counts as not playing.
     */
    public boolean isPlaying() {
        return videoPlayer != null && videoPlayer.getPlaybackState() == Player.STATE_READY && videoPlayer.getPlayWhenReady();
    }

    /**
     * Stops playback but keeps the player, so a later prepare can reuse it.
     */
    public void onStopPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Acts only while isPlaying is true, so a player that is still buffering is not paused here.
     */
    public void PausePlayer() {
        if (videoPlayer != null) {
            if (isPlaying()) {

                if(fragment instanceof ExploreVideoFragment){
                    //Do nothing
                }else
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                videoPlayer.setPlayWhenReady(false);
                if (videoPlayIcon != null) {
                    videoPlayIcon.bringToFront();
                    videoPlayIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.youicon).into(videoPlayIcon);
                }
            }
        }
    }

    /**
     * Does nothing while the user has paused or the player is already playing.
     */
    public void PlayPlayer() {
        if (videoPlayer != null) {
            if (!isUserPauseVideo && !isPlaying()) {
                videoPlayer.setPlayWhenReady(true);
                if (videoPlayIcon != null) {
                    videoPlayIcon.setVisibility(GONE);

                    // For FileType "3" in wall and journal fragments the icon stays visible as a
                    // pause button during playback.
                    if ((fragment instanceof WallFragment || fragment instanceof JournalFragment) && FileType.equalsIgnoreCase("3")) {
                        videoPlayIcon.setVisibility(VISIBLE);
                        Glide.with(context).load(R.drawable.ic_action_pause).into(videoPlayIcon);
                    }
                }
            }
        }
    }

    /**
     * Flips mute and writes the result into Global.IsAudioOn, which later READY events read.
     */
    private void toggleVolume() {
        if (videoPlayer != null) {
            if (volumeState == VolumeState.OFF) {
                Log.d(TAG, "togglePlaybackState: enabling volume.");
                volumeState = VolumeState.ON;
                setVolumeControl(volumeState);
                Global.IsAudioOn = true;

            } else if (volumeState == VolumeState.ON) {
                Log.d(TAG, "togglePlaybackState: disabling volume.");
                volumeState = VolumeState.OFF;
                setVolumeControl(volumeState);
                Global.IsAudioOn = false;
            }
        }
    }

    /**
     * Stores the state even when there is no player, but changes volume and the global flag only
     * when one exists. It does not push the state to the fragment.
     */
    public void UpdateVolumeControl(VolumeState volumeState) {
        this.volumeState = volumeState;

        if (videoPlayer != null) {
            if (volumeState == VolumeState.OFF) {
                Global.IsAudioOn = false;
                videoPlayer.setVolume(0f);
                animateVolumeControl();
            } else if (volumeState == VolumeState.ON) {
                videoPlayer.setVolume(1f);
                animateVolumeControl();
                Global.IsAudioOn = true;
            }
        }
    }

    /**
     * Sets player volume and the icon, then pushes the state to the owning fragment, which
     * playVideo reads back.
     */
    private void setVolumeControl(VolumeState state) {
        volumeState = state;
        if (volumeState == VolumeState.OFF) {
            videoPlayer.setVolume(0f);
            animateVolumeControl();
        } else if (volumeState == VolumeState.ON) {
            videoPlayer.setVolume(1f);
            animateVolumeControl();
        }

        if (fragment != null) {
            if (fragment instanceof ExploreFragment) {
                ExploreFragment exploreFragment = (ExploreFragment) fragment;
                exploreFragment.setVolumeState(volumeState);
            } else if (fragment instanceof ExploreVideoFragment) {
                ExploreVideoFragment exploreVideoFragment = (ExploreVideoFragment) fragment;
                exploreVideoFragment.setVolumeState(volumeState);
            } else if (fragment instanceof WallFragment) {
                ((WallFragment) fragment).setVolumeState(volumeState);
            }else if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment).setVolumeState(volumeState);
            }else if (fragment instanceof JournalFragment) {
                ((JournalFragment) fragment).setVolumeState(volumeState);
            }
        }
    }

    /**
     * Only swaps the icon's background drawable to match volumeState.
     */
    private void animateVolumeControl() {
        if (volumeControl != null) {
            if (volumeState == VolumeState.OFF) {
                volumeControl.setBackgroundResource(R.drawable.volume_off);
            } else if (volumeState == VolumeState.ON) {
                volumeControl.setBackgroundResource(R.drawable.volume_on);
            }
        }
    }

    /**
     * Stores the list reference, not a copy, so playVideo sees later changes to the caller's list.
     * The fragment chosen here decides the list that playVideo reads.
     */
    public void setMediaObjects(ArrayList<ExploreItem> mediaObjects, Fragment fragment) {
        this.mediaObjects = mediaObjects;
        this.fragment = fragment;
    }

    public void setVideoObjects(ArrayList<Explore> videoObjects, Fragment fragment) {
        this.videoObjects = videoObjects;
        this.fragment = fragment;
    }

    public void setFeedVideoObjects(ArrayList<Feeds> feeds, Fragment fragment) {
        this.feedVideoObjects = feeds;
        this.fragment = fragment;
    }

    /**
     * Downloads a thumbnail off the main thread. onPostExecute runs on the main thread and sets it
     * as the surface's default artwork if the surface still exists.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                playDefaultArtWork = AppUtility.GetBitmapFromURL(strings[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return playDefaultArtWork;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (videoSurfaceView != null) {
                videoSurfaceView.setDefaultArtwork(result);
            }
        }
    }
}
