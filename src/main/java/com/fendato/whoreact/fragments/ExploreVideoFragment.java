/*
 * Shows a list of video posts in a RecyclerView that switches between a snapping single view, one
 * full-width row per screen, and a three-column grid. On its first start it either seeds the list
 * with the post passed in its arguments and loads native ads, or opens in grid mode and pages
 * posts from the server. Scrolling to the end asks for the next page, and each newly visible post
 * is reported to the server as viewed. Taps from the adapter (thanks, save, follow, share,
 * comment, full screen) reach public methods that change the in-memory items and post to the
 * server through the shared Volley queue. A Cast player mirrors the current file while a cast
 * session is available. The host activity must implement the listener interface; it is told the
 * visible row and whether to enable its view pager.
 */
package com.fendato.whoreact.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.adapter.ExploreVideoAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ExoPlayerRecyclerView;
import com.fendato.whoreact.model.Explore;
import com.fendato.whoreact.model.ExploreItem;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LoadFeedOption;
import com.fendato.whoreact.model.UserLocation;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate reads the arguments and sets up Cast, onStart builds the list
 * and views the first time, onStop pauses and cancels tagged requests, and onDestroy and onDetach
 * release the player, the ads and the handlers.
 */
public class ExploreVideoFragment extends Fragment {
    /**
     * Tag put on every request here except the follow request, so onStop's cancelAll drops them
     * all in one call.
     */
    public static final String API_TAG = "ExploreVideoFragment";
    /**
     * Keys of the argument bundle. The feed is stored as Gson JSON and the options as a
     * Serializable.
     */
    private static final String ARG_FEED = "FEED";
    private static final String ARG_LOADFEEDOPTION = "LOADFEEDOPTION";
    private GridLayoutManager mLayoutManager;
    /**
     * Rows of the list, shared with the adapter and the player view. Each row's first item decides
     * its handling: view type "3" marks an ad, and its id and range number are read for view
     * reports and paging. The field stays null until the first onStart, which uses that as its
     * first-start marker.
     */
    private ArrayList<Explore> mExplores;
    private ExploreVideoAdapter exploreAdapter;
    private ExoPlayerRecyclerView exoPlayerRecyclerView;
    private OnExploreVideoFragmentInteractionListener mListener;
    TextView textViewNoData;
    private Users mUser;
    private LoadFeedOption loadFeedOption;
    private AdLoader adLoader;
    /**
     * Set by the host. With value 1, onStart resumes playback and onStop pauses it.
     */
    private int pagerIndex;
    ProgressBar progressBar;
    private boolean isVideoLoadingComplete = false;
    /**
     * Ads collected since the last release. insertAds puts them into the list, and onDestroy sets
     * the field to null, which makes the ad-loaded callback drop late arrivals.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Items the user followed, thanked or whose follow state was updated, exposed to the host by
     * the getter. The same item can be added more than once.
     */
    private ArrayList<ExploreItem> mUserReactExploreItems = new ArrayList<ExploreItem>();
    /**
     * True from a seeded single-post start until the first child view attaches, which then
     * schedules the first playback.
     */
    private boolean isSingleVideoPlayingOnLoading =false;
    private Feeds mFeed;
    /**
     * Category id sent as ctg_id. It is set from the seeded feed or from each parsed post's CTGID.
     * LoadFeeds copies it into PreviousFeedToGroupID, and the scroll listener reloads at the list
     * end when the two differ even though the item count did not change.
     */
    private Integer FeedToGroupID = 0;
    private boolean FirstTimeVideoPlay = true;
    private boolean IsMultipleView = false;
    private Integer PreviousFeedToGroupID = 0;
    /**
     * Page number sent to the server. It rises by one on each successful page response only, so a
     * failed or cancelled request asks for the same page again.
     */
    private Integer mPage = 0;
    private boolean isScrollingToPosition = false;
    /**
     * Set by whichever first-play runnable runs first, the one posted in onStart or the one posted
     * on attach, so only one of them starts playback.
     */
    private boolean videoPlayingOnLoading = false;
    /**
     * Counts child attaches; the attach listener and MultipleImageViewClick reset it.
     */
    private int AttachToWindowCount = 0;
    /**
     * Item count at which the last end-of-list load was sent, so staying at the end sends only one
     * request per count.
     */
    private int PreviousListCount = 0;
    private boolean isUserSelectedVideo = false;
    /**
     * True while a page request is in flight. onStop cancels it, so onStart asks again when it is
     * still true.
     */
    private boolean isFeedsLoading = false;
    /**
     * Position and post id of the last row reported as viewed, so a row is not reported twice in a
     * row.
     */
    private int PreviousItemVisible = -1;
    private int PreviousFeedId = 0;
    /**
     * Counts onScrolled calls. getResumeVideoPosition returns the player position only while the
     * count is at most one.
     */
    private int recyclerViewScrollCount=0;
    private Handler mVideoStartHandler,mVideoUserStartHandler,mVideoStartHandlerOnAttach,mVideoUserStartHandlerOnAttach;
    /**
     * True between the cast session becoming available and unavailable. BuildCastMediaMetaData
     * loads its item on the cast player only while this is true.
     */
    private boolean isUserCastPlayer = false;
    private SessionManager mSessionManager;
    private SessionManagerListener<Session> mSessionManagerListener;
    private CastContext mCastContext;
    private CastPlayer castPlayer;
    /**
     * Last item built by BuildCastMediaMetaData, loaded when a cast session becomes available.
     */
    private MediaQueueItem mediaItem;
    /**
     * Held only for the host through the getter and setter; the fragment does not apply it itself.
     */
    private ExoPlayerRecyclerView.VolumeState volumeState = ExoPlayerRecyclerView.VolumeState.ON;

