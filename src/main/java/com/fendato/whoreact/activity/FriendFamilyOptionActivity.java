/*
 * Lists, adds, renames and deletes a user's friend or family posting groups, using server calls
 * made through Volley. The IsFamily extra selects option "2" (family) or "1" (friends). That value
 * is kept in iOption and sent with every request. One ArrayList backs the RecyclerView adapter,
 * and it is changed only inside the success branch of each server response, followed by
 * notifyDataSetChanged. The Add menu item starts hidden and is shown or hidden by the response
 * handlers according to how many groups exist (up to six friend groups or seven family groups).
 * Deleting goes through the nested ConfirmDialog, which calls back into the activity.
 */
package com.fendato.whoreact.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.fendato.whoreact.adapter.FamilyGroupAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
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

public class FriendFamilyOptionActivity extends AppCompatActivity implements FamilyGroupAdapter.GroupAdapterListener {

    private RecyclerView recyclerView;
    private FamilyGroupAdapter mAdapter;
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private Users MyUser;
    /**
     * Holds "1" for friends or "2" for family; it chooses the list limits, the dialog layout and
     * the option parameter sent to the server.
     */
    private String iOption;
    /**
     * Assigned in onCreateOptionsMenu; the response handlers call setVisible on it, so the menu
     * must already be created by the time a response arrives.
     */
    private MenuItem addItem;

    @Override
    protected void attachBaseContext(Context newBase) {
        String newLang = AppController.getInstance().getPrefManager().getLanguage();
        // Applies the stored app language to the base context before any resources load, the same
        // way the other activities do.
        if (newLang!="") {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, newLang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        Global.setCurrentActivityName("FriendFamilyOption");

        // The online update is sent only when the cached flag says offline, and the flag is then
        // set so later resumes skip it.
        if (AppController.getInstance().getPrefManager().IsUserOnline()==false)    {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_family_option);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = this.getIntent();
        boolean Family;
        // A missing extra defaults to false, which opens the friends list.
        Family = intent.getBooleanExtra("IsFamily",false);

        MyUser = AppController.getInstance().getPrefManager().getUser();

        // The adapter must exist before the request below is queued, because the response handler
        // calls mAdapter.notifyDataSetChanged.
        SetupView();

        if (Family)    {
            this.setTitle(R.string.Family);
            iOption = "2";
            getFriendFamilyPostingOption("2");
        }
        else{
            this.setTitle(R.string.Friends);
            iOption = "1";
            getFriendFamilyPostingOption("1");
        }

    }


    public void SetupView()
    {

        // The null checks mean a repeated call reuses the adapter and view. Each call still adds
        // another divider decoration to the RecyclerView.
        if (mAdapter == null){
            mAdapter = new FamilyGroupAdapter(this, mFriendFamilyOption,this);
        }

        if (this.recyclerView == null){
            this.recyclerView = findViewById(R.id.recycler_view);
        }
        if (this.recyclerView != null){
            mLayoutManager = new LinearLayoutManager(this);
            this.recyclerView.setLayoutManager(mLayoutManager);

            this.recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                    getApplicationContext()
            ));
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());

