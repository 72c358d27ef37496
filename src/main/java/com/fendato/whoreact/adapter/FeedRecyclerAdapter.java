package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.facebook.ads.NativeAd;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.Category;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.FeedBackOption;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {
    private final String  TAG = FeedRecyclerAdapter.class.getSimpleName();
    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private List<Feeds> feedItems;
    private ArrayList<Category> mCategories = new ArrayList<>();
    private String sLat = "0";
    private String sLot = "0";
    private String sCity = "";
    private String sState = "";
    private String sCountry = "";
    private String sPostCode = "";
    private String sCountryCode = "";
    private Activity activity;
    private Fragment mFragment;
    private Users mUser;
    private String mWebServiceURL, mType;
    private Context context;
    private AdapterCallback mAdapterCallback;
    private int ProfileBackgroupHeigh = 200;
    private ColorStateList oldColors =  null;
    private NativeAd nativeAd;
    private FragmentManager fm;
    private RequestManager glide;
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();
    private ArrayList<FeedBackOption> mFeedBackOptions = null;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the adapter must
     * be built on a thread that has one.
     */
    private Handler mHandler = new Handler();
    private Users myUser;
    /**
     * The profile height is set after Construction, replacing the default of 200.
     */
    public FeedRecyclerAdapter(List<Feeds> feedItems, Activity activity, Users user, String WebServiceURL, String type, Fragment f, Context context, int ProfileHeigh, FragmentManager fragmentManager) {
        Construction(feedItems, activity, user, WebServiceURL,type,f,context, fragmentManager);
        ProfileBackgroupHeigh = ProfileHeigh;
    }

    public FeedRecyclerAdapter(List<Feeds> feedItems, Activity activity, Users user, String WebServiceURL, String type, Fragment f, Context context, FragmentManager fragmentManager) {
        Construction(feedItems, activity,user,WebServiceURL, type,f, context, fragmentManager);
    }

    /**
     * The list reference is kept, not copied, so adapter positions index directly into the
     * caller's list.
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
        try {
            // A null context passes this cast without error and leaves mAdapterCallback null; any
            // non-null context that does not implement AdapterCallback throws here, even though
            // the message names Activity.
            mAdapterCallback = (AdapterCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
        myUser = AppController.getInstance().getPrefManager().getUser();
        // Glide is tied to the activity when one is given, then to the context, and only as a last
        // resort to the application context, which follows no screen's lifecycle.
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

    @Override
    public int getItemViewType(int position) {
        return feedItems.get(position).getFeedItemType();
    }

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

        return new MyViewHolder(itemView);
    }

    /**
     * Returns 600 for large or xlarge screens and 0 for every other size class, including
     * undefined. Needs a non-null activity.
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

    private void ShowProfile(double rateAvg) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.profile_image_view, null);
        dialog.setView(convertView);
        // requestWindowFeature must run before the dialog's content exists, which is why it
        // precedes show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The dialog is shown before the findViewById lookups because its content view is only
        // installed once it is created; looking up earlier returns null.
        dialog.show();

        // The layout's imgViewProfileImage must be a CircleImageView, or the casts below throw
        // ClassCastException.
        ImageView img = (ImageView) dialog.findViewById(R.id.imgViewProfileImage);

        // The first threshold the average reaches decides the border colour, so the checks must
        // stay in this order; anything below all three gets red.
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

        // Only large and xlarge screens override the size, setting both sides to 600 pixels;
        // smaller screens keep the layout's own size.
        if (getScreenResolution() > 0){
            img.getLayoutParams().height = getScreenResolution();
            img.getLayoutParams().width = getScreenResolution();
        }

        // The picture comes from the adapter's mUser, not the tapped row. A stored profile image
        // wins; otherwise a Facebook URL is built by replacing "_UserID_". With neither, nothing
        // is loaded.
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

    private void showProfileImageRemovalPoupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_profile_image, popup.getMenu());
        // Position 0 is passed because this menu is not tied to a feed row.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(0));
        popup.show();
    }

    /**
     * Every item is hidden first and then revealed by its menu order value. The checks run against
     * each item in turn, so one item can be shown by several branches.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_feed, popup.getMenu());
        // This local copy is read from preferences on every call and shadows the myUser field
        // captured at construction.
        Users myUser = AppController.getInstance().getPrefManager().getUser();
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        for(int i=0;i<popup.getMenu().size();i++){
            popup.getMenu().getItem(i).setVisible(false);
            // A post counts as the viewer's own when its author ID equals the viewer's ID; shared
            // posts are handled separately below.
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
                if (popup.getMenu().getItem(i).getOrder() == 200){
                    popup.getMenu().getItem(i).setVisible(true);
                }else{
                    if (popup.getMenu().getItem(i).getOrder() == 300){
                        // getReactType() must not be null here, or equalsIgnoreCase throws.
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
                    if (feedItems.get(position).getGroupID() != Global.Journal) { // If group is not journal
                        if (feedItems.get(position).getUserID() != 53) {
                            popup.getMenu().getItem(i).setVisible(true);
                        }
                    }
                }
                // Orders 500 and 501 depend on the same isFollower() flag, so exactly one of them
                // is shown.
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
            if (popup.getMenu().getItem(i).getOrder() == 1000 ) // Review
            {
                // mType must be non-null; the 1000 item appears only when the adapter was built
                // with type "Reviews", compared case-insensitively.
                if (mType.equalsIgnoreCase("Reviews")) // Review
                    popup.getMenu().getItem(i).setVisible(true);
            }
            // This check sits outside the own/other split, so order 400 can appear on either kind
            // of post.
            if (feedItems.get(position).getSharedUserID() == myUser.getUserID() && feedItems.get(position).getReactType().equalsIgnoreCase("shared")){
                if (popup.getMenu().getItem(i).getOrder() == 400) {
                    popup.getMenu().getItem(i).setVisible(true);
                }
            }

            // Order 125 is shown only for user type 2 and explicitly hidden for everyone else.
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
     * The six reasons send feed_back_id 1 to 6, in order from Nudity to Other. Each reason reports
     * the item at the position captured when the popup opened, then closes the popup.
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

        // The popup is shown before dimming because its root view only carries
        // WindowManager.LayoutParams once it is attached to a window.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // Dim the background
        View container = popupWindow.getContentView().getRootView();
        if(container != null) {
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
            // This assignment replaces every flag the popup window had with FLAG_DIM_BEHIND alone.
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f; // dim by 30%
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


        // Changing focusability on a popup that is already showing only takes effect through
        // update(), so the two calls stay paired. A focusable popup receives key events, so back
        // dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    public void ReportThisPost(int position, int nType) {
        final int nSendType = nType;
        // The feed ID is read when the call is made. The user ID and API key are read again later,
        // when Volley builds the body and headers.
        final int nID = feedItems.get(position).getID();

        String url = "https://api.feedapp.example/RestAPI/v1/index.php/AddFeedBack";
        // Success and error bodies are both ignored, so the caller gets no confirmation or failure
        // signal.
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
                // The raw API key is sent as the whole Authorization value, with no scheme prefix.
                params.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };
        // A timeout of 0 is passed to the HTTP stack, where HttpURLConnection treats 0 as no time
        // limit. One retry is allowed and the multiplier 1.0 keeps the timeout unchanged, so the
        // server may receive this POST twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * List.get takes an int, so this Integer is unboxed; a null position throws
     * NullPointerException.
     */
    public void BlockUser(Integer position) {
        // The block targets the post's author, not the sharer. No row is removed from feedItems
        // here.
        final int block_user_id = feedItems.get(position).getUserID();

        String url = "https://api.feedapp.example/RestAPI/v1/index.php/AddBlockUser";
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

    public interface AdapterCallback {
        void onMethodCallback();
    }
}
