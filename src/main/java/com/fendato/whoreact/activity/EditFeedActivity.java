package com.fendato.whoreact.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.EditFeedAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Category;
import com.fendato.whoreact.model.CustomGallery;
import com.fendato.whoreact.model.EditFeed;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.TranslationHelper;
import com.fendato.whoreact.model.UserLocation;
import com.fendato.whoreact.model.Users;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a new post or edits one's own post. Started for result with "To" (int: the audience as an index of
 * R.array.GroupOption, i.e. the MainActivity tab: 0 Community, 1 Friend, 2 Family, 3 Ethnicity, 4 Everyone; 5 = Journal)
 * and "IsNew" (boolean) for a new post, or with "Feed" (Gson JSON of the Feeds post) for an edit. Returns RESULT_OK with
 * the extras the upload services read (UploadImageJobIntentService for file type "1"/"4", UploadVideoJobIntentService
 * otherwise); the host passes that Intent to AddInProgressFeedItem. A post carries files of one type only.
 */
public class EditFeedActivity extends AttachmentActivity {

    public static final String API_TAG = "EditFeedActivity";
    private static final int COVER_PICK = 250;
    /**
     * Group id of each entry of R.array.GroupOption (and of the "To" extra).
     */
    private static final int[] GROUPS = {1, 2, 3, 4, 6};
    private static final int CHOICE_GROUP = 1, CHOICE_FRIEND_FAMILY = 2, CHOICE_CLAN = 3, CHOICE_CATEGORY = 4, CHOICE_MESSAGE_TYPE = 5;

    private Users mUser;
    private Feeds feedItem; //Post being edited, null for a new post
    private ArrayList<EditFeed> editFeeds = new ArrayList<>(); //Entry 0 is the text row, the others are the files
    private EditFeedAdapter mAdapter;
    private CoordinatorLayout coordinatorLayout;
    private TextView textViewGroup, textViewCategory, textViewMessageType;
    private int mGroupID = 1, mFamilyType = 1, mClanID = 0, mCategoryID = 0;
    private int mPendingGroupID = 1; //Group waiting for its friend/family sub-group choice
    private int mMessageType = 3; //Family message type: 1 emergency, 2 urgent, 3 normal
    private String mGroupLabel = "";
    private String mTextColor = "B";
    private String mDeleteFileIDs = ""; //Ids of the post's files removed in the editor
    private ArrayList<Category> mCategories = new ArrayList<>(); //Description holds the server type
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();
    private int mCoverPosition = -1;
    private boolean isKeyboardShowing = false;

