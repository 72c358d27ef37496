/*
 * Shows posts from a feed group either as a three-column grid or as one full-width row at a time
 * with snap paging, native ads, inner image auto-scroll and video playback. Every adapter row is
 * an Explore in mExplores, and the adapter holds that same list. LoadFeeds fills it page by page,
 * SetupCurrentFeed adds the opening feed as row 0, LoadExploreFile appends more files to one row,
 * and insertAds/RemoveAds add and drop ad rows. The host activity must implement
 * OnExploreFragmentInteractionListener, which learns the row on screen and whether its view pager
 * may swipe. Thanks, bookmark, follow, share and comment actions each send a Volley request, and
 * the share choice runs through three nested dialogs that call back into their target fragment.
 * Delayed Handlers start video and auto-scroll, and onDestroy clears every one of them before the
 * views are released.
 */
package com.fendato.whoreact.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.adapter.ExploreAdapter;
import com.fendato.whoreact.adapter.ExploreItemAdapter;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach and onDestroy, so each use checks it for null. It
     * gets type 1 with the row being shown, type 2 with null for a profile tap, and the pager
     * on/off switch.
     */
    private OnExploreFragmentInteractionListener mListener;
    /**
     * Argument keys: the feed travels in the Bundle as Gson JSON and the load option as a
     * Serializable.
     */
    private static final String ARG_FEED = "FEED";
    private static final String ARG_LOADFEEDOPTION = "LOADFEEDOPTION";
    /**
     * Tag on most requests here, so onStop can cancel them with one cancelAll call.
     * AddUserRequested is queued without it, so a follow request is not cancelled when the
     * fragment stops.
     */
    public static final String API_TAG = "ExploreFragment";

    /**
     * When its FeedID is above zero the fragment opens on this single feed. Otherwise it lists the
     * group named by loadFeedOption.
     */
    private Feeds mFeed;
    private Users mUser;
    /**
     * Starts at the opening feed's FeedID and is overwritten with the CTGID of each feed
     * ParseFeedData reads, so after a page it holds the last feed's value. LoadFeeds sends it as
     * ctg_id.
     */
    private Integer FeedToGroupID = 0;
    /**
     * Value of FeedToGroupID when the latest LoadFeeds began. The scroll listener compares the two
     * to see whether that page changed the group ID.
     */
    private Integer PreviousFeedToGroupID = 0;
    /**
     * One entry per adapter row, and the adapter is given this same list. Rows are added, inserted
     * or removed here first and the adapter is then notified, so positions in both stay equal.
     * Every row's first ExploreItem also carries its view type.
     */
    private ArrayList<Explore> mExplores;
    /**
     * Page number sent by LoadFeeds. It goes up by one only when a response arrives, so a failed
     * or cancelled page is asked for again with the same number.
     */
    private Integer mPage = 0;
    private GridLayoutManager mLayoutManager;
    /**
     * Item count at which scrolling to the end last started LoadFeeds. It keeps the listener from
     * sending the same request on every scroll event.
     */
    private int PreviousListCount = 0;
    private RecyclerView recyclerView;
    /**
     * True shows the grid with three rows per line. False shows one row per screen with a
     * PagerSnapHelper and auto-scroll.
     */
    private boolean IsMultipleView = false;
    private ExploreAdapter exploreAdapter;
    private LoadFeedOption loadFeedOption;
    /**
     * Player of the holder most recently attached in the "2" view type, or of the holder chosen in
     * Play. Every play, pause and release call in this class goes through it.
     */
    private ExoPlayerRecyclerView exoPlayerRecyclerView;
    /**
     * While true, onStart runs its one-time delayed start for the "2" view type. The grid path
     * clears it before that check.
     */
    private boolean FirstTimeVideoPlay = true;
    ProgressBar progressBar;
    TextView textViewNoData;
    private boolean showFeatureButtonOnTopImageView = true;
    private boolean isVideoLoadingComplete = false;
    private ExoPlayerRecyclerView.VolumeState volumeState = ExoPlayerRecyclerView.VolumeState.ON;
    /**
     * Set by MultipleImageViewClick and cleared by Play. While set, the idle scroll state neither
     * locks scrolling nor starts video.
     */
    private boolean isScrollingToPosition = false;
    /**
     * Position of this fragment in the host's pager. onStart plays and onStop pauses the video
     * only when it is 1.
     */
    private int pagerIndex = 1;
    /**
     * "1" and "2" are file types: type "2" files get an .m3u8 path, and "2" turns on the video
     * start logic. "3" is used only on ad items. Every parsed item copies this value, and the ad
     * and touch checks compare against it.
     */
    private String viewType = "";
    /**
     * Read by the touch interceptor. In single view with a non-"1" type, false makes it swallow
     * scroll gestures.
     */
    private boolean ScrollEnable = true;
    /**
     * Counts child attaches since the last reset. The third one starts the opening video, and Play
     * starts at once only after four or more.
     */
    private int AttachToWindowCount = 0;
    /**
     * Ensures the 6 s onStart starter and the 300 ms attach starter start the opening video only
     * once between them.
     */
    private boolean videoPlayingOnLoading = false;
    /**
     * True only when the fragment opens on a single feed. The third child attach uses it once and
     * then clears it.
     */
    private boolean isSingleVideoPlayingOnLoading = false;
    private AdLoader adLoader;
    /**
     * Ads loaded since the last ReleaseAds. onDestroy sets it to null, so a late load callback
     * sees null and drops its ad.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * insertAds places its first ad this value plus one rows past the first visible row.
     */
    private int insertAdsIndex = 1;
    /**
     * Set when the user picks a video row from the grid. It lets Play start at once instead of
     * after 3 s.
     */
    private boolean isUserSelectedVideo = false;
    /**
     * True from the moment LoadFeeds queues a page until that page succeeds or fails. Volley
     * delivers no callback for a request cancelled by onStop, so the flag stays true and the next
     * onStart sends the page again.
     */
    private boolean isFeedsLoading = false;

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ExploreItem> getUserReactExploreItems() {
        return mUserReactExploreItems;
    }

    /**
     * Items the user thanked or followed. ThankClick, FollowingClick and UpdateFollowingIcon add
     * to it without checking for duplicates.
     */
    private ArrayList<ExploreItem> mUserReactExploreItems = new ArrayList<>();
    /**
     * Makes only the first successful LoadExploreFile wait 1 s before it starts auto-scroll.
     */
    private boolean isFirstTimeScroll = true;

    /**
     * Each of these Handlers runs one kind of delayed task, and onDestroy removes its pending
     * callbacks.
     */
    private Handler mVideoUserStartHandler;
    private Handler mVideoStartHandler;
    private Handler mVideoStartHandlerOnAttach;
    private Handler mAutoScrollHandler;
    private Handler mFirstDelayAutoScrollHandler;
    /**
     * autoScroll does nothing until this is set. The first LoadExploreFile reply or error sets it,
     * and so does MultipleImageViewClick.
     */
    public boolean isAutoScrollStart = false;

    public ExploreFragment() {
    }

    /**
     * Stores both values as arguments, so the framework can rebuild the fragment with them.
     * onCreate decodes them.
     */
    public static ExploreFragment newInstance(Feeds Feed, LoadFeedOption loadFeedOption) {

        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FEED, new Gson().toJson(Feed));
        args.putSerializable(ARG_LOADFEEDOPTION, loadFeedOption);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Asks for up to five native ads, using the video ad unit when viewType is "2". Each ad is
     * added to mNativeAds. insertAds runs only once the loader reports it is no longer loading,
     * which puts the batch into the list together after the last ad arrives.
     */
    private void loadNativeAds() {

        String NativeAdsKey = getString(R.string.nativeExploreAdsKey);

        if (viewType.equalsIgnoreCase("2")) {
            NativeAdsKey = getString(R.string.nativeVideoAdsKey);
        }

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), NativeAdsKey);

        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // mNativeAds is null after onDestroy, and the ad is then ignored.
                        if (mNativeAds != null) {
                            mNativeAds.add(unifiedNativeAd);
                            if (adLoader != null && !adLoader.isLoading()) {
                                insertAds();

                            }
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    // A failed load adds nothing, so no ad rows appear for that batch.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).build();


        if (adLoader != null) {
            // Load the Native ads.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
    }

    /**
     * Puts every ad collected since the last RemoveAds into the main list as a one-item Explore
     * whose view type is "3". The first ad goes offset rows past the first visible row and each
     * later ad 6 rows further on. With insertAdsIndex 1 and row 0 first visible, ads land at 2, 8,
     * 14 and so on, leaving 5 content rows between them. An ad whose slot falls at or past the end
     * of the list is not inserted.
     */
    private void insertAds() {

        // mLayoutManager is only set by setView, so ads that arrive before the view exists are not
        // placed.
        if (mLayoutManager != null) {

            if (mNativeAds != null && mNativeAds.size() > 0) {
                int offset = insertAdsIndex + 1;

                // Loop through the ads and add them to the list.
                int firstVisibleItemIndex = mLayoutManager.findFirstVisibleItemPosition() + offset;
                for (UnifiedNativeAd ad : mNativeAds) {

                    Explore myExplore = new Explore();
                    ArrayList<ExploreItem> myExploreItems = new ArrayList<>();
                    ExploreItem myDataIem = new ExploreItem();
                    myDataIem.setId(0);
                    myDataIem.setViewType("3");

                    myDataIem.setAds(ad);


                    FeedFiles myFiles = new FeedFiles();
                    myFiles.setType(viewType);

                    myDataIem.setFiles(myFiles);

                    myExploreItems.add(myDataIem);

                    myExplore.setExploreItems(myExploreItems);

                    // When a slot is past the end, firstVisibleItemIndex is not moved on. Each
                    // later ad then tests the same slot and is skipped as well.
                    if (mExplores.size() > firstVisibleItemIndex) {
                        mExplores.add(firstVisibleItemIndex, myExplore);
                        if (exploreAdapter != null) {
                            exploreAdapter.notifyItemInserted(firstVisibleItemIndex);
                        }
                        firstVisibleItemIndex = firstVisibleItemIndex + 6;
                    }
                }
            }

        }
    }

    /**
     * Removes every row whose first item has view type "3". After a removal i is stepped back, so
     * the row shifted into slot i is checked too. Each row must have at least one item, since
     * get(0) is read. The adapter is not notified here, and MultipleViewClick, the only caller,
     * updates it right after.
     */
    private void RemoveAds() {
        if (mExplores != null) {
            for (int i = 0; i < mExplores.size(); i++) {
                ArrayList<ExploreItem> exploreItems = mExplores.get(i).getExploreItems();
                if (exploreItems.get(0).getViewType().equalsIgnoreCase("3")) {
                    mExplores.remove(i);
                    i--;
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
        // Each ad is destroyed before the list is emptied, so no released ad can be inserted
        // again.
        if (mNativeAds != null) {
            for (UnifiedNativeAd ad : mNativeAds) {
                ad.destroy();
            }
            mNativeAds.clear();
        }
    }


    public boolean isScrollEnable() {
        return ScrollEnable;
    }

    /**
     * Turned off when a single-view row comes to rest, and on again by onStart and when an ad row
     * is on screen.
     */
    public void setScrollEnable(boolean scrollEnable) {
        ScrollEnable = scrollEnable;
    }

    public ExoPlayerRecyclerView.VolumeState getVolumeState() {
        return volumeState;
    }

    public void setVolumeState(ExoPlayerRecyclerView.VolumeState volumeState) {
        this.volumeState = volumeState;
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    public boolean isScrollingToPosition() {
        return isScrollingToPosition;
    }

    public void setScrollingToPosition(boolean scrollingToPosition) {
        isScrollingToPosition = scrollingToPosition;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public boolean isVideoLoadingComplete() {
        return isVideoLoadingComplete;
    }

    public void setVideoLoadingComplete(boolean videoLoadingComplete) {
        isVideoLoadingComplete = videoLoadingComplete;
    }

    public boolean isFirstTimeVideoPlay() {
        return FirstTimeVideoPlay;
    }

    public void setFirstTimeVideoPlay(boolean firstTimeVideoPlay) {
        FirstTimeVideoPlay = firstTimeVideoPlay;
    }

    public ExoPlayerRecyclerView getExoPlayerRecyclerView() {
        return exoPlayerRecyclerView;
    }

    public void setExoPlayerRecyclerView(ExoPlayerRecyclerView exoPlayerRecyclerView) {
        this.exoPlayerRecyclerView = exoPlayerRecyclerView;
    }

    public boolean isShowFeatureButtonOnTopImageView() {
        return showFeatureButtonOnTopImageView;
    }

    public void setShowFeatureButtonOnTopImageView(boolean showFeatureButtonOnView) {
        this.showFeatureButtonOnTopImageView = showFeatureButtonOnView;
    }

    /**
     * Only inflates the layout. Views are looked up later in setView, which onStart calls once
     * getView() is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expore, container, false);
    }

    /**
     * onStart reads mFeed and loadFeedOption, so the fragment must be made through newInstance.
     * The current user comes from stored preferences and supplies the ID and API key for every
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            String feedJson = getArguments().getString(ARG_FEED);
            mFeed = new Gson().fromJson(feedJson, Feeds.class);
            loadFeedOption = (LoadFeedOption) getArguments().getSerializable(ARG_LOADFEEDOPTION);
        }
        mUser = AppController.getInstance().getPrefManager().getUser();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is built only once per fragment instance. Later stop/start cycles keep the
        // loaded rows, ask again for a page whose request onStop cancelled, and re-run the
        // playback steps below.
        if (mExplores == null) {

            mExplores = new ArrayList<>();
            // A feed ID above zero opens on that feed. Its files become row 0, ads are requested,
            // and in the "1" type more of that user's files are fetched into row 0.
            if (mFeed.getFeedID() > 0) {
                //Feed is not zero that means Explore Feed
                isSingleVideoPlayingOnLoading = true;
                SetupCurrentFeed();

                loadNativeAds();

                // SetupCurrentFeed sets viewType to "1" only inside its per-file loop, so this is
                // true exactly when the opening feed has files. That ensures row 0 has an item to
                // read.
                if (viewType.equalsIgnoreCase("1")) {
                    ExploreItem CurrentexploreItem = mExplores.get(0).getExploreItems().get(0);
                    // Page 0 and item number 0 with no inner adapter. The reply merges into row 0
                    // without duplicate files.
                    LoadExploreFile(mFeed.getUserID(), 0, mFeed.getFiles().get(0).getType(), CurrentexploreItem.getUsers(), 0, null);

                }
            } else {

                // Group listing: the one-time video start is turned off, the grid is shown, the
                // view type comes from the load option and the first page is requested.
                setFirstTimeVideoPlay(false);
                setVideoLoadingComplete(true);
                IsMultipleView = true;
                viewType = String.valueOf(loadFeedOption.getViewType());
                LoadFeeds();
                if (mListener != null) {
                    mListener.onExploreFragmentInteractionEnableViewPager(false);
                }
            }
            // setView must come after mExplores exists, because the adapter is built on that list.
            // It also assigns progressBar, which the next line uses.
            setView();
            progressBar.setVisibility(View.VISIBLE);
            if (mFeed.getFeedID() <= 0) {
                // Switches straight to the grid and turns the host's pager off.
                MultipleViewClick(0);
            }

        } else if (isFeedsLoading) {
            // The page whose request onStop cancelled is asked for again.
            LoadFeeds();
        }

        setScrollEnable(true);
        if (pagerIndex == 1) {
            PlayVideo();
        }

        // Runs only while FirstTimeVideoPlay is still true and viewType is "2". Scrolling is
        // locked, and if the attach listener has not started the video within 6 s, this starter
        // does and hides the progress bar. Clearing both flags keeps it to once per fragment.
        if (isFirstTimeVideoPlay() && viewType.equalsIgnoreCase("2")) {
            setScrollEnable(false);
            mVideoStartHandler = new Handler();
            mVideoStartHandler.postDelayed(new Runnable() {
                public void run() {
                    if (ExploreFragment.this.exoPlayerRecyclerView != null && !videoPlayingOnLoading) {
                        videoPlayingOnLoading = true;
                        ExploreFragment.this.exoPlayerRecyclerView.playVideo(false);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, 6000L);
            setFirstTimeVideoPlay(false);
            setVideoLoadingComplete(true);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is paused only for pager page 1, matching the resume in onStart.
        if (ExploreFragment.this.exoPlayerRecyclerView != null && pagerIndex == 1) {
            PauseVideo();
        }

        // Volley delivers no callback for these cancelled requests, so their progress and state
        // updates are skipped. GetFeed's cancel override closes its dialog.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(API_TAG);
        }
    }

    /**
     * Loads page `page` of more files for the user of the first item in row ItemNumber, with that
     * item's file type. An out-of-range row is ignored, and the given inner adapter is notified
     * when the reply is merged.
     */
    public void LoadMoreExploreFile(final ExploreItemAdapter exploreItemAdapter, final int page, final int ItemNumber) {
        if (mExplores != null) {
            if (mExplores.size() > ItemNumber) {
                ArrayList<ExploreItem> CurrentExploreItems = mExplores.get(ItemNumber).getExploreItems();
                ExploreItem CurrentexploreItem = CurrentExploreItems.get(0);
                LoadExploreFile(CurrentexploreItem.getUsers().getUserID(), page, CurrentexploreItem.getFiles().getType(), CurrentexploreItem.getUsers(), ItemNumber, exploreItemAdapter);
            }
        }
    }

    /**
     * The user ID goes into the URL path, and page and file type go in the POST body. The reply is
     * parsed into items that share exploreUsers' profile data and are merged into row ItemNumber,
     * which must still exist when the reply arrives.
     */
    private void LoadExploreFile(final int UserID, final int Page, final String FileType, final Users exploreUsers, final int ItemNumber, final ExploreItemAdapter exploreItemAdapter) {

        String URL = Config.API_Explore_File;
        URL = URL.replace("_UserID_", String.valueOf(UserID));

        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    ArrayList<ExploreItem> anExplores = ExploreFragment.this.ParseExploreFile(jObj, exploreUsers);
                    ArrayList<ExploreItem> CurrentExploreItems = mExplores.get(ItemNumber).getExploreItems();

                    // Row 0 already holds the opening feed's files, so only files with new IDs are
                    // added. For example, row 0 with files 10 and 11 and a reply of 11, 12 and 13
                    // gains 12 and 13. Other rows append the whole reply.
                    if (ItemNumber == 0) {
                        for (ExploreItem item : anExplores) {
                            boolean isNotInserted = true;
                            for (ExploreItem CurrentItem : CurrentExploreItems) {
                                if (CurrentItem.getFiles().getID() == item.getFiles().getID()) {
                                    isNotInserted = false;
                                    break;
                                }

                            }
                            if (isNotInserted) {
                                CurrentExploreItems.add(item);
                            }
                        }
                    } else {
                        CurrentExploreItems.addAll(anExplores);
                    }

                    if (exploreItemAdapter != null) {
                        exploreItemAdapter.notifyDataSetChanged();
                    }
                    // Auto-scroll starts with the first reply in single view, at the load option's
                    // image position. The very first start waits 1 s. isAutoScrollStart is never
                    // set back to false in this class, so later replies skip this block.
                    if (!IsMultipleView && !isAutoScrollStart) {
                        isAutoScrollStart = true;
                        if (isFirstTimeScroll) {
                            isFirstTimeScroll = false;
                            mFirstDelayAutoScrollHandler = new Handler();
                            mFirstDelayAutoScrollHandler.postDelayed(new Runnable() {
                                public void run() {

                                    autoScroll(loadFeedOption.getImagePosition(), true);
                                }
                            }, 1000L);
                        } else {
                            autoScroll(loadFeedOption.getImagePosition(), true);
                        }
                    }
                    // In the "2" view type the progress bar is left for the video starters to
                    // hide.
                    if (IsMultipleView || viewType.equalsIgnoreCase("1")) {
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Even on failure auto-scroll starts once, so single view is not left without it.
                if (!IsMultipleView && !isAutoScrollStart) {
                    isAutoScrollStart = true;
                    autoScroll(loadFeedOption.getImagePosition(), true);
                }
                if (IsMultipleView || viewType.equalsIgnoreCase("1")) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("page", String.valueOf(Page));
                params.put("fileType", FileType);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = mUser.getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };

        // Volley's default timeout, so a stalled request fails instead of waiting without limit.
        // The other requests in this class, except LoadFeeds, keep 0 ms, which HttpURLConnection
        // takes as no limit.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Turns the "files" array into items with their URLs built. Missing keys stop parsing, and the
     * items made up to that point are returned, so a reply without "files" gives an empty list.
     * Every item gets its own new Users copied from exploreUsers, and its view type comes from the
     * fragment, not from the file.
     */
    private ArrayList<ExploreItem> ParseExploreFile(JSONObject jObj, Users exploreUsers) {

        ArrayList<ExploreItem> anExploreItems = new ArrayList<>();
        try {

            JSONArray jsonArray = jObj.getJSONArray("files");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    int UserID = obj.getInt("UserID");
                    int FeedID = obj.getInt("FeedID");
                    int CTGID = obj.getInt("CTGID");
                    int UseThanks = obj.getInt("UseThanks");
                    boolean isSaved = obj.getInt("Save") > 0;
                    int clanID = obj.getInt("ClanID");
                    int groupID = obj.getInt("GroupID");
                    int familytype = obj.getInt("FamilyType");

                    int FileID = obj.getInt("FileID");
                    String SFileName = obj.getString("FileName");
                    String FileType = obj.getString("FileType");

                    FeedFiles myFeedFiles = new FeedFiles();

                    String SFilePath = String.valueOf(UserID) + "/" + SFileName;
                    SFilePath = Config.APP_SERVER_IMAGE_URL + SFilePath;
                    // A type "2" file points at an HLS playlist named after the file up to its
                    // first dot. For example, user 42 and "clip.mp4" give APP_SERVER_VIDEO_URL +
                    // "42/clip/clip.m3u8". Other types use APP_SERVER_IMAGE_URL + "42/clip.mp4".
                    if (FileType.equalsIgnoreCase("2")) {
                        String videoFolder = Config.APP_SERVER_VIDEO_URL + String.valueOf(UserID) + "/";
                        String filename = SFileName;
                        String nameWithOutExt = filename.split("\\.")[0];
                        SFilePath = videoFolder + nameWithOutExt + "/" + nameWithOutExt + ".m3u8";
                    }
                    myFeedFiles.setFilePath(SFilePath);
                    myFeedFiles.setFileName(SFileName);
                    myFeedFiles.setID(FileID);
                    myFeedFiles.setType(FileType);

                    ExploreItem myExploreItem = new ExploreItem();
                    myExploreItem.setFeedId(CTGID);
                    myExploreItem.setId(FeedID);
                    myExploreItem.setUseThanks(UseThanks);
                    myExploreItem.setBookmark(isSaved);
                    myExploreItem.setGroupId(groupID);
                    myExploreItem.setClanId(clanID);
                    myExploreItem.setFamilyType(familytype);
                    myExploreItem.setFiles(myFeedFiles);
                    myExploreItem.setViewType(viewType);
                    Users anUsers = new Users();
                    anUsers.setUserID(exploreUsers.getUserID());
                    anUsers.setThanks(exploreUsers.getThanks());
                    anUsers.setNoThanks(exploreUsers.getNoThanks());
                    anUsers.setProfileImage(exploreUsers.getProfileImage());
                    anUsers.setFacebookUserID(exploreUsers.getFacebookUserID());
                    anUsers.setFollowers(exploreUsers.getFollowers());


                    myExploreItem.setUsers(anUsers);

                    anExploreItems.add(myExploreItem);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return anExploreItems;
    }

    /**
     * Asks for the next page of the group's feeds. After the first page, range_number is taken
     * from the first item of the last row. For example, a last row with RangeNumber 3 sends 3,
     * while the first page sends 1. getParams runs when Volley builds the body, so mPage and
     * ctg_id are read then, but the range number is fixed here.
     */
    private void LoadFeeds() {

        int rangeNumber = 1;
        if (mExplores.size() > 0 && mPage > 0) {
            rangeNumber = mExplores.get(mExplores.size() - 1).getExploreItems().get(0).getRangeNumber();
        }
        final int finalRangeNumber = rangeNumber;
        isFeedsLoading = true;
        // Saved so the scroll listener can tell whether this page changed FeedToGroupID.
        PreviousFeedToGroupID = FeedToGroupID;

        String URL = Config.APP_FEEDS_GROUPS;
        URL = URL.replace("_ID_", String.valueOf(loadFeedOption.getGroupId()));

        // Post params to be sent to the server

        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                isFeedsLoading = false;
                // Counted before parsing, so a reply that fails to parse still moves on to the
                // next page.
                mPage = mPage + 1;

                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    ExploreFragment.this.ParseFeedData(jObj);
                    if (exploreAdapter != null) {
                        exploreAdapter.notifyDataSetChanged();
                    }
                    // With no rows after the reply, the no-data text is shown.
                    if (mExplores.size() == 0) {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                    if (IsMultipleView || viewType.equalsIgnoreCase("1")) {
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isFeedsLoading = false;
                if (mExplores.size() == 0) {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                if (IsMultipleView || viewType.equalsIgnoreCase("1")) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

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
                params.put("isExplore", String.valueOf(1));
                params.put("fileType", viewType);
                params.put("range_number", String.valueOf(finalRangeNumber));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = mUser.getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Adds one row per feed that has images, passes the duplicate check and is not the user's own
     * thanks. In the "1" type a row holds an item for each file; otherwise it holds only the first
     * file. FeedToGroupID ends up holding the last feed's CTGID, even when that feed is skipped. A
     * JSONException ends the page, and the rows already added remain.
     */
    private void ParseFeedData(JSONObject jObj) {

        try {

            JSONArray jsonArray = jObj.getJSONArray("feeds");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = (JSONObject) jsonArray.get(i);
                FeedToGroupID = obj.getInt("CTGID");
                JSONArray filesArray = obj.getJSONArray("Image");
                if (filesArray.length() > 0) {
                    Explore anExplore = new Explore();
                    anExplore.setId(obj.getInt("ID"));
                    int UserID = obj.getInt("UserID");
                    String reactType = obj.getString("ReactType");

                    // A feed is skipped if it is the current user's own "thanks" react, or if its
                    // ID is already listed.
                    boolean isNotInserted = true;
                    if (UserID == mUser.getUserID() && reactType.equalsIgnoreCase("thanks")) {
                        isNotInserted = false;
                    }
                    for (Explore item : mExplores) {
                        if (item.getId() == anExplore.getId()) {
                            isNotInserted = false;
                            break;
                        }
                    }

                    if (isNotInserted) {

                        // In the non-"1" types only filesArray[0] is read, so a feed shows as a
                        // single item.
                        int itemSize = 1;
                        if (viewType.equalsIgnoreCase("1")) {
                            itemSize = filesArray.length();
                        }

                        ArrayList<ExploreItem> anExploreItems = new ArrayList<>();

                        for (int j = 0; j < itemSize; j++) {

                            // Read again on each pass, because a file with its own FeedID
                            // overwrote these values on the previous pass.
                            UserID = obj.getInt("UserID");
                            int FeedID = obj.getInt("ID");
                            int CTGID = obj.getInt("CTGID");
                            int UseThanks = obj.getInt("UseThanks");
                            boolean isSaved = obj.getInt("Save") > 0;
                            int clanID = obj.getInt("ClanID");
                            int groupID = obj.getInt("GroupID");
                            int familytype = obj.getInt("FamilyType");

                            int rangeNumber = 1;
                            if (!obj.isNull("RangeNumber")) {
                                rangeNumber = obj.getInt("RangeNumber");
                            }

                            JSONObject explode = (JSONObject) filesArray.get(j);
                            int FileID = explode.getInt("FileID");
                            boolean found = false;
                            // A FileID seen earlier in this feed is skipped, so each row holds
                            // each file once.
                            for (ExploreItem exploreItem : anExploreItems) {
                                if (exploreItem.getFiles().getID() == FileID) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {

                                // A file that carries its own FeedID belongs to another post. Its
                                // own user, feed, group and flag values replace the feed's, and
                                // the file path uses its user ID. The profile data below still
                                // comes from the outer feed.
                                if (!explode.isNull("FeedID")) {
                                    UserID = explode.getInt("UserID");
                                    FeedID = explode.getInt("FeedID");
                                    CTGID = explode.getInt("CTGID");
                                    UseThanks = explode.getInt("UseThanks");
                                    isSaved = explode.getInt("Save") > 0;
                                    clanID = explode.getInt("ClanID");
                                    groupID = explode.getInt("GroupID");
                                    familytype = explode.getInt("FamilyType");

                                }
                                String SFileName = explode.getString("FileName");
                                String FileType = explode.getString("FileType");

                                FeedFiles myFeedFiles = new FeedFiles();

                                String SFilePath = String.valueOf(UserID) + "/" + SFileName;
                                SFilePath = Config.APP_SERVER_IMAGE_URL + SFilePath;
                                if (FileType.equalsIgnoreCase("2")) {
                                    String videoFolder = Config.APP_SERVER_VIDEO_URL + String.valueOf(UserID) + "/";
                                    String filename = SFileName;
                                    String nameWithOutExt = filename.split("\\.")[0];
                                    SFilePath = videoFolder + nameWithOutExt + "/" + nameWithOutExt + ".m3u8";
                                }
                                myFeedFiles.setFilePath(SFilePath);
                                myFeedFiles.setFileName(SFileName);
                                myFeedFiles.setID(FileID);
                                myFeedFiles.setType(FileType);

                                ExploreItem myExploreItem = new ExploreItem();
                                myExploreItem.setFeedId(CTGID);
                                myExploreItem.setId(FeedID);
                                myExploreItem.setUseThanks(UseThanks);
                                myExploreItem.setBookmark(isSaved);
                                myExploreItem.setGroupId(groupID);
                                myExploreItem.setClanId(clanID);
                                myExploreItem.setFamilyType(familytype);
                                myExploreItem.setFiles(myFeedFiles);
                                myExploreItem.setRangeNumber(rangeNumber);

                                String ProfileImage = "";
                                if (!obj.isNull("ProfileImage")) {
                                    ProfileImage = obj.getString("ProfileImage");
                                }

                                String profileimage = "";
                                // A missing or empty profile image leaves the URL empty instead of
                                // a path with no file name.
                                if (!ProfileImage.isEmpty()) {
                                    profileimage = String.valueOf(obj.getInt("UserID")) + "/" + ProfileImage;
                                    profileimage = Config.APP_SERVER_IMAGE_URL + profileimage;
                                }

                                Users anUsers = new Users();
                                anUsers.setUserID(obj.getInt("UserID"));
                                anUsers.setThanks(obj.getInt("UseThanks"));
                                anUsers.setNoThanks(obj.getInt("UseNoThanks"));
                                anUsers.setProfileImage(profileimage);
                                if (!obj.isNull("SystemUserID")) {
                                    anUsers.setFacebookUserID(obj.getString("SystemUserID"));
                                }
                                // Followers are set only when the server sends a count. Otherwise
                                // the Users default is kept.
                                if (!obj.isNull("FollowersCount")) {
                                    int followersCount = obj.getInt("FollowersCount");
                                    anUsers.setFollowers(followersCount);

                                }

                                myExploreItem.setUsers(anUsers);
                                myExploreItem.setViewType(viewType);

                                anExploreItems.add(myExploreItem);
                            }

                        }
                        anExplore.setExploreItems(anExploreItems);

                        mExplores.add(anExplore);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds row 0 from the opening feed, with one item per file, and forces viewType to "1".
     * Follow state is stored as 1 or 0 from isFollower. The listener is told about the row before
     * it is added to mExplores.
     */
    private void SetupCurrentFeed() {

        FeedToGroupID = mFeed.getFeedID();
        Explore anExplore = new Explore();
        anExplore.setId(mFeed.getID());

        ArrayList<ExploreItem> anExploreItems = new ArrayList<>();
        for (FeedFiles item : mFeed.getFiles()) {
            ExploreItem myExploreItem = new ExploreItem();
            myExploreItem.setFeedId(mFeed.getFeedID());
            myExploreItem.setId(mFeed.getID());
            myExploreItem.setUseThanks(mFeed.getUseThanks());
            myExploreItem.setBookmark(mFeed.isSaved());
            myExploreItem.setGroupId(mFeed.getGroupID());
            myExploreItem.setFamilyType(mFeed.getFamilyType());
            myExploreItem.setClanId(mFeed.getClanID());
            myExploreItem.setRangeNumber(mFeed.getRangeNumber());
            viewType = "1";
            myExploreItem.setFiles(item);

            Users anUsers = new Users();
            anUsers.setUserID(mFeed.getUserID());
            anUsers.setThanks(mFeed.getUserThanks());
            anUsers.setNoThanks(mFeed.getUserNoThanks());
            anUsers.setProfileImage(mFeed.getProfileImage());
            anUsers.setFacebookUserID(mFeed.getFacebookID());
            if (mFeed.isFollower()) {
                anUsers.setFollowers(1);
            } else {
                anUsers.setFollowers(0);
            }
            myExploreItem.setUsers(anUsers);
            myExploreItem.setViewType(viewType);
            anExploreItems.add(myExploreItem);

        }
        anExplore.setExploreItems(anExploreItems);

        if (mListener != null) {
            mListener.onExploreFragmentInteraction(1, anExplore);
        }

        mExplores.add(anExplore);
    }

    /**
     * Auto-scroll stops before the host takes over. The host gets type 2 and no row.
     */
    public void ProfileClick() {
        stopAutoScroll();
        if (mListener != null) {
            mListener.onExploreFragmentInteraction(2, null);
        }
    }

    /**
     * Sends a follow request for UserID, with the current user as requester and the current time.
     * A reply is ignored and a failure shows a toast. Timeout 0 means Volley applies no socket
     * timeout. With no tag, onStop does not cancel it.
     */
    private void AddUserRequested(final String URL, final int UserID, final int Type, final int FamilyType) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(UserID));
                params.put("request_user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("type", String.valueOf(Type));
                params.put("family_type", String.valueOf(FamilyType));
                Date newDate = new Date();
                params.put("requested_date", AppUtility.ConvertDateToString(newDate));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = AppController.getInstance().getPrefManager().getUser().getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends a follow request of type 1 and family type 3. Every loaded item by the same user is
     * then marked as followed. The flags are set before the reply and are not changed by it, and a
     * failed request only shows a toast.
     */
    public void FollowingClick(final ExploreItem items) {
        stopAutoScroll();
        AddUserRequested(Config.APP_REQUEST_USER, items.getUsers().getUserID(), 1, 3);

        //Update every following id
        for (Explore explore : mExplores) {
            for (ExploreItem item : explore.getExploreItems()) {
                if (item.getUsers() != null) {
                    if (item.getUsers().getUserID() == items.getUsers().getUserID()) {
                        item.getUsers().setFollowers(1);
                    }
                }
            }
        }
        items.getUsers().setFollowers(1);
        if (mUserReactExploreItems != null) {
            mUserReactExploreItems.add(items);
        }

        exploreAdapter.notifyDataSetChanged();
        String message = getString(R.string.Follow);
        showCustomToast(message);
    }

    /**
     * Shows a centred toast with a green background and white text. It needs the fragment to be
     * attached, since getActivity() is used.
     */
    private void showCustomToast(String message) {
        Toast toast = Toast.makeText(getActivity().getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); //last two parameters are x and y offset
        View toastView = toast.getView();
        // A text toast that the system draws has no view: it then shows untinted.
        if (toastView != null) {
        toastView.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
        TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
        toastMessage.setTextColor(getResources().getColor(R.color.white));
        }
        toast.show();
    }

    /**
     * Sets the follower value on every item of userId, for example after another screen has
     * changed it. Only the first matching item is recorded in mUserReactExploreItems.
     */
    public void UpdateFollowingIcon(int userId, int followers) {

        //Update every following id
        boolean isNotAdded = true;
        for (Explore explore : mExplores) {
            for (ExploreItem item : explore.getExploreItems()) {
                if (item.getUsers() != null) {
                    if (item.getUsers().getUserID() == userId) {
                        item.getUsers().setFollowers(followers);
                        if (isNotAdded) {
                            isNotAdded = false;
                            if (mUserReactExploreItems != null) {
                                mUserReactExploreItems.add(item);
                            }
                        }

                    }
                }
            }
        }
        exploreAdapter.notifyDataSetChanged();
    }

    /**
     * The "Thank" interaction is sent first, and the local value then flips between 0 and 1. For
     * type "1" files every item in row `position` with the same feed ID takes the new value, and
     * the inner adapter redraws. Other types tint the button directly: green for thanked, white
     * for not. `position` must be a valid row index.
     */
    public void ThankClick(final ExploreItem items, final int position, int groupOption, final ExploreItemAdapter exploreItemAdapterThanks, final ImageButton imageButtonThank) {
        stopAutoScroll();
        UpdateUserInteraction(Config.API_UserInteract, "Thank", items);
        ArrayList<ExploreItem> CurrentExploreItems = mExplores.get(position).getExploreItems();
        if (items.getUseThanks() > 0) {
            items.setUseThanks(0);
        } else {
            items.setUseThanks(1);
        }

        if (mUserReactExploreItems != null) {
            mUserReactExploreItems.add(items);
        }

        if (items.getFiles().getType().equalsIgnoreCase("1")) {
            int countTemp = items.getUseThanks();
            for (ExploreItem item : CurrentExploreItems) {
                if (item.getId().equals(items.getId())) {
                    item.setUseThanks(countTemp);
                }
            }
            exploreItemAdapterThanks.notifyDataSetChanged();
        } else {
            if (items.getUseThanks() > 0) {
                imageButtonThank.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green));
            } else {
                imageButtonThank.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            }
        }
    }

    /**
     * Another user's post in the Global.Friend group is shared straight to that group. Any other
     * post opens ShareDialog, whose choice returns through ShareDialogPositiveClick.
     */
    public void ShareClick(final ExploreItem items) {
        stopAutoScroll();
        boolean showMessage = true;
        if (items.getGroupId() == Global.Friend && items.getUsers().getUserID() != mUser.getUserID()) {
            showMessage = false;
            UpdateShare(items, "Shared", items.getGroupId());
        }

        if (showMessage) {

            ShareDialog sharePickerDialog = new ShareDialog();
            sharePickerDialog = ShareDialog.newInstance(items, "Shared");
            sharePickerDialog.setTargetFragment(this, 0);
            sharePickerDialog.show(getActivity().getSupportFragmentManager(), "fragment_add");
        }
    }

    /**
     * The current playback position goes to VideoActivity as "resumePosition". The activity starts
     * it with request code 300, so the result is delivered to the activity's onActivityResult and
     * not to this fragment's.
     */
    public void ShowFullScreenVideo(ExploreItem items) {

        long timeLine = 0;

        if (exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.PausePlayer();
            timeLine = exoPlayerRecyclerView.getVideoContentPosition();
        }

        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", items.getFiles().getFilePath());
        intent.putExtra("resumePosition", timeLine);
        getActivity().startActivityForResult(intent, 300);
    }

    /**
     * Loads the full feed by its ID before comments open. GetFeed shows a wait dialog and starts
     * CommentActivity.
     */
    public void CommentClick(final ExploreItem items) {
        stopAutoScroll();
        if (exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.PausePlayer();
        }
        String URL = Config.APP_Feed;
        URL = URL.replace("_ID_", String.valueOf(items.getId()));
        GetFeed(URL);

    }

    /**
     * Works like ThankClick, with the "Save" interaction and the bookmark flag. Type "1" rows
     * update every item with the same feed ID and redraw; other types tint the button green or
     * white.
     */
    public void BookmarkClick(final ExploreItem items, int position, int groupOption, final ExploreItemAdapter exploreItemAdapterThanks, final ImageButton imageButtonBookmark) {
        stopAutoScroll();
        UpdateUserInteraction(Config.API_UserInteract, "Save", items);
        ArrayList<ExploreItem> CurrentExploreItems = mExplores.get(position).getExploreItems();
        if (items.isBookmark()) {
            items.setBookmark(false);
        } else {
            items.setBookmark(true);
        }

        if (items.getFiles().getType().equalsIgnoreCase("1")) {
            boolean countTemp = items.isBookmark();
            for (ExploreItem item : CurrentExploreItems) {
                if (item.getId().equals(items.getId())) {
                    item.setBookmark(countTemp);
                }
            }
            exploreItemAdapterThanks.notifyDataSetChanged();
        } else {
            if (items.isBookmark()) {
                imageButtonBookmark.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green));
            } else {
                imageButtonBookmark.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            }
        }
    }

    /**
     * Finds the views and builds the adapter on mExplores. It sets up a three-span grid, snap
     * paging, the scroll, attach and touch listeners. It needs the view to exist, so it is called
     * from onStart.
     */
    private void setView() {

        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        textViewNoData = (TextView) getView().findViewById(R.id.no_Data);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        exploreAdapter = new ExploreAdapter(getActivity(), this, mExplores, loadFeedOption.getImagePosition());
        exploreAdapter.setUpViewType(IsMultipleView);

        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(exploreAdapter);
        // attachToRecyclerView throws IllegalStateException if a fling listener is already set, so
        // a snap helper is added only when there is none. MultipleViewClick clears it to turn
        // snapping off.
        if (recyclerView.getOnFlingListener() == null) {
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // In the grid each row takes one of three spans. In single view a row takes all
                // three, so it fills the width.
                int myInt = 3;
                if (IsMultipleView) {
                    myInt = 1;
                }
                return myInt;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int i = mLayoutManager.getChildCount();
                int Count = mLayoutManager.getItemCount();
                int FirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the visible child count
                // equals the item count. For example, first visible 9 with 3 children out of 12
                // gives 12 and requests another page.
                int LastItem = i + FirstVisibleItemPosition;
                if (FirstVisibleItemPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                if (mListener != null) {
                    // mExplores must stay in step with the adapter. This index comes from the
                    // layout manager, and past the check for -1 above it is used without a range
                    // check here and in the ad check below.
                    Explore item = mExplores.get(FirstVisibleItemPosition);
                    mListener.onExploreFragmentInteraction(1, item);
                }

                if (LastItem == Count) {

                    // A page is requested only if the count changed since the last request, or the
                    // last page changed FeedToGroupID. For example, a second scroll at 12 items
                    // with no group change sends nothing.
                    if (Count != PreviousListCount || !PreviousFeedToGroupID.equals(FeedToGroupID)) {
                        LoadFeeds();
                        PreviousListCount = Count;
                    }
                }

                //Check current page is ad
                ArrayList<ExploreItem> exploreItems = mExplores.get(FirstVisibleItemPosition).getExploreItems();
                // On an ad row, scrolling is unlocked and the host pager is turned off, so swipes
                // move the list. Other rows turn the pager back on, but only in single view.
                if (exploreItems.get(0).getViewType().equalsIgnoreCase("3")) {
                    setScrollEnable(true);
                    EnableViewPager(false);
                } else {
                    if (!IsMultipleView) {
                        EnableViewPager(true);
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    // Playback stops as soon as the user starts dragging.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (exoPlayerRecyclerView != null) {
                            exoPlayerRecyclerView.onStopPlayer();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // When scrolling ends, single view locks scrolling again unless the scroll
                        // was a programmatic jump. Video then resumes, with true passed only when
                        // the list can scroll no further down. autoScroll restarts the inner image
                        // scroll for the row now shown.
                        if (!isScrollingToPosition && !IsMultipleView) {
                            setScrollEnable(false);
                        }

                        if (exoPlayerRecyclerView != null && !isScrollingToPosition) {
                            if (!recyclerView.canScrollVertically(1)) {
                                exoPlayerRecyclerView.playVideo(true);
                            } else {
                                exoPlayerRecyclerView.playVideo(false);
                            }
                        }
                        autoScroll(0, true);
                        break;
                }

            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

                // The adapter keeps its holder in the item view's tag. In the "2" type the newly
                // attached holder's player becomes the current one.
                ExploreAdapter.MyExploreViewHolder holder = (ExploreAdapter.MyExploreViewHolder) view.getTag();

                if (holder != null && viewType.equalsIgnoreCase("2")) {
                    exoPlayerRecyclerView = holder.exoPlayerRecyclerView;
                }

                AttachToWindowCount = AttachToWindowCount + 1;
                // Only the third attach counts, and only once after opening on a single feed. The
                // counter and flag are cleared even in non-video types. In the "2" type the video
                // then starts after 300 ms, unless the onStart starter got there first.
                if (AttachToWindowCount == 3) {

                    if (isSingleVideoPlayingOnLoading) {
                        AttachToWindowCount = 0;
                        isSingleVideoPlayingOnLoading = false;

                        if (viewType.equalsIgnoreCase("2")) {

                            mVideoStartHandlerOnAttach = new Handler();
                            mVideoStartHandlerOnAttach.postDelayed(new Runnable() {
                                public void run() {

                                    if (ExploreFragment.this.exoPlayerRecyclerView != null && !videoPlayingOnLoading) {

                                        videoPlayingOnLoading = true;
                                        ExploreFragment.this.exoPlayerRecyclerView.playVideo(false);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }
                            }, 300L);
                        }
                    }

                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Any detach resets the current player's view, whichever child left.
                if (exoPlayerRecyclerView != null) {
                    exoPlayerRecyclerView.resetVideoView();
                }
            }
        });


        // Returning true from onInterceptTouchEvent sends the gesture to the empty onTouchEvent
        // below, so it is swallowed. That happens only in single view with a non-"1" type,
        // scrolling disabled, no ad at first or last visible position above 0, and one row on
        // screen.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                boolean myBoolean = false;
                if (mLayoutManager != null) {
                    int myFirstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                    int myLastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

                    if (mExplores != null) {
                        if (myFirstVisiblePosition > 0 && myFirstVisiblePosition < mExplores.size()) {
                            ArrayList<ExploreItem> exploreItems = mExplores.get(myFirstVisiblePosition).getExploreItems();
                            if (exploreItems.get(0).getViewType().equalsIgnoreCase("3")) {
                                myBoolean = true;
                            }
                        }
                        if (myLastVisiblePosition > 0 && myLastVisiblePosition < mExplores.size()) {
                            ArrayList<ExploreItem> exploreItems = mExplores.get(myLastVisiblePosition).getExploreItems();
                            if (exploreItems.get(0).getViewType().equalsIgnoreCase("3")) {
                                myBoolean = true;
                            }
                        }
                    }

                    // More than one visible row means the list is between pages, so touches are
                    // let through and the swipe can finish.
                    int myDifference = myLastVisiblePosition - myFirstVisiblePosition;
                    if (myDifference > 0) {
                        myBoolean = true;
                    }
                }
                if (viewType.equalsIgnoreCase("1") || IsMultipleView || myBoolean) {
                    return false;
                } else {
                    return !isScrollEnable();
                }
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

    /**
     * In single view this steps the first visible row's inner list one item every 2500 ms,
     * starting at imagePosition. A start of 0 is replaced by the inner first visible item. For
     * example, five items with item 2 visible step to 3, 4 and 5. The next run finds count equal
     * to 5, scrolls the outer list one row and stops, and the idle state then calls autoScroll
     * again for the new row.
     */
    public void autoScroll(final int imagePosition, boolean isAutoScroll) {
        if (!IsMultipleView && isAutoScrollStart && isAutoScroll) {

            // A new start cancels any running loop first, so at most one runnable is pending.
            stopAutoScroll();

            mAutoScrollHandler = new Handler();
            final Runnable mAutoScrollRunnable = new Runnable() {
                int count = imagePosition;

                @Override
                public void run() {
                    int currentVisibleIndex = mLayoutManager.findFirstVisibleItemPosition();

                    View v = recyclerView.getChildAt(0);
                    if (v != null) {

                        ExploreAdapter.MyExploreViewHolder holder = (ExploreAdapter.MyExploreViewHolder) v.getTag();
                        // A row without an inner list or adapter ends the loop quietly.
                        if (holder.recyclerView != null && holder.recyclerView.getAdapter() != null) {

                            if (count == holder.recyclerView.getAdapter().getItemCount()) {
                                if (currentVisibleIndex < mExplores.size()) {
                                    recyclerView.smoothScrollToPosition(currentVisibleIndex + 1);
                                }
                            } else {
                                if (count < holder.recyclerView.getAdapter().getItemCount()) {
                                    LinearLayoutManager myLayoutManager = (LinearLayoutManager) holder.recyclerView.getLayoutManager();
                                    int firstVisibleItem = myLayoutManager.findFirstVisibleItemPosition();
                                    if (count == 0) {
                                        count = firstVisibleItem;
                                    }

                                    holder.recyclerView.smoothScrollToPosition(++count);
                                    // stopAutoScroll sets the handler to null, which also stops a
                                    // runnable that is already running from posting itself again.
                                    if (mAutoScrollHandler != null) {
                                        mAutoScrollHandler.postDelayed(this, 2500);
                                    }
                                }

                            }
                        }
                    }
                }

            };

            if (mAutoScrollHandler != null) {
                mAutoScrollHandler.postDelayed(mAutoScrollRunnable, 2500);
            }
        }
    }

    public void stopAutoScroll() {
        if (mAutoScrollHandler != null) {
            mAutoScrollHandler.removeCallbacksAndMessages(null);
            mAutoScrollHandler = null;

        }
    }

    /**
     * Records that the user viewed FeedId. The reply and any error are ignored.
     */
    public void AddUserViewFeed(final int FeedId) {

        String URL = Config.API_AddUserViewFeed;
        // Post params to be sent to the server


        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("feed_id", String.valueOf(FeedId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = mUser.getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Switches to the grid. Auto-scroll stops, ad rows and their ads are dropped, the player
     * stops, snapping is removed by clearing the fling listener, the list scrolls to `position`
     * and the host pager is turned off.
     */
    public void MultipleViewClick(final Integer position) {
        stopAutoScroll();
        RemoveAds();

        if (exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.onStopPlayer();
        }

        if (recyclerView.getOnFlingListener() != null) {
            recyclerView.setOnFlingListener(null);
        }

        IsMultipleView = true;
        if (exploreAdapter != null) {
            exploreAdapter.setUpViewType(IsMultipleView);
            recyclerView.scrollToPosition(position);
        }

        EnableViewPager(false);
    }

    public void EnableViewPager(boolean isEnable) {
        if (mListener != null) {
            mListener.onExploreFragmentInteractionEnableViewPager(isEnable);
        }
    }

    /**
     * Switches to single view at `position`. New ads are requested; they are placed around the
     * first visible row when they arrive. isScrollingToPosition keeps the idle handler from
     * locking or playing until Play clears it. For video the attach counter restarts, so Play can
     * tell when the new rows are in place. The host pager is turned on and auto-scroll starts.
     */
    public void MultipleImageViewClick(Integer position) {
        loadNativeAds();
        isScrollingToPosition = true;
        if (recyclerView.getOnFlingListener() == null) {
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }

        IsMultipleView = false;
        if (exploreAdapter != null) {
            exploreAdapter.setUpViewType(IsMultipleView);
            exploreAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
            recyclerView.smoothScrollToPosition(position);
        }

        if (viewType.equalsIgnoreCase("2")) {
            isUserSelectedVideo = true;
            AttachToWindowCount = 0;
        }
        EnableViewPager(true);
        isAutoScrollStart = true;
        autoScroll(0, true);

    }

    /**
     * Turns the ShareDialog index into a share. Indexes 1 and 2 fetch the friend or family groups
     * and end in group 2 or 3. Index 3, for a user whose nationality equals Global.Hmong and who
     * has a clan, opens EthnicityDialog and ends in group 4. Otherwise family type 1 is used with
     * group index+1, except index 4, which gives 6. For example, 0 gives 1 and 3 without a clan
     * gives 4.
     */
    public void ShareDialogPositiveClick(int which, ExploreItem mExploreItem, String reactType) {
        if (which == 2 || which == 1) {
            getFriendFamilyPostingOption(String.valueOf(which), mExploreItem, reactType);
        } else {
            Users myUser = AppController.getInstance().getPrefManager().getUser();
            if (which == 3 && myUser.getNationalityID() == Global.Hmong && myUser.getClan().getID() > 0) {
                EthnicityDialog mEthnicityDialog = new EthnicityDialog();
                mEthnicityDialog = EthnicityDialog.newInstance(mExploreItem, reactType, myUser.getNationalityName(), myUser.getClan().getName());
                mEthnicityDialog.setTargetFragment(this, 0);
                mEthnicityDialog.show(getActivity().getSupportFragmentManager(), "fragment_add");
            } else {
                mExploreItem.setFamilyType(1);
                if (which == 4) {
                    which = which + 2;
                } else {
                    which = which + 1;
                }
                UpdateShare(mExploreItem, reactType, which);
            }
        }
    }

    /**
     * Index 1, the clan option, shares with the user's clan ID, and index 0 shares with clan 0.
     * Both use group 4.
     */
    public void EthnicityDialogPositiveClick(int which, ExploreItem exploreItem, String reactType) {
        if (which == 1) {
            exploreItem.setClanId(mUser.getClan().getID());
        } else {
            exploreItem.setClanId(0);
        }
        UpdateShare(exploreItem, reactType, 4);

    }

    /**
     * Fetches the posting groups for Type "1" or "2". Known names are replaced by localized
     * strings and "all" is moved to the front, while unknown names are kept as sent. The list is
     * stored in Global.staticFriendFamilyOption, which FriendFamilyDialog reads. If the server
     * sets its error flag or the request fails, no dialog opens.
     */
    public void getFriendFamilyPostingOption(String Type, final ExploreItem mExploreItem, final String reactType) {

        String URL = Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION;
        // Post params to be sent to the server

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());

                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        ArrayList<FamilyGroups> anFamilyGroups = new ArrayList<FamilyGroups>();
                        JSONArray jsonArray = jObj.getJSONArray("value");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            FamilyGroups anFamilyGroup = new FamilyGroups();
                            anFamilyGroup.setID(obj.getInt("ID"));
                            // Both flags are set only for "all", so only that entry goes to index
                            // 0. For example, friends, all, close friends become all, friends,
                            // close friends.
                            boolean isInsert = false;
                            boolean myTemp = false;
                            String name = obj.getString("Type");
                            if (name.equalsIgnoreCase("my family")) {
                                name = getActivity().getResources().getString(R.string.MyFamily);
                            } else if (name.equalsIgnoreCase("my spouse family")) {
                                name = getActivity().getResources().getString(R.string.MySpouseFamily);
                            } else if (name.equalsIgnoreCase("relatives")) {
                                name = getActivity().getResources().getString(R.string.Relatives);
                            } else if (name.equalsIgnoreCase("friends")) {
                                name = getActivity().getResources().getString(R.string.AllFriend);
                            } else if (name.equalsIgnoreCase("close friends")) {
                                name = getActivity().getResources().getString(R.string.CloseFriends);
                            } else if (name.equalsIgnoreCase("followers")) {
                                name = getActivity().getResources().getString(R.string.Followers);
                            } else if (name.equalsIgnoreCase("all")) {
                                name = getActivity().getResources().getString(R.string.AllFamily);
                                isInsert = true;
                                myTemp = true;
                            }
                            anFamilyGroup.setType(name);
                            if (isInsert) {
                                if (myTemp) {
                                    anFamilyGroups.add(0, anFamilyGroup);
                                }
                            } else {
                                anFamilyGroups.add(anFamilyGroup);
                            }

                        }
                        Global.staticFriendFamilyOption = anFamilyGroups;
                        LaunchFamilyFriendDialog(Type, mExploreItem, reactType);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

                Map<String, String> params = new HashMap<String, String>();
                params.put("type", Type);
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = AppController.getInstance().getPrefManager().getUser().getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    public void LaunchFamilyFriendDialog(String Type, ExploreItem mExploreItem, String reactType) {
        FriendFamilyDialog mFriendFamilyDialog = new FriendFamilyDialog();
        // Type is the "1" or "2" passed by ShareDialogPositiveClick, so parseInt gets a digit
        // string.
        mFriendFamilyDialog = FriendFamilyDialog.newInstance(Integer.parseInt(Type), mExploreItem, reactType);
        mFriendFamilyDialog.setTargetFragment(this, 0);
        mFriendFamilyDialog.show(getActivity().getSupportFragmentManager(), "fragment_add");
    }

    /**
     * `which` indexes the static list in the same order the dialog showed it. The item takes that
     * group's ID as family type. The share goes to group type+1, which is 2 or 3.
     */
    public void FriendFamilyDialogPositiveClick(int which, int type, ExploreItem exploreItem, String reactType) {
        exploreItem.setFamilyType(Global.staticFriendFamilyOption.get(which).getID());
        UpdateShare(exploreItem, reactType, type + 1);

    }

    /**
     * Location fields start from the user's profile. When a stored location exists and location
     * use is on for this group, its coordinates and non-null place fields replace them.
     * Coordinates are sent as "0" when the item's own group equals the target group. Another
     * user's friend-group post is sent with family type "1". On success the post's owner is
     * notified unless the post is the user's own.
     */
    private void UpdateShare(final ExploreItem exploreItem, final String reactType, final int GroupID) {
        final Users myUser = mUser;
        String SCity = myUser.getCity();
        String SState = myUser.getStates();
        String SCountry = myUser.getCountry();
        String SPostCode = myUser.getZone();
        String SCountryCode = myUser.getCountryCode();

        String SFriendFamilyType = String.valueOf(exploreItem.getFamilyType());
        if (exploreItem.getGroupId() == Global.Friend && exploreItem.getUsers().getUserID() != myUser.getUserID()) {
            SFriendFamilyType = "1";
        }
        String SLat = "0";
        String SLot = "0";
        UserLocation mUserLocation = AppController.getInstance().getPrefManager().getLocation();

        if (mUserLocation != null && (AppController.getInstance().getPrefManager().getUseLocation(String.valueOf(GroupID)))) {

            SLat = String.valueOf(mUserLocation.getLatitude());
            SLot = String.valueOf(mUserLocation.getLongitude());
            if (mUserLocation.getCity() != null) {
                SCity = mUserLocation.getCity();
            }
            if (mUserLocation.getState() != null) {
                SState = mUserLocation.getState();
            }
            if (mUserLocation.getCountry() != null) {
                SCountry = mUserLocation.getCountry();
            }
            if (mUserLocation.getPostCode() != null) {
                SPostCode = mUserLocation.getPostCode();
            }
            if (mUserLocation.getCountryCode() != null) {
                SCountryCode = mUserLocation.getCountryCode();
            }
            if (exploreItem.getGroupId() == GroupID) {
                SLat = "0";
                SLot = "0";
            }

        }

        final String finalSLat = SLat;
        final String finalSLot = SLot;
        final String finalSCity = SCity;
        final String finalSState = SState;
        final String finalSCountry = SCountry;
        final String finalSPostCode = SPostCode;
        final String finalSCountryCode = SCountryCode;
        final String finalSFriendFamilyType = SFriendFamilyType;

        String URL = Config.API_Share_Feed;
        // Post params to be sent to the server

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        //Don't need notification if sharing own post
                        if (exploreItem.getUsers().getUserID() != myUser.getUserID()) {
                            String MessageShared = getActivity().getResources().getString(R.string.SharedYourPost);
                            String URL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                            URL = URL.replace("_ID_", String.valueOf(exploreItem.getUsers().getUserID()));

                            SendPushNotification(URL, MessageShared, "Shared");
                            if (exploreItem.getGroupId() == Global.Friend) {
                                String SharedCompleted = getActivity().getResources().getString(R.string.SharedCompleted);
                                Toast.makeText(getActivity(), SharedCompleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(myUser.getUserID()));
                params.put("comm_id", String.valueOf(exploreItem.getId()));
                params.put("group_id", String.valueOf(GroupID));
                params.put("family_type", finalSFriendFamilyType);
                Date newDate = new Date();
                params.put("created_date", AppUtility.ConvertDateToString(newDate));
                params.put("lat", finalSLat);
                params.put("lot", finalSLot);
                params.put("city", finalSCity);
                params.put("state", finalSState);
                params.put("country", finalSCountry);
                params.put("postCode", finalSPostCode);
                params.put("country_code", finalSCountryCode);
                params.put("react_type", reactType);
                params.put("clan_id", String.valueOf(exploreItem.getClanId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = myUser.getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);

    }

    /**
     * Sends a "Thank" or "Save" interaction with reason 0 and the current time. The server's Count
     * decides the rest. Only a thank with Count above 0 notifies the post owner, matched without
     * case. A Count of 0 sends nothing.
     */
    private void UpdateUserInteraction(String URL, final String psType, final ExploreItem exploreItem) {

        // Post params to be sent to the server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    int count = jObj.getInt("Count");

                    //Don't need notification if unlike
                    if (count > 0) {

                        if (psType.equalsIgnoreCase("thank")) {
                            String MessageSaidThanks = getActivity().getResources().getString(R.string.SaidThanksToYourPost);
                            String URL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                            URL = URL.replace("_ID_", String.valueOf(exploreItem.getUsers().getUserID()));

                            SendPushNotification(URL, MessageSaidThanks, psType);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("comm_id", String.valueOf(exploreItem.getId()));
                params.put("type", psType);
                Date newDate = new Date();
                params.put("created_date", AppUtility.ConvertDateToString(newDate));
                int reasonNumber = 0;
                params.put("reason_id", String.valueOf(reasonNumber));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = AppController.getInstance().getPrefManager().getUser().getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * The target user's ID is in the URL and the sender's ID is in the body. The reply is only
     * parsed for its error flag, and the result is not used.
     */
    private void SendPushNotification(String URL, final String MessageSaidThanks, final String sType) {

        // Post params to be sent to the server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObject = new JSONObject(response.toString());
                    jObject.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("message", MessageSaidThanks);
                params.put("notification_type", sType);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = AppController.getInstance().getPrefManager().getUser().getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Loads the full feed and opens comments for it. The wait dialog closes once the reply is
     * handled, the request fails or the request is cancelled.
     */
    private void GetFeed(String url) {
        // The wait dialog can be closed with Back, but closing it does not stop the request.
        final ProgressDialog mDialog = new ProgressDialog(getContext());
        mDialog.setMessage(getResources().getString(R.string.PleaseWait));
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject jsonArray = jObj.getJSONObject("feeds");

                        Feeds myNewFeed = AppUtility.ParseFeed(jsonArray, getActivity());

                        Intent intent = new Intent(getActivity(), CommentActivity.class);
                        intent.putExtra("Feed", new Gson().toJson(myNewFeed));
                        startActivity(intent);


                    }
                    // The dialog also closes when the server reports an error, and then no
                    // activity opens.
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

            @Override
            public void cancel() {
                // Volley delivers no callback for a cancelled request. onStop's cancelAll would
                // otherwise leave this dialog open.
                super.cancel();
                mDialog.dismiss();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                String API_Key = AppController.getInstance().getPrefManager().getUser().getAPIKey();
                headers.put("Authorization", API_Key);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }


    public void PlayVideo() {
        if (ExploreFragment.this.exoPlayerRecyclerView != null) {
            ExploreFragment.this.exoPlayerRecyclerView.PlayPlayer();
        }
    }

    public void PauseVideo() {
        if (ExploreFragment.this.exoPlayerRecyclerView != null) {
            ExploreFragment.this.exoPlayerRecyclerView.PausePlayer();
        }
    }

    /**
     * Starts the video of row `position` once it is laid out. A user-chosen row with four or more
     * attaches plays at once. Otherwise playback waits 3 s and uses the holder's player. A row
     * that is not laid out, or a non-video type, only hides the progress bar.
     * isScrollingToPosition is cleared in every case, so idle scroll handling resumes.
     */
    public void Play(int position) {
        progressBar.setVisibility(View.VISIBLE);
        final ExploreAdapter.MyExploreViewHolder holder = (ExploreAdapter.MyExploreViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && viewType.equalsIgnoreCase("2")) {

            exoPlayerRecyclerView = holder.exoPlayerRecyclerView;

            if (isUserSelectedVideo && AttachToWindowCount >= 4) {
                progressBar.setVisibility(View.GONE);
                if (exoPlayerRecyclerView != null) {
                    exoPlayerRecyclerView.playVideo(false);
                }
            } else {

                mVideoUserStartHandler = new Handler();
                mVideoUserStartHandler.postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        exoPlayerRecyclerView = holder.exoPlayerRecyclerView;
                        if (exoPlayerRecyclerView != null) {
                            exoPlayerRecyclerView.playVideo(false);
                        }
                    }
                }, 3000L);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }

        isScrollingToPosition = false;

    }

    public void setResumeVideoPosition(long recorvePosition) {
        if (exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.setResumeVideoPosition(recorvePosition);
        }
    }

    /**
     * The host activity must implement the listener, or attaching fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExploreFragmentInteractionListener) {
            mListener = (OnExploreFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // The player is released and dropped when the fragment leaves its host, so no playback
        // continues.
        if (exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.releasePlayer();
            exoPlayerRecyclerView.setAdapter(null);
            exoPlayerRecyclerView = null;
        }

        // The queue comes from the AppController singleton, so stopping and starting it acts on
        // requests from every screen that shares it.
        RequestQueue mQueue = AppController.getInstance().getRequestQueue();
        if (mQueue != null) {
            mQueue.stop(); //cancels the request.
            mQueue.start();//starts the request.
        }
    }

    @Override
    public void onDestroy() {
        // Releases player, adapter, ads and layout references. The ad list is set to null after
        // release, so a late ad callback is dropped.
        if (exoPlayerRecyclerView != null) {
            exoPlayerRecyclerView.releasePlayer();
            exoPlayerRecyclerView.setAdapter(null);
            exoPlayerRecyclerView = null;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        mListener = null;
        exploreAdapter = null;
        adLoader = null;
        ReleaseAds();
        mNativeAds = null;

        RequestQueue mQueue = AppController.getInstance().getRequestQueue();
        if (mQueue != null) {
            mQueue.stop(); //cancels the request.
            mQueue.start();//starts the request.
        }
        // Each Handler's pending tasks are removed, so no delayed start or auto-scroll runs
        // against views that have been released.
        if (mVideoUserStartHandler != null) {
            mVideoUserStartHandler.removeCallbacksAndMessages(null);
            mVideoUserStartHandler = null;
        }
        if (mVideoStartHandler != null) {
            mVideoStartHandler.removeCallbacksAndMessages(null);
            mVideoStartHandler = null;
        }
        if (mVideoStartHandlerOnAttach != null) {
            mVideoStartHandlerOnAttach.removeCallbacksAndMessages(null);
            mVideoStartHandlerOnAttach = null;
        }
        if (mAutoScrollHandler != null) {
            mAutoScrollHandler.removeCallbacksAndMessages(null);
            mAutoScrollHandler = null;
        }
        if (mFirstDelayAutoScrollHandler != null) {
            mFirstDelayAutoScrollHandler.removeCallbacksAndMessages(null);
            mFirstDelayAutoScrollHandler = null;
        }
        if (mLayoutManager != null) {
            mLayoutManager.setSpanSizeLookup(null);
            mLayoutManager = null;
        }

        super.onDestroy();
        System.gc();
    }

    /**
     * The host receives clickType 1 with the row shown or opened, and 2 with null for a profile
     * tap. It also receives whether its view pager may swipe.
     */
    public interface OnExploreFragmentInteractionListener {
        void onExploreFragmentInteraction(int clickType, Explore mExplore);

        void onExploreFragmentInteractionEnableViewPager(boolean isEnable);

    }

    /**
     * Lists R.array.GroupOption and passes the chosen index to the target fragment's
     * ShareDialogPositiveClick. The target set by ShareClick must be an ExploreFragment.
     */
    public static class ShareDialog extends DialogFragment {

        public static ShareDialog newInstance(ExploreItem mExploreItem, String reactType) {
            ShareDialog frag = new ShareDialog();
            Bundle args = new Bundle();
            args.putString("reactType", reactType);
            args.putSerializable("exploreItem", mExploreItem);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final ExploreItem mExploreItem = (ExploreItem) this.getArguments().getSerializable("exploreItem");
            final String reactType = this.getArguments().getString("reactType");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.GroupOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((ExploreFragment) getTargetFragment()).ShareDialogPositiveClick(which, mExploreItem, reactType);
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Offers two entries, the ethnicity name at index 0 and the clan name with a suffix at index
     * 1. The indexes match EthnicityDialogPositiveClick.
     */
    public static class EthnicityDialog extends DialogFragment {

        public static EthnicityDialog newInstance(ExploreItem mExploreItem, String reactType, String Ethnicity, String userName) {
            EthnicityDialog frag = new EthnicityDialog();
            Bundle args = new Bundle();
            args.putString("reactType", reactType);
            args.putString("Ethnicity", Ethnicity);
            args.putString("userName", userName);
            args.putSerializable("exploreItem", mExploreItem);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final ExploreItem mExploreItem = (ExploreItem) this.getArguments().getSerializable("exploreItem");
            final String reactType = this.getArguments().getString("reactType");
            final String Ethnicity = this.getArguments().getString("Ethnicity");
            final String userName = this.getArguments().getString("userName");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            List<String> options = new ArrayList<>();
            options.add(Ethnicity);
            String userNameClan = userName + " " + getString(R.string.ClanName);
            options.add(userNameClan);

            final CharSequence[] GroupOptions = options.toArray(new String[options.size()]);
            builder.setItems(GroupOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((ExploreFragment) getTargetFragment()).EthnicityDialogPositiveClick(which, mExploreItem, reactType);
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Lists the groups in Global.staticFriendFamilyOption in stored order, so the chosen index
     * maps back to the same entry in FriendFamilyDialogPositiveClick. The list must be filled
     * before this dialog is created.
     */
    public static class FriendFamilyDialog extends DialogFragment {

        public static FriendFamilyDialog newInstance(int type, ExploreItem mExploreItem, String reactType) {
            FriendFamilyDialog frag = new FriendFamilyDialog();
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putSerializable("exploreItem", mExploreItem);
            args.putString("reactType", reactType);
            frag.setArguments(args);
            return frag;
        }

        /**
         * The framework needs this public no-argument constructor to recreate the dialog. The
         * values come back from its arguments.
         */
        public FriendFamilyDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final ExploreItem mExploreItem = (ExploreItem) this.getArguments().getSerializable("exploreItem");
            final int type = this.getArguments().getInt("type");
            final String reactType = this.getArguments().getString("reactType");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            CharSequence[] GroupOptions = new CharSequence[Global.staticFriendFamilyOption.size()];
            int index = 0;
            for (FamilyGroups item : Global.staticFriendFamilyOption) {
                GroupOptions[index] = item.getType();
                index = index + 1;
            }

            builder.setItems(GroupOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((ExploreFragment) getTargetFragment()).FriendFamilyDialogPositiveClick(which, type, mExploreItem, reactType);
                    dialog.dismiss();
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
