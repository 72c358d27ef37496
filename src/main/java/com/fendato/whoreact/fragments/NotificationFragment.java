/*
 * Loads the signed-in user's notifications from the server page by page with Volley and shows them
 * in a RecyclerView. Three JSON arrays are flattened into one list of NotificationFeed rows, told
 * apart by view type, and the adapter is told after each change. onStart calls onRefresh, which
 * resets the paging state and calls SetupView; SetupView builds the adapter and scroll listener
 * and posts the first LoadNotifications. Each successful response appends rows and advances mPage,
 * and reaching the end of the list asks for the next page. Taps mark a row as no longer new and
 * open a screen, while a long press can delete it; both report to the server through
 * UpdateNotification.
 */
package com.fendato.whoreact.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.adapter.NotificationAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.NotificationFeed;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh and the adapter's row callbacks. The hosting activity must implement
 * OnFragmentInteractionListener, because onCreate casts it.
 */
public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NotificationAdapter.MessageAdapterListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM_TITLE = "paramTitle";
    private static final String ARG_PARAM_TAB = "paramTab";
    /**
     * Scroll distance in pixels (onScrolled's dy) that must build up before the host is told to
     * hide or show its action bar.
     */
    private static final int HIDE_THRESHOLD = 20;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Users mUser;
    private String mParamTitle;
    private String mParamTab;
    /**
     * 1-based page number put into the notifications URL. It advances only after a response
     * parses, so a failed load leaves it on the same page.
     */
    private int mPage = 1;
    private RecyclerView mRecyclerView;
    private NotificationAdapter mListAdapter;
    private GridLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    /**
     * Item count at which the last end-of-list load fired. This stops repeated scroll events at
     * the same end from sending the same page twice. Reset to 0 on refresh.
     */
    private int mIPreviousListCount = 0;
    private List<NotificationFeed> mNotifications = new ArrayList<>();

    /**
     * Holds dy only while scrolling in the direction that would flip controlsVisible. It is reset
     * to 0 on each flip.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    /**
     * Gate checked at the start of LoadNotifications. parseJsonFeed sets it false when a page has
     * no "Notifications", which ends paging until the next refresh.
     */
    private boolean isLoadingMore = true;
    /**
     * Counts the load requests sent. Each response compares its own captured number against this
     * count.
     */
    private int mLoadRequests = 0;

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle, so onCreate can read them back when the fragment
     * is recreated.
     */
    public static NotificationFragment newInstance(String param1, String param2) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, param1);
        args.putString(ARG_PARAM_TAB, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamTitle = getArguments().getString(ARG_PARAM_TITLE);
            mParamTab = getArguments().getString(ARG_PARAM_TAB);
        }
        // Read once. Its user ID and API key build the notification URL and the Authorization
        // header in LoadNotifications.
        mUser = AppController.getInstance().getPrefManager().getUser();
        // Throws ClassCastException if the host activity does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Starts paging from scratch. The list is emptied in place, and the next LoadNotifications
        // bumps mLoadRequests, so answers to older requests are dropped.
        mPage = 1;
        mIPreviousListCount = 0;
        isLoadingMore = true;
        if (mNotifications != null) {
            mNotifications.clear();
        } else {
            mNotifications = new ArrayList<>();
        }
        SetupView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A view rebuilt by onCreateView has no adapter yet, so this also reloads when rows were
        // kept from before. The reload clears those rows.
        if(mNotifications == null || mNotifications.size() == 0 || (mRecyclerView != null && mRecyclerView.getAdapter() == null)) {
            onRefresh();
        }
    }

    @Override
    public void onRowLongClicked(int position, View v) {
        // creating a popup menu
        PopupMenu popup = new PopupMenu(getActivity(), v);

        // inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_notification, popup.getMenu());
        // add click listener
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        // The row's position is captured now, when the menu opens. MyMenuItemClickListener later
        // uses that index as it was.
        popup.show();

    }

    @Override
    public void onIconClicked(int position) {
        NotificationFeed notificationFeed = mNotifications.get(position);
        // View type 1 rows come from parseJsonFeed and keep the user ID as a string on the row, so
        // it is parsed here. Any other row carries a Users object, set by parseJsonPerson.
        if(notificationFeed.getViewType() == 1) {
            Intent intent = new Intent(getContext(), UserProfileActivity.class);
            intent.putExtra("UserID", Integer.parseInt(notificationFeed.getUserID()));
            intent.putExtra("Name", notificationFeed.getName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), UserProfileActivity.class);
            intent.putExtra("UserID", notificationFeed.getUsers().getUserID());
            intent.putExtra("Name", notificationFeed.getUsers().getName());
            startActivity(intent);
        }
    }

    @Override
    public void onMessageRowClicked(int position) {
        // The comment field holds the server's notification Type string, which parseJsonFeed
        // stores with setComment.
        NotificationFeed notificationFeed = mNotifications.get(position);
        String status = notificationFeed.getComment();
        // The row is marked as not new locally before any navigation. The server is told
        // afterwards by UpdateNotification.
        notificationFeed.setIsNew(false);
        mNotifications.set(position, notificationFeed);
        mListAdapter.notifyDataSetChanged();
        // Request types open People_Activity, accepted types open the other user's profile, and
        // anything else opens the related feed if there is one.
        if(status.equals("FriendRequested") || status.equals("FamilyRequested") || status.equals("LoveRequested")) {
            Intent intent = new Intent(getContext(), People_Activity.class);
            intent.putExtra("IsMessage", false);
            intent.putExtra("PushNotification", true);
            startActivity(intent);
        } else if(status.equals("FriendAccepted") || status.equals("FamilyAccepted") || status.equals("LoveAccepted")) {
            Intent intent = new Intent(getContext(), UserProfileActivity.class);
            intent.putExtra("UserID", Integer.parseInt(notificationFeed.getUserID()));
            intent.putExtra("Name", notificationFeed.getName());
            startActivity(intent);
        } else {
            // A FeedID of "0" opens nothing. A FeedID such as "57" replaces _ID_ in
            // APP_NOTIFICATION_Feed, and that feed is fetched and opened in CommentActivity.
            if (Integer.valueOf(notificationFeed.getFeedID()) > 0) {
                String feedURL = Config.APP_NOTIFICATION_Feed;
                feedURL = feedURL.replace("_ID_", notificationFeed.getFeedID());
                GetNotificationFeed(feedURL);
            }
        }
        // Sent on every tap, whatever branch ran, with is_delete 0. The long-press delete sends 1.
        UpdateNotification(notificationFeed.getId(), 0);
    }

    public void GoFirstTimeOnList() {
        // Only scrolls when there are rows and the view has been created; otherwise it does
        // nothing.
        if (mNotifications != null && mNotifications.size() > 0) {
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Builds a new adapter and layout manager on every call, so after a refresh the view is bound
     * to the current list and state. A GridLayoutManager with span count 1 lays the rows out as a
     * single column.
     */
    public void SetupView() {

        mListAdapter = new NotificationAdapter(getActivity(), this, mNotifications, this);

        mLayoutManager = new GridLayoutManager(getActivity(), 1);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mListAdapter);

            // Without this, each refresh would add another listener, and every end-of-list scroll
            // would send one load per listener.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    // latestVisibleItem is the first visible position plus the number of children
                    // laid out, partly visible ones included. For example, with 20 items, first
                    // visible 15 and 5 children it is 20, which equals the total, so a load fires
                    // if 20 differs from mIPreviousListCount.
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    int latestVisibleItem = pastVisibleItems + visibleItemCount;

                    // Pull-to-refresh works only with the first row at the top, so pulling down
                    // mid-list scrolls instead.
                    mSwipeRefreshLayout.setEnabled(pastVisibleItems == 0);

                    if (latestVisibleItem == totalItemCount && totalItemCount != mIPreviousListCount)
                    {
                        LoadNotifications();

                        // Recorded even when LoadNotifications returns early because paging has
                        // ended. The load fires again only after the item count changes.
                        mIPreviousListCount = totalItemCount;
                    }
                    // The check runs before the current dy is added. For example, scrolls of 15
                    // then 10 give 25, and the bar hides on the callback after that. Scrolling
                    // back up by more than 20 shows it again.
                    if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                        mListener.onFragmentInteraction(false);
                        controlsVisible = false;
                        scrolledDistance = 0;
                    } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                        mListener.onFragmentInteraction(true);
                        controlsVisible = true;
                        scrolledDistance = 0;
                    }

                    // Only movement that could flip visibility is counted: down while shown, up
                    // while hidden.
                    if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
                        scrolledDistance += dy;
                    }
                }
            });
        }
        if(mListener != null) {
            // Tells the host false at every setup. controlsVisible is not changed here.
            mListener.onFragmentInteraction(false);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setOnRefreshListener(this);

            // Defers the first page load to the view's message queue, so it runs after this setup
            // returns. The spinner is set again when it runs.
            mSwipeRefreshLayout.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             mSwipeRefreshLayout.setRefreshing(true);
                                             LoadNotifications();
                                         }
                                     }
            );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void LoadNotifications() {
        // Paging has ended (the last page had no notifications). No request is sent and
        // mLoadRequests is not bumped.
        if (!isLoadingMore) return;

        String notificationURL = Config.APP_NOTIFICATION;
        // Both placeholders in APP_NOTIFICATION are replaced, for example _ID_ with the user ID
        // and _PAGE_ with 3 for the third page.
        notificationURL = notificationURL.replace("_ID_", String.valueOf(mUser.getUserID())).
                replace("_PAGE_", String.valueOf(mPage));

        // Only the answer to the latest request is used: one sent before a refresh would add its
        // rows to the new list and move the page on.
        final int request = ++mLoadRequests;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                notificationURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (request != mLoadRequests)
                    return;
                try {
                    // Page 1 starts after a cleared list, so this view type 4 row always sits at
                    // index 0, ahead of all parsed rows.
                    if (mPage == 1) {
                        NotificationFeed feed = new NotificationFeed();
                        feed.setViewType(4);
                        mNotifications.add(feed);
                        mListAdapter.notifyDataSetChanged();
                    }
                    // getJSONArray throws JSONException if a key is missing. The catch then stops
                    // the spinner, leaves mPage unchanged and keeps any rows already added from
                    // the earlier arrays.
                    JSONObject obj = new JSONObject(response.toString());
                    // The request and suggestion arrays are parsed on every page, not only page 1.
                    // Each non-empty one gets its own title row, whereas notification titles are
                    // added on page 1 only.
                    parseJsonPerson(obj.getJSONArray("NotificationRequests"), true);
                    parseJsonPerson(obj.getJSONArray("NotificationSuggestFriends"), false);
                    parseJsonFeed(obj);
                    mPage++;
                    mListAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };
        // Volley's default timeout, retry count and backoff multiplier.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Turns each person object into a Users object wrapped in a NotificationFeed row. Pending
     * requests get view type 2 along with Type and FamilyType; suggestions get view type 3 and an
     * optional FollowersCount. A title-only row of the same type goes before the first person, so
     * an empty array adds nothing at all. A JSONException stops the loop but keeps the rows added
     * so far.
     */
    private void parseJsonPerson(JSONArray response, boolean pending) {
        try {
            // True until the title row for this array has been added.
            boolean isTitleAdded = true;
            for (int i = 0; i < response.length(); i++) {
                JSONObject JSONPerson = (JSONObject) response.get(i);

                Users user = new Users();
                user.setFirstName(JSONPerson.getString("FirstName"));
                user.setLastName(JSONPerson.getString("LastName"));
                user.setUserID(JSONPerson.getInt("UserID"));
                String image = "";
                if (!JSONPerson.isNull("ProfileImage"))
                    image = JSONPerson.getString("ProfileImage");
                user.setThanks(JSONPerson.getInt("Thanks"));
                user.setNoThanks(JSONPerson.getInt("NoThanks"));
                user.setOnline(JSONPerson.getInt("Online") > 0 ? true : false);
                if(!JSONPerson.isNull("SystemUserID"))
                    user.setFacebookUserID(JSONPerson.getString("SystemUserID"));

                if (!image.isEmpty()) {
                    String profileImageUrl = "";
                    // The image path is the user ID, a slash and the file name: user 42 with
                    // "a.jpg" gives APP_SERVER_IMAGE_URL + "42/a.jpg". A null or empty
                    // ProfileImage leaves the profile image unset.
                    profileImageUrl = String.valueOf(user.getUserID()) + "/" + image;

                    user.setProfileImage(Config.APP_SERVER_IMAGE_URL + profileImageUrl);

                }
                if (pending) {
                    user.setType(JSONPerson.getInt("Type"));
                    user.setFamilyType(JSONPerson.getInt("FamilyType"));
                } else {
                    if (!JSONPerson.isNull("FollowersCount")) {
                        user.setFollowers(JSONPerson.getInt("FollowersCount"));
                    }
                }
                NotificationFeed notificationFeed = new NotificationFeed();
                if (pending) {
                    notificationFeed.setViewType(2);
                } else {
                    notificationFeed.setViewType(3);
                }
                notificationFeed.setUsers(user);

                if (isTitleAdded) {
                    NotificationFeed feed = new NotificationFeed();
                    feed.setShowTitleOnly(true);
                    feed.setViewType(3);
                    if (pending) {
                        feed.setViewType(2);
                    }
                    mNotifications.add(feed);
                    isTitleAdded = false;
                }
                notificationFeed.setShowTitleOnly(false);
                mNotifications.add(notificationFeed);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the dialog result to the adapter. It is ignored if SetupView has not yet built one.
     */
    public void FamilyDialogPositiveClick(int type, int requestType, int position, String dialogType,
                                          Users users, ArrayList<FamilyGroups> familyGroups) {
        if(mListAdapter != null) {
            mListAdapter.FamilyDialogPositiveClick(type, requestType,position, dialogType, users, familyGroups);
        }
    }

    /**
     * Same forwarding as above, for the delete confirmation; ignored when there is no adapter.
     */
    public void ConfirmDeleteDialogClick(Users users) {
        if(mListAdapter != null)
            mListAdapter.ConfirmDeleteDialogClick(users);
    }

    /**
     * Adds view type 1 rows from "Notifications". An empty array is what ends paging. Rows that
     * match an existing entry raise that entry's count instead of being added, and the check runs
     * over all pages loaded so far.
     */
    private void parseJsonFeed(JSONObject response) {

        try {
            JSONArray feedArray = response.getJSONArray("Notifications");
            if (feedArray.length() <= 0) {
                isLoadingMore = false;
            }
            boolean isTitleAdded = true;
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                NotificationFeed notificationFeed = new NotificationFeed();
                notificationFeed.setViewType(1);
                notificationFeed.setName(feedObj.getString("FirstName") + " " + feedObj.getString("LastName"));
                // The user ID is kept as a string here. onIconClicked and onMessageRowClicked
                // parse it back to an int.
                notificationFeed.setUserID(feedObj.getString("UserID"));

                String image = "";
                if (!feedObj.isNull("ProfileImage")) {
                    image = feedObj.getString("ProfileImage");
                }
                notificationFeed.setDatetime(feedObj.getString("CreatedDate"));
                notificationFeed.setComment(feedObj.getString("Type"));
                notificationFeed.setId(feedObj.getString("ID"));
                notificationFeed.setFeedID(feedObj.getString("FeedID"));
                notificationFeed.setOriginalPostUserID(feedObj.getString("PostUserID"));
                notificationFeed.setUserNoThanks(feedObj.getInt("UserNoThanks"));
                notificationFeed.setUserThanks(feedObj.getInt("UserThanks"));
                notificationFeed.setOnline(feedObj.getInt("Online") > 0 ? true : false);
                if(!feedObj.isNull("SystemUserID"))
                    notificationFeed.setFacebookUserID(feedObj.getString("SystemUserID"));
                // Any nonzero IsNew counts as new.
                notificationFeed.setIsNew(feedObj.getInt("IsNew") != 0);

                if (!image.isEmpty()) {
                    String profileImageUrl = "";
                    profileImageUrl = notificationFeed.getUserID() + "/" + image;

                    notificationFeed.setProfileImage(Config.APP_SERVER_IMAGE_URL + profileImageUrl);

                }
                // Same notification, or another one of the same kind on the same feed: count it on the existing entry
                boolean isUnique = true;
                for (NotificationFeed feed : mNotifications) {
                    // && binds tighter than ||, so a row matches on the same ID, or on the same
                    // positive FeedID with the same user and Type. For example, two "Like" rows
                    // from user 7 on feed 57 become one entry with its count raised. FeedID "0"
                    // rows match only by ID. parseInt runs only after the FeedIDs are equal.
                    if (notificationFeed.getId().equalsIgnoreCase(feed.getId()) || notificationFeed.getFeedID().equalsIgnoreCase(feed.getFeedID()) && Integer.parseInt(notificationFeed.getFeedID()) > 0 && notificationFeed.getUserID().equalsIgnoreCase(feed.getUserID()) && notificationFeed.getComment().equalsIgnoreCase(feed.getComment())) {
                        int countNotification = feed.getNotificationCount();
                        countNotification++;
                        feed.setNotificationCount(countNotification);
                        isUnique = false;
                        break;
                    }
                }
                if (isUnique) {
                    // The notification title goes in only on page 1, before the first row that is
                    // added. Later pages append without a title.
                    if (isTitleAdded && mPage == 1) {
                        NotificationFeed feed = new NotificationFeed();
                        feed.setShowTitleOnly(true);
                        feed.setViewType(1);
                        mNotifications.add(feed);
                        isTitleAdded = false;
                    }
                    notificationFeed.setShowTitleOnly(false);
                    mNotifications.add(notificationFeed);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * true asks the host to show its action bar; false asks it to hide it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean showActionBar);
    }

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final int Position;
        public MyMenuItemClickListener(int position) {
            Position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The delete is sent with the row's ID, and the row is removed locally right away
            // without waiting for the server's answer.
            if (menuItem.getItemId() == R.id.action_delete) {
                UpdateNotification(mNotifications.get(Position).getId(), 1);
                mNotifications.remove(Position);
                mListAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    /**
     * Fetches a single feed behind a cancelable progress dialog. On success it is parsed with
     * AppUtility.ParseFeed, turned into JSON with Gson and passed to CommentActivity as the "Feed"
     * extra.
     */
    private void GetNotificationFeed(String url) {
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
                    JSONObject obj = new JSONObject(response.toString());
                    // The feed screen opens only when the server's error flag is false.
                    if (!obj.getBoolean("error")) {
                        JSONObject feedObj = obj.getJSONObject("feeds");
                        if(feedObj != null) {
                            // The response can arrive after the fragment is detached. Then
                            // getActivity is null and no screen is started.
                            if(getActivity() != null) {
                                Feeds feed = AppUtility.ParseFeed(feedObj,getActivity());
                                Intent intent = new Intent(getActivity(), CommentActivity.class);
                                Gson gson = new Gson();
                                String strObj = gson.toJson(feed);
                                intent.putExtra("Feed", strObj);
                                startActivity(intent);
                            }
                        }
                    }
                    // The dialog is dismissed on this path and on the JSON failure path below.
                    mDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Posts the notification ID with an is_delete flag: 0 from a row tap, 1 from the delete menu.
     * The callers have already changed the list, and the response does not alter it.
     */
    private void UpdateNotification(final String notificationID, final int isDelete) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config.APP_UPDATE_NOTIFICATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    obj.getBoolean("error");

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
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                // The user is read again from preferences when the request is sent, not taken from
                // mUser.
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("notification_id", notificationID);
                params.put("is_delete", String.valueOf(isDelete));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
