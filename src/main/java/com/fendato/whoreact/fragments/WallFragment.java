/*
 * Shows one feed of posts as a swipe-to-refresh list and pages more from the app server when the
 * user scrolls to its end; some group feeds also mix in up to three outside news articles by
 * timestamp. onRefresh resets paging state, then SetupInfo picks the endpoint and seeds the list,
 * SetupView wires the adapter and scroll listener, and LoadNewFeeds or LoadFeeds starts the fetch.
 * LoadNewFeeds ends in LoadFeeds on every path, and LoadFeeds hands each response to
 * ParseFeedData. The single mFeedItems list is shared by reference with the adapter and the video
 * recycler view, so it is changed in place and then followed by adapter notifications. Background
 * upload jobs report progress through onReceiveResult, and video playback follows the lifecycle
 * and the host activity's selected tab.
 */
package com.fendato.whoreact.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.ExploreActivity;
import com.fendato.whoreact.activity.ExploreVideo;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.MyReactedActivity;
import com.fendato.whoreact.activity.SearchActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ExoPlayerRecyclerView;
import com.fendato.whoreact.model.ExploreItem;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LoadFeedOption;
import com.fendato.whoreact.model.ServiceResultReceiverJobIntentService;
import com.fendato.whoreact.model.TrackGPS;
import com.fendato.whoreact.model.UploadImageJobIntentService;
import com.fendato.whoreact.model.UploadVideoJobIntentService;
import com.fendato.whoreact.model.UserLocation;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.model.Website;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the list, this fragment serves as the adapter's callback target for native ads, video
 * and explore launches, deletes and review approvals, and as the result receiver for upload jobs.
 */
public class WallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,ServiceResultReceiverJobIntentService.Receiver {

    public static final String API_TAG = "WallFragment";
    // the fragment initialization parameters
    private static final String ARG_Title = "Title";
    private static final String ARG_Walk_Type = "WalkType";
    /**
     * Scroll distance, in the dy units of onScrolled, that must build up in one direction before
     * the host is told to hide or show its controls.
     */
    private static final int HIDE_THRESHOLD = 20;
    private static final String SERVICE_URL = Config.APP_SERVER_URL;
    private OnFragmentInteractionListener mListener;
    private ExoPlayerRecyclerView recyclerView;
    /**
     * Either a numeric group id as text or a name such as "Thank", "Save" or "Search"; several
     * places parse it as an int, so callers of those paths need the numeric form.
     */
    private String mFeedType = "";
    /**
     * The same list instance is handed to the adapter and to the recycler view, which is why
     * onRefresh clears it rather than replacing it.
     */
    private ArrayList<Feeds> mFeedItems;
    private SwipeRefreshLayout swipeRefreshLayout;
    public FeedRecyclerAdapter recyclerAdapter = null;
    private String mURL;
    /**
     * Returned by AppUtility.parseJsonFeed and sent as "ctg_id"; if a load leaves it unchanged,
     * ParseFeedData stops further paging.
     */
    private int mLoadIndex = 0;
    private int PreviousLoadIndex = 0;
    /**
     * Item count at which the last scroll-triggered load was sent, so reaching the same end twice
     * asks only once.
     */
    private int PreviousListCount = 0;
    private String mSearch = "";
    public int mFilterCategoryID = 0;
    /**
     * When true, SetupInfo does not put the filter menu item at the top of the list.
     */
    private boolean mSkipFilterMenu = false;
    private String mFilterLocationByCity = "";
    private String mPostCode = "";
    private String mCountryCode = "";
    private String mState = "";
    /**
     * Sent as "location": 1 only when a stored current location was found for this feed type,
     * otherwise 0.
     */
    private int LocationOn = 0;
    /**
     * Number of successful LoadFeeds responses since the last refresh; sent as "page" and checked
     * by the scroll listener and GoFirstTimeOnList.
     */
    private int mPage = 0;
    private Users mUser;
    /**
     * Queue of loaded native ads, filled by loadNativeAds and drained one at a time by
     * getUnifiedNativeAd.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private String mTitle;
    private AdLoader adLoader;
    private LinearLayoutManager mLayoutManager;
    /**
     * Accumulates scroll in the direction that would flip the controls; reset to 0 after each
     * flip.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    private Context mContext;
    private boolean IsClan = false;
    /**
     * Ensures at most one empty-list placeholder per refresh; onRefresh resets it.
     */
    private boolean isAdsAddOnEmpty = false;
    private int lastItemVisible = 0;
    private int firstRecyclerVisibleItem = 0;
    /**
     * News articles waiting to be merged into mFeedItems; leftovers can carry over to later pages.
     */
    private ArrayList<Feeds> mNewFeedItems;
    private ServiceResultReceiverJobIntentService mServiceResultReceiver;
    /**
     * Upload placeholders still in progress; SetupInfo re-inserts them on every refresh and
     * onReceiveResult removes them when done.
     */
    private ArrayList<Feeds> mInProgressFeedItems;
    /**
     * Set when an upload finished while the user was further down the list; the scroll listener
     * refreshes once the top is reached.
     */
    private boolean IsRefreshNeedAfterUpload = false;
    /**
     * Cleared by ParseFeedData when a page brought no new load index; LoadFeeds returns early
     * while it is false.
     */
    private boolean isLoadingMore = true;
    /**
     * Counter of LoadFeeds requests; each response compares its own number to this to drop answers
     * that are no longer the latest.
     */
    private int mLoadRequests = 0;
    private ExoPlayerRecyclerView.VolumeState volumeState = ExoPlayerRecyclerView.VolumeState.OFF;
    private RecyclerView.OnScrollListener mScrollListener;

    public ExoPlayerRecyclerView.VolumeState getVolumeState() {
        return this.volumeState;
    }

