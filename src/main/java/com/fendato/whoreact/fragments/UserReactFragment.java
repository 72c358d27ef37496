/*
 * Shows, in a two-column swipe-to-refresh grid, the users who reacted to one feed item, fetched
 * with a Volley form POST. newInstance stores a type code and the feed item as Gson JSON in the
 * fragment arguments, and onCreate restores them. onStart picks the reaction name from the type,
 * builds the list and adapter through Refresh, and starts the first load. LoadUsers posts the
 * request, and parseJsonFeed appends each returned user to userItems, the list shared with the
 * adapter, before the adapter is notified. A pull to refresh, or the adapter's location-button
 * callback, rebuilds an empty list and adapter through Refresh and then loads again.
 */
package com.fendato.whoreact.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.PeopleAdapter;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the swipe listener and as the PeopleAdapter listener, which is why Refresh passes
 * this to the adapter in two parameter positions.
 */
public class UserReactFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, PeopleAdapter.PeopleAdapterListener {

    //region Global
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Users mUser;
    /**
     * Type code read from the arguments. "2" selects NoThank reactions and any other value selects
     * Thank; the raw code is also sent as the option field.
     */
    private String mType;
    private String mReacted;
    /**
     * Both type branches in onStart set this to the same GetUserReacted endpoint, so only mReacted
     * differs between them.
     */
    private String mURL;
    private int mLoadIndex = 0;
    private int mOption = 1;

    private RecyclerView recyclerView;
    private PeopleAdapter listAdapter;
    /**
     * The same list object is handed to the adapter. parseJsonFeed appends to it, and each Refresh
     * replaces it with a new empty list.
     */
    private List<Users> userItems;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Copy of the feed item rebuilt from JSON in onCreate; its ID is sent as comm_id.
     */
    private Feeds feedItem;
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String mType_PARAM1 = "Type";
    private static final String mCommItem_PARAM1 = "CommItem";
    //endregion

    //region Initialization Load Summ
    public UserReactFragment() {
        // Required empty public constructor
    }

