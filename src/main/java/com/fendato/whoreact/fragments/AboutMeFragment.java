/*
 * Shows a user's profile as one single-column list. The list can hold a "Lives" section built from
 * a postcode geocoding lookup, followed by "Experiences" and "Educations" sections from the user
 * detail endpoint. A refresh replaces the backing list and adapter, then chains the two requests:
 * the location lookup runs first and, on success or failure, starts the detail load, so the
 * sections keep that order. Each response compares the list captured when its request was sent
 * with the current one and is dropped if a later refresh replaced it. SetupDefault supplies the
 * user, and Refresh needs the fragment's view to exist.
 */
package com.fendato.whoreact.fragments;

import android.net.Uri;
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
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.AboutMeAdapter;
import com.fendato.whoreact.model.APIAddress;
import com.fendato.whoreact.model.AboutMe;
import com.fendato.whoreact.model.AddressComponent;
import com.fendato.whoreact.model.Result;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    /**
     * Backing list shared with mAdapter, holding title rows and content rows mixed in display
     * order. Its identity, not its contents, tells a response whether its load is still current.
     */
    private ArrayList<AboutMe> mAboutMe;
    private AboutMeAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    /**
     * Profile being shown. While it is null a refresh sends no request at all.
     */
    private Users User;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about_me, container, false);

        // swipe refresh is a layout that scroll refresh
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted to the view's message queue, so the spinner is switched on after this method has
        // returned the view.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        return view;
    }

    public void SetupDefault(Users user) {
        this.User = user;
    }

    @Override
    public void onRefresh() {
        // Refresh must run first because the lookup below captures mAboutMe as its target, so it
        // has to be the fresh list.
        Refresh(true);
        GetUserLocationBasedOnPostCode();
    }

    /**
     * This builds and attaches a new empty list and adapter. A true flag always does so;
     * with false it is done only when the recycler view has no adapter yet.
     */
    public void Refresh(boolean flag) {
        // getView() returns a view only between onCreateView and onDestroyView, so this method
        // must not run outside that span.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        // Example: on the first onStart the adapter is null, so a list is built even with false.
        // On a later onStart with the same view the adapter exists, so the loaded items are kept.
        if ((recyclerView.getAdapter() == null || flag)) {
            mAboutMe = new ArrayList<>();
            mAdapter = new AboutMeAdapter(getActivity(), AboutMeFragment.this, mAboutMe);
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
            /**
             * the recyclerview has no adapter yet or a new loading was requested:
             * reset recyclerview
             */
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }

        // The host is notified on every call, whether or not the list was rebuilt.
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so Refresh no longer calls back into an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) getActivity();

        // Passing false keeps items already loaded, and the call also sets recyclerView before the
        // listener below is added to it.
        Refresh(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    private void LoadUserDetail() {

        // Fills the _ID_ placeholder in the endpoint template. Callers reach this only when User
        // is non-null, since codes are read from User and the other path checks it.
        final String url = Config.APP_ABOUT_ME.replace("_ID_", String.valueOf(User.getUserID()));
        // Reference snapshot of the current list. The callback compares it with mAboutMe to detect
        // a refresh made while the request was in flight.
        final ArrayList<AboutMe> target = mAboutMe;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {

                if (target != mAboutMe) {
                    return;
                }

                try {
                    // The spinner is stopped before parsing, so it also stops when parsing throws
                    // a JSONException.
                    swipeRefreshLayout.setRefreshing(false);

                    JSONObject response = new JSONObject(responseStr.toString());
                    AboutMe _aboutMe = null;

                    // The field's JSON array is read as a string and handed to Gson, which maps
                    // each element to an AboutMe row.
                    String experiencesStr = response.getString("Experience");
                    Gson gson = new Gson();
                    AboutMe[] experiencesObjs = gson.fromJson(experiencesStr, AboutMe[].class);
                    List<AboutMe> experiences = Arrays.asList(experiencesObjs);
                    // A section title row is added only when the section has entries, so an empty
                    // array yields neither a title nor rows.
                    if (experiences.size() > 0) {
                        _aboutMe = new AboutMe();
                        _aboutMe.setTitle(getActivity().getResources().getString(R.string.Experiences));
                        _aboutMe.setIsTitle(true);
                        mAboutMe.add(_aboutMe);
                    }
                    // Rows are appended after any Lives rows already in the list, which keeps the
                    // Lives, Experiences, Educations order.
                    setupViewItem(experiences);


                    String educationsStr = response.getString("Education");
                    AboutMe[] educationsObjs = gson.fromJson(educationsStr, AboutMe[].class);
                    List<AboutMe> educations = Arrays.asList(educationsObjs);
                    if (educations.size() > 0) {
                        _aboutMe = new AboutMe();
                        _aboutMe.setTitle(getActivity().getResources().getString(R.string.Educations));
                        _aboutMe.setIsTitle(true);
                        mAboutMe.add(_aboutMe);
                    }
                    setupViewItem(educations);

                    // One notification after both sections are added, so the adapter redraws once.
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is stopped; the list is left as it is.
                swipeRefreshLayout.setRefreshing(false);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // add headers <key,value>
                params.put("Accept-Charset", "UTF-8");
                // The key comes from the signed-in user stored in preferences, not from the User
                // being shown.
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };

        // The initial timeout is the default with one retry and a backoff multiplier of 1.0, so the
        // retry waits twice as long.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Starts the load chain. It empties the current list, then either geocodes the user's country
     * and postcode or goes straight to LoadUserDetail.
     */
    private void GetUserLocationBasedOnPostCode() {

        // The list being cleared is the one Refresh just installed, and it becomes this chain's
        // target.
        mAboutMe.clear();
        final ArrayList<AboutMe> target = mAboutMe;

        String countryCode = "";
        String postCode = "";
        if (User != null) {
            countryCode = User.getCountryCode();
            postCode = User.getZone();
        }

        // Both codes must be non-empty for the lookup. Otherwise only LoadUserDetail runs (when there
        // is a user).
        if (countryCode != null && !countryCode.isEmpty() && postCode != null && !postCode.isEmpty()) {

            // Only the postcode is percent-encoded, so a space becomes %20. The country code is
            // inserted as given.
            final String url = Config.APP_USER_LOCATION.replace("_COUNTRYCODE_", countryCode).replace("_POSTCODE_", Uri.encode(postCode));

            StringRequest strReq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String obj) {

                            // A newer refresh has replaced the list, so this result is discarded
                            // and the chain stops here.
                            if (target != mAboutMe) {
                                return;
                            }

                            AboutMe aboutMe = new AboutMe();

                            Gson gson = new Gson();
                            APIAddress address = gson.fromJson(obj, APIAddress.class);

                            if (address != null &&
                                address.results != null &&
                                address.results.size() > 0) {
                                for (Result result : address.results) {
                                    if (result.address_components != null &&
                                        result.address_components.size() > 0) {
                                        for (AddressComponent component : result.address_components) {
                                            if (component.types != null && component.types.size() > 0) {
                                                // A component may list several types, so one
                                                // component can set more than one field. Across all
                                                // results and components, the last match for each
                                                // field wins.
                                                for (String type : component.types) {
                                                    if (type.toLowerCase().equals("locality")) {
                                                        aboutMe.setCity(component.long_name);
                                                    } else if (type.toLowerCase().equals("administrative_area_level_1")) {
                                                        aboutMe.setStates(component.long_name);
                                                    } else if (type.toLowerCase().equals("political")) {
                                                        aboutMe.setCountry(component.long_name);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The formatted address always comes from the first result,
                                // however many are returned.
                                aboutMe.setAddress(address.results.get(0).getFormatted_address());
                            }

                            // A country alone is not enough: the Lives title and row are added
                            // only when a city or a state was found.
                            if ((aboutMe.getCity() != null && !aboutMe.getCity().isEmpty()) ||
                                    (aboutMe.getStates() != null && !aboutMe.getStates().isEmpty())) {

                                AboutMe _aboutMe = new AboutMe();
                                _aboutMe.setTitle(getActivity().getResources().getString(R.string.Lives));
                                _aboutMe.setIsTitle(true);
                                mAboutMe.add(_aboutMe);
                                mAboutMe.add(aboutMe);
                            }

                            // The detail load starts only after this response is handled, so its
                            // rows come after the Lives rows.
                            LoadUserDetail();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed lookup still moves on to the details, unless a newer refresh has
                    // replaced the list.
                    if (target == mAboutMe) {
                        LoadUserDetail();
                    }
                }
            }) {
            };

            // No headers are set on this lookup. The timeout is zero, and since each retry adds
            // timeout × multiplier, the single retry also uses zero.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            strReq.setRetryPolicy(policy);

            AppController.getInstance().addToRequestQueue(strReq);
        } else if (User != null) {
            // Without both codes the details load directly.
            LoadUserDetail();
        }
    }

    /**
     * adding items if there is no duplicate
     * by comparing the id of new item to ids of existing items
     *
     * @param items AboutMe items
     */
    private void setupViewItem(List<AboutMe> items) {
        // Example: a response holding two items with ID 7 yields one row. The inner loop also
        // scans rows added earlier in this same batch.
        for (AboutMe item : items) {
            boolean addItem = true;
            for (AboutMe existingItem : mAboutMe) {
                if (existingItem.getID() == item.getID()) {
                    addItem = false;
                    break;
                }
            }
            if (addItem) {
                this.mAboutMe.add(item);
            }
        }
    }

    /**
     * Implemented by the host activity and called at the end of every Refresh while the fragment
     * is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
