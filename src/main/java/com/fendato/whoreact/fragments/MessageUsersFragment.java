/*
 * Shows the members of a group chat in a pull-to-refresh list and lets the user remove a member,
 * leave the chat, rename it or open the photo screen. onStart calls SetupView, which builds the
 * adapter and grid, installs the scroll listener and posts a first load. LoadUsers fills the
 * shared mGroupUsers list in one of two ways. When the room id is 0 it copies Global.MessageUsers.
 * Otherwise it pages members from the server with Volley and passes each reply through
 * parseJsonFeed. Removal and leaving go through ConfirmDialog, which calls DeleteMSGUser back on
 * its target fragment. mPage, PreviousListCount and mLoadRequests keep paging in step and stop
 * stale replies from being applied.
 */
package com.fendato.whoreact.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.UserPhotoActivity;
import com.fendato.whoreact.adapter.GroupMessageUserAccess;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ******************************************
// Before use, SetConstruction needs a group id, group name and group user count.
// ******************************************

public class MessageUsersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GroupMessageUserAccess.MSGGroupUsersAdapterListener, View.OnClickListener  {

    /**
     * A value of 0 means there is no server room, so LoadUsers copies the global user list instead
     * of sending a request.
     */
    private int mChatRoomID = 0;
    /**
     * Written into the title label after each accepted load and used to prefill the rename box.
     * UpdateChatRoomName changes it before the server answers.
     */
    private String mRoomName = "";

    /**
     * The same list object is handed to the adapter in SetupView. The code only clears, adds to or
     * removes from it, and then calls notifyDataSetChanged.
     */
    private ArrayList<Users> mGroupUsers;
    private GroupMessageUserAccess mListAdapter;
    private GridLayoutManager mLayoutManager;
    private PeopleFragment.OnFragmentInteractionListener mListener;
    /**
     * Refreshed in onStart. DeleteMSGUser uses its id when the position is negative, which is the
     * leave-chat case.
     */
    private Users mUser;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Zero-based page number sent with each server load. It is reset to 0 on refresh and advanced
     * once for each accepted reply.
     */
    int mPage = 0;
    /**
     * Read once in onCreate. It supplies the user id parameter and the Authorization header for
     * every request here.
     */
    private Users myUser;
    /**
     * Item count at which the last scroll-triggered load fired. Reaching the bottom again with the
     * same count sends nothing. For example, with 30 rows shown, the first scroll to the end
     * requests a page and stores 30. Later scroll events at 30 rows do nothing until the list
     * grows.
     */
    private int PreviousListCount = 0;
    /**
     * Tag counter for server loads. Each request captures the value it incremented, and only the
     * reply carrying the latest value is used.
     */
    private int mLoadRequests = 0;

    private TextView textViewParticipants;
    private ImageButton imageButtonLeaveChat;
    private TextView textViewLeaveChat;
    private TextView textViewNameGroupChat;
    private ImageButton imageButtonNameGroupChat;
    private TextView textviewPhoto;
    private ImageButton imageButtonPhoto;
    /**
     * Only set by SetConstruction, so the participant label shows the count passed there rather
     * than the size of the loaded list.
     */
    private int mNumberOfUsers = 0;

    /**
     * Only stores the values and triggers no load. The id and name are read later, when the next
     * request is built and when its reply arrives.
     */
    public  void SetConstruction( int chatRoomid, String roomname, int numberofusers ) {
        mChatRoomID = chatRoomid;
        mRoomName = roomname;
        mNumberOfUsers = numberofusers;
    }