    public ExploreVideoFragment() {
        // Required empty public constructor
    }
    /**
     * Returns the player's resume position only before the user has scrolled. Example: after two
     * onScrolled callbacks the count is 2 and the method returns 0, whatever the player holds.
     */
    public long getResumeVideoPosition(){
        if(exoPlayerRecyclerView!=null && recyclerViewScrollCount<=1){
            return exoPlayerRecyclerView.getResumeVideoPosition();
        }else{
            return 0;
        }
    }
    public ArrayList<ExploreItem> getUserReactExploreItems() {
        return mUserReactExploreItems;
    }
    public boolean isUserSelectedVideo() {
        return isUserSelectedVideo;
    }
    public ExoPlayerRecyclerView.VolumeState getVolumeState() {
        return volumeState;
    }
    public void setVolumeState(ExoPlayerRecyclerView.VolumeState volumeState) {
        this.volumeState = volumeState;
    }
    public boolean isScrollingToPosition() {
        return isScrollingToPosition;
    }
    public void setScrollingToPosition(boolean scrollingToPosition) {
        isScrollingToPosition = scrollingToPosition;
    }
    public boolean isFirstTimeVideoPlay() {
        return FirstTimeVideoPlay;
    }
    public void setFirstTimeVideoPlay(boolean firstTimeVideoPlay) {
        FirstTimeVideoPlay = firstTimeVideoPlay;
    }
    public boolean isVideoLoadingComplete() {
        return isVideoLoadingComplete;
    }
    public void setVideoLoadingComplete(boolean videoLoadingComplete) {
        isVideoLoadingComplete = videoLoadingComplete;
    }
    /**
     * The feed goes through Gson JSON, so onCreate works on a copy, not on the caller's object.
     */
    public static ExploreVideoFragment newInstance(Feeds feed,LoadFeedOption loadFeedOption) {
        ExploreVideoFragment fragment = new ExploreVideoFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String feedjson = gson.toJson(feed);
        args.putString(ARG_FEED, feedjson);
        args.putSerializable(ARG_LOADFEEDOPTION, loadFeedOption);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_explore_video, container, false);
    }
    /**
     * onStart reads mFeed and loadFeedOption, so both must be restored here from the arguments
     * before the first start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String feedjson = getArguments().getString(ARG_FEED);
            Gson gson = new Gson();
            mFeed = gson.fromJson(feedjson, Feeds.class);
            loadFeedOption = (LoadFeedOption) getArguments().getSerializable(ARG_LOADFEEDOPTION);
        }
        mUser = AppController.getInstance().getPrefManager().getUser();
        // Needs getActivity(), which is available here because onCreate runs after onAttach.
        initCast();
    }
    /**
     * Gets the shared cast context, wraps it in a CastPlayer and registers two listeners: one that
     * moves playback between the device and the cast target, and one that watches the remote
     * status for the moment to advance the list.
     */
    private void initCast(){
        mCastContext = CastContext.getSharedInstance(getActivity());
        mSessionManager = mCastContext.getSessionManager();
        castPlayer = new CastPlayer(mCastContext);
        castPlayer.setSessionAvailabilityListener(new CastPlayer.SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                // Player is ready for casting.
                castPlayer.loadItem(mediaItem, 0);
                isUserCastPlayer = true;
                if(exoPlayerRecyclerView != null) {
                    // Pauses local playback so that only the cast target plays.
                    exoPlayerRecyclerView.PausePlayer();
                }
            }
            @Override
            public void onCastSessionUnavailable() {
                // Drops the queued cast item and turns the flag off, so later builds only store
                // their item until a session is available again.
                castPlayer.removeItem(0);
                isUserCastPlayer = false;
            }
        });

        // Only a started session is handled; every other callback is empty.
        mSessionManagerListener = new SessionManagerListener<Session>() {
            @Override
            public void onSessionEnded(Session session, int i) {

            }

            @Override
            public void onSessionEnding(Session session) {

            }

            @Override
            public void onSessionResumeFailed(Session session, int i) {

            }

            @Override
            public void onSessionResumed(Session session, boolean b) {

            }

            @Override
            public void onSessionResuming(Session session, String s) {

            }

            @Override
            public void onSessionStartFailed(Session session, int i) {

            }

            @Override
            public void onSessionStarted(Session session, String s) {
                // Each started session registers a new callback on the remote client of the
                // current connected session.
                getRemoteMediaClient().registerCallback(new RemoteMediaClient.Callback() {
                    @Override
                    public void onStatusUpdated() {
                        // On each status update, this particular idle reason and player state with
                        // nothing playing make goNext scroll to the next row; in grid mode goNext
                        // does nothing.
                        if(getRemoteMediaClient().getIdleReason() == 1 && getRemoteMediaClient().getPlayerState() == 1 && !getRemoteMediaClient().isPlaying()) {
                            goNext();
                        }
                        super.onStatusUpdated();
                    }
                });
            }

            @Override
            public void onSessionStarting(Session session) {

            }

            @Override
            public void onSessionSuspended(Session session, int i) {

            }
        };
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }
    /**
     * Returns null when there is no current cast session or it is not connected.
     */
    private RemoteMediaClient getRemoteMediaClient(){
        RemoteMediaClient remoteMediaClient = null;
        CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();
        if(castSession != null && castSession.isConnected()){
            remoteMediaClient = castSession.getRemoteMediaClient();
        }
        return remoteMediaClient;
    }
    /**
     * File type "2" is cast as an HLS stream from the file path, with a poster URL made by
     * swapping ".m3u8" for "-00001.jpg": "x/clip.m3u8" gives "x/clip-00001.jpg". Type "3" casts
     * the original file as audio, 3GPP when its extension equals Global.gp3 and MPEG otherwise,
     * with the thumbnail as image. Any other type builds nothing and keeps the previous mediaItem.
     */
    public void BuildCastMediaMetaData(FeedFiles files){
        MediaInfo mediaInfo = null;
        MediaMetadata mediaMetadata = null;
        if (files.getType().equalsIgnoreCase("2")) {
            mediaMetadata= new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            String posterPath = files.getFilePath().replace(".m3u8", "-00001.jpg");

            mediaMetadata.addImage(new WebImage(Uri.parse(posterPath)));
            mediaInfo = new MediaInfo.Builder(files.getFilePath())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("application/x-mpegURL")
                    .setMetadata(mediaMetadata)
                    .build();
        } else if (files.getType().equalsIgnoreCase("3")) {
            String fileExtenstion = AppUtility.getUrlFileExtension(files.getOriginalFilePath());
            mediaMetadata= new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.addImage(new WebImage(Uri.parse(files.getThumbnail())));
            if(fileExtenstion.equalsIgnoreCase(Global.gp3)) {
                mediaInfo = new MediaInfo.Builder(files.getOriginalFilePath())
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("audio/3gpp")
                        .setMetadata(mediaMetadata)
                        .build();
            }else {
                mediaInfo = new MediaInfo.Builder(files.getOriginalFilePath())
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("audio/mpeg")
                        .setMetadata(mediaMetadata)
                        .build();
            }
        }
        // A new item replaces the one queued on the cast player.
        if (mediaInfo != null) {
            mediaItem = new MediaQueueItem.Builder(mediaInfo).build();
            if(castPlayer != null) {
                castPlayer.removeItem(0);
            }
        }
        // While casting, the new item is loaded at once so the cast target follows the row the
        // user is on.
        if (isUserCastPlayer) {
            if (castPlayer != null) {
                castPlayer.loadItem(mediaItem, 0);
            }
        }
    }
    public boolean isCastPlayer() {
        return isUserCastPlayer;
    }
    /**
     * Pauses only when the host's page index is 1, then cancels the tagged requests; onStart asks
     * again for a page that was cancelled here.
     */
    @Override
    public void onStop(){
        super.onStop();
        if (exoPlayerRecyclerView != null && pagerIndex == 1) {
            PauseVideo();
        }
        if(AppController.getInstance().getRequestQueue()!=null){
            AppController.getInstance().getRequestQueue().cancelAll(API_TAG);
        }
    }
    /**
     * Releases the player and its adapter, destroys the ads, restarts the shared queue's
     * dispatchers, clears every pending delayed start so no runnable touches the released views,
     * and unhooks Cast.
     */
    @Override
    public void onDestroy() {
        if (exoPlayerRecyclerView != null){
            exoPlayerRecyclerView.releasePlayer();
            exoPlayerRecyclerView.setAdapter(null);
            exoPlayerRecyclerView=null;
        }
        mListener = null;
        exploreAdapter = null;
        adLoader = null;
        // Runs before the field is set to null, because ReleaseAds skips a null list.
        ReleaseAds();
        mNativeAds = null;
        // The queue belongs to AppController and is shared, so it is stopped and started again
        // rather than left stopped.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue.start();
        }
        if(mVideoUserStartHandler !=null){
            mVideoUserStartHandler.removeCallbacksAndMessages(null);
            mVideoUserStartHandler = null;
        }
        if(mVideoStartHandler !=null){
            mVideoStartHandler.removeCallbacksAndMessages(null);
            mVideoStartHandler = null;
        }
        if(mVideoStartHandlerOnAttach !=null){
            mVideoStartHandlerOnAttach.removeCallbacksAndMessages(null);
            mVideoStartHandlerOnAttach = null;
        }
        if(mVideoUserStartHandlerOnAttach !=null){
            mVideoUserStartHandlerOnAttach.removeCallbacksAndMessages(null);
            mVideoUserStartHandlerOnAttach = null;
        }
        // Clearing the span lookup drops the anonymous class that refers to this fragment.
        if(mLayoutManager !=null){
            mLayoutManager.setSpanSizeLookup(null);
            mLayoutManager = null;
        }
        if(castPlayer != null){
            castPlayer.release();
        }
        // Without this the cast context would keep calling into this fragment after it is
        // destroyed.
        if(mSessionManager != null && mSessionManagerListener != null){
            mSessionManager.removeSessionManagerListener(mSessionManagerListener, Session.class);
        }
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
        // mExplores is null only on the first start. Later starts after onStop keep the existing
        // list, adapter and views, ask again for a page whose request onStop cancelled, and
        // resume playback. setView needs getView(), which is available because onStart runs
        // after onCreateView.
        if (mExplores == null) {
            mExplores = new ArrayList<>();
            // A feed id above zero means a given post was opened: single view seeded with that
            // post plus native ads. Otherwise the grid opens, pages come from the server, and the
            // host pager is turned off.
            if (mFeed.getFeedID() > 0) {
                isSingleVideoPlayingOnLoading = true;
                SetupCurrentFeed();
                loadNativeAds();
            } else {
                setFirstTimeVideoPlay(false);
                setVideoLoadingComplete(true);
                IsMultipleView = true;
                LoadFeeds();
                if(mListener != null){
                    mListener.onExploreVideoFragmentInteractionEnableViewPager(false);
                }
            }
            // Runs after the list exists because the adapter and the player view take this same
            // list instance.
            setView();
            progressBar.setVisibility(View.VISIBLE);
        } else if (isFeedsLoading) {
            LoadFeeds();
        }
        // Resumes playback when this fragment is on the host's page 1, on every start.
        if (pagerIndex ==1 ) {
            PlayVideo();
        }
        // Only a seeded start reaches this with the flag still true; the grid path clears it
        // above. The one-second start is a fallback for the 300 ms start posted on the first
        // attach, and videoPlayingOnLoading lets only one of them play.
        if(isFirstTimeVideoPlay() == true){
            mVideoStartHandler = new Handler();
            mVideoStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (exoPlayerRecyclerView != null && videoPlayingOnLoading == false) {
                        videoPlayingOnLoading = true;
                        exoPlayerRecyclerView.playVideo(false);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
            setFirstTimeVideoPlay(false);
            setVideoLoadingComplete(true);
        }
    }
    /**
     * Single view only. GridLayoutManager extends LinearLayoutManager, so the cast is valid.
     * Example: with 6 rows and row 4 first visible, it smooth-scrolls to 5; at row 5 it does
     * nothing.
     */
    public void goNext(){
        if(!IsMultipleView){
            if(exoPlayerRecyclerView != null){
                LinearLayoutManager layoutManager = ((LinearLayoutManager) exoPlayerRecyclerView.getLayoutManager());
                if(layoutManager != null){
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    if(pos < mExplores.size()-1) {
                        exoPlayerRecyclerView.smoothScrollToPosition(++pos);
                    }
                }
            }
        }
    }
    /**
     * Wires the progress bar, the empty text and the player list. One GridLayoutManager of three
     * spans serves both modes through the span lookup, and a PagerSnapHelper gives the
     * one-row-per-screen paging of single view.
     */
    private void setView() {
        progressBar = getView().findViewById(R.id.progressBar);
        textViewNoData = (TextView) getView().findViewById(R.id.no_Data);
        exoPlayerRecyclerView = getView().findViewById(R.id.recycler_view);
        exploreAdapter = new ExploreVideoAdapter(getActivity(), this, mExplores);
        exploreAdapter.setUpViewType(IsMultipleView);
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        exoPlayerRecyclerView.setVideoObjects(mExplores,this);
        // Hands the start position from the load options to the player view.
        exoPlayerRecyclerView.setResumeVideoPosition(loadFeedOption.getResumeVideoPosition());
        exoPlayerRecyclerView.setLayoutManager(mLayoutManager);
        exoPlayerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        exoPlayerRecyclerView.setAdapter(exploreAdapter);
        // attachToRecyclerView sets the list's fling listener and throws if one is already set, so
        // a helper is attached only when none exists, and only in single view.
        if(exoPlayerRecyclerView.getOnFlingListener() == null && !IsMultipleView){
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(exoPlayerRecyclerView);
        }
        // Single view gives each row all 3 spans, one row per line; grid gives 1 span, three rows
        // per line.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (IsMultipleView) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        exoPlayerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Counts every scroll callback, including ones from programmatic scrolls.
                recyclerViewScrollCount++;
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                // One past the last visible position. Example: first visible 9 with 3 children
                // attached gives 12; with 12 rows in total the list end is reached and a page is
                // asked for.
                int lastVisibleItem = firstVisibleItemPosition + visibleItemCount;
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Tells the host which row is first visible on every scroll callback.
                if (mListener != null) {
                    mListener.onExploreVideoFragmentInteraction(1, mExplores.get(firstVisibleItemPosition));
                }
                if (lastVisibleItem == totalItemCount) {
                    // Loads when the count grew since the last load, or when parsing changed the
                    // category id since the last request.
                    if (totalItemCount != PreviousListCount || !PreviousFeedToGroupID.equals(FeedToGroupID)) {
                        LoadFeeds();
                        PreviousListCount = totalItemCount;
                    }
                }
                // Reports a row as viewed only when both its position and its post id changed. Ad
                // rows carry id 0 and are never reported.
                if (firstVisibleItemPosition < mExplores.size() && firstVisibleItemPosition >= 0) {
                    ArrayList<ExploreItem> exploreItems = mExplores.get(firstVisibleItemPosition).getExploreItems();
                    int id = exploreItems.get(0).getId();
                    if (firstVisibleItemPosition != PreviousItemVisible && id != PreviousFeedId && id > 0) {
                        PreviousItemVisible = firstVisibleItemPosition;
                        PreviousFeedId = id;
                        AddUserViewFeed(id);
                    }
                }
                // An ad row turns the host pager off; any other row turns it on, but only in
                // single view.
                ArrayList<ExploreItem> exploreItems = mExplores.get(firstVisibleItemPosition).getExploreItems();
                if (exploreItems.get(0).getViewType().equalsIgnoreCase("3")) {
                    EnableViewPager(false);
                } else {
                    if (!IsMultipleView) {
                        EnableViewPager(true);
                    }
                }
            }
        });
        // First branch: the first attach after a seeded start schedules playback after 300 ms.
        // Second branch: after the user chose a video in MultipleImageViewClick, the third and
        // each later attach schedules playback after 300 ms until the flag is cleared.
        exoPlayerRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
            @Override
            public void onChildViewAttachedToWindow(View view) {
                AttachToWindowCount++;
                if(AttachToWindowCount==1 && isSingleVideoPlayingOnLoading){
                    AttachToWindowCount=0;
                    isSingleVideoPlayingOnLoading =false;
                    mVideoStartHandlerOnAttach= new Handler();
                    mVideoStartHandlerOnAttach.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(exoPlayerRecyclerView != null && videoPlayingOnLoading == false) {
                                videoPlayingOnLoading = true;
                                exoPlayerRecyclerView.playVideo(false);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 300);
                }else  if(AttachToWindowCount>=3 && isUserSelectedVideo){
                    mVideoUserStartHandlerOnAttach = new Handler();
                    mVideoUserStartHandlerOnAttach.postDelayed(new Runnable() {
                        public void run() {
                            isUserSelectedVideo = false;
                            if(exoPlayerRecyclerView != null){
                                exoPlayerRecyclerView.playVideo(false);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        });
    }
    /**
     * Posts a follow request for another user. A success is ignored; a failure shows a toast only
     * while the fragment is attached. This request carries no tag, so onStop does not cancel it.
     */
    private void AddUserRequested(String URL,int UserID,int Type,int FamilyType) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                String Date = AppUtility.ConvertDateToString(new Date());
                Users user = AppController.getInstance().getPrefManager().getUser();
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(UserID));
                params.put("request_user_id", String.valueOf(user.getUserID()));
                params.put("type", String.valueOf(Type));
                params.put("family_type", String.valueOf(FamilyType));
                params.put("requested_date", Date);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest);
    }
    /**
     * Sends a follow request with type 1 and family type 3, then marks every item of the same user
     * as followed, so the user's other rows show it too, before recording the item and showing a
     * toast.
     */
    public void FollowingClick(ExploreItem exploreItem) {
        String  URL = Config.APP_REQUEST_USER;
        int FamilyType = 3;
        int id = exploreItem.getUsers().getUserID();
        int type = 1;
        AddUserRequested(URL,id,type,FamilyType);
        for (Explore explore : mExplores) {
            for (ExploreItem item : explore.getExploreItems()) {
                if( item.getUsers() != null) {
                    if(item.getUsers().getUserID() == exploreItem.getUsers().getUserID()){
                        item.getUsers().setFollowers(1);
                    }
                }

            }
        }
        // Also set directly, which covers an item object not held in mExplores.
        exploreItem.getUsers().setFollowers(1);
        if(mUserReactExploreItems!=null){
            mUserReactExploreItems.add(exploreItem);
        }
        showCustomToast(getString(R.string.Following));
    }
    /**
     * Shows a centered short toast with a green tinted background and white text.
     */
    private void showCustomToast(String msg) {
        Toast toast = Toast.makeText(getActivity().getBaseContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        // A text toast that the system draws has no view: it then shows untinted.
        if (view != null) {
        view.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(getResources().getColor(R.color.white));
        }
        toast.show();
    }
    /**
     * Sets the follower value on every item of the given user, adds only the first such item to
     * the reacted list, and refreshes the whole adapter.
     */
    public void UpdateFollowingIcon(int userID, int followers) {
        boolean UpdatetoHolderValue = false;
        for (Explore explore : mExplores) {
            for (ExploreItem item : explore.getExploreItems()) {
                if(item.getUsers() != null && item.getUsers().getUserID() == userID){
                    item.getUsers().setFollowers(followers);
                    if(!UpdatetoHolderValue) {
                        if (mUserReactExploreItems != null) {
                            mUserReactExploreItems.add(item);
                            UpdatetoHolderValue = true;
                        }
                    }
                }
            }
        }
        exploreAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for the next page of posts. Once a page has loaded, the range number comes from the
     * first item of the last row; before that it is 1. The page counter, the loading flag and the
     * parsed rows all change only in the callbacks.
     */
    private void LoadFeeds() {
        int rangeNumber = 1;
        if (mExplores.size() > 0 && mPage > 0) {
            ArrayList<ExploreItem> group = mExplores.get(mExplores.size() - 1).getExploreItems();
            rangeNumber = group.get(0).getRangeNumber();
        }
        isFeedsLoading = true;
        PreviousFeedToGroupID = FeedToGroupID;
        String Url = Config.APP_FEEDS_GROUPS;
        Url = Url.replace("_ID_", String.valueOf(loadFeedOption.getGroupId()));
        // getParams runs later on the queue, so it reads this captured copy.
        int finalRangeNumber = rangeNumber;
        StringRequest postRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        isFeedsLoading = false;
                        mPage = mPage + 1;
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // Example: 5 rows before and 4 parsed makes notifyItemRangeInserted(5,
                            // 4).
                            int shownRows = mExplores.size();
                            ParseFeedData(obj);
                            // In single view only the appended rows are announced, so the playing
                            // row is not bound again.
                            if (exploreAdapter != null && IsMultipleView) {
                                exploreAdapter.notifyDataSetChanged();
                            } else if (exploreAdapter != null) {
                                exploreAdapter.notifyItemRangeInserted(shownRows, mExplores.size() - shownRows);
                            }
                            // The no-data text is shown here or on a failed request, never hidden
                            // again.
                            if (mExplores.size() == 0) {
                                textViewNoData.setVisibility(View.VISIBLE);
                            }
                            // In single view the progress bar is hidden by the delayed playback
                            // runnables, not here.
                            if (IsMultipleView) {
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isFeedsLoading = false;
                        if (mExplores.size() == 0) {
                            textViewNoData.setVisibility(View.VISIBLE);
                        }
                        if (IsMultipleView) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Explore mode and file type "2" are always sent; the other values come from the
                // load options, the paging state and the category id.
                String isExplore = String.valueOf(1);//True
                String fileType = "2";
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("post_code", loadFeedOption.getPostcode());
                params.put("ctg_id", String.valueOf(FeedToGroupID));
                params.put("search", loadFeedOption.getSearch());
                params.put("categoryID", String.valueOf(loadFeedOption.getFilterCategoryId()));
                params.put("city", loadFeedOption.getCity());
                params.put("country_code", loadFeedOption.getCountryCode());
                params.put("state", loadFeedOption.getState());
                params.put("location", String.valueOf(loadFeedOption.getLocationOn()));
                params.put("page", String.valueOf(mPage));
                params.put("clan_id", String.valueOf(loadFeedOption.getClanId()));
                params.put("filter_type", String.valueOf(loadFeedOption.getFilterType()));
                params.put("isExplore", isExplore);
                params.put("fileType", fileType);
                params.put("range_number", String.valueOf(finalRangeNumber));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", mUser.getAPIKey());
                return params;
            }
        };
        // Uses Volley's default timeout with one retry.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, API_TAG);
    }
    /**
     * Turns the "feeds" array into rows. Each post updates FeedToGroupID, then is skipped when it
     * has no images, when it is the user's own post with react type "thanks", or when its ID is
     * already in the list. A kept post becomes one row built from its first image only. A JSON
     * error ends parsing but keeps the rows added so far.
     */
    private void ParseFeedData(JSONObject JsonObject) {
        try {
            JSONArray jArray = JsonObject.getJSONArray("feeds");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject feedobj = (JSONObject) jArray.get(i);
                // Set before the skip checks, so the last post in the array decides the value,
                // kept or not.
                FeedToGroupID = feedobj.getInt("CTGID");
                JSONArray feedImages = feedobj.getJSONArray("Image");
                if (feedImages.length() > 0) {
                    Explore announceObject = new Explore();
                    announceObject.setId(feedobj.getInt("ID"));

                    boolean IsNotAdded = true;
                    int UserID = feedobj.getInt("UserID");
                    String reactType = feedobj.getString("ReactType");
                    // The own-user "thanks" exclusion holds on an empty list as well.
                    if (UserID == mUser.getUserID() && reactType.equalsIgnoreCase("thanks")) {
                        IsNotAdded = false;
                    }
                    // Linear scan, so each parsed post costs one pass over the list.
                    for (Explore exploreAdded : mExplores) {
                        if (exploreAdded.getId() == announceObject.getId()) {
                            IsNotAdded = false;
                            break;
                        }
                    }
                    if (IsNotAdded) {
                        // Fixed at 1, so a post's further images are not read.
                        final int numberOfImagesToProcess = 1;

                        ArrayList<ExploreItem> exploreItems = new ArrayList<>();
                        int RangeNumber = 1;
                        for (int i1 = 0; i1 < numberOfImagesToProcess; i1++) {
                            // FeedID is filled from UserID and serves as the folder segment of
                            // every file URL built below.
                            int FeedID = feedobj.getInt("UserID");
                            int ID = feedobj.getInt("ID");
                            int GroupID = feedobj.getInt("CTGID");
                            int useThanks = feedobj.getInt("UseThanks");
                            boolean isSaved = feedobj.getInt("Save") > 0;
                            int clanId = feedobj.getInt("ClanID");
                            int familyType = feedobj.getInt("GroupID");
                            int userFamilyId = feedobj.getInt("FamilyType");
                            // Stays 1 when the post has no RangeNumber.
                            if (!feedobj.isNull("RangeNumber")) {
                                RangeNumber = feedobj.getInt("RangeNumber");
                            }

                            JSONObject imageobj = (JSONObject) feedImages.get(i1);
                            int FileId = imageobj.getInt("FileID");
                            // FileIDFound stays true when no earlier item of this row has the same
                            // file id.
                            boolean FileIDFound = true;
                            for (ExploreItem exploreAdd : exploreItems) {
                                if (exploreAdd.getFiles().getID() == FileId) {
                                    FileIDFound = false;
                                    break;
                                }
                            }
                            if (FileIDFound) {
                                // When the image entry has a FeedID, its own values replace the
                                // post's values for this item.
                                if (!imageobj.isNull("FeedID")) {
                                    FeedID = imageobj.getInt("UserID");
                                    ID = imageobj.getInt("FeedID");
                                    GroupID = imageobj.getInt("CTGID");
                                    useThanks = imageobj.getInt("UseThanks");
                                    isSaved = imageobj.getInt("Save") > 0;
                                    clanId = imageobj.getInt("ClanID");
                                    familyType = imageobj.getInt("GroupID");
                                    userFamilyId = imageobj.getInt("FamilyType");
                                }
                                String fileName = imageobj.getString("FileName");
                                String fileType = imageobj.getString("FileType");
                                String thumbnail = "";
                                String fullImagePath = "";
                                String originalFilePath = "";

                                FeedFiles files = new FeedFiles();
                                // Example: FeedID 42 and file "p.jpg" give the image base URL
                                // followed by "42/p.jpg".
                                fullImagePath = Config.APP_SERVER_IMAGE_URL + String.valueOf(FeedID) + "/" + fileName;
                                if (!imageobj.isNull("Thumbnail")) {
                                    thumbnail = imageobj.getString("Thumbnail");
                                    String thumbnailPath = String.valueOf(FeedID) + "/" + thumbnail;
                                    thumbnail = Config.APP_SERVER_IMAGE_URL + thumbnailPath;
                                }

                                // Types "2" and "3" point at an HLS playlist named after the file:
                                // "clip.mp4" gives the video base URL plus "42/clip/clip.m3u8",
                                // and the original path becomes the audio base URL plus
                                // "42/clip.mp4". parts[0] is the text before the first dot, so
                                // "a.b.mp4" uses "a".
                                if (fileType.equalsIgnoreCase("2") || fileType.equalsIgnoreCase("3")) {
                                    fullImagePath = Config.APP_SERVER_VIDEO_URL + String.valueOf(FeedID) + "/";
                                    String[] parts = fileName.split("\\.");
                                    fullImagePath = fullImagePath + parts[0] + "/" + parts[0] + ".m3u8";
                                    originalFilePath = Config.APP_SERVER_Audio_URL + FeedID + "/" + fileName;
                                }
                                files.setFilePath(fullImagePath);
                                files.setThumbnail(thumbnail);
                                files.setFileName(fileName);
                                files.setOriginalFilePath(originalFilePath);
                                files.setID(FileId);
                                files.setType(fileType);

                                ExploreItem exploreItem = new ExploreItem();
                                exploreItem.setFeedId(GroupID);
                                exploreItem.setId(ID);
                                exploreItem.setUseThanks(useThanks);
                                exploreItem.setBookmark(isSaved);
                                exploreItem.setGroupId(familyType);
                                exploreItem.setClanId(clanId);
                                exploreItem.setFamilyType(userFamilyId);
                                exploreItem.setFiles(files);
                                exploreItem.setRangeNumber(RangeNumber);
                                //User
                                String userProImage = "";
                                // An empty or missing name leaves the profile image empty rather
                                // than a bare folder URL.
                                if (!feedobj.isNull("ProfileImage")) {
                                    userProImage = feedobj.getString("ProfileImage");
                                }
                                if (!userProImage.isEmpty()) {
                                    String path = String.valueOf(feedobj.getInt("UserID")) + "/" + userProImage;
                                    userProImage = Config.APP_SERVER_IMAGE_URL + path;
                                }
                                Users user = new Users();
                                user.setUserID(feedobj.getInt("UserID"));
                                user.setThanks(feedobj.getInt("UseThanks"));
                                user.setNoThanks(feedobj.getInt("UseNoThanks"));
                                user.setProfileImage(userProImage);
                                if (!feedobj.isNull("SystemUserID")) {
                                    user.setFacebookUserID(feedobj.getString("SystemUserID"));
                                }
                                if (!feedobj.isNull("FollowersCount")) {
                                    user.setFollowers(feedobj.getInt("FollowersCount"));
                                }
                                exploreItem.setUsers(user);

                                // Posts use view type "2"; insertAds marks ads with "3", which
                                // RemoveAds and the scroll listener test for.
                                exploreItem.setViewType("2");
                                exploreItems.add(exploreItem);
                            }
                        }
                        announceObject.setExploreItems(exploreItems);
                        mExplores.add(announceObject);
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds the seeded row from the opened feed, one item per file, all sharing the feed's ids,
     * flags and user, then announces it to the host before adding it as the first row.
     */
    private void SetupCurrentFeed() {
        FeedToGroupID = mFeed.getFeedID();
        Explore announceObject = new Explore();
        announceObject.setId(mFeed.getID());
        ArrayList<ExploreItem> exploreItems = new ArrayList<>();
        for (FeedFiles file : mFeed.getFiles()) {
            ExploreItem exploreItem = new ExploreItem();
            exploreItem.setFeedId(mFeed.getFeedID());
            exploreItem.setId(mFeed.getID());
            exploreItem.setUseThanks(mFeed.getUseThanks());
            exploreItem.setBookmark(mFeed.isSaved());
            exploreItem.setGroupId(mFeed.getGroupID());
            exploreItem.setFamilyType(mFeed.getFamilyType());
            exploreItem.setClanId(mFeed.getClanID());
            exploreItem.setRangeNumber(mFeed.getRangeNumber());
            exploreItem.setFiles(file);
            //User
            Users user = new Users();
            user.setUserID(mFeed.getUserID());
            user.setThanks(mFeed.getUserThanks());
            user.setNoThanks(mFeed.getUserNoThanks());
            user.setProfileImage(mFeed.getProfileImage());
            user.setFacebookUserID(mFeed.getFacebookID());
            // The boolean follow flag becomes a follower value of 1 or 0.
            if (mFeed.isFollower()) {
                user.setFollowers(1);
            } else {
                user.setFollowers(0);
            }
            exploreItem.setUsers(user);

            exploreItem.setViewType("2");
            exploreItems.add(exploreItem);
        }

        announceObject.setExploreItems(exploreItems);
        if(mListener != null) {
            mListener.onExploreVideoFragmentInteraction(1, announceObject);
        }
        mExplores.add(announceObject);
    }
    /**
     * Asks for up to 5 native ads. Each arrival is stored, and insertAds runs once the loader
     * reports it is no longer loading, so it inserts every ad collected so far in one pass.
     * Failures are ignored.
     */
    private void loadNativeAds() {
        String AdUnitId = getString(R.string.nativeVideoAdsKey);
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), AdUnitId);
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Null after onDestroy, so ads that arrive late are dropped.
                        if(mNativeAds != null) {
                            mNativeAds.add(unifiedNativeAd);
                            if(adLoader != null) {
                                if (!adLoader.isLoading()) {
                                    insertAds();
                                }
                            }
                        }
                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        if(adLoader != null) {
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }
    /**
     * The first ad goes two rows below the first visible row and each following ad six rows later.
     * Example: first visible 3 gives positions 5, 11, 17. An ad is skipped when the list is not
     * longer than its position, and since the position only advances on insert, all later ads are
     * skipped too. RemoveAds clears mNativeAds, so a call inserts the ads collected since then.
     */
    private void insertAds() {
        int NextAds = 2;
        if(mLayoutManager!=null && mNativeAds != null){
            if (mNativeAds.size() > 0) {
                NextAds = mLayoutManager.findFirstVisibleItemPosition() + 2;
                for (UnifiedNativeAd udAd : mNativeAds) {
                    Explore announceObject = new Explore();
                    ArrayList<ExploreItem> exploreItems = new ArrayList<>();
                    ExploreItem exploreItem = new ExploreItem();
                    // Id 0 keeps the row out of view reports, which need an id above zero.
                    exploreItem.setId(0);
                    exploreItem.setViewType("3");
                    exploreItem.setAds(udAd);
                    FeedFiles files = new FeedFiles();
                    // A file object is present so code reading the row's file type finds one.
                    files.setType("2");
                    exploreItem.setFiles(files);
                    exploreItems.add(exploreItem);
                    announceObject.setExploreItems(exploreItems);
                    if (mExplores.size() > NextAds) {
                        mExplores.add(NextAds, announceObject);
                        if (exploreAdapter != null) {
                            exploreAdapter.notifyItemInserted(NextAds);
                        }
                        NextAds = NextAds + 6;
                    }
                }
            }
        }
    }
    /**
     * Deletes every row whose first item is an ad. The index steps back after each removal so the
     * row that slides into its place is checked too: with ads at 2 and 3, removing 2 moves the old
     * 3 to 2, and i goes back to 1 so the next pass checks 2. The adapter is not notified here.
     */
    private void RemoveAds() {
        if (mExplores != null) {
            for (int i = 0; i < mExplores.size(); i++) {
                ArrayList<ExploreItem> groups = mExplores.get(i).getExploreItems();
                if (groups.get(0).getViewType().equalsIgnoreCase("3")) {
                    mExplores.remove(i);
                    i = i - 1;
                }
            }
        }
        // The removed rows' ads are released, so the next load inserts only its own.
        ReleaseAds();
    }

    /**
     * Destroys every collected ad and empties the list.
     */
    private void ReleaseAds() {
        if (mNativeAds != null) {
            for (UnifiedNativeAd ad : mNativeAds) {
                ad.destroy();
            }
            mNativeAds.clear();
        }
    }
    /**
     * Only page index 1 makes onStart play and onStop pause.
     */
    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }
    public void PauseVideo() {
        if(exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.PausePlayer();
        }
    }
    public void PlayVideo() {
        if(exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.PlayPlayer();
        }
    }
    /**
     * Type 2 asks the host to open the profile, with no row.
     */
    public void ProfileClick() {
        if(mListener != null){
            mListener.onExploreVideoFragmentInteraction(2, null);
        }
    }
    /**
     * Sends the thanks interaction first, then toggles the item's thanks flag locally without
     * waiting for the reply and tints the button green or white. The item is recorded on every
     * click, including the one that removes the thanks.
     */
    public void ThankClick(ExploreItem exploreItem, ImageButton btnThanks) {
        String URL = Config.API_UserInteract;
        String type = "Thank";
        UpdateUserInteraction(URL, type, exploreItem);
        if (exploreItem.getUseThanks() > 0) {
            exploreItem.setUseThanks(0);
        } else {
            exploreItem.setUseThanks(1);
        }
        if (exploreItem.getUseThanks() > 0) {
            btnThanks.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green));
        } else {
            btnThanks.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }
        if(mUserReactExploreItems!=null){
            mUserReactExploreItems.add(exploreItem);
        }
    }
    /**
     * A friend-group post by another user is shared at once under its own group id without a
     * dialog; every other post opens the share dialog with this fragment as target.
     */
    public void ShareClick(ExploreItem exploreItem) {
        boolean CallShare = true;
        if (exploreItem.getGroupId() == Global.Friend && exploreItem.getUsers().getUserID() != mUser.getUserID()) {
            CallShare = false;
            String Type = "Shared";
            UpdateShare(exploreItem, Type, exploreItem.getGroupId());
        }
        if (CallShare) {
            ShareDialog newFragment = new ShareDialog();
            String Type = "Shared";
            newFragment = ShareDialog.newInstance(exploreItem, Type);
            newFragment.setTargetFragment(ExploreVideoFragment.this, 0);
            newFragment.show(getActivity().getSupportFragmentManager(), "fragment_add");
        }
    }
    /**
     * Lists the GroupOption choices and hands the chosen index to the target fragment.
     */
    public static class ShareDialog extends DialogFragment {
        public ShareDialog() {
        }
        public static ShareDialog newInstance(ExploreItem exploreItem, String type) {
            ShareDialog frag = new ShareDialog();
            Bundle args = new Bundle();
            args.putString("reactType", type);
            args.putSerializable("exploreItem", exploreItem);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ExploreItem exploreItem = (ExploreItem) getArguments().getSerializable("exploreItem");
            final String reactType = getArguments().getString("reactType");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.GroupOption, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ExploreVideoFragment) getTargetFragment()).ShareDialogPositiveClick(which, exploreItem, reactType);
                }
            });
            return builder.create();
        }
    }
    /**
     * Choices 1 and 2 fetch the friend or family groups and open a second dialog. Choice 3 opens
     * the clan dialog for a user of nationality Global.Hmong with a clan id above zero. Any other
     * choice shares with family type 1 and group id which plus 1, or 6 for choice 4: 0 gives 1, 3
     * without a clan gives 4, 4 gives 6.
     */
    public void ShareDialogPositiveClick(int which, ExploreItem exploreItem, String reactType) {
        if (which == 2 || which == 1) {
            getFriendFamilyPostingOption(String.valueOf(which), exploreItem, reactType);
        } else {
            Users user = AppController.getInstance().getPrefManager().getUser();
            if (which == 3 && user.getNationalityID() == Global.Hmong && user.getClan().getID() > 0) {
                String ClanTitle = user.getNationalityName();
                String ClanName = user.getClan().getName();
                EthnicityDialog newFragment = EthnicityDialog.newInstance(exploreItem, reactType, ClanTitle, ClanName);
                newFragment.setTargetFragment(ExploreVideoFragment.this, 0);
                newFragment.show(getActivity().getSupportFragmentManager(), "fragment_add");
            } else {
                exploreItem.setFamilyType(1);
                int selectedIndex = which;
                if (which == 4) {
                    selectedIndex += 2;
                } else {
                    selectedIndex += 1;
                }
                UpdateShare(exploreItem, reactType, selectedIndex);
            }
        }
    }
    /**
     * Offers two choices, the nationality name and the clan name with its label, and hands the
     * chosen index to the target fragment.
     */
    public static class EthnicityDialog extends DialogFragment {
        public EthnicityDialog() {
        }
        public static EthnicityDialog newInstance(ExploreItem exploreItem, String type, String ClanTitle, String ClanName) {
            EthnicityDialog frag = new EthnicityDialog();
            Bundle args = new Bundle();
            args.putString("reactType", type);
            args.putString("Ethnicity", ClanTitle);
            args.putString("userName", ClanName);
            args.putSerializable("exploreItem", exploreItem);
            frag.setArguments(args);
            return frag;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ExploreItem exploreItem = (ExploreItem) getArguments().getSerializable("exploreItem");
            final String reactType = getArguments().getString("reactType");
            String ClanTitle = getArguments().getString("Ethnicity");
            String ClanName = getArguments().getString("userName");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String items[] = new String[2];
            items[0] = ClanTitle;
            items[1] = ClanName + " " + getString(R.string.ClanName);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ExploreVideoFragment) getTargetFragment()).EthnicityDialogPositiveClick(which, exploreItem, reactType);
                }
            });
            return builder.create();
        }
    }
    /**
     * Choice 1 shares with the user's clan id and choice 0 with clan 0; the group id is 4 either
     * way.
     */
    public void EthnicityDialogPositiveClick(int which, ExploreItem exploreItem, String reactType) {
        if (which == 1) {
            exploreItem.setClanId(mUser.getClan().getID());
        } else {
            exploreItem.setClanId(0);
        }
        int selectedIndex = 4;
        UpdateShare(exploreItem, reactType, selectedIndex);
    }
    /**
     * Fetches the user's friend or family groups for the given type, turns the known type names
     * into localized labels, puts "all" first and keeps the server order for the rest, stores the
     * list globally and opens the choice dialog. A failed request or an error reply opens nothing.
     */
    public void getFriendFamilyPostingOption(String Type,ExploreItem exploreItem, String reactType) {
        String URL = Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION;
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            boolean error = obj.getBoolean("error");
                            if (error == false) {
                                ArrayList<FamilyGroups> staticFriendFamilyOption = new ArrayList<FamilyGroups>();
                                JSONArray groups = obj.getJSONArray("value");
                                for (int i = 0; i < groups.length(); i++) {
                                    JSONObject groupobj = groups.getJSONObject(i);
                                    FamilyGroups group = new FamilyGroups();
                                    group.setID(groupobj.getInt("ID"));
                                    String groupType = groupobj.getString("Type");
                                    boolean addedToStatic = false;
                                    boolean addAtTop = false;
                                    if (groupType.equalsIgnoreCase("my family")) {
                                        groupType = getActivity().getResources().getString(R.string.MyFamily);
                                    } else if (groupType.equalsIgnoreCase("my spouse family")) {
                                        groupType = getActivity().getResources().getString(R.string.MySpouseFamily);
                                    } else if (groupType.equalsIgnoreCase("relatives")) {
                                        groupType = getActivity().getResources().getString(R.string.Relatives);
                                    } else if (groupType.equalsIgnoreCase("friends")) {
                                        groupType = getActivity().getResources().getString(R.string.AllFriend);
                                    } else if (groupType.equalsIgnoreCase("close friends")) {
                                        groupType = getActivity().getResources().getString(R.string.CloseFriends);
                                    } else if (groupType.equalsIgnoreCase("followers")) {
                                        groupType = getActivity().getResources().getString(R.string.Followers);
                                    } else if (groupType.equalsIgnoreCase("all")) {
                                        groupType = getActivity().getResources().getString(R.string.AllFamily);
                                        // Type names not matched above keep the server's text.
                                        addedToStatic = true;
                                        addAtTop = true;
                                    }
                                    group.setType(groupType);
                                    if (addedToStatic) {
                                        if (addAtTop) {
                                            staticFriendFamilyOption.add(0, group);
                                        }
                                    } else {
                                        staticFriendFamilyOption.add(group);
                                    }
                                }
                                // FriendFamilyDialog and FriendFamilyDialogPositiveClick read this
                                // list by index, so it must be set before the dialog opens.
                                Global.staticFriendFamilyOption = staticFriendFamilyOption;
                                LaunchFamilyFriendDialog(Type,exploreItem, reactType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", Type);
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, API_TAG);
    }
    /**
     * Type is the "1" or "2" string built in ShareDialogPositiveClick, parsed back to an int.
     */
    public void LaunchFamilyFriendDialog(String Type, ExploreItem exploreItem, String reactType) {
        int selected = 0;
        FriendFamilyDialog newFragment = new FriendFamilyDialog();
        newFragment = FriendFamilyDialog.newInstance(Integer.parseInt(Type), exploreItem, reactType);
        newFragment.setTargetFragment(ExploreVideoFragment.this, selected);
        newFragment.show(getActivity().getSupportFragmentManager(), "fragment_add");
    }
    /**
     * Builds its choices from the global group list at creation and hands the index to the target
     * fragment.
     */
    public static class FriendFamilyDialog extends DialogFragment {
        public FriendFamilyDialog() {
            // Empty constructor required for DialogFragment
        }

        public static FriendFamilyDialog newInstance(int type, ExploreItem exploreItem, String reactType) {
            FriendFamilyDialog frag = new FriendFamilyDialog();
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putSerializable("exploreItem", exploreItem);
            args.putString("reactType", reactType);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ExploreItem exploreItem = (ExploreItem) getArguments().getSerializable("exploreItem");
            final int type = getArguments().getInt("type");
            final String reactType = getArguments().getString("reactType");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] peopleArray = new String[Global.staticFriendFamilyOption.size()];
            int counter = 0;
            for (FamilyGroups group : Global.staticFriendFamilyOption) {
                peopleArray[counter] = group.getType();
                counter++;
            }
            builder.setItems(peopleArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ExploreVideoFragment) getTargetFragment()).FriendFamilyDialogPositiveClick(which, type, exploreItem, reactType);
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }
    /**
     * The chosen group's ID becomes the family type and the group id is type plus 1, so type 1
     * gives 2 and type 2 gives 3.
     */
    public void FriendFamilyDialogPositiveClick(int which, int type, ExploreItem exploreItem, String reactType) {
        exploreItem.setFamilyType(Global.staticFriendFamilyOption.get(which).getID());
        UpdateShare(exploreItem, reactType, (type + 1));
    }
    /**
     * Shares a post. Place fields start from the user's profile; when a stored location exists and
     * location use is enabled for this group id, its non-null fields and coordinates replace them.
     * On success the post's owner, when not the user, gets a notification, and a friend-group
     * share also shows a toast.
     */
    private void UpdateShare(ExploreItem exploreItem, String reactType, int groupID) {
        String Url = Config.API_Share_Feed;
        String Lat = "0";
        String Lng = "0";

        String city = mUser.getCity();
        String state = mUser.getStates();
        String country = mUser.getCountry();
        String postCode = mUser.getZone();
        String countryCode = mUser.getCountryCode();
        String familyType = String.valueOf(exploreItem.getFamilyType());
        // Same friend-post condition as in ShareClick; such shares always send family type "1".
        if (exploreItem.getGroupId() == Global.Friend && exploreItem.getUsers().getUserID() != mUser.getUserID()) {
            familyType = "1";
        }
        UserLocation Location = AppController.getInstance().getPrefManager().getLocation();
        if (Location != null && AppController.getInstance().getPrefManager().getUseLocation(String.valueOf(groupID))) {
            if (Location != null) {
                Lat = String.valueOf(Location.getLatitude());
                Lng = String.valueOf(Location.getLongitude());
            }
            if (Location.getCity() != null) {
                city = Location.getCity();
            }
            if (Location.getState() != null) {
                state = Location.getState();
            }
            if (Location.getCountry() != null) {
                country = Location.getCountry();
            }
            if (Location.getPostCode() != null) {
                postCode = Location.getPostCode();
            }
            if (Location.getCountryCode() != null) {
                countryCode = Location.getCountryCode();
            }
            // When the post's group equals the target group, the coordinates go back to "0" while
            // the place names stay.
            if (exploreItem.getGroupId() == groupID){
                Lat = "0";
                Lng = "0";
            }
        }
        // Final copies, because the anonymous request reads them later in getParams.
        final String finalFamilyType = familyType;
        final String finalCity = city;
        final String finalState = state;
        final String finalCountry = country;
        final String finalPostCode = postCode;
        final String finalCountryCode = countryCode;
        final String finalLat = Lat;
        final String finalLng = Lng;
        StringRequest postRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            boolean error = obj.getBoolean("error");
                            if (error == false) {
                                if (exploreItem.getUsers().getUserID() != mUser.getUserID()) {
                                    String strSharedYourPost = getActivity().getResources().getString(R.string.SharedYourPost);
                                    String URL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                                    URL = URL.replace("_ID_", String.valueOf(exploreItem.getUsers().getUserID()));
                                    SendPushNotification(URL, strSharedYourPost, "Shared");
                                    if (exploreItem.getGroupId() == Global.Friend) {
                                        String strSharedCompleted = getActivity().getResources().getString(R.string.SharedCompleted);
                                        Toast.makeText(getActivity(), strSharedCompleted, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                String Date = AppUtility.ConvertDateToString(new Date());
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("comm_id", String.valueOf(exploreItem.getId()));
                params.put("group_id", String.valueOf(groupID));
                params.put("family_type", finalFamilyType);
                params.put("created_date", Date);
                params.put("lat", finalLat);
                params.put("lot", finalLng);
                params.put("city", finalCity);
                params.put("state", finalState);
                params.put("country", finalCountry);
                params.put("postCode", finalPostCode);
                params.put("country_code", finalCountryCode);
                params.put("react_type", reactType);
                params.put("clan_id", String.valueOf(exploreItem.getClanId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", mUser.getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, API_TAG);
    }
    /**
     * Posts a thanks or save interaction. When the reply's Count is above zero and the type equals
     * "thank" ignoring case, which "Thank" matches, the post's owner is notified; saves never
     * notify.
     */
    private void UpdateUserInteraction(String URL, final String type, final ExploreItem exploreItem) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            int count = obj.getInt("Count");
                            if (count > 0) {
                                if (type.equalsIgnoreCase("thank")) {
                                    String strSaidThanksToYourPost = getActivity().getResources().getString(R.string.SaidThanksToYourPost);
                                    String URL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                                    URL = URL.replace("_ID_", String.valueOf(exploreItem.getUsers().getUserID()));
                                    SendPushNotification(URL, strSaidThanksToYourPost, type);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                String Date = AppUtility.ConvertDateToString(new Date());
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("comm_id", String.valueOf(exploreItem.getId()));
                params.put("type", type);
                params.put("created_date", Date);
                params.put("reason_id", String.valueOf(0));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, API_TAG);
    }
    /**
     * Posts a notification message and type for the user; the reply is read but not acted on.
     */
    private void SendPushNotification(String URL, final String Message, final String type) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            obj.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("message", Message);
                params.put("notification_type", type);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, API_TAG);
    }
    /**
     * Pauses playback, then fetches the full post by the item's id before opening the comment
     * screen.
     */
    public void CommentClick(ExploreItem exploreItem) {
        if(exoPlayerRecyclerView!=null){
            exoPlayerRecyclerView.PausePlayer();
        }
        String getFeedURL = Config.APP_Feed;
        getFeedURL = getFeedURL.replace("_ID_", String.valueOf(exploreItem.getId()));
        GetFeed(getFeedURL);
    }
    private void GetFeed(String URL) {
        // The dialog is cancelable with back but not by touching outside. The handled reply, a
        // failed request and a cancelled one all dismiss it.
        final ProgressDialog mDialog = new ProgressDialog(getContext());
        mDialog.setMessage(getResources().getString(R.string.PleaseWait));
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    boolean error = obj.getBoolean("error");
                    if (error == false) {
                        // The parsed feed travels to CommentActivity as Gson JSON under the extra
                        // "Feed".
                        Feeds feed = AppUtility.ParseFeed(obj.getJSONObject("feeds"), getActivity());
                        Intent intent = new Intent(getActivity(), CommentActivity.class);
                        Gson gson = new Gson();
                        String feedjson = gson.toJson(feed);
                        intent.putExtra("Feed", feedjson);
                        startActivity(intent);
                    }
                    mDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
            }
        }) {
            // onStop's cancelAll cancels this request without calling either listener, so the
            // dialog is dismissed here as well.
            @Override
            public void cancel() {
                super.cancel();
                mDialog.dismiss();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest, API_TAG);
    }


    /**
     * Sends the save interaction, then toggles the bookmark locally without waiting for the reply
     * and tints the button green or white.
     */
    public void BookmarkClick(ExploreItem exploreItem, ImageButton btnSaved) {
        String URL = Config.API_UserInteract;
        String type = "Save";
        UpdateUserInteraction(URL, type, exploreItem);
        if (exploreItem.isBookmark()) {
            exploreItem.setBookmark(false);
        } else {
            exploreItem.setBookmark(true);
        }
        if (exploreItem.isBookmark()) {
            btnSaved.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green));
        } else {
            btnSaved.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }
    /**
     * Switches to the grid. Ad rows are removed first, playback stops, and clearing the fling
     * listener detaches the snap helper so a later switch back can attach a new one. The list then
     * jumps to the given position and the host pager is turned off.
     */
    public void MultipleViewClick(Integer position) {
        RemoveAds();
        exoPlayerRecyclerView.onStopPlayer();
        if(exoPlayerRecyclerView.getOnFlingListener() != null){
            exoPlayerRecyclerView.setOnFlingListener(null);
        }
        IsMultipleView = true;
        if (exploreAdapter != null) {
            exploreAdapter.setUpViewType(IsMultipleView);
            exoPlayerRecyclerView.scrollToPosition(position);
        }
        EnableViewPager(false);
    }
    /**
     * Switches back to single view: asks for new ads, reattaches snapping, rebinds every row for
     * the new type and jumps then smooth-scrolls to the chosen row. Playback starts from the
     * 2-second runnable and can also start earlier from the attach listener, which the
     * user-selected flag and the reset counter arm.
     */
    public void MultipleImageViewClick(Integer position) {
        loadNativeAds();
        isScrollingToPosition = true;
        if(exoPlayerRecyclerView.getOnFlingListener() == null){
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(exoPlayerRecyclerView);
        }
        IsMultipleView = false;
        if (exploreAdapter != null) {
            exploreAdapter.setUpViewType(IsMultipleView);
            exoPlayerRecyclerView.scrollToPosition(position);
            exploreAdapter.notifyDataSetChanged();
            exoPlayerRecyclerView.smoothScrollToPosition(position);
        }
        isUserSelectedVideo = true;
        // The attach listener counts from this switch, so its start fires from the third attach
        // on.
        AttachToWindowCount = 0;
        progressBar.setVisibility(View.VISIBLE);
        mVideoUserStartHandler = new Handler();
        mVideoUserStartHandler.postDelayed(new Runnable() {
            public void run() {
                isUserSelectedVideo = false;
                progressBar.setVisibility(View.GONE);
                exoPlayerRecyclerView.playVideo(false);
            }
        }, 2000);
        EnableViewPager(true);
    }
    public void EnableViewPager(boolean isEnable) {
        if(mListener != null) {
            mListener.onExploreVideoFragmentInteractionEnableViewPager(isEnable);
        }
    }
    /**
     * Pauses and passes the file URL, the thumbnail and the current position to the full-screen
     * player. It is started through the activity with request code 300, so the activity, not this
     * fragment, receives the result.
     */
    public void ShowFullScreenVideo(ExploreItem exploreItem) {
        long currentPosition = 0;
        if(exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.PausePlayer();
            currentPosition = exoPlayerRecyclerView.getVideoContentPosition();
        }
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", exploreItem.getFiles().getFilePath());
        intent.putExtra("cover", exploreItem.getFiles().getThumbnail());
        intent.putExtra("resumePosition", currentPosition);
        getActivity().startActivityForResult(intent, 300);
    }
    /**
     * Resumes only a video the user paused, clearing that flag before playing.
     */
    public void Play() {
        if (exoPlayerRecyclerView.isUserPauseVideo) {
            exoPlayerRecyclerView.isUserPauseVideo = !exoPlayerRecyclerView.isUserPauseVideo;
            PlayVideo();
        }
    }
    public void setResumeVideoPosition(long resumePosition) {
        if(exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.setResumeVideoPosition(resumePosition);
        }
    }
    /**
     * The host must implement the listener; any other context fails at attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExploreVideoFragmentInteractionListener) {
            mListener = (OnExploreVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Runs after onDestroy, so the player and queue cleanup here repeats that work for a fragment
     * detached without being destroyed; the null checks make the second pass harmless for the
     * player.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (exoPlayerRecyclerView != null){
            exoPlayerRecyclerView.releasePlayer();
            exoPlayerRecyclerView.setAdapter(null);
            exoPlayerRecyclerView=null;
        }
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue.start();
        }
    }
    /**
     * Type 1 carries the first visible or seeded row and type 2 a profile request with a null row;
     * the second method turns the host's view pager on or off.
     */
    public interface OnExploreVideoFragmentInteractionListener {
        void onExploreVideoFragmentInteraction(int type, Explore explore);
        void onExploreVideoFragmentInteractionEnableViewPager(boolean isEnable);
    }
    /**
     * Records that the user viewed a post; both the reply and any error are ignored.
     */
    public void AddUserViewFeed(final int FeedID) {
        String Url = Config.API_AddUserViewFeed;
        StringRequest postRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("feed_id", String.valueOf(FeedID));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", mUser.getAPIKey());
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, API_TAG);
    }
}
