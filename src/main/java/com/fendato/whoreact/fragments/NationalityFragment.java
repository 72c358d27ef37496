/*
 * Shows a three-column grid of nationalities, or of countries, fetched from a server page by page
 * through Volley POST requests, with search, pull-to-refresh, endless scrolling and tap-to-select.
 * Nothing is fetched until Search is called. Search then calls onRefresh, which resets paging,
 * rebuilds an empty list through Refresh and calls LoadNationality. Scrolling to the end calls
 * LoadNationality again for the next page. A request counter shared by these paths drops responses
 * that arrive after a newer refresh, and taps store the chosen item for getNationality and notify
 * the host activity.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.NationalityAdapter;
import com.fendato.whoreact.model.Nationality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NationalityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private OnFragmentInteractionListener mListener;
    private NationalityAdapter mAdapter;
    private ArrayList<Nationality> mNationalities;
    private GridLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Index of the next page to request. It goes up by one after each parsed response and is reset
     * to 0 by onRefresh.
     */
    private int mPage = 0;
    /**
     * List size at which the last scroll-triggered load fired, so a given size triggers at most
     * one load.
     */
    private int PreviousListCount = 0;
    private String mSearch = "";
    private Nationality mNationality;
    private boolean mUserSelectedNationality = false;
    /**
     * Chooses both endpoint and JSON key: true uses APP_NATIONALITY and "Nationalities", false
     * uses APP_COUNTRY and "Countries".
     */
    private boolean mIsNationality = true;

    /**
     * Gate for loading: false until Search runs, so earlier calls to LoadNationality only stop the
     * spinner.
     */
    private boolean mbLoadData = false;
    private RecyclerView.OnItemTouchListener mItemTouchListener;
    /**
     * Refresh generation; onRefresh increments it so that responses to requests issued before the
     * refresh are ignored.
     */
    private int mRequestId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nationality, container, false);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached. While mbLoadData is still
        // false this only clears the spinner it just set.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                mPage = 0;
                LoadNationality();
            }
        });
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The host activity must implement OnFragmentInteractionListener, otherwise this cast
        // throws ClassCastException.
        mListener = (OnFragmentInteractionListener)getActivity();

        // Must come before the listeners below: Refresh looks up recyclerView and creates
        // mLayoutManager, which the scroll listener reads.
        Refresh(false);

        // onStart can run many times, so old scroll listeners are cleared instead of stacking up.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int iVisibleItemCount = mLayoutManager.getChildCount();
                int iTotalItemCount = mLayoutManager.getItemCount();
                int iPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                int iFirstVisibleItem = iPastVisibleItems;
                int iVisibleItemCount2 = iVisibleItemCount;
                int CurrentListCount = iTotalItemCount;

                int iTotalScrollCount = iFirstVisibleItem + iVisibleItemCount2;
                // Pull-to-refresh is allowed only while the first item is at the top of the grid.
                swipeRefreshLayout.setEnabled(iPastVisibleItems == 0);

                // Load the next page once the end of the list is reached
                if (iTotalScrollCount == CurrentListCount && CurrentListCount != PreviousListCount)
                {
                    // Example: first visible 91 plus 9 visible equals 100 total, previous 0, so a
                    // load fires and previous becomes 100. Further scroll events at 100 do nothing
                    // until the list grows.
                    LoadNationality();
                    PreviousListCount = CurrentListCount;
                }
            }
        });

        // Removing the previous touch listener keeps a repeated onStart from delivering each tap
        // twice.
        if (mItemTouchListener != null)
            recyclerView.removeOnItemTouchListener(mItemTouchListener);
        mItemTouchListener = new NationalityAdapter.RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new NationalityAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Ignore clicks on positions outside the list
                if (position < mNationalities.size() && position >= 0) {
                    mNationality = mNationalities.get(position);
                    mUserSelectedNationality = true;

                    mAdapter.notifyDataSetChanged();

                    if (mListener != null)
                        mListener.onFragmentInteraction();
                }

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        recyclerView.addOnItemTouchListener(mItemTouchListener);




    }

    /**
     * Needs the fragment's view to exist. It starts a new empty list and adapter, and
     * attaches them, only when the grid has no adapter yet or bForce is true.
     */
    public void Refresh(boolean bForce)
    {
        // getView() is only non-null after onCreateView has returned, so this must not run
        // earlier.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        // A forced refresh replaces mNationalities. The duplicate check and the click handler then
        // work on the new, empty list.
        if (recyclerView.getAdapter() == null || bForce) {
            mNationalities = new ArrayList<>();
            mAdapter = new NationalityAdapter(getActivity(), this, mNationalities);
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }

        if (mListener != null)
            mListener.onFragmentInteraction();

    }

    private void LoadNationality() {
        if (!mbLoadData) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Captures the generation at send time, so onResponse can compare it with the current one.
        final int iRequestId = mRequestId;
        String URL = Config.APP_NATIONALITY;

        if (!mIsNationality)
            URL = Config.APP_COUNTRY;

        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Example: a request sent with id 0, then onRefresh raises mRequestId to
                        // 1; the late reply carries 0 and is dropped.
                        if (iRequestId != mRequestId)
                            return;
                        try {
                            // The spinner is stopped before parsing, so it clears even when
                            // JSONException is thrown below.
                            swipeRefreshLayout.setRefreshing(false);

                            JSONObject obj = new JSONObject(response.toString());
                            // Nationalities as string
                            String nationalities = "";

                            if (mIsNationality)
                                nationalities = obj.getString("Nationalities");
                            else
                                nationalities = obj.getString("Countries");


                            // Nationalities json in list
                            List<Nationality> nationalitiesList = Arrays.asList(new Gson().fromJson(nationalities, Nationality[].class));

                            // isNeedToAdd = check if the element is not already in the list before adding
                            boolean isNeedToAdd = true;

                            // Items are added only if no existing item has the same ID. An ID
                            // repeated within one response is also skipped, because the first copy
                            // is already in mNationalities.
                            for (int i = 0; i < nationalitiesList.size(); i++) {

                                isNeedToAdd = true;

                                for (Nationality item : mNationalities) {
                                    if (item.getID() == nationalitiesList.get(i).getID()) {
                                        isNeedToAdd = false;
                                        break;
                                    }
                                }


                                if (isNeedToAdd)
                                    mNationalities.add(nationalitiesList.get(i));
                            }

                            mPage = mPage + 1;

                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            // Volley reads these parameters when it sends the request, so mPage and mSearch hold
            // their values at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", String.valueOf(mPage));
                params.put("page_size", String.valueOf(100));
                params.put("search", mSearch);

                return params;
            }
        };

        // At most one retry, with a backoff multiplier of 1.0, so the retry waits the same default
        // timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }


    @Override
    public void onRefresh() {
        // Order matters: bump the generation so in-flight replies are dropped, reset paging,
        // rebuild an empty list, then request page 0.
        mRequestId++;
        mPage = 0;
        PreviousListCount = 0;
        Refresh(true);
        LoadNationality();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that onClick and Refresh skip the callback once the activity is gone; both
        // check for null.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    /**
     * Turns loading on for good and restarts from page 0 with the new query.
     */
    public void Search(String queryText) {
        mbLoadData = true;
        mSearch = queryText;
        onRefresh();
    }

    public Nationality getNationality()
    {
        return mNationality;
    }

    public boolean IsNationalitySelected()
    {
        return mUserSelectedNationality;
    }


    /**
     * Switches endpoint and response key for every later request. Already loaded items stay until
     * the next refresh.
     */
    public void setConstruction( boolean b){ mIsNationality = b;}
}