    /**
     * Detects the soft keyboard opening or closing by comparing the visible window frame with the root view height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int navigationBarHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = navigationBarHeightId > 0 ? getResources().getDimensionPixelSize(navigationBarHeightId) : 0;
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0;
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int keyboardHeight = coordinatorLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + rect.height());
            if (keyboardHeight <= 10) {
                if (isKeyboardShowing) onHideKeyboard();
                isKeyboardShowing = false;
            } else {
                if (!isKeyboardShowing) onShowKeyboard();
                isKeyboardShowing = true;
            }
            if (isKeyboardShowing && recyclerViewMore.getVisibility() == View.VISIBLE)
                HideButtonOptionMenu();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(EditFeedActivity.API_TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feed);
        mUser = AppController.getInstance().getPrefManager().getUser();

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String JSON = intent.getStringExtra("Feed"); //Post to edit passed as JSON
        EditFeed textRow = new EditFeed();
        if (JSON != null) {
            setTitle(R.string.EditAPost);
            feedItem = new Gson().fromJson(JSON, Feeds.class);
            mGroupID = feedItem.getGroupID();
            mFamilyType = feedItem.getFamilyType();
            mClanID = feedItem.getClanID();
            mCategoryID = feedItem.getCategoryID();
            mTextColor = feedItem.getTextColor();
            Latitude = feedItem.getMapLatitude();
            Longitude = feedItem.getMapLongitude();
            textRow.setMessage(feedItem.getMessage());
            if (feedItem.getJournalTitle() != null) textRow.setJournalTitle(feedItem.getJournalTitle());
        } else {
            setTitle(R.string.WriteAPost);
            int to = intent.getIntExtra("To", 0);
            mGroupID = to >= 0 && to < GROUPS.length ? GROUPS[to] : Global.Journal;
        }
        textRow.setGroupID(mGroupID);
        editFeeds.add(textRow);
        if (feedItem != null) {
            for (FeedFiles file : feedItem.getFiles()) { //Files already on the post
                EditFeed item = new EditFeed();
                item.setID(String.valueOf(file.getID()));
                item.setType("old");
                item.setPath(file.getFilePath());
                item.setFileType(file.getType());
                item.setBackgroupCover(file.getThumbnail());
                editFeeds.add(item);
            }
        }
        if (savedInstanceState != null) {
            editFeeds = (ArrayList<EditFeed>) savedInstanceState.getSerializable("EditFeeds");
            mNewImagePath = savedInstanceState.getString("FilePath");
            mGroupID = savedInstanceState.getInt("GroupID");
            mFamilyType = savedInstanceState.getInt("FamilyType");
            mClanID = savedInstanceState.getInt("ClanID");
            mCategoryID = savedInstanceState.getInt("CategoryID");
            mMessageType = savedInstanceState.getInt("MessageType");
            mTextColor = savedInstanceState.getString("TextColor");
            mDeleteFileIDs = savedInstanceState.getString("DeleteFileIDs");
            mPendingGroupID = savedInstanceState.getInt("PendingGroupID", mPendingGroupID);
            int[] optionIDs = savedInstanceState.getIntArray("FriendFamilyOptionIDs");
            String[] optionTypes = savedInstanceState.getStringArray("FriendFamilyOptionTypes");
            if (optionIDs != null && optionTypes != null) {
                for (int i = 0; i < optionIDs.length; i++) {
                    FamilyGroups option = new FamilyGroups();
                    option.setID(optionIDs[i]);
                    option.setType(optionTypes[i]);
                    mFriendFamilyOption.add(option);
                }
            }
            mCoverPosition = savedInstanceState.getInt("CoverPosition", -1);
        }

        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new EditFeedAdapter(this, editFeeds);
        mAdapter.SetTextColor(mTextColor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        textViewGroup = findViewById(R.id.textViewGroup);
        textViewCategory = findViewById(R.id.textViewCategory);
        textViewMessageType = findViewById(R.id.textViewMessageType);
        if (feedItem == null && mGroupID != Global.Journal) textViewGroup.setOnClickListener(this);
        textViewCategory.setOnClickListener(this);
        textViewMessageType.setOnClickListener(this);
        findViewById(R.id.buttonPost).setOnClickListener(this);
        findViewById(R.id.textViewColorB).setOnClickListener(this);
        findViewById(R.id.textViewColorO).setOnClickListener(this);
        findViewById(R.id.textViewColorG).setOnClickListener(this);
        findViewById(R.id.textViewColorBL).setOnClickListener(this);
        SetGroupLabel();
        GetGroupCategory();

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        SetupAttachmentViews();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (language != "")
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("EditFeeds", editFeeds);
        savedInstanceState.putString("FilePath", mNewImagePath);
        savedInstanceState.putInt("GroupID", mGroupID);
        savedInstanceState.putInt("FamilyType", mFamilyType);
        savedInstanceState.putInt("ClanID", mClanID);
        savedInstanceState.putInt("CategoryID", mCategoryID);
        savedInstanceState.putInt("MessageType", mMessageType);
        savedInstanceState.putString("TextColor", mTextColor);
        savedInstanceState.putString("DeleteFileIDs", mDeleteFileIDs);
        savedInstanceState.putInt("PendingGroupID", mPendingGroupID);
        int[] optionIDs = new int[mFriendFamilyOption.size()];
        String[] optionTypes = new String[mFriendFamilyOption.size()];
        for (int i = 0; i < optionIDs.length; i++) {
            optionIDs[i] = mFriendFamilyOption.get(i).getID();
            optionTypes[i] = mFriendFamilyOption.get(i).getType();
        }
        savedInstanceState.putIntArray("FriendFamilyOptionIDs", optionIDs);
        savedInstanceState.putStringArray("FriendFamilyOptionTypes", optionTypes);
        savedInstanceState.putInt("CoverPosition", mCoverPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPost:
                PostFeed();
                break;
            case R.id.textViewGroup:
                ShowChoiceDialog(CHOICE_GROUP, getResources().getStringArray(R.array.GroupOption));
                break;
            case R.id.textViewCategory:
                String[] items = new String[mCategories.size()];
                for (int i = 0; i < items.length; i++)
                    items[i] = TranslationHelper.GetTranslateCategory(mCategories.get(i).getDescription(), this);
                ShowChoiceDialog(CHOICE_CATEGORY, items);
                break;
            case R.id.textViewMessageType:
                ShowChoiceDialog(CHOICE_MESSAGE_TYPE, new String[]{getString(R.string.Emergency), getString(R.string.Urgent), getString(R.string.NormalMessage)});
                break;
            case R.id.textViewColorB:
                SetTextColor("B");
                break;
            case R.id.textViewColorO:
                SetTextColor("O");
                break;
            case R.id.textViewColorG:
                SetTextColor("G");
                break;
            case R.id.textViewColorBL:
                SetTextColor("BL");
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void SetTextColor(String color) {
        mTextColor = color;
        mAdapter.SetTextColor(color);
        mAdapter.notifyItemChanged(0);
    }

    private void ShowChoiceDialog(int kind, String[] items) {
        FragmentManager fm = getSupportFragmentManager();
        ChoiceDialog dialog = ChoiceDialog.newInstance(kind, items);
        dialog.show(fm, "fragment_add");
    }

    /**
     * A choice in one of the audience, category and family message type lists.
     */
    public void ChoiceDialogClick(int kind, int which) {
        if (kind == CHOICE_GROUP) {
            mPendingGroupID = GROUPS[which];
            mGroupLabel = "";
            if (mPendingGroupID == Global.Friend || mPendingGroupID == Global.Family) {
                getFriendFamilyPostingOption(mPendingGroupID == Global.Friend ? "1" : "2");
            } else if (mPendingGroupID == Global.Ethnicity && mUser.getNationalityID() == Global.Hmong && mUser.getClan().getID() > 0) {
                ShowChoiceDialog(CHOICE_CLAN, new String[]{mUser.getNationalityName(), mUser.getClan().getName() + " " + getString(R.string.ClanName)});
            } else {
                SetGroup(mPendingGroupID, 1, 0);
            }
        } else if (kind == CHOICE_FRIEND_FAMILY) {
            mGroupLabel = mFriendFamilyOption.get(which).getType();
            SetGroup(mPendingGroupID, mFriendFamilyOption.get(which).getID(), 0);
        } else if (kind == CHOICE_CLAN) {
            if (which == 1) mGroupLabel = mUser.getClan().getName() + " " + getString(R.string.ClanName);
            SetGroup(Global.Ethnicity, 1, which == 1 ? mUser.getClan().getID() : 0);
        } else if (kind == CHOICE_CATEGORY) {
            mCategoryID = mCategories.get(which).getID();
            SetGroupLabel();
        } else if (kind == CHOICE_MESSAGE_TYPE) {
            mMessageType = which + 1;
            SetGroupLabel();
        }
    }

