/*
 * Shows one user's profile. onCreate picks the user from the launching intent, falls back to the
 * signed-in user, or sends the viewer to login when neither is known. It then loads the profile
 * from the server with Volley and hands mUser to the UserProfileFragment held in R.id.fragment. A
 * floating action menu opens either the feed editor or a chat, and whether a chat may start
 * depends on the relationship counts in the loaded profile. The options menu offers Edit on one's
 * own profile and Block or Report on others, each sending a request that carries the signed-in
 * user's API key. Results from the editors return through onActivityResult under request codes
 * 100, 200 and 1000, and each branch pushes its data back into the fragment.
 */
package com.fendato.whoreact.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Country;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the three floating buttons, as the fragment's interaction listener
 * (used for the connection check) and as the feed adapter's callback.
 */
public class UserProfileActivity extends AppCompatActivity implements UserProfileFragment.OnFragmentInteractionListener, View.OnClickListener,FeedRecyclerAdapter.AdapterCallback {
    /**
     * The profile on screen. It starts with only the ID and first name from the intent extras, is
     * then passed with the server response to AppUtility.ParseUser, and is handed to the fragment
     * by Refresh.
     */
    private Users mUser;
    private Toolbar mToolbar;
    /**
     * Created and shown by GetUserProfile and dismissed on each of that request's outcomes:
     * success, server error flag, bad JSON and network failure.
     */
    private ProgressDialog mDialog;
    /**
     * Request code for EditProfileActivity; a RESULT_OK reply restarts this screen so the edited
     * profile is loaded again.
     */
    private static final int UpdateProfileResponse = 100;
    /**
     * Request code for EditFeedActivity; a RESULT_OK reply adds the new post to the fragment's
     * feed and refreshes it.
     */
    private static final int PostMessageResponse = 200;
    private FloatingActionButton fabAdd,fabMessage,fabFeed;
    /**
     * True while the message and feed buttons are expanded. It starts false and only animateFAB
     * flips it.
     */
    private Boolean isFabOpen = false;
    private Animation fab_open,fab_close,rotate_forward,rotate_backward;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Request code whose RESULT_OK reply carries a "resumeVideoPosition" long that is forwarded to
     * the fragment.
     */
    private static int ResumeVideoPlayerPosition = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Global.setCurrentActivityName("UserProfile");
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fabAdd = (FloatingActionButton) findViewById(R.id.add);
        fabMessage = (FloatingActionButton) findViewById(R.id.message);
        fabFeed = (FloatingActionButton) findViewById(R.id.feed);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_backward);
        fabAdd.setOnClickListener(this);
        fabMessage.setOnClickListener(this);
        fabFeed.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // A missing "UserID" extra yields 0, which the check below treats as "no profile named".
        mUser = new Users();
        Intent intent = getIntent();
        mUser.setUserID(intent.getIntExtra("UserID",0));
        mUser.setFirstName(intent.getStringExtra("Name"));
        setTitle(intent.getStringExtra("Name"));
        // With no ID given, the screen shows the signed-in user's own profile. If nobody is signed
        // in, it opens LoginActivity and finishes. The return keeps the rest of onCreate from
        // running with user ID 0.
        if(mUser.getUserID() == 0) {
            Users oUser = AppController.getInstance().getPrefManager().getUser();
            if(oUser != null && oUser.getUserID() != 0) {
                mUser.setUserID(oUser.getUserID());
            } else {
                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(loginIntent);
                finish();
                return;
            }
        }

        // On one's own profile the title is the stored name, since the "Name" extra may be absent
        // when the ID came from the fallback above.
        if( mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
            setTitle(AppController.getInstance().getPrefManager().getUser().getName());
        }

        // The "_ID_" placeholder in the profile URL is replaced by the shown user's ID; for user
        // 42 it becomes "42".
        GetUserProfile(Config.APP_USER.replace("_ID_",String.valueOf(mUser.getUserID())));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping newBase with the stored language
        // here makes every string and resource this activity loads use that language. Otherwise
        // the device locale is kept.
        String langTag = AppController.getInstance().getPrefManager().getLanguage();
        if(langTag != "") {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, langTag));
        } else{
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Shows a long toast for the multiple-share error, tinted red with white text when the toast
     * has a view.
     */
    public void showMultipleSharePostError() {
        Toast toast = Toast.makeText(getBaseContext(), R.string.MultipleShareError, Toast.LENGTH_LONG);

        View view = toast.getView();
        // A text toast that the system draws has no view: it then shows untinted.
        if (view != null) {
            // SRC_IN keeps the shape of the toast's background drawable and only replaces its
            // colour.
            view.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(getResources().getColor(R.color.white));
        }
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared activity name is set again on every resume, not only in onCreate, so it
        // matches whenever this screen returns to the front.
        Global.setCurrentActivityName("UserProfile");

        // The online state goes to the server only when the stored flag is false. The flag is then
        // set, so later resumes send nothing until something clears it.
        if(!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }
    @Override
    public void onClick(View view) {
        // The add button only toggles the menu; the other two buttons act only while clickable,
        // which animateFAB allows when the menu is open.
        switch (view.getId()) {
            case R.id.add:
                animateFAB();
                break;
            case R.id.feed:
                // The editor opens for a new post with "To" set to 0, and its reply arrives in
                // onActivityResult under PostMessageResponse.
                Intent feedIntent = new Intent(getApplicationContext(), EditFeedActivity.class);
                feedIntent.putExtra("To",0);
                feedIntent.putExtra("IsNew",true);
                startActivityForResult(feedIntent,PostMessageResponse);
                break;
            case R.id.message:
                // There are three cases. On one's own profile, the People screen opens in message
                // mode so a recipient can be picked. Another user can be messaged when the profile
                // has a family or friend count above zero, or when the viewer's ID is 53.
                // Otherwise a dialog explains the refusal. For viewer 7 and profile 12 the
                // chat-room URL gets "_fromUserID_" set to 7 and "_toUserID_" set to 12.
                if(mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID())  {
                        launchMessage();
                } else if(mUser.getFamilyCount() > 0 || mUser.getFriendCount() > 0 || AppController.getInstance().getPrefManager().getUser().getUserID() == 53){
                    SendMessage(Config.APP_Get_ChatRoomID.replace("_fromUserID_", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID())).replace("_toUserID_", String.valueOf(mUser.getUserID())),mUser.getName(),String.valueOf(mUser.getUserID()));
                } else {
                    SendMessageErrorDialog oSendMessageErrorDialog = new SendMessageErrorDialog();
                    oSendMessageErrorDialog.show(getSupportFragmentManager(),"fragment_add");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        MenuItem menuEdit = menu.findItem(R.id.Edit);
        MenuItem menuBock = menu.findItem(R.id.Block);
        MenuItem menuReport = menu.findItem(R.id.Report);
        if( mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
            menuEdit.setVisible(true);
            menuBock.setVisible(false);
            menuReport.setVisible(false);
        } else {
            menuEdit.setVisible(false);
            menuBock.setVisible(true);
            menuReport.setVisible(true);
        }
        // For the profile with ID 53, Block and Report stay hidden, overriding the branch above.
        if(mUser.getUserID() == 53) {
            menuBock.setVisible(false);
            menuReport.setVisible(false);
        }
        return true;
    }

    public void EditUser() {
        // The result comes back under UpdateProfileResponse, and only RESULT_OK acts on it.
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivityForResult(intent,UpdateProfileResponse);
    }

    public void launchMessage() {
        // "IsMessage" true asks the People screen to act as a recipient picker.
        Intent intent = new Intent(this, People_Activity.class);
        intent.putExtra("IsMessage",true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a successful edit, a new copy of this screen starts with the same ID and the name
        // joined as first, space, last ("Ann" and "Lee" give "Ann Lee"). Then this one finishes,
        // so the profile is fetched again through onCreate. Global.setEditProfile(true) records
        // that an edit happened.
        if (requestCode == UpdateProfileResponse) {
            if (resultCode == RESULT_OK) {

                Intent newActivityIntent = new Intent(this, UserProfileActivity.class);
                newActivityIntent.putExtra("UserID", mUser.getUserID());
                newActivityIntent.putExtra("Name", mUser.getFirstName() + ' ' + mUser.getLastName());
                startActivity(newActivityIntent);

                Global.setEditProfile(true);
                finish();
            }
        } else if (requestCode == PostMessageResponse) {
            if (resultCode == RESULT_OK) {
                // mUser is given to the fragment before the in-progress item is added and the list
                // refreshed, so the refresh runs for this profile. Nothing happens if the
                // container holds another fragment type or none.
                final Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (frg instanceof UserProfileFragment) {
                    UserProfileFragment userProfileFragment = (UserProfileFragment) frg;
                    userProfileFragment.setUser(mUser);
                    userProfileFragment.AddInProgressFeedItem(intent);
                    userProfileFragment.onRefresh();
                }
            }
        } else if (requestCode == ResumeVideoPlayerPosition) {
            // make sure the request was successful
            if (resultCode == RESULT_OK) {
                // A reply without the extra sets the position to 0.
                final Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (frg instanceof UserProfileFragment) {
                    UserProfileFragment userProfileFragment = (UserProfileFragment) frg;
                    userProfileFragment.setResumeVideoPosition(intent.getLongExtra("resumeVideoPosition", 0L));
                }
            }
        }
    }

    /**
     * Asks the server for the chat room between the signed-in user and toUserID with a GET, then
     * opens ChatRoomActivity with the room ID, name and target ID as string extras.
     */
    private void SendMessage(String URL,final String toName,final String toUserID)
    {
        StringRequest postRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Retrieve JSON object
                            JSONObject result = new JSONObject(response.toString());
                            // When the server sets "error" to true, the chat still opens, but with
                            // room ID "0".
                            String chatRoomID = "0";
                            // Check for error node in json
                            if(!result.getBoolean("error")) {
                                chatRoomID = result.getString("ChatRoomID");
                            }
                            Intent intentSendMessage = new Intent(getApplicationContext(), ChatRoomActivity.class);
                            intentSendMessage.putExtra("chat_room_id", chatRoomID);
                            intentSendMessage.putExtra("name", toName);
                            intentSendMessage.putExtra("to_user_id",toUserID);
                            startActivity(intentSendMessage);
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            // A response that is not JSON, or lacks "error" or "ChatRoomID", ends
                            // here: a toast is shown and no chat opens.
                            Toast.makeText(UserProfileActivity.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                //Create an error listener to handle errors appropriately.
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only show the no-connection toast.
                        Toast.makeText(UserProfileActivity.this, R.string.NoConnection, Toast.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                // The Authorization header is the signed-in user's API key, read when Volley
                // builds the request rather than when it is queued.
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Toggles the secondary buttons. The animations only move and fade the views, so setClickable
     * keeps the hidden buttons from taking taps while the menu is closed.
     */
    public void animateFAB(){

        if(isFabOpen){
            fabAdd.startAnimation(rotate_backward);
            fabMessage.startAnimation(fab_close);
            fabFeed.startAnimation(fab_close);
            fabMessage.setClickable(false);
            fabFeed.setClickable(false);
            isFabOpen = false;
        } else {
            fabAdd.startAnimation(rotate_forward);
            fabMessage.startAnimation(fab_open);
            fabFeed.startAnimation(fab_open);
            fabMessage.setClickable(true);
            fabFeed.setClickable(true);
            isFabOpen = true;
        }
    }

    /**
     * Pushes the current mUser into the fragment and asks it to reload. It does nothing when
     * R.id.fragment holds no UserProfileFragment. Called after the profile loads and from the
     * Snackbar's Retry.
     */
    private void Refresh() {
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if(frg instanceof UserProfileFragment) {
            UserProfileFragment userProfileFragment = (UserProfileFragment) frg;
            userProfileFragment.setUser(mUser);
            userProfileFragment.onRefresh();
        }
    }

    private void GetCountry() {
        StringRequest getCountry = new StringRequest(Request.Method.GET, "https://restcountries.eu/rest/v1/all",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String getResponse) {
                        Gson gson = new Gson();
                        Country[] countries = gson.fromJson(getResponse, Country[].class);
                        List<Country> listCountry = Arrays.asList(countries);
                        int count = listCountry.size();
                        if(count > 0) {
                            for(int i=0;i < count;i++){
                                AddCountry(listCountry.get(i));
                            }
                        }
                    }
                },
                //Create an error listener to handle errors appropriately.
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){};
        AppController.getInstance().addToRequestQueue(getCountry);
    }

    private void AddCountry(final Country oCountry) {
        StringRequest addCountry = new StringRequest(Request.Method.POST, Config.App_ADD_COUNTRY,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                //Create an error listener to handle errors appropriately.
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("name", oCountry.getName());
                params.put("codeTwo", oCountry.getAlpha2Code());
                params.put("codeThree", oCountry.getAlpha3Code());
                params.put("region", oCountry.getRegion());
                params.put("subRegion", oCountry.getSubregion());
                return params;
            }

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(addCountry);
    }

    /**
     * Shows a progress dialog that the back key can cancel but an outside touch cannot, then POSTs
     * to the given profile URL. On success mUser is updated and the fragment refreshed.
     */
    private void GetUserProfile(String URL) {
        /// for loading icon
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.PleaseWait));
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Retrieve JSON object
                            JSONObject result = new JSONObject(response.toString());
                            // Check for error node in json
                            if(!result.getBoolean("error")) {
                                // When "error" is true, this step is skipped: the dialog closes
                                // with no message and the fragment keeps its earlier user.
                                AppUtility.ParseUser(result, mUser, UserProfileActivity.this);
                                Refresh();
                            }
                            mDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(UserProfileActivity.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                //Create an error listener to handle errors appropriately.
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        Toast.makeText(UserProfileActivity.this, R.string.NoConnection, Toast.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // The body carries the viewer's ID, while the shown user's ID is already in the
                // URL.
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }


    /**
     * Static and nested so the fragment manager can rebuild it on its own, for instance after a
     * rotation. Its only button closes it.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key; unknown items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.Edit:
                EditUser();
                return true;
            case R.id.Report:
                PopUpReportThisPost();
                return true;
            case R.id.Block:
                ShowBockUserMessage();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a centred popup with six report reasons. Tapping a row sends its reason code and
     * closes the popup; the exit button only closes it.
     */
    private void PopUpReportThisPost() {
        // inflate the layout of the pop up
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.report_post, null);
        // our menu items
        LinearLayout linearLayoutNudity = (LinearLayout) popupView.findViewById(R.id.linearLayoutNudity);
        LinearLayout linearLayoutViolence = (LinearLayout) popupView.findViewById(R.id.linearLayoutViolence);
        LinearLayout linearLayoutHarassment = (LinearLayout) popupView.findViewById(R.id.linearLayoutHarassment);
        LinearLayout linearLayoutHateSpeech = (LinearLayout) popupView.findViewById(R.id.linearLayoutHateSpeech);
        LinearLayout linearLayoutSpam = (LinearLayout) popupView.findViewById(R.id.linearLayoutSpam);
        LinearLayout linearLayoutOther = (LinearLayout) popupView.findViewById(R.id.linearLayoutOther);
        ImageButton imageButtonExit = (ImageButton) popupView.findViewById(R.id.imageButtonExit);
        // title
        TextView title = (TextView) popupView.findViewById(R.id.title);
        // The report layout's title is replaced so it asks about a user instead of a post.
        if (title != null) {
            title.setText(R.string.WhyAreYouReportThisUser);
        }
        // create the popup window
        final PopupWindow popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // show the popup window
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // The popup's root window is dimmed by 0.3 behind it. Assigning p.flags replaces every
        // earlier flag with FLAG_DIM_BEHIND, and updateViewLayout applies the new parameters to
        // the window already on screen.
        View container = popupWindow.getContentView().getRootView();
        if(container != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            if (wm != null) {
                wm.updateViewLayout(container, p);
            }
        }

        imageButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // set the listeners for menu items
        linearLayoutNudity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reason codes follow the row order: nudity 1, violence 2, harassment 3, hate
                // speech 4, spam 5, other 6.
                ReportThisPost(1);
                popupWindow.dismiss();
            }
        });
        linearLayoutViolence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportThisPost(2);
                popupWindow.dismiss();
            }
        });
        linearLayoutHarassment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportThisPost(3);
                popupWindow.dismiss();
            }
        });
        linearLayoutHateSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportThisPost(4);
                popupWindow.dismiss();
            }
        });
        linearLayoutSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportThisPost(5);
                popupWindow.dismiss();
            }
        });
        linearLayoutOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportThisPost(6);
                popupWindow.dismiss();
            }
        });
        // some other visual settings
        popupWindow.setFocusable(true);
        // The popup is already showing, so setFocusable only takes effect after this update()
        // call.
        popupWindow.update();
    }

    /**
     * Sends reportID against the shown profile, with "feed_id" fixed at 0 and the viewer as
     * "user_id". The server's reply and any failure are ignored.
     */
    public void ReportThisPost(final int reportID) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Config.API_AddFeedBack,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                //Create an error listener to handle errors appropriately.
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("feed_back_id", String.valueOf(reportID));
                params.put("feed_id", String.valueOf(0));
                params.put("profile_user_id", String.valueOf(mUser.getUserID()));
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Fills "{user_name}" in the block message with the shown user's first name. Block calls
     * BlockUser, and Cancel only closes the dialog.
     */
    public void ShowBockUserMessage() {
        String message = getString(R.string.BlockMessage);
        message = message.replace("{user_name}", mUser.getFirstName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.Block, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        BlockUser();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        builder.create();
        builder.show();
    }

    @Override
    public void onMethodCallback() {

    }

    /**
     * The ID is copied into a final local when Block is pressed, and getParams later sends that
     * value. The reply and any failure are ignored.
     */
    public void BlockUser() {
        final int blockUserID = mUser.getUserID();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Config.API_ADD_BLOCK_USER,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                //Create an error listener to handle errors appropriately.
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("block_user_id", String.valueOf(blockUserID));
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * The fragment's signal leads only to the connection check below; the boolean result is
     * dropped.
     */
    @Override
    public void onFragmentInteraction() {
        DisplayConnectionMessage();
    }

    /**
     * Returns true, after showing a Snackbar, when there is no connection, and false when online.
     * Retry calls Refresh, which reloads through the fragment with the current mUser; the profile
     * itself is not fetched again.
     */
    public boolean DisplayConnectionMessage(){
        boolean result = false;
        if(!isOnline()) {
            result = true;
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // call refresh
                            Refresh();
                        }
                    });
            // Changing the snackbar action button text color
            snackbar.setActionTextColor(Color.RED);
            // Changing the snackbar text color
            View sbView = snackbar.getView();
            // snackbar_text is the message view inside the Material Snackbar layout; it turns
            // yellow here and the action text red.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            // Showing the Snackbar
            snackbar.show();
        }
        return result;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting counts as online; no active network counts as
        // offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
