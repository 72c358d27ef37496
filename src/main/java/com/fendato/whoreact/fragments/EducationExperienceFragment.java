/*
 * Lists either the work experience or the education entries of the logged-in user in a one-column
 * grid, chosen by APIOption. On view creation a posted runnable starts the refresh spinner and the
 * first load, and onStart builds the adapter through Refresh and adds a scroll listener that loads
 * again once the last item comes into view. LoadUserDetail fetches the list, parses the
 * "Experience" or "Education" array with Gson and merges entries whose ID is not yet present into
 * mExperience, the list the adapter shares. ItemSelected records a chosen entry and informs the
 * host activity. Delete opens ConfirmDialog, whose positive button calls back
 * ConfirmDialogDoPositiveClick to post the deletion and reload the list when the reply carries no
 * error.
 */
package com.fendato.whoreact.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.fendato.whoreact.adapter.ExperienceAdapter;
import com.fendato.whoreact.model.Experience;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationExperienceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private OnFragmentInteractionListener mListener;

    /**
     * Backing list shared with mAdapter; Refresh(true) replaces both together.
     */
    private ArrayList<Experience> mExperience;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private ExperienceAdapter mAdapter;

    private GridLayoutManager mLayoutManager;
    private int mPage = 0;
    /**
     * Item count at the moment the last scroll-triggered load fired, so reaching the end again at
     * the same count sends nothing.
     */
    private int PreviousListCount = 0;
    /**
     * Bumped by each LoadUserDetail call, letting a reply recognise itself as outdated.
     */
    private int mLoadRequests = 0;

    // 1 = Experience, 2 = Education
    private int APIOption = 0;
    private boolean mIsItemSelected = false;
    private Experience mExp;

    /**
     * Must be called before the first load; it picks the URLs, the JSON key and the adapter's
     * mode.
     */
    public void SetUpDefaultValue(int mValue) {
        APIOption = mValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_education_experience, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        // The first load starts from page 0, just as a manual refresh does.
                        mPage = 0;
                        LoadUserDetail();
                    }
                }
        );

        return view;
    }

    @Override
    public void onRefresh() {
        // Refresh(true) swaps in a new empty list and adapter, so the reload fills a fresh list
        // instead of merging into the old one.
        mPage = 0;
        Refresh(true);
        LoadUserDetail();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast throws ClassCastException if the host activity does not implement the listener.
        mListener = (EducationExperienceFragment.OnFragmentInteractionListener) getActivity();

        // Without force, the adapter is built only when the RecyclerView has none, so a restart
        // keeps the loaded entries.
        Refresh(false);

        // Clearing first stops repeated onStart calls from stacking several scroll listeners.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                // Swipe refresh
                swipeRefreshLayout.setEnabled(firstVisibleItemPosition == 0);

                // For example 10 items with 4 visible from position 6 gives 4 + 6 == 10, so a load
                // fires and PreviousListCount becomes 10, blocking another until the count
                // changes.
                if((visibleItemCount + firstVisibleItemPosition) == totalItemCount && totalItemCount != PreviousListCount) {
                    LoadUserDetail();
                    PreviousListCount = totalItemCount;
                }
            }
        });
    }

    public void Refresh(boolean IsForce) {
        // Needs getView(), so this works only after onCreateView has returned a view.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        if (recyclerView.getAdapter() == null || IsForce) {
            mExperience = new ArrayList<Experience>();
            mAdapter = new ExperienceAdapter(getActivity(), this, mExperience, APIOption);
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }

        // The host activity is told after every rebuild so it can update its own state.
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    private void LoadUserDetail() {

        // Any APIOption other than 1 or 2 leaves the URL empty.
        String URL = "";

        if (APIOption == 1) {
            // The "_ID_" placeholder in the configured URL is replaced with the logged-in user's
            // ID.
            URL = Config.APP_EXPERIENCE.replace("_ID_", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
        } else if (APIOption == 2) {
            URL = Config.APP_EDUCATION.replace("_ID_", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
        }

        // Only the answer to the latest request is used: an earlier one, answered before an entry
        // was edited, would fill the new list with the old entry and the new one would be skipped.
        final int request = ++mLoadRequests;
        StringRequest strRspInfo = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (request != mLoadRequests)
                            return;
                        try {

                            // The spinner is stopped before parsing, so it also stops when the
                            // JSON turns out bad.
                            swipeRefreshLayout.setRefreshing(false);

                            mPage++;

                            JSONObject jObj = new JSONObject(response.toString());
                            String sExperience;

                            if (APIOption == 1) {
                                // The reply key follows APIOption; every value other than 1 reads
                                // "Education".
                                sExperience = jObj.getString("Experience");
                            } else {
                                sExperience = jObj.getString("Education");
                            }
                            Experience[] resExperience = new Gson().fromJson(sExperience, Experience[].class);

                            List<Experience> exp = Arrays.asList(resExperience);
                            // Merged rather than appended, so entries already listed are not
                            // doubled by a repeated load.
                            setupViewItem(exp);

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

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }

        };

        // Send Request
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRspInfo.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strRspInfo);
    }
    /**
     * Adds only entries whose ID is not already in mExperience; with IDs {3, 5} present and {5, 7}
     * received, only 7 is added. Entries added earlier in the same loop count as present too.
     */
    private void setupViewItem(List<Experience> sExp)
    {
        for (Experience objE: sExp) {
            boolean NotExist = true;
            for (Experience objExp : mExperience) {
                if (objExp.getID() == objE.getID()) {
                    // Reference already there, skip
                    NotExist = false;
                    break;
                }
            }

            if (NotExist)
                mExperience.add(objE);
        }
    }

    public Experience getExperience() {
        return mExp;
    }

    public boolean IsItemSelected() { return mIsItemSelected; }

    /**
     * Position indexes mExperience; the adapter is redrawn and the host informed so both can
     * reflect the selection.
     */
    public void ItemSelected(int Position) {
        mIsItemSelected = true;
        mExp = this.mExperience.get(Position);

        mAdapter.notifyDataSetChanged();

        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    /**
     * The position goes into the dialog's arguments, and the target fragment lets the dialog call
     * back here.
     */
    public void Delete(int obj) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm != null) {
            ConfirmDialog fragment = new ConfirmDialog();
            final ConfirmDialog dialog = ConfirmDialog.newInstance(obj);
            dialog.setTargetFragment(EducationExperienceFragment.this, 0);

            dialog.show(fm, "fragment_add");

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Position is resolved against mExperience when the button is pressed, and its entry ID fills
     * the "_ID_" placeholder.
     */
    public void ConfirmDialogDoPositiveClick(int Position) {

        String URL = "";

        if (APIOption == 1) {
            URL = Config.APP_EXPERIENCE_ID.replace("_ID_", String.valueOf(this.mExperience.get(Position).getID()));
        } else if (APIOption == 2) {
            URL = Config.APP_EDUCATION_ID.replace("_ID_", String.valueOf(this.mExperience.get(Position).getID()));
        }

        StringRequest strRspInfo = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // The list is reloaded only when the reply's "error" flag is false; a
                            // true flag shows nothing.
                            boolean error = jObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {
                                // Refresh Activity
                                onRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The activity can be gone by the time the error arrives, so the toast is shown
                // only while attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }

        };

        // Send Request
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRspInfo.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strRspInfo);
    }

    /**
     * Static nested so the framework can recreate it; the position it acts on is kept in its
     * arguments.
     */
    public static class ConfirmDialog extends DialogFragment {

        public static ConfirmDialog newInstance(int num) {

            ConfirmDialog f = new ConfirmDialog();

            Bundle args = new Bundle();
            args.putInt("Position", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read from the arguments, so the value survives the dialog being recreated.
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ConfirmDialog.this.positiveClick(Position);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }

        private void positiveClick(int position) {
            try {
                // Call back function
                if (getTargetFragment() instanceof EducationExperienceFragment) {
                    final EducationExperienceFragment targetFragment = (EducationExperienceFragment) getTargetFragment();
                    targetFragment.ConfirmDialogDoPositiveClick(position);
                }
            } catch (ClassCastException e) {
                // Target Fragment could not be found, give up and cascade the Exception
                final String logTag = getClass().getSimpleName();
                Log.e(logTag, "Callback of this class must be implemented by target fragment!", e);
                throw e;
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
