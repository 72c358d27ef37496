/*
 * Runs a two-page swipe screen: page 0 shows a user's profile and page 1 the explore feed, which
 * is built from the feed and load option passed in the launching intent. The explore fragment
 * reports which user is on screen through onExploreFragmentInteraction, and that user is stored in
 * mUser. Selecting page 0 then fetches that user's profile over Volley, fills it into the profile
 * fragment, and pauses the explore video. The floating send button reads the same mUser to choose
 * between opening the message list, requesting a chat room, or showing a refusal dialog. On back,
 * the explore fragment's reacted items go back to the caller as JSON.
 */
package com.fendato.whoreact.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.ExploreFragment;
import com.fendato.whoreact.fragments.PhotoFragment;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.CustomViewPager;
import com.fendato.whoreact.model.Explore;
import com.fendato.whoreact.model.ExploreItem;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.LoadFeedOption;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the pager's page listener and as the listener for both fragments, so a change on
 * one page reaches the other through this class.
 */
public class ExploreActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, PhotoFragment.OnFragmentInteractionListener, UserProfileFragment.OnFragmentInteractionListener, View.OnClickListener, FeedRecyclerAdapter.AdapterCallback, ExploreFragment.OnExploreFragmentInteractionListener {

    /**
     * Starts as an empty Users so the send button and page 0 have an object before the explore
     * fragment reports a user. It is replaced on interaction 1 and filled in by GetUserProfile.
     */
    private Users mUser = new Users();
    private ViewPagerAdapter mAdapter;
    private CustomViewPager mViewPager;
    /**
     * Last selected page, 0 for profile and 1 for explore. It starts at 1 to match the first page
     * shown by setupViewPager.
     */
    private int pagerIndex = 1;
    private LoadFeedOption loadFeedOption;
    private Feeds currentFeed;
    private FloatingActionButton FABSendMessage;

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        Intent myIntent = getIntent(); // gets the previously created intent

