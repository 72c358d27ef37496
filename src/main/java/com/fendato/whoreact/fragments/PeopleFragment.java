/*
 * Shows users fetched from the server for one tab type as a paged grid or list, with
 * pull-to-refresh, loading more on scroll, optional picking of message recipients and approval of
 * reviews. newInstance stores the type and message flag, onCreate reads them, and onStart builds
 * the URL, calls Refresh and schedules the first LoadPeople once per view. Refresh resets the
 * page, the list and the adapter. LoadPeople works out a location and posts a request, and
 * parseJsonFeed appends new users to the list the adapter shows. Swipe, search, the location
 * button and scrolling all lead to LoadPeople, and a success answer is used only if it belongs to
 * the latest request.
 */
package com.fendato.whoreact.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.PeopleAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.TrackGPS;
import com.fendato.whoreact.model.UserLocation;
import com.fendato.whoreact.model.Users;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PeopleAdapter.PeopleAdapterListener {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_Type = "paramType";
    private static final String ARG_Is_Message = "paramIsMessage";

    /**
     * Tab type that decides the URL, the location id, the layout, the invite row and which JSON
     * fields parseJsonFeed reads. It is compared with equalsIgnoreCase in most places but with
     * exact equals in parseJsonFeed.
     */
    private String mType = "";
    /**
     * Next page number sent to the server. Refresh sets it to 1 and each accepted response adds
     * one, so two accepted loads in a row ask for pages 1 then 2.
     */
    private int mPage = 1;
    private int PreviousListCount = 0;
    /**
     * Counter of LoadPeople requests. Each request keeps its own number, so an answer can tell
     * whether a newer request has been sent since.
     */
    private int mLoadRequests = 0;
    private boolean mIsMessage = false;
    /**
     * Endpoint for this tab, built once per view in onStart and also used as the cache key on
     * errors.
     */
    private String mURL;
    /**
     * Filled in by LoadPeople just before a request and read when Volley asks getParams for the
     * body.
     */
    private UserLocation mUserLocation = new UserLocation();
    /**
     * Search text sent with every load. It starts empty and changes only through Search.
     */
    private String mSearch = "";

    private OnFragmentInteractionListener mListener;
    private GridLayoutManager mLayoutManager;
    /**
     * Rows shown by the adapter. Refresh replaces the list and parseJsonFeed appends to it, so the
     * adapter must be the one built on the same list.
     */
    private List<Users> userItems;
    private Users mUser;
    private PeopleAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    public PeopleFragment() {
        // Required empty public constructor
    }

    public static PeopleFragment newInstance(String Type, boolean IsMessage) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Type, Type);
        args.putBoolean(ARG_Is_Message, IsMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-reads the stored user. Later requests read mUser for their parameters and Authorization
     * header, so they use the new values.
     */
    public void UpdateUser(){
        mUser = AppController.getInstance().getPrefManager().getUser();
    }

    @Override
    public void onLocationButtonClicked(int position) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Refresh(true);
        LoadPeople();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay in place: an empty type and no message mode.
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_Type);
            mIsMessage = getArguments().getBoolean(ARG_Is_Message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup the View
        View view = inflater.inflate(R.layout.fragment_people, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        // A recreated view starts with no list again, so onStart attaches listeners to the new
        // swipe and recycler views.
        userItems = null;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback or the fragment refuses to attach. The exception
        // stops a host that Refresh could not notify.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener"
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // userItems is null only before the first load of each view, so listeners and the first
        // request are set up once per view. Later onStart calls do not reload or add duplicate
        // listeners.
        if (userItems == null) {
            mUser = AppController.getInstance().getPrefManager().getUser();

            // The "People" tab uses the same endpoint as search. Every other type is put into the
            // URL template as it stands.
            if (mType.equals("People"))
                mURL = Config.APP_PEOPLE_TYPE.replace("_TYPE_", "Search");
            else
                mURL = Config.APP_PEOPLE_TYPE.replace("_TYPE_", mType);

            // Refresh(false) sets up the empty list and adapter before the first load, so
            // responses have a list to append to.
            Refresh(false);

            // setup the swipe/refresh
            if (swipeRefreshLayout == null && getView() != null) {
                swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
            }
            if (swipeRefreshLayout != null){
                swipeRefreshLayout.setOnRefreshListener(this);
                // The first load is posted so it runs after the view is laid out, which lets the
                // spinner show while it waits.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        LoadPeople();
                    }
                });
            }
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // All three counts come from the layout manager that Refresh last
                        // installed.
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                        // Pull-to-refresh works only while the first item is in view, so a
                        // downward swipe in mid-list scrolls instead of reloading.
                        swipeRefreshLayout.setEnabled(pastVisibleItems == 0);

                        // Loads the next page once the last item is visible. PreviousListCount
                        // stops repeat loads at the same size: with 20 items, reaching the end
                        // loads once and stores 20, and nothing more loads until the count
                        // changes. Refresh sets it back to 0 (1 with the invite button row).
                        if (pastVisibleItems + visibleItemCount == totalItemCount
                                && totalItemCount != PreviousListCount) {
                            swipeRefreshLayout.setRefreshing(true);
                            // Load more people
                            LoadPeople();

                            // Stored after the call. LoadPeople only queues the request, so the
                            // count still holds the size it had when the load started.
                            PreviousListCount = totalItemCount;
                        }
                    }
                });

                if (mIsMessage) {
                    // Tapping a user toggles them in the message recipients
                    recyclerView.addOnItemTouchListener(new PeopleAdapter.RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new PeopleAdapter.ClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // The position is taken from the list shown now. After a Refresh that
                            // is the new list.
                            Users u = userItems.get(position);

                            // Global.MessageUsers is shared outside this fragment. Users are
                            // matched by ID, not by object. For example, tapping user 7 twice adds
                            // then removes them.
                            if (Global.MessageUsers.size() != 0) {
                                boolean Found = false;
                                for (int i = 0; i < Global.MessageUsers.size(); i++) {
                                    if (Global.MessageUsers.get(i).getUserID() == u.getUserID()) {
                                        Global.MessageUsers.remove(i);
                                        Found = true;
                                        break;
                                    }
                                }
                                if (!Found)
                                    Global.MessageUsers.add(u);
                            } else
                                Global.MessageUsers.add(u);

                            // A full redraw lets the adapter show which rows are now selected.
                            listAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));
                }
            }
        }
    }

    /**
     * Gives 3 columns on large and extra-large screens and 2 on all others. Refresh may then cut
     * this to 1 for list-style tabs.
     */
    private int columnSizeBaseOnScreenSize() {
        int columnsNeeded = 2;

        // Only the size bits of screenLayout are compared, so other layout flags do not affect the
        // column count.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                columnsNeeded = 3;
                break;
        }

        return columnsNeeded;
    }

    /**
     * Reset true swaps in the new adapter and layout manager even when one is already attached.
     * With false they are set only if the recycler has no adapter yet.
     */
    public void Refresh(boolean Reset) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
        mPage = 1;
        PreviousListCount = 0;

        // Init Recycler
        userItems = new ArrayList<>();

        int columnSizeBaseOnScreenSize = columnSizeBaseOnScreenSize();

        // If its a list for messages or Requested; we don't want an invite button
        if (!mIsMessage && !mType.equalsIgnoreCase("Search") && !mType.equalsIgnoreCase("Requested") && !mType.equalsIgnoreCase("People") && !mType.equalsIgnoreCase("Reviews")) {
            Users users = new Users();
            users.setViewType(1); // 1 is to denote its an invite button
            userItems.add(users);
            PreviousListCount = userItems.size(); // the button alone is no end of a page: the first page is loading
        }
        if (recyclerView == null && getView() != null)
            recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        // The fragment is passed twice, once for each role the adapter takes, and the activity's
        // fragment manager lets the adapter show dialogs.
        listAdapter = new PeopleAdapter(getActivity(), this, userItems, mUser, mType, mIsMessage, this, getActivity().getSupportFragmentManager());

        // If its a list for messages or Requested; it should be a list, else a grid
        if (mIsMessage || mType.equalsIgnoreCase("Requested") || mType.equalsIgnoreCase("Reviews"))
            columnSizeBaseOnScreenSize= 1;
        mLayoutManager = new GridLayoutManager(getActivity(), columnSizeBaseOnScreenSize);
        // Same tab test as the invite row, so the full-width span applies only when position 0
        // really is that row.
        if (!mType.equalsIgnoreCase("Search") && !mIsMessage && !mType.equalsIgnoreCase("Requested") && !mType.equalsIgnoreCase("People") && !mType.equalsIgnoreCase("Reviews")) {
            final int iFinalColumn = columnSizeBaseOnScreenSize;
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    int columnSize = 1;

                    // Position 0 spans all columns. On a large screen that is 3 columns, while
                    // every later user takes 1.
                    switch (position) {
                        case 0:
                            columnSize = iFinalColumn;
                            break;
                    }

                    // Invite Button takes up the full row
                    return columnSize;
                }
            });
        }

        if (recyclerView.getAdapter() == null || Reset) {
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(listAdapter);
        }

        // Tells the host after each rebuild. It is skipped once detached, because onDetach clears
        // the listener.
        if(mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    private void LoadPeople() {

        // Shows the spinner even for loads that do not come from a swipe, such as the scroll
        // listener or onLocationButtonClicked.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);

        // The filter is read at the start of each load and its ID goes in the body as filter_type.
        FamilyGroups fg = AppController.getInstance().getPrefManager().getPeopleFilter(mType);

        if (!mIsMessage) {
            // Check if GPS service is turned on
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Any failure while asking the provider leaves GPS treated as off, so the fallback
            // location is used.
            boolean isGPSEnabled = false;
            try {
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            } catch (Exception ex) {
            }

            // Types not listed keep an empty id, which is passed to getUseLocation the same way as
            // the others.
            String catID = "";
            if (mType.equalsIgnoreCase("Community"))
                catID = "1";
            else if (mType.equalsIgnoreCase("Friend"))
                catID = "2";
            else if (mType.equalsIgnoreCase("Family"))
                catID = "3";
            else if (mType.equalsIgnoreCase("Nationality"))
                catID="4";
            else if (mType.equalsIgnoreCase("Clan"))
                catID = "5";
            else if (mType.equalsIgnoreCase("Followers"))
                catID = "7";

            // Device location is used only when the saved setting for this type is on and the GPS
            // provider is on. If the GPS cannot give a location, the previous mUserLocation is
            // kept.
            if (AppController.getInstance().getPrefManager().getUseLocation(catID) && isGPSEnabled) {
                TrackGPS GPS = new TrackGPS(getActivity());
                // Check if GPS service is turned on
                if (GPS.canGetLocation()) {
                    mUserLocation = GPS.GetUserLocation();

                    // A missing or empty postcode is replaced by the city, so post_code is still
                    // filled in.
                    if (mUserLocation.getPostCode() == null || mUserLocation.getPostCode().isEmpty()) {
                        // some country's don't have postcodes
                        mUserLocation.setPostCode(mUserLocation.getCity());
                    }
                }
            } else {
                // Without GPS the location fields stay at their defaults. Only Community sends the
                // user's country code.
                mUserLocation = new UserLocation();
                if (mType.equalsIgnoreCase("Community")) {
                    mUserLocation.setCountryCode(mUser.getCountryCode());
                }
            }
        } else {
            mUserLocation = new UserLocation();
            if (mType.equalsIgnoreCase("Community")) {
                mUserLocation.setCountryCode(mUser.getCountryCode());
            }
        }

        // Community needs a zone and Nationality needs a nationality ID other than 0. Without them
        // no request is sent and the spinner is stopped, so the list stays as Refresh left it.
        if ((mType.equalsIgnoreCase("Community") && TextUtils.isEmpty(mUser.getZone())) || (mType.equalsIgnoreCase("Nationality") && mUser.getNationalityID() == 0)) {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Only the answer to the latest request is used: an earlier one (before a refresh or a new
        // search) would add its people to the new list.
        final int requestNumber = ++mLoadRequests;
        StringRequest request = new StringRequest(Request.Method.POST, mURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A newer load has started since this one, so this answer is dropped. The spinner
                // is left to the newer request.
                if (requestNumber != mLoadRequests)
                    return;
                try {
                    // The page is advanced before parsing, so even an answer that fails to parse
                    // moves the next load to the following page.
                    mPage += 1;

                    JSONObject obj = new JSONObject(response.toString());

                    parseJsonFeed(obj);

                    listAdapter.notifyDataSetChanged();

                    // Reached only after a parse without errors. A JSON error goes to the catch
                    // below, which also stops the spinner.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, a cached copy stored under the same URL is parsed into the
                // list as if it were a normal answer.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                // Another way when volley returns an error, try and load it from cache
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(mURL);
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        try {
                            JSONObject obj = new JSONObject(data);

                            parseJsonFeed(obj);

                            listAdapter.notifyDataSetChanged();

                            swipeRefreshLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("page", String.valueOf(mPage));
                params.put("search", mSearch);
                params.put("city", mUserLocation.getCity());
                params.put("state", mUserLocation.getState());
                params.put("country_code", mUserLocation.getCountryCode());
                params.put("post_code", mUserLocation.getPostCode());
                params.put("clan_id", String.valueOf(mUser.getClan().getID()));
                params.put("filter_type", String.valueOf(fg.getID()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                // The stored user's API key is sent as the Authorization header on each load.
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Before API 23 it always returns true. Later it asks for both location permissions with
     * request code 1 when fine location is not granted, and returns false until the result
     * arrives.
     */
    public boolean isLocationAccessOn() {
        boolean Ok = true;
        String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            requestPermissions(locationPermissions,1);
            Ok = false;
        }
        return Ok;
    }

    /**
     * Appends the users in the "People" array. A missing required field throws, which ends the
     * loop, so users read before it stay and the rest are dropped.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("People");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                Users item = new Users();

                item.setFirstName(feedObj.getString("FirstName"));
                item.setLastName(feedObj.getString("LastName"));
                item.setUserID(feedObj.getInt("UserID"));

                String profileImage = "";
                if (!feedObj.isNull("ProfileImage"))
                    profileImage = feedObj.getString("ProfileImage");

                item.setCreatedDate(AppUtility.getDateTime(feedObj.getString("CreatedDate")));
                item.setThanks(feedObj.getInt("Thanks"));
                item.setNoThanks(feedObj.getInt("NoThanks"));
                item.setOnline(feedObj.getInt("Online") > 0 ? true : false);

                if (!feedObj.isNull("SystemUserID"))
                    item.setFacebookUserID(feedObj.getString("SystemUserID"));

                // The image URL is built from the user ID and the file name. User 42 with "a.jpg"
                // gives APP_SERVER_IMAGE_URL followed by "42/a.jpg".
                if (!profileImage.isEmpty()) {
                    String imgPath = String.valueOf(item.getUserID()) + "/" + profileImage;
                    item.setProfileImage(Config.APP_SERVER_IMAGE_URL + imgPath);
                }

                // Community Specific Counts
                if (!"Requested".equals(mType) && !"Reviews".equals(mType)) {
                    item.setFollowing(feedObj.getInt("FollowingCount"));

                    // Friends Tab Specific Counts
                    if (!"Friend".equals(mType) && !"Followers".equals(mType)) {
                        if ("Family".equals(mType)) {
                            item.setFamily(true);
                            item.setFriend(feedObj.getInt("FriendCount") > 0 ? true : false);
                            // Counts include pending requests. FriendCount 2 with
                            // FriendRequestCount 1 gives 3, while the friend flag uses FriendCount
                            // alone.
                            item.setFriendCount(feedObj.getInt("FriendCount") + feedObj.getInt("FriendRequestCount"));
                            item.setFamilyType(feedObj.getInt("FamilyType"));
                            item.setTypeDescription(feedObj.getString("TypeDescription"));
                        } else {
                            item.setFriend(feedObj.getInt("FriendCount") > 0 ? true : false);
                            item.setFamily(feedObj.getInt("FamilyCount") > 0 ? true : false);

                            item.setFamilyCount(feedObj.getInt("FamilyCount") + feedObj.getInt("FamilyRequestCount"));
                            item.setFriendCount(feedObj.getInt("FriendCount") + feedObj.getInt("FriendRequestCount"));
                        }
                    } else {
                        item.setFamily(feedObj.getInt("FamilyCount") > 0 ? true : false);
                        item.setFamilyCount(feedObj.getInt("FamilyCount") + feedObj.getInt("FamilyRequestCount"));
                        if ("Followers".equals(mType)) {
                            item.setFriend(feedObj.getInt("FriendCount") > 0 ? true : false);
                            item.setFriendCount(feedObj.getInt("FriendCount") + feedObj.getInt("FriendRequestCount"));
                            item.setFollowers(feedObj.getInt("FollowersCount"));
                        } else {
                            // Rows on the Friend tab are marked as friends, and FriendType is
                            // stored as the family type.
                            item.setFriend(true);
                            item.setFamilyType(feedObj.getInt("FriendType"));
                            item.setTypeDescription(feedObj.getString("TypeDescription"));
                        }
                    }
                } else {
                    // get type
                    if ("Requested".equals(mType)) {
                        item.setType(feedObj.getInt("Type"));
                        item.setFamilyType(feedObj.getInt("FamilyType"));
                    }
                }

                // Drops a user whose ID and type match a row already in the list, and the
                // signed-in user themselves.
                boolean newUser = true;
                for (Users user : userItems) {
                    if ((user.getUserID() == item.getUserID() && user.getType() == item.getType()) || item.getUserID() == mUser.getUserID())
                        newUser = false;
                }

                // With an empty list the loop above never runs, so this check keeps the signed-in
                // user out of the first page too.
                if (userItems.size() == 0 && item.getUserID() == mUser.getUserID())
                    newUser = false;

                // add to list
                if (newUser)
                    userItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A null value is ignored. Any other value, including an empty string, replaces the search
     * text and reloads from page 1.
     */
    public void Search(String value){
        if (value != null) {
            mSearch = value;
            onRefresh();
        }
    }

    /**
     * Forwarded to the current adapter. Calls made before the first Refresh do nothing.
     */
    public void ConfirmDeleteDialogClick(Users u, String Type){
        if (listAdapter != null)
            listAdapter.ConfirmDeleteDialogClick(u,Type);
    }

    public void AddUserRequested(String Type, int AddUserID, int GroupID, int Position){
        if (listAdapter != null)
            listAdapter.AddUserRequested(Type, AddUserID, GroupID, Position);
    }

    public void FamilyDialogPositiveClick(int UserID, int GroupID, int FamilyType, String ActionType, Users user, ArrayList<FamilyGroups> fgs) {
        if (listAdapter != null)
            listAdapter.FamilyDialogPositiveClick(UserID,GroupID,FamilyType,ActionType, user, fgs);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void ApproveReviewClick(int Reported) {
        // Shows a confirm dialog aimed at this fragment. The value given here comes back unchanged
        // as the argument of ApproveReview.
        ConfirmApproveReviewDialog deleteDialog = new ConfirmApproveReviewDialog().newInstance(Reported);
        deleteDialog.setTargetFragment(this, 0);
        deleteDialog.show(getActivity().getSupportFragmentManager(), "fragment_add");
    }

    private void ApproveReview(final int Position) {
        // make volley request
        final Users user = userItems.get(Position);

        StringRequest request = new StringRequest(Request.Method.POST, Config.API_ReviewFeedBack, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    boolean error = obj.getBoolean("error");

                    // Only a response whose error field is false reloads the list. A JSON parse
                    // failure is only printed.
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
                // The toast is skipped once the fragment has no activity, so a late error cannot
                // use a missing context.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                // Fixed values from the code go with the chosen user's ID as user_profile_id.
                params.put("feed_id", String.valueOf(0));
                params.put("type", "2");
                params.put("user_profile_id", String.valueOf(user.getUserID()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * A static nested class, so the system can recreate the dialog on its own. It finds the
     * fragment again through the target fragment.
     */
    public static class ConfirmApproveReviewDialog extends DialogFragment {
        public static ConfirmApproveReviewDialog newInstance(int Position) {
            ConfirmApproveReviewDialog f = new ConfirmApproveReviewDialog();

            Bundle args = new Bundle();
            args.putInt("Position", Position);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments, so the value survives the dialog being recreated.
            final int Position = getArguments().getInt("Position");
            String Message = getResources().getString(R.string.AreYouSureYouWantToApproveThisPost);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Message)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((PeopleFragment)getTargetFragment()).ApproveReview(Position);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called at the end of every Refresh while the fragment is attached.
         */
        void onFragmentInteraction();
    }
}