    /**
     * Also pushes the state to MainActivity when that is the host, so the activity's volume
     * control matches.
     */
    public void setVolumeState(ExoPlayerRecyclerView.VolumeState volumeState) {
        this.volumeState = volumeState;
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).SetVideoVolume(volumeState);
        }
    }

    /**
     * Counterpart called by the activity: it updates the player only and does not call back into
     * the activity, so the two setters cannot call each other in turn.
     */
    public void setVolumeFromMainActivity(ExoPlayerRecyclerView.VolumeState volumeState) {
        this.volumeState = volumeState;
        if (this.recyclerView != null)
        {
            this.recyclerView.UpdateVolumeControl(volumeState);
        }
    }

    /**
     * Title and feed type travel in the arguments bundle so they survive re-creation; onCreate
     * reads them back.
     */
    public static WallFragment newInstance(String Title,String feedType) {
        WallFragment fragment = new WallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Title, Title);
        args.putString(ARG_Walk_Type, feedType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Video is paused whenever the fragment stops being visible.
        PauseVideo();
    }

    public void setResumeVideoPosition(long position)
    {
        if (recyclerView != null)
        {
            this.recyclerView.setResumeVideoPosition(position);
        }
    }

    /**
     * Only item types 0 and 3 are touched. The follow flag is updated on every item by that user,
     * while the thanks state is updated only on the item with the matching feed id; the whole list
     * is then rebound.
     */
    public void UpdateUIOnUserReact(ExploreItem data) {
        if (mFeedItems != null && mFeedItems.size() > 0)
        {
            for (Feeds obj: mFeedItems) {
                if(obj.getFeedItemType() == 0 || obj.getFeedItemType() == 3) {
                    if (obj.getUserID() == data.getUsers().getUserID()) {
                        // follow status
                        obj.setFollower(data.getUsers().getFollowers() > 0);
                    }
                    if (obj.getFeedID() == data.getFeedId()) {
                        obj.setUseThanks(data.getUseThanks());
                    }
                }
            }
        }

        if (recyclerAdapter != null)
        {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    public String getFeedType()
    {
        return  mFeedType;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is done until the recycler view has a video view; the layout manager may still
        // be null if SetupView has not run since re-creation.
        if (recyclerView != null && recyclerView.getIsVideoViewAdded()) {
            if (this.mLayoutManager == null) {
                this.mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }

            // Several fragments can live under one tabbed host, so playback starts only in the
            // fragment whose feed type matches the selected tab, and only if the recorded video
            // position (-1 when none) lies in the visible range.
            if(getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity)getActivity();
                int index = recyclerView.getVideoPosition();
                int startPosition = mLayoutManager.findFirstVisibleItemPosition();
                int endPosition = mLayoutManager.findLastVisibleItemPosition();
                if (index > -1) {
                    // must be visible
                    if (index >= startPosition && index <= endPosition) {
                        // Tabs 0 to 4 map to Community, Friend, Family, Ethnicity and Everyone in
                        // that order.
                        if (activity.getTabIndex() == 0 && mFeedType.equalsIgnoreCase(String.valueOf(Global.Community))) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 1 && mFeedType.equalsIgnoreCase(String.valueOf(Global.Friend))) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 2 && mFeedType.equalsIgnoreCase(String.valueOf(Global.Family))) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 3 && mFeedType.equalsIgnoreCase(String.valueOf(Global.Ethnicity))) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 4 && mFeedType.equalsIgnoreCase(String.valueOf(Global.Everyone))) {
                            PlayVideo();
                        }
                    }
                }
            }
            else if(getActivity() instanceof MyReactedActivity) {
                MyReactedActivity activity = (MyReactedActivity)getActivity();
                int index = recyclerView.getVideoPosition();
                int startPosition = mLayoutManager.findFirstVisibleItemPosition();
                int endPosition = mLayoutManager.findLastVisibleItemPosition();
                if (index > -1) {
                    // must be visible
                    if (index >= startPosition && index <= endPosition) {
                        // Here the tabs map by name: 0 Save, 1 Thank, 2 Comments, 3 Shared, 4
                        // NoThank.
                        if (activity.getTabIndex() == 0 && mFeedType.equalsIgnoreCase("Save")) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 1 && mFeedType.equalsIgnoreCase("Thank")) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 2 && mFeedType.equalsIgnoreCase("Comments")) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 3 && mFeedType.equalsIgnoreCase("Shared")) {
                            PlayVideo();
                        } else if (activity.getTabIndex() == 4 && mFeedType.equalsIgnoreCase("NoThank")) {
                            PlayVideo();
                        }
                    }
                }
            }
            else if(getActivity() instanceof SearchActivity) {
                SearchActivity activity = (SearchActivity)getActivity();
                int index = recyclerView.getVideoPosition();
                int startPosition = mLayoutManager.findFirstVisibleItemPosition();
                int endPosition = mLayoutManager.findLastVisibleItemPosition();
                if (index > -1) {
                    // must be visible
                    if (index >= startPosition && index <= endPosition) {
                        // In a search host only the first tab plays video.
                        if (activity.getTabIndex() == 0) {
                            PlayVideo();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is kept for SetupView, and the host must implement the listener or attaching
        // fails at once with a RuntimeException.
        super.onAttach(context);
        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_Title);
            mFeedType = getArguments().getString(ARG_Walk_Type);
        }
        // Analytics is set up on each creation so that LogLocation and LogCategoryFilters can send
        // their events.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(getContext(), "YOUR_FLURRY_API_KEY");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Only the views are looked up here; the list is set up later by onRefresh, which onStart
        // triggers on the first start.
        View rootView = inflater.inflate(R.layout.fragment_wall, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        return rootView;
    }

    // clan view flag if true
    public void IsClan(boolean IsClan)
    {
        this.IsClan = IsClan;

    }

    public boolean getIsClan()
    {
        return  this.IsClan;
    }

    /**
     * On API 23 and above without fine location, both permissions are requested and false is
     * returned at once; the user's answer comes later through the fragment's permission callback.
     * Below API 23 the result is always true.
     */
    public boolean isLocationAccessOn(){

        boolean permissionCheck = false;

        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(permissions,1);

        }else{

            permissionCheck =true;

        }

        return permissionCheck;
    }

    /**
     * Both log methods read the current user from the preference manager and send the name and id
     * with the event.
     */
    public void LogLocation() {
        Map<String, String> whoLogParams = new HashMap();
        whoLogParams.put("Author", AppController.getInstance().getPrefManager().getUser().getName());
        whoLogParams.put("User_ID", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
        FlurryAgent.logEvent("Location_Click", whoLogParams);
    }

    public void LogCategoryFilters() {
        Map<String, String> whoLogParams = new HashMap();
        whoLogParams.put("Author", AppController.getInstance().getPrefManager().getUser().getName());
        whoLogParams.put("User_ID", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
        FlurryAgent.logEvent("Category_Filter_Click", whoLogParams);
    }

    /**
     * Profile values are the defaults; the stored current location replaces them only when
     * location is turned on for this feed type and a location is stored. For example, a stored
     * location with city set and an empty postcode sends the city as "post_code".
     */
    private void SetupLocationInfo(){
        // location mode off until a current location is found
        LocationOn = 0;
        // default user location basic info
        if (mUser != null) {
            mPostCode = mUser.getZone();
            mCountryCode = mUser.getCountryCode();
            mFilterLocationByCity = mUser.getCity();
            mState = mUser.getStates();
        }
        // check for current location settings
        if (AppController.getInstance().getPrefManager().getUseLocation(mFeedType)) {
            // A TrackGPS is constructed before the stored location is read; the instance is not
            // kept.
            new TrackGPS(getActivity());
            UserLocation currentLocation = AppController.getInstance().getPrefManager().getLocation();
            if (currentLocation != null) {
                LocationOn = 1;
                if (currentLocation.getCity() != null)
                    mFilterLocationByCity = currentLocation.getCity();

                if (currentLocation.getState() != null) {
                    mState = currentLocation.getState();
                }
                if (currentLocation.getPostCode() != null && !currentLocation.getPostCode().isEmpty())
                    mPostCode = currentLocation.getPostCode();
                else
                    mPostCode = currentLocation.getCity();
                if (currentLocation.getCountryCode() != null) {
                    mCountryCode = currentLocation.getCountryCode();
                }
            }
        }
    }

    /**
     * After more than two pages the list is reloaded from the first page instead of scrolled; for
     * example mPage 3 refreshes, while mPage 2 only scrolls smoothly back to position 0.
     */
    public void GoFirstTimeOnList()
    {
        if(mPage > 2)
        {
            onRefresh();
        }
        else
        {
            if(recyclerView != null)
                this.recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Order matters: paging state is reset first, SetupInfo needs the cleared list to add the
     * filter menu and uploads, and SetupView must run before the fetch so the spinner and adapter
     * are ready when the response arrives.
     */
    @Override
    public void onRefresh() {

        // Re-enables paging that ParseFeedData may have switched off at the end of the previous
        // list.
        isLoadingMore = true;
        if(mFeedItems == null)
            mFeedItems = new ArrayList<Feeds>();
        else
            mFeedItems.clear();

        isAdsAddOnEmpty = false;
        mNewFeedItems = new ArrayList<>();
        mPage = 0;
        mLoadIndex = 0;
        PreviousListCount = 0;

        SetupInfo();
        SetupView();

        // News is mixed in for the Community, Friend, Ethnicity and Everyone feeds when no
        // category filter is set, and for filters 4, 31 and 36, the same category ids LoadNewFeeds
        // gives its news items; every other case, Family included, goes straight to the server
        // feed.
        if ((mFeedType.equals(String.valueOf(Global.Community)) || mFeedType.equals(String.valueOf(Global.Friend)) || mFeedType.equals(String.valueOf(Global.Ethnicity)) || mFeedType.equalsIgnoreCase(String.valueOf(Global.Everyone))) && mFilterCategoryID == 0) {
            LoadNewFeeds();
        }
        else if(mFilterCategoryID == 4 || mFilterCategoryID == 31 || mFilterCategoryID == 36)
        {
            LoadNewFeeds();
        }
        else {
            LoadFeeds();
        }
    }

    /**
     * Asks for one native ad per call; each loaded ad is appended to the queue, failures are
     * ignored, and any exception while building the loader is swallowed so ad problems do not
     * affect the feed.
     */
    private void loadNativeAds() {

        try {
            // load native ads
            String ad_unit_id = getString(R.string.nativeAdsKey);
            AdLoader.Builder builder = new AdLoader.Builder(getContext(), ad_unit_id);
            adLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // keep the loaded ad for later use
                            if (mNativeAds != null) {
                                mNativeAds.add(unifiedNativeAd);
                            }
                        }
                    }).withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    }).build();

            // Load the native ad.
            if (adLoader != null)
                adLoader.loadAds(new AdRequest.Builder().build(), 1);


        } catch (Exception e) {

        }
    }

    /**
     * Positions past the end are ignored. The user-pause flag is set so PlayVideo does not start a
     * video by itself after the rebind.
     */
    public void DeleteItem(int position) {
        if (mFeedItems.size() > position) {
            mFeedItems.remove(position);
            if (recyclerAdapter != null && recyclerView != null) {
                recyclerView.isUserPauseVideo = true;
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Views are looked up again when missing, because onDestroy clears recyclerView. The adapter
     * is built only once and keeps the mFeedItems reference, while the layout manager is recreated
     * on every refresh.
     */
    private void SetupView() {

        if (swipeRefreshLayout == null && this.getView() != null)
        {
            swipeRefreshLayout = this.getView().findViewById(R.id.swipe_refresh_layout);
        }

        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setOnRefreshListener(this);
            // Posting lets the spinner show even when the layout has not run yet.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        FragmentActivity activity = getActivity();
        if(this.mContext == null)
            this.mContext = getContext();

        // Falls back to the stored context as the activity when the fragment is not attached to
        // one.
        if (activity == null && mContext != null)
            activity = (FragmentActivity) mContext;

        if (recyclerAdapter == null) {

            FragmentManager fm = getFragmentManager();
            if (fm == null && activity != null)
                fm = activity.getSupportFragmentManager();

            recyclerAdapter = new FeedRecyclerAdapter(mFeedItems, activity, mUser, SERVICE_URL, mFeedType, this, mContext, fm);
        }

        if (recyclerView == null && this.getView() != null)
            recyclerView = this.getView().findViewById(R.id.recycler_view);

        if (recyclerView != null) {

            mLayoutManager = new LinearLayoutManager(activity);
            // Keeps up to 20 off-screen item views instead of rebinding them.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setFeedVideoObjects(mFeedItems, this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(recyclerAdapter);

            // The old listener is removed first; without this each refresh would add another one
            // and every end-of-list scroll would send several loads.
            if (mScrollListener != null)
                recyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (mLayoutManager == null) {
                        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    }
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    firstRecyclerVisibleItem = pastVisibleItem;

                    int lastItem = pastVisibleItem + visibleItemCount;
                    // enable swipe refresh controller
                    swipeRefreshLayout.setEnabled(pastVisibleItem == 0);

                   // The end of the list is reached when first visible plus child count equals the
                   // item count. For example, first visible 15 with 5 children and 20 items
                   // triggers one LoadFeeds call. Further scroll events at 20 items are skipped
                   // until the list grows, because PreviousListCount then equals 20. Nothing is
                   // asked before the first page has come (mPage 0), or it would be loaded twice.
                   if ((lastItem) == totalItemCount) {
                       if(totalItemCount != PreviousListCount && mPage > 0) {
                           LoadFeeds();
                           PreviousListCount = totalItemCount;
                       }
                   }

                    // For example, 25 pixels scrolled down while controls are shown exceeds 20, so
                    // the host hides them; scrolling back up by more than 20 shows them again.
                    if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                        mListener.onFragmentInteraction(false);
                        controlsVisible = false;
                        scrolledDistance = 0;
                    } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                        mListener.onFragmentInteraction(true);
                        controlsVisible = true;
                        scrolledDistance = 0;
                    }

                    // Only movement toward the next flip is added, so small movements the other
                    // way do not cancel progress.
                    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                        scrolledDistance += dy;
                    }

                    // update feed last item position
                    if(lastItemVisible != pastVisibleItem && pastVisibleItem >= 0) {
                        if (mFeedItems != null && mFeedItems.size() > 0 && mFeedItems.size() > pastVisibleItem) {
                            Feeds dataObj = mFeedItems.get(pastVisibleItem);
                            if(dataObj.getFeedItemType() == 0) {
                                AddUserViewFeed(dataObj.getID());
                            }
                        }
                        lastItemVisible = pastVisibleItem;
                    }

                    // refresh service after background upload successful
                    if (IsRefreshNeedAfterUpload && firstRecyclerVisibleItem < 1)
                    {
                        IsRefreshNeedAfterUpload = false;
                        onRefresh();
                    }
                }
            };
            recyclerView.addOnScrollListener(mScrollListener);
        }


        // The host gets false each time the view is set up, the same value sent when scrolling
        // down hides the controls.
        if (mListener != null)
            mListener.onFragmentInteraction(false);
    }

    /**
     * Picks the request URL, rebuilds the top of the list and resolves location; it must run on a
     * cleared list because it adds items.
     */
    private void SetupInfo() {


        mUser = AppController.getInstance().getPrefManager().getUser();
        // selecting the service url based on feed type
        if ("Thank".equals(mFeedType) || "NoThank".equals(mFeedType) || "Comments".equals(mFeedType) || "Shared".equals(mFeedType) || "Save".equals(mFeedType) || "Reviews".equals(mFeedType)) {
            mURL = SERVICE_URL + "Feeds/UserReacted/_type_";
            mURL = mURL.replace("_type_", mFeedType);
        } else if ("Search".equals(mFeedType)) {

        } else {
            mURL = SERVICE_URL + "Feeds/Group/_ID_";
            mURL = mURL.replace("_ID_", mFeedType);
        }

        // The five group feeds start with a type 1 item carrying the group id; parseInt is fine
        // here because mFeedType equals one of those numbers.
        if(!mSkipFilterMenu && (mFeedType.equals(String.valueOf(Global.Community)) || mFeedType.equals(String.valueOf(Global.Friend)) || mFeedType.equals(String.valueOf(Global.Family)) || mFeedType.equals(String.valueOf(Global.Ethnicity)) || mFeedType.equals(String.valueOf(Global.Everyone))))
        {
            Feeds filterMenu = new Feeds();
            filterMenu.setFeedItemType(1);
            filterMenu.setGroupID(Integer.parseInt(mFeedType));
            mFeedItems.add(filterMenu);
        }

        // Upload placeholders go right after the first item. With a filter menu, uploads A then B
        // give [menu, B, A]; with an empty list, A takes position 0 and B follows, giving [A, B].
        if(mInProgressFeedItems != null)
        {
            for (Feeds obj: mInProgressFeedItems) {
                if(mFeedItems.size() > 0)
                {
                    mFeedItems.add(1,obj);
                }
                else
                    mFeedItems.add(obj);
            }
        }

        // Location is resolved before the request started by onRefresh goes out.
        SetupLocationInfo();
    }

    /**
     * Hands out the oldest loaded ad and removes it from the queue, and starts a new load when the
     * queue becomes or already was empty; returns null when no ad is ready, so callers must handle
     * null.
     */
    public UnifiedNativeAd getUnifiedNativeAd() {
        UnifiedNativeAd dataObj = null;
        if (mNativeAds != null && mNativeAds.size() > 0) {
            dataObj = mNativeAds.get(0);
            mNativeAds.remove(0);

            // preload native ad news
            if(mNativeAds.size() == 0)
                loadNativeAds();
        } else {
            loadNativeAds();
        }
        return dataObj;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts an ad load each time the fragment starts with an empty queue, so ads are ready
        // before the adapter asks.
        if (mNativeAds != null && mNativeAds.size() == 0)
            loadNativeAds();

        // mFeedItems stays null until the first refresh, so only the first start loads the feed;
        // later starts keep the list and position.
        if(mFeedItems == null)
            onRefresh();

    }

    /**
     * Called by upload jobs with "id", "message", "status" and "progress", all as strings; the id
     * is matched against the notification id used as the placeholder's feed id.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (mInProgressFeedItems != null) {
            boolean IsItemInProgress = false;
            boolean IsFoundItem = false;
            boolean IsFoundFeedItem = false;
            int position = -1;
            int feedId = 0;
            int progressVal = 0;
            String status = "";
            String feed_msg = "";
            feedId = Integer.parseInt(resultData.getString("id"));
            feed_msg = resultData.getString("message");
            status = resultData.getString("status");
            progressVal = Integer.parseInt(resultData.getString("progress"));

            // Progress is stored in the seen count for the adapter to show. On "complete" the
            // placeholder is removed and the loop breaks at once, since going on after removing
            // from a list under for-each would throw ConcurrentModificationException.
            for (Feeds obj : mInProgressFeedItems) {
                IsFoundItem = true;
                if (obj.getFeedID() == feedId) {
                    obj.setMessage(feed_msg);
                    obj.setSeemCount(progressVal);

                    if (status.equalsIgnoreCase("complete")) {
                        IsItemInProgress = true;
                        mInProgressFeedItems.remove(obj);
                        break;
                    }
                }
            }

            // IsFoundItem is true whenever the in-progress list had at least one element, so this
            // returns only for an empty list.
            if (!IsFoundItem)
                return;

            // For example, with [menu, upload 7, upload 9, post] and id 9, position ends at 2 and
            // only that row is redrawn.
            if (mFeedItems != null) {

                // in-progress items form one block; stop at the first item after it
                for (Feeds obj : mFeedItems) {
                    position++;
                    if(obj.getFeedItemType() == 5) {
                        IsFoundFeedItem = true;
                        if (obj.getFeedID() == feedId){
                            break;
                        }
                    } else if (IsFoundFeedItem) {
                        break;
                    }
                }
            }

            if (IsFoundFeedItem) {
                // Following line will update progress view and update seen count etc.
                if(recyclerAdapter != null)
                    recyclerAdapter.notifyItemChanged(position);
            }

            // A finished upload asks the host to refresh this feed type; the finished placeholder
            // leaves the list because SetupInfo re-adds only those still in progress.
            if (IsItemInProgress) {
                if(mListener != null)
                    mListener.onFragmentInteractionRefreshFeed(mFeedType);
            }
        }
    }

    /**
     * Starts an upload job and records a placeholder for it. The placeholder is not put into
     * mFeedItems here; it appears when the next refresh runs SetupInfo.
     */
    public void AddInProgressFeedItem(Intent serviceIntent) {
        String fileType = serviceIntent.getStringExtra("file_type");
        int notification_id = serviceIntent.getIntExtra("upload_push_notification_id", 0);
        ArrayList<String> feedFilesPathList = serviceIntent.getStringArrayListExtra("filePaths");

        // The receiver is put into the intent before queueing so the job can report back to
        // onReceiveResult on the main thread's handler.
        mServiceResultReceiver = new ServiceResultReceiverJobIntentService(new Handler());
        mServiceResultReceiver.setReceiver(this);
        serviceIntent.putExtra("receiver", mServiceResultReceiver);

        // File types "1" and "4" go to the image upload job, anything else to the video job.
        if (fileType.equalsIgnoreCase("1") || fileType.equalsIgnoreCase("4")) {
            UploadImageJobIntentService.enqueueWork(getActivity(), serviceIntent);
        } else {
            UploadVideoJobIntentService.enqueueWork(getActivity(), serviceIntent);
        }

        Feeds feedItem = new Feeds();
        feedItem.setFeedID(notification_id);
        feedItem.setFeedItemType(5);
        // Named feed types such as "Save" are not numeric, so the group id is then left unset.
        try {
            feedItem.setGroupID(Integer.parseInt(mFeedType));
        } catch (NumberFormatException e) {
        }

        // The first file path becomes the placeholder's preview image.
        if (feedFilesPathList.size() > 0)
            feedItem.setProfileImage(feedFilesPathList.get(0));

        if (mInProgressFeedItems == null) {
            mInProgressFeedItems = new ArrayList<>();
        }

        mInProgressFeedItems.add(feedItem);


    }

    /**
     * Chooses a news source by feed type, turns up to three articles into type 3 items, then loads
     * the server feed. Every path ends in LoadFeeds, whether the request succeeds, fails to parse,
     * errors or is never sent, so the main feed always loads.
     */
    private void LoadNewFeeds() {

        final String category = getString(R.string.News);

        String url = "";
        if (mFeedType.equalsIgnoreCase(String.valueOf(Global.Community))) {
            // The base URL can be replaced through the "whoreact.news" system property; the source
            // varies by feed type.
            url = System.getProperty("whoreact.news", "https://newsapi.org/v1/articles") + "?source=usa-today&sortBy=top&apiKey=YOUR_NEWSAPI_KEY";
        } else if (mFeedType.equalsIgnoreCase(String.valueOf(Global.Friend))) {
            url = System.getProperty("whoreact.news", "https://newsapi.org/v1/articles") + "?source=cnn&sortBy=top&apiKey=YOUR_NEWSAPI_KEY";
        } else if (mFeedType.equalsIgnoreCase(String.valueOf(Global.Ethnicity)) && !IsClan && mUser.getNationalityID() != Global.Hmong) {
            url = System.getProperty("whoreact.news", "https://newsapi.org/v1/articles") + "?source=google-news&sortBy=top&apiKey=YOUR_NEWSAPI_KEY";
        } else if (mFeedType.equalsIgnoreCase(String.valueOf(Global.Everyone))) {
            url = System.getProperty("whoreact.news", "https://newsapi.org/v1/articles") + "?source=bbc-news&sortBy=top&apiKey=YOUR_NEWSAPI_KEY";
        }

        if (!url.isEmpty()) {

            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        // Clearing drops articles left over from an earlier page or refresh, so
                        // only this response's articles are pending.
                        mNewFeedItems.clear();
                        JSONObject obj = new JSONObject(response.toString());
                        JSONArray jArray = obj.getJSONArray("articles");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject e = (JSONObject) jArray.get(i);
                            Feeds dataObj = new Feeds();
                            dataObj.setGroupID(0);
                            dataObj.setFeedItemType(3);
                            dataObj.setCategory(category);
                            dataObj.setName("NewsAPI");
                            dataObj.setTimeStamp(e.getString("publishedAt"));

                            // Feed type "1" gives category 4, "2" gives 31 and "4" gives 36, the
                            // ids onRefresh routes back through this method when filtering.
                            if (mFeedType.equalsIgnoreCase("1")) {
                                dataObj.setCategoryID(4);
                            } else if (mFeedType.equalsIgnoreCase("2")) {
                                dataObj.setCategoryID(31);
                            } else if (mFeedType.equalsIgnoreCase("4")) {
                                dataObj.setCategoryID(36);
                            }

                            Website dataInfo = new Website();
                            dataInfo.setLink(e.getString("url"));
                            dataInfo.setTittle(e.getString("title"));
                            dataInfo.setDescription(e.getString("description"));

                            List<String> imgUrl = new ArrayList<>();
                            imgUrl.add(e.getString("urlToImage"));

                            dataInfo.setImageURL(imgUrl);

                            dataObj.setWebInfo(dataInfo);
                            // The loop stops once three articles are held; later articles are not
                            // read.
                            if (mNewFeedItems.size() < 3)
                                mNewFeedItems.add(dataObj);
                            else
                                break;
                        }
                        LoadFeeds();
                    } catch (JSONException e) {
                        LoadFeeds();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    LoadFeeds();

                }
            }
            );

            // Default timeout with one retry and a backoff multiplier of 1.
            strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
            AppController.getInstance().addToRequestQueue(strReq, API_TAG);
        } else {
            LoadFeeds();
        }
    }

    /**
     * Sends a fire-and-forget view report for one post; both the response and errors are ignored.
     */
    private void AddUserViewFeed(final int feedID) {

        String url = SERVICE_URL + "User/ViewFeed";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error

            }
        }
        ) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Parameters and headers are built from mUser when Volley prepares the request, so
                // a user must be loaded by then.
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("feed_id", String.valueOf(feedID));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };

        // Initial timeout 0, one retry, backoff multiplier 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);

    }

    /**
     * Requests the next page of this feed and hands the response to ParseFeedData.
     */
    private void LoadFeeds() {

        // Recorded even when the method returns early, so ParseFeedData compares against the index
        // from before this request.
        PreviousLoadIndex = mLoadIndex;

        if (!isLoadingMore)
            return;

        if(swipeRefreshLayout != null)
            this.swipeRefreshLayout.setRefreshing(true);

        // Only the answer to the latest request is used: an earlier one (before a refresh, or the
        // same page asked twice) would put its posts in the list a second time.
        final int request = ++mLoadRequests;
        // Clan id, filter type and range number are captured now, while the fields read in
        // getParams are read only when Volley builds the request body.
        final int finalClanID = IsClan?mUser.getClan().getID():0;
        final String feedFilterType = mFeedType.equals(String.valueOf(Global.Friend))?"friend":"family";
        // Follow-up pages continue from the range number of the last item in the list; the first
        // page sends 1.
        final int finalRangeNumber = (mFeedItems.size() > 0 && mPage > 0)?mFeedItems.get(mFeedItems.size() - 1).getRangeNumber():1;

        FamilyGroups oFilterG = AppController.getInstance().getPrefManager().getFeedFilter(feedFilterType);

        // Creating volley request obj

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A response from an older request is dropped, and mPage is not advanced for it.
                if (request != mLoadRequests)
                    return;
                try {
                    // mPage is advanced before parsing, so it counts responses even when the JSON
                    // then fails to parse.
                    mPage = mPage+1;
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                    JSONObject obj = new JSONObject(response.toString());
                    ParseFeedData(obj);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if(swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                // On a network error, a cached entry found under mURL is parsed instead, if one
                // exists; this path neither checks the request number nor advances mPage.
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(mURL);
                if(entry != null){
                    //parse cache data
                    try {
                        String data = new String(entry.data, "UTF-8");
                        try {
                            JSONObject obj = new JSONObject(data);
                            ParseFeedData(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("post_code", mPostCode);
                params.put("ctg_id", String.valueOf(mLoadIndex));
                params.put("search", mSearch);
                params.put("categoryID", String.valueOf(mFilterCategoryID));
                params.put("city", mFilterLocationByCity);
                params.put("country_code", mCountryCode);
                params.put("state", mState);
                params.put("location",String.valueOf(LocationOn));
                params.put("page", String.valueOf(mPage));
                params.put("clan_id",String.valueOf(finalClanID));
                // The saved filter for "friend" on the Friend feed, otherwise "family", supplies
                // the filter id.
                params.put("filter_type",String.valueOf(oFilterG.getID()));
                params.put("range_number",String.valueOf(finalRangeNumber));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization",mUser.getAPIKey());

                return headers;
            }
        };

        // Allows one retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    @Override
    public void onDestroy() {
        // The player is released and the adapter detached; recyclerView is cleared so the null
        // checks in the play, pause and volume methods skip it afterwards.
        if (recyclerView != null) {
            recyclerView.releasePlayer();
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        super.onDestroy();
    }

    /**
     * Same visibility check as onResume, but without matching a tab, because the caller has
     * already decided this fragment's tab is active.
     */
    public void PlayVideoOnTabSwitch()
    {
        // play video on tab switch from one feed group to another
        if (recyclerView != null) {
            if (mLayoutManager == null)
                mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (mLayoutManager != null) {
                int index = recyclerView.getVideoPosition();
                int startPosition = mLayoutManager.findFirstVisibleItemPosition();
                int endPosition = mLayoutManager.findLastVisibleItemPosition();
                if (index > -1) {
                    // must be visible
                    if (index >= startPosition && index <= endPosition) {
                        PlayVideo();
                    }
                }
            }
        }
    }

    /**
     * The user-pause flag also holds after DeleteItem, which sets it.
     */
    public void PlayVideo()
    {
        // play unless the user paused the video
        if (recyclerView != null && !recyclerView.isUserPauseVideo)
            recyclerView.PlayPlayer();
    }

    public void PauseVideo()
    {
        // pause the current video
        if (recyclerView != null)
            recyclerView.PausePlayer();
    }


    /**
     * Starts on the activity with request code 1000, so the result goes to the activity; the
     * current resume position lets playback continue where the feed left off.
     */
    public void LaunchVideoActivity(String videoUrl, String fileUrl) {
        Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
        videoIntent.putExtra("url", videoUrl);
        videoIntent.putExtra("cover", fileUrl);
        videoIntent.putExtra("resumePosition", recyclerView.getResumeVideoPosition());
        getActivity().startActivityForResult(videoIntent, 1000);

    }

    /**
     * Opens an explore screen carrying the fragment's current filter state so it can load the same
     * feed. An empty feed type returns early, and Integer.valueOf needs a numeric feed type.
     */
    public void LaunchExploreView(int pos, int contentType, int imagePosition) {

        if (mFeedType == ""  || mFeedType.equalsIgnoreCase(""))
            return;

        int clanID = IsClan?mUser.getClan().getID():0;
        String feedFilterType = mFeedType.equals(String.valueOf(Global.Friend))?"friend":"family";

        FamilyGroups oFilterG = AppController.getInstance().getPrefManager().getFeedFilter(feedFilterType);

        LoadFeedOption loadFeedGroup = new LoadFeedOption();
        loadFeedGroup.setCity(mFilterLocationByCity);
        loadFeedGroup.setPostcode(mPostCode);
        loadFeedGroup.setSearch(mSearch);
        loadFeedGroup.setFilterCategoryId(mFilterCategoryID);
        loadFeedGroup.setCountryCode(mCountryCode);
        loadFeedGroup.setState(mState);
        loadFeedGroup.setLocationOn(LocationOn);
        loadFeedGroup.setClanId(clanID);
        loadFeedGroup.setFilterType(oFilterG.getID());
        loadFeedGroup.setGroupId(Integer.valueOf(mFeedType));
        loadFeedGroup.setViewType(contentType);
        loadFeedGroup.setImagePosition(imagePosition);
        loadFeedGroup.setResumeVideoPosition(recyclerView.getResumeVideoPosition());

        Feeds dataObj = new Feeds();

        // With a position, the post's first file type decides: "1" or "4" opens the image screen
        // with code 1001, anything else turns volume on and opens the video screen with code 1000.
        if(pos >= 0)
        {
            // launch image post
            dataObj = mFeedItems.get(pos);

            if(dataObj.getFiles().get(0).getType().equalsIgnoreCase("1") || dataObj.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                Intent picIntent = new Intent(getActivity(), ExploreActivity.class);
                picIntent.putExtra("feed", new Gson().toJson(dataObj));
                picIntent.putExtra("loadFeedGroup", loadFeedGroup);
                getActivity().startActivityForResult(picIntent, 1001);
            }
            else // launch video post
            {
                setVolumeState(ExoPlayerRecyclerView.VolumeState.ON);
                if (recyclerView  != null)
                    recyclerView.UpdateVolumeControl(ExoPlayerRecyclerView.VolumeState.ON);
                Intent videoIntent = new Intent(getActivity(), ExploreVideo.class);
                videoIntent.putExtra("feed", new Gson().toJson(dataObj));
                videoIntent.putExtra("loadFeedGroup", loadFeedGroup);
                getActivity().startActivityForResult(videoIntent, 1000);
            }
        }
        else if (contentType == 1) // 1 for pic, otherwise video
        {
            // launch image click event
            Intent picIntent = new Intent(getActivity(), ExploreActivity.class);
            picIntent.putExtra("feed", new Gson().toJson(dataObj));
            picIntent.putExtra("loadFeedGroup", loadFeedGroup);
            getActivity().startActivityForResult(picIntent, 1001);
        }
        else
        {
            // launch video click event
            setVolumeState(ExoPlayerRecyclerView.VolumeState.ON);
            Intent videoIntent = new Intent(getActivity(), ExploreVideo.class);
            videoIntent.putExtra("feed", new Gson().toJson(dataObj));
            videoIntent.putExtra("loadFeedGroup", loadFeedGroup);
            getActivity().startActivityForResult(videoIntent, 1001);
        }

    }

    // parse feed data and merge external news items
    private void ParseFeedData(JSONObject data) {
        // The size before parsing decides at the end whether the adapter needs notifying.
        int prevSize = mFeedItems.size();
        boolean isFamilyFeed = mFeedType.equals(String.valueOf(Global.Family));
        // The parser appends to mFeedItems and returns the new load index.
        mLoadIndex = AppUtility.parseJsonFeed(data, mFeedItems, mLoadIndex, getActivity(), isFamilyFeed);

       if(PreviousLoadIndex == mLoadIndex)
       {
           isLoadingMore = false;
       }

        // arrange feed items for external media
        if (mFeedItems.size() > 1 && mNewFeedItems.size() > 0) {

            // For each post position, any pending article newer than that post is inserted before
            // it, and n-- keeps the inner index on the next article after the removal. For
            // example, posts at 10:00 and 09:00 with an article at 09:30 end as 10:00, 09:30,
            // 09:00.
            for (int i = 0; i < mFeedItems.size(); i++) {
                for (int n = 0; n < mNewFeedItems.size(); n++) {
                    Date newFeedItem = AppUtility.getDateTime(mNewFeedItems.get(n).getTimeStamp());
                    Date postFeedItem = AppUtility.getDateTime(mFeedItems.get(i).getTimeStamp());
                    if (postFeedItem != null && newFeedItem != null && newFeedItem.after(postFeedItem)) {
                        mFeedItems.add(i, mNewFeedItems.get(n));
                        mNewFeedItems.remove(n);
                        n--;
                    }
                }
            }

            // Articles older than everything are appended only while the list has at most 20
            // items; otherwise they stay pending and can merge into the next page.
            if (mFeedItems.size() <= 20) {
                while (mNewFeedItems.size() > 0) {
                    mFeedItems.add(mNewFeedItems.get(0));
                    mNewFeedItems.remove(0);
                }
            }
        }
        else if(mNewFeedItems.size() > 0)
        {
            while (mNewFeedItems.size() > 0) {
                mFeedItems.add(mNewFeedItems.get(0));
                mNewFeedItems.remove(0);
            }
        }

        // A non-numeric feed type such as "Save" gives the placeholder group 1.
        int categoryID = 1;
        if(TextUtils.isDigitsOnly(mFeedType)) {
            categoryID = Integer.parseInt(mFeedType);
        }

        // When the list holds only a type 1 or 2 item, or nothing at all, one type 4 placeholder
        // is added, at most once per refresh.
        if(!isAdsAddOnEmpty && mFeedItems.size() == 1 && (mFeedItems.get(0).getFeedItemType() == 1 || mFeedItems.get(0).getFeedItemType() == 2)) {

            // add no feed item object
            isAdsAddOnEmpty = true;
            Feeds dataObj = new Feeds();
            dataObj.setFeedItemType(4);
            dataObj.setGroupID(categoryID);
            mFeedItems.add(dataObj);
        }
        else if(!isAdsAddOnEmpty && mFeedItems.size() == 0) {

            // add no feed item object
            isAdsAddOnEmpty = true;
            Feeds dataObj = new Feeds();
            dataObj.setFeedItemType(4);
            dataObj.setGroupID(categoryID);
            mFeedItems.add(dataObj);
        }


        // Notifies only when items were added; a page with no change leaves the list alone.
        if (recyclerAdapter != null && prevSize != mFeedItems.size())
            recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached host; the scroll listener calls it without a
        // null check.
        mListener = null;
    }

    public void Retry() {
        onRefresh();
    }

    /**
     * When the user is near the top (first visible item below 2) the list refreshes at once;
     * otherwise the refresh waits for the scroll listener to see the top. Without old posts being
     * viewed it refreshes at once.
     */
    public void BackgroundUploadCompleted(boolean viewingOldPosts) {
        if(viewingOldPosts) {
            if(firstRecyclerVisibleItem < 2) {
                onRefresh();
            }
            else
                IsRefreshNeedAfterUpload = true;
        }
        else {
            onRefresh();
        }
    }

    /**
     * The URL set here survives onRefresh only when mFeedType is "Search", since SetupInfo
     * rewrites mURL for every other feed type.
     */
    public void Search(String searchText) {
        mSearch = searchText;
        mURL = SERVICE_URL + "Feeds/Search";
        onRefresh();
    }

    /**
     * The category string replaces mFeedType, which changes the URL, the filter menu and the news
     * routing on the refresh that follows.
     */
    public void FilterByCategory(String categoryID, int catID, boolean skipFilterMenu) {
        mFilterCategoryID = catID;
        mFeedType = categoryID;
        mSkipFilterMenu  = skipFilterMenu;
        onRefresh();
    }

    /**
     * The dialog gets this fragment as its target so its Yes button can call ApproveReview with
     * the same position.
     */
    public void ApproveReviewClick(int position)
    {
        DialogFragment frag = new ConfirmApproveReviewDialog();
        frag = ConfirmApproveReviewDialog.newInstance(position);
        frag.setTargetFragment(WallFragment.this, 0);
        frag.show(getActivity().getSupportFragmentManager(),"fragment_add");
    }

    private void ApproveReview(int position)
    {
        // The post is taken when the request is built, so the position must still be valid at that
        // moment.
        final Feeds feed = mFeedItems.get(position);
        String url = SERVICE_URL + "Feeds/Review";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // Only a reply with "error" false reloads the list; any other reply leaves it
                    // as it is.
                    boolean error = obj.getBoolean("error");

                    if (!error) {
                        onRefresh();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("feed_id", String.valueOf(feed.getID()));
                params.put("type", "1");
                params.put("user_profile_id", String.valueOf(feed.getUserID()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization",mUser.getAPIKey());
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with false when scrolling down past the threshold and true when scrolling back
         * up.
         */
        void onFragmentInteraction(boolean showMenu);
        /**
         * Called when an upload completes so the host can refresh the matching feed.
         */
        void onFragmentInteractionRefreshFeed(String feedType);
    }

    /**
     * Confirmation dialog for approving a review; it keeps only the list position and calls back
     * to its target fragment.
     */
    public static class ConfirmApproveReviewDialog extends DialogFragment {
        /**
         * Create a new instance of ConfirmApproveReviewDialog, providing the
         * feed position as an argument.
         */
        public static ConfirmApproveReviewDialog newInstance(int position) {
            ConfirmApproveReviewDialog f = new ConfirmApproveReviewDialog();

            // Supply the position as an argument.
            Bundle args = new Bundle();
            args.putInt("Position", position);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The position comes from the arguments set by newInstance, so it is restored with the
            // dialog.
            final int Position = getArguments().getInt("Position");
            getArguments().getInt("UserProfileID");
            getArguments().getInt("Type");
            String msg = getResources().getString(R.string.AreYouSureYouWantToApproveThisPost);
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(msg)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // approve the post
                            ((WallFragment)getTargetFragment()).ApproveReview(Position);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // nothing to do here
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