    private void SetGroup(int groupID, int familyType, int clanID) {
        boolean reload = groupID != mGroupID;
        mGroupID = groupID;
        mFamilyType = familyType;
        mClanID = clanID;
        editFeeds.get(0).setGroupID(groupID);
        mAdapter.notifyItemChanged(0);
        SetGroupLabel();
        if (reload) {
            mCategoryID = 0;
            GetGroupCategory();
        }
    }

    /**
     * Shows the audience, the category and, for a family post, its message type.
     */
    private void SetGroupLabel() {
        String group;
        if (mGroupID == Global.Journal) {
            group = getString(R.string.Journal);
        } else {
            String[] options = getResources().getStringArray(R.array.GroupOption);
            group = options[0];
            for (int i = 0; i < GROUPS.length; i++)
                if (GROUPS[i] == mGroupID) group = options[i];
        }
        if (!mGroupLabel.isEmpty()) group = group + " · " + mGroupLabel;
        textViewGroup.setText(getString(R.string.PostTo) + ": " + group);
        for (Category category : mCategories)
            if (category.getID() == mCategoryID)
                textViewCategory.setText(TranslationHelper.GetTranslateCategory(category.getDescription(), this));
        if (mGroupID == Global.Family && feedItem == null) {
            String[] types = {getString(R.string.Emergency), getString(R.string.Urgent), getString(R.string.NormalMessage)};
            textViewMessageType.setText(types[mMessageType - 1]);
            textViewMessageType.setVisibility(View.VISIBLE);
        } else textViewMessageType.setVisibility(View.GONE);
    }

