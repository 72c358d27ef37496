/*
 * Screen that fetches the signed-in user's chat rooms from the server with Volley, parses the JSON
 * reply into ChatRoom rows shown through MessageAdapter, and swaps to a PhotoFragment when the
 * second tab is picked. The list is reloaded on resume, on pull-to-refresh, on a chat-room push
 * broadcast received while resumed, and from the offline snackbar's Retry action. Long-pressing a
 * row opens a popup whose choice goes to ConfirmDialog, which finds the room again by id and calls
 * RemoveChatRoom; a successful server reply then drops the row. Every request is tagged with
 * API_TAG so onStop can cancel those still pending, and each one carries mUser's id and API key,
 * read once in onCreate.
 */
package com.fendato.whoreact.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.MessageAdapter;
import com.fendato.whoreact.fragments.PhotoFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ChatRoom;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.SimpleDividerItemDecoration;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's conversations, newest first (tab 0), and the files sent in them (tab 1, PhotoFragment option 1).
 */
public class MessageActivity extends AppCompatActivity implements MessageAdapter.MessageAdapterListener, PhotoFragment.OnFragmentInteractionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag on every request this screen queues; onStop cancels all requests with it, so Volley
     * delivers no callbacks for them once the screen has stopped.
     */
    public static final String API_TAG = "MessageActivity";
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the PhotoFragment; it is visible only while tab 1 is selected and always alternates
     * with swipeRefreshLayout.
     */
    private View fragmentContainer;
    /**
     * Passed to MessageAdapter in onCreate and never reassigned, so parseChatRooms and
     * RemoveChatRoom change it in place and then call notifyDataSetChanged.
     */
    private ArrayList<ChatRoom> chatRoomArrayList = new ArrayList<>();
    private MessageAdapter mAdapter;
    /**
     * Read once in onCreate; its user id builds the request URLs and parameters, and its API key
     * is the Authorization header of every request.
     */
    private Users mUser;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so pushes reload
     * the list only while the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The current-activity name in Global is set here and again in every onResume, so it is
        // right after returning from another screen.
        Global.setCurrentActivityName("Message");
        setTitle(R.string.Messages);
        mUser = AppController.getInstance().getPrefManager().getUser();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow is handled in onOptionsItemSelected, where it acts as the back
        // button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        recyclerView = findViewById(R.id.recycler_view);
        // The activity is both the context and the listener, so row taps and long presses come
        // back to onMessageRowClicked and onRowLongClicked.
        mAdapter = new MessageAdapter(this, chatRoomArrayList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Messages));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Files));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only two tabs exist, so position 1 (Files) shows the fragment and position 0
                // brings back the conversation list.
                ShowFiles(tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        //A chat message for any room while this screen is open reloads the list
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only chat-room pushes reload the list; pushes of any other type are ignored.
                if (intent.getAction().equals(Config.PUSH_NOTIFICATION) && intent.getIntExtra("type", 0) == Config.PUSH_TYPE_CHATROOM) {
                    LoadChatRooms();
                }
            }
        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the saved language applies to every string
        // loaded afterwards, the title included; a null or empty setting keeps the device locale.
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (!TextUtils.isEmpty(language))
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("Message");
        // Paired with the unregister in onPause; since onResume always comes before onPause, every
        // unregister has a matching registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Config.PUSH_NOTIFICATION));
        //Counts and last messages change while a chat is open, so the list is read again on every return
        swipeRefreshLayout.setRefreshing(true);
        LoadChatRooms();
        // When the saved flag says offline, UpdateUserOnline("1") is called and the flag is set,
        // so later resumes skip the call until the flag is false again.
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the list load and any pending hide or delete, so a removal still in flight when
        // the user leaves does not drop its row locally.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(API_TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tab 1 shows the files of every conversation; the fragment is added the first time.
     */
    private void ShowFiles(boolean show) {
        if (show) {
            FragmentManager fm = getSupportFragmentManager();
            // The fragment is added only when the container is empty, so later tab switches just
            // change visibility and the same PhotoFragment keeps its state.
            if (fm.findFragmentById(R.id.fragmentContainer) == null) {
                fm.beginTransaction().add(R.id.fragmentContainer, PhotoFragment.newInstance(mUser, 1)).commit();
            }
            fragmentContainer.setVisibility(View.VISIBLE);
            // GONE hides both the list and the pull-to-refresh gesture while files are shown.
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            fragmentContainer.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // The pull gesture already shows the spinner, so unlike onResume no setRefreshing(true) is
        // needed here.
        LoadChatRooms();
    }

    /**
     * Load the user's conversations, newest first.
     */
    private void LoadChatRooms() {
        // The URL template's "_ID_" is replaced by the user id; for user 42 every "_ID_" becomes
        // "42".
        String sURL = Config.APP_CHAT_ROOM.replace("_ID_", String.valueOf(mUser.getUserID()));
        StringRequest strReq = new StringRequest(Request.Method.GET, sURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner stops before parsing, so it also stops when the reply is malformed
                // or flags an error.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    // When "error" is true the old list stays and no message is shown; a reply
                    // without "error" throws JSONException, which is only logged.
                    if (!obj.getBoolean("error")) {
                        parseChatRooms(obj.getJSONArray("ChatRooms"));
                        // The adapter is told about the change only after the whole array has been
                        // parsed.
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
                // The snackbar appears only when the device is offline; a server failure while
                // online shows nothing.
                DisplayConnectionMessage();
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
        // Default timeout with one retry; Volley adds timeout times multiplier to the timeout on
        // each retry, so with 1 the second attempt waits twice as long.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * One row per room. The name is the other member's full name, or the first two first names when there are more;
     * the user count is the number of the other members, so the adapter adds " +N" beyond two.
     */
    private void parseChatRooms(JSONArray rooms) throws JSONException {
        // Clearing first makes each load replace the rows instead of appending to them.
        chatRoomArrayList.clear();
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject obj = rooms.getJSONObject(i);
            ChatRoom chatRoom = new ChatRoom();
            chatRoom.setId(obj.getString("ChatRoomID"));
            // A null room name becomes "", which onMessageRowClicked takes as the cue to build the
            // title from member names.
            chatRoom.setChatRoomName(obj.isNull("ChatRoomName") ? "" : obj.getString("ChatRoomName"));
            chatRoom.setLastMessage(obj.isNull("LastMessage") ? "" : obj.getString("LastMessage"));
            // TimeStamp, UnreadCount and MessageUserID are required; a missing one throws, ending
            // the parse in LoadChatRooms's catch without notifying the adapter.
            chatRoom.setTimestamp(obj.getString("TimeStamp"));
            chatRoom.setUnreadCount(obj.getInt("UnreadCount"));
            chatRoom.setMessageUserID(obj.getInt("MessageUserID"));
            String image = obj.isNull("MessageImage") ? "" : obj.getString("MessageImage");
            if (!image.isEmpty()) {
                // A file name is joined under the sender's folder; for sender 7 and "a.jpg" this
                // gives APP_SERVER_IMAGE_URL + "7/a.jpg". An empty name stays empty.
                image = Config.APP_SERVER_IMAGE_URL + chatRoom.getMessageUserID() + "/" + image;
            }
            chatRoom.setMessageImage(image);

            JSONArray users = obj.getJSONArray("Users");
            chatRoom.setUserCount(users.length());
            String name = "";
            String userIDs = "";
            for (int j = 0; j < users.length(); j++) {
                JSONObject user = users.getJSONObject(j);
                int userID = user.getInt("UserID");
                // Builds a comma-separated id list; members 5 and 9 give "5,9", later sent to the
                // chat screen as to_user_id.
                userIDs += (j > 0 ? "," : "") + userID;
                String profileImage = user.isNull("ProfileImage") ? "" : user.getString("ProfileImage");
                if (!profileImage.isEmpty()) {
                    profileImage = Config.APP_SERVER_IMAGE_URL + userID + "/" + profileImage;
                }
                String facebookUserID = user.isNull("FacebookUserID") ? "" : user.getString("FacebookUserID");
                if (j == 0) {
                    // Traced: one member Ann Lee gives "Ann Lee"; members Ann, Bob and Cy give
                    // "Ann", then ", Bob" at j == 1, so "Ann, Bob". The thanks counts come from
                    // the first member only.
                    name = users.length() > 1 ? user.getString("FirstName") : user.getString("FirstName") + " " + user.getString("LastName");
                    chatRoom.setUserProfileImage(profileImage);
                    chatRoom.setFacebookUserID(facebookUserID);
                    chatRoom.setUserThanks(user.getInt("Thanks"));
                    chatRoom.setUserNoThanks(user.getInt("NoThanks"));
                } else if (j == 1) {
                    name += ", " + user.getString("FirstName");
                    chatRoom.setUserProfileImage2(profileImage);
                    chatRoom.setFacebookUserID2(facebookUserID);
                } else if (j == 2) {
                    chatRoom.setUserProfileImage3(profileImage);
                    chatRoom.setFacebookUserID3(facebookUserID);
                }
            }
            chatRoom.setName(name);
            chatRoom.setUserID(userIDs);
            chatRoomArrayList.add(chatRoom);
        }
    }

    @Override
    public void onMessageRowClicked(int position) {
        ChatRoom chatRoom = chatRoomArrayList.get(position);
        // A room name from the server wins; otherwise the title is built from member names, so
        // "Ann, Bob" with a user count of 4 becomes "Ann, Bob +2".
        String name = chatRoom.getChatRoomName();
        if (name.isEmpty()) {
            name = chatRoom.getName();
            if (chatRoom.getUserCount() > 2) name += " +" + (chatRoom.getUserCount() - 2);
        }
        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("chat_room_id", chatRoom.getId());
        intent.putExtra("name", name);
        intent.putExtra("to_user_id", chatRoom.getUserID());
        startActivity(intent);
    }

    @Override
    public void onRowLongClicked(final int position, View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_chat_room_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item other than action_hide means delete. The room id is passed instead
                // of the position, because the list may be reloaded while the dialog is open.
                ConfirmDialog dialog = ConfirmDialog.newInstance(chatRoomArrayList.get(position).getId(), item.getItemId() == R.id.action_hide);
                dialog.show(getSupportFragmentManager(), "fragment_add");
                return true;
            }
        });
        popup.show();
    }

    /**
     * Confirm hiding a conversation or deleting its messages.
     */
    public static class ConfirmDialog extends DialogFragment {

        public static ConfirmDialog newInstance(String chatRoomId, boolean hide) {
            ConfirmDialog f = new ConfirmDialog();
            Bundle args = new Bundle();
            // Arguments go in the fragment's Bundle so they survive the dialog being recreated,
            // for example on rotation.
            args.putString("chat_room_id", chatRoomId);
            args.putBoolean("hide", hide);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final boolean hide = getArguments().getBoolean("hide");
            final String chatRoomId = getArguments().getString("chat_room_id");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message is the same for hide and delete; only the positive button's label
            // differs.
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(hide ? R.string.Hide : R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The cast requires the dialog to be shown from a MessageActivity, as
                            // onRowLongClicked does.
                            MessageActivity activity = (MessageActivity) getActivity();
                            // The position is looked up again at confirm time; -1 means the room
                            // is no longer listed, so nothing is sent.
                            int current = activity.findChatRoomPosition(chatRoomId);
                            if (current >= 0) activity.RemoveChatRoom(current, hide);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Linear search by room id with null-safe TextUtils.equals; returns the first match or -1 when
     * none is found.
     */
    private int findChatRoomPosition(String chatRoomId) {
        for (int i = 0; i < chatRoomArrayList.size(); i++) {
            if (TextUtils.equals(chatRoomArrayList.get(i).getId(), chatRoomId)) return i;
        }
        return -1;
    }

    /**
     * Hide the conversation (ChatRoom/Hide) or delete its messages for this user (ChatRoom/Message/Delete); either
     * way the row leaves the list.
     */
    public void RemoveChatRoom(int position, boolean hide) {
        // The row is captured as an object and later removed by object rather than index, so
        // positions shifting before the response do not pick the wrong row.
        final ChatRoom chatRoom = chatRoomArrayList.get(position);
        StringRequest strReq = new StringRequest(Request.Method.POST, hide ? Config.APP_CHATROOM_HIDE : Config.APP_CHATROOM_MESSAGE_DELETE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only a reply with "error" false removes the row; an error reply leaves it in
                    // place with no message.
                    if (!obj.getBoolean("error")) {
                        chatRoomArrayList.remove(chatRoom);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DisplayConnectionMessage();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as POST form fields: the acting user's id and the room's id.
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("chat_room_id", chatRoom.getId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    @Override
    public void onFragmentInteraction(boolean directions) {
        // The fragment's flag is not used; any fragment failure just triggers the same
        // connectivity check as the list.
        DisplayConnectionMessage();
    }

    /**
     * Returns true only when offline, after showing the snackbar.
     */
    public boolean DisplayConnectionMessage() {
        // The snackbar's Retry always reloads the chat rooms, even when the failure came from a
        // removal or from the files fragment.
        if (!isOnline()) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoadChatRooms();
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            // The snackbar's own text view is recoloured yellow, while the Retry action is red.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
            return true;
        }
        return false;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and so false; a network still connecting counts as online,
        // so no snackbar is shown then.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