        // The feed arrives as a JSON string in the "feed" extra and the load option as a
        // Serializable. Both are passed on to ExploreFragment.newInstance.
        currentFeed = new Gson().fromJson(myIntent.getStringExtra("feed"), Feeds.class);
        loadFeedOption = (LoadFeedOption) myIntent.getSerializableExtra("loadFeedGroup");

        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);

        FABSendMessage = (FloatingActionButton) findViewById(R.id.sendMessage);
        FABSendMessage.setOnClickListener(this);

        setupViewPager();

        // Keeps the display awake while this screen is open; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setupViewPager() {

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), false);
        // Page order matters: each getShownItem call in this class casts index 0 to
        // UserProfileFragment and index 1 to ExploreFragment. The profile page starts with the
        // signed-in user from preferences until GetUserProfile swaps in the explored user.
        mAdapter.addFrag(UserProfileFragment.newInstance(AppController.getInstance().getPrefManager().getUser()), getString(R.string.title_activity_user_profile));
        mAdapter.addFrag(ExploreFragment.newInstance(currentFeed, loadFeedOption), "Explore");

        mViewPager.setAdapter(mAdapter);
        // With only two pages this keeps both fragments alive, so either one can be reached
        // through getShownItem while the other page is showing.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.addOnPageChangeListener(this);
        // Opens on the explore page rather than the profile.
        mViewPager.setCurrentItem(1);
    }

    /**
     * Opens the people list in message mode. Used when the shown profile is the signed-in user's
     * own.
     */
    public void launchMessage() {
        Intent intent = new Intent(this, People_Activity.class);
        intent.putExtra("IsMessage", true);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {

        // Forwarded so the explore fragment knows which page is visible.
        pagerIndex = position;
        
        ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).setPagerIndex(pagerIndex);

        // Moving to the profile page loads mUser's profile and halts the explore video and auto
        // scroll; returning to page 1 restarts only the video. Example: if mUser's ID is 42,
        // "_ID_" in Config.APP_USER becomes "42".
        if (position == 0) {
            FABSendMessage.show();
            String exploreURL = Config.APP_USER;
            exploreURL = exploreURL.replace("_ID_", String.valueOf(mUser.getUserID()));
            GetUserProfile(exploreURL);
            ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).PauseVideo();
            ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).stopAutoScroll();
        } else {
            // The send button is visible only on the profile page.
            FABSendMessage.hide();
            ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).PlayVideo();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFragmentInteraction(boolean result) {

    }

    /**
     * Asks the server for the chat room between two users and opens ChatRoomActivity for it.
     * fromName and toUserID are only passed through to that activity.
     */
    private void SendMessage(String customURL, final String fromName, final String toUserID) {

        StringRequest strReq2 = new StringRequest(Request.Method.GET,
                customURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    String ChatRoomID;
                    // When the server sets its error flag, the chat still opens, with chat_room_id
                    // "0". Example: {"error": true} gives "0". A body that is not JSON, or that
                    // lacks "error" or (on success) "ChatRoomID", lands in the catch and shows a
                    // toast.
                    if (obj.getBoolean("error") == false) {

                        ChatRoomID = obj.getString("ChatRoomID");
                    } else {
                        ChatRoomID = "0";
                    }

                    Intent fragmentIntent = new Intent(getApplicationContext(), ChatRoomActivity.class);
                    fragmentIntent.putExtra("chat_room_id", ChatRoomID);
                    fragmentIntent.putExtra("name", fromName);
                    fragmentIntent.putExtra("to_user_id", toUserID);
                    startActivity(fragmentIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                // The Authorization header is the stored user's API key, read from preferences
                // each time Volley builds the headers.
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        // Volley's arguments are timeout in milliseconds, maximum retries and backoff multiplier:
        // here a timeout of 0, one retry and no backoff growth.
        strReq2.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq2);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sendMessage:
                if (mUser != null) {
                    // If the profile on screen is the signed-in user's own, the button opens the
                    // message list instead of a chat.
                    if (mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
                        launchMessage();
                    } else {

                        // Chatting with someone else needs at least one family or friend link, or
                        // a signed-in user ID of 53. Example: family 0, friend 0 and signed-in ID
                        // 12 show SendMessageErrorDialog.
                        if (mUser.getFamilyCount() > 0 || mUser.getFriendCount() > 0 || AppController.getInstance().getPrefManager().getUser().getUserID() == 53) {

                            String customURL = Config.APP_Get_ChatRoomID;
                            // Example: signed-in ID 7 and shown ID 42 turn "_fromUserID_" into "7"
                            // and "_toUserID_" into "42".
                            customURL = customURL.replace("_fromUserID_", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                            customURL = customURL.replace("_toUserID_", String.valueOf(mUser.getUserID()));
                            SendMessage(customURL, mUser.getName(), String.valueOf(mUser.getUserID()));
                        } else {

                            DialogFragment resendDialog = new ExploreActivity.SendMessageErrorDialog();
                            resendDialog.show(getSupportFragmentManager(), "fragment_add");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onMethodCallback() {

    }

    @Override
    public void onFragmentInteraction() {

        // Called by the profile fragment. It acts only when page 0 really holds a
        // UserProfileFragment.
        if (mAdapter.getShownItem(mViewPager, 0) instanceof UserProfileFragment) {

            // After a follow tap, the explore feed's follow icon for mUser is updated with the
            // profile's new following state. This happens before the profile syncs its own state.
            if (((UserProfileFragment) mAdapter.getShownItem(mViewPager, 0)).isFollowingClick == true) {

                if (mAdapter.getShownItem(mViewPager, 1) instanceof ExploreFragment) {

                    ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).UpdateFollowingIcon(mUser.getUserID(), ((UserProfileFragment) mAdapter.getShownItem(mViewPager, 0)).getUserFollowing());
                }
            }

            ((UserProfileFragment) mAdapter.getShownItem(mViewPager, 0)).setUserFollowing();
        }

    }

    @Override
    public void onExploreFragmentInteractionEnableViewPager(boolean enable) {
        // Lets the explore fragment turn swiping between the two pages off and back on.
        mViewPager.setPagingEnabled(enable);
    }

    @Override
    public void onExploreFragmentInteraction(int interaction, Explore explore) {
        // 1: remember the shown user, 2: switch to the profile page
        if (interaction == 1) {
            mUser = explore.getExploreItems().get(0).getUsers();
        } else if (interaction == 2) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Shown when the signed-in user may not message the shown user. The OK button has no action of
     * its own and only closes the dialog.
     */
    public static class SendMessageErrorDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.UnableToSendMessageToNonFriend)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Fetches the profile of the user encoded in customURL. On success it parses the profile into
     * mUser and refreshes page 0 with it.
     */
    private void GetUserProfile(String customURL) {

        StringRequest strReq2 = new StringRequest(Request.Method.POST,
                customURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    if (obj.getBoolean("error") == false) {

                        // mUser itself goes to the parser and then to the profile fragment, so
                        // page 0 and the send button work on the same object.
                        AppUtility.ParseUser(obj, mUser, ExploreActivity.this);

                        // An error flag of true or an unparsable body leaves the page as it was.
                        if (mAdapter.getShownItem(mViewPager, 0) instanceof UserProfileFragment) {
                            ((UserProfileFragment) mAdapter.getShownItem(mViewPager, 0)).setUser(mUser);
                            ((UserProfileFragment) mAdapter.getShownItem(mViewPager, 0)).onRefresh();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; mUser stays as it was.
                Toast.makeText(getApplicationContext(), R.string.NoConnection, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The POST body carries the signed-in user's ID, while the URL carries the shown
                // user's ID.
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        strReq2.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq2);
    }

    @Override
    public void onBackPressed() {

        // Back is refused with a centred toast while the explore fragment reports view type "2"
        // and its video has not finished loading.
        if(((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).isVideoLoadingComplete() != true && ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).getViewType().equalsIgnoreCase("2")){
            // Set a toast
            Toast toast = Toast.makeText(getBaseContext(), R.string.PleaseWait, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Display toast
            toast.show();

            return;
        }

        ArrayList<ExploreItem> userReactExploreItems = ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).getUserReactExploreItems();

        Intent returnIntent = new Intent();

        // Reacted items are returned to the caller as a Gson JSON string under "exploreItems" with
        // RESULT_OK.
        returnIntent.putExtra("exploreItems", new Gson().toJson(userReactExploreItems));
        setResult(RESULT_OK, returnIntent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Undoes the keep-awake flag set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mViewPager != null) {
            // Detaching the adapter and the listener drops the pager's references to the fragments
            // and to this activity.
            mViewPager.setAdapter(null);
            mViewPager.removeOnPageChangeListener(this);
            mViewPager = null;
        }
        if (mAdapter != null) {

            mAdapter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 300 with RESULT_OK is handled. The returned position, 0 when the extra
        // is missing, tells the explore fragment where to resume its video.
        if (requestCode == 300) {
            if (resultCode == RESULT_OK) {

                if (mAdapter.getShownItem(mViewPager, 1) instanceof ExploreFragment) {
                    ((ExploreFragment) mAdapter.getShownItem(mViewPager, 1)).setResumeVideoPosition(data.getLongExtra("resumeVideoPosition", 0));
                }
            }
        }
    }

}