    @Override
    public void onDeleteButtonClicked(int position) {

        // The dialog is shown with this fragment as its target so ConfirmDialog can call
        // DeleteMSGUser back. The position travels in the dialog's arguments, and -1 means leave
        // the chat.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager != null) {
            final ConfirmDialog dialog = ConfirmDialog.newInstance(position);
            dialog.setTargetFragment(this, 0);
            dialog.show(fragmentManager, "fragment_add");
        }
    }

    /**
     * Opens UserPhotoActivity with the stored user, option 1 and the room id as extras. What
     * option 1 selects is decided by that activity.
     */
    private void LaunchFile() {
        Intent userPhoto = new Intent(getActivity(), UserPhotoActivity.class);
        userPhoto.putExtra("User", AppController.getInstance().getPrefManager().getUser());
        userPhoto.putExtra("Option", 1);
        userPhoto.putExtra("ChatRoomID", mChatRoomID);
        startActivity(userPhoto);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view, so SetupView and every load
        // reuse this list across view recreation.
        mGroupUsers = new ArrayList<Users>();
        myUser = AppController.getInstance().getPrefManager().getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View rootView = inflater.inflate(R.layout.fragment_message_users, container, false);

        // Views are looked up once here. SetupView looks up the swipe layout and recycler view
        // again only if these fields are null.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        textViewParticipants = (TextView) rootView.findViewById(R.id.textViewParticipants);
        imageButtonLeaveChat = (ImageButton) rootView.findViewById(R.id.imageButtonLeaveChat);
        textViewLeaveChat = (TextView)rootView.findViewById(R.id.textViewLeaveChat);
        textViewNameGroupChat = (TextView)rootView.findViewById(R.id.textViewNameGroupChat);
        imageButtonNameGroupChat = (ImageButton) rootView.findViewById(R.id.imageButtonNameGroupChat);
        textviewPhoto = (TextView)rootView.findViewById(R.id.textViewPhoto);
        imageButtonPhoto = (ImageButton) rootView.findViewById(R.id.imageButtonPhoto);

        return rootView;

    }

    /**
     * Runs at every onStart and every refresh. Each call builds a fresh adapter and layout manager
     * and posts a load that clears the list and starts again at page 0.
     */
    public void SetupView(){
        mListAdapter = new GroupMessageUserAccess(this.getActivity(), this, mGroupUsers, this);
        mLayoutManager = new GridLayoutManager(this.getActivity(), 1);

        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.swipe_refresh_layout);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // Posting defers the work until the swipe layout has been laid out, so the refresh
            // spinner can show. The load then runs on the UI thread.
            mSwipeRefreshLayout.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                            mPage = 0;
                            mGroupUsers.clear();
                            LoadUsers();
                        }
                    }
            );
        }
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) this.getView().findViewById(R.id.recycler_view);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mListAdapter);

        // SetupView runs repeatedly. Without clearing, each call would add one more listener, and
        // a single scroll would fire several loads.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount(); // how many items are visible
                int itemCount = mLayoutManager.getItemCount(); // how many items are in the list (total)
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition(); // the top of the list
                // count is one past the last visible position, so it equals itemCount when the
                // last row is on screen. For example, with the first visible row at 20, 10 rows
                // visible and 30 rows in the list, 30 == 30 triggers the next page.
                int count = pastVisibleItems + visibleItemCount;
                // Pull-to-refresh is enabled only while the first row is at the top. Pulling down
                // mid-list therefore scrolls instead of reloading.
                mSwipeRefreshLayout.setEnabled(pastVisibleItems == 0);
                if (count == itemCount) {
                    if ( itemCount != PreviousListCount ){
                        LoadUsers();
                        PreviousListCount = itemCount;
                    }
                }
            }
        });

        // The title label itself gets no click listener; renaming starts only from its image
        // button.
        imageButtonLeaveChat.setOnClickListener(this);
        textViewLeaveChat.setOnClickListener(this);
        imageButtonNameGroupChat.setOnClickListener(this);
        textviewPhoto.setOnClickListener(this);
        imageButtonPhoto.setOnClickListener(this);
    }

    /**
     * Both leave controls pass -1, so the dialog shows the leave wording and DeleteMSGUser acts on
     * the current user.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonLeaveChat:
            case R.id.textViewLeaveChat:
                onDeleteButtonClicked(-1);
                break;
            case R.id.imageButtonNameGroupChat:
                EditGroupChatName();
                break;
            case R.id.imageButtonPhoto:
            case R.id.textViewPhoto:
                LaunchFile();
                break;
        }
    }

    /**
     * Shows a centred popup prefilled with the current room name. OK trims the input, and an empty
     * result keeps the popup open with a field error.
     */
    private void EditGroupChatName(){
        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.rename_group_chat,null);

        /*
            public PopupWindow (View contentView, int width, int height)
                Create a new non focusable popup window which can display the contentView.
                The dimension of the window must be passed to this constructor.

                The popup does not provide any background. This should be handled by
                the content view.

            Parameters
                contentView : the popup's content
                width : the popup's width
                height : the popup's height
        */
        // Initialize a new instance of popup window
        final PopupWindow popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        Button buttonCancel = (Button)customView.findViewById(R.id.buttonCancel);
        Button buttonOK = (Button)customView.findViewById(R.id.buttonOK);
        final EditText editTextRename = (EditText)customView.findViewById(R.id.editTextRename);

        editTextRename.setText( mRoomName );

        // The popup must be shown first: only once it is attached does its root view carry window
        // layout parameters that can be changed.
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        View container = popupWindow.getContentView().getRootView();
        if (container != null) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            // The flags are assigned rather than combined, so FLAG_DIM_BEHIND is the only flag on
            // the popup window. A dimAmount of 0.3 darkens the screen behind lightly, on a scale
            // from 0 (none) to 1 (black).
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            if (wm != null) {
                wm.updateViewLayout(container, p);
            }
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are removed, so an input of only spaces counts as empty.
                String NewTitle = editTextRename.getText().toString().trim();

                if ( NewTitle.isEmpty() ) {
                    editTextRename.setError(getString(R.string.error_field_required));
                } else {
                    // The label is updated before the server replies. If the rename request
                    // fails, its error listener puts the previous name back.
                    textViewNameGroupChat.setText( NewTitle );
                    UpdateChatRoomName(NewTitle);
                    popupWindow.dismiss();
                }

            }
        });

        // Focus is turned on after showing and applied with update(). This lets the EditText take
        // keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.update();

    }

    @Override
    public void onStart() {
        super.onStart();
        mUser = AppController.getInstance().getPrefManager().getUser();

        SetupView();
    }

    /**
     * Updates the name before the server answers. The error listener restores the old name only if
     * no later rename has replaced it. For example, after renaming A to B and then B to C, a late
     * failure of the B request finds mRoomName equal to C, so it changes nothing.
     */
    private void UpdateChatRoomName(final String value) {
        final String previousName = mRoomName;
        mRoomName = value;
        // A successful reply needs no handling, since the label and field already hold the new
        // name.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config.APP_UPDATE_CHATROOM_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (value.equals(mRoomName)) {
                    mRoomName = previousName;
                    textViewNameGroupChat.setText( previousName );
                }
            }
        }) {

            /**
             * Send user id, chat room id and the new chat room name
             */
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                // The caller's own id is sent together with the room id and the trimmed new name.
                params.put("user_id", String.valueOf(myUser.getUserID()));
                params.put("chat_room_id", String.valueOf(mChatRoomID));
                params.put("chat_room_name", value);

                return params;
            }

            /**
             * Passing some request headers * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", myUser.getAPIKey());

                return headers;
            }

        };

        // Retry on times out.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Resets the page and the bottom-of-list guard and empties the list. SetupView then rebuilds
     * the adapter and posts a fresh load of page 0.
     */
    @Override
    public void onRefresh() {
        ///////////////////////////////
        // swipe refresh; reload from the first page
        //////////////////////////////
        mPage = 0;
        PreviousListCount = 0;
        mGroupUsers.clear();
        SetupView();

    }

    /**
     * Either copies the global list (room id 0) or requests the next page from the server. The
     * server path appends the reply's rows to mGroupUsers.
     */
    private void LoadUsers() {

        // This path replaces the list on every call, including scroll-triggered ones, so it never
        // pages.
        if (mChatRoomID == 0) {

            mGroupUsers.clear();

            // Use the current users without having to load from the servers.
            if (Global.MessageUsers != null) {
                for (Users user : Global.MessageUsers) {
                    mGroupUsers.add(user);
                }
            }

            mListAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);

        } else {

            // Only the answer to the latest request is used: one sent before a refresh would add
            // its users to the new list and move the page on.
            final int request = ++mLoadRequests;
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    Config.APP_MSG_GROUP_USERS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply from an earlier request, for example one sent before a refresh, is
                    // dropped here without touching the list, page or labels.
                    if (request != mLoadRequests)
                        return;

                    try {

                        // Hide the loading dialogue
                        textViewNameGroupChat.setText( mRoomName );
                        // The label joins the count passed to SetConstruction with the localized
                        // word for participants.
                        textViewParticipants.setText( mNumberOfUsers + " " + textViewParticipants.getResources().getString(R.string.Participants));
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The page advances before parsing, so a reply whose body fails to parse
                        // still moves the next request on by one page.
                        mPage = mPage + 1;

                        // PS: have to close this before it parses, otherwise it would close while its still parsing
                        JSONObject jObj = new JSONObject(response.toString());

                        // The adapter is notified only when parseJsonFeed reports that the list
                        // was read.
                        if ( parseJsonFeed( jObj ) ){
                            mListAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The refresh spinner is stopped whether or not cached data is found.
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    // Fall back to the cached response.
                    Cache cache = AppController.getInstance().getRequestQueue().getCache();
                    // The cache is looked up by the request URL. Cached rows are used only when
                    // nothing is loaded yet, so they are never appended after live pages.
                    Cache.Entry entry = cache.get(Config.APP_MSG_GROUP_USERS);
                    if (entry != null && mGroupUsers.isEmpty()) {
                        try {
                            // The cached bytes are decoded as UTF-8 before parsing.
                            String data = new String(entry.data, "UTF-8");
                            try {
                                JSONObject jObj = new JSONObject(data);
                                if ( parseJsonFeed( jObj ) ){
                                    mListAdapter.notifyDataSetChanged();
                                }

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
                 * Passing some request headers * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Charset", "UTF-8");
                    headers.put("Authorization", myUser.getAPIKey());

                    return headers;
                }

                /**
                 * Passing some request Params * */
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("user_id", String.valueOf(myUser.getUserID()));
                    postParams.put("chat_room_id", String.valueOf(mChatRoomID));
                    // The page number is read when Volley builds the request body, not when the
                    // request object is created.
                    postParams.put("page", String.valueOf(mPage));
                    // 30 rows per page. Once the first page of 30 is shown, scrolling to row 30
                    // asks for page 1.
                    int mPageSize = 30;
                    postParams.put("page_size", String.valueOf(mPageSize));
                    return postParams;
                }
            };

            // Retry on times out.
            strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);

        }

    }

    /**
     * Reads the "value" array and appends one Users per entry, placing the current user at the
     * front. Returns true if at least one row was added, or if the array exists but an entry
     * failed partway; rows read before the failure stay in the list. An empty array or a missing
     * key returns false.
     */
    private boolean parseJsonFeed(JSONObject response) {

        boolean bParsed = false;
        JSONArray jArray = null;
        try {

            jArray = response.getJSONArray("value");
            for (int i = 0; i < jArray.length(); i++) {

                JSONObject jObj = (JSONObject) jArray.get(i);
                Users user = new Users();
                user.setUserID(jObj.getInt("UserID"));
                user.setFirstName(jObj.getString("FirstName"));
                user.setLastName(jObj.getString("LastName"));
                String ProfileImage = "";
                // A JSON null profile image is treated like an empty one, and such users get no
                // image URL.
                if (!jObj.isNull("ProfileImage")) {
                    ProfileImage = jObj.getString("ProfileImage");
                }
                // The image URL is the image base, then the user id, a slash and the file name.
                // For id 42 and file a.jpg this gives the base followed by 42/a.jpg.
                if (!ProfileImage.isEmpty() && !ProfileImage.equals("")) {
                    // Profile Image = URL Base + User ID + File Name
                    String imgurl = String.valueOf(user
                            .getUserID())
                            + "/";
                    user.setProfileImage(Config.APP_SERVER_IMAGE_URL + imgurl
                            + ProfileImage);
                }

                // The room name, owner id and thanks counts are copied onto each member row.
                user.setChatRoomName( jObj.getString("Name") );
                user.setChatRoomOwnerID( jObj.getInt("UserOwner") );
                user.setThanks( jObj.getInt("Thanks") );
                user.setNoThanks( jObj.getInt("NoThanks") );

                // The current user is inserted at index 0 on whichever page it arrives, so it
                // heads the whole list.
                if (myUser.getUserID() == user.getUserID())
                    mGroupUsers.add(0, user);
                else
                    mGroupUsers.add(user);
                bParsed = true;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A bad entry inside the list still counts as parsed; only a missing list does not.
            bParsed = jArray != null;
        }

        return bParsed;
    }

    /**
     * Removes the member at position or, for a negative position, the current user, which leaves
     * the chat. The id is captured before the request so that list changes made meanwhile do not
     * change who is removed.
     */
    public void DeleteMSGUser(final int position) {

        int UserID = mUser.getUserID();
        if (position >= 0) {
            // position must be a valid index into mGroupUsers at the time of the call.
            UserID = mGroupUsers.get(position).getUserID();
        }

        final int finalUserId = UserID;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config.APP_MSG_GROUP_USER_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // The reply must contain a boolean "error". If the key is missing, a
                    // JSONException is thrown and the list is left unchanged.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // On success a member is removed by id rather than by index, because the
                        // list may have changed since the dialog opened. Leaving removes nothing
                        // locally and only notifies the adapter.
                        if (position >= 0) {
                            for (int i = 0; i < mGroupUsers.size(); i++) {
                                if (mGroupUsers.get(i).getUserID() == finalUserId) {
                                    mGroupUsers.remove(i);
                                    break;
                                }
                            }
                        }
                        mListAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time the error arrives, and then no toast is
                // shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
                }
            }

        }) {

            /**
             * Passing some request params * */
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();

                // user_id here is the member being removed, not the caller. The caller is
                // identified only by the Authorization header.
                params.put("user_id", String.valueOf(finalUserId));
                params.put("chat_room_id", String.valueOf(mChatRoomID));

                return params;
            }

            /**
             * Passing some request headers * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", myUser.getAPIKey());

                return headers;
            }

        };

        // Retry on times out.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    ////////////////////
    // Confirm removing a user or leaving the chat
    ///////////////////
    public static class ConfirmDialog extends DialogFragment {
        /**
         * The position is kept in the arguments bundle so it survives recreation of the dialog.
         */
        public static ConfirmDialog newInstance(int position) {
            ConfirmDialog frag = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("position", position);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A negative value, -1 from the leave controls, selects the leave-chat wording.
            int position = getArguments().getInt("position");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The two branches differ only in message and button label. Both confirm by calling
            // DeleteMSGUser with the same position.
            if (position >= 0) {
                builder.setMessage(R.string.AreYouSureYouWantToDelele)
                        .setPositiveButton(R.string.Delete,
                                new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int id) {
                                        // If the target is missing or is not this fragment type,
                                        // the check fails and confirming does nothing.
                                        if ( getTargetFragment() instanceof MessageUsersFragment) {
                                            ((MessageUsersFragment)getTargetFragment()).DeleteMSGUser(position);
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(R.string.Cancel,
                                new DialogInterface.OnClickListener() {
                                    // The negative button needs no code, since the alert dialog
                                    // closes itself when a button is pressed.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Do nothing
                                    }
                                }
                        );
            } else {
                builder.setMessage(R.string.AreYouSureYouWantToLeaveChat)
                        .setPositiveButton(R.string.LeaveChat,
                                new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int id) {
                                        if ( getTargetFragment() instanceof MessageUsersFragment) {
                                            ((MessageUsersFragment)getTargetFragment()).DeleteMSGUser(position);
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(R.string.Cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Do nothing
                                    }
                                }
                        );
            }

            // Create the AlertDialog object and return it
            return builder.create();

        }
    }

}
