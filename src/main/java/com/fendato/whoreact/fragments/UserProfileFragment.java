/*
 * Shows one user's profile as a paged feed list: a header row at index 0, then feeds fetched from
 * the server page by page, with rows for uploads still in progress inserted after the header.
 * onStart calls onRefresh, which rebuilds the list, adapter and scroll listener and requests the
 * first page through LoadFeeds. Scrolling to the end requests more pages, and upload services
 * report back through onReceiveResult. feedItems is shared by the adapter and the video recycler,
 * and mLoadIndex is the paging cursor. mMyUser, the signed-in viewer, supplies the ID and
 * Authorization key for every request.
 */
package com.fendato.whoreact.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ExoPlayerRecyclerView;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.ServiceResultReceiverJobIntentService;
import com.fendato.whoreact.model.UploadImageJobIntentService;
import com.fendato.whoreact.model.UploadVideoJobIntentService;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ServiceResultReceiverJobIntentService.Receiver {
    public static final String API_TAG = "UserProfileFragment";

    public interface OnFragmentInteractionListener  {
        void onFragmentInteraction();
    }

    /**
     * Bundle key under which newInstance stores the profile user and onCreate reads it back.
     */
    private static final String mUserItem_PARAM1 = "UserItem";

    /**
     * The user whose profile is shown; feeds are fetched for this user's ID.
     */
    private Users mUser;
    /**
     * The signed-in viewer, re-read on every onStart; its ID and API key go into every request.
     */
    private Users mMyUser;

    private OnFragmentInteractionListener mListener;
    private String mURL;
    /**
     * Paging cursor sent as "index" with each feed request; reset to 0 on refresh and replaced by
     * the value parseJsonFeed returns.
     */
    private int mLoadIndex = 0;
    /**
     * List size at the last page request; the scroll listener only asks for more when the size has
     * changed since then, so one end-of-list position does not fire repeated loads.
     */
    private int PreviousListCount = 0;
    private Context mContext;
    /**
     * Height value handed to the adapter; onCreate overwrites it with a value chosen by screen
     * size.
     */
    private int profileBackgroupHeigh = 200;
    /**
     * Last first-visible position that was checked for a view report, so each position is reported
     * once per change.
     */
    private int lastItemVisible = 0;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView.OnScrollListener mScrollListener;

    private ArrayList<Feeds> feedItems;
    /**
     * Placeholder rows (item type 5) for uploads started on the viewer's own profile; each is
     * removed when its service reports "complete".
     */
    private ArrayList<Feeds> mInProgressFeedItems;

    private ExoPlayerRecyclerView recyclerView;
    public FeedRecyclerAdapter recyclerAdapter;
    /**
     * Updated on every scroll; a value below 1 means the list is at the top, which decides whether
     * a finished upload refreshes now or later.
     */
    private int firstRecyclerVisibleItem = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when an upload completes while the list is scrolled down; the scroll listener refreshes
     * once the user returns to the top.
     */
    private boolean IsRefreshNeedAfterUpload = false;
    private ServiceResultReceiverJobIntentService mServiceResultReceiver;
    private ExoPlayerRecyclerView.VolumeState volumeState = ExoPlayerRecyclerView.VolumeState.OFF;

    public ExoPlayerRecyclerView.VolumeState getVolumeState() {
        return volumeState;
    }

    public void setVolumeState(ExoPlayerRecyclerView.VolumeState volumeState) {
        this.volumeState = volumeState;
    }

    private int followingCount = 0;
    public boolean isFollowingClick = false;

    public UserProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Playback resumes only when the player's row lies between the first and last visible
        // positions; an index of -1 means no row is playing.
        int videoPlayerIndex = recyclerView.getVideoPosition();
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        if(videoPlayerIndex > -1 && videoPlayerIndex >= first && videoPlayerIndex <= last)
            recyclerView.PlayPlayer();
    }
    public void setResumeVideoPosition(long position) {
        if(recyclerView != null)
            recyclerView.setResumeVideoPosition(position);
    }
    @Override
    public void onDestroy() {
        // Releasing the player and detaching the adapter before dropping the reference keeps the
        // player and list from outliving the fragment.
        if(recyclerView != null)
        {
            recyclerView.releasePlayer();
            recyclerView.setAdapter(null);
            recyclerView= null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses, so onResume can restart the same row.
        if(recyclerView != null)
            recyclerView.PausePlayer();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mUserParam1 Users Object.
     * @return A new instance of fragment UserProfileFragment.
     */
    public static UserProfileFragment newInstance(Users mUserParam1) {
        // Users is stored with putSerializable, so it must be Serializable; onCreate reads it
        // back, including after the fragment is recreated.
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(mUserItem_PARAM1, mUserParam1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both users start as empty objects so they are non-null even without arguments; mMyUser
        // is replaced in onStart.
        mUser = new Users();
        mMyUser = new Users();
        if (getArguments() != null) {
            mUser = (Users) getArguments().getSerializable(mUserItem_PARAM1);
        }
        // Needs getResources, so it can only run once the fragment is attached, as it is in
        // onCreate.
        profileBackgroupHeigh = getScreenResolution();
    }

    private int getScreenResolution() {
        // Masks the screen size bits: small 550, normal 600, large 700, xlarge 750, any other
        // value 500.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL ? 550 :
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_NORMAL ? 600 :
                        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                                Configuration.SCREENLAYOUT_SIZE_LARGE ? 700 :
                                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                                        Configuration.SCREENLAYOUT_SIZE_XLARGE ? 750 : 500;
    }

    public void setUser(Users item) {
        mUser = item;
    }

    /**
     * Rebuilds everything from scratch: new list, new adapter, new layout manager and scroll
     * listener, then the first page request. It is also called from the scroll listener, upload
     * completion, Retry and a successful review.
     */
    @Override
    public void onRefresh() {
        //refresh from begin
        mLoadIndex = 0;
        PreviousListCount = 0;
        feedItems = new ArrayList<>();
        // Profile image
        Feeds item = new Feeds();
        // Type 2 is the profile header row, kept at index 0; in-progress rows are inserted after
        // it.
        item.setFeedItemType(2);
        item.setGroupID(0);
        feedItems.add(item);
        FragmentActivity  mActivity = getActivity();
        // Falls back to the context and fragment manager from other sources, so the refresh can
        // still build the adapter when getActivity or getFragmentManager return null.
        if(mContext == null)
            mContext = getContext();

        if(mActivity == null && mContext != null)
        {
            mActivity = (FragmentActivity)mContext;
        }
        FragmentManager fm = getFragmentManager();
        if(fm == null && mActivity != null)
            fm = mActivity.getSupportFragmentManager();
        recyclerAdapter = new FeedRecyclerAdapter(feedItems,mActivity,
                mUser,
                Config.APP_SERVER_URL, "Profile", this, mContext, profileBackgroupHeigh, fm);
        // Views are normally cached in onCreateView; these lookups cover a refresh that runs while
        // the fields are null.
        if(swipeRefreshLayout == null && getView() != null)
            swipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_refresh_layout);
        if(recyclerView == null && getView() != null)
            recyclerView = (ExoPlayerRecyclerView) getView().findViewById(R.id.recycler_view);
        int recyclerSize = 20;
        if(recyclerView != null) {
            mLayoutManager = new LinearLayoutManager(mActivity);
            recyclerView.setItemViewCacheSize(recyclerSize);

            recyclerView.setFeedVideoObjects(feedItems, this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerAdapter);
            // The old listener is removed first, because each refresh adds a new one and leaving
            // both would double page loads and view reports.
            if(mScrollListener != null)
                recyclerView.removeOnScrollListener(mScrollListener);
            recyclerView.addOnScrollListener(mScrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // check for scroll down
                    if (mLayoutManager == null)
                        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Worked case: 10 items in the list, first visible at 4 and 6 children on
                    // screen gives 4 + 6 = 10, so the end is reached. A load is sent only if
                    // PreviousListCount is not already 10.
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    firstRecyclerVisibleItem = firstVisibleItem;
                    int totalCount = visibleItemCount + firstVisibleItem;
                    // Pull-to-refresh is allowed only when the header row is the first visible
                    // item, so a downward drag in mid-list scrolls instead of refreshing.
                    swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
                    if (totalCount == totalItemCount && totalItemCount != PreviousListCount)
                    {
                        LoadFeeds();
                        PreviousListCount = totalItemCount;
                    }
                    // Each time the top row changes, a feed row of type 0 that has scrolled to the
                    // top is reported as viewed; header and in-progress rows are skipped.
                    if(lastItemVisible != firstVisibleItem && firstVisibleItem >= 0) {

                        // The size check keeps get from going past the end when the layout reports
                        // a position the list no longer holds.
                        if(feedItems != null && feedItems.size() > 0 && feedItems.size() > firstVisibleItem) {
                            Feeds feed = feedItems.get(firstVisibleItem);
                            if(feed.getFeedItemType() == 0)
                                AddUserViewFeed(feed.getID());
                        }
                        lastItemVisible = firstVisibleItem;
                    }
                    // Carries out the refresh deferred by onReceiveResult once the list is back at
                    // the top; the flag is cleared first so the refresh does not fire twice.
                    if(IsRefreshNeedAfterUpload && (firstRecyclerVisibleItem < 1))
                    {
                        IsRefreshNeedAfterUpload = false;
                        onRefresh();
                    }
                }
            });
        }
        // Tells the host activity that the profile was reloaded.
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);

            /**
             * Showing Swipe Refresh animation on activity create
             * As animation won't start on onCreate, post runnable is used
             */
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        // The request is asynchronous, so the in-progress rows below are inserted before any
        // server feeds arrive.
        LoadFeeds();
        if(mInProgressFeedItems != null) {
            for (Feeds feed: mInProgressFeedItems){
                // Each row goes in at index 1, so the order is reversed: in-progress items [A, B]
                // give header, B, A.
                feedItems.add(1, feed);
            }
        }
        // Counts the header and in-progress rows, so the scroll listener does not request a page
        // for this starting size.
        PreviousListCount = feedItems.size();
    }
    /**
     * This request is sent without waiting for a result; success and failure are both ignored. It
     * carries the signed-in viewer's ID and API key.
     */
    private void AddUserViewFeed(final int feed_id) {
        String endpoint = Config.APP_SERVER_URL + "User/ViewFeed";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                endpoint, new Response.Listener<String>() {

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
                Map<String, String> params = new HashMap<String, String>();
                // The viewer's ID, not the profile owner's, identifies who saw the feed.
                params.put("user_id", String.valueOf(mMyUser.getUserID()));
                params.put("feed_id", String.valueOf(feed_id));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mMyUser.getAPIKey());

                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }
    /**
     * Only an upper bound is checked; pos is expected to be a non-negative adapter position, and
     * the whole list is redrawn afterward.
     */
    public void DeleteItem(int pos) {
        if(feedItems.size() > pos) {
            feedItems.remove(pos);
            if (recyclerAdapter != null)
                recyclerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Stores the new following count and raises a flag for the host, which can read it with
     * getUserFollowing and clear it with setUserFollowing.
     */
    public void Following(int following) {
        isFollowingClick = true;
        followingCount = following;

        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }
    public int getUserFollowing() {
        return followingCount;
    }
    public void setUserFollowing() {
        followingCount = 0;
        isFollowingClick = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity must implement the listener; any other host fails fast with a
        // RuntimeException when the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Progress callback from the upload services, delivered through the receiver created in
     * AddInProgressFeedItem. The "id" and "progress" extras arrive as strings and are parsed as
     * integers.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if(mInProgressFeedItems == null)
            return;
        boolean IsFound = false;
        boolean IsComplete = false;
        int feedID = Integer.parseInt(resultData.getString("id"));
        String message = resultData.getString("message");
        String status = resultData.getString("status");
        int progress = Integer.parseInt(resultData.getString("progress"));
        for (Feeds feed:  mInProgressFeedItems) {
            // Any in-progress item lets the feed list be checked below
            IsFound = true;
            if(feed.getFeedID() == feedID)
            {
                feed.setMessage(message);
                // Upload progress is stored in the seen-count field of the placeholder row.
                feed.setSeemCount(progress);
                if(status.equalsIgnoreCase("complete"))
                {
                    IsComplete = true;
                    // The loop breaks right after removing, so the iterator never advances over
                    // the changed list and no ConcurrentModificationException is thrown.
                    mInProgressFeedItems.remove(feed); // Remove from in progress
                    break;
                }
            }
        }


        if(!IsFound)
            return;

        // Update existing item in Feeds
        IsFound = false;
        // Finds the adapter position of the matching placeholder. In-progress rows form one block
        // right after the header, so the scan stops on the matching row or at the first row after
        // the block. Example: header, type 5 id 7, type 5 id 9 with feedID 9 stops at index 2.
        int index = -1;
        if(feedItems != null)
        {
            for (Feeds feed:  feedItems)
            {
                index++;

                if(feed.getFeedItemType() == 5) {
                    IsFound = true;
                    if(feed.getFeedID() == feedID)
                    {
                        break;
                    }
                }
                if(IsFound && feed.getFeedItemType() != 5)
                    break;
            }
        }
        if(IsFound && recyclerAdapter != null)
        {
            recyclerAdapter.notifyItemChanged(index);
        }
        // A finished upload reloads the list so the server copy replaces the placeholder. When the
        // user is scrolled down, the reload waits for the scroll listener so the list does not
        // jump.
        if(IsComplete) {
            if(firstRecyclerVisibleItem < 1)
                onRefresh();
            else
                IsRefreshNeedAfterUpload = true;
        }
    }
    /**
     * Starts a background upload from the intent's extras and, on the viewer's own profile, queues
     * a placeholder row to show its progress.
     */
    public void AddInProgressFeedItem(Intent mIntent) {
        String fileType = mIntent.getStringExtra("file_type");
        int feed_id = mIntent.getIntExtra("upload_push_notification_id", 0);

        ArrayList<String> imagePaths = mIntent.getStringArrayListExtra("filePaths");
        // Start background upload service
        mServiceResultReceiver = new ServiceResultReceiverJobIntentService(new Handler());
        mServiceResultReceiver.setReceiver(this);
        mIntent.putExtra("receiver", mServiceResultReceiver);

        // File types "1" and "4" go to the image upload service and every other value to the video
        // service; fileType must be present or equalsIgnoreCase is called on null.
        if(fileType.equalsIgnoreCase("1") || fileType.equalsIgnoreCase("4")) {
            UploadImageJobIntentService.enqueueWork(getContext(), mIntent);
        }
        else {
            UploadVideoJobIntentService.enqueueWork(getContext(), mIntent);
        }
        Feeds item = new Feeds();
        item.setFeedID(feed_id);
        item.setFeedItemType(5);
        // The first selected file path serves as the placeholder's preview image.
        if(imagePaths.size() > 0)
            item.setProfileImage(imagePaths.get(0));
        // The placeholder is tracked only when the profile shown belongs to the signed-in user;
        // otherwise the upload still runs but shows no row.
        if(mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
            if(mInProgressFeedItems == null)
                mInProgressFeedItems = new ArrayList<Feeds>();
            mInProgressFeedItems.add(item);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Views are cached here so onRefresh and the lifecycle methods can reach them without
        // searching again.
        recyclerView = (ExoPlayerRecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        mMyUser = AppController.getInstance().getPrefManager().getUser();
        // The first load happens only when there is no list yet or the view was recreated without
        // an adapter, so coming back from the background keeps the loaded feeds. mMyUser is re-read
        // on every start.
        if(feedItems == null || (recyclerView != null && recyclerView.getAdapter() == null))
            onRefresh();

    }
    /**
     * Requests the next page of the profile user's feeds. The server path carries the profile
     * user's ID, and the body carries the viewer's ID and the current mLoadIndex.
     */
    private void LoadFeeds() {
        mURL = "Feeds/User/_ID_";
        mURL = mURL.replace("_ID_", String.valueOf(mUser.getUserID()));
        mURL = Config.APP_SERVER_URL + mURL;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The spinner is stopped before parsing, so it also stops when the response is
                    // not valid JSON.
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject jObj = new JSONObject(response.toString());
                    // The parser adds the page's rows to feedItems and returns the cursor for the
                    // next page; the adapter is then redrawn to show them.
                    mLoadIndex = AppUtility.parseJsonFeed(jObj, feedItems, mLoadIndex, getActivity(), false);
                    recyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mMyUser.getUserID()));
                // Volley builds the body from this when it sends the request, so the index in
                // effect at that moment is what the server receives.
                params.put("index", String.valueOf(mLoadIndex));
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mMyUser.getAPIKey());

                return headers;
            }
        };
        // Arguments are the default initial timeout, one retry and a backoff multiplier of 1.0.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                1,
                1.0F));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity the fragment has left.
        mListener = null;
    }

    /**
     * Retries by reloading the whole list from the first page.
     */
    public void Retry() {
    onRefresh();
    }

    /**
     * Yes/Cancel confirmation before a review action; on Yes it calls ApproveReview on its target
     * fragment, which must be a UserProfileFragment set through setTargetFragment.
     */
    public static class ConfirmApproveReviewDialog extends DialogFragment {
        public static ConfirmApproveReviewDialog newInstance(int userProfileID, int feedType) {
            ConfirmApproveReviewDialog frag = new ConfirmApproveReviewDialog();
            Bundle args = new Bundle();
            args.putInt("userProfileId", userProfileID);
            args.putInt("type", feedType);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Both values come from the arguments bundle, so they are still there after the dialog
            // is recreated.
            final int profileUserID = getArguments().getInt("userProfileId");
            final int feedType = getArguments().getInt("type");

            String message = getResources().getString(R.string.AreYouSureYouWantToRemoveTheImage);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           // Being a nested class, the dialog can call the outer fragment's
                           // private ApproveReview.
                           UserProfileFragment frag = (UserProfileFragment)getTargetFragment();
                            frag.ApproveReview(profileUserID, feedType);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
    public void ApproveReviewClick(int profileUserID, int feedType) {
        ConfirmApproveReviewDialog confirmAddFoodDialog = new ConfirmApproveReviewDialog();

        ConfirmApproveReviewDialog removeImageDialog = ConfirmApproveReviewDialog.newInstance(profileUserID, feedType);
        // The target link is what lets the dialog find this fragment again when Yes is pressed.
        removeImageDialog.setTargetFragment(this, 0);

        removeImageDialog.show(getActivity().getSupportFragmentManager(), "fragment_add");
    }
    /**
     * Sends the confirmed review action for a profile. The body holds the viewer, the action type,
     * the profile ID and a feed_id of 0. The list reloads only when the server replies with error
     * false.
     */
    private void ApproveReview(final int user_profile_id, final int type) {

        String endpoint = Config.APP_SERVER_URL + "Feeds/Review";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                endpoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error)
                    {
                        onRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The activity check keeps the Toast from running after the fragment has been
                // detached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mMyUser.getUserID()));
                params.put("feed_id", String.valueOf(0));
                params.put("type", String.valueOf(type));
                params.put("user_profile_id", String.valueOf(user_profile_id));
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mMyUser.getAPIKey());

                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }
}
