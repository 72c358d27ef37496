/*
 * Shows a two-column, endlessly scrolling grid of users that it fetches page by page from the
 * server, filtered by a DatingFilter and a search string. onStart builds the list once per view by
 * calling onRefresh. onRefresh resets paging, creates a new item list and adapter, adds a
 * full-width header row for type 1, and calls LoadPeople. LoadPeople posts the filters and page
 * number through Volley, and parseJsonFeed appends the returned users that are neither already
 * listed nor the current user. A scroll listener asks for the next page when the last item comes
 * into view and the list has grown since the previous request.
 */
package com.fendato.whoreact.fragments;

import android.content.Context;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.JoinDateAdapter;
import com.fendato.whoreact.model.DatingFilter;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link JoinDateFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link JoinDateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JoinDateFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM_TITLE = "paramTitle";
    private static final String ARG_PARAM_TYPE = "paramType";

    /**
     * Next page number to request: starts at 1, is reset by onRefresh and advances once for each
     * accepted response.
     */
    private int mPage = 1;
    /**
     * Item count at which the last load was started, so reaching the same end of the list again
     * does not start a second request for it.
     */
    private int PreviousListCount = 0;
    /**
     * Rebuilt by every onRefresh. The scroll listener reads it, which is why onStart calls
     * onRefresh before adding that listener.
     */
    private GridLayoutManager mLayoutManager;
    private String mParamTitle;
    private int miType;
    private List<Users> mUserItems;
    public JoinDateAdapter listAdapter;
    /**
     * Logged-in user loaded in onStart. getParams, getHeaders and parseJsonFeed all dereference
     * it.
     */
    private Users mUser;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private DatingFilter mDatingFilter = new DatingFilter();
    private String mSearch = "";

    /**
     * Read when the next request's parameters are built. Items already shown are not filtered
     * again.
     */
    public void setSearch(String search) {
        mSearch = search;
    }

    public JoinDateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paramTitle Request title.
     * @param paramType Request type.
     * @return A new instance of fragment JoinDateFragment.
     */
    public static JoinDateFragment newInstance(String paramTitle,
                                                       int paramType) {
        // Arguments go in the Bundle rather than in fields so that they survive the fragment being
        // recreated.
        JoinDateFragment fragment = new JoinDateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, paramTitle);
        args.putInt(ARG_PARAM_TYPE, paramType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the title stays null and the type stays 0, so no header row is added.
        if (getArguments() != null) {
            mParamTitle = getArguments().getString(ARG_PARAM_TITLE);
            miType = getArguments().getInt(ARG_PARAM_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_join_date, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        return v;
    }

    /**
     * Forwards only while the fragment is attached, since onDetach clears the listener.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    /**
     * Used by the next request and handed to the adapter that the next onRefresh creates.
     */
    public void setDatingFilter(DatingFilter filter){
        mDatingFilter = filter;
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1 with a count of 0 lets the scroll listener trigger loads from
        // a fresh start.
        mPage = 1;
        PreviousListCount = 0;
        // A new list object, not a cleared one, so responses still in flight for the old list fail
        // the identity check in LoadPeople and are dropped.
        mUserItems = new ArrayList<Users>();
        listAdapter = new JoinDateAdapter(getActivity(),this,mUserItems,miType, mDatingFilter, getActivity().getSupportFragmentManager());
        // Falls back to looking the views up in the fragment's root view if onCreateView has not
        // set them.
        if (swipeRefreshLayout == null){
            swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        }
        if (recyclerView == null){
            recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        }

        mUserItems.clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // Two columns. The span lookup gives position 0 both columns only for type 1, where that
        // row is the header.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header row of type 1 spans both columns
                return (miType == 1 && position == 0) ? 2 : 1;
            }
        });

        if (recyclerView != null) {
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(listAdapter);
        }

        if (mListener != null){
            mListener.onFragmentInteraction();
        }

        // Placeholder item marked with view type 1 that the adapter shows as the header. It is
        // added before loading so it stays at position 0.
        if (miType == 1) {
            Users user = new Users();
            user.setViewType(1);
            mUserItems.add(user);
            PreviousListCount = mUserItems.size(); // the header alone is no end of a page: the first page is loading
        }

        // Fetches page 1 into the new list.
        LoadPeople();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener fails fast here instead of later in
        // onRefresh.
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

    @Override
    public void onDestroyView() {
        // Clearing the list also makes any pending response fail LoadPeople's identity check, so
        // it is not parsed into a list for a dead view.
        super.onDestroyView();
        // The next view gets its adapter, layout manager and listeners again in onStart.
        mUserItems = null;


    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs the first time and after the view is recreated: the list stays non-null until the
        // view is destroyed, so returning to the fragment keeps its items and does not add a
        // second scroll listener.
        if (mUserItems == null){

                // Must be loaded before onRefresh, because the request and the parser both read
                // it.
                mUser = AppController.getInstance().getPrefManager().getUser();
                onRefresh();

            if (swipeRefreshLayout != null){
                swipeRefreshLayout.setOnRefreshListener(this);

                // Posting defers the spinner until the layout has been attached and measured.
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
                        int totalItemCount =  mLayoutManager.getItemCount();
                        int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // Pull-to-refresh is enabled only while the first item is at the top.
                        swipeRefreshLayout.setEnabled(pastVisiblesItems == 0);
                        // Example: with 20 items, the first visible at 16 and 4 visible, 16 + 4 ==
                        // 20 and 20 != 0, so the next page loads and the count becomes 20. Further
                        // scrolling at 20 items does nothing until the response adds more.
                        if (pastVisiblesItems + visibleItemCount == totalItemCount && totalItemCount != PreviousListCount) {
                            //End of list
                            LoadPeople();
                            PreviousListCount = totalItemCount;
                        }

                    }
                });

            }
        }
    }

    private void LoadPeople(){
        // Captures the list this request belongs to, so the callback can tell whether onRefresh or
        // onDestroyView replaced it in the meantime.
        final List<Users> items = mUserItems;
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);

        StringRequest request = new StringRequest(Request.Method.POST, Config.APP_USER_Dating, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try {
                    // A response for a list that has since been replaced is dropped.
                    if (items != mUserItems)
                        return;
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);

                    // The page advances before parsing, so an empty page still moves the next
                    // request on by one.
                    mPage++;
                    JSONObject results = new JSONObject(response.toString());
                    parseJsonFeed(results);
                    // The adapter shares mUserItems, so notifying it shows the users parseJsonFeed
                    // appended.
                    listAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner stops. mPage is not advanced, so a later load asks for the same
                // page.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These values are read when Volley builds the request body, so they reflect the
                // filter, search and page at send time.
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("page", String.valueOf(mPage));
                params.put("type", String.valueOf(miType));

                params.put("gender", mDatingFilter.getGender());
                params.put("search", mSearch);
                params.put("city", mDatingFilter.getCity());
                params.put("state", mDatingFilter.getState());
                params.put("country_code", mDatingFilter.getCountryCode());
                params.put("mix_age", String.valueOf(mDatingFilter.getMinAge()));
                params.put("max_age", String.valueOf(mDatingFilter.getMaxAge()));
                params.put("ethnicity_id", String.valueOf(mDatingFilter.getEthnicityID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                // The user's API key is sent as the raw Authorization header value.
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };

        // Adding request to request queue
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        // Default timeout, one retry, and a backoff multiplier of 1, so the retry uses the same
        // timeout.
        RetryPolicy policy = new DefaultRetryPolicy( socketTimeout, 1, 1f );
        request.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Any missing key or wrong type throws, and the catch is outside the loop. Users parsed before
     * a bad entry are kept, and those after it are skipped.
     */
    private void parseJsonFeed(JSONObject response) {
        try {

            JSONArray feedArray = response.getJSONArray("People");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject userObj = (JSONObject) feedArray.get(i);

                Users user = new Users();//Set Users
                user.setFirstName(userObj.getString("FirstName"));
                user.setLastName(userObj.getString("LastName"));
                user.setUserID(userObj.getInt("UserID"));
                user.setAge(userObj.getInt("Age"));
                user.setCity(userObj.getString("City"));
                user.setStates(userObj.getString("State"));
                user.setCountryCode(userObj.getString("CountryCode"));
                user.setThanks(userObj.getInt("Thanks"));
                user.setNoThanks(userObj.getInt("NoThanks"));
                // Online, Favorite and Interest arrive as integers, and any value above 0 counts
                // as true.
                user.setOnline((userObj.getInt("Online")> 0) ? true:false);

                if (userObj.getInt("Favorite") > 0){
                    user.setFavorite(true);
                }else{
                    user.setFavorite(false);
                }

                if (userObj.getInt("Interest") > 0){
                    user.setInterest(true);
                }else{
                    user.setInterest(false);
                }

                // A null or empty name leaves the image unset. For example, UserID 42 with "a.jpg"
                // becomes the image base URL plus "42/a.jpg".
                String profileImage = userObj.isNull("ProfileImage") ? "" : userObj.getString("ProfileImage");
                if (!profileImage.isEmpty()) {
                    String ImageName = String.valueOf(user.getUserID()) + "/" + profileImage;

                    user.setProfileImage(Config.APP_SERVER_IMAGE_URL + ImageName);
                }

                if (!userObj.isNull("SystemUserID")) {
                    user.setFacebookUserID(userObj.getString("SystemUserID"));
                }

                // Skip duplicates and the current user
                boolean blnEnterUser = true;
                // A user is rejected if the list already holds the same ID with the same type, or
                // if the user is the logged-in user.
                for (Users myuser : mUserItems) {
                    if ((myuser.getUserID() == user.getUserID() && myuser.getType() == user.getType()) || user.getUserID() == mUser.getUserID()) {
                        blnEnterUser = false;
                        break;
                    }
                }
                // The loop above does not run on an empty list, so the check for the logged-in
                // user is repeated here for that case.
                if ((mUserItems.size() == 0) && user.getUserID() == mUser.getUserID()){
                    blnEnterUser = false;
                }


                if (blnEnterUser) {

                    mUserItems.add(user);


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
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
         * Called from onRefresh on every refresh and from onButtonPressed.
         */
        void onFragmentInteraction();
    }
}
