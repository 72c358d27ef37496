/*
 * Binds a list of Users to RecyclerView rows for several people lists, and runs the friend,
 * family, follow, approve, delete and chat actions that those rows offer. The string mType names
 * the list and decides the layout, which controls are visible and which server endpoint each
 * action calls; mIsMessage switches every row to the message-picker layout. Most actions follow
 * the same path: a row click fetches or reuses the option list, stores it in
 * Global.staticFriendFamilyOption, and shows FamilyDialog. The choice then comes back through
 * FamilyDialogPositiveClick, which fires a Volley POST, and that POST calls Refresh on success.
 * The static dialog classes return to the code through their target fragment, so every dialog is
 * shown with setTargetFragment(fragment, 0) and the shared FragmentManager fm.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.fragments.PeopleFragment;
import com.fendato.whoreact.fragments.UserReactFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.TrackGPS;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is either a person row or a location-filter header row, chosen by Users.getViewType().
 * The adapter keeps mutable state that its click handlers share: the cached option list and its
 * type key.
 */
public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.MyViewHolder> {
    private Activity activity;

    /**
     * The list is held by reference and is not copied. Its positions are the adapter positions
     * passed to the listener and to PeopleFragment.ApproveReviewClick.
     */
    private List<Users> mUserItems;
    /**
     * Holds the current user. Its ID fills the user_id or request_user_id POST parameter, and its
     * API key goes into every request's Authorization header. It is also compared with each row's
     * ID to hide self-actions.
     */
    private Users mUser;
    /**
     * Names the list, for example "Community", "Friend", "Family", "Followers", "Nationality",
     * "Clan", "Requested" or "Reviews". Nearly every visibility and endpoint decision below
     * branches on it.
     */
    private String mType = "";
    public Fragment fragment;
    /**
     * This Glide request manager is bound once in the constructor. If both fragment and activity
     * are null it stays null, and any image load in onBindViewHolder would then fail.
     */
    private RequestManager glide;
    /**
     * When true, every row uses msg_user_item whatever mType or viewType holds. After a chat room
     * opens, SendMessage also finishes the host activity.
     */
    private boolean mIsMessage = false;
    /**
     * This cache of dialog options is shared between getFriendFamilyPostingOption, the Followers
     * filter branch and BuildFriendFamilyOption. Each of them clears and refills the same list,
     * and it is published through Global.staticFriendFamilyOption.
     */
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<FamilyGroups>();
    /**
     * This FragmentManager is used to show every DialogFragment that the adapter creates. Each one
     * uses the same tag, "fragment_add".
     */
    private FragmentManager fm;
    /**
     * Records which Type ("1" for friend, "2" for family) the cached options in
     * mFriendFamilyOption were loaded for. An empty string means the cache holds filter options
     * and must not be reused. It starts as "2", but the empty list still forces the first fetch.
     */
    private String FamilyFriendType = "2";
    /**
     * Called from location-filter rows after the stored use-location flag has been toggled, so the
     * host can reload the list.
     */
    private PeopleAdapterListener listener;
    public interface PeopleAdapterListener {
        /**
         * Receives the adapter position of the location-filter row whose button was pressed.
         */
        void onLocationButtonClicked(int position);
    }
    //constructor of adapter
    public PeopleAdapter(Activity activity, Fragment fragment, List<Users> mUserItems, Users user, String type, boolean isMessage, PeopleAdapterListener listener, FragmentManager fm) {
        // All arguments are stored as given. fragment may be null when the adapter is hosted
        // directly by an activity, but the dialogs then have no target.
        this.activity = activity;
        this.mUser = user;
        this.mUserItems = mUserItems;
        this.mType = type;
        this.fragment = fragment;
        this.mIsMessage = isMessage;
        this.listener = listener;
        this.fm = fm;
        // Glide is tied to the fragment's lifecycle when one exists, and to the activity's
        // otherwise, so pending loads stop with the owning screen.
        if(this.fragment != null)
            this.glide = Glide.with(fragment);
        else if(this.activity != null)
            glide = Glide.with(activity);
    }
    /**
     * Holds views from four different layouts. Any field is null when the inflated layout has no
     * view with that ID, which is why onBindViewHolder null-checks each one before use.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView thumbnail;
        public TextView FeedUserName;
        public TextView textViewFamilyType;
        private ImageView imageViewAdd;
        private ImageView imageViewDelete;
        private ImageView imageViewMessage;
        private Button btnNavigation;
        public TextView textViewLocationCity;
        private Button btnConfrim;
        private Button btnDelete;
        private CheckBox cbxUsrMessage;
        private ImageView imageViewFriend;
        private ImageView imageViewEditType;
        private Button btnFilter;
        public TextView textViewOnline;
        public MyViewHolder(View view) {
            super(view);

            // findViewById returns null for IDs absent from the current layout, for example
            // btnFilter in a person row. That is the expected result here, not an error.
            thumbnail = (CircleImageView) view.findViewById(R.id.FeedProfilePic);
            FeedUserName = (TextView) view.findViewById(R.id.FeedName);
            textViewFamilyType = (TextView) view.findViewById(R.id.FamilyType);
            imageViewAdd = (ImageView) view.findViewById(R.id.imageViewAdd);
            imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
            imageViewMessage = (ImageView) view.findViewById(R.id.imageViewMessage);
            btnNavigation = (Button)  view.findViewById(R.id.btnNavigation);
            textViewLocationCity = (TextView) view.findViewById(R.id.textViewLocationCity);
            btnConfrim = (Button) view.findViewById(R.id.btnConfirm);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
            cbxUsrMessage = (CheckBox) view.findViewById(R.id.checkBox);
            imageViewFriend = (ImageView) view.findViewById(R.id.imageViewFriend);
            imageViewEditType = (ImageView) view.findViewById(R.id.EditType);
            btnFilter = (Button) view.findViewById(R.id.btnFilter);
            textViewOnline = (TextView) view.findViewById(R.id.textViewOnline);
        }
    }
    //create view holder
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Message-picker mode is checked first, so it overrides both the list type and the row's
        // view type.
        if(mIsMessage == true) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msg_user_item, parent, false);
        }else if(mType == "Requested" || mType == "Reviews"){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_item_request, parent, false);
        } else {
            // View type 0 is a person row. Any other value, in practice 1 as set on the header
            // record, inflates the location-filter layout.
            if(viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_item, parent, false);
            } else{
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_filter_item, parent, false);
            }
        }
        return new MyViewHolder(itemView);
    }
    //get Item View Type
    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the model, so a list can mix a location-filter header
        // (1) with person rows (0).
        return mUserItems.get(position).getViewType();
    }
    //get Item count
    @Override
    public int getItemCount() {
        // Counts every item, including any location-filter header record.
        return mUserItems.size();
    }
    //set position bind view holder
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are recycled, so each control below is first reset to its default visibility and
        // then changed. Skipping the reset would leak state from the previously bound user.
        final Users userItem = mUserItems.get(position);
        // Header row branch: it binds only the location and filter buttons, then returns before
        // any person-row code runs.
        if(userItem.getViewType() == 1){//Location Filter Record
            // Reads whether the device GPS provider is enabled. An exception from the
            // LocationManager is treated as GPS off, so the row falls back to the gray button
            // style.
            LocationManager alm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean IsGPSOn = false;
            try {
                IsGPSOn = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }catch (Exception ex){
                IsGPSOn = false;
            }
            // Maps the list type to the key under which the use-location preference is stored. For
            // example, "Friend" gives "2" and "Followers" gives "7". Any other list type leaves
            // the key empty.
            String mLocationType = "";
            if(mType.equalsIgnoreCase("Community")){
                mLocationType = "1";
            }else if(mType.equalsIgnoreCase("Friend")){
                mLocationType = "2";
            }else if(mType.equalsIgnoreCase("Family")){
                mLocationType = "3";
            }else if(mType.equalsIgnoreCase("Nationality")){
                mLocationType = "4";
            }else if(mType.equalsIgnoreCase("Clan")){
                mLocationType = "5";
            }else if(mType.equalsIgnoreCase("Followers")){
                mLocationType = "7";
            }
            // These values are copied to finals because the click listener below captures them.
            // bUserLocation is therefore the flag as it was at bind time.
            final String locationType = mLocationType;
            // Reads the saved on/off choice for location-based filtering for this list type.
            final boolean bUserLocation = AppController.getInstance().getPrefManager().getUseLocation(locationType);
            if(holder.btnNavigation != null){
                // The toggle works only when the host is a PeopleFragment that reports location
                // access on. Without a location fix, the GPS settings prompt is shown instead, and
                // the stored flag is left unchanged.
                holder.btnNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fragment instanceof PeopleFragment){
                            if(((PeopleFragment) fragment).isLocationAccessOn()){
                                TrackGPS gps = new TrackGPS(activity);
                                if(gps.canGetLocation()) {
                                    // Flips the stored flag relative to the bind-time value. For
                                    // example, if it was true at bind it is stored as false, and
                                    // the rebind after the listener runs shows the new state.
                                    if(bUserLocation){
                                        AppController.getInstance().getPrefManager().StoreUserLocation(false, locationType);
                                    }else{
                                        AppController.getInstance().getPrefManager().StoreUserLocation(true, locationType);
                                    }
                                    // The listener is invoked only after the preference has been
                                    // written, so the host reloads with the new setting.
                                    listener.onLocationButtonClicked(position);
                                }else{
                                    gps.showSettingsAlert();
                                }
                            }
                        }
                    }
                });
            }
            // Hidden by default. It is shown only when both the saved flag and the GPS provider
            // are on.
            if(holder.textViewLocationCity != null){
                holder.textViewLocationCity.setVisibility(View.GONE);
            }
            // Both conditions must hold to show the active (white) style. If either the saved flag
            // is off or GPS is off, the button is gray.
            if(bUserLocation && IsGPSOn){
                if(holder.textViewLocationCity != null){
                    holder.textViewLocationCity.setVisibility(View.VISIBLE);
                }
                // Location type "1" (Community) shows the stored postcode, and every other type
                // shows the stored city. A missing location or field leaves the text empty.
                String strLocation = "";
                if(AppController.getInstance().getPrefManager().getLocation() != null){
                    if(locationType.equalsIgnoreCase("1")) {
                        if (AppController.getInstance().getPrefManager().getLocation().getPostCode() != null) {
                            strLocation = AppController.getInstance().getPrefManager().getLocation().getPostCode();
                        }
                    }else{
                        if (AppController.getInstance().getPrefManager().getLocation().getCity() != null) {
                            strLocation = AppController.getInstance().getPrefManager().getLocation().getCity();
                        }
                    }
                }
                if(holder.textViewLocationCity != null){
                    holder.textViewLocationCity.setText(strLocation);
                }
                if(holder.btnNavigation != null) {
                    holder.btnNavigation.setBackgroundResource(R.drawable.bg_bubble_white);
                }
            }else{
                if(holder.btnNavigation != null) {
                    holder.btnNavigation.setBackgroundResource(R.drawable.bg_bubble_gray);
                }
            }

            // The filter button is hidden by default and shown only for the Friend, Family and
            // Followers lists.
            if(holder.btnFilter != null) {
                holder.btnFilter.setVisibility(View.GONE);
                // This check compares references with the string literals. The equals checks
                // inside the click handler then choose which branch runs.
                if(mType == "Friend"||mType == "Family"||mType == "Followers"){
                    holder.btnFilter.setVisibility(View.VISIBLE);
                    holder.btnFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Friend and Family filters load their options from the server with
                            // TypeOption 4. Followers builds a fixed local list instead.
                            if(mType.equals("Friend")){
                                getFriendFamilyPostingOption("1", userItem,4, "");
                            }else if(mType.equals("Family")){
                                getFriendFamilyPostingOption("2", userItem,4, "");
                            }else if(mType.equals("Followers")){
                                // The Followers filter options are fixed: All with no ID set,
                                // Followers with ID 1, and Following with ID 2. They replace the
                                // shared cache.
                                mFriendFamilyOption.clear();
                                // Clearing the type key marks the cache as filter options. Because
                                // of this, a later friend or family request refetches rather than
                                // reusing this list.
                                FamilyFriendType = "";

                                FamilyGroups myFamilyOption = new FamilyGroups();
                                myFamilyOption.setType(activity.getResources().getString(R.string.All));
                                mFriendFamilyOption.add(myFamilyOption);

                                myFamilyOption = new FamilyGroups();
                                myFamilyOption.setType(activity.getResources().getString(R.string.Followers));
                                myFamilyOption.setID(1);
                                mFriendFamilyOption.add(myFamilyOption);

                                myFamilyOption = new FamilyGroups();
                                myFamilyOption.setType(activity.getResources().getString(R.string.Following));
                                myFamilyOption.setID(2);
                                mFriendFamilyOption.add(myFamilyOption);

                                // FamilyDialog reads its items from this static field and not from
                                // its arguments, so the field must be set before show().
                                Global.staticFriendFamilyOption = mFriendFamilyOption;

                                FamilyDialog dialog = new FamilyDialog();
                                // Type 3 is what FamilyDialogPositiveClick later maps to the
                                // "followers" filter name. TypeOption 4 makes the dialog a
                                // single-choice list with the stored filter preselected.
                                dialog = FamilyDialog.newInstance(userItem, 4, 3, "", mType, BuildFriendFamilyOption());
                                dialog.setTargetFragment(fragment, 0);
                                dialog.show(fm, "fragment_add");
                            }
                        }
                    });
                    // A stored filter with ID greater than 0 counts as active and its name is
                    // shown. ID 0, the All entry, leaves the button gray and shows the generic
                    // Filter label.
                    FamilyGroups filterType = AppController.getInstance().getPrefManager().getPeopleFilter(mType);
                    if(filterType.getID() > 0){
                        holder.btnFilter.setBackgroundResource(R.drawable.bg_bubble_white);
                        holder.btnFilter.setText(filterType.getType());
                    }else{
                        holder.btnFilter.setBackgroundResource(R.drawable.bg_bubble_gray);
                        holder.btnFilter.setText(activity.getResources().getString(R.string.Filter));
                    }
                }
            }
            // Stops here so that header rows never run the person-row binding below.
            return;
        }
        // The add button is visible by default and hidden in three cases. The first case is a user
        // already linked as follower, family and friend.
        if(holder.imageViewAdd != null) {
            holder.imageViewAdd.setVisibility(View.VISIBLE);
            if(userItem.getFollowing() > 0 && (userItem.getFamilyCount() > 0) && userItem.getFriendCount() > 0){
                holder.imageViewAdd.setVisibility(View.GONE);
            } else if((userItem.getFriendCount() > 0 && mType == "Family" && userItem.getFollowing() > 0) || (userItem.getFamilyCount() > 0 && mType == "Friend" && userItem.getFollowing() > 0)||userItem.getUserID() == mUser.getUserID()){
                holder.imageViewAdd.setVisibility(View.GONE);
            } else if (mType == "Requested" || mType == "Reviews") {
                holder.imageViewAdd.setVisibility(View.GONE);
            }
            // The listener is attached even when the button is hidden. showPopupMenu then decides
            // which of the three add options to offer.
            holder.imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.imageViewAdd, userItem, mType);
                }
            });
        }
        if(holder.imageViewDelete != null) {
            holder.imageViewDelete.setVisibility(View.GONE);
            // Delete is offered only in the Friend and Family lists. Its confirmation later routes
            // to the matching delete endpoint through ConfirmDeleteDialogClick.
            if(mType == "Friend" || mType == "Family") {
                holder.imageViewDelete.setVisibility(View.VISIBLE);
                holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // custom dialog
                        DialogFragment dialog = new ConfirmDeleteDialog();
                        // The first dialog created on the line above is replaced at once by the
                        // one carrying the user and list type.
                        dialog = ConfirmDeleteDialog.newInstance(userItem, mType);
                        dialog.setTargetFragment(fragment, 0);
                        dialog.show(fm, "fragment_add");
                    }
                });
            }
        }
        if(holder.imageViewMessage != null) {
            holder.imageViewMessage.setVisibility(View.VISIBLE);
            holder.imageViewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat is allowed from the Community list, with any family member or friend,
                    // or when the logged-in user's ID is 53. Every other case shows
                    // SendMessageErrorDialog.
                    if(mType == "Community"||userItem.isFamily()||userItem.isFriend()|| AppController.getInstance().getPrefManager().getUser().getUserID() == 53) {
                        // Fills the endpoint template's _fromUserID_ and _toUserID_ placeholders
                        // with the two IDs. The server then returns the chat room for that pair.
                        String mURL = Config.APP_Get_ChatRoomID;
                        String fromUserID = String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID());
                        String toUserID = String.valueOf(userItem.getUserID());
                        mURL = mURL.replace("_fromUserID_", fromUserID).replace("_toUserID_", toUserID);
                        SendMessage(mURL, userItem.getName(), String.valueOf(userItem.getUserID()));
                    }else{
                        // custom dialog
                        DialogFragment dialog = new SendMessageErrorDialog();
                        // No arguments are needed, because this dialog only shows a fixed message
                        // with an OK button.
                        dialog.setTargetFragment(fragment, 0);
                        dialog.show(fm, "fragment_add");
                    }
                }
            });
            // The visibility is set after the listener is attached, so request and review rows
            // hide the message button.
            if(mType == "Requested" || mType == "Reviews") {
                holder.imageViewMessage.setVisibility(View.GONE);
            }
        }
        if(holder.thumbnail != null) {
            // Tapping the avatar opens the profile screen with the row user's ID and name as
            // extras.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
                    intent.putExtra("UserID", userItem.getUserID());
                    intent.putExtra("Name", userItem.getName());
                    activity.startActivity(intent);
                }
            });
            // The border colour reflects the share of Thanks among all Thanks and NoThanks. With
            // no NoThanks the share stays at 100.
            double dblPer = 100;
            // This guard also prevents a division by zero. Both counts are cast to double so the
            // ratio is fractional, not integer.
            if(userItem.getNoThanks() > 0){
                double No_Thanks = (double)userItem.getNoThanks();
                double Thanks = (double)userItem.getThanks();
                // Worked example: with 3 Thanks and 1 NoThanks, the ratio is 3/4 = 0.75 and dblPer
                // is 75.
                double ratio = Thanks/(No_Thanks + Thanks);
                if(ratio >= 1) {
                    dblPer = 100;
                }else {
                    dblPer = ratio * 100;
                }
            }
            // The thresholds are checked from highest to lowest, so the first one that dblPer
            // reaches picks the colour. Below Global.intOrange the border is red.
            if(dblPer >= Global.intGreen){
                holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.green));
            }else if(dblPer >= Global.intYellow){
                holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
            }else if(dblPer >= Global.intOrange){
                holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
            }else {
                holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.red));
            }
            // The order of image sources is: profile image URL, then Facebook profile image built
            // from the Facebook user ID, then a local placeholder drawable.
            if(userItem.getProfileImage() != null && !userItem.getProfileImage().trim().isEmpty()) {
                glide.load(userItem.getProfileImage())
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .centerCrop()
                        .crossFade()
                        .into(holder.thumbnail);
            }else{
                // Replaces the _UserID_ placeholder in the Facebook image URL template with the
                // user's Facebook ID.
                if(!TextUtils.isEmpty(userItem.getFacebookUserID())){
                    String fullURL = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", userItem.getFacebookUserID());
                    glide.load(fullURL)
                            .centerCrop()
                            .crossFade()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.thumbnail);
                }else{
                    // A user with no image and no Facebook ID gets the bundled identity icon, so a
                    // recycled row never keeps the previous user's photo.
                    this.glide.load(R.drawable.ic_perm_identity_black_48dp)
                            .centerCrop()
                            .crossFade()
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.thumbnail);
                }
            }
        }
        // Deny is visible only in the Requested list. Its confirmation falls through to the
        // request-deny endpoint because that type is neither Friend nor Family.
        if(holder.btnDelete != null) {
            holder.btnDelete.setVisibility(View.GONE);
            if((mType == "Requested")) {
                holder.btnDelete.setVisibility(View.VISIBLE);
            }
            // The click listener is set whether or not the button is visible.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // custom dialog
                    DialogFragment dialog = new ConfirmDeleteDialog();
                    dialog = ConfirmDeleteDialog.newInstance(userItem, mType);
                    dialog.setTargetFragment(fragment, 0);
                    dialog.show(fm, "fragment_add");
                }
            });
        }
        // The confirm button is hidden by default. In the Requested list it approves the request,
        // and in the Reviews list it approves a review.
        if(holder.btnConfrim != null){
            holder.btnConfrim.setVisibility(View.GONE);
            if(mType.equalsIgnoreCase("Requested")) {
                holder.btnConfrim.setVisibility(View.VISIBLE);

                // The request type picks the label: 1 for a friend request, 2 for a family
                // request, 3 for an interest request. Any other value keeps the layout's default
                // text.
                if(userItem.getType() == 1){
                    holder.btnConfrim.setText(R.string.ConfirmFriend);
                }else if(userItem.getType() == 2){
                    holder.btnConfrim.setText(R.string.ConfirmFamily);
                }else if(userItem.getType() == 3){
                    holder.btnConfrim.setText(R.string.ConfirmInterest);
                }
                holder.btnConfrim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Friend and family approvals first show the option dialog (TypeOption 2)
                        // so the approver can pick a category. The notification type passed in
                        // selects the push message after the choice.
                        if(userItem.getType() == 1){
                            getFriendFamilyPostingOption("1", userItem,2, "FriendAccepted");
                        }else if(userItem.getType() == 2){
                            getFriendFamilyPostingOption("2", userItem,2, "FamilyAccepted");
                        }else if(userItem.getType() == 3){
                            // Interest requests have no category step. The request is approved
                            // with family type "1", and the push notification is sent right after
                            // the request is queued, without waiting for the server reply.
                            String mURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                            mURL = mURL.replace("_ID_", String.valueOf(userItem.getUserID()));
                            String strMessage = activity.getResources().getString(R.string.AcceptedYourInterestRequested);
                            ApproveRequest(Config.APP_REQUEST_APPROVE, userItem, "1");
                            AppUtility.SendPushNotification(mURL, strMessage, "LoveAccepted");
                        }
                    }
                });
            }else if(mType.equalsIgnoreCase("Reviews")) {
                // In the Reviews list, confirming delegates to the host fragment with this row's
                // adapter position. Nothing happens under any other host.
                holder.btnConfrim.setVisibility(View.VISIBLE);
                holder.btnConfrim.setText(activity.getResources().getString(R.string.ApproveReview));
                holder.btnConfrim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fragment instanceof PeopleFragment){
                            ((PeopleFragment) fragment).ApproveReviewClick(position);
                        }
                    }
                });
            }
        }
        // The two name parts are joined with a single space. A null part is printed as the text
        // "null".
        if(holder.FeedUserName != null) {
            holder.FeedUserName.setText(userItem.getFirstName() + " " + userItem.getLastName());
        }
        // The subtitle is shown only in the Family, Friend and Followers lists. It starts from the
        // server-provided type description and is overridden by the cases below.
        if(holder.textViewFamilyType != null) {
            holder.textViewFamilyType.setVisibility(View.GONE);
            if(mType.equals("Family") || mType.equals("Friend") || mType.equals("Followers")){
                String strFamyType = userItem.getTypeDescription();
                // Family types 1, 2 and 3 map to localized labels. Any other value keeps the type
                // description.
                if(mType.equals("Family")) {
                    if(userItem.getFamilyType() ==1){
                        strFamyType = activity.getResources().getString(R.string.MyFamily);
                    }else if(userItem.getFamilyType() == 2) {
                        strFamyType = activity.getResources().getString(R.string.MySpouseFamily);
                    }else if(userItem.getFamilyType() == 3) {
                        strFamyType = activity.getResources().getString(R.string.Relatives);
                    }
                } else if(mType.equals("Friend")) {
                    // Friend type 1 gives "Friend", and type 2 gives "Friend/Close friend". Types
                    // above 3 give "Friend/" plus the description, and type 3 keeps the plain
                    // description.
                    if(userItem.getFamilyType() ==1){
                        strFamyType = activity.getResources().getString(R.string.Friend);
                    }else if(userItem.getFamilyType() == 2) {
                        strFamyType = activity.getResources().getString(R.string.Friend) + "/" + activity.getResources().getString(R.string.CloseFriend);
                    }else if(userItem.getFamilyType() > 3) {
                        strFamyType = activity.getResources().getString(R.string.Friend) + "/" + userItem.getTypeDescription();
                    }
                } else if(mType.equals("Followers")) {
                    // A mutual link shows both labels joined by "/". A one-way link shows only the
                    // matching label.
                    if(userItem.getFollowing() > 0 && userItem.getFollowers() > 0){
                        strFamyType = activity.getResources().getString(R.string.Follower) + "/" + activity.getResources().getString(R.string.Following);
                    } else if(userItem.getFollowing() > 0){
                        strFamyType = activity.getResources().getString(R.string.Following);
                    } else if(userItem.getFollowers() > 0){
                        strFamyType = activity.getResources().getString(R.string.Follower);
                    }
                }
                holder.textViewFamilyType.setText(strFamyType);
                holder.textViewFamilyType.setVisibility(View.VISIBLE);
            }
        }
        //checkbox check event
        if(holder.cbxUsrMessage != null){
            // The checkbox is cleared first because of recycling. It is checked only if
            // Global.MessageUsers contains a user with the same ID.
            holder.cbxUsrMessage.setChecked(false);
            if(Global.MessageUsers != null) {
                for (Users obj : Global.MessageUsers) {
                    if (obj.getUserID() == userItem.getUserID()) {
                        holder.cbxUsrMessage.setChecked(true);
                        break;
                    }
                }
            }
        }
        // The friend marker appears only outside the Family and Friend lists, for users who have
        // any family or friend link.
        if(holder.imageViewFriend != null) {
            holder.imageViewFriend.setVisibility(View.GONE);
            if(!mType.equals("Family") && !mType.equals("Friend") && (userItem.getFamilyCount() > 0 || userItem.getFriendCount() > 0))
                holder.imageViewFriend.setVisibility(View.VISIBLE);
        }
        if(holder.imageViewEditType != null) {
            holder.imageViewEditType.setVisibility(View.GONE);
            // Editing the category is offered in the Family and Friend lists. It reuses the option
            // dialog with TypeOption 3, which ends in UpdateFriendFamilyType.
            if(mType.equals("Family") || mType.equals("Friend")) {
                holder.imageViewEditType.setVisibility(View.VISIBLE);
                holder.imageViewEditType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mType.equals("Friend")){
                            getFriendFamilyPostingOption("1", userItem,3, "");
                        }else if(mType.equals("Family")){
                            getFriendFamilyPostingOption("2", userItem,3, "");
                        }
                    }
                });
            }
        }
        // The online label is hidden by default and shown only when the model flags the user as
        // online.
        if(holder.textViewOnline != null){
            holder.textViewOnline.setVisibility(View.GONE);
            if(userItem.isOnline()){
                holder.textViewOnline.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called with the user and list type carried by ConfirmDeleteDialog. "Friend" and "Family"
     * remove an existing link, while every other type, such as "Requested", denies a pending
     * request.
     */
    public void ConfirmDeleteDialogClick(Users user, String mType) {
        if(mType.equals("Friend")){
            String mURL = Config.APP_FRIEND_DELETE;
            DeleteRequest(mURL, user);
        }else if(mType.equals("Family")){
            String mURL = Config.APP_FAMILY_DELETE;
            DeleteRequest(mURL, user);
        }else{
            String mURL = Config.APP_REQUEST_DENY;
            DeleteRequest(mURL, user);
        }
    }
    /**
     * Joins the cached option names into one string, inserting a "," between entries according to
     * the pos/itemcount check. The result is passed into FamilyDialog's arguments.
     */
    private String BuildFriendFamilyOption(){
        int pos = 0;
        int itemcount = mFriendFamilyOption.size();
        String items = "";
        for (FamilyGroups mObj : mFriendFamilyOption) {
            items += mObj.getType();
            items += itemcount == pos ? "" : ",";
        }
        return items;
    }
    /**
     * Applies a FamilyDialog choice. which is the index into friendFamilyOption, and TypeOption
     * selects the action: 1 adds a request, 2 approves one, 3 changes the category, 4 saves a list
     * filter.
     */
    public void FamilyDialogPositiveClick(int TypeOption, int Type, int which, String NotificationType, Users user, ArrayList<FamilyGroups> friendFamilyOption){
        String mURL = "";
        // Sends a friend or family request. The chosen option's ID becomes family_type, and Type
        // is sent as the request type.
        if(TypeOption ==1){
            int familyType = friendFamilyOption.get(which).getID();
            mURL = Config.APP_REQUEST_USER;
            AddUserRequested(mURL, user.getUserID(), Type, familyType);
        }else if(TypeOption ==2){
            String strMessage = "";
            // Approves with the chosen category ID, then sends the accepted push notification.
            // Both are queued together, so the push does not wait for the approval result.
            mURL = Config.APP_REQUEST_APPROVE;
            ApproveRequest(mURL, user, String.valueOf(friendFamilyOption.get(which).getID()));
            // Only "FriendAccepted" and "FamilyAccepted" set a message. Any other notification
            // type sends an empty message.
            if(NotificationType == "FriendAccepted"){
                strMessage = activity.getResources().getString(R.string.AcceptedYourFriendRequested);
            }else if(NotificationType == "FamilyAccepted"){
                strMessage = activity.getResources().getString(R.string.AcceptedYourFamilyRequested);
            }
            mURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
            mURL = mURL.replace("_ID_", String.valueOf(user.getUserID()));
            AppUtility.SendPushNotification(mURL, strMessage, NotificationType);
        }else if(TypeOption ==3){
            // The user's current FamilyType is sent as the old category and the chosen ID as the
            // new one.
            int familyType = friendFamilyOption.get(which).getID();
            UpdateFriendFamilyType(Type, user.getFamilyType(), familyType, user.getUserID());
        }else if(TypeOption ==4){
            // Type selects the preference name for the filter: 1 is "friend", 2 is "family" and 3
            // is "followers". Any other Type stores under an empty name. The list is then reloaded
            // so the filter takes effect.
            FamilyGroups myFamilyOption = friendFamilyOption.get(which);
            String preName = "";
            if(Type == 1){
                preName = "friend";
            }else if(Type == 2){
                preName = "family";
            }else if(Type == 3){
                preName = "followers";
            }
            AppController.getInstance().getPrefManager().StorePeopleFilter(preName, myFamilyOption);
            Refresh();
        }
    }

    /**
     * POSTs a category change for a friend or family link, and reloads the list only when the
     * response JSON has error set to false. Network errors are ignored.
     */
    private void UpdateFriendFamilyType(final int Type, final int old_type_id, final int new_type_id, final int friend_family_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.UpdateFriendFamilyType,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (!obj.getBoolean("error")) {
                                Refresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // user_id is the current user. friend_family_id is the other user whose category
                // changes.
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("old_type_id", String.valueOf(old_type_id));
                params.put("new_type_id", String.valueOf(new_type_id));
                params.put("friend_family_id", String.valueOf(friend_family_id));
                params.put("type", String.valueOf(Type));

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
        // Volley's DefaultRetryPolicy arguments here are an initial timeout of 0 ms, at most one
        // retry and a backoff multiplier of 1. Every request in this adapter uses the same values.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shared by the friend delete, family delete and request deny endpoints. The URL chooses the
     * action, and the parameters identify both users and the link type.
     */
    private void DeleteRequest(String mURL, final Users user) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (!obj.getBoolean("error")) {
                                Refresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike most requests here, a network failure is reported to the user
                        // with a short toast.
                        Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The current user goes in user_id and the other user goes in request_user_id.
                // AddUserRequested uses the opposite assignment.
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("request_user_id", String.valueOf(user.getUserID()));
                params.put("type", String.valueOf(user.getType()));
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Approves a pending request. family_type is the category the approver picked, and it is sent
     * alongside the category the requester asked for.
     */
    private void ApproveRequest(String mURL, final Users user, final String family_type) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (!obj.getBoolean("error")) {
                                Refresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("request_user_id", String.valueOf(user.getUserID()));
                params.put("type", String.valueOf(user.getType()));
                // The originally requested category comes from the row's model.
                // approve_family_type may differ from it if the approver chose another option.
                params.put("request_family_type", String.valueOf(user.getFamilyType()));
                params.put("approve_family_type", family_type);
                // The approval date is today's date, formatted by AppUtility.
                params.put("today_date", AppUtility.ConvertDateToString(new Date()));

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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Creates a friend, family or follow request. On success it may push a notification to the
     * target and always shows ConfirmDialog. On a network error it only reloads the list.
     */
    public void AddUserRequested(final String mURL, final int UserID, final int Type, final int FamilyType) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if (!obj.getBoolean("error")) {
                                // Builds the single-user notification URL for the target user.
                                // Type 1 uses the friend-request text and name, and every other
                                // Type uses the family ones.
                                String mURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                                mURL = mURL.replace("_ID_", String.valueOf(UserID));
                                String strMessage;
                                String strNotificationName;
                                if(Type == 1){
                                    strMessage = activity.getResources().getString(R.string.SendYouAFriendRequested);
                                    strNotificationName = "FriendRequested";
                                }else{
                                    strMessage = activity.getResources().getString(R.string.SendYouAFamilyRequested);
                                    strNotificationName = "FamilyRequested";
                                }

                                // Type 1 with FamilyType 3 is the follow request sent from the
                                // popup menu. That combination shows the confirmation but sends no
                                // push notification.
                                if(Type != 1 || FamilyType != 3){
                                    AppUtility.SendPushNotification(mURL, strMessage, strNotificationName);
                                }
                                // This dialog is shown from the response callback, so it appears
                                // only after the server reports success.
                                DialogFragment dialog = new ConfirmDialog();
                                dialog.setTargetFragment(fragment, 0);
                                dialog.show(fm, "fragment_add");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request reloads the list, which undoes the counts that
                        // MyMenuItemClickListener set optimistically on the row model.
                        Refresh();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The target user goes in user_id and the current user, who sends the request,
                // goes in request_user_id.
                params.put("user_id", String.valueOf(UserID));
                params.put("request_user_id", String.valueOf(mUser.getUserID()));
                params.put("type", String.valueOf(Type));
                params.put("family_type", String.valueOf(FamilyType));
                params.put("requested_date", AppUtility.ConvertDateToString(new Date()));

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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * An option picker whose items come from Global.staticFriendFamilyOption. It sends the picked
     * index back to the target fragment's FamilyDialogPositiveClick along with the values packed
     * by newInstance.
     */
    public static class FamilyDialog extends DialogFragment {
        /**
         * Packs the values into the fragment arguments, because DialogFragment uses them when it
         * is recreated. The user must be Serializable for putSerializable.
         */
        public static FamilyDialog newInstance(Users user, int TypeOption, int Type, String NotificationType, String mType, String FriendFamilyOption) {
            FamilyDialog frag = new FamilyDialog();
            Bundle args = new Bundle();
            args.putSerializable("user", user);
            args.putInt("typeOption", TypeOption);
            args.putInt("type", Type);
            args.putString("notificationType", NotificationType);
            args.putString("mType", mType);
            args.putString("FriendFamilyOption", FriendFamilyOption);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The values are read back as finals so the item click listeners can capture them.
            final Users user = (Users) getArguments().getSerializable("user");
            final int TypeOption = getArguments().getInt("typeOption");
            final int Type = getArguments().getInt("type");
            final String NotificationType = getArguments().getString("notificationType");
            final String mType = getArguments().getString("mType");
            getArguments().getString("FriendFamilyOption");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item labels are copied from the static option list in order, so the which index
            // received by the callbacks matches that list's positions.
            String[] arrFamilyGroups = new String[Global.staticFriendFamilyOption.size()];
            int pos = 0;
            for (FamilyGroups mObj : Global.staticFriendFamilyOption) {
                arrFamilyGroups[pos] = mObj.getType();
                pos = pos + 1;
            }
            if(TypeOption==4){
                // preselect the stored filter, or the first item if none matches
                int pos1 = 0;
                // Defaults to the first item, which is "All" in the filter lists, when no option's
                // ID matches the stored filter's ID.
                int checkedPos = 0;
                // The stored filter is looked up by the list type string, for example "Friend".
                FamilyGroups filterType = AppController.getInstance().getPrefManager().getPeopleFilter(mType);
                for (FamilyGroups mObj : Global.staticFriendFamilyOption) {
                    if(mObj.getID() == filterType.getID()){
                        checkedPos = pos1;
                        break;
                    }
                    pos1 = pos1 + 1;
                }
                // In filter mode a single tap both selects and applies the choice, then closes the
                // dialog. There is no separate OK button.
                builder.setSingleChoiceItems(arrFamilyGroups, checkedPos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(getTargetFragment() instanceof PeopleFragment) {
                            ((PeopleFragment) getTargetFragment()).FamilyDialogPositiveClick(TypeOption, Type, which, NotificationType, user, Global.staticFriendFamilyOption);
                        }else if(getTargetFragment() instanceof  UserReactFragment){
                            ((UserReactFragment) getTargetFragment()).FamilyDialogPositiveClick(TypeOption, Type, which, NotificationType, user, Global.staticFriendFamilyOption);
                        }
                        dialog.dismiss();
                    }
                });
            }else {
                // Plain list mode, used for adding, approving and editing. A tap applies the
                // choice and dismisses the dialog. Under any host other than these two fragments
                // the choice is dropped.
                builder.setItems(arrFamilyGroups, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(getTargetFragment() instanceof PeopleFragment) {
                            ((PeopleFragment) getTargetFragment()).FamilyDialogPositiveClick(TypeOption, Type, which, NotificationType, user, Global.staticFriendFamilyOption);
                        }else if(getTargetFragment() instanceof  UserReactFragment){
                            ((UserReactFragment) getTargetFragment()).FamilyDialogPositiveClick(TypeOption, Type, which, NotificationType, user, Global.staticFriendFamilyOption);
                        }
                        dialog.dismiss();
                    }
                });
            }
            return builder.create();
        }
    }
    /**
     * Tells the user a request was sent. It is shown by AddUserRequested after the server accepts
     * the request, and the OK handler does nothing beyond the default dismiss.
     */
    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.ARequestSent)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }

                    });
            return builder.create();
        }
    }
    /**
     * Shown when chat is attempted with someone who is not a friend or family member outside the
     * Community list.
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
            return builder.create();
        }
    }
    /**
     * Asks for confirmation before a delete or deny. On confirm it calls the target fragment's
     * ConfirmDeleteDialogClick with the stored user and list type.
     */
    public static class ConfirmDeleteDialog extends DialogFragment {

        /**
         * The list type is stored with putSerializable and read back with getString. This works
         * because a String is stored under that key.
         */
        public static ConfirmDeleteDialog newInstance(Users user, String mType) {
            ConfirmDeleteDialog frag = new ConfirmDeleteDialog();
            Bundle args = new Bundle();
            args.putSerializable("user", user);
            args.putSerializable("type", mType);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get field from view
            final Users user = (Users) getArguments().getSerializable("user");
            // This type chooses the endpoint later: Friend, Family, or anything else for deny.
            final String mType = getArguments().getString("type");
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        // The target fragment is cast to PeopleFragment without a check, so this
                        // dialog must be targeted at a PeopleFragment.
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the positive button event back to the host fragment
                            ((PeopleFragment) getTargetFragment()).ConfirmDeleteDialogClick(user, mType);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
    /**
     * Turns raw RecyclerView touches into click and long-click callbacks with the child view and
     * its adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // The GestureDetector classifies touch sequences. Single taps are caught in
            // onInterceptTouchEvent, and long presses are reported here.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent return true on the
                    // finger-up of a single tap, which is the signal onInterceptTouchEvent uses to
                    // fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point. Presses on empty space find no child
                    // and are ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Every event is passed to the detector. Only a completed single tap over a row
            // triggers onClick, and returning true then consumes the event.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
                return true;
            }
            return false;
        }

        /**
         * Nothing is handled here, because clicks are resolved entirely in onInterceptTouchEvent.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callback contract for RecyclerTouchListener. position comes from getChildAdapterPosition and
     * can be RecyclerView.NO_POSITION for a row that is being removed.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
    //send message
    private void SendMessage(String mURL, final String title, final String toUserID) {
        // A GET to look up the chat room. On a parsed response it opens ChatRoomActivity. On a
        // network or JSON error it shows a long toast.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // When the server reports an error, the chat screen is still opened,
                            // with room ID "0".
                            String strChatRoomID = "0";
                            if (!obj.getBoolean("error")) {
                                strChatRoomID = obj.getString("ChatRoomID");
                            }
                            // The recipient's name and ID are passed so the chat screen can label
                            // it and address messages.
                            Intent intent = new Intent(activity.getApplicationContext(), ChatRoomActivity.class);
                            intent.putExtra("chat_room_id", strChatRoomID);
                            intent.putExtra("name", title);
                            intent.putExtra("to_user_id", toUserID);
                            activity.startActivity(intent);
                            // In message-picker mode, the picker screen closes after the chat
                            // opens, so Back returns past it.
                            if(mIsMessage == true)
                                activity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_LONG).show();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void showPopupMenu(final View view, final Users user, String mType) {
        // The menu resource supplies three items, addressed by index. Index 0 is governed by the
        // friend count, 1 by the family count and 2 by the follow state.
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_people, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(user, mType));
        // All three are hidden first, and the checks below then set each one explicitly.
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(2).setVisible(false);

        // An option is hidden when that link already exists or when the row is the current user.
        if(user.getFriendCount() > 0 || user.getUserID() == mUser.getUserID()){
            popup.getMenu().getItem(0).setVisible(false);
        }else{
            popup.getMenu().getItem(0).setVisible(true);
        }
        if(user.getFamilyCount() > 0 || user.getUserID() == mUser.getUserID()){
            popup.getMenu().getItem(1).setVisible(false);
        }else{
            popup.getMenu().getItem(1).setVisible(true);
        }

        // Follow is hidden once the user is already followed.
        if(user.getFollowing() > 0 || user.getUserID() == mUser.getUserID()){
            popup.getMenu().getItem(2).setVisible(false);
        }else{
            popup.getMenu().getItem(2).setVisible(true);
        }
        // Inside the Friend or Family list, the option to add that same link is always hidden.
        if(mType == "Friend"){
            popup.getMenu().getItem(0).setVisible(false);
        }else if(mType == "Family") {
            popup.getMenu().getItem(1).setVisible(false);
        }
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String mType;
        Users mUserItem;
        /**
         * Captures the row's model and the list type. The model is changed in place after a
         * choice, so later binds see the new counts.
         */
        public MyMenuItemClickListener(Users user, String Type) {
            mType = Type;
            mUserItem = user;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            String mURL = "";
            switch (menuItem.getItemId()) {
                case R.id.action_add_friend:
                    // Adding a friend or family member opens the category picker with TypeOption
                    // 1. The count is set to 1 right away, before any server reply.
                    getFriendFamilyPostingOption("1", mUserItem,1, "");
                    mUserItem.setFriendCount(1);
                    return true;
                case R.id.action_add_family:
                    getFriendFamilyPostingOption("2", mUserItem,1, "");
                    mUserItem.setFamilyCount(1);
                    return true;
                case R.id.action_following:
                    // Follow skips the picker and sends a request with Type 1 and FamilyType 3
                    // directly. AddUserRequested therefore sends no push notification for it.
                    mURL = Config.APP_REQUEST_USER;
                    AddUserRequested(mURL, mUserItem.getUserID(), 1,3);
                    mUserItem.setFollowing(1);
                    return true;
                default:
            }
            return false;
        }
    }
    /**
     * Loads the category options for Type "1" (friend) or "2" (family) and shows FamilyDialog.
     * TypeOption travels through to FamilyDialogPositiveClick to choose the action, and
     * Notification names the push message used on approval.
     */
    public void getFriendFamilyPostingOption(final String Type, final Users mUserItem, final int TypeOption, final String Notification){
        //If options for this type are already loaded then just display dialog
        if(TypeOption != 4 && mFriendFamilyOption.size() != 0 && FamilyFriendType.equalsIgnoreCase(Type)){
            // Reuses the cached options only when they are not for a filter, the list is not
            // empty, and they were loaded for the same Type. For example, two friend adds in a row
            // make a single request.
            Global.staticFriendFamilyOption = mFriendFamilyOption;
            FamilyDialog dialog = new FamilyDialog();
            dialog = FamilyDialog.newInstance(mUserItem, TypeOption, Integer.parseInt(Type), Notification, mType, BuildFriendFamilyOption());
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fm, "fragment_add");
            return;
        }else{
            // A filter load (TypeOption 4) clears the key so that its list, which has an extra
            // "All" entry, is never reused for add, approve or edit dialogs.
            FamilyFriendType = TypeOption == 4 ? "" : Type;
        }
        // A POST with type and user_id. A server error, a network error or a JSON error shows no
        // dialog and leaves the cache as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,  Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            if(!obj.getBoolean("error")){
                                // getting family groups and adding into array list
                                mFriendFamilyOption.clear();
                                // Filter lists begin with a local "All" entry with no ID set.
                                // FamilyDialog preselects it when no stored filter matches.
                                if(TypeOption==4) {
                                    FamilyGroups myFamilyOption = new FamilyGroups();
                                    myFamilyOption.setType(activity.getResources().getString(R.string.All));
                                    mFriendFamilyOption.add(myFamilyOption);
                                }
                                JSONArray events = obj.getJSONArray("value");
                                for (int i = 0; i < events.length(); i++) {
                                    JSONObject jsonObj = events.getJSONObject(i);
                                    // Each option is skipped unless a branch below keeps it.
                                    // Family categories, close friends and unknown types are kept,
                                    // "friends" is kept only when not filtering, and "followers"
                                    // and "all" are always dropped. For example, [friends, close
                                    // friends, all] in filter mode gives [All, Close friends].
                                    boolean skipOption = true;
                                    FamilyGroups myFamilyOption = new FamilyGroups();
                                    myFamilyOption.setID(jsonObj.getInt("ID"));
                                    String strType = jsonObj.getString("Type");
                                    if(strType.equalsIgnoreCase("my family")){
                                        strType = activity.getResources().getString(R.string.MyFamily);
                                        skipOption = false;
                                    }else if(strType.equalsIgnoreCase("my spouse family")){
                                        strType = activity.getResources().getString(R.string.MySpouseFamily);
                                        skipOption = false;
                                    }else if(strType.equalsIgnoreCase("relatives")){
                                        strType = activity.getResources().getString(R.string.Relatives);
                                        skipOption = false;
                                    }else if(strType.equalsIgnoreCase("friends")){
                                        strType = activity.getResources().getString(R.string.Friends);
                                        if(TypeOption!=4){
                                            skipOption = false;
                                        }
                                    }else if(strType.equalsIgnoreCase("close friends")){
                                        strType = activity.getResources().getString(R.string.CloseFriends);
                                        skipOption = false;
                                    }else if(strType.equalsIgnoreCase("followers")){
                                        // "followers" and "all" get localized labels, but
                                        // skipOption stays true, so they are never added.
                                        strType = activity.getResources().getString(R.string.Followers);
                                    }else if(strType.equalsIgnoreCase("all")){
                                        strType = activity.getResources().getString(R.string.AllFamily);
                                    }else{
                                        skipOption = false;
                                    }
                                    myFamilyOption.setType(strType);
                                    if(!skipOption) {
                                        mFriendFamilyOption.add(myFamilyOption);
                                    }
                                }
                                // The refilled list is published for FamilyDialog, which reads its
                                // items from this static field.
                                Global.staticFriendFamilyOption = mFriendFamilyOption;

                                FamilyDialog dialog = new FamilyDialog();
                                dialog = FamilyDialog.newInstance(mUserItem, TypeOption, Integer.parseInt(Type), Notification, mType, BuildFriendFamilyOption());
                                dialog.setTargetFragment(fragment, 0);
                                dialog.show(fm, "fragment_add");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Type is sent exactly as passed, "1" or "2", and the same value is parsed to an
                // int for the dialog's arguments.
                params.put("type", Type);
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Reloads the list through the host fragment. Under any host other than a PeopleFragment this
     * does nothing, so the successful actions above change nothing on screen.
     */
    public void Refresh(){
        if(fragment instanceof  PeopleFragment){
            ((PeopleFragment) fragment).onRefresh();
        }
    }
}
