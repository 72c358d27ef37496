/*
 * Shows lists of people as swipeable tabs, with one PeopleFragment per list type, and lets the
 * user search the shown tab, pick message recipients or add members to an existing chat room. The
 * intent extras read in onCreate set the mode. Browse mode builds the full tab set and hides the
 * floating button. Message and add-to-chat-room modes build the Family and Friends tabs, and the
 * button acts on the users held in the shared Global.MessageUsers list. The page listener keeps
 * mTabIndex in step with the selected tab, and search, refresh and retry all reach the current
 * fragment through that index.
 */
package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.PeopleFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the fragments' interaction listener, so a fragment can ask it to show the offline
 * snackbar, and as the click listener for the search icon.
 */
public class People_Activity extends AppCompatActivity implements PeopleFragment.OnFragmentInteractionListener, View.OnClickListener {

    private Toolbar mToolbar;
    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * The signed-in user, read from preferences. It is reloaded when the missing-info screen
     * returns, so tab conditions and request headers use fresh data.
     */
    private Users MyUser;
    private FloatingActionButton mFab;
    /**
     * True when picking recipients. It is also forced true in add-to-chat-room mode, which selects
     * the picker tab set and keeps the button visible.
     */
    private boolean mIsMessage = false;
    private boolean mIsClan = false;
    /**
     * Position of the selected tab. Only onPageSelected updates it, and it starts at 0, the first
     * tab.
     */
    private int mTabIndex;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Request code that links the missing-info screen's result back to onActivityResult.
     */
    private static final int UpdateUserInfoResponse = 350;
    private LinearLayout linearLayoutSearch;
    private ImageView mImgSearch;
    private EditText mEditSearch;
    private boolean AddUserToChatRoom = false;
    /**
     * Target room for add-to-chat-room mode. onCreate parses it as an integer, and
     * AddUsersToChatRoom sends it as the chat_room_id form field.
     */
    private String ChatRoomID = "";
    /**
     * A value of -1 means no tab was requested, so the pager keeps its default selection.
     */
    private int defaultTabIndex = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the saved language must be applied here for resources
        // loaded later to use it. An empty value keeps the system locale.
        String lang = AppController.getInstance().getPrefManager().getLanguage();
        if(!TextUtils.isEmpty(lang)) {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_);

        Global.setCurrentActivityName("People");
        setTitle(R.string.People);

        MyUser = AppController.getInstance().getPrefManager().getUser();

        //Get base value sent to activity
        Intent intent = getIntent();
        mIsMessage = intent.getBooleanExtra("IsMessage", false);
        boolean isPushNotification = intent.getBooleanExtra("PushNotification", false);
        mIsClan = intent.getBooleanExtra("Clan", false);
        AddUserToChatRoom = intent.getBooleanExtra("AddUserToChatRoom", false);
        ChatRoomID = intent.getStringExtra("ChatRoomID");
        defaultTabIndex = intent.getIntExtra("DefaultTabIndex", -1);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Message mode starts with an empty recipient list.
        if(mIsMessage) {
            setTitle(R.string.SendMessage);
            Global.MessageUsers = new ArrayList<>();
        } else if(AddUserToChatRoom){
            int intChatRoomID = Integer.parseInt(ChatRoomID);
            // The recipient list is reset for a room ID above 0. For 0 or less, an existing list
            // is kept, so entries already in it carry over.
            if(Global.MessageUsers == null || (intChatRoomID > 0 )) {
                Global.MessageUsers = new ArrayList<>();
            }
            // Reuses message mode so that setupViewPager, called next, builds the picker tabs and
            // the button is not hidden.
            mIsMessage = true;
        } else {
            // Null marks browse mode for the shared list.
            Global.MessageUsers = null;
        }