            this.recyclerView.setAdapter(mAdapter);

        }

    }


    @Override
    public void onEditClicked(int position) {

        // Passes the server ID as a string; any non-zero ID puts the dialog in rename mode for
        // this list position.
        FamilyGroups feed = mFriendFamilyOption.get(position);
        AddFriendFamilyOption(String.valueOf(feed.getID()),position);

    }

    @Override
    public void onDeleteClicked(int position) {

        FamilyGroups feed = mFriendFamilyOption.get(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The position and the server ID are stored in the fragment's arguments so the confirm
        // button can delete the right row.
        ConfirmDialog confirmDialog =  ConfirmDialog.newInstance(position,String.valueOf(feed.getID()));
        confirmDialog.show(fragmentManager, "fragment_add");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_family_option, menu);

        this.addItem = menu.findItem(R.id.Add);
        // Stays hidden until the group list has loaded and shown that there is room for another
        // entry.
        this.addItem.setVisible(false);


        return true;
    }

    /**
     * Posts the type ("1" or "2") and the user ID, then rebuilds mFriendFamilyOption from the
     * "value" array in the reply. On a network error only a toast is shown. If "error" is true, or
     * the JSON is malformed, the current list is left as it is.
     */
    private void getFriendFamilyPostingOption(final String Type) {

        String url = Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION;


        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject obj = new JSONObject(response.toString());

                            // The list is cleared only once the reply reports success, so a failed
                            // reload keeps the rows shown so far.
                            if (!obj.getBoolean("error")){
                                mFriendFamilyOption.clear();

                                JSONArray Values = null;
                                Values = obj.getJSONArray("value");


                                for (int i = 0; i < Values.length(); i++) {
                                    JSONObject JSONResult = Values.getJSONObject(i);

                                    FamilyGroups mData = new FamilyGroups();
                                    mData.setID(JSONResult.getInt("ID"));
                                    mData.setUserID(JSONResult.getInt("UserID"));
                                    // Known server type names are swapped for localized strings;
                                    // any other name is shown exactly as the server sent it.
                                    String mValue = JSONResult.getString("Type");
                                    // Only the "all" and "family" entries are moved to the top of the list
                                    boolean UniqueValue = false;
                                    if (mValue.equalsIgnoreCase("my family")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.MyFamily);
                                    }
                                    else if (mValue.equalsIgnoreCase("my spouse family")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.MySpouseFamily);
                                    }
                                    else if (mValue.equalsIgnoreCase("relatives")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.Relatives);
                                    }
                                    else if (mValue.equalsIgnoreCase("friends")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.Friends);
                                    }
                                    else if (mValue.equalsIgnoreCase("close friends")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.CloseFriends);
                                    }
                                    else if (mValue.equalsIgnoreCase("followers")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.Followers);
                                    }
                                    else if (mValue.equalsIgnoreCase("all")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.AllFamily);
                                        UniqueValue = true;
                                    }
                                    else if (mValue.equalsIgnoreCase("family")){
                                        mValue = FriendFamilyOptionActivity.this.getResources().getString(R.string.Family);
                                        UniqueValue = true;
                                    }

                                    mData.setType(mValue);

                                    // Because each "all" or "family" row goes to index 0, a later
                                    // one of them ends up above an earlier one.
                                    if (UniqueValue)
                                        mFriendFamilyOption.add(0,mData);
                                        else
                                            mFriendFamilyOption.add(mData);


                                }

                                // Friends allow six groups and family seven, so the Add item
                                // appears when the count is at most 5 or 6. For example, 5 friend
                                // groups show Add, while 6 leave it hidden.
                                if (Type == "1"){
                                   if (mFriendFamilyOption.size() <= 5)
                                       addItem.setVisible(true);
                                }
                                else if (Type == "2"){
                                    if (mFriendFamilyOption.size() <= 6)
                                        addItem.setVisible(true);
                                }

                                mAdapter.notifyDataSetChanged();

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same error toast is shown on every Volley failure and the list is not
                // changed.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.AnErrorOccurred), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", Type);
                params.put("user_id", String.valueOf(MyUser.getUserID()));
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                // The user's API key is sent as the Authorization header on each request in this
                // class.
                headers.put("Authorization", MyUser.getAPIKey());
                return headers;
            }


        };



        // The Volley policy here is a 0 ms initial timeout, one retry and a backoff multiplier of
        // 1; the other two requests in this class use the same settings.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(strReq);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id ==  android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.Add) {

           // A type ID of "0" makes the dialog create a new group. Position 0 is passed as a
           // placeholder because create mode never reads it.
           AddFriendFamilyOption("0",0);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Deletes the group on the server and, on success, removes the row at Position. The Position
     * is the one captured when the confirm dialog was created.
     */
    private void DeleteFamilyType(final String TypeID, final int Position) {

        String url = Config.DeleteFriendFamilyType;

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {

                            JSONObject obj = new JSONObject(response.toString());

                            boolean error = obj.getBoolean("error");

                            if (error == false) {

                                // Removal happens only after the server confirms, so a failed
                                // delete leaves the row in place.
                                mFriendFamilyOption.remove(Position);
                                mAdapter.notifyDataSetChanged();

                                String mMessage="";

                                // After a delete, Add is shown again once the list is back under
                                // the limit, together with a message about linked users. Outside
                                // that range the toast text stays empty.
                                if (iOption == "1"){
                                    if (mFriendFamilyOption.size() <= 5){
                                        addItem.setVisible(true);
                                        mMessage= getResources().getString(R.string.AllUsersLinkedToFriend);
                                    }

                                }
                                else
                                if (iOption == "2"){
                                    if (mFriendFamilyOption.size() <= 6){
                                        addItem.setVisible(true);
                                        mMessage = getResources().getString(R.string.AllUsersLinkedToFamily);
                                    }

                                }

                                Toast.makeText(getApplicationContext(),mMessage, Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.AnErrorOccurred), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(MyUser.getUserID()));
                params.put("option", iOption);
                params.put("type_id", TypeID);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", MyUser.getAPIKey());
                return headers;
            }

        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Opens a dialog for entering a group name. TypeID "0" means create; any other value renames
     * the entry at Position. The positive button is rewired after show() so that empty input keeps
     * the dialog open, and the same endpoint handles both create and rename.
     */
    public void AddFriendFamilyOption( final String TypeID,  final int Position) {

        int resID;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        resID = R.layout.add_family_option_view;
        final View familylayout = inflater.inflate(resID, null);
        // Friends use their own layout; family uses the layout inflated just above. Both are read
        // through the EditText with id type.
        final View dialoglayout = iOption == "1" ? inflater.inflate(R.layout.add_friend_option_view, null) : familylayout;

        // Integer.parseInt accepts only numeric IDs. The callers pass "0" or a server ID converted
        // with String.valueOf.
        if (Integer.parseInt(TypeID) == 0) {

            builder.setView(dialoglayout)
                    // Add action buttons
                    .setPositiveButton(R.string.Add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }
        else{
            // In rename mode the field is pre-filled with the displayed name, which may be the
            // localized label and not the server's original text.
            EditText View1 = (EditText)  dialoglayout.findViewById(R.id.type);
            View1.setText(mFriendFamilyOption.get(Position).getType());
            builder.setView(dialoglayout)
                    // Add action buttons
                    .setPositiveButton(R.string.Update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });


        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Replace the positive button handler so the dialog stays open when the input is invalid
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs on each tap of the positive button. Because the dialog's own
                // dismiss-on-click was replaced, it closes only in the success branch below.
                EditText txtType = (EditText) dialoglayout.findViewById(R.id.type);
                final String sType = txtType.getText().toString();

                //Check if the type is empty
                if (sType.isEmpty()) {
                    txtType.setError(getResources().getString(R.string.error_field_required));
                    return;
                }

                String url = Config.AddFriendFamilyType;


                StringRequest strReq = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                try {

                                    JSONObject obj = new JSONObject(response.toString());

                                    // check for error flag
                                    if (obj.getBoolean("error") == false) {
                                        // The dialog closes only after the server accepts the
                                        // change; on an error reply or an exception it stays open
                                        // with the text still entered.
                                        dialog.dismiss();

                                        // In create mode a new row is built from the returned "id"
                                        // and appended. In rename mode only the name of the row at
                                        // Position is updated and its ID is kept.
                                        if (Integer.parseInt(TypeID) == 0) {
                                            FamilyGroups mData = new FamilyGroups();
                                            mData.setID(obj.getInt("id"));
                                            mData.setType(sType);
                                            mData.setUserID(MyUser.getUserID());

                                                mFriendFamilyOption.add(mData);

                                            String message = "";
                                            if (iOption == "1"){
                                                if (mFriendFamilyOption.size() > 5)
                                                    addItem.setVisible(false);
                                                // The toast shows how many slots remain out of six.
                                                // For example, after adding a fifth friend group, 6
                                                // - 5 gives "1", which replaces Option_Count.
                                                message = getResources().getString(R.string.FriendOptionAvailable).replace("Option_Count",String.valueOf(6 - mFriendFamilyOption.size()));
                                            }
                                            else {
                                                if (iOption == "2" && mFriendFamilyOption.size() > 6)
                                                    addItem.setVisible(false);
                                                // The family count works out of seven. For example,
                                                // 7 groups leave 0 slots, and Add is hidden once the
                                                // size goes above 6.
                                                message =  getResources().getString(R.string.FamilyOptionAvailable).replace("Option_Count",String.valueOf(7 - mFriendFamilyOption.size()));
                                            }

                                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                        }
                                        else
                                            mFriendFamilyOption.get(Position).setType(sType);

                                        mAdapter.notifyDataSetChanged();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.AnErrorOccurred), Toast.LENGTH_LONG).show();
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", String.valueOf(MyUser.getUserID()));
                        params.put("type", sType);
                        params.put("option", iOption);
                        // The server tells create and rename apart by type_id, which is "0" for a
                        // new group.
                        params.put("type_id", TypeID);
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept-Charset", "UTF-8");
                        headers.put("Authorization", MyUser.getAPIKey());

                        return headers;
                    }


                };

                int socketTimeout = 0;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                strReq.setRetryPolicy(policy);

                AppController.getInstance().addToRequestQueue(strReq);
            }
        });

    }


    /**
     * Delete confirmation whose positive button calls DeleteFamilyType on the host, so the host
     * must be a FriendFamilyOptionActivity for the cast to work.
     */
    public static class ConfirmDialog extends DialogFragment {

        /**
         * Puts the row position and the server ID, as a string, into the arguments so they survive
         * the fragment being recreated.
         */
        public static ConfirmDialog newInstance(int position,String type) {
            ConfirmDialog frag = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("Position",position);
            args.putString("Type",type);
            frag.setArguments(args);

            return frag;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final String Type = getArguments().getString("Type");
            final int Position = getArguments().getInt("Position");

            // Cancel does nothing, and the dialog closes by default. Delete passes the stored ID
            // and position back to the activity, which sends the request.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Add the buttons
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((FriendFamilyOptionActivity)getActivity()).DeleteFamilyType(Type, Position);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog dialog = builder.create();

            return dialog;
        }
    }

}