    /**
     * Loads the categories of the audience; the post's own category (or else the first) is chosen.
     */
    private void GetGroupCategory() {
        final int groupID = mGroupID;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Config.APP_CATEGORY.replace("_ID_", String.valueOf(groupID)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (!jObj.getBoolean("error") && groupID == mGroupID) {
                                mCategories.clear();
                                JSONArray mJSONCategory = jObj.getJSONArray("categories");
                                boolean found = false;
                                for (int i = 0; i < mJSONCategory.length(); i++) {
                                    JSONObject row = mJSONCategory.getJSONObject(i);
                                    Category mCategory = new Category();
                                    mCategory.setID(row.getInt("id"));
                                    mCategory.setDescription(row.getString("type"));
                                    mCategories.add(mCategory);
                                    if (mCategory.getID() == mCategoryID) found = true;
                                }
                                if (!found && mCategories.size() > 0) mCategoryID = mCategories.get(0).getID();
                                SetGroupLabel();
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Loads the user's friend ("1") or family ("2") sub-groups and lets the user choose one, named as in the share list.
     */
    private void getFriendFamilyPostingOption(final String type) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        mFriendFamilyOption.clear();
                        JSONArray jsonArray = jObj.getJSONArray("value");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            FamilyGroups famModel = new FamilyGroups();
                            famModel.setID(item.getInt("ID"));
                            String name = item.getString("Type");
                            if (name.equalsIgnoreCase("my family")) name = getString(R.string.MyFamily);
                            else if (name.equalsIgnoreCase("my spouse family")) name = getString(R.string.MySpouseFamily);
                            else if (name.equalsIgnoreCase("relatives")) name = getString(R.string.Relatives);
                            else if (name.equalsIgnoreCase("friends")) name = getString(R.string.AllFriend);
                            else if (name.equalsIgnoreCase("close friends")) name = getString(R.string.CloseFriends);
                            else if (name.equalsIgnoreCase("followers")) name = getString(R.string.Followers);
                            famModel.setType(name);
                            if (name.equalsIgnoreCase("all")) {
                                famModel.setType(getString(R.string.AllFamily));
                                mFriendFamilyOption.add(0, famModel);
                            } else mFriendFamilyOption.add(famModel);
                        }
                        String[] items = new String[mFriendFamilyOption.size()];
                        for (int i = 0; i < items.length; i++) items[i] = mFriendFamilyOption.get(i).getType();
                        ShowChoiceDialog(CHOICE_FRIEND_FAMILY, items);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("user_id", String.valueOf(mUser.getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Checks the post and returns it to the caller as the upload service Intent.
     */
    private void PostFeed() {
        if (isAudioStartRecording) { //Check if audio recording is in progress
            FragmentManager fm = getSupportFragmentManager();
            AudioRecordingInProgressConfirmDialog dialog = new AudioRecordingInProgressConfirmDialog();
            dialog.show(fm, "fragment_add");
            return;
        }
        String message = editFeeds.get(0).getMessage();
        if (message.trim().isEmpty() && editFeeds.size() == 1) return; //Nothing to post

        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> coverFilePaths = new ArrayList<>();
        String fileType = "1";
        for (int i = 1; i < editFeeds.size(); i++) {
            EditFeed item = editFeeds.get(i);
            fileType = item.getFileType();
            if (!item.getType().equalsIgnoreCase("new")) continue;
            if (item.getFileType().equalsIgnoreCase("2") && GetFileSize(item.getPath()) / 1024L / 1024L > 200) {
                //Video files above 200 MB are rejected
                FragmentManager fm = getSupportFragmentManager();
                MaxFileSizeConfirmDialog dialog = new MaxFileSizeConfirmDialog();
                dialog.show(fm, "fragment_add");
                return;
            }
            if (item.getFileType().equalsIgnoreCase("3") && item.getBackgroupCover().isEmpty()) {
                //An audio file is posted with a cover picture
                showCustomToast(getString(R.string.ChooseACover));
                ChooseBackgroundCover(i);
                return;
            }
            filePaths.add(item.getPath());
            coverFilePaths.add(item.getBackgroupCover());
        }

        AppUtility.UploadPushNotificationId = AppUtility.UploadPushNotificationId + 1;
        int notificationId = AppUtility.UploadPushNotificationId;
        if (AppUtility.UploadPushNotificationId == 50) {
            AppUtility.UploadPushNotificationId = 1;
        }

        //Audience place: the profile's, or the stored location when the user uses it for this group
        String sLat = "0", sLot = "0";
        String sCity = NotNull(mUser.getCity()), sState = NotNull(mUser.getStates()), sCountry = NotNull(mUser.getCountry());
        String sPostCode = NotNull(mUser.getZone()), sCountryCode = NotNull(mUser.getCountryCode());
        UserLocation mLocation = AppController.getInstance().getPrefManager().getLocation();
        if (mLocation != null && AppController.getInstance().getPrefManager().getUseLocation(String.valueOf(mGroupID))) {
            sLat = String.valueOf(mLocation.getLatitude());
            sLot = String.valueOf(mLocation.getLongitude());
            if (mLocation.getCity() != null) sCity = mLocation.getCity();
            if (mLocation.getState() != null) sState = mLocation.getState();
            if (mLocation.getCountry() != null) sCountry = mLocation.getCountry();
            if (mLocation.getPostCode() != null) sPostCode = mLocation.getPostCode();
            if (mLocation.getCountryCode() != null) sCountryCode = mLocation.getCountryCode();
        }

        //Push: family message type for a family post, all-user emergency for a community emergency post, none otherwise
        int messageType = -1;
        if (feedItem == null && mGroupID == Global.Family) {
            messageType = mMessageType;
        } else if (feedItem == null && mGroupID == Global.Community) {
            for (Category category : mCategories)
                if (category.getID() == mCategoryID && category.getDescription().equalsIgnoreCase(Global.Emergency))
                    messageType = 0;
        }

        String link = "", linkDescription = "", linkTittle = "", linkImage = "";
        if (feedItem != null && feedItem.getWebInfo() != null) { //An edit keeps the post's link preview
            link = NotNull(feedItem.getWebInfo().getLink());
            linkDescription = NotNull(feedItem.getWebInfo().getDescription());
            linkTittle = NotNull(feedItem.getWebInfo().getTittle());
            if (feedItem.getWebInfo().getImageURL() != null && feedItem.getWebInfo().getImageURL().size() > 0)
                linkImage = NotNull(feedItem.getWebInfo().getImageURL().get(0));
        }

        Intent intent = new Intent();
        intent.putExtra("file_type", fileType);
        intent.putExtra("upload_push_notification_id", notificationId);
        intent.putStringArrayListExtra("filePaths", filePaths);
        intent.putStringArrayListExtra("coverFilePaths", coverFilePaths);
        intent.putExtra("message_type", messageType);
        intent.putExtra("image_count", String.valueOf(filePaths.size()));
        intent.putExtra("user_id", String.valueOf(mUser.getUserID()));
        intent.putExtra("category_id", String.valueOf(mCategoryID));
        intent.putExtra("group_id", String.valueOf(mGroupID));
        intent.putExtra("message", message);
        intent.putExtra("family_type", String.valueOf(mFamilyType));
        intent.putExtra("date_time", AppUtility.ConvertDateToString(new Date()));
        intent.putExtra("lat", sLat);
        intent.putExtra("lot", sLot);
        intent.putExtra("city", sCity);
        intent.putExtra("state", sState);
        intent.putExtra("country", sCountry);
        intent.putExtra("postCode", sPostCode);
        intent.putExtra("country_code", sCountryCode);
        intent.putExtra("link", link);
        intent.putExtra("link_description", linkDescription);
        intent.putExtra("link_tittle", linkTittle);
        intent.putExtra("link_image_video", linkImage);
        intent.putExtra("feed_id", feedItem == null ? "0" : String.valueOf(feedItem.getID()));
        intent.putExtra("image_delete_id", mDeleteFileIDs);
        intent.putExtra("group_feed_id", feedItem == null ? "0" : String.valueOf(feedItem.getFeedID()));
        intent.putExtra("title", mGroupID == Global.Journal ? editFeeds.get(0).getJournalTitle() : "");
        intent.putExtra("clan_id", String.valueOf(mClanID));
        intent.putExtra("map_latitude", String.valueOf(Latitude));
        intent.putExtra("map_longitude", String.valueOf(Longitude));
        intent.putExtra("text_color", mTextColor);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String NotNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Adds a file to the post. The upload sends one file type for all files, so a file of another type replaces them.
     */
    private void AddAttachment(String path, int fileFormatType, String galleryId) {
        String fileType = String.valueOf(fileFormatType);
        for (int i = editFeeds.size() - 1; i > 0; i--)
            if (!editFeeds.get(i).getFileType().equalsIgnoreCase(fileType)) RemoveAttachment(i);
        EditFeed item = new EditFeed();
        item.setID(galleryId.isEmpty() ? UUID.randomUUID().toString() : galleryId);
        item.setType("new");
        item.setPath(path);
        item.setFileType(fileType);
        item.setGroupID(mGroupID);
        editFeeds.add(item);
        mAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(editFeeds.size() - 1);
    }

    /**
     * Takes a file off the post: a file of the post goes on the delete list, a gallery item is unselected.
     */
    private void RemoveAttachment(int position) {
        EditFeed item = editFeeds.remove(position);
        if (item.getType().equalsIgnoreCase("old")) {
            mDeleteFileIDs = mDeleteFileIDs.isEmpty() ? item.getID() : mDeleteFileIDs + "," + item.getID();
        }
        for (CustomGallery gallery : galleryData) {
            if (gallery.id.equals(item.getID())) gallery.isSeleted = false;
        }
    }

    public void DeleteView(int position) {
        RemoveAttachment(position);
        mAdapter.notifyDataSetChanged();
        mGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * Show a picture of the post full screen with an option to take it off.
     */
    public void ShowImageLargeView(final int position) {
        ShowPhotoDialog(editFeeds.get(position).getPath(), R.string.UnSelect, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteView(position);
            }
        });
    }

    /**
     * Launch video activity to play a video or audio file of the post
     */
    public void PlayVideoAudio(int position) {
        EditFeed item = editFeeds.get(position);
        Intent intent = new Intent(EditFeedActivity.this, VideoActivity.class);
        intent.putExtra("url", item.getPath());
        if (item.getFileType().equalsIgnoreCase("3")) intent.putExtra("cover", item.getBackgroupCover());
        startActivity(intent);
    }

    /**
     * Pick the cover picture of an audio file.
     */
    public void ChooseBackgroundCover(int position) {
        mCoverPosition = position;
        Intent intent = new Intent("customGallery.ACTION_PICK");
        intent.putExtra("is_only_single_pick", true);
        intent.putExtra("Disable", true);
        intent.putExtra("filterType", 1);
        startActivityForResult(intent, COVER_PICK);
    }

    /**
     * A file made here (camera, video, voice recording) or sent by the keyboard is added to the post.
     */
    @Override
    protected void AddFile(String path, int fileFormatType) {
        AddAttachment(path, fileFormatType, "");
    }

    @Override
    protected void HideKeyboard() {
        if (isKeyboardShowing)
            super.HideKeyboard();
    }

    @Override
    protected void onBottomSheetChanged(boolean expanded) {
        if (!expanded) imageViewBack.setVisibility(View.VISIBLE);
    }

    protected void onHideKeyboard() {
        if (isUserClickMoreOption || bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            ShowButtonOptionMenu();
            isUserClickMoreOption = false;
        }
        isViewScroll = false;
    }

    protected void onShowKeyboard() {
        if (!isViewScroll)
            HideButtonOptionMenu();
        isViewScroll = false;
    }

    /**
     * A gallery item selected joins the post, unselected it leaves it.
     */
    @Override
    protected void GalleryItemClick(int position) {
        CustomGallery gallery = galleryData.get(position);
        if (gallery.isSeleted) {
            AddAttachment(gallery.sdcardPath, gallery.FileFormatType, gallery.id);
        } else {
            for (int i = editFeeds.size() - 1; i > 0; i--)
                if (editFeeds.get(i).getID().equals(gallery.id)) RemoveAttachment(i);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void pickFileFromGallery() {
        Intent intent = new Intent("customGallery.ACTION_MULTIPLE_PICK");
        intent.putExtra("is_only_single_pick", false);
        intent.putExtra("Disable", false);
        intent.putExtra("filterType", 0);
        startActivityForResult(intent, IMAGE_PICK);
    }

    /**
     * Check in: the address is added to the message (the place becomes the post's map location).
     */
    @Override
    protected void AddToMessage(String address) {
        String strMessage = "";
        if (!TextUtils.isEmpty(editFeeds.get(0).getMessage().trim())) {
            strMessage = editFeeds.get(0).getMessage().trim();
        }
        strMessage = strMessage + address;
        editFeeds.get(0).setMessage(strMessage);
        mAdapter.notifyItemChanged(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_PICK && data != null) {
                ArrayList<CustomGallery> items = new Gson().fromJson(data.getStringExtra("all_path"), new TypeToken<ArrayList<CustomGallery>>() {
                }.getType());
                if (items != null)
                    for (CustomGallery item : items) AddAttachment(item.sdcardPath, item.FileFormatType, "");
            } else if (requestCode == COVER_PICK && data != null && mCoverPosition > 0 && mCoverPosition < editFeeds.size()) {
                CustomGallery item = new Gson().fromJson(data.getStringExtra("single_path"), CustomGallery.class);
                editFeeds.get(mCoverPosition).setBackgroupCover(item.sdcardPath);
                mAdapter.notifyItemChanged(mCoverPosition);
            }
        }
    }

    /**
     * One list of choices (audience, friend/family sub-group, clan, category, family message type).
     */
    public static class ChoiceDialog extends DialogFragment {

        public static ChoiceDialog newInstance(int kind, String[] items) {
            ChoiceDialog f = new ChoiceDialog();
            Bundle args = new Bundle();
            args.putInt("kind", kind);
            args.putStringArray("items", items);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int kind = getArguments().getInt("kind");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(getArguments().getStringArray("items"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((EditFeedActivity) getActivity()).ChoiceDialogClick(kind, which);
                }
            });
            return builder.create();
        }
    }

    /**
     * Tells the user that a voice recording is still running.
     */
    public static class AudioRecordingInProgressConfirmDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AudioRecordingInProgressMessage)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Tells the user that a video is too large to be sent.
     */
    public static class MaxFileSizeConfirmDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.MaxFileSizeMessage)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return builder.create();
        }
    }
}