        //Create tab layout and set the adapter on it
        mViewPager = findViewById(R.id.viewpager);
        // This must run after the mode flags are set, because the tab set depends on mIsMessage.
        // It also attaches the page listener before the setCurrentItem calls below, so mTabIndex
        // follows those selections.
        setupViewPager(mViewPager);

        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);

        mFab = findViewById(R.id.fab);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        mImgSearch = findViewById(R.id.imgSearch);
        mImgSearch.setOnClickListener(this);

        linearLayoutSearch = findViewById(R.id.linearLayoutSearch);

        // Opening from a notification jumps to the Requested tab. It sits at index 7 when the Clan
        // tab is present and at index 6 when it is not.
        if(isPushNotification) {
            if (MyUser.getNationalityID() == Global.Hmong) {
                AppController.getInstance().getPrefManager().removeNotification();
                mViewPager.setCurrentItem(7);
            } else {
                AppController.getInstance().getPrefManager().removeNotification();
                mViewPager.setCurrentItem(6);
            }
        }

        //Hide fab button unless a message is being sent
        if(mIsMessage == false) {
            mFab.hide();
        }

        //Navigate to people tab index based on param
        if (mIsClan) {
            // Index 5 is the Clan tab only when setupViewPager added it. Otherwise it is
            // Followers.
            mViewPager.setCurrentItem(5);
        }

        //Navigate to people tab based on defaultTabIndex param
        if(defaultTabIndex >= 0){
            // Applied last, so an explicit index overrides the push and clan selections above.
            mViewPager.setCurrentItem(defaultTabIndex);
        }

        mEditSearch = findViewById(R.id.editTextSearch);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a search. Any other action returns
                // false so default handling still runs.
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    PerformSearch();
                    return true;
                }
                return false;
            }
        });

        //Fab button onclick listener to navigate to message activity
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens while the shared list is null or empty.
                if(Global.MessageUsers != null && Global.MessageUsers.size() > 0 ) {
                    if(AddUserToChatRoom == false) {
                        // The endpoint template has placeholders for the sender and the
                        // recipients. The sender is filled in here and the recipients after the
                        // loop.
                        String strChatRoom = Config.APP_Get_ChatRoomID.replace("_fromUserID_", String.valueOf(MyUser.getUserID()));
                        String strToUsers = "";
                        String strToUserName = "";
                        // Joins the IDs with commas and shortens the title. For example, users 4,
                        // 9 and 12 named Ann, Bo and Cy give "4,9,12" and "Ann, Bo + 1". A single
                        // user gives just its ID and "First Last".
                        if(Global.MessageUsers.size() > 1) {
                            for(int i = 0; i < Global.MessageUsers.size(); i++) {
                                strToUsers += String.valueOf(Global.MessageUsers.get(i).getUserID());
                                if(i < Global.MessageUsers.size() - 1) {
                                    strToUsers += ",";
                                }

                                if(i == 0) {
                                    strToUserName += Global.MessageUsers.get(i).getFirstName() + ", ";
                                } else if(i == 1) {
                                    strToUserName += Global.MessageUsers.get(i).getFirstName();
                                    if(Global.MessageUsers.size() > 2) {
                                        strToUserName += " + " + String.valueOf(Global.MessageUsers.size() - 2);
                                    }
                                }
                            }
                        } else {
                            strToUsers = String.valueOf(Global.MessageUsers.get(0).getUserID());
                            strToUserName = Global.MessageUsers.get(0).getFirstName() + " " + Global.MessageUsers.get(0).getLastName();
                        }
                        strChatRoom = strChatRoom.replace("_toUserID_", strToUsers);

                        SendMessage(strChatRoom, strToUserName, String.valueOf(strToUsers));
                    } else if(AddUserToChatRoom) {
                        String strToUsers = "";
                        if(Global.MessageUsers.size() > 1) {
                            for(int i = 0; i < Global.MessageUsers.size(); i++) {
                                strToUsers += String.valueOf(Global.MessageUsers.get(i).getUserID());
                                if(i < Global.MessageUsers.size() - 1) {
                                    strToUsers += ",";
                                }
                            }
                        } else {
                            strToUsers = String.valueOf(Global.MessageUsers.get(0).getUserID());
                        }
                        AddUsersToChatRoom(strToUsers);
                    }
                }
            }
        });

        // The hide above was skipped because mIsMessage is true in this mode. The icon is swapped
        // so the button reads as confirming the addition.
        if(AddUserToChatRoom) {
            mFab.show();
            mFab.setImageResource(R.drawable.ic_action_done);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Update user information
        if (requestCode == UpdateUserInfoResponse) {
            if(resultCode == -1) { //-1 = RESULT_OK
                //Refresh user object
                MyUser = AppController.getInstance().getPrefManager().getUser();
                // Passing true makes the shown fragment reload its user before refreshing, so a
                // newly entered zone or ethnicity takes effect.
                FindFragment(true); //Re-load page
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mImgSearch) {
            PerformSearch();
        }
    }

    private void PerformSearch() {
        // Casts the page at mTabIndex. Every page that setupViewPager adds is a PeopleFragment.
        PeopleFragment peopleFragment = ((PeopleFragment) mAdapter.getShownItem(mViewPager, mTabIndex));
        peopleFragment.Search(mEditSearch.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Global.setCurrentActivityName("People");

        // The preference flag limits the online update to resumes where the stored flag is false,
        // not every resume.
        if (! AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    //Sets/add fragments to view pager
    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), true);
        // Message mode offers only Family and Friends. The exception is a stored user ID of 53,
        // which gets the full browse set. Each offscreen limit is large enough to keep every built
        // page loaded.
        if(mIsMessage == true && AppController.getInstance().getPrefManager().getUser().getUserID() != 53) {
            mAdapter.addFrag(PeopleFragment.newInstance("Family", mIsMessage), getString(R.string.Family));
            mAdapter.addFrag(PeopleFragment.newInstance("Friend", mIsMessage), getString(R.string.Friends));
            viewPager.setOffscreenPageLimit(2);
        } else {
            mAdapter.addFrag(PeopleFragment.newInstance("Search", mIsMessage), getString(R.string.Search));
            mAdapter.addFrag(PeopleFragment.newInstance("Family", mIsMessage), getString(R.string.Family));
            mAdapter.addFrag(PeopleFragment.newInstance("Friend", mIsMessage), getString(R.string.Friends));
            mAdapter.addFrag(PeopleFragment.newInstance("Community", mIsMessage), getString(R.string.Community));
            mAdapter.addFrag(PeopleFragment.newInstance("Nationality", mIsMessage), getString(R.string.Ethnicity));
            // The Clan tab goes in at index 5 only for Hmong users with a clan ID above 0. That
            // shifts Followers and Requested from 5 and 6 to 6 and 7, which the index checks below
            // and in onCreate depend on.
            if(MyUser.getNationalityID() == Global.Hmong && (MyUser.getClan().getID() > 0) ) {
                mAdapter.addFrag(PeopleFragment.newInstance("Clan", mIsMessage), getString(R.string.ClanName));
            }
            mAdapter.addFrag(PeopleFragment.newInstance("Followers", mIsMessage), getString(R.string.Followers));
            mAdapter.addFrag(PeopleFragment.newInstance("Requested", mIsMessage), getString(R.string.Requested));
            viewPager.setOffscreenPageLimit(7);
        }
        viewPager.setAdapter(mAdapter);

        //Set on page change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                //Save selected tab index. For fragment to get to reference
                mTabIndex = i;
                if(i < 6) { // the first six tabs have search textbox
                    linearLayoutSearch.setVisibility(View.VISIBLE);
                } else if(i == 6) {
                    //search stays visible at this index only when the clan tab is present
                    if(MyUser.getNationalityID() == Global.Hmong && MyUser.getClan().getID() > 0) {
                        linearLayoutSearch.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutSearch.setVisibility(View.GONE);
                    }
                } else {
                    linearLayoutSearch.setVisibility(View.GONE);
                }

                // In the full set, tabs 3 and 4 are Community and Ethnicity, which need a zone and
                // a nationality. Selecting either with that value missing opens the update screen,
                // and its result comes back through onActivityResult.
                if( (mTabIndex == 3 && TextUtils.isEmpty(MyUser.getZone()) ) || (mTabIndex == 4 && MyUser.getNationalityID() == 0)) {
                    if(mTabIndex == 3) {
                        //Go to view to update zone
                        Intent intent = new Intent(getApplicationContext(), UpdateUserMissingInfoActivity.class);
                        // The To extra tells the zone case apart from the ethnicity case by value:
                        // 0 here, 3 below.
                        intent.putExtra("To", 0);
                        startActivityForResult(intent, UpdateUserInfoResponse);
                    } else if(mTabIndex == 4) {
                        //Go to view to update ethnicity
                        Intent intent = new Intent(getApplicationContext(), UpdateUserMissingInfoActivity.class);
                        intent.putExtra("To", 3);
                        startActivityForResult(intent, UpdateUserInfoResponse);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item = item.getItemId();
        switch (id_item) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Show offline/online message. True for offline and False otherwise
    public boolean DisplayConnectionMessage() {
        boolean isOffline = false;
        if (!isOnline()) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG).setAction(getString(R.string.Retry), new View.OnClickListener() {
                public void onClick(View view) {
                    FindFragment(false);
                }
            });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
            isOffline = true;
        }
        return isOffline;
    }

    //Checks if there is ACTIVE phone connection
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onFragmentInteraction() {
        // The return value is ignored. The snackbar is the only effect here.
        DisplayConnectionMessage(); //Message user of connection failure
    }

    //Refreshes the fragment/tab that's currently active
    public void FindFragment(boolean blnUpdateUser) {
        //Get selected fragment/tab
        PeopleFragment peopleFragment = ((PeopleFragment) mAdapter.getShownItem(mViewPager, mTabIndex));
        // Reloading the user comes first, so the refresh that follows uses the updated data.
        if(blnUpdateUser) {
            //Update user information
            peopleFragment.UpdateUser();
        }
        peopleFragment.onRefresh();
    }

    /**
     * Asks the server for the chat room between the current user and the chosen recipients, then
     * opens ChatRoomActivity with the room ID, the display name and the comma-joined recipient
     * IDs.
     */
    private void SendMessage(String strChatRoomAPI, final String strName, final String toUserID) {
        StringRequest strReq = new StringRequest(Request.Method.GET, strChatRoomAPI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    boolean error = jObj.getBoolean("error");
                    // Stays "0" when the server reports an error. ChatRoomActivity still opens
                    // with that ID.
                    String strChatRoomID = "0";

                    // Check for error node in json
                    if (!error) {
                        strChatRoomID = jObj.getString("ChatRoomID");
                    }

                    //Go to new activity to send message
                    Intent intent = new Intent(getApplicationContext(), ChatRoomActivity.class);
                    intent.putExtra("chat_room_id", strChatRoomID);
                    intent.putExtra("name", strName);
                    intent.putExtra("to_user_id", toUserID);
                    startActivity(intent);
                    // In message mode the picker closes after the chat opens, so it is not left
                    // behind on the back stack.
                    if(mIsMessage) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing error or ChatRoomID key, ends up here.
                    Toast.makeText(People_Activity.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(People_Activity.this, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                // Authorization carries the user's stored API key.
                headers.put("Authorization", MyUser.getAPIKey());
                return headers;
            }
        };
        // Volley policy with a 0 ms initial timeout, one retry and a backoff multiplier of 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the chosen user IDs to the room given by ChatRoomID. On success it returns RESULT_OK
     * to the caller and closes. An error flag, a parse failure or a network error leave the
     * activity open.
     */
    private void AddUsersToChatRoom(final String strUserIDs) {
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.APP_MSG_GROUP_USER_Add, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        Intent output = new Intent();
                        // RESULT_OK tells the calling activity the members were added. The empty
                        // intent carries no data.
                        setResult(RESULT_OK, output);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> p = new HashMap<String, String>();
                p.put("to_user_id", strUserIDs);
                p.put("chat_room_id", ChatRoomID);
                return p;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", MyUser.getAPIKey());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
