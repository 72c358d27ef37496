/*
 * Shows a paged feed of group posts in a video-playing RecyclerView. The first page loads when the
 * view first starts and on each pull-to-refresh, and the next page loads when the list's last item
 * comes into view. LoadFeeds sends the paging state (mPage, mLoadIndex, mSearch) with Volley and
 * parses the reply into mJournals, the one list that both the adapter and the recycler's player
 * read; if the request fails, a cached reply is used instead. Uploads started with
 * AddInProgressFeedItem appear as type-5 placeholder items at the top. Progress results update
 * them, and a completed upload asks the host activity to refresh. onStart must run onRefresh
 * before onResume, because onRefresh creates mLayoutManager.
 */
package com.fendato.whoreact.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.JournalAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ExoPlayerRecyclerView;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.PreCachingLinearLayoutManager;
import com.fendato.whoreact.model.ServiceResultReceiverJobIntentService;
import com.fendato.whoreact.model.UploadImageJobIntentService;
import com.fendato.whoreact.model.UploadVideoJobIntentService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ServiceResultReceiverJobIntentService.Receiver {
    private static final String ARG_TITLE = "paramTitle";
    /**
     * Scroll distance in pixels, summed from dy in one direction, that must be passed before the
     * host's controls are hidden or shown again.
     */
    private static final int HIDE_THRESHOLD = 20;
    public Context mContext;
    private String mTitle;
    /**
     * Value returned by AppUtility.parseJsonFeed and sent back as "ctg_id" on the next request;
     * onRefresh resets it to 0.
     */
    private int mLoadIndex = 0;
    /**
     * Item count at which the last bottom-of-list load fired, so each list size starts at most one
     * load from scrolling.
     */
    private int PreviousListCount = 0;
    /**
     * Page number for the next request; starts at 1 and goes up only after a successful reply.
     */
    private int mPage = 1;
    private String mSearch = "";
    private OnFragmentInteractionListener mListener;
    private ExoPlayerRecyclerView recyclerView;
    public JournalAdapter recyclerAdapter;
    private PreCachingLinearLayoutManager mLayoutManager;
    private ArrayList<Feeds> mJournals;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    /**
     * Keeps the success path from adding the type-4 empty-list item more than once per refresh.
     */
    private boolean isAdsAddOnEmpty = false;
    private int firstRecyclerVisibleItem = 0;
    /**
     * Set when an upload finishes while the list is scrolled down; the scroll listener refreshes
     * once the top item is reached.
     */
    private boolean IsRefreshNeedAfterUpload = false;
    /**
     * Increases with each LoadFeeds call; each reply compares its own number against this to tell
     * whether it is still the latest.
     */
    private int mLoadRequests = 0;
    private ExoPlayerRecyclerView.VolumeState volumeState = ExoPlayerRecyclerView.VolumeState.OFF;

    public ExoPlayerRecyclerView.VolumeState getVolumeState() {
        return volumeState;
    }

    public void setVolumeState(ExoPlayerRecyclerView.VolumeState volumeState) {
        this.volumeState = volumeState;
    }

    private ServiceResultReceiverJobIntentService mServiceResultReceiver;
    private ArrayList<Feeds> mInProgressFeedItems;
    public JournalFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment JournalFragment.
     */
    public static JournalFragment newInstance(String param1) {
        // The title is stored in the arguments so that onCreate can read it back into mTitle.
        JournalFragment fragment = new JournalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_journal, container, false);
        // Only the views are found here; data, adapter and listeners are set up in onStart.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data and listeners are set up on the first start of each view; later starts of the
        // same view keep the loaded list.
        if (mJournals == null || (recyclerView != null && recyclerView.getAdapter() == null)) {
            // onRefresh also creates mLayoutManager, which the scroll listener below and onResume
            // rely on, so it has to run first.
            onRefresh();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setOnRefreshListener(this);
                // Posted so the spinner is turned on after the layout has been attached.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }

            if (recyclerView != null) {

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                        firstRecyclerVisibleItem = firstVisibleItem;
                        // Index just past the last attached child; with firstVisibleItem 7, 3
                        // children and 10 items it equals 10, which starts the next page load.
                        int lastVisibleItem = firstVisibleItem + visibleItemCount;
                        // Pull-to-refresh works only while the first item is at the top.
                        swipeRefreshLayout.setEnabled(firstVisibleItem == 0);

                        if (lastVisibleItem == totalItemCount && totalItemCount != PreviousListCount) {
                            LoadFeeds();
                            PreviousListCount = totalItemCount;
                        }

                        // The check runs before the current dy is added, so with controls visible
                        // and dy 12 then 10 (sum 22), they hide on the following scroll event; the
                        // sum then resets to 0.
                        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                            mListener.onFragmentInteraction(false);
                            controlsVisible = false;
                            scrolledDistance = 0;
                        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                            mListener.onFragmentInteraction(true);
                            controlsVisible = true;
                            scrolledDistance = 0;
                        }

                        // Only movement toward toggling is counted: down while controls are shown,
                        // up while they are hidden.
                        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                            scrolledDistance += dy;
                        }

                        if (IsRefreshNeedAfterUpload && firstRecyclerVisibleItem < 1) {
                            IsRefreshNeedAfterUpload = false;
                            onRefresh();
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results are ignored until at least one upload has been registered by
        // AddInProgressFeedItem.
        if (mInProgressFeedItems == null) {
            return;
        }

        // All values arrive as strings; "id" is the upload notification id that
        // AddInProgressFeedItem stored as the placeholder's FeedID.
        int id = Integer.parseInt(resultData.getString("id"));
        String message = resultData.getString("message");
        String finalResult = resultData.getString("status");
        int progress = Integer.parseInt(resultData.getString("progress"));

        boolean isFound = false;
        boolean isCompleted = false;
        for (Feeds feedsm: mInProgressFeedItems) {
            if (feedsm.getFeedID() == id) {
                isFound = true;
                feedsm.setMessage(message);
                // The upload progress is kept in the placeholder's seem count for the adapter to
                // display.
                feedsm.setSeemCount(progress);
                if (finalResult.equalsIgnoreCase("complete")) {
                    // The loop breaks right after removing, so the list is not walked again after
                    // it changes.
                    mInProgressFeedItems.remove(feedsm);
                    isCompleted = true;
                    break;
                }
            }
        }

        if (!isFound) {
            return;
        }

        // Finds the adapter position of the placeholder; with [type 5 id 9, type 5 id 7, post] and
        // id 7, index ends at 1.
        int index = -1;
        isFound = false;
        if (mJournals != null) {
            for (Feeds feedsm: mJournals) {
                index = index + 1;
                if (feedsm.getFeedItemType() == 5) {
                    isFound = true;
                    if (feedsm.getFeedID() == id) {
                        break;
                    }
                }
                // In-progress items sit together; stop at the first item after them
                if (isFound && feedsm.getFeedItemType() != 5) {
                    break;
                }
            }
        }

        if (isFound && recyclerAdapter != null) {
            recyclerAdapter.notifyItemChanged(index);
        }

        if (isCompleted && mListener != null) {
            // A finished upload makes the host refresh the feed so the real post can be loaded.
            mListener.onFragmentInteractionRefreshFeed();
        }
    }

    public void AddInProgressFeedItem(Intent intent) {
        String file_type = intent.getStringExtra("file_type");
        int uploadPushNotificationId = intent.getIntExtra("upload_push_notification_id", 0);
        ArrayList<String> filePaths = intent.getStringArrayListExtra("filePaths");

        // A new receiver replaces the old one on each call; it travels in the intent so the
        // service can report back to onReceiveResult.
        mServiceResultReceiver = new ServiceResultReceiverJobIntentService(new Handler());
        mServiceResultReceiver.setReceiver(this);

        intent.putExtra("receiver", mServiceResultReceiver);

        // File types "1" and "4" go to the image upload service; any other type goes to the video
        // service.
        if (file_type.equalsIgnoreCase("1") || file_type.equalsIgnoreCase("4")) {
            UploadImageJobIntentService.enqueueWork(getContext(), intent);
        } else {
            UploadVideoJobIntentService.enqueueWork(getContext(), intent);
        }

        // The placeholder is only kept in mInProgressFeedItems; it appears in the list at the next
        // onRefresh.
        Feeds feeds = new Feeds();
        feeds.setFeedID(uploadPushNotificationId);
        feeds.setFeedItemType(5);
        feeds.setGroupID(5);
        if (filePaths.size() > 0) {
            // The first file path becomes the placeholder's image; with no paths the image is left
            // unset.
            feeds.setProfileImage(filePaths.get(0));
        }

        if (mInProgressFeedItems == null) {
            mInProgressFeedItems = new ArrayList<>();
        }

        mInProgressFeedItems.add(feeds);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the listener makes attachment fail at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void GoFirstTimeOnList() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void DeleteItem(int position) {
        // Positions at or past the end of the list are ignored.
        if (mJournals.size() > position) {
            mJournals.remove(position);

            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onRefreshOnUploadCompleted() {
        // Refreshes at once only when the list is at the top; otherwise the refresh waits for the
        // scroll listener.
        if (firstRecyclerVisibleItem < 1) {
            onRefresh();
        } else {
            IsRefreshNeedAfterUpload = true;
        }
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        isAdsAddOnEmpty = false;
        // The same list object is cleared rather than replaced, because the adapter and the
        // recycler's player keep a reference to it.
        if (mJournals == null) {
            mJournals = new ArrayList<>();
        } else {
            mJournals.clear();
        }

        if (recyclerAdapter == null) {
            recyclerAdapter = new JournalAdapter((Activity) mContext, JournalFragment.this, mJournals, 2);
        } else {
            recyclerAdapter.notifyDataSetChanged();
        }

        // A new layout manager is made on each refresh and given to the recycler below.
        mLayoutManager = new PreCachingLinearLayoutManager(mContext);

        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setFeedVideoObjects(mJournals, this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerAdapter);
        }
        // Paging starts over: ctg_id 0, page 1, and the bottom-of-list guard is reset.
        mLoadIndex = 0;
        PreviousListCount = 0;
        LoadFeeds();

        // Runs after the request is queued but before its reply can be handled on the main thread.
        // Each placeholder is inserted at 0, so [A, B] ends up as B, A.
        if (mInProgressFeedItems != null) {
            for (Feeds feedsm : mInProgressFeedItems) {
                mJournals.add(0, feedsm);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recyclerView != null) {
            // Stops playback whenever the fragment stops being visible.
            recyclerView.PausePlayer();
        }
    }
    public void PlayVideoOnTabSwitch() {
        if(recyclerView != null) {
            int videoPosition= recyclerView.getVideoPosition();
            int firstVisibleItem =  mLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            // Resumes only when there is a video position (not -1) that falls within the visible
            // rows.
            if (videoPosition > -1 && videoPosition>=firstVisibleItem && videoPosition<=lastVisibleItem) {
                recyclerView.PlayPlayer();
            }
        }
    }

    public void PauseVideo() {
        if(recyclerView!=null) {
            recyclerView.PausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same visibility check as PlayVideoOnTabSwitch, but recyclerView is not null-checked
        // here.
        int videoPosition= recyclerView.getVideoPosition();
        int firstVisibleItem =  mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        if (videoPosition > -1 && videoPosition>=firstVisibleItem && videoPosition<=lastVisibleItem) {
            recyclerView.PlayPlayer();
        }
    }

    public void setResumeVideoPosition(long videoResume) {
        if (recyclerView != null) {
            recyclerView.setResumeVideoPosition(videoResume);
        }
    }
    @Override public void onDestroy() {
        if (recyclerView != null) {
            // The player is released and the adapter detached before the view reference is
            // dropped.
            recyclerView.releasePlayer();
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        super.onDestroy();
    }
    private void LoadFeeds() {
        if (swipeRefreshLayout != null) {
        swipeRefreshLayout.setRefreshing(true);
        }
        String pinItURL = com.fendato.whoreact.Config.APP_FEEDS_GROUPS;
        final String url = pinItURL.replace("_ID_", "5");
        // Only the answer to the latest request is used: an earlier one (before a refresh, or the
        // same page asked twice) would put its posts in the list a second time.
        final int request = ++mLoadRequests;
        // The URL is the group feeds endpoint with "_ID_" replaced by "5".
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A stale reply is dropped without touching the spinner, which belongs to the
                // latest request.
                if (request != mLoadRequests)
                    return;
                try {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    JSONObject obj = new JSONObject(response.toString());
                    // Parsed posts are added to mJournals, and the returned index is kept for the
                    // next request's ctg_id.
                    mLoadIndex = AppUtility.parseJsonFeed(obj, mJournals, mLoadIndex, getActivity(), false);
                    mPage = mPage + 1;

                    // An empty first result gets a single type-4 item so the list is not blank.
                    if (mJournals.size() == 0) {
                        if (!isAdsAddOnEmpty) {
                            isAdsAddOnEmpty = true;
                            Feeds feeds = new Feeds();
                            feeds.setFeedItemType(4);
                            mJournals.add(feeds);
                        }
                    }

                    recyclerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (request != mLoadRequests)
                    return;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // On failure, the reply cached by Volley for this URL is shown if there is one;
                // mPage is not advanced on this path.
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(url);
                if (entry != null) {
                    try {
                        String response = new String(entry.data, "UTF-8");
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            mLoadIndex = AppUtility.parseJsonFeed(obj, mJournals, mLoadIndex, getActivity(), false);

                            // Unlike the success path, this does not check isAdsAddOnEmpty before
                            // adding the type-4 item.
                            if (mJournals.size() == 0) {
                                Feeds feeds = new Feeds();
                                feeds.setFeedItemType(4);
                                mJournals.add(feeds);
                            }

                            recyclerAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The Authorization header carries the signed-in user's API key from the
                // preference manager.
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();

                // Volley reads these values when the request body is built, so they reflect
                // mLoadIndex, mPage and mSearch at send time.
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("post_code", "");
                params.put("ctg_id", String.valueOf(mLoadIndex));
                params.put("search", mSearch);
                params.put("categoryID", String.valueOf(0));
                params.put("city", "");
                params.put("country_code", "");
                params.put("state", "");
                params.put("location", String.valueOf(0));
                params.put("page", String.valueOf(mPage));
                return params;
            }



        };

        // Uses Volley's default timeout, retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */

    public interface OnFragmentInteractionListener {
        /**
         * Called with false to hide the host's controls after scrolling down, and with true to
         * show them again after scrolling up.
         */
        void onFragmentInteraction(boolean isVisible);
        /**
         * Called when an upload reports "complete".
         */
        void onFragmentInteractionRefreshFeed();
    }
}
