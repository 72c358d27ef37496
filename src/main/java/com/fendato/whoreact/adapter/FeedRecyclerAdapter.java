/*
 * Binds a list of Feeds to RecyclerView rows and carries out every action a row offers.
 * getItemViewType passes each item's feed item type to onCreateViewHolder, which picks a layout.
 * onBindViewHolder then either hands the row to a section method (posting progress, filter bar,
 * profile header, ad slot) or runs the full post binding. Taps reach MyViewHolder.onClick, which
 * opens activities, popup menus or dialog fragments, or sends Volley POST requests that carry the
 * stored user's API key. Dialogs call back into the adapter through their target fragment's
 * recyclerAdapter field. Row removal goes through the host fragment's DeleteItem, and
 * friend/family options reach FriendFamilyDialog through Global.staticFriendFamilyOption.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.AboutMeActivity;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.DisplayImageViewActivity;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.activity.ExploreActivity;
import com.fendato.whoreact.activity.ExploreVideo;
import com.fendato.whoreact.activity.FeedByCategoryActivity;
import com.fendato.whoreact.activity.FriendFamilyOptionActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.MyReactedActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.SearchActivity;
import com.fendato.whoreact.activity.UserPhotoActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.activity.UserReactActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.activity.YouTubeFullScreenActivity;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Category;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.FeedBackOption;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.NetworkConnection;
import com.fendato.whoreact.model.TrackGPS;
import com.fendato.whoreact.model.TranslationHelper;
import com.fendato.whoreact.model.UserLocation;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds List: binds Feeds items to rows. Special item types are drawn by their own section
 * methods, and posts use the full binding in onBindViewHolder. Popup menu actions and the confirm
 * dialogs below all find their way back to the hosting WallFragment or UserProfileFragment,
 * through mFragment or the dialog's target fragment. MyViewHolder's constructor reads context,
 * activity, myUser and mType, so all four must be set before the first holder is created.
 */
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {
    private final String  TAG = FeedRecyclerAdapter.class.getSimpleName();
    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Construction stores the caller's list reference as given. Positions, the host fragment's
     * DeleteItem calls and this adapter all work on the same list object, so an item removed by
     * the host changes the index every later position refers to.
     */
    private List<Feeds> feedItems;
    /**
     * Refilled by GetGroupCategory, joined into text by BuildCategories, and read by
     * AddCategoryDialogPositiveClick. An index picked in the category dialog is an index into this
     * list, so the list must not change between showing the picker and handling its choice.
     */
    private ArrayList<Category> mCategories = new ArrayList<>();
    /**
     * Scratch location values. UpdateShare rewrites all seven at its start and then copies them
     * into final locals, so the request it queues keeps its own values even if another share runs
     * before the first one is sent.
     */
    private String sLat = "0";
    private String sLot = "0";
    private String sCity = "";
    private String sState = "";
    private String sCountry = "";
    private String sPostCode = "";
    private String sCountryCode = "";
    /**
     * Host activity. It is used for resources, popup menus, starting activities and the type
     * checks that choose a slide-show fragment manager or an error handler. Several paths
     * dereference it without a null check, so only the Glide setup tolerates null.
     */
    private Activity activity;
    /**
     * Host fragment. Casts to WallFragment or UserProfileFragment decide which row-removal, review
     * and refresh methods are reached. Dialogs get it as their target fragment so their buttons
     * can call back into this adapter.
     */
    private Fragment mFragment;
    /**
     * User shown in the profile header row and the target of the follow, friend and family
     * requests sent from that header. It is separate from myUser, which is the signed-in user
     * loaded from preferences.
     */
    private Users mUser;
    /**
     * mWebServiceURL is a base that gets endpoint names such as UserInteract and ShareFeed
     * appended. mType names the list being shown. It is compared with group constants turned into
     * strings, with words such as Profile and Reviews, and is parsed as an integer for category
     * taps.
     */
    private String mWebServiceURL, mType;
    private Context context;
    /**
     * The constructor's context, cast to the callback interface. The navigation button calls it
     * after flipping the stored use-location flag, so the host can reload the feed.
     */
    private AdapterCallback mAdapterCallback;
    private int ProfileBackgroupHeigh = 200;
    /**
     * Default text colours of the follow label, captured once from the first profile header bound.
     * They let the label return from the green Unfollow look to the layout's own colours, both in
     * FeedUserProfileSection and in the follow tap.
     */
    private ColorStateList oldColors =  null;
    /**
     * Most recent Facebook native ad created by setupFacebookAds. Each load callback works with
     * the ad captured for its own holder, not this field, because later calls overwrite it.
     */
    private NativeAd nativeAd;
    /**
     * Fragment manager for every dialog shown from here. When a constructor got null, it is taken
     * from mFragment right before the first dialog needs it.
     */
    private FragmentManager fm;
    /**
     * Glide request manager chosen in Construction. It is bound to the activity when there is one,
     * so loads follow that activity's lifecycle.
     */
    private RequestManager glide;
    /**
     * Rebuilt by each getFriendFamilyPostingOption response. The same list object is published as
     * Global.staticFriendFamilyOption, so the index FriendFamilyDialog returns is an index into
     * this list.
     */
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();
    private ArrayList<FeedBackOption> mFeedBackOptions = null;
    private Handler mHandler = new Handler();
    /**
     * Signed-in user, read from preferences once at construction. MyViewHolder's constructor reads
     * its user type, and many visibility and ownership checks compare item authors with its ID.
     */
    private Users myUser;
    /**
     * Same as the shorter constructor, but also overrides the profile background height, which
     * otherwise stays at 200.
     */
    public FeedRecyclerAdapter(List<Feeds> feedItems, Activity activity, Users user, String WebServiceURL, String type, Fragment f, Context context, int ProfileHeigh, FragmentManager fragmentManager) {
        Construction(feedItems, activity, user, WebServiceURL,type,f,context, fragmentManager);
        ProfileBackgroupHeigh = ProfileHeigh;
    }

    public FeedRecyclerAdapter(List<Feeds> feedItems, Activity activity, Users user, String WebServiceURL, String type, Fragment f, Context context, FragmentManager fragmentManager) {
        Construction(feedItems, activity,user,WebServiceURL, type,f, context, fragmentManager);
    }

    /**
     * Shared by both constructors. It stores the arguments, checks the callback contract, loads
     * the signed-in user and picks a Glide scope. All of this must be done before RecyclerView
     * asks for the first holder.
     */
    private void Construction(List<Feeds> feedItems, Activity activity, Users user, String WebServiceURL, String type, Fragment f, Context context, FragmentManager fragmentManager) {
        this.feedItems = feedItems;
        this.activity = activity;
        mUser = user;
        mWebServiceURL = WebServiceURL;
        mType = type;
        mFragment = f;
        this.context = context;
        fm = fragmentManager;
        // Any context that does not implement AdapterCallback makes construction fail at once with
        // a ClassCastException, so a wrong host is caught here and not on the first navigation
        // tap.
        try {
            mAdapterCallback = (AdapterCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
        myUser = AppController.getInstance().getPrefManager().getUser();
        // Glide scope, in order: the activity, else the given context, else the Facebook SDK's
        // application context. Loads tied to an application context are not cancelled when a
        // screen closes.
        if (activity != null){
            glide = Glide.with(this.activity);
        }else {
            if (context != null) {
                glide = Glide.with(context);
            }else{
                glide = Glide.with(FacebookSdk.getApplicationContext());
            }
        }
    }

    /**
     * The item's own feed item type is the view type. So changing an item's type means
     * RecyclerView needs a holder from a different layout, and onCreateViewHolder must know that
     * number.
     */
    @Override
    public int getItemViewType(int position) {
        return feedItems.get(position).getFeedItemType();
    }

    /**
     * Layout choice: 0 and 3 use the post card, 1 the filter bar, 4 the ad slot and 5 the posting
     * progress row. Every other number, including 2 for the profile header, falls through to the
     * profile layout.
     */
    @Override
    public FeedRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0 || viewType == 3) {
            // inflate feed card item
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item, parent, false);
        }else if (viewType == 1){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_filter_item, parent, false);
        }else if (viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_google_ads, parent, false);
        }else if (viewType == 5) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feedcircularprogressbar, parent, false);
        }else{
            itemView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_item, parent, false);
        }

        // The holder constructor looks up every view id it knows in this layout. It reads
        // activity, context, myUser and mType, which Construction has already set.
        return new MyViewHolder(itemView);
    }

    /**
     * Maps the screen size class to an image edge in pixels. LARGE and XLARGE give 600, NORMAL and
     * SMALL give 0, and any other class keeps the initial 0. Only a positive result makes
     * ShowProfile resize the image.
     */
    private int getScreenResolution() {
        int screenResolution = 0;
        boolean bLarge = (this.activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (bLarge)
            screenResolution = 600;
        boolean bXLarge = (this.activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (bXLarge)
            screenResolution = 600;
        boolean bNormal = (this.activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        if (bNormal)
            screenResolution = 0;
        boolean bSmall = (this.activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
        if (bSmall)
            screenResolution = 0;
        return screenResolution;
    }

    /**
     * Shows the header user's profile picture in a borderless dialog, with a ring coloured by the
     * rating passed in. Tapping the picture closes the dialog. It uses mUser, not the row's item,
     * so it only fits the profile header.
     */
    private void ShowProfile(double rateAvg) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.profile_image_view, null);
        dialog.setView(convertView);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // The profile_image_view layout's image must be a CircleImageView, because each branch
        // below casts to set the ring colour.
        ImageView img = (ImageView) dialog.findViewById(R.id.imgViewProfileImage);

        // Thresholds are tested from the highest down, so a rating gets the first colour whose
        // minimum it reaches. Anything below Global.intOrange is red.
        if (rateAvg >= Global.intGreen){
            ((CircleImageView) img).setBorderColor(ContextCompat.getColor(context, R.color.green));
        }else if (rateAvg >= Global.intYellow){
            ((CircleImageView) img).setBorderColor(ContextCompat.getColor(context, R.color.color_warning));
        }else if (rateAvg >= Global.intOrange){
            ((CircleImageView) img).setBorderColor(ContextCompat.getColor(context, R.color.orange));
        }else{
            ((CircleImageView) img).setBorderColor(ContextCompat.getColor(context, R.color.red));
        }

        RelativeLayout rel = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout1);
        rel.setBackgroundColor(Color.TRANSPARENT);

        // On normal and small screens the image keeps its layout size. On large ones both edges
        // become 600 pixels.
        if (getScreenResolution() > 0){
            img.getLayoutParams().height = getScreenResolution();
            img.getLayoutParams().width = getScreenResolution();
        }

        // Image source order: the user's own profile image URL, else the Facebook picture URL
        // built from the Facebook user ID. With neither, the image view keeps whatever the layout
        // defines.
        if (!TextUtils.isEmpty(mUser.getProfileImage())){
            glide.load(mUser.getProfileImage())
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(img);
        }else{
            if (!TextUtils.isEmpty(mUser.getFacebookUserID())){
                String strURL = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", mUser.getFacebookUserID());
                glide.load(strURL)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(img);
            }
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Menu for the long-pressed profile picture. The listener gets position 0 because its two
     * actions act on mUser, never on a feed row.
     */
    private void showProfileImageRemovalPoupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_profile_image, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(0));
        popup.show();
    }

    /**
     * Builds the overflow menu for one post. Items are matched by their order attribute, not by
     * id: every item is hidden first in each loop pass and then shown again if a rule below fits.
     * The listener keeps the position so the chosen action acts on this row.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_feed, popup.getMenu());
        // Reads the signed-in user fresh from preferences instead of the myUser field, so a user
        // changed after construction is seen here.
        Users myUser = AppController.getInstance().getPrefManager().getUser();
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        for(int i=0;i<popup.getMenu().size();i++){
            popup.getMenu().getItem(i).setVisible(false);
            // Own post: Save or Unsave depending on the saved flag, order 200 always, and order
            // 300 unless the post's react type is "shared".
            if (myUser.getUserID() == feedItems.get(position).getUserID()){ // own post
                if (feedItems.get(position).isSaved()){
                    if (popup.getMenu().getItem(i).getOrder() == 150){ // Unsave
                        popup.getMenu().getItem(i).setVisible(true);
                    }
                }else{
                    if (popup.getMenu().getItem(i).getOrder() == 100){ // Save
                        popup.getMenu().getItem(i).setVisible(true);
                    }
                }
                // The else below only runs for items whose order is not 200, so the 300 test can
                // never hide the 200 item.
                if (popup.getMenu().getItem(i).getOrder() == 200){
                    popup.getMenu().getItem(i).setVisible(true);
                }else{
                    if (popup.getMenu().getItem(i).getOrder() == 300){
                        if (!feedItems.get(position).getReactType().equalsIgnoreCase("shared")) {
                            popup.getMenu().getItem(i).setVisible(true);
                        }
                    }
                }
            }else{ // another user's post
                if (feedItems.get(position).isSaved()){
                    if (popup.getMenu().getItem(i).getOrder() == 150){ // Unsave
                        popup.getMenu().getItem(i).setVisible(true);
                    }
                }else{
                    if (popup.getMenu().getItem(i).getOrder() == 100){ // Save
                        popup.getMenu().getItem(i).setVisible(true);
                    }
                }
                if (popup.getMenu().getItem(i).getOrder() == 600){
                    // Order 600 is never offered for Journal group posts or for posts whose author
                    // ID is 53.
                    if (feedItems.get(position).getGroupID() != Global.Journal) { // If group is not journal
                        if (feedItems.get(position).getUserID() != 53) {
                            popup.getMenu().getItem(i).setVisible(true);
                        }
                    }
                }
                // Orders 500 and 501 depend on the same flag in opposite ways, so exactly one of
                // the two is visible on another user's post.
                if (popup.getMenu().getItem(i).getOrder() == 500){ // follow user
                    if (!feedItems.get(position).isFollower()){
                        popup.getMenu().getItem(i).setVisible(true);
                    }
                }
                if (popup.getMenu().getItem(i).getOrder() == 501){ // unfollow user
                    if (feedItems.get(position).isFollower()){
                        popup.getMenu().getItem(i).setVisible(true);
                    }
                }
                if (popup.getMenu().getItem(i).getOrder() == 800)
                {
                    popup.getMenu().getItem(i).setVisible(true);
                }
            }
            // Order 1000 shows only when this adapter lists the Reviews type, whoever wrote the
            // post.
            if (popup.getMenu().getItem(i).getOrder() == 1000 ) // Review
            {
                if (mType.equalsIgnoreCase("Reviews")) // Review
                    popup.getMenu().getItem(i).setVisible(true);
            }
            // Order 400 needs both conditions: the signed-in user is the sharer, and the item's
            // react type is "shared".
            if (feedItems.get(position).getSharedUserID() == myUser.getUserID() && feedItems.get(position).getReactType().equalsIgnoreCase("shared")){
                if (popup.getMenu().getItem(i).getOrder() == 400) {
                    popup.getMenu().getItem(i).setVisible(true);
                }
            }

            // Order 125 is offered only to users of type 2. It is hidden again for everyone else,
            // so the earlier rules cannot show it.
            if (myUser.getUserType() == 2) {
                if (popup.getMenu().getItem(i).getOrder() == 125)
                {
                    popup.getMenu().getItem(i).setVisible(true);
                }
            }else{
                if (popup.getMenu().getItem(i).getOrder() == 125)
                {
                    popup.getMenu().getItem(i).setVisible(false);
                }
            }
        }
        popup.show();
    }

    /**
     * Shows a centred, dimmed popup with six report reasons. Each reason sends ReportThisPost with
     * its own code and closes the popup. The exit button only closes it.
     */
    private void PopUpReportThisPost(int position){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.report_post, null);
        LinearLayout linearLayoutNudity = (LinearLayout) popupView.findViewById(R.id.linearLayoutNudity);
        LinearLayout linearLayoutViolence = (LinearLayout) popupView.findViewById(R.id.linearLayoutViolence);
        LinearLayout linearLayoutHarassment = (LinearLayout) popupView.findViewById(R.id.linearLayoutHarassment);
        LinearLayout linearLayoutHateSpeech = (LinearLayout) popupView.findViewById(R.id.linearLayoutHateSpeech);
        LinearLayout linearLayoutSpam = (LinearLayout) popupView.findViewById(R.id.linearLayoutSpam);
        LinearLayout linearLayoutOther = (LinearLayout) popupView.findViewById(R.id.linearLayoutOther);
        ImageButton imageButtonExit = (ImageButton) popupView.findViewById(R.id.imageButtonExit);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The popup is shown before the dimming step, because that step reads the window layout
        // params of the popup's root view.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // Dim the background
        View container = popupWindow.getContentView().getRootView();
        if(container != null) {
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f; // dim by 30%
            // Without a window manager the dim flags are set on the params but never applied.
            if(wm != null) {
                wm.updateViewLayout(container, p);
            }
        }

        imageButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        linearLayoutNudity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reason codes sent as feed_back_id: nudity 1, violence 2, harassment 3, hate
                // speech 4, spam 5, other 6.
                int nType = 1;
                ReportThisPost(position, nType);
                popupWindow.dismiss();
            }
        });

        linearLayoutViolence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nType = 2;
                ReportThisPost(position, nType);
                popupWindow.dismiss();
            }
        });

        linearLayoutHarassment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nType = 3;
                ReportThisPost(position, nType);
                popupWindow.dismiss();
            }
        });

        linearLayoutHateSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nType = 4;
                ReportThisPost(position, nType);
                popupWindow.dismiss();
            }
        });

        linearLayoutSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nType = 5;
                ReportThisPost(position, nType);
                popupWindow.dismiss();
            }
        });

        linearLayoutOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nType = 6;
                ReportThisPost(position, nType);
                popupWindow.dismiss();
            }
        });


        // Focus is switched on after showing, and update() applies it to the visible popup.
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Sends a report for the post at this position with the given reason code. Both listeners
     * ignore the result, so the user gets no feedback and the list is not changed.
     */
    public void ReportThisPost(int position, int nType) {
        final int nSendType = nType;
        // The feed ID is read now. A later shift in the list cannot change which post the queued
        // request names.
        final int nID = feedItems.get(position).getID();

        String url = Config.API_AddFeedBack;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("feed_back_id", String.valueOf(nSendType));
                params.put("feed_id", String.valueOf(nID) );
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()) );
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        // Timeout 0 ms, one retry, backoff multiplier 1.0. The same policy is used by most
        // requests in this adapter.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Asks the server to block the author of the post at this position, on behalf of the signed-in
     * user. The reply is ignored and no rows are removed here.
     */
    public void BlockUser(Integer position) {
        final int block_user_id = feedItems.get(position).getUserID();

        String url = Config.API_ADD_BLOCK_USER;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("block_user_id", String.valueOf(block_user_id));
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()) );
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset", "UTF-8");
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    // Callback interface for the adapter's host
    public interface AdapterCallback {
        void onMethodCallback();
    }

    /**
     * Full binding of one row. Section types return early. For post rows every optional view is
     * given an explicit state, because holders are reused and would otherwise keep the previous
     * post's visibility, colours and images.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Refetches the Volley image loader from the app singleton if the field was cleared.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final Feeds item = feedItems.get(position);


        // Type 5 is the posting progress row, 4 an ad slot, 1 the filter bar and 2 the profile
        // header. Each is bound by its own method, and none reaches the post code below.
        if (item.getFeedItemType() == 5) {
            FeedPostingSection(holder, position);
            return;
        } else if (item.getFeedItemType() == 4) {
            // Everyone and Friend lists try AdMob first with fallback mode 1. Every other list
            // starts with Facebook in mode 2. The mode decides how each network's failure falls
            // through, as set out in the failure handlers.
            if (mType.equalsIgnoreCase(String.valueOf(Global.Everyone)) || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) {
                //Setup Admods
                setupAdmods(holder, position, 1);
            } else {
                //Setup Facebook Ads
                setupFacebookAds(holder, position, 2);
            }
            return;
        } else if (item.getFeedItemType() == 1) {
            FeedFiltersSection(holder, position);
            return;
        } else if (item.getFeedItemType() == 2) {
            FeedUserProfileSection(holder, position);
            return;
        } else if (item.getFeedItemType() == 3) {
            // Type 3 uses the post card without the reaction bar and overflow menu. Type 0 and any
            // other type reaching here get both back, since the holder may have hidden them for an
            // earlier item.
            holder.relLikeCommentButton.setVisibility(View.GONE);
            holder.overflow.setVisibility(View.GONE);
        } else {
            holder.relLikeCommentButton.setVisibility(View.VISIBLE);
            holder.overflow.setVisibility(View.VISIBLE);
        }

        // Journal posts get no thanks, no-thanks, comment or share buttons. Family posts lose only
        // the no-thanks button.
        if (item.getGroupID() == Global.Journal) {
            holder.linearLayoutThanks.setVisibility(View.GONE);
        } else {
            holder.linearLayoutThanks.setVisibility(View.VISIBLE);
        }

        if (item.getGroupID() == Global.Journal || item.getGroupID() == Global.Family) {
            holder.linearLayoutNoThanks.setVisibility(View.GONE);
        } else {
            holder.linearLayoutNoThanks.setVisibility(View.VISIBLE);
        }


        // Share visibility: Journal never. Family only for the author. Friend for the author or
        // when the family type is 1 or 3. Any other group always.
        if (item.getGroupID() == Global.Family || item.getGroupID() == Global.Journal || item.getGroupID() == Global.Friend) {
            holder.linearLayoutShare.setVisibility(View.GONE);

            if (item.getGroupID() == Global.Family) {
                if (item.getUserID() == myUser.getUserID()) {
                    holder.linearLayoutShare.setVisibility(View.VISIBLE);
                }
            } else if (item.getGroupID() == Global.Friend) {
                if (item.getUserID() == myUser.getUserID()) {
                    holder.linearLayoutShare.setVisibility(View.VISIBLE);
                } else if (item.getFamilyType() == 1 || item.getFamilyType() == 3) {
                    holder.linearLayoutShare.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.linearLayoutShare.setVisibility(View.VISIBLE);
        }


        holder.textViewName.setText(item.getName());

        if (item.getGroupID() == Global.Journal) {
            holder.linearLayoutComment.setVisibility(View.GONE);
        } else {
            holder.linearLayoutComment.setVisibility(View.VISIBLE);
        }

        // Journal posts format the timestamp through the three-argument AppUtility overload with
        // its two flags; all others use the one-argument form.
        if (item.getGroupID() == Global.Journal)
            holder.textViewTimestamp.setText(AppUtility.getTimeStamp(item.getTimeStamp(), true, false));
        else
            holder.textViewTimestamp.setText(AppUtility.getTimeStamp(item.getTimeStamp()));

        // Hides the timestamp for Ethnicity and Everyone lists and for the reaction list types
        // named here; everything else shows it.
        if ((mType.equalsIgnoreCase(String.valueOf(Global.Ethnicity)) || mType.equalsIgnoreCase(String.valueOf(Global.Everyone))) || mType == "Thank" | mType == "NoThank" || mType == "Comments" || mType == "Shared" || mType == "Save")
            holder.textViewTimestamp.setVisibility(View.GONE);
        else
            holder.textViewTimestamp.setVisibility(View.VISIBLE);

        // The message can be selected and copied as well as tapped, since the holder also routes
        // taps on it to the comments screen.
        holder.textViewStatusMsg.setTextIsSelectable(true);
        if (!TextUtils.isEmpty(item.getMessage())) {
            holder.textViewStatusMsg.setVisibility(View.VISIBLE);
            String text = item.getMessage();
            // When the post has link data, the link URL is cut out of the message, and a message
            // that held only the link is hidden. The link appears in the link block further down
            // instead.
            if (item.getWebInfo() != null) {
                text = text.replace(item.getWebInfo().getLink(), "").trim();
                if (text.isEmpty() || text == "")
                    holder.textViewStatusMsg.setVisibility(View.GONE);
            }
            // Messages over 500 characters are cut back to the last space inside the first 500
            // characters, then "..." is added. For example, 600 characters with the last such
            // space at index 497 show the first 497 characters plus "...". Without a space after
            // index 0, the cut stays at 500.
            int intShortLength = 500;
            if (text.length() <= intShortLength) {
                holder.textViewStatusMsg.setText(text);
            } else {
                String shortText = text.substring(0, intShortLength);
                int lastSpaceIndex = shortText.lastIndexOf(" ");

                if (lastSpaceIndex > 0)
                    shortText = shortText.substring(0, lastSpaceIndex);

                shortText += "...";

                holder.textViewStatusMsg.setText(shortText);
            }

        } else {
            // status is empty, remove from view
            holder.textViewStatusMsg.setVisibility(View.GONE);
        }

        // Journal posts label the category slot as the localised Journal word plus the journal
        // title. Other posts show the category name.
        if (item.getGroupID() == Global.Journal) {
            holder.textViewCategory.setText(activity.getResources().getString(R.string.Journal) + " - " + item.getJournalTitle());
        } else {
            holder.textViewCategory.setText(item.getCategory());
        }


        // Author rating as the thanks share of all reactions, starting at 100 when the author has
        // no no-thanks. Example: 3 thanks and 1 no-thanks give 100 × 3 / 4 = 75. The colour rules
        // are the same as in ShowProfile.
        double intPercentage = 100;
        if (item.getUserNoThanks() > 0) {
            intPercentage = 100 * ((double) item.getUserThanks() / ((double) item.getUserNoThanks() + item.getUserThanks()));
            if (intPercentage >= 100)
                intPercentage = 100;
        }
        if (intPercentage >= Global.intGreen)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.green));
        else if (intPercentage >= Global.intYellow)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
        else if (intPercentage >= Global.intOrange)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
        else
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.red));


        // Avatar source: the item's profile image URL if it is not blank, else the Facebook
        // picture built from its Facebook ID, else a built-in placeholder. The placeholder is set
        // explicitly so a reused view drops the previous avatar.
        if (item.getProfileImage() != null && !item.getProfileImage().trim().isEmpty()) {

            glide.load(item.getProfileImage())
                    .thumbnail(0.5f)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);

        } else if (!TextUtils.isEmpty(item.getFacebookID())) {
            String imgFacebookURL = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", item.getFacebookID());

            glide.load(imgFacebookURL)
                    .thumbnail(0.5f)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);

        } else
            holder.profilePic.setImageResource(R.drawable.ic_perm_identity_black_48dp);

        //Checking for empty file
        holder.textViewImageCount1.setVisibility(View.GONE);
        // Every media container starts hidden, so the branches below only switch on what this post
        // needs.
        holder.feedImageView.setVisibility(View.GONE);
        holder.gridGallery1.setVisibility(View.GONE);
        holder.gridGallery2.setVisibility(View.GONE);
        holder.parentRelativeVideo.setVisibility(View.GONE);
        holder.audioIcon.setVisibility(View.GONE);
        // Media layout by file count: four or more fill two two-image grids, three show one large
        // image plus two, two show two side by side, and one shows an image, video or audio
        // preview by its type code.
        if (item.getFiles().size() > 0) {

            // 1 - Image
            // 2 - Video
            // 3 - Audio

            if (item.getFiles().size() >= 4) {

                // With four or more files, the first four go into image views 2 to 5, and the
                // large single view stays hidden.
                glide.load(item.getFiles().get(0).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView2);

                glide.load(item.getFiles().get(1).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView3);

                glide.load(item.getFiles().get(2).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView4);

                glide.load(item.getFiles().get(3).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView5);

                holder.gridGallery1.setVisibility(View.VISIBLE);
                holder.gridGallery2.setVisibility(View.VISIBLE);
                holder.feedImageView.setVisibility(View.GONE);

                // The counter shows how many files the grid leaves out. Seven files show "+3", and
                // exactly four hide the counter.
                if (item.getFiles().size() > 4) {
                    holder.textViewImageCount1.setVisibility(View.VISIBLE);
                    holder.textViewImageCount1.setText("+" + String.valueOf(item.getFiles().size() - 4));
                } else {
                    holder.textViewImageCount1.setVisibility(View.GONE);
                }

            } else if (item.getFiles().size() == 3) {

                // The large image drops the "300X300." part of the path so the full-size file is
                // loaded. For example "a300X300.jpg" becomes "a.jpg". The two small slots keep
                // their thumbnail URLs.
                String fileURL = item.getFiles().get(0).getFilePath();
                if (fileURL.contains("300X300.")) {
                    String smallFile = "300X300.";
                    fileURL = fileURL.replace(smallFile, ".");
                }

                // 1 - Big 2 small
                glide.load(fileURL)
                        .thumbnail(0.5f)
                        .fitCenter()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView);

                // Files 2 and 3 go into the first grid, and the second grid is hidden because only
                // three files exist.
                glide.load(item.getFiles().get(1).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView2);

                glide.load(item.getFiles().get(2).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView3);

                holder.feedImageView.setVisibility(View.VISIBLE);
                holder.feedImageView2.setVisibility(View.VISIBLE);
                holder.feedImageView3.setVisibility(View.VISIBLE);
                holder.gridGallery1.setVisibility(View.VISIBLE);
                holder.gridGallery2.setVisibility(View.GONE);

            } else if (item.getFiles().size() == 2) {

                // 2 colums single
                glide.load(item.getFiles().get(0).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView2);

                glide.load(item.getFiles().get(1).getFilePath())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.feedImageView3);

                // Two files fill the first grid only, and the large single view is hidden.
                holder.feedImageView.setVisibility(View.GONE);
                holder.feedImageView2.setVisibility(View.VISIBLE);
                holder.feedImageView3.setVisibility(View.VISIBLE);
                holder.gridGallery1.setVisibility(View.VISIBLE);
                holder.gridGallery2.setVisibility(View.GONE);

            } else {

                // Single file. Type codes "1" and "4" are images shown full size, "2" is video and
                // "3" is audio. Any other code leaves all media hidden.
                if (item.getFiles().get(0).getType().equalsIgnoreCase("1") || item.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                    String fileURL = item.getFiles().get(0).getFilePath();
                    if (fileURL.contains("300X300.")) {
                        String smallFile = "300X300.";
                        fileURL = fileURL.replace(smallFile, ".");
                    }

                    holder.feedImageView.setVisibility(View.VISIBLE);

                    // Type 4 is cached as the source data. Type 1 caches the transformed result,
                    // like the other images in this adapter.
                    if (item.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                        glide.load(fileURL)
                                .thumbnail(0.5f)
                                .fitCenter()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(holder.feedImageView);
                    } else {
                        glide.load(fileURL)
                                .thumbnail(0.5f)
                                .fitCenter()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(holder.feedImageView);
                    }


                } else if (item.getFiles().get(0).getType().equalsIgnoreCase("2")) {
                    // On a fast connection the holder sets itself as the row's tag, which code
                    // reading that tag can use. On slower connections the tag is left as it was.
                    if (NetworkConnection.isConnectedFast(context))
                        holder.onBind();
                    holder.VideoPlayIcon.setVisibility(View.VISIBLE);
                    holder.parentRelativeVideo.setVisibility(View.VISIBLE);

                    // The video preview is derived from the stream path. For example "clip.m3u8"
                    // becomes "clip-00001.jpg".
                    String thumbNailUrl = item.getFiles().get(0).getFilePath().replace(".m3u8", "-00001.jpg");

                    glide.load(thumbNailUrl)
                            .thumbnail(0.5f)
                            .fitCenter()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.VideoImage);

                } else if (item.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                    if (NetworkConnection.isConnectedFast(context))
                        holder.onBind();
                    holder.audioIcon.setVisibility(View.VISIBLE);
                    holder.VideoPlayIcon.setVisibility(View.VISIBLE);
                    holder.parentRelativeVideo.setVisibility(View.VISIBLE);

                    // Audio has no frame to take, so its preview comes from the file's own
                    // thumbnail field.
                    String thumbNailUrl = item.getFiles().get(0).getThumbnail();

                    glide.load(thumbNailUrl)
                            .thumbnail(0.5f)
                            .fitCenter()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.VideoImage);

                }
            }
        }


        //Show Reactions
        if (item.getThanks() > 1)
            holder.textViewThanks.setText(AppUtility.formatNumber(item.getThanks()) + " " + activity.getResources().getString(R.string.Thanks));
        else
            holder.textViewThanks.setText(AppUtility.formatNumber(item.getThanks()) + " " + activity.getResources().getString(R.string.Thanks));

        // The count line only appears once at least one reaction of that kind exists.
        if (item.getThanks() > 0)
            holder.textViewThanks.setVisibility(View.VISIBLE);
        else
            holder.textViewThanks.setVisibility(View.GONE);

        if (item.getUnThanks() > 1)
            holder.textViewNoThanks.setText(AppUtility.formatNumber(item.getUnThanks()) + " " + activity.getResources().getString(R.string.NoThanks));
        else
            holder.textViewNoThanks.setText(AppUtility.formatNumber(item.getUnThanks()) + " " + activity.getResources().getString(R.string.NoThanks));

        if (item.getUnThanks() > 0)
            holder.textViewNoThanks.setVisibility(View.VISIBLE);
        else
            holder.textViewNoThanks.setVisibility(View.GONE);

        // Button colours show the signed-in user's own reaction: green for thanks, red for
        // no-thanks, and dark grey and black when the user has not reacted.
        if (item.getUseThanks() > 0) {
            holder.textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.green));
            holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.green));

        } else {
            holder.textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.ColorDarkGray));
            holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.black));
        }
        if (item.getUseNoThanks() > 0) {
            holder.textViewNoThank.setTextColor(ContextCompat.getColor(activity, R.color.red));
            holder.imageButtonNoThanks.setColorFilter(ContextCompat.getColor(activity, R.color.red));
        } else {
            holder.textViewNoThank.setTextColor(ContextCompat.getColor(activity, R.color.ColorDarkGray));
            holder.imageButtonNoThanks.setColorFilter(ContextCompat.getColor(activity, R.color.black));

        }

        // One share uses the singular label, more than one the plural, and zero hides the line.
        if (item.getShare() > 0) {
            if (item.getShare() > 1)
                holder.textViewShare.setText(AppUtility.formatNumber(item.getShare()) + " " + activity.getResources().getString(R.string.Shares));
            else
                holder.textViewShare.setText(AppUtility.formatNumber(item.getShare()) + " " + activity.getResources().getString(R.string.Share));

            holder.textViewShare.setVisibility(View.VISIBLE);
        } else {
            holder.textViewShare.setVisibility(View.GONE);
        }

        if (item.getComments() > 0) {
            holder.textViewComment.setText(AppUtility.formatNumber(item.getComments()) + " " + activity.getResources().getString(R.string.Comments));
            holder.textViewComment.setVisibility(View.VISIBLE);
        } else {
            holder.textViewComment.setVisibility(View.GONE);
        }

        // The seen count is always written, but its block only shows when the count is above zero.
        holder.textViewSeem.setText(AppUtility.formatNumber(item.getSeemCount()));
        if (item.getSeemCount() > 0)
            holder.linearLayoutSeem.setVisibility(View.VISIBLE);
        else
            holder.linearLayoutSeem.setVisibility(View.GONE);

        // Family and Friend lists hide the category line and its divider, except for category 7
        // and 55 posts. The header code below labels those two Emergency and Urgent.
        if ((mType.equalsIgnoreCase(String.valueOf(Global.Family)) || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) && (item.getCategoryID() != 7 && item.getCategoryID() != 55)) {
            holder.textViewCategory.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
        } else {
            holder.textViewCategory.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
        }

        //Category
        if (mFragment instanceof WallFragment && ((WallFragment) mFragment).mFilterCategoryID > 0) {
            // When the wall is already filtered to one category, the label would repeat the
            // filter, so it is hidden on every post.
            holder.textViewCategory.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
        }


        // A post whose author differs from its sharer gets a line naming the sharer. React type
        // "Thanks" chooses the thanked wording; any other type chooses the shared wording.
        holder.textViewSharedUserName.setVisibility(View.GONE);
        if (item.getUserID() != item.getSharedUserID()) {
            holder.textViewSharedUserName.setVisibility(View.VISIBLE);
            if (item.getReactType().equals("Thanks")) {
                holder.textViewSharedUserName.setText(item.getSharedUserName() + " " + activity.getResources().getString(R.string.ThankedThis));
            } else {
                holder.textViewSharedUserName.setText(item.getSharedUserName() + " " + activity.getResources().getString(R.string.SharedThis));
            }
        }

        // Ethnicity and Everyone lists never show who shared or thanked.
        if (mType.equalsIgnoreCase(String.valueOf(Global.Ethnicity)) || mType.equalsIgnoreCase(String.valueOf(Global.Everyone))) {
            holder.textViewSharedUserName.setVisibility(View.GONE);
        }


        //Link Details
        if (item.getWebInfo().getLink().isEmpty() || item.getWebInfo().getLink() == "") {
            // A post without a link hides the whole link block, including any YouTube preview
            // inside it.
            holder.LinkDetail.setVisibility(View.GONE);             //Link empty
        } else {
            String videoId = "";

            holder.LinkDetail.setVisibility(View.VISIBLE);
            holder.textViewLinkDescription.setText(item.getWebInfo().getDescription());
            holder.textViewLinkDescription.setTextIsSelectable(true);
            // The description text is filled and made selectable but kept hidden. Only the title
            // line shows.
            holder.textViewLinkDescription.setVisibility(View.GONE);

            holder.textViewLinkTittle.setText(item.getWebInfo().getTittle());
            holder.textViewLinkTittle.setTextIsSelectable(true);
            holder.textViewLinkTittle.setVisibility(View.VISIBLE);

            // With more than one preview image the second is used, otherwise the first.
            if (item.getWebInfo().getImageURL().size() > 0) {
                int intImage = 0;
                if (item.getWebInfo().getImageURL().size() > 1)
                    intImage = 1;
                // The YouTube ID is only looked up when the link has preview images. A YouTube
                // link without images gets no video preview and no link image.
                videoId = AppUtility.getValidYoutubeVideoId(item.getWebInfo().getLink());
                if (videoId.isEmpty()) {
                    holder.linkImageView.setVisibility(View.VISIBLE);
                    glide.load(item.getWebInfo().getImageURL().get(intImage))
                            .thumbnail(0.5f)
                            .fitCenter()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(holder.linkImageView);
                } else {
                    holder.linkImageView.setVisibility(View.GONE);
                }
            } else {
                holder.linkImageView.setVisibility(View.GONE);
            }

            //Check Youtube Video Id
            if (!videoId.isEmpty()) {
                // A YouTube link swaps the plain link image for the video thumbnail and a play
                // badge. A tap on the thumbnail opens the full-screen player.
                holder.youTubeView.setVisibility(View.VISIBLE);
                holder.youtubePlay.setVisibility(View.VISIBLE);

                // The public thumbnail URL for the video ID, loaded with no disk cache.
                String videoImage = "https://img.youtube.com/vi/_ID_/0.jpg";
                videoImage = videoImage.replace("_ID_", videoId);

                glide.load(videoImage)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.youTubeView);

                // Titles already containing "youtube" in any case are left as they are. Others get
                // a "Youtube - " prefix. An empty title hides the title line.
                if (!item.getWebInfo().getTittle().isEmpty() && item.getWebInfo().getTittle() != "") {
                    String lowerValue = item.getWebInfo().getTittle().toLowerCase();
                    if (!lowerValue.contains("youtube")) {
                        holder.textViewLinkTittle.setText("Youtube - " + item.getWebInfo().getTittle());
                    }
                } else {
                    holder.textViewLinkTittle.setVisibility(View.GONE);
                }


            } else {
                holder.youTubeView.setVisibility(View.GONE);
                holder.youtubePlay.setVisibility(View.GONE);
            }

        }

        // Only layouts that contain a map view reach this block.
        if (holder.imageViewMap != null) {
            holder.imageViewMap.setVisibility(View.VISIBLE);
            // A latitude and longitude of both 0 means the post has no location, so the map is
            // hidden.
            if (item.getMapLatitude() == 0 && item.getMapLongitude() == 0)
                holder.imageViewMap.setVisibility(View.GONE);
            else {
                String imgMapUrl = Config.GoogleMapStaticURL;
                // Fills the static map URL from Config by replacing its lati_ID and longi_ID
                // placeholders with the post's coordinates.
                imgMapUrl = imgMapUrl.replace("lati_ID", String.valueOf(item.getMapLatitude())).replace("longi_ID", String.valueOf(item.getMapLongitude()));

                glide.load(imgMapUrl)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .crossFade()
                        .into(holder.imageViewMap);
            }
        }


        // The header is reset to white with a green label on each bind, since reused holders may
        // still show red or primary colours.
        if (holder.linearLayoutHeader != null) {
            holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.linearLayoutHeader.setBackgroundColor(Color.WHITE);
            // Category 7 uses the Emergency label on red, category 55 the Urgent label on the
            // primary colour. Each gets white text.
            if (item.getCategoryID() == 7) {
                holder.textViewCategory.setText(R.string.Emergency);
                holder.linearLayoutHeader.setBackgroundColor(Color.RED);
                holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (item.getCategoryID() == 55) {
                holder.textViewCategory.setText(R.string.Urgent);
                holder.linearLayoutHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // An inactive post is shown on red with white text whatever its category, because this
            // runs after the category colours.
            if (!item.isActive()) {
                holder.linearLayoutHeader.setBackgroundColor(Color.RED);
                holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.white));

            }

        }

        // The online badge shows only for authors marked online.
        if (holder.textViewOnline != null) {
            holder.textViewOnline.setVisibility(View.GONE);
            if (item.isOnline())
                holder.textViewOnline.setVisibility(View.VISIBLE);
        }


        AppUtility.ChangeViewInfo(holder.textViewStatusMsg, item.getTextColor(), activity, false);
    }

    /**
     * Opens the friend/family picker for the given posting type and option. It needs a host
     * fragment: without one nothing is shown. The dialog's target is mFragment so its choice
     * reaches this adapter.
     */
    private void showFamilyDialog(int feedId,int type,int position,String cellType,String familyType){
        if(mFragment!=null) {
            if(fm==null){
                fm = mFragment.getFragmentManager();
            }
            FriendFamilyDialog df = new FriendFamilyDialog();
            FriendFamilyDialog dlg= df.newInstance(feedId, type, position,cellType,familyType);
            dlg.setTargetFragment(mFragment, 0);
            dlg.show(fm, "fragment_add");
        }
    }

    /**
     * Fetches the user's friend/family groups for posting type "1" or "2" and turns them into the
     * option list, then opens FriendFamilyDialog with it. Option 1 is the share target picker, 2
     * the add-friend/family picker and 3 the feed filter. isFilter changes labels and which
     * entries are kept. A request or JSON failure shows nothing.
     */
    public void getFriendFamilyPostingOption(final String Type,final int option,final int position,final String cellType,final boolean isFilter){

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION, new Response.Listener<String>() {

            public void onResponse(String response) {


                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");
                    if(!error)
                    {
                        // The previous options are cleared only after a successful reply, so a
                        // failed request leaves the old list in place.
                        mFriendFamilyOption.clear();
                        // The filter picker gets a leading "All" entry without an ID, and later a
                        // trailing "+" entry.
                        if(option==3){
                            FamilyGroups famModel = new FamilyGroups();
                            famModel.setType(activity.getResources().getString(R.string.All));
                            mFriendFamilyOption.add(famModel);
                        }

                        JSONArray jsonArray = jObj.getJSONArray("value");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject item = jsonArray.getJSONObject(i);
                            FamilyGroups famModel = new FamilyGroups();
                            famModel.setID(item.getInt("ID"));

                            // Known server types are replaced with localised labels. An unknown
                            // type keeps its raw text and is added like a normal entry.
                            String type = item.getString("Type");
                            boolean isAdd = false;
                            boolean isAll = false;
                            if(type.equalsIgnoreCase("my family")){
                                type = activity.getResources().getString(R.string.MyFamily);
                                isAdd = false;

                            }else if(type.equalsIgnoreCase("my spouse family")){
                                type = activity.getResources().getString(R.string.MySpouseFamily);
                                isAdd = false;
                            }
                             else if(type.equalsIgnoreCase("relatives")){
                                type = activity.getResources().getString(R.string.Relatives);
                                isAdd = false;
                            }
                            else if(type.equalsIgnoreCase("friends")){

                                type= activity.getResources().getString(R.string.Friends);

                                // Outside the filter the friends entry is labelled as all friends.
                                // It is kept in every option except 3.
                                if(!isFilter)
                                {
                                    type= activity.getResources().getString(R.string.AllFriend);}
                                if(option==3) {
                                    isAdd = true;

                                }else{
                                    isAdd=false;
                                }

                            }
                            else if(type.equalsIgnoreCase("close friends")){
                                type= activity.getResources().getString(R.string.CloseFriends);
                                isAdd = false;
                            }
                            else if(type.equalsIgnoreCase("followers")){
                                // The followers entry is dropped whenever isFilter is true and
                                // kept otherwise.
                                type=activity.getResources().getString(R.string.Followers);isAdd = isFilter;
                            }
                            else if(type.equalsIgnoreCase("all")){
                                // The server's all entry is only kept for option 1, where it is
                                // put first.
                                type=activity.getResources().getString(R.string.AllFamily);
                                isAdd = true;
                                isAll=true;
                            }
                            famModel.setType(type);
                            // Entries marked for adding are only kept if they are the all entry
                            // and option is 1; other marked entries are dropped. Unmarked entries
                            // go to the end in server order. Example: option 3 with my family and
                            // friends gives All, My family, "+".
                            if(isAdd){
                                if(isAll) {
                                    if (option == 1)
                                        mFriendFamilyOption.add(0, famModel);
                                }
                            }else{
                                mFriendFamilyOption.add(famModel);
                            }

                        }


                        // The trailing "+" entry uses ID -1. FriendFamilyDialogPositiveClick reads
                        // that ID as a request to open the group settings screen.
                        if(option==3){
                            FamilyGroups famModel = new FamilyGroups();
                            famModel.setType("+");
                            famModel.setID(-1);
                            mFriendFamilyOption.add(famModel);
                        }

                        // The dialog reads this global, not the adapter. Since it is the same list
                        // object, the next response clears and refills what any open dialog refers
                        // to.
                        Global.staticFriendFamilyOption=mFriendFamilyOption;

                        // If showing the dialog throws IllegalStateException, one more attempt is
                        // posted 500 ms later. A second failure is dropped, so no dialog appears.
                        try {
                            showFamilyDialog(Integer.parseInt(Type), option, position,cellType,mType);
                        }catch (IllegalStateException ex){
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showFamilyDialog(Integer.parseInt(Type), option, position,cellType,mType);
                                    } catch (IllegalStateException ignoredAgain) {
                                    }
                                }
                            }, 500);

                        }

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
                // The type parameter is the posting type string the caller passed, "1" or "2" in
                // the calls shown.
                params.put("type", Type);
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }


            @Override public Map<String, String> getHeaders() throws AuthFailureError {
                final String CONTENT_TYPE_LABEL = "Authorization";

                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset","UTF-8");
                params.put(CONTENT_TYPE_LABEL, AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };

        // No timeout value, one retry, and Volley's default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fills an ad row with a Facebook native ad. The holder's ad space tag keeps track of which ad
     * belongs to the row. Failure depends on type: mode 1 has the host remove the row, and any
     * other mode falls back to setupAdmods.
     */
    private void setupFacebookAds(final MyViewHolder holder, final int position,final int type) {

        // Every ad container starts hidden, so a reused row shows nothing until the new ad has
        // loaded.
        if (holder.mAdViewContainer != null) {
            holder.mAdViewContainer.setVisibility(View.GONE);
        }
        if (holder.adSpace != null) {
            holder.adSpace.setVisibility(View.GONE);
            holder.adModView.setVisibility(View.GONE);
            holder.linearLayoutFacebookAds.setVisibility(View.GONE);
        }
        // The ad this holder showed before is destroyed before a new one is requested, so a
        // recycled row does not keep an old ad alive.
        if (holder.adSpace != null && holder.adSpace.getTag() instanceof NativeAd) {
            ((NativeAd) holder.adSpace.getTag()).destroy();
        }
        nativeAd = new NativeAd(context,"YOUR_FACEBOOK_PLACEMENT_ID"
        );
        // Captured for the callbacks because the nativeAd field is overwritten by the next row's
        // call.
        final NativeAd boundAd = nativeAd;
        if (holder.adSpace != null) {
            holder.adSpace.setTag(boundAd);
        }
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("FeedRecyclerAdapter", "Native ad finished downloading all assets.");
            }

            // Mode 1 ends here because AdMob already failed before this call: the host removes the
            // row at its bind-time position. Mode 2 continues with AdMob, whose banner failure
            // removes the row. So each chain has a fixed end and cannot loop.
            @Override
            public void onError(Ad ad, AdError adError) {
                if(type==1){
                    if (mFragment instanceof WallFragment) {
                        ((WallFragment) mFragment).DeleteItem(position);
                    }
                    if (mFragment instanceof UserProfileFragment) {
                        ((UserProfileFragment) mFragment).DeleteItem(position);
                    }
                }else {
                    setupAdmods(holder, position,type);
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Each holder keeps its current ad as the ad space's tag. A callback for an ad that
                // a later setupFacebookAds call on this holder has replaced is ignored, so an older
                // load can't fill a newer row.
                if (holder.adSpace == null || holder.adSpace.getTag() != ad) {
                    return;
                }
                NativeAd nativeAd = boundAd;

                if (holder.adSpace != null) {
                    holder.adSpace.setVisibility(View.VISIBLE);
                    holder.linearLayoutFacebookAds.setVisibility(View.VISIBLE);
                }
                // Views registered for an earlier ad are released before this ad registers them
                // again.
                nativeAd.unregisterView();
                LinearLayout adChoicesContainer = holder.adSpace.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, null);
                // The previous ad-choices view is removed so a reused row shows only one.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                MediaView nativeAdIcon = holder.adSpace.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = holder.adSpace.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = holder.adSpace.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = holder.adSpace.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = holder.adSpace.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = holder.adSpace.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = holder.adSpace.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // The call-to-action button keeps its space but is invisible when the ad has none.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole row is registered for interaction, with the title and button given as
                // the clickable views.
                nativeAd.registerViewForInteraction(holder.cellView, (nativeAdMedia), nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("FeedRecyclerAdapter", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("FeedRecyclerAdapter", "Native ad impression logged!");
            }
        };

        // Request an ad
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());
    }

    /**
     * Last AdMob step: a banner in the holder's AdView. A successful load shows the banner
     * container. Failure in mode 1 moves on to Facebook, and in any other mode has the host remove
     * the row. It needs a layout that has the banner container, since mAdView is created only for
     * it.
     */
    private void setupBannerAdmods(final MyViewHolder holder, final int position,final int type){
        if (holder.adModView != null) {
            holder.adModView.setVisibility(View.GONE);
        }
        if (holder.adSpace != null) {
            holder.adSpace.setVisibility(View.VISIBLE);

        }
        AdRequest adRequest = new AdRequest.Builder().build();
        holder.mAdView.loadAd(adRequest);
        holder.mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (holder.mAdViewContainer != null) {
                    holder.mAdViewContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(type==1){
                    setupFacebookAds(holder, position,type);
                }
                else {
                    if (mFragment instanceof WallFragment) {
                        ((WallFragment) mFragment).DeleteItem(position);
                    }
                    if (mFragment instanceof UserProfileFragment) {
                        ((UserProfileFragment) mFragment).DeleteItem(position);
                    }
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * AdMob native ad for an ad row. On the wall it uses the ad the WallFragment already holds, or
     * drops straight to the banner when there is none. Elsewhere it loads one native ad with this
     * holder's loader and falls back to the banner on failure.
     */
    private void setupAdmods(final MyViewHolder holder,final int position,final int type) {


        // All containers are hidden first, so nothing shows until an ad is ready.
        if (holder.mAdViewContainer != null) {
            holder.mAdViewContainer.setVisibility(View.GONE);
        }
        if (holder.adSpace != null) {
            holder.adSpace.setVisibility(View.GONE);
            holder.adModView.setVisibility(View.GONE);
            holder.linearLayoutFacebookAds.setVisibility(View.GONE);
        }

        // The wall shares one preloaded native ad across its rows instead of loading one per row,
        // and returns without starting a loader.
        if (mFragment instanceof WallFragment) {
            UnifiedNativeAd unifiedNativeAds = ((WallFragment) mFragment).getUnifiedNativeAd();
            if(unifiedNativeAds!=null){
                if (holder.adModView != null) {
                    AppUtility.populateNativeAdView(unifiedNativeAds, holder.adModView);
                }
                if (holder.adSpace != null) {
                    holder.adSpace.setVisibility(View.VISIBLE);
                    holder.adModView.setVisibility(View.VISIBLE);
                }
            }else{
                setupBannerAdmods(holder, position,type);
            }
            return;
        }

        // The loader is kept on the holder so its loading state can be checked in the callback
        // below.
        holder.adLoader = new AdLoader.Builder(context, context.getString(R.string.nativeAdsKey))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.

                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                        if (holder.adModView != null) {
                            AppUtility.populateNativeAdView(unifiedNativeAd, holder.adModView);
                        }
                        // The ad is shown only once the loader reports it has stopped loading.
                        // With one ad requested, that is true by the time this callback runs.
                        if (!holder.adLoader.isLoading()) {
                            if (holder.adSpace != null) {
                                holder.adSpace.setVisibility(View.VISIBLE);
                                holder.adModView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        setupBannerAdmods(holder, position,type);
                    }
                })
                .build();

        // Requests exactly one native ad for this row.
        holder.adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }
    /**
     * Cancels pending Glide loads for the recycled row's grid images, avatar and YouTube
     * thumbnail. A slow request then cannot draw into the holder after it has been bound to
     * another post.
     */
    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null) {
            if (holder.feedImageView2 != null) {
                Glide.clear(holder.feedImageView2);
            }
            if (holder.feedImageView3 != null) {
                Glide.clear(holder.feedImageView3);
            }
            if (holder.feedImageView4 != null) {
                Glide.clear(holder.feedImageView4);
            }
            if (holder.feedImageView5 != null) {
                Glide.clear(holder.feedImageView5);
            }
            if (holder.profilePic != null) {
                Glide.clear(holder.profilePic);
            }
            if (holder.youTubeView != null) {
                Glide.clear(holder.youTubeView);
            }
        }
    }

    /**
     * Posting progress row. The item's fields are reused here: message is the status text (blank
     * shows the localised Posting text), profile image is the preview picture and seen count is
     * the progress value.
     */
    private void FeedPostingSection(final MyViewHolder holder,final int position){
        Feeds f = feedItems.get(position);
        if(f.getMessage().equalsIgnoreCase(""))
        {
            holder.textViewProgress.setText(activity.getResources().getString(R.string.Posting));
            holder.textViewProgress2.setText(activity.getResources().getString(R.string.Posting));
        }else {
            holder.textViewProgress.setText(f.getMessage());
            holder.textViewProgress2.setText(f.getMessage());
        }
        // With a preview image the text-and-image block is shown. Without one, only the plain
        // status text is shown.
        holder.relativeTextAndImage.setVisibility(View.GONE);
        holder.textViewProgress.setVisibility(View.GONE);
        if(f.getProfileImage()!=null && !f.getProfileImage().equalsIgnoreCase("")){
            holder.relativeTextAndImage.setVisibility(View.VISIBLE);
            glide.load(f.getProfileImage()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.progressImagePreview);
        }else {
            holder.textViewProgress.setVisibility(View.VISIBLE);
        }
        // A positive count shows the numbered progress bar at that value. Zero shows the other
        // progress bar instead.
        if(f.getSeemCount()>0){
            holder.progressBar.setProgress(f.getSeemCount());
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBarBarStyle.setVisibility(View.GONE);
        }else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBarBarStyle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filter bar row. It sets the filter button label and colour, the location label, and the
     * navigation button background from stored preferences and the GPS provider state.
     */
    private void FeedFiltersSection(final MyViewHolder holder,final int position){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false ;

        // GPS is treated as off if the provider check throws.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e){
        }
        if(holder.textViewLocationCity!=null) holder.textViewLocationCity.setVisibility(View.GONE);
        // Whether this list type uses the device location is stored per mType value in
        // preferences.
        boolean hasLocationService = AppController.getInstance().getPrefManager().getUseLocation(mType);
        holder.btnFilter.setVisibility(View.VISIBLE);
        // Family and Friend lists label the button with the stored filter group, looked up under
        // "family" or "friend". Other lists show the generic filter-by-category text.
        if (mType.equalsIgnoreCase(String.valueOf(Global.Family))
                || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) {
            String filterType = mType.equalsIgnoreCase(String.valueOf(Global.Family))?"family":"friend";
            FamilyGroups fmf = AppController.getInstance().getPrefManager().getFeedFilter(filterType);

            // A stored filter with a positive ID shows its name on a white bubble. Otherwise the
            // gray bubble with the default text shows that no filter is set.
            if(fmf.getID()>0) {
                holder.btnFilter.setBackgroundResource(R.drawable.bg_bubble_white);
                holder.btnFilter.setText(fmf.getType());
            }else {
                holder.btnFilter.setBackgroundResource(R.drawable.bg_bubble_gray);
                holder.btnFilter.setText(activity.getResources().getString(R.string.Filter));
            }
        }else {
            holder.btnFilter.setText(activity.getResources().getString(R.string.FilterByCategory));
        }
        // The city label and the white navigation bubble need both the per-list location setting
        // and an enabled GPS provider.
        if(hasLocationService && gps_enabled) {
            if(holder.textViewLocationCity!=null) {
                UserLocation location = AppController.getInstance().getPrefManager().getLocation();
                holder.textViewLocationCity.setVisibility(View.VISIBLE);
                String name = "";
                if(location!=null){
                    // Location name: Community lists use the post code, or the city when the post
                    // code is empty. Everyone lists use the country, or the country code when that
                    // is empty. Others use the city, or the state when the city is empty.
                    if (mType.equalsIgnoreCase(String.valueOf(Global.Community))) {

                        if (location.getPostCode()!=null && !location.getPostCode().isEmpty())
                        {
                            name = location.getPostCode();
                        }
                        else {
                            name = location.getCity();
                        }
                    }else if (mType.equalsIgnoreCase(String.valueOf(Global.Everyone))) {
                        if (location.getCountry()!=null){
                            name = location.getCountry();
                        }
                        if (name.isEmpty()){
                            if (location.getCountryCode()!=null) {
                                name = location.getCountryCode();
                            }
                        }
                    }else {

                        if (location.getCity()!=null){
                            name = location.getCity();
                        }
                        if (name.isEmpty()){
                            if (location.getState()!=null) {
                                name = location.getState();
                            }
                        }
                    }

                }
                holder.textViewLocationCity.setText(name);
            }

            holder.btnNavigation.setBackgroundResource(R.drawable.bg_bubble_white);
        }else {
            holder.btnNavigation.setBackgroundResource(R.drawable.bg_bubble_gray);
        }

    }

    /*
     * Fills the profile section of a feed view holder from mUser: online state, name,
     * images, following state, text fields and the rating chart.
     */
    private void FeedUserProfileSection(MyViewHolder holder, int position)
    {
        ArrayList<BarEntry> yVals1;

        if (holder.textViewOnline != null)
        {
            holder.textViewOnline.setVisibility(View.GONE);

            if (mUser.isOnline()) {
                holder.textViewOnline.setVisibility(View.VISIBLE);
            }
        }

        // The white filler only shows when the list holds the header alone, so a profile with no
        // posts still fills the screen.
        if (holder.linearLayoutWhiteSpace != null)
        {
            if (feedItems.size() > 1)
                holder.linearLayoutWhiteSpace.setVisibility(View.GONE);
            else
                holder.linearLayoutWhiteSpace.setVisibility(View.VISIBLE);
        }

        // Thanks share as a percentage, 100 when there are no no-thanks. Example: 9 thanks and 1
        // no-thanks give 9 / 10 = 0.9, shown as 90.
        double mRatePercentage = 100;

        // share of thanks among all reactions, as a percentage
        if (mUser.getNoThanks() > 0)
        {
            double mNoThanks = mUser.getThanks(), mTotalReactions = (double) mUser.getNoThanks() + (double)mUser.getThanks();
            mRatePercentage = mNoThanks / mTotalReactions;
            if (mRatePercentage >= 1)
                mRatePercentage = 100;
            else
                mRatePercentage = mRatePercentage * 100;
        }

        holder.textViewUserName.setText(mUser.getName());

        if (!TextUtils.isEmpty(mUser.getProfileImage())) {
            // load profile image from url
            glide.load(mUser.getProfileImage()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgViewUserProfile);
        } else if (TextUtils.isEmpty(mUser.getFacebookUserID())) {
            // image does not exist - show the default profile icon
            holder.imgViewUserProfile.setImageResource(R.drawable.ic_perm_identity_black_48dp);
        } else {
            // image does not exist and facebook exists  - show Facebook Image
            String imgUrl = Config.API_FACEBOOK_PROFILE_IMAGE;
            imgUrl = imgUrl.replace("_UserID_", mUser.getFacebookUserID());
            glide.load(imgUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgViewUserProfile);
        }

        // Viewing one's own profile hides the follow and add-friend/family labels.
        if (mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID())
        {
            holder.textViewFollowing.setVisibility(View.GONE);
            holder.textViewAddFriend.setVisibility(View.GONE);
        } else
        {
            // Captured before the label is first turned green, so the stored colours are the
            // layout defaults.
            if (oldColors == null) {
                oldColors = holder.textViewFollowing.getTextColors();
            }

            // A following count of zero or less offers Follow in default colours. Anything above
            // zero offers Unfollow in green.
            if (mUser.getFollowing() <= 0)
            {
                holder.textViewFollowing.setVisibility(View.VISIBLE);
                holder.textViewFollowing.setTextColor(oldColors);
                holder.textViewFollowing.setText(R.string.Follow);
            }
            else
            {
                holder.textViewFollowing.setVisibility(View.VISIBLE);
                holder.textViewFollowing.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.textViewFollowing.setText(R.string.Unfollow);
            }
            // The add label only hides once the user is both a friend and family. Either count at
            // zero keeps it visible.
            if (mUser.getFriendCount() > 0 && mUser.getFamilyCount() > 0)
                holder.textViewAddFriend.setVisibility(View.GONE);
            else
                holder.textViewAddFriend.setVisibility(View.VISIBLE);
        }

        // The background image view is laid out again before loading, and Glide fills it with a
        // centre-cropped image.
        holder.imgViewBackgroup.requestLayout();
        // get user profile background
        glide.load(mUser.getProfileBackgroup()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgViewBackgroup);

        /* Show description, relationship, education, experience and statistics of the user */
        if (mUser.getDescription().isEmpty())
            holder.textViewDescriptionMe.setVisibility(View.GONE);
        else {
            holder.textViewDescriptionMe.setVisibility(View.VISIBLE);
            holder.textViewDescriptionMe.setText(mUser.getDescription());
        }

        // Relationship rows show only when a relationship ID above zero is set.
        if (mUser.getRelationshipID() > 0) {
            holder.textViewRelationshipAnswer.setText(mUser.getRelationship());
            holder.textViewRelationshipAnswer.setVisibility(View.VISIBLE);
            holder.textViewRelationship.setVisibility(View.VISIBLE);
        } else {
            holder.textViewRelationshipAnswer.setVisibility(View.GONE);
            holder.textViewRelationship.setVisibility(View.GONE);
        }

        // Experience reads "title at company", or just the title when no company is given. An
        // empty title hides both rows.
        if (!mUser.getMyExperience().getTitle().isEmpty()) {
            String mExperience = mUser.getMyExperience().getTitle();

            if (!mUser.getMyExperience().getCompany().isEmpty())
                mExperience += " at " + mUser.getMyExperience().getCompany();

            holder.textViewExperienceAnswer.setText(mExperience);
            holder.textViewExperienceAnswer.setVisibility(View.VISIBLE);
            holder.textViewExperience.setVisibility(View.VISIBLE);
        } else {
            holder.textViewExperienceAnswer.setVisibility(View.GONE);
            holder.textViewExperience.setVisibility(View.GONE);
        }

        // Education joins school, degree and field of study with commas, leaving out empty parts.
        // An empty school hides both rows.
        if (!mUser.getMyEducation().getSchool().isEmpty()) {
            String mEducation = mUser.getMyEducation().getSchool();

            if (!mUser.getMyEducation().getDegree().isEmpty())
                mEducation += ", " + mUser.getMyEducation().getDegree();

            if (!mUser.getMyEducation().getFieldOfStudy().isEmpty())
                mEducation += ", " + mUser.getMyEducation().getFieldOfStudy();

            holder.textViewEducationAnswer.setText(mEducation);
            holder.textViewEducation.setVisibility(View.VISIBLE);
            holder.textViewEducationAnswer.setVisibility(View.VISIBLE);
        } else {
            holder.textViewEducation.setVisibility(View.GONE);
            holder.textViewEducationAnswer.setVisibility(View.GONE);
        }

        // The four statistic labels show thanks, following, friends and followers counts, in that
        // order, each formatted by AppUtility.
        holder.textViewThanksAnswer.setText(AppUtility.formatNumber(mUser.getThanks()));
        holder.textViewPostsAnswer.setText(AppUtility.formatNumber(mUser.getMyFollowing()));
        holder.textViewCommentsAnswer.setText(AppUtility.formatNumber(mUser.getMyFriends()));
        holder.textViewNoThanksAnswer.setText(AppUtility.formatNumber(mUser.getMyFollowers()));

        // formatting barChart
        holder.Chart.setDrawBarShadow(true);
        // The chart is a bare bar: no description, values, labels, legend, grid or touch handling.
        holder.Chart.setDrawValueAboveBar(false);

        holder.Chart.getDescription().setEnabled(false);

        // no values are drawn on the bars
        holder.Chart.setMaxVisibleValueCount(0);

        // scaling can now only be done on x- and y-axis separately
        holder.Chart.setPinchZoom(false);

        holder.Chart.setDrawGridBackground(false);

        holder.Chart.getAxisLeft().setDrawLabels(false);
        holder.Chart.getAxisRight().setDrawLabels(false);
        holder.Chart.getXAxis().setDrawLabels(false);
        holder.Chart.getLegend().setEnabled(false);
        // disable all touch interaction
        holder.Chart.setTouchEnabled(false);
        holder.Chart.setDragEnabled(false);
        holder.Chart.setScaleEnabled(false);
        holder.Chart.setScaleXEnabled(false);
        holder.Chart.setScaleYEnabled(false);
        holder.Chart.setDoubleTapToZoomEnabled(false);
        holder.Chart.setDragDecelerationEnabled(false);

        XAxis xAxis = holder.Chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        // Axis ranges are fixed at 0 to 100 so the bar length matches the percentage.
        xAxis.setGranularity(0f);

        YAxis leftAxis = holder.Chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setAxisMaximum(100f);

        YAxis rightAxis = holder.Chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        rightAxis.setAxisMaximum(100f);

        // A single bar at x 0 with the rounded percentage; 89.6 becomes 90.
        yVals1 = new ArrayList<BarEntry>();
        yVals1.add(new BarEntry(0f, Math.round(mRatePercentage)));

        // A chart that already has data only gets its values replaced and redrawn. Bar colour,
        // profile ring colour and legend are set only in the branch that builds the first data
        // set.
        if (holder.Chart.getData() != null &&
                holder.Chart.getData().getDataSetCount() > 0)
        {
            BarDataSet set1 = (BarDataSet) holder.Chart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            holder.Chart.getData().notifyDataChanged();
            holder.Chart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yVals1, "Rate");

            if (mRatePercentage >= Global.intGreen)
            {
                set1.setColor(ContextCompat.getColor(context, R.color.green));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.green));
            }
            else if (mRatePercentage >= Global.intYellow)
            {
                set1.setColor(ContextCompat.getColor(context, R.color.color_warning));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.color_warning));
            }
            else if (mRatePercentage >= Global.intOrange)
            {
                set1.setColor(ContextCompat.getColor(context, R.color.orange));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.orange));
            }
            else
            {
                set1.setColor(ContextCompat.getColor(context, R.color.red));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.red));
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // value text size should only be applied after loading the data set into the data object
            // otherwise the change in text size will not affect the data objects
            data.setValueTextSize(10f);

            holder.Chart.setData(data);

            Legend l = holder.Chart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setFormSize(8f);
            l.setXEntrySpace(4f);
        }
    }

    /**
     * No-thanks tap on someone else's post. If the signed-in user already said no-thanks, it sends
     * with reason 0 right away; otherwise it first asks for a reason. Taps on one's own post do
     * nothing.
     */
    private void NoThankClick(Feeds feed,TextView textViewThanks,TextView textViewThank, final int Position,ImageButton imageButton) {
        if (feed.getUserID() != AppController.getInstance().getPrefManager().getUser().getUserID()) {
            if (feed.getUseNoThanks() > 0) {
                String mURL = mWebServiceURL + "UserInteract";
                UpdateUserInteraction(Position, mURL, "NoThank", textViewThanks, textViewThank, 0,imageButton);
            } else {
                showNoThankAlert(textViewThanks, textViewThank, Position,imageButton);
            }
        }
    }

    /**
     * Lists the no-thanks reasons. The chosen index plus one is sent as the reason, so the first
     * entry sends 1 and 0 remains the no-reason value.
     */
    private void showNoThankAlert(final TextView textView1, final TextView textView2, final int Position,final ImageButton imageButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(R.array.no_thank_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String mURL = mWebServiceURL + "UserInteract";
                UpdateUserInteraction(Position, mURL, "NoThank", textView1, textView2, which +1,imageButton);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Opens directions to the post's coordinates through an ACTION_VIEW intent on a Google Maps
     * URL, started from the adapter's context.
     */
    private void LaunchMap(Feeds feed) {
        String uri = "http://maps.google.com/maps?daddr=lati_ID,longi_ID";


        uri = uri.replace("lati_ID",String.valueOf(feed.getMapLatitude()));
        uri = uri.replace("longi_ID",String.valueOf(feed.getMapLongitude()));

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));


        context.startActivity(intent);
    }

    /**
     * Opens the post's files at the given file index. In MainActivity it asks the WallFragment to
     * open its explore view at this row. Elsewhere it builds a slide show with one single-file
     * Feeds per file. A post without files does nothing.
     */
    public void ShowImageOnSlideShow(Feeds feed, int fileIndex, int itemIndex) {
        if (feed.getFiles().size() > 0) {

            if (activity instanceof MainActivity) {
                // In MainActivity the host fragment must be a WallFragment, because it is cast
                // without a check.
                WallFragment fragment = (WallFragment)mFragment;
                fragment.LaunchExploreView(itemIndex,0,fileIndex);

            } else {
                // Each copy keeps only the author ID and one file, so the slide show gets one page
                // per file in the original order.
                ArrayList<Feeds> feedSlideShows = new ArrayList<>();

                for (final FeedFiles file : feed.getFiles()) {
                    Feeds feedInfo = new Feeds();
                    feedInfo.setUserID(feed.getUserID());
                    feedInfo.getFiles().add(file);

                    feedSlideShows.add(feedInfo);
                }

                Bundle bundle = new Bundle();
                bundle.putString("feeds", new Gson().toJson(feedSlideShows));
                bundle.putInt("position", fileIndex);

                // Only the activities listed below have a fragment manager used here. Any other
                // host leaves the transaction null and no slide show appears.
                FragmentTransaction ft = null;

                if (activity instanceof MainActivity) {
                    ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof UserProfileActivity) {
                    ft = ((UserProfileActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof SearchActivity) {
                    ft = ((SearchActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof MyReactedActivity) {
                    ft = ((MyReactedActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof FeedByCategoryActivity) {
                    ft = ((FeedByCategoryActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof ExploreActivity) {
                    ft = ((ExploreActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof ExploreVideo) {
                    ft = ((ExploreVideo) activity).getSupportFragmentManager().beginTransaction();
                }

                if (ft != null) {
                    SlideShowDialogFragment newFragment = SlideShowDialogFragment.newInstance();
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "slideshow");
                }
            }

        }
    }

    /**
     * Opens the post's link in the in-app browser activity.
     */
    private void LaunchBrower(Feeds feed) {
        String url = feed.getWebInfo().getLink();
        Intent intent = new Intent(activity, WebBrowserViewActivity.class);
        intent.putExtra("URL",url);

        activity.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        if (feedItems != null) {
            return feedItems.size();
        } else {
            return 0;
        }
    }


    /**
     * Handles a pick in ShareDialog. Its third argument holds the ShareFeed URL, and the fourth
     * the react type "Shared". Choices 1 and 2 first fetch the friend/family groups. Choice 3 for
     * a Hmong user with a clan asks for ethnicity or clan. Everything else shares at once.
     */
    public void ShareDialogPositiveClick(int choice,int Position, String ReactTextView, String sReactType, String sMyComment) {
        if (choice == 2 || choice == 1) {
            // The choice number becomes the posting type, so 1 asks for friend groups and 2 for
            // family groups. The picker opened afterwards uses option 1.
            getFriendFamilyPostingOption(String.valueOf(choice), 1, Position, sReactType, false);

        } else {
            Users mUser = AppController.getInstance().getPrefManager().getUser();

            // The ethnicity dialog gets the URL, react type and react label along with the
            // nationality and clan names, and hands them back unchanged.
            if (choice == 3 && mUser.getNationalityID() == Global.Hmong && mUser.getClan().getID() > 0) {

                if (fm == null) {
                    if (mFragment != null) {
                        fm = mFragment.getFragmentManager();
                    }
                }

                EthnicityDialog ed = new EthnicityDialog();


                ed = EthnicityDialog.newInstance(Position, ReactTextView, sReactType ,sMyComment,mUser.getNationalityName(), mUser.getClan().getName());
                ed.setTargetFragment(mFragment,0);
                ed.show(fm, "fragment_add");
            } else {
                // Direct shares set the post's family type to 1 before the request reads it.
                feedItems.get(Position).setFamilyType(1);
                // Group ID from the choice: 0 gives 1, 3 gives 4, and 4 jumps to 6.
                UpdateShare(Position, ReactTextView,sReactType,sReactType,(choice == 4 ? choice +2 : choice + 1));
            }

        }
    }

    /**
     * Choice 0 shares to the ethnicity with no clan; choice 1 sets the signed-in user's clan on
     * the post. Either way the share goes to group 4. Again the third argument carries the URL.
     */
    public void EthnicityDialogPositiveClick(int choice, int Position,String ReactTextView, String sReactType ,String sCommentText) {
        if (choice == 1) {
            feedItems.get(Position).setClanID(AppController.getInstance().getPrefManager().getUser().getClan().getID());
        } else {
            feedItems.get(Position).setClanID(0);
        }

        UpdateShare(Position, ReactTextView,sCommentText,sReactType,4);

    }

    /**
     * Handles FriendFamilyDialog picks, with choice as an index into the shared option list.
     * Option 3 sets the feed filter or opens group settings. Option 2 sends a friend or family
     * request to mUser with the chosen group. Option 1 shares the post to the chosen group.
     */
    public void FriendFamilyDialogPositiveClick(int choice, int optionIndex, int friendFamilyType, int Position, String ReactTextView) {
        if (optionIndex == 3) {
            FamilyGroups group = Global.staticFriendFamilyOption.get(choice);

            // The "+" entry opens the group settings screen. Posting type 1 opens it for friends
            // and any other type for family.
            if (group.getID() == -1) {
                boolean isFamily = friendFamilyType == 1 ? false : true;
                Intent intent = new Intent(activity, FriendFamilyOptionActivity.class);
                intent.putExtra("IsFamily",isFamily);

                activity.startActivity(intent);

            } else {
                String friendFamily = "";
                if (friendFamilyType == 1) {
                    friendFamily = "friend";
                } else if (friendFamilyType == 2) {
                    friendFamily = "family";
                }

                // The chosen group becomes the stored filter under "friend" or "family". A type
                // other than 1 or 2 stores it under an empty key. The wall refreshes so the filter
                // takes effect.
                AppController.getInstance().getPrefManager().StoreFeedFilter(friendFamily,group);
                if (mFragment instanceof WallFragment) {
                    ((WallFragment)mFragment).onRefresh();
                }

            }

        } else if (optionIndex == 2) {
            // The chosen group's ID goes to the request as its family type, and the posting type
            // becomes the request type.
            int group_id = mFriendFamilyOption.get(choice).getID();
            String mURL = Config.APP_REQUEST_USER;

            AddUserRequested(mURL,mUser.getUserID(), friendFamilyType, group_id);

        }
        else if (optionIndex == 1) {
            // Sharing to a group records the group's ID as the post's family type. Posting type 1
            // shares to group 2 and type 2 to group 3.
            String mURL = mWebServiceURL + "ShareFeed";
            int group_id = mFriendFamilyOption.get(choice).getID();
            feedItems.get(Position).setFamilyType(group_id);
            UpdateShare(Position, mURL, ReactTextView, "Shared", friendFamilyType + 1);
        }
    }

    /**
     * Loads the categories of one group, with a progress dialog, then shows them as a picker whose
     * choice reaches AddCategoryDialogPositiveClick.
     */
    private void GetGroupCategory(final int GroupID, final int FeedPosition) {
        final ProgressDialog mDialog = new ProgressDialog(activity);
        mDialog.setMessage("Please wait..");
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        // The dialog can be closed with Back but not by tapping outside.
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();

        String sURL = Config.APP_CATEGORY;

        // The group ID replaces the _ID_ placeholder in the category URL.
        sURL = sURL.replace("_ID_", String.valueOf(GroupID));

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                sURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            boolean error = jObj.getBoolean("error");

                            // Only a reply without the error flag replaces the list. Each
                            // category's type text is translated for display.
                            if (!error) {
                                mCategories.clear();

                                JSONArray mJSONCategory = jObj.getJSONArray("categories");
                                for (int i = 0; i < mJSONCategory.length(); i++) {
                                    JSONObject row = mJSONCategory.getJSONObject(i);
                                    Category mCategory = new Category();
                                    mCategory.setID(row.getInt("id"));
                                    mCategory.setDescription(TranslationHelper.GetTranslateCategory(row.getString("type"),activity));

                                    mCategories.add(mCategory);
                                }
                            }

                            // The picker shows whether or not the error flag was set. With the
                            // flag set it lists whatever mCategories still holds.
                            mDialog.dismiss();


                            if (mFragment != null) {

                                if (fm == null) {
                                    fm = mFragment.getFragmentManager();
                                }

                                AddCategoryDialog acd = new AddCategoryDialog();

                                acd = AddCategoryDialog.newInstance(FeedPosition,BuildCategories());
                                acd.setTargetFragment(mFragment,0);
                                acd.show(fm, "fragment_add");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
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

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Opens the feed filtered by the picked category within the row's group. The loop stops at the
     * matching index; a choice beyond the list opens nothing.
     */
    public void AddCategoryDialogPositiveClick(int choice,int Position) {
        int iIndex = 0;
        for (Category category : mCategories) {
            if (choice == iIndex) {
                Intent intent = new Intent(activity.getApplicationContext(), FeedByCategoryActivity.class);

                intent.putExtra("Group", feedItems.get(Position).getGroupID());
                intent.putExtra("CategoryID", mCategories.get(iIndex).getID());
                intent.putExtra("CategoryDescription", mCategories.get(iIndex).getDescription());

                activity.startActivity(intent);

                break;
            }

            iIndex++;
        }
    }

    /**
     * Joins the category descriptions into one string, with a comma after each. The dialog's split
     * drops trailing empty strings, so names line up with mCategories as long as no description
     * has a comma.
     */
    private String BuildCategories() {
        String sResult = "";
        int lastItemIndex = mCategories.size();

        for (Category category : mCategories) {
            sResult += category.getDescription();

            if (lastItemIndex != 0) {
                sResult += ",";
            }
        }

        return sResult;
    }

    /**
     * Shares or re-reacts to a post through the given URL, posting location, device and app
     * details. The third argument is not used. On success a non-"thanks" react type adds a share
     * locally and notifies the post's author when that is someone else. A 403 reply reaches the
     * host activity's multiple-share error.
     */
    private void UpdateShare(final int pIPosition, final String psType, String ReactTextView, final String sReactType, final int groupID) {

        Users mUser = AppController.getInstance().getPrefManager().getUser();

        sLat = "0";
        sLot = "0";

        // Location defaults come from the user's profile; lat and lot start at "0".
        sCity = mUser.getCity();
        sState = mUser.getStates();
        sCountry = mUser.getCountry();
        sPostCode = mUser.getZone();
        sCountryCode = mUser.getCountryCode();

        final String sSuccess = sReactType;

        // The family type comes from the post. Sharing someone else's Friend post always sends
        // "1".
        String sFriendFamilyType = String.valueOf(feedItems.get(pIPosition).getFamilyType());

        // Sharing another user's friend post is sent with family type "1"
        if (feedItems.get(pIPosition).getGroupID() == Global.Friend && feedItems.get(pIPosition).getUserID() != mUser.getUserID()) {
            sFriendFamilyType = "1";
        }

        final String finalSFriendFamilyType = sFriendFamilyType;


        // A stored device location replaces the profile values only when location use is on for
        // the target group. Only its non-null parts are used.
        UserLocation mLocation = AppController.getInstance().getPrefManager().getLocation();

        if (mLocation != null) {

            if (AppController.getInstance().getPrefManager().getUseLocation(String.valueOf(groupID))) {
                sLat = String.valueOf(mLocation.getLatitude());
                sLot = String.valueOf(mLocation.getLongitude());

                if (mLocation.getCity() != null) {
                    sCity = mLocation.getCity();
                }

                if (mLocation.getState() != null) {
                    sState = mLocation.getState();
                }

                if (mLocation.getCountry() != null) {
                    sCountry = mLocation.getCountry();
                }

                if (mLocation.getPostCode() != null) {
                    sPostCode = mLocation.getPostCode();
                }

                if (mLocation.getCountryCode() != null) {
                    sCountryCode = mLocation.getCountryCode();
                }

                // Coordinates are sent as "0" again when the post already belongs to the target
                // group. City, state and country keep the device values.
                if (feedItems.get(pIPosition).getGroupID() == groupID) {
                    sLat = "0";
                    sLot = "0";
                }
            }
        }

        String sModel = Build.MODEL;

        // Models over 20 characters are cut to their first 19; a 25-character model sends 19. A
        // model of exactly 20 is sent whole.
        if (!TextUtils.isEmpty(sModel) && sModel.length() > 20) {
            sModel = sModel.substring(0, 19);
        }


        String myversionName;
        try {
            // A failed package lookup sends an empty app version.
            myversionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            myversionName = "";
        }

        String sPostLat = "0";
        String sPostLong = "0";



        // post_lat and post_lot come from any stored location, whatever the per-group location
        // setting is.
        if (mLocation != null) {
            sPostLat = String.valueOf(mLocation.getLatitude());
            sPostLong = String.valueOf(mLocation.getLongitude());
        }

        final String finalSPostLat = sPostLat;
        final String finalSLat = sLat;
        final String finalSLot = sLot;
        final String finalSCity = sCity;
        final String finalSState = sState;
        final String finalSCountry = sCountry;
        final String finalSPostCode = sPostCode;
        final String finalSCountryCode = sCountryCode;
        final String finalSPostLong = sPostLong;
        final String finalSModel = sModel;
        final String finalAppVersion = myversionName;

        final Users myUser = mUser;

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                psType, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The "Thanks" share that UpdateUserInteraction sends leaves the share
                        // count and notifications unchanged.
                        if (!sSuccess.equalsIgnoreCase("thanks")) {
                            int iShare = feedItems.get(pIPosition).getShare();
                            iShare++;

                            feedItems.get(pIPosition).setShare(iShare);

                            // The author is only notified when someone else shares. A shared
                            // Friend post also shows a completed toast.
                            if (feedItems.get(pIPosition).getUserID() != myUser.getUserID()) {
                                String success = activity.getResources().getString(R.string.SharedYourPost);

                                String mURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                                mURL = mURL.replace("_ID_",String.valueOf(feedItems.get(pIPosition).getUserID()));

                                AppUtility.SendPushNotification(mURL, success,"Shared");

                                if (feedItems.get(pIPosition).getGroupID() == Global.Friend) {
                                    String sharedCompleted = activity.getResources().getString(R.string.SharedCompleted);
                                    Toast.makeText(activity, sharedCompleted, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 403 reply is handled; other failures are silent. Host activities outside
                // the four listed get nothing.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showMultipleSharePostError();
                    }
                    else if (activity instanceof UserProfileActivity) {
                        ((UserProfileActivity)activity).showMultipleSharePostError();
                    }
                    else if (activity instanceof MyReactedActivity) {
                        ((MyReactedActivity)activity).showMultipleSharePostError();
                    }
                    else if (activity instanceof SearchActivity) {
                        ((SearchActivity)activity).showMultipleSharePostError();
                    }
                }
            }
        }) {

            // Volley builds the body when the request is sent, so comm_id and clan_id are read
            // from the list then, not when the request was queued. created_date is also taken at
            // that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(myUser.getUserID()));
                params.put("comm_id",String.valueOf(feedItems.get(pIPosition).getID()));
                params.put("group_id",String.valueOf(groupID));
                params.put("family_type", finalSFriendFamilyType);

                Date createdDate = new Date();
                params.put("created_date", AppUtility.ConvertDateToString(createdDate));

                params.put("lat",finalSLat);
                params.put("lot",finalSLot);
                params.put("city",finalSCity);
                params.put("state",finalSState);
                params.put("country",finalSCountry);
                params.put("postCode",finalSPostCode);
                params.put("country_code",finalSCountryCode);
                params.put("react_type",sSuccess);
                params.put("clan_id", String.valueOf(feedItems.get(pIPosition).getClanID()));
                params.put("os_type", "Android");
                params.put("model", finalSModel);
                params.put("os_version",Build.VERSION.RELEASE);
                params.put("app_version",finalAppVersion);
                params.put("post_lat", finalSPostLat);
                params.put("post_lot", finalSPostLong);

                return params;
            }



            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");

                headers.put("Authorization", myUser.getAPIKey());

                return headers;
            }
        };



        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends a Save, Thank or NoThank interaction and applies the server's Count to the local item
     * and the given views. Save callers may pass null views, since views are only touched for the
     * other two types. For those, all three views must be non-null.
     */
    private void UpdateUserInteraction(
            final int position,
            String url,
            final String type,
            final TextView textViewThanks,
            final TextView textViewThank,
            final int reasonID,
            final ImageButton imageButton) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // Count is added to both the total and the user's own count, so it works as
                    // the change reported by the server.
                    int Count = obj.getInt("Count");

                    String PushNotificationMessage = "";
                    int ThanksCount = 0;
                    int UseThanksCount = 0;

                    // Save flips the local saved flag whatever the count is. In MyReactedActivity
                    // with a WallFragment host, the row is removed because the list shows saved
                    // posts.
                    if (type.equals("Save")) {
                        if (feedItems.get(position).isSaved())
                            feedItems.get(position).setSaved(false);
                        else
                            feedItems.get(position).setSaved(true);

                        if (activity instanceof MyReactedActivity &&
                                mFragment instanceof WallFragment) {
                            ((WallFragment)mFragment).DeleteItem(position);
                        }
                    } else if (type.equals("Thank")) {
                        // The position is checked again because the list can shrink while the
                        // request runs. The notification text is still set if it has.
                        if (position < feedItems.size()) {
                            ThanksCount = feedItems.get(position).getThanks() + Count;
                            feedItems.get(position).setThanks(ThanksCount);

                            UseThanksCount = feedItems.get(position).getUseThanks() + Count;
                            feedItems.get(position).setUseThanks(UseThanksCount);

                            if (ThanksCount > 1) {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.Thanks));
                            } else {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.Thanks));
                            }
                        }
                        PushNotificationMessage = activity.getResources().getString(R.string.SaidThanksToYourPost);

                    } else if (type.equals("NoThank")) {
                        if (position < feedItems.size()) {
                            ThanksCount = feedItems.get(position).getUnThanks() + Count;
                            feedItems.get(position).setUnThanks(ThanksCount);

                            UseThanksCount = feedItems.get(position).getUseNoThanks() + Count;
                            feedItems.get(position).setUseNoThanks(UseThanksCount);

                            if (ThanksCount > 1) {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.NoThanks));
                            } else {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.NoThanks));
                            }
                        }

                        PushNotificationMessage = activity.getResources().getString(R.string.SaidNoThankToYourPost);
                    }

                    // Counts update the visibility of the total line. The user's own count picks
                    // red for NoThank, green for Thank, or neutral grey and black.
                    if (!type.equals("Save")) {
                        if (ThanksCount > 0) {
                            textViewThanks.setVisibility(View.VISIBLE);
                        } else {
                            textViewThanks.setVisibility(View.GONE);
                        }

                        if (UseThanksCount > 0) {
                            if (type.equals("NoThank")) {
                                textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                imageButton.setColorFilter(ContextCompat.getColor(activity, R.color.red));
                            } else {
                                textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                imageButton.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                            }
                        } else {
                            textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.ColorDarkGray));
                            imageButton.setColorFilter(ContextCompat.getColor(activity, R.color.black));
                        }
                    }

                    // Only a positive count notifies the author, so taking a reaction back sends
                    // nothing. A positive Thank on a Friend post of family type 1 or 3 also sends
                    // a "Thanks" share to the Friend group.
                    if (Count > 0) {
                        if (!type.equals("Save")) {
                            String UserPushNotificationURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER.replace("_ID_", String.valueOf(feedItems.get(position).getUserID()));
                            //
                            // Send Push Notification
                            //
                            AppUtility.SendPushNotification(UserPushNotificationURL, PushNotificationMessage, type);
                        }

                        if (type.equals("Thank")) {
                            String UpdateShareUrl = mWebServiceURL + "ShareFeed";
                            if (feedItems.get(position).getGroupID() == Global.Friend &&
                                    (feedItems.get(position).getFamilyType() == 1 ||
                                            feedItems.get(position).getFamilyType() == 3)) {
                                UpdateShare(position, UpdateShareUrl,
                                        Global.FeedrReactTextView.THANK.toString(), "Thanks", Global.Friend);
                            }
                        }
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("comm_id", String.valueOf(feedItems.get(position).getID()));
                params.put("type", type);
                params.put("created_date", AppUtility.ConvertDateToString(new Date()));
                params.put("reason_id", String.valueOf(reasonID));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends a relation request from the signed-in user to UserID. Type 1 is a friend request and
     * any other value a family request; FamilyType goes in the body as family_type. On success it
     * marks mUser as friend or family and sends that push notification.
     */
    private void AddUserRequested(String url, final int UserID, final int Type, final int FamilyType) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    if (obj.getBoolean("error") == false) {
                        String message = "";
                        String type = "";
                        String UserPushNotificationURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER.replace("_ID_", String.valueOf(UserID));

                        if (Type == 1) {
                            message = "sent you a friend requested";
                            type = "FriendRequested";
                            // These counts change mUser, the profile header user, even when the
                            // request was sent for a post's author from the overflow menu.
                            mUser.setFriendCount(1);
                        } else {
                            message = "sent you a family requested";
                            type = "FamilyRequested";
                            mUser.setFamilyCount(1);
                        }

                        //
                        // Send Push Notification
                        //
                        AppUtility.SendPushNotification(UserPushNotificationURL, message, type);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(UserID));
                params.put("request_user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("type", String.valueOf(Type));
                params.put("family_type", String.valueOf(FamilyType));
                params.put("requested_date", AppUtility.ConvertDateToString(new Date()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Asks the server to hide this post for the signed-in user and has the host remove it on
     * success.
     */
    private void HideFeed(final int Position) {
        // The Feeds object is captured, not its index. The reply looks it up again, so rows
        // removed or added meanwhile still lead to the right row.
        final Feeds feed = feedItems.get(Position);
        String url = Config.APP_FEED_HIDE;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    int current = feedItems.indexOf(feed);
                    // A post no longer in the list gives -1 and is skipped.
                    if (obj.getBoolean("error") == false && current >= 0) {
                        if (mFragment instanceof WallFragment) {
                            ((WallFragment)mFragment).DeleteItem(current);
                        }
                        if (mFragment instanceof UserProfileFragment) {
                            ((UserProfileFragment)mFragment).DeleteItem(current);
                        }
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
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("feed_id", String.valueOf(feed.getID()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Deletes the post, or only its share when unshare is 1, and removes it from the host list on
     * success. It sends both the post ID and the feed-to-group ID.
     */
    private void DeleteFeed(final int Position, final int unshare) {
        final Feeds feed = feedItems.get(Position);
        String url = Config.APP_FEED_DELETE;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    int current = feedItems.indexOf(feed);
                    if (obj.getBoolean("error") == false && current >= 0) {
                        if (mFragment instanceof WallFragment) {
                            ((WallFragment)mFragment).DeleteItem(current);
                        }
                        if (mFragment instanceof UserProfileFragment) {
                            ((UserProfileFragment)mFragment).DeleteItem(current);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("feed_id", String.valueOf(feed.getID()));
                params.put("feed_to_group_id", String.valueOf(feed.getFeedID()));
                params.put("unshare", String.valueOf(unshare));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /*
     * showing popup menu for the given user
     */
    private void showPopupMenu(View view, Users user, int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(activity, view);
        // Menu for adding the header user as friend or family. Its listener uses the given
        // position, and only the menu's first two items can show.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_people, popup.getMenu());
        popup.setOnMenuItemClickListener(new FeedRecyclerAdapter.MyMenuItemClickListener(position));
        // Each of the three items starts hidden. Item 0 comes back while the friend count is zero
        // and item 1 while the family count is zero. Item 2 stays hidden.
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(2).setVisible(false);
        if (user.getFriendCount() > 0) {
            popup.getMenu().getItem(0).setVisible(false);
        } else {
            popup.getMenu().getItem(0).setVisible(true);
        }
        if (user.getFamilyCount() > 0) {
            popup.getMenu().getItem(1).setVisible(false);
        } else {
            popup.getMenu().getItem(1).setVisible(true);
        }
        popup.show();
    }

    /**
     * Confirmation dialog for hiding one post. The position travels in the arguments, and the hide
     * reaches the target fragment's adapter.
     */
    public static class ConfirmHideDialog extends DialogFragment {

        public static FeedRecyclerAdapter.ConfirmHideDialog newInstance(int position) {
            FeedRecyclerAdapter.ConfirmHideDialog fragment = new FeedRecyclerAdapter.ConfirmHideDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The position is stored when the dialog is created, so it can point at a different
            // row if the list shifts before confirming.
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToHide)
                    .setPositiveButton(R.string.Hide, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only WallFragment and UserProfileFragment targets are handled. Any
                            // other target makes the button do nothing.
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).recyclerAdapter.HideFeed(Position);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.HideFeed(Position);
                            }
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
     * Confirmation dialog for deleting a post. Confirming calls DeleteFeed with unshare 0 on the
     * target fragment's adapter.
     */
    public static class ConfirmDialog extends DialogFragment {

        public static FeedRecyclerAdapter.ConfirmDialog newInstance(int position) {
            FeedRecyclerAdapter.ConfirmDialog fragment = new FeedRecyclerAdapter.ConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position, 0);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position, 0);
                            }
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
     * Confirmation dialog for removing a share. Confirming calls DeleteFeed with unshare 1, which
     * sends the same request as delete with the flag set.
     */
    public static class UnsharedConfirmDialog extends DialogFragment {

        public static FeedRecyclerAdapter.UnsharedConfirmDialog newInstance(int position) {
            FeedRecyclerAdapter.UnsharedConfirmDialog fragment = new FeedRecyclerAdapter.UnsharedConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToUnshar)
                    .setPositiveButton(R.string.Unshare, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position, 1);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position,1);
                            }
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
     * Category picker built from the comma-joined names made by BuildCategories. The tapped index
     * goes back to the adapter with the row position.
     */
    public static class AddCategoryDialog extends DialogFragment {

        public static FeedRecyclerAdapter.AddCategoryDialog newInstance(int position, String category) {
            FeedRecyclerAdapter.AddCategoryDialog fragment = new FeedRecyclerAdapter.AddCategoryDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            args.putString("Category", category);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");
            final String category = getArguments().getString("Category");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // One item per comma-separated category
            builder.setItems(category.split(","), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getTargetFragment() instanceof WallFragment) {
                        ((WallFragment) getTargetFragment()).recyclerAdapter.AddCategoryDialogPositiveClick(which, Position);
                    } else if (getTargetFragment() instanceof UserProfileFragment) {
                        ((UserProfileFragment) getTargetFragment()).recyclerAdapter.AddCategoryDialogPositiveClick(which, Position);
                    }
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Handles the overflow, people and profile-image menus. Position is the row the menu was
     * opened for. Each action returns true; unknown ids fall through to false.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final int Position;
        public MyMenuItemClickListener(int position) {
            Position = position;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                // Both profile-image actions send the header user's ID with code 3 for the profile
                // image and 4 for the background. They only work inside UserProfileFragment.
                case R.id.action_remove_profile_image:
                    if (mFragment instanceof UserProfileFragment)
                        ((UserProfileFragment) mFragment).ApproveReviewClick(mUser.getUserID(), 3);
                    return true;
                case R.id.action_remove_background_image:
                    if (mFragment instanceof UserProfileFragment)
                        ((UserProfileFragment) mFragment).ApproveReviewClick(mUser.getUserID(), 4);
                    return true;
                // Review approval for a row is only passed on when the host is a WallFragment.
                case R.id.action_review:
                    if (mFragment instanceof WallFragment) {
                        ((WallFragment) mFragment).ApproveReviewClick(Position);
                    }
                    return true;
                case R.id.action_report:
                    PopUpReportThisPost(Position);
                    return true;
                // Save and Unsave send the same "Save" request. The response handler flips the
                // saved flag, so one request covers both directions.
                case R.id.action_save:
                     {
                        String url = mWebServiceURL + "UserInteract";
                        UpdateUserInteraction(Position, url, "Save", null, null, 0, null);
                    }
                    return true;
                case R.id.action_unsave:
                     {
                        String url = mWebServiceURL + "UserInteract";
                        UpdateUserInteraction(Position, url, "Save", null, null, 0, null);
                    }
                    return true;
                // Both add actions fetch groups for the add-request picker (option 2) and mark the
                // header user as family or friend before the server replies.
                case R.id.action_add_family:
                    getFriendFamilyPostingOption("2", 2, 0, Global.FeedrReactTextView.NOPE.toString(), true);
                    mUser.setFamilyCount(1);
                    return true;
                case R.id.action_add_friend:
                    getFriendFamilyPostingOption("1", 2, 0, Global.FeedrReactTextView.NOPE.toString(), true);
                    mUser.setFriendCount(1);

                    return true;
                // Follow and unfollow send the same request, a friend request with family type 3,
                // for the post's author. Only the local follower flag changes direction.
                case R.id.action_follow:
                    feedItems.get(Position).setFollower(true);
                    AddUserRequested(Config.APP_REQUEST_USER, feedItems.get(Position).getUserID(), 1, 3);
                    return true;
                case R.id.action_unfollow:
                    feedItems.get(Position).setFollower(false);
                    AddUserRequested(Config.APP_REQUEST_USER, feedItems.get(Position).getUserID(), 1, 3);
                    return true;
                // The feed goes to the edit screen as JSON with request code 200. The result goes
                // to the host activity's onActivityResult, not to this adapter.
                case R.id.action_update:
                    //Implementing update features
                    Intent in = new Intent(activity.getApplicationContext(), EditFeedActivity.class);
                    Gson gson = new Gson();
                    Feeds feed = feedItems.get(Position);
                    in.putExtra("Feed", gson.toJson(feed));
                    activity.startActivityForResult(in, 200);
                    return true;
                case R.id.action_block_user:

                    if (fm == null && mFragment != null) {
                        fm = mFragment.getFragmentManager();
                    }
                    // The block dialog only opens while the position is still in the list.
                    if (feedItems.size() > Position) {
                        DialogFragment dialog = new ConfirmBlockerDialog();
                        dialog = ConfirmBlockerDialog.newInstance(Position, feedItems.get(Position).getName());
                        dialog.setTargetFragment(mFragment, 0);
                        dialog.show(fm, "fragment_add");
                    }
                    return true;
                case R.id.action_unshare:
                    if (fm == null && mFragment != null) {
                        FeedRecyclerAdapter.this.fm = mFragment.getFragmentManager();
                    }
                    DialogFragment dialog = new UnsharedConfirmDialog();
                    dialog = UnsharedConfirmDialog.newInstance(Position);
                    dialog.setTargetFragment(mFragment, 0);
                    dialog.show(fm, "fragment_add");
                    return true;
                case R.id.action_delete:
                    if (fm == null && mFragment != null) {
                        FeedRecyclerAdapter.this.fm = mFragment.getFragmentManager();
                    }
                    DialogFragment dialoge = new ConfirmDialog();
                    dialoge = ConfirmDialog.newInstance(Position);
                    dialoge.setTargetFragment(mFragment, 0);
                    dialoge.show(fm, "fragment_add");
                    return true;
                case R.id.action_hide:
                    if (fm == null && mFragment != null) {
                        FeedRecyclerAdapter.this.fm = mFragment.getFragmentManager();
                    }
                    DialogFragment dialogue = new ConfirmHideDialog();
                    dialogue = ConfirmHideDialog.newInstance(Position);
                    dialogue.setTargetFragment(mFragment, 0);
                    dialogue.show(fm, "fragment_add");
                    return true;
                default:
            }
            // Unknown menu ids are not consumed, so the menu's other handlers may process them.
            return false;
        }
    }

    /**
     * Confirmation dialog for blocking a post's author. The author name is put into the localised
     * message in place of {user_name}.
     */
    public static class ConfirmBlockerDialog extends DialogFragment {
        public static ConfirmBlockerDialog newInstance(int position, String title) {
            ConfirmBlockerDialog f = new ConfirmBlockerDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            args.putString("UserName", title);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int position = getArguments().getInt("Position");
            final String userName = getArguments().getString("UserName");
            String message = getActivity().getResources().getString(R.string.BlockMessage);
            message = message.replace("{user_name}", userName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message).setPositiveButton(R.string.Block,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getTargetFragment() instanceof WallFragment)
                                ((WallFragment) getTargetFragment()).recyclerAdapter.BlockUser(position);
                            else if (getTargetFragment() instanceof UserProfileFragment)
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.BlockUser(position);

                        }

                    }).setNegativeButton(R.string.Cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Share target picker. Its list comes from the GroupOption array, and the tapped index goes to
     * ShareDialogPositiveClick along with the stored URL, react type and react label text.
     */
    public static class ShareDialog extends DialogFragment {

        public static ShareDialog newInstance(int position, String linkURI, String type, Global.FeedrReactTextView textView) {
            ShareDialog f = new ShareDialog();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("url", linkURI);
            args.putString("reactType", type);
            // The label is stored as the enum's text because Bundle takes strings.
            args.putString("reactTextView", textView.toString());
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final int position = getArguments().getInt("position");
            final String url = getArguments().getString("url");
            final String reactType = getArguments().getString("reactType");
            final String reactTextView = getArguments().getString("reactTextView");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.GroupOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getTargetFragment() instanceof WallFragment) {
                        ((WallFragment) getTargetFragment()).
                                recyclerAdapter.ShareDialogPositiveClick(which, position,
                                url, reactType, reactTextView);
                    } else if (getTargetFragment() instanceof UserProfileFragment) {
                        ((UserProfileFragment) getTargetFragment()).
                                recyclerAdapter.ShareDialogPositiveClick(which, position,
                                url, reactType, reactTextView);
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Second share step for members with a clan. It lists the nationality name and the clan name;
     * index 0 shares to the nationality and index 1 to the clan.
     */
    public static class EthnicityDialog extends DialogFragment {

        public static EthnicityDialog newInstance(int position, String linkURI, String type, String textView, String van, String userName) {
            EthnicityDialog f = new EthnicityDialog();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("url", linkURI);
            args.putString("reactType", type);
            args.putString("reactTextView", textView);
            args.putString("Ethnicity", van);
            args.putString("userName", userName);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final int position = getArguments().getInt("position");
            final String url = getArguments().getString("url");
            final String reactType = getArguments().getString("reactType");
            final String reactTextView = getArguments().getString("reactTextView");
            final String van = getArguments().getString("Ethnicity");
            final String userName = getArguments().getString("userName");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item 0 is the nationality name. Item 1 is the clan name followed by the localised
            // clan word.
            builder.setItems(new String[]{van, userName + " " + getString(R.string.ClanName)},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).
                                        recyclerAdapter.EthnicityDialogPositiveClick(which, position,
                                        url, reactType, reactTextView);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).
                                        recyclerAdapter.EthnicityDialogPositiveClick(which, position,
                                        url, reactType, reactTextView);
                            }
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Lists the shared friend/family options. Option 1 and 2 use a plain list; option 3 uses a
     * single-choice list with the current filter preselected. Each pick calls
     * FriendFamilyDialogPositiveClick with the same type, option, position and label.
     */
    public static class FriendFamilyDialog extends DialogFragment {

        public static FriendFamilyDialog newInstance(int type, int option, int position, String reactTextView, String mType) {
            FriendFamilyDialog f = new FriendFamilyDialog();
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putInt("option", option);
            args.putInt("position", position);
            args.putString("reactTextView", reactTextView);
            args.putString("mType", mType);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int type = getArguments().getInt("type");
            final int option = getArguments().getInt("option");
            final int position = getArguments().getInt("position");
            final String reactTextView = getArguments().getString("reactTextView");
            final String mType = getArguments().getString("mType");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Items are copied from the global list when the dialog is created. An index picked
            // later is still read against that global list, which a new fetch may have refilled.
            final String[] items = new String[Global.staticFriendFamilyOption.size()];
            int i = 0;
            for (FamilyGroups item : Global.staticFriendFamilyOption) {
                items[i] = item.getType();
                i++;
            }
            if (option == 1) {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() instanceof WallFragment) {
                            ((WallFragment) getTargetFragment()).
                                    recyclerAdapter.FriendFamilyDialogPositiveClick(which, option,
                                    type, position, reactTextView);
                        } else if (getTargetFragment() instanceof UserProfileFragment) {
                            ((UserProfileFragment) getTargetFragment()).
                                    recyclerAdapter.FriendFamilyDialogPositiveClick(which, option,
                                    type, position, reactTextView);
                        }
                        dialog.dismiss();
                    }
                });
            } else if (option == 2) {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() instanceof WallFragment) {
                            ((WallFragment) getTargetFragment()).
                                    recyclerAdapter.FriendFamilyDialogPositiveClick(which, option,
                                    type, position, reactTextView);
                        } else if (getTargetFragment() instanceof UserProfileFragment) {
                            ((UserProfileFragment) getTargetFragment()).
                                    recyclerAdapter.FriendFamilyDialogPositiveClick(which, option,
                                    type, position, reactTextView);
                        }
                        dialog.dismiss();
                    }
                });
            } else if (option == 3) {

                // Finds the stored filter for the list type by walking the options until an ID
                // matches. Example: a match on the third entry preselects index 2.
                String filterType = mType.equalsIgnoreCase(String.valueOf(Global.Family)) ? "family" : "friend";
                FamilyGroups selectedOption = AppController.getInstance().getPrefManager().getFeedFilter(filterType);
                int selectedItem = 0;
                for (FamilyGroups item : Global.staticFriendFamilyOption) {
                    if (item.getID() == selectedOption.getID()) {
                        break;
                    }
                    selectedItem++;
                }
                // No matching filter: preselect the first entry
                if (selectedItem >= Global.staticFriendFamilyOption.size()) {
                    selectedItem = 0;
                }
                // Choosing a radio item applies it at once and closes the dialog. There are no
                // confirm buttons.
                builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (getTargetFragment() instanceof WallFragment) {
                            ((WallFragment) getTargetFragment()).
                                    recyclerAdapter.FriendFamilyDialogPositiveClick(which, option, type, position,
                                    reactTextView);
                        } else if (getTargetFragment() instanceof UserProfileFragment) {
                            ((UserProfileFragment) getTargetFragment()).
                                    recyclerAdapter.FriendFamilyDialogPositiveClick(which, option, type, position,
                                    reactTextView);
                        }
                        dialog.dismiss();
                    }
                });
            }


            return builder.create();
        }
    }

    /**
     * One holder class serves every row layout, including the ad rows. Any view that the inflated
     * layout lacks stays null, so every use below checks for null first. The class is an inner
     * class because it reads the adapter's fields.
     * One holder acts as click and long-click listener for every clickable view in a row and
     * dispatches on the view id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * View references for every row layout. Each is null when the inflated layout lacks that
         * id.
         */
        public CircleImageView profilePic;
        public ImageView feedImageView;
        public ImageView feedImageView2;
        public ImageView feedImageView3;
        public ImageView feedImageView4;
        public ImageView feedImageView5;
        public ImageView linkImageView;
        public TextView textViewName;
        public TextView textViewTimestamp;
        public TextView textViewStatusMsg;
        public TextView textViewCategory;
        public TextView textViewComment;
        public TextView textViewLinkTittle;
        public TextView textViewLinkDescription;
        public TextView textViewImageCount1;
        public TextView textViewLocationCity;
        public ImageView ivVolumeControl;
        public ImageView imageViewMap;
        public ImageView VideoPlayIcon;
        public ImageView VideoImage;
        public View view2;
        public TextView textViewSeem;
        public TextView textViewSharedUserName;
        public ImageView overflow;
        public ImageButton imageButtonSeem;
        public FrameLayout frameLayout;
        public LinearLayout LinkDetail;
        public LinearLayout relLikeCommentButton;
        public LinearLayout linearLayoutSeem;
        public LinearLayout linearLayoutHeader;
        public LinearLayout gridGallery1;
        public LinearLayout gridGallery2;

        /**
         * Posting progress row views, filled by FeedPostingSection.
         */
        RelativeLayout relativeTextAndImage;
        public LinearLayout linearLayoutWhiteSpace;
        public ProgressBar progressBar;
        ProgressBar progressBarBarStyle;
        public ImageView audioIcon;
        TextView textViewProgress;
        TextView textViewProgress2;
        ImageView progressImagePreview;


        /**
         * Ad root for Facebook and AdMob native ads. Its tag holds the Facebook ad currently bound
         * to this holder.
         */
        RelativeLayout adSpace;
        public ImageView youtubePlay;

        /**
         * Container for the AdMob banner. When present, the constructor creates mAdView inside it.
         */
        View mAdViewContainer;

        /**
         * Row view that onBind tags with this holder.
         */
        private View parent = itemView;

        LinearLayout linearLayoutFacebookAds;
        //AdLoader Native Ads
        UnifiedNativeAdView adModView;
        public RelativeLayout parentRelativeLayout;
        public RelativeLayout parentRelativeVideo;
        /**
         * Native ad loader for this holder, kept so the load callback can ask whether loading has
         * finished.
         */
        AdLoader adLoader;
        /**
         * Row view that Facebook ads register for clicks.
         */
        View cellView;

        public TextView textViewDescriptionMe;
        public TextView textViewRelationship;
        public TextView textViewRelationshipAnswer;
        public TextView textViewExperience;
        public TextView textViewExperienceAnswer;
        public TextView textViewEducation;
        public TextView textViewEducationAnswer;
        public TextView textViewThanks;
        public TextView textViewNoThank;
        public TextView textViewThank;
        public TextView textViewNoThanks;
        public TextView textViewShare;
        public LinearLayout linearLayoutThanks;
        public ImageButton imageButtonThanks;
        public LinearLayout linearLayoutNoThanks;
        public ImageButton imageButtonNoThanks;
        public LinearLayout linearLayoutShare;
        public ImageButton imageButtonShare;
        public LinearLayout linearLayoutComment;
        public ImageButton imageButtonComment;
        public LinearLayout linearlayoutUserReact;
        public Button btnFilter;
        public Button btnNavigation;
        public TextView textViewPhoto;
        public TextView textViewAbout;
        public CircleImageView imgViewUserProfile;
        public TextView textViewUserName;
        public ImageView imgViewBackgroup;
        public TextView textViewPostsAnswer;
        public TextView textViewCommentsAnswer;
        public TextView textViewThanksAnswer;
        public TextView textViewNoThanksAnswer;
        public TextView textViewTotalFollowing;
        public TextView textViewTotalFollowers;
        public TextView textViewTotalFriends;
        public HorizontalBarChart Chart;
        public TextView textViewAddFriend;
        public TextView textViewFollowing;
        public ImageView youTubeView;
        public TextView textViewOnline;
        /**
         * Banner view, created in code only for layouts that have the banner container.
         */
        AdView mAdView;

        /**
         * Looks up every known id in the inflated layout, wires up ad views when present, and
         * makes this holder the click listener of each clickable view it found. It reads activity,
         * context, myUser and mType from the adapter, so those must be set before RecyclerView
         * creates holders.
         */
        public MyViewHolder(View cellview) {
            super(cellview);
            this.cellView = cellview;
            textViewDescriptionMe = (TextView) cellview.findViewById(R.id.textViewDescriptionMe);

            textViewRelationship = (TextView) cellview.findViewById(R.id.textViewRelationship);
            textViewRelationshipAnswer = (TextView) cellview.findViewById(R.id.textViewRelationshipAnswer);

            textViewExperience = (TextView) cellview.findViewById(R.id.textViewExperience);
            textViewExperienceAnswer = (TextView) cellview.findViewById(R.id.textViewExperienceAnswer);

            textViewEducation = (TextView) cellview.findViewById(R.id.textViewEducation);
            textViewEducationAnswer = (TextView) cellview.findViewById(R.id.textViewEducationAnswer);

            view2 =  cellview.findViewById(R.id.viewLine2);

            textViewName = (TextView) cellview.findViewById(R.id.name);
            textViewTimestamp = (TextView) cellview.findViewById(R.id.timestamp);
            textViewStatusMsg = (TextView) cellview.findViewById(R.id.txtMessage);
            textViewCategory  = (TextView) cellview.findViewById(R.id.txtCategory);

            profilePic = (CircleImageView) cellview.findViewById(R.id.profilePic);
            feedImageView = (ImageView) cellview.findViewById(R.id.feedImage1);
            feedImageView2 = (ImageView) cellview.findViewById(R.id.feedImage2);
            feedImageView3 = (ImageView) cellview.findViewById(R.id.feedImage3);
            feedImageView4 = (ImageView) cellview.findViewById(R.id.feedImage4);
            feedImageView5 = (ImageView) cellview.findViewById(R.id.feedImage5);
            linkImageView = (ImageView) cellview.findViewById(R.id.feedLinkImage);

            textViewThanks = (TextView) cellview.findViewById(R.id.textViewThanks);
            textViewNoThank = (TextView) cellview.findViewById(R.id.textViewNoThank);
            textViewThank = (TextView) cellview.findViewById(R.id.textViewThank);
            textViewNoThanks = (TextView) cellview.findViewById(R.id.textViewNoThanks);
            textViewShare = (TextView) cellview.findViewById(R.id.textViewShares);

            linearLayoutThanks = (LinearLayout)cellview.findViewById(R.id.LinearLayoutThanks);
            imageButtonThanks = (ImageButton)cellview.findViewById(R.id.imageButtonThank);
            linearLayoutNoThanks= (LinearLayout)cellview.findViewById(R.id.LinearLayoutNoThanks);
            imageButtonNoThanks= (ImageButton)cellview.findViewById(R.id.imageButtonNoThank);
            linearLayoutShare=(LinearLayout) cellview.findViewById(R.id.LinearLayoutShare);
            imageButtonShare = (ImageButton)cellview.findViewById(R.id.imageButtonShare);
            linearLayoutComment = (LinearLayout)cellview.findViewById(R.id.LinearLayoutCommment);
            imageButtonComment = (ImageButton)cellview.findViewById(R.id.imageButtonComment);

            linearlayoutUserReact = (LinearLayout)cellview.findViewById(R.id.UserReacted);
            textViewComment = (TextView) cellview.findViewById(R.id.textViewComments);
            textViewSharedUserName = (TextView) cellview.findViewById(R.id.txtSharedName);
            btnFilter = (Button) cellview.findViewById(R.id.btnFilterByCategory);
            btnNavigation = (Button) cellview.findViewById(R.id.btnNavigation);
            
            textViewPhoto = (TextView) cellview.findViewById(R.id.textViewPhoto);
            textViewAbout = (TextView) cellview.findViewById(R.id.textViewAbout);
            imgViewUserProfile = (CircleImageView) cellview.findViewById(R.id.imgViewProfileImage);
            textViewUserName = (TextView) cellview.findViewById(R.id.textViewUserName);
            imgViewBackgroup = (ImageView) cellview.findViewById(R.id.imgViewBackgroup);

            textViewPostsAnswer  = (TextView) cellview.findViewById(R.id.textViewPostsAnswer);
            textViewCommentsAnswer = (TextView) cellview.findViewById(R.id.textViewCommentsAnswer);
            textViewThanksAnswer  = (TextView) cellview.findViewById(R.id.textViewThanksAnswer);
            textViewNoThanksAnswer  = (TextView) cellview.findViewById(R.id.textViewNoThanksAnswer);
            // The three total labels reuse the ids of other counters. The onClick cases for those
            // ids therefore serve both, and their listeners are only attached in Profile lists.
            textViewTotalFollowing = (TextView) cellview.findViewById(R.id.textViewPosts);
            textViewTotalFollowers = (TextView) cellview.findViewById(R.id.textViewNoThanks);
            textViewTotalFriends = (TextView) cellview.findViewById(R.id.textViewComments);
            Chart  = (HorizontalBarChart)cellview.findViewById(R.id.chart1);
            textViewAddFriend  = (TextView)cellview.findViewById(R.id.textViewAddFriendFamily);
            textViewFollowing  = (TextView)cellview.findViewById(R.id.textViewFollowing);

            overflow = (ImageView)cellview.findViewById(R.id.overflow);
            textViewLinkTittle = (TextView) cellview.findViewById(R.id.textViewLinkTitle);

            textViewLinkDescription = (TextView) cellview.findViewById(R.id.textViewLinkDescription);
            gridGallery1 = (LinearLayout)cellview.findViewById (R.id.gridGallery1);
            gridGallery2 = (LinearLayout)cellview.findViewById (R.id.gridGallery2);
            LinkDetail  = (LinearLayout)cellview.findViewById (R.id.linearLayoutLinkDetail);

            youTubeView = (ImageView)cellview.findViewById (R.id.youtube_thumbnail);
            parentRelativeLayout = (RelativeLayout)cellview.findViewById (R.id.parent_relativeLayout_youtube);
            youtubePlay = (ImageView)cellview.findViewById (R.id.youtbePlay);

            textViewImageCount1  = (TextView)cellview.findViewById (R.id.textViewImageCount1);
            parentRelativeVideo = (RelativeLayout)cellview.findViewById (R.id.parent_relativeLayout_video);
            VideoPlayIcon = (ImageView)cellview.findViewById(R.id.videoPlayIcon);
            VideoImage = (ImageView)cellview.findViewById(R.id.video_thumbnail);
            relLikeCommentButton = (LinearLayout)cellview.findViewById(R.id.RelLikeCommentButton);
            textViewLocationCity =  (TextView)cellview.findViewById(R.id.textViewLocationCity);
            imageViewMap = (ImageView)cellview.findViewById(R.id.mapView);
            linearLayoutHeader = (LinearLayout)cellview.findViewById(R.id.header);
            linearLayoutWhiteSpace = (LinearLayout)cellview.findViewById(R.id.WhitesSpace);
            textViewOnline =(TextView)cellview.findViewById(R.id.textViewOnline);
            linearLayoutSeem =(LinearLayout)cellview.findViewById(R.id.LinearLayoutSeem);
            imageButtonSeem =(ImageButton)cellview.findViewById(R.id.imageButtonSeem);
            textViewSeem =(TextView)cellview.findViewById(R.id.textViewSeem);


            linearLayoutFacebookAds = (LinearLayout)cellview.findViewById(R.id.linearLayoutFacebookAds);
            adSpace = (RelativeLayout) cellview.findViewById(R.id.ad_unit);

            mAdViewContainer = cellview.findViewById(R.id.adModView);

            // Banner as wide as the screen in dp and 250 high, using the AdMob banner unit from
            // resources.
            if (mAdViewContainer != null) {

                // Banner as wide as the screen, 250dp high
                int screenWidthDp= activity.getResources().getConfiguration().screenWidthDp;
                AdSize adSize = new AdSize(screenWidthDp, 250);
                mAdView = new AdView(activity);

                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(context.getString(R.string.AdModBannerKey));

                ((RelativeLayout) mAdViewContainer).addView(mAdView);
            }

            adModView = (UnifiedNativeAdView) cellview.findViewById(R.id.media_view);

            // Native ad layouts register each asset view with the AdMob view so populating the ad
            // fills them.
            if (adModView != null) {

                adModView.setHeadlineView(cellview.findViewById(R.id.ad_headline));
                adModView.setBodyView(cellview.findViewById(R.id.ad_body));
                adModView.setCallToActionView(cellview.findViewById(R.id.ad_call_to_action));
                adModView.setIconView(cellview.findViewById(R.id.ad_icon));
                adModView.setPriceView(cellview.findViewById(R.id.ad_price));
                adModView.setStarRatingView(cellview.findViewById(R.id.ad_star));
                adModView.setStoreView(cellview.findViewById(R.id.ad_store));
                adModView.setAdvertiserView(cellview.findViewById(R.id.ad_advertise));
                adModView.setMediaView((com.google.android.gms.ads.formats.MediaView) cellview.findViewById(R.id.ad_media));

                // Images the media view adds later keep their aspect ratio.
                adModView.getMediaView().setOnHierarchyChangeListener(
                        new ViewGroup.OnHierarchyChangeListener() {
                            @Override
                            public void onChildViewAdded(View parent, View child) {
                                if (child instanceof ImageView) {
                                    ImageView imageView = ((ImageView) child);
                                    imageView.setAdjustViewBounds(true);
                                }
                            }

                            @Override
                            public void onChildViewRemoved(View parent, View child) {
                            }
                        });

            }

            textViewProgress  = (TextView)cellview.findViewById(R.id.textViewProgress);
            progressBar =(ProgressBar) cellview.findViewById(R.id.progressBar);
            progressBarBarStyle = (ProgressBar) cellview.findViewById(R.id.progressBarBarStyle);
            relativeTextAndImage = (RelativeLayout) cellview.findViewById(R.id.relativeTextAndImage);
            textViewProgress2  = (TextView)cellview.findViewById(R.id.textViewProgress2);
            progressImagePreview = (ImageView) cellview.findViewById(R.id.progressImagePreview);

            ivVolumeControl = (ImageView)cellview.findViewById(R.id.ivVolumeControl);
            frameLayout = (FrameLayout)cellview.findViewById(R.id.mediaContainer);
            audioIcon =   (ImageView) cellview.findViewById(R.id.audioIcon);

   

            // Every view found gets this holder as click listener. Views absent from the layout
            // are skipped, so one class serves all layouts.
            if (linearLayoutComment != null) {
                linearLayoutComment.setOnClickListener(this);
            }

            if (imageButtonComment != null) {
                imageButtonComment.setOnClickListener(this);
            }

            if (linearLayoutShare != null) {
                linearLayoutShare.setOnClickListener(this);
            }
            if (imageButtonShare != null) {
                imageButtonShare.setOnClickListener(this);
            }
            if (textViewName != null) {
                textViewName.setOnClickListener(this);
            }

            if (linearlayoutUserReact != null) {
                linearlayoutUserReact.setOnClickListener(this);
            }

            if (profilePic != null) {
                profilePic.setOnClickListener(this);
            }

            if (btnNavigation != null) {
                btnNavigation.setOnClickListener(this);
            }

            if (btnFilter != null) {
                btnFilter.setOnClickListener(this);
            }

            if (textViewStatusMsg != null) {
                textViewStatusMsg.setOnClickListener(this);
            }

            if (textViewCategory != null) {
                textViewCategory.setOnClickListener(this);
            }

            if (VideoPlayIcon != null) {
                VideoPlayIcon.setOnClickListener(this);
            }

            if (VideoImage != null) {
                VideoImage.setOnClickListener(this);
            }

            if (feedImageView != null) {
                feedImageView.setOnClickListener(this);
            }

            if (feedImageView2 != null) {
                feedImageView2.setOnClickListener(this);
            }

            if (feedImageView3 != null) {
                feedImageView3.setOnClickListener(this);
            }
            if (feedImageView4 != null) {
                feedImageView4.setOnClickListener(this);
            }
            if (feedImageView5 != null) {
                feedImageView5.setOnClickListener(this);
            }

            if (LinkDetail != null) {
                LinkDetail .setOnClickListener(this);
            }

            if (textViewLinkTittle != null) {
                textViewLinkTittle .setOnClickListener(this);
            }

            if (textViewLinkDescription != null) {
                textViewLinkDescription .setOnClickListener(this);
            }
            if (youTubeView != null) {
                youTubeView .setOnClickListener(this);
            }
            if (imageViewMap != null) {
                imageViewMap .setOnClickListener(this);
            }

            if (imageButtonThanks != null) {
                imageButtonThanks .setOnClickListener(this);
            }

            if (linearLayoutThanks != null) {
                linearLayoutThanks .setOnClickListener(this);
            }
            if (linearLayoutNoThanks != null) {
                linearLayoutNoThanks .setOnClickListener(this);
            }

            if (imageButtonNoThanks != null) {
                imageButtonNoThanks .setOnClickListener(this);
            }

            if (overflow != null) {
                overflow .setOnClickListener(this);
            }

            if (imgViewUserProfile != null) {
                imgViewUserProfile .setOnClickListener(this);

                 // Long click on the profile image only for user type 2
                 if (myUser.getUserType() == 2) {
                     // The long-press menu for profile images is only available to type 2 users.
                     imgViewUserProfile.setOnLongClickListener(this);
                 }
            }

             if (textViewPhoto != null) {
                textViewPhoto.setOnClickListener(this);
            }

             if (textViewAbout != null) {
                textViewAbout.setOnClickListener(this);
            }

             if (textViewAddFriend != null) {
                textViewAddFriend.setOnClickListener(this);
             }

            if (textViewFollowing != null) {
                textViewFollowing.setOnClickListener(this);
            }

            if (imgViewBackgroup != null) {
                 imgViewBackgroup.setOnClickListener(this);
            }

            // The statistic labels only open people lists in Profile lists. Elsewhere they are not
            // clickable.
            if (mType.equalsIgnoreCase("Profile")) {

	             if (textViewPostsAnswer != null) {
	                textViewPostsAnswer.setOnClickListener(this);
	            }

	             if (textViewCommentsAnswer  != null) {
	                 textViewCommentsAnswer.setOnClickListener(this);
	             }

	             if (textViewNoThanksAnswer  != null) {
	                 textViewNoThanksAnswer.setOnClickListener(this);
	             }


	            if (textViewTotalFollowing != null) {
	                 textViewTotalFollowing.setOnClickListener(this);
	             }

	            if (textViewTotalFollowers  != null) {
	                 textViewTotalFollowers.setOnClickListener(this);
	             }

	            if (textViewTotalFriends != null) {
	                 textViewTotalFriends.setOnClickListener(this);
	             }    
	            
            }

        }

        /*
         * Stores this holder as the tag of the row view.
         */
        void onBind () {
            // Anything reading the row's tag gets this holder. onBindViewHolder calls this only
            // for video and audio posts on a fast connection.
            parent.setTag(this);
        }


        /**
         * Dispatches a tap by view id, always for the holder's current position. Handlers read the
         * item again from feedItems rather than relying on values captured at bind time.
         */
        @Override
        public void onClick(View view) {

            // During layout changes the position can be NO_POSITION (-1), and the check below then
            // skips the tap.
            int position = getAdapterPosition();

            if(position <feedItems.size() && position >=0) {

                Feeds f= feedItems.get(position);

                switch (view.getId()) {
                case R.id.feedImage1:
                    ShowImageOnSlideShow(f, 0,position);
                    break;
                // Image slot to file index follows the grid layout. Slot 2 holds file 1 for three
                // files and file 0 otherwise. Slot 3 holds file 1 for two or four-plus files and
                // file 2 for three. Slots 4 and 5 hold files 2 and 3.
                case R.id.feedImage2:
                    if(f.getFiles().size()==3){
                        ShowImageOnSlideShow(f,1,position);
                    }
                    else{
                        ShowImageOnSlideShow(f, 0,position);
                    }
                    break;
                case R.id.feedImage3:
                    if(f.getFiles().size()>=4)
                    {
                        ShowImageOnSlideShow(f,1,position);
                    }
                    if(f.getFiles().size()==3)
                    {
                        ShowImageOnSlideShow(f,2,position);
                    }
                    else if(f.getFiles().size()==2)
                    {
                        ShowImageOnSlideShow(f,1,position);
                    }
                    break;
                case R.id.feedImage4:
                    if(f.getFiles().size()>=4)
                    {
                        ShowImageOnSlideShow(f,2,position);
                    }
                    break;
                case R.id.feedImage5:
                    if(f.getFiles().size()>=4)
                    {
                        ShowImageOnSlideShow(f,3,position);
                    }
                    break;
                case R.id.mapView:
                    LaunchMap(f);
                    break;
                case R.id.name:
                case R.id.profilePic: {
                    Intent intent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
                    intent.putExtra("UserID", f.getUserID());
                    intent.putExtra("Name", f.getName());
                    activity.startActivity(intent);
                    break;
                }
                case R.id.txtCategory: {

                    // Only a numeric positive list type other than "3" opens the category feed. A
                    // non-numeric mType stays 0 and does nothing.
                    int Group=0;
                    try {Group = Integer.parseInt(mType);}  catch (NumberFormatException e)  {/*do nothing*/}

                    if(Group >0 && !mType.equals("3")) {
                        Intent intent = new Intent(activity.getApplicationContext(), FeedByCategoryActivity.class);
                        intent.putExtra("Group", Group);
                        intent.putExtra("CategoryID", f.getCategoryID());
                        intent.putExtra("CategoryDescription", f.getCategory());
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.textViewPosts:
                case R.id.textViewPostsAnswer: {

                    // Statistic taps only open People lists on one's own profile. Tab 5 is the
                    // default, or 6 for Hmong users; the comments label opens tab 2.
                    if(myUser.getUserID()==mUser.getUserID()) {
                        Intent intent = new Intent(activity, People_Activity.class);
                        int TabIndex=5;

                        if(myUser.getNationalityID()==Global.Hmong)  TabIndex=6;

                        intent.putExtra("DefaultTabIndex", TabIndex);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.textViewComments:
                case R.id.textViewCommentsAnswer: {

                    if(myUser.getUserID()==mUser.getUserID()) {
                        Intent intent = new Intent(activity, People_Activity.class);
                        int TabIndex=2;
                        intent.putExtra("DefaultTabIndex", TabIndex);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.textViewNoThanks:
                case R.id.textViewNoThanksAnswer: {

                    if(myUser.getUserID()==mUser.getUserID()) {
                        Intent intent = new Intent(activity, People_Activity.class);

                        int TabIndex=5;

                        if(myUser.getNationalityID()==Global.Hmong)  TabIndex=6;
                        intent.putExtra("DefaultTabIndex", TabIndex);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.LinearLayoutThanks:
                case R.id.imageButtonThank:
                {
                    // Thanks on one's own post is ignored. Otherwise the server response sets the
                    // counts and colours through UpdateUserInteraction.
                    if(f.getUserID()!=AppController.getInstance().getPrefManager().getUser().getUserID()){

                        String url =mWebServiceURL + "UserInteract";
                        UpdateUserInteraction(position,url,"Thank",textViewThanks,textViewThank,0,imageButtonThanks);
                    }


                    break;
                }

                case R.id.LinearLayoutNoThanks:
                case R.id.imageButtonNoThank:
                {
                    NoThankClick(f,textViewNoThanks,textViewNoThank,position,imageButtonNoThanks);
                    break;
                }


                case R.id.LinearLayoutShare:
                case R.id.imageButtonShare:
                {

                    // Friend posts of other users are shared directly, otherwise display share dialog
                    boolean DisplayShareDiglog=true;
                    // Someone else's Friend post is shared to the Friend group without the dialog.
                    // Any other post opens the share target picker.
                    if (f.getGroupID() ==Global.Friend && f.getUserID()!=myUser.getUserID()) {
                        String url =mWebServiceURL + "ShareFeed";
                        UpdateShare(position, url, Global.FeedrReactTextView.SHARE.toString(), "Shared", f.getGroupID());
                        DisplayShareDiglog=false;
                    }

                    if(DisplayShareDiglog==true) {

                        if (fm == null && mFragment!=null) {
                            fm =mFragment.getFragmentManager();
                        }

                        String url = mWebServiceURL + "ShareFeed";
                        ShareDialog dialog = new ShareDialog();
                        // The dialog carries the ShareFeed URL and "Shared" so the picked target
                        // can finish the share.
                        dialog = dialog.newInstance((position),url, "Shared",Global.FeedrReactTextView.SHARE);
                        dialog.setTargetFragment(mFragment, 0);
                        dialog.show(fm, "fragment_add");
                    }
                    break;
                }


                case R.id.LinearLayoutCommment:
                case R.id.imageButtonComment:
                // The comment, its button and the message text all open comments with the post
                // passed as JSON.
                case R.id.txtMessage: {

                    Intent intent = new Intent(activity.getApplicationContext(), CommentActivity.class);
                    intent.putExtra("Feed", new Gson().toJson(f));
                    activity.startActivity(intent);
                    break;
                }
                case R.id.video_thumbnail:
                case R.id.videoPlayIcon:
                    {

                        // In MainActivity the explore view opens at this row, page 0. Elsewhere a
                        // WallFragment host plays the first file itself, and other hosts start the
                        // video activity with the first file's URL and cover.
                        if(activity instanceof MainActivity){

                            int indexPage=0;
                            ((WallFragment) mFragment).LaunchExploreView(position,indexPage,0);

                        }else {

                            if (mFragment instanceof WallFragment) {
                                ((WallFragment) mFragment).LaunchVideoActivity(f.getFiles().get(0).getFilePath(), f.getFiles().get(0).getThumbnail());
                            } else {

                                Intent intent = new Intent(activity.getApplicationContext(), VideoActivity.class);
                                intent.putExtra("url", f.getFiles().get(0).getFilePath());
                                intent.putExtra("cover", f.getFiles().get(0).getThumbnail());

                                activity.startActivity(intent);
                            }
                        }
                        break;
                    }

                case R.id.youtube_thumbnail:
                    {
                        // The YouTube ID is taken again from the link, not kept from binding.
                        String youtubeID = AppUtility.getValidYoutubeVideoId(f.getWebInfo().getLink());
                        Intent intent = new Intent(activity.getApplicationContext(), YouTubeFullScreenActivity.class);
                        intent.putExtra("YoutubeID", youtubeID);
                        activity.startActivity(intent);
                        break;
                    }

                case R.id.linearLayoutLinkDetail:
                case R.id.textViewLinkTitle:
                case R.id.textViewLinkDescription: {

                    LaunchBrower(f);
                    break;
                }

                case R.id.UserReacted:
                {
                    Intent intent = new Intent(activity.getApplicationContext(), UserReactActivity.class);
                    intent.putExtra("Feed", new Gson().toJson(f));
                    activity.startActivity(intent);

                    break;
                }

                case R.id.overflow: {

                    showPopupMenu(overflow, position);
                    break;
                }

                case R.id.imgViewProfileImage:
                {
                    // Rating for the profile picture dialog, 100 unless there are no-thanks.
                    // Example: 1 thanks and 3 no-thanks give 25.
                    double saftyPoint=100.0;

                    if(mUser.getNoThanks() >0) {
                        double remeningPercent = ((double) mUser.getThanks() / ((double) mUser.getNoThanks() + (double) mUser.getThanks()));
                        if(remeningPercent >=1){
                        }else {

                            saftyPoint=(remeningPercent*100.0);
                        }
                    }

                    ShowProfile(saftyPoint);
                    break;
                }
                case R.id.imgViewBackgroup:
                    {

                        Intent intent = new Intent(context, DisplayImageViewActivity.class);
                        intent.putExtra("imageURl",mUser.getProfileBackgroup());
                        // The shared bitmap is cleared so the viewer loads from the given URL.
                        Global.setBitmap(null);
                        context.startActivity(intent);
                        break;
                    }

                case R.id.btnFilterByCategory:

                {

                    // Family and Friend lists open the group filter picker for type "2" or "1".
                    // Other lists log the tap and load the row group's categories.
                    if (mType.equalsIgnoreCase(String.valueOf(Global.Family)) || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) {

                        String PostingType=mType.equalsIgnoreCase(String.valueOf(Global.Family))?"2":"1";
                        getFriendFamilyPostingOption(PostingType, 3, position, null, false);

                    } else {
                        if(mFragment instanceof  WallFragment)
                        {
                            ((WallFragment) mFragment).LogCategoryFilters();
                        }
                        GetGroupCategory(f.getGroupID(),position);
                    }
                    break;
                }

                case R.id.btnNavigation:
                {
                    // The location setting only flips when the WallFragment says location access
                    // is on. Other hosts leave the flag off, so the tap only logs.
                    if (activity != null) {

                       boolean locationAccessOn=false;

                        if(mFragment instanceof  WallFragment)
                        {
                            ((WallFragment) mFragment).LogLocation();
                            locationAccessOn = ((WallFragment) mFragment).isLocationAccessOn();

                        }
                            if(locationAccessOn) {

                                TrackGPS gps = new TrackGPS(activity);

                                if (gps.canGetLocation())

                                {
                                    // Each valid tap flips the stored setting for this list type.
                                    // The host callback then reloads, and GPS off shows the
                                    // settings prompt.
                                    if (AppController.getInstance().getPrefManager().getUseLocation(mType)) {
                                        AppController.getInstance().getPrefManager().StoreUserLocation(false,mType);
                                    } else {
                                        AppController.getInstance().getPrefManager().StoreUserLocation(true,mType);
                                    }

                                    mAdapterCallback.onMethodCallback();

                                } else {
                                    gps.showSettingsAlert();
                                }
                            }
                    }
                    break;
                }

                case R.id.textViewAbout:

                {

                    Intent LaunchUserProfileActivity = new Intent(activity.getApplicationContext(), AboutMeActivity.class);
                    LaunchUserProfileActivity.putExtra("User",mUser);
                    activity.startActivity(LaunchUserProfileActivity);
                    break;
                }

                case R.id.textViewAddFriendFamily:
                {
                    showPopupMenu(textViewAddFriend,mUser,position);
                    break;
                }

                case R.id.textViewPhoto:
                {

                    Intent LaunchUserProfileActivity = new Intent(activity.getApplicationContext(), UserPhotoActivity.class);
                    LaunchUserProfileActivity.putExtra("User",mUser);
                    LaunchUserProfileActivity.putExtra("Option",2);
                    activity.startActivity(LaunchUserProfileActivity);
                    break;
                }
                case R.id.textViewFollowing:
                {

                    // The same request is sent whatever the current state. Label, colour and
                    // mUser's following value then flip locally, and a UserProfileFragment host
                    // gets 0 after unfollow and 1 after follow.
                    String url =Config.APP_REQUEST_USER;
                    AddUserRequested(url,mUser.getUserID(), 1, 3);


                    int Following=1;
                    if(mUser.getFollowing() >0)
                    {
                        textViewFollowing.setTextColor(oldColors);
                        textViewFollowing.setText(R.string.Follow);
                        mUser.setFollowing(0);
                        Following=0;

                    }else {
                        textViewFollowing.setText(R.string.Unfollow);
                        textViewFollowing.setTextColor(ContextCompat.getColor(context,R.color.green));
                        mUser.setFollowing(1);
                    }

                    if(mFragment instanceof UserProfileFragment) {
                        ((UserProfileFragment) mFragment).Following(Following);
                    }
                    break;

                }

                default:
                    break;

                }
            }
        }

        /**
         * Long-press on the profile picture opens the image removal menu. It returns true for any
         * view, so this holder always consumes the long press.
         */
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {

                case R.id.imgViewProfileImage:
                {
                    showProfileImageRemovalPoupMenu(imgViewUserProfile);
                    break;
                }
            }

            return true;
        }
    }
}
