/*
 * Lists the users the signed-in user has blocked, and lets the user open one's profile or unblock
 * one after confirming. The signed-in user is read from preferences in onCreate and supplies the
 * user_id parameter and API key for both POST endpoints. Every start and every swipe replaces the
 * list and adapter and reloads. A load response is applied only if its list is still current. Row
 * positions index into mBlockUsers for ShowProfile, DeleteBlockUser and, through the confirmation
 * dialog, UnBlockUser.
 */
package com.fendato.whoreact.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.adapter.BlockUserAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockUsersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    /**
     * Backing list for mAdapter. Replacing it in Refresh marks any load still in flight as stale.
     */
    private ArrayList<Users> mBlockUsers;
    private BlockUserAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private Users mUser;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here; every request below takes its user_id and Authorization values from
        // it.
        this.mUser = AppController.getInstance().getPrefManager().getUser();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs a full reload on every start, not only the first, because onRefresh always passes
        // true. The view already exists by now, so Refresh can find the recycler view.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_block_users, container, false);

        // swipe refresh is a layout that scroll refresh
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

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

    @Override
    public void onRefresh() {
        Refresh(true);
        LoadBlockUsers();
    }

    /**
     * A new list and adapter are built on every call. They are attached only when the view has no
     * adapter yet or flag is true.
     */
    public void Refresh(boolean flag) {
        mBlockUsers = new ArrayList<>();
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        mAdapter = new BlockUserAdapter(getActivity(), BlockUsersFragment.this, mBlockUsers);
        mLayoutManager = new GridLayoutManager(getActivity(), 1);


        if ( (recyclerView.getAdapter() == null || flag) ) {
            /**
             * the recyclerview has no adapter yet or a new loading was requested:
             * reset recyclerview
             */
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }
    }

    private void LoadBlockUsers() {

        final String url = Config.API_GET_BLOCK_USER;
        // Reference snapshot used by the response handler to ignore results for a list that a
        // later Refresh has replaced.
        final ArrayList<Users> target = mBlockUsers;

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if (target != mBlockUsers) {
                            return;
                        }

                        try {

                            // The spinner stops before parsing, so it also stops when the body is
                            // not valid JSON.
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            JSONObject jObj = new JSONObject(response.toString());
                            // Appends to mBlockUsers, which the guard above has confirmed is the
                            // list that mAdapter was built with.
                            ParseUserData(jObj);

                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }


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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The only form parameter is the signed-in user's ID.
                params.put("user_id", String.valueOf(mUser.getUserID()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // add headers <key,value>
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", mUser.getAPIKey());
                return params;
            }
        };

        // Volley's default initial timeout of 2500 ms with one retry. With multiplier 1.0, the
        // retry allows 5000 ms.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void ParseUserData(JSONObject responseObj) {

        try {

            // A missing values array, or a required field missing in any entry, throws
            // JSONException. It is caught outside the loop, so users parsed before the bad entry
            // stay in the list.
            JSONArray list = responseObj.getJSONArray("values");

            for (int i = 0; i < list.length(); i++) {

                JSONObject jObj = (JSONObject) list.get(i);

                Users user = new Users();
                user.setFirstName(jObj.getString("FirstName"));
                user.setLastName(jObj.getString("LastName"));
                user.setUserID(jObj.getInt("UserID"));
                user.setCreatedDate(AppUtility.getDateTime(jObj.getString("CreatedDate")));
                user.setThanks(jObj.getInt("Thanks"));
                user.setNoThanks(jObj.getInt("NoThanks"));
                // Online arrives as a number, and any value above zero counts as online.
                user.setOnline(jObj.getInt("Online") > 0);

                // A JSON null ProfileImage is treated as an empty name.
                String profileImage = jObj.isNull("ProfileImage") ? "" : jObj.getString("ProfileImage");

                if (!jObj.isNull("SystemUserID")) {
                    user.setFacebookUserID(jObj.getString("SystemUserID"));
                }

                // Example: UserID 42 with file a.jpg gives APP_SERVER_IMAGE_URL followed by
                // 42/a.jpg. The ID folder is prepended first, then the server base.
                if (!profileImage.isEmpty()) {
                    profileImage = user.getUserID() + "/" + profileImage;
                    profileImage = Config.APP_SERVER_IMAGE_URL + profileImage;
                    user.setProfileImage(profileImage);
                } else {
                    // Without an uploaded image, the Facebook image URL is built from SystemUserID
                    // when present; otherwise no image is set.
                    if (!jObj.isNull("SystemUserID")) {
                        user.setProfileImage(Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", user.getFacebookUserID()));
                    }
                }

                mBlockUsers.add(user);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void ShowProfile(int index) {

        // index is an adapter position and must lie within mBlockUsers, or get throws
        // IndexOutOfBoundsException.
        Users user = mBlockUsers.get(index);
        Intent detailIntent = new Intent(getContext(), UserProfileActivity.class);
        detailIntent.putExtra("UserID", user.getUserID());
        detailIntent.putExtra("Name", user.getName());
        startActivity(detailIntent);
    }

    /**
     * Removes nothing itself. It puts the user's name in place of {user_name} in the confirmation
     * text and shows the dialog.
     */
    public void DeleteBlockUser(final int index) {

        Users user = mBlockUsers.get(index);
        String message = getActivity().getResources().getString(R.string.UnBlockMessage).replace("{user_name}", user.getName());
        showAlert(message, index);
    }

    private void showAlert(String message, final int index) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancel only closes the dialog, and only the UnBlock button sends the request.
        builder.setMessage(message).setCancelable(true).
                setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).
                setPositiveButton(getString(R.string.UnBlock), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UnBlockUser(index);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * index is the position captured when the dialog was built; the user at it is removed on
     * success.
     */
    private void UnBlockUser(final int index) {

        // The Users object is captured now, so success removes that object rather than whatever
        // sits at index later. If a refresh replaced the list meanwhile, the new list holds other
        // objects and remove changes nothing.
        final Users user = mBlockUsers.get(index);

        final String url = Config.API_DELETE_BLOCK_USER;

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response body is not read; any successful response removes that
                        // user's row.
                        mBlockUsers.remove(user);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the list unchanged; only the spinner is stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                // Sends both IDs: the signed-in user's and the one chosen in the dialog.
                params.put("block_user_id", String.valueOf(user.getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // add headers <key,value>
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", mUser.getAPIKey());
                return params;
            }
        };

        // Zero timeout. Each retry adds timeout × 1.0, so the single retry also uses zero.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(strReq);
    }
}