    /**
     * The feed item is stored as a Gson JSON string, so the fragment later works on a deserialized
     * copy, not on the caller's object, and the arguments are kept when the system re-creates the
     * fragment.
     */
    public static UserReactFragment newInstance(String Type, Feeds item) {
        UserReactFragment fragment = new UserReactFragment();

        Bundle args = new Bundle();
        //Send Comment item
        Gson gson = new Gson();
        String commItem = gson.toJson(item);
        args.putString(mType_PARAM1, Type);
        args.putString(mCommItem_PARAM1, commItem);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    @Override
    public void onLocationButtonClicked(int position) {
        // Any location-button press reported by the adapter reloads the whole list.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh(true) must run before LoadUsers so that the response is appended to a fresh
        // empty list bound to a new adapter, not added after the old rows.
        mLoadIndex = 0;
        Refresh(true);
        LoadUsers();
    }

    //region Refresh
    public void Refresh(boolean isChanged) {
        // Each call swaps in a new empty list and a new adapter. getView() must be non-null here,
        // so this works only once onCreateView has returned a view.
        userItems = new ArrayList<>();
        recyclerView = getView().findViewById(R.id.recycler_view);
        listAdapter = new PeopleAdapter(getActivity(), this, userItems, mUser, mType, false, this, getActivity().getSupportFragmentManager());

        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        // With isChanged false and an adapter already attached, the view keeps its current adapter
        // and layout manager. Every call shown passes true, so the new adapter is always attached.
        if (recyclerView.getAdapter() == null || isChanged) {
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(listAdapter);
        }
        // Tells the host activity after each rebuild; this is skipped once onDetach has cleared
        // the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }
    //endregion

    //region Initialization Load All
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance. Without arguments, mType and feedItem
        // stay null, and onStart and LoadUsers use both.
        if (getArguments() != null) {
            mType = getArguments().getString(mType_PARAM1);

            String json = getArguments().getString(mCommItem_PARAM1);
            Gson gson = new Gson();
            feedItem = gson.fromJson(json, Feeds.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_react, container, false);
        return view;
    }
    //endregion

    //region Initialization Show Data
    @Override
    public void onStart() {
        // Runs on every start, so each return to this screen reloads the stored user, rebuilds the
        // adapter and fetches the list again.
        super.onStart();
        //Get User Data from Shared Preference
        mUser = AppController.getInstance().getPrefManager().getUser();

        mURL = Config.APP_SERVER_URL + "GetUserReacted";
        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) getActivity();

        // Thank is the default, so a type other than "1" or "2" also loads Thank reactions.
        mReacted = "Thank";
        if (mType.equals("1")) {
            mReacted = "Thank";
        } else if (mType.equals("2")) {
            mURL = Config.APP_SERVER_URL + "GetUserReacted";
            mReacted = "NoThank";
        }

        // The adapter is bound before the first request so that the response has a list to fill.
        Refresh(true);

        swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Deferred through post so the spinner is shown and the first load starts from the UI
        // thread's queue after onStart returns.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                mLoadIndex = 0;
                LoadUsers();
            }
        });
    }
    //endregion

    //region Load Reacted Users
    private void LoadUsers() {
        // making fresh volley request and getting json
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                mURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A JSON error here, or a network or HTTP failure in onErrorResponse, only
                    // stops the spinner; the grid keeps whatever rows it already had.
                    JSONObject jObj = new JSONObject(response.toString());
                    parseJsonFeed(jObj);
                    // Must follow parsing, because parseJsonFeed changes the list without
                    // notifying the adapter.
                    listAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            //Applying the post parameter
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body: the stored user's id, the feed item's ID,
                // the reaction name and the raw type code.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("comm_id", String.valueOf(feedItem.getID()));
                params.put("type", mReacted);
                params.put("option", mType);
                return params;
            }

            //Applying the User Authentication
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header carries the stored user's API key as is, with no scheme
                // prefix.
                Map<String, String> params = new HashMap<>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", mUser.getAPIKey());

                return params;
            }
        };

        //Set TimeOut to request
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
    //endregion

    //region Parser Json Feed
    private void parseJsonFeed(JSONObject jObj) {
        try {
            // A response without a UserReacted array throws here and adds nothing.
            JSONArray jFeed = jObj.getJSONArray("UserReacted");

            // A missing or mistyped field in any entry throws and ends the loop; users added
            // before that entry stay in the list.
            for (int i = 0; i < jFeed.length(); i++) {
                JSONObject jUser = (JSONObject) jFeed.get(i);

                Users item = new Users();
                item.setFirstName(jUser.getString("FirstName"));
                item.setLastName(jUser.getString("LastName"));
                item.setUserID(jUser.getInt("UserID"));
                // Pending requests are folded in: FamilyCount 3 plus FamilyRequestCount 2 stores
                // 5. Friends are summed the same way.
                item.setFamilyCount(jUser.getInt("FamilyCount") + jUser.getInt("FamilyRequestCount"));
                item.setFriendCount(jUser.getInt("FriendCount") + jUser.getInt("FriendRequestCount"));
                item.setThanks(jUser.getInt("Thanks"));
                item.setNoThanks(jUser.getInt("NoThanks"));
                item.setFollowing(jUser.getInt("FollowingCount"));

                String profileImage = "";
                // A ProfileImage that is absent or JSON null leaves the user's profile image
                // unset.
                if (!jUser.isNull("ProfileImage"))
                    profileImage = jUser.getString("ProfileImage");

                if (!profileImage.isEmpty()) {
                    // The file name is prefixed with the user's id, so UserID 42 with "a.jpg"
                    // becomes APP_SERVER_IMAGE_URL + "42/a.jpg".
                    profileImage = String.valueOf(item.getUserID()) + "/" + profileImage;
                    item.setProfileImage(Config.APP_SERVER_IMAGE_URL + profileImage);
                }

                //Filter duplicate item from array list
                boolean duplicate = true;
                // duplicate ends true only when no listed user has the same UserID. A repeated id
                // therefore keeps the first entry and drops later ones, at the cost of a linear
                // scan per item.
                for (Users user : userItems) {
                    if (user.getUserID() == item.getUserID())
                        duplicate = false;
                }

                if (duplicate) userItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Fragment Interaction Listener
    public interface OnFragmentInteractionListener {
        /**
         * Called after each Refresh so the host can react to the rebuilt list.
         */
        void onFragmentInteraction();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that Refresh stops calling into an activity the fragment has left.
        mListener = null;
    }

    //region Family Option Selected
    public void FamilyDialogPositiveClick(int positon, int familyId, int pos, String familyName, Users user, ArrayList<FamilyGroups> groupsItems) {
        // Forwards to the adapter only once Refresh has built one; before that, the click is
        // dropped.
        if (listAdapter != null) {
            listAdapter.FamilyDialogPositiveClick(positon, familyId, pos, familyName, user, groupsItems);
        }
    }
    //endregion

    //endregion

}
