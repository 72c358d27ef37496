package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.UserLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {

    private Activity activity;
    private Context context;
    private List<Feeds> feedItems;
    private RequestManager glide;
    private Fragment mFragment;
    private FragmentManager fm;
    private NativeAd nativeAd;
    private String mType;
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();
    /**
     * Does nothing without a host fragment. The fragment manager is looked up once and cached, and
     * the target fragment lets the dialog report back to mFragment.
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
     * Posts the type and current user id, rebuilds mFriendFamilyOption from the reply, publishes
     * it globally and opens the dialog. Type must be a decimal integer string because it is parsed
     * again for the dialog.
     */
    public void getFriendFamilyPostingOption(final String Type,final int option,final int position,final String cellType,final boolean isFilter){

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://feeds-api.example/RestAPI/v1/index.php/FriendFamilyPostingOption", new Response.Listener<String>() {

            public void onResponse(String response) {


                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");
                    // An error reply changes nothing and opens no dialog.
                    if(!error)
                    {
                        mFriendFamilyOption.clear();
                        // Option 3 puts an "All" entry first and, after the loop, a "+" entry with
                        // ID -1 last. The "All" entry has no ID set.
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

                            // A type matching none of the cases keeps its server text and is
                            // appended as is.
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

                                // When the list is not used as a filter, "friends" is shown as
                                // AllFriend instead.
                                if(!isFilter)
                                {
                                    type= activity.getResources().getString(R.string.AllFriend);}
                                // For option 3 the friends entry is flagged isAdd, so it is
                                // dropped below.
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
                                // Followers are kept only when not filtering.
                                type=activity.getResources().getString(R.string.Followers);isAdd = isFilter;
                            }
                            else if(type.equalsIgnoreCase("all")){
                                type=activity.getResources().getString(R.string.AllFamily);
                                isAdd = true;
                                isAll=true;
                            }
                            famModel.setType(type);
                            // Entries flagged isAdd are dropped unless they are the "all" entry
                            // and option is 1; then they go to index 0. For example, a server list
                            // of [my family, friends, all] gives [AllFamily, MyFamily, AllFriend]
                            // for option 1 without filter, and [All, MyFamily, +] for option 3.
                            if(isAdd){
                                if(isAll) {
                                    if (option == 1)
                                        mFriendFamilyOption.add(0, famModel);
                                }
                            }else{
                                mFriendFamilyOption.add(famModel);
                            }

                        }


                        if(option==3){
                            FamilyGroups famModel = new FamilyGroups();
                            famModel.setType("+");
                            famModel.setID(-1);
                            mFriendFamilyOption.add(famModel);
                        }

                        // This publishes the same list object, not a copy, so the clear() on the
                        // next response also empties what Global.staticFriendFamilyOption sees.
                        Global.staticFriendFamilyOption=mFriendFamilyOption;

                        // Showing the dialog can throw IllegalStateException when the fragment
                        // can't take a transaction yet. It is retried once, 500 ms later, on the
                        // Handler of the thread that delivered the response.
                        try {
                            showFamilyDialog(Integer.parseInt(Type), option, position,cellType,mType);
                        }catch (IllegalStateException ex){
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFamilyDialog(Integer.parseInt(Type), option, position,cellType,mType);
                                }
                            }, 500);

                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "error", "value", "ID" or "Type" key ends the
                    // handler with no dialog. The list may already have been cleared by then.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network errors are ignored, so no dialog opens.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", Type);
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }


            @Override public Map<String, String> getHeaders() throws AuthFailureError {
                // The label holds the Authorization header name, and the user's API key is sent as
                // its value.
                final String CONTENT_TYPE_LABEL = "Authorization";

                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept-Charset","UTF-8");
                params.put(CONTENT_TYPE_LABEL, AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return params;
            }
        };

        // The arguments are initial timeout 0 ms, one retry and the default backoff. A retried
        // POST can reach the server twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Every ad container is hidden first, so a recycled holder doesn't keep showing the previous
     * row's ad while this one loads.
     */
    private void setupFacebookAds(final MyViewHolder holder, final int position,final int type) {

        if (holder.mAdViewContainer != null) {
            holder.mAdViewContainer.setVisibility(View.GONE);
        }
        if (holder.adSpace != null) {
            holder.adSpace.setVisibility(View.GONE);
            holder.adModView.setVisibility(View.GONE);
            holder.linearLayoutFacebookAds.setVisibility(View.GONE);
        }
        nativeAd = new NativeAd(context,"YOUR_FACEBOOK_PLACEMENT_ID"
        );
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("FeedRecyclerAdapter", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Type 1 rows are removed on error. Other types go on to the AdMob native path,
                // which for those types never comes back to Facebook, so there is no loop.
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
                // nativeAd is one field shared by every holder. A callback for an ad that a later
                // setupFacebookAds call has replaced is ignored, so an older load can't fill a
                // newer row.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                if (holder.adSpace != null) {
                    holder.adSpace.setVisibility(View.VISIBLE);
                    holder.linearLayoutFacebookAds.setVisibility(View.VISIBLE);
                }
                // Clears any earlier registration before the views are bound to this ad.
                nativeAd.unregisterView();
                LinearLayout adChoicesContainer = holder.adSpace.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, null);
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
                // INVISIBLE keeps the button's space, so the layout doesn't shift when there is no
                // call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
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
     * The banner's container stays hidden until onAdLoaded. Before that, only the native ad view
     * is hidden.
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
                // Fallback chain for type 1 is native, then banner, then Facebook, and a Facebook
                // error deletes the row. Any other type deletes the row here, so the chain always
                // ends in an ad or a removed row.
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
     * A WallFragment supplies an already loaded native ad, and no AdLoader is built for it. Other
     * hosts load a single native ad here. Any failure falls back to a banner.
     */
    private void setupAdmods(final MyViewHolder holder,final int position,final int type) {


        if (holder.mAdViewContainer != null) {
            holder.mAdViewContainer.setVisibility(View.GONE);
        }
        if (holder.adSpace != null) {
            holder.adSpace.setVisibility(View.GONE);
            holder.adModView.setVisibility(View.GONE);
            holder.linearLayoutFacebookAds.setVisibility(View.GONE);
        }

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

        // The loader is kept on the holder so the load callback can ask whether loading has
        // finished.
        holder.adLoader = new AdLoader.Builder(context, context.getString(R.string.nativeAdsKey))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.

                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                        if (holder.adModView != null) {
                            AppUtility.populateNativeAdView(unifiedNativeAd, holder.adModView);
                        }
                        // With a request for one ad, isLoading() is false once it has arrived, so
                        // the view is shown only then.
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

        holder.adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }
    /**
     * Clears pending Glide loads so an image requested for the previous row can't land in the
     * recycled views.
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
     * Fills the upload-progress row. getMessage() must not be null. An empty message shows the
     * "Posting" text instead.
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
        holder.relativeTextAndImage.setVisibility(View.GONE);
        holder.textViewProgress.setVisibility(View.GONE);
        // A preview image replaces the plain progress text when one is present.
        if(f.getProfileImage()!=null && !f.getProfileImage().equalsIgnoreCase("")){
            holder.relativeTextAndImage.setVisibility(View.VISIBLE);
            glide.load(f.getProfileImage()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.progressImagePreview);
        }else {
            holder.textViewProgress.setVisibility(View.VISIBLE);
        }
        // A positive count is used directly as determinate progress against the bar's maximum.
        // Zero or less shows the indeterminate bar.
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
     * Sets the filter button label and the location label for the current feed type. mType must
     * not be null.
     */
    private void FeedFiltersSection(final MyViewHolder holder,final int position){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false ;

        // Any failure while querying the GPS provider counts as GPS being off.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e){
        }
        if(holder.textViewLocationCity!=null) holder.textViewLocationCity.setVisibility(View.GONE);
        boolean hasLocationService = AppController.getInstance().getPrefManager().getUseLocation(mType);
        holder.btnFilter.setVisibility(View.VISIBLE);
        if (mType.equalsIgnoreCase(String.valueOf(Global.Family))
                || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) {
            String filterType = mType.equalsIgnoreCase(String.valueOf(Global.Family))?"family":"friend";
            FamilyGroups fmf = AppController.getInstance().getPrefManager().getFeedFilter(filterType);

            // An ID above 0 means a saved filter, shown by name on the white bubble. Otherwise the
            // generic "Filter" text is shown on gray.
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
        // The location label shows only when the user's per-feed location setting and the GPS
        // provider are both on.
        if(hasLocationService && gps_enabled) {
            if(holder.textViewLocationCity!=null) {
                UserLocation location = AppController.getInstance().getPrefManager().getLocation();
                holder.textViewLocationCity.setVisibility(View.VISIBLE);
                String name = "";
                if(location!=null){
                    // Community shows the post code, falling back to the city. Everyone shows the
                    // country, falling back to the country code. Other feeds show the city,
                    // falling back to the state.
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
                        // A null country leaves name empty, so the country code is tried next.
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

}
