/*
 * Shows a list of Feeds in a RecyclerView as journal or calendar rows, native ad rows and
 * upload-progress rows, and turns taps on them into slideshows, video, comment, map and browser
 * screens. The view type is the feed's item type: 4 inflates the ad layout, 5 the progress layout,
 * and anything else the calendar layout when mOpiton is 1, or the journal layout otherwise. The
 * overflow menu opens DialogFragments for sharing and deleting. Those dialogs call back into the
 * adapter of their target fragment, which then posts share or delete requests through Volley.
 * mFriendFamilyOption is filled by the friend and family fetch and read again when the user picks
 * an entry, so the fetch must finish before that pick.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.activity.JournalActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.activity.YouTubeFullScreenActivity;
import com.fendato.whoreact.fragments.CalenderFragment;
import com.fendato.whoreact.fragments.JournalFragment;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.UserLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One MyViewHolder class serves every layout, so any holder field can be null when its id is
 * missing from the inflated layout.
 */
public class JournalAdapter extends RecyclerView.Adapter<JournalAdapter.MyViewHolder> {

    /**
     * Starts every screen and dialog. The share, delete, friend and family and ethnicity flows
     * cast it to JournalActivity, which throws ClassCastException for any other host; only the
     * slideshow checks with instanceof first.
     */
    private Activity activity;
    /**
     * Target fragment for every dialog and receiver of DeleteItem calls; dialog callbacks reach
     * this adapter through the fragment's recyclerAdapter field, so only JournalFragment and
     * CalenderFragment hosts get share or delete callbacks.
     */
    private Fragment fragment;
    /**
     * Glide request manager tied to the fragment's lifecycle when a fragment is given, otherwise
     * to the activity's; it stays null if both are null, and every image load in onBindViewHolder
     * goes through it.
     */
    private RequestManager glide;
    /**
     * The caller's list itself, not a copy; every adapter position, dialog position and request
     * parameter indexes into it.
     */
    private List<Feeds> mJournals;
    /**
     * 1 selects the calendar_item layout and its single-image binding; any other value selects the
     * journl_item layout with the image grid, video and link preview.
     */
    private int mOpiton;
    /**
     * Filled by getFriendFamilyPostingOption with "all" moved to the front.
     * BuildFriendFamilyOption turns it into the dialog's labels, and
     * FriendFamilyDialogPositiveClick reads it by the picked index, so dialog item i is entry i.
     */
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();

    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Holds the views of one row and handles taps on them, reading the current feed by adapter
     * position at tap time rather than keeping a feed reference.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewJournalDate;
        private RelativeLayout RelativeLayout1;
        private RelativeLayout RelativeImage1;
        private TextView textViewCount;
        private TextView textViewTitle;
        private TextView textViewMessage;
        private LinearLayout gridGallery1;
        private LinearLayout gridGallery2;
        private ImageView Image1;
        private ImageView Image2;
        private ImageView Image3;
        private ImageView Image4;
        private ImageView Image5;
        private ImageView youTubeView;
        private RelativeLayout parentRelativeLayout;
        private ImageView youtubePlay;
        private ImageView imageView;
        private ImageView imageViewMap;
        private ImageView ImageOverFlow;
        private LinearLayout LinkDetail;
        private ImageView linkImage;
        private TextView textViewLinkTitle;
        private TextView textViewLinkDescription;
        public ImageView videoImageView;
        public ImageView videoPlayIcon;
        private RelativeLayout RelativeVideo;
        public ImageView ivVolumeControl;
        public ImageView audioIcon;
        public FrameLayout mediaContainer;
        RelativeLayout adSpace;
        View cellView;
        AdLoader adLoader;
        UnifiedNativeAdView adModView;
        public ProgressBar progressBar;
        // progress
        TextView textViewProgress;
        ProgressBar progressBarBarStyle;
        RelativeLayout relativeTextAndImage;
        TextView textViewProgress2;
        ImageView progressImagePreview;
        private View parent;

        /**
         * Looks up every view id used by any row layout. findViewById returns null for ids absent
         * from the inflated layout, which is why each click listener and the ad setup are guarded
         * by null checks.
         */
        public MyViewHolder(View view) {
            super(view);
            cellView = view;
            // parent and cellView both refer to the row view given to super; onBind tags parent
            // with this holder.
            parent = itemView;
            mediaContainer = (FrameLayout) view.findViewById(R.id.mediaContainer);
            ivVolumeControl = (ImageView) view.findViewById(R.id.ivVolumeControl);
            RelativeVideo = (RelativeLayout) view.findViewById(R.id.parent_relativeLayout_video);
            videoImageView = (ImageView) view.findViewById(R.id.video_thumbnail);
            textViewTitle = (TextView) view.findViewById(R.id.txtTitle);
            textViewJournalDate = (TextView) view.findViewById(R.id.txtJournalDate);
            textViewLinkTitle = (TextView) view.findViewById(R.id.textViewLinkTitle);
            textViewLinkDescription = (TextView) view.findViewById(R.id.textViewLinkDescription);
            textViewCount = (TextView) view.findViewById(R.id.textViewImageCount1);

            textViewMessage = (TextView) view.findViewById(R.id.txtMessage);
            Image1 = (ImageView) view.findViewById(R.id.feedImage1);
            Image2 = (ImageView) view.findViewById(R.id.feedImage2);
            Image3 = (ImageView) view.findViewById(R.id.feedImage3);
            Image4 = (ImageView) view.findViewById(R.id.feedImage4);
            Image5 = (ImageView) view.findViewById(R.id.feedImage5);
            linkImage = (ImageView) view.findViewById(R.id.feedLinkImage);
            ImageOverFlow = (ImageView) view.findViewById(R.id.overflow);
            gridGallery1 = (LinearLayout) view.findViewById(R.id.gridGallery1);
            gridGallery2 = (LinearLayout) view.findViewById(R.id.gridGallery2);
            LinkDetail = (LinearLayout) view.findViewById(R.id.linearLayoutLinkDetail);
            youTubeView = (ImageView) view.findViewById(R.id.youtube_thumbnail);
            parentRelativeLayout = (RelativeLayout) view.findViewById(R.id.parent_relativeLayout_youtube);
            youtubePlay = (ImageView) view.findViewById(R.id.youtbePlay);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            RelativeLayout1 = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
            RelativeImage1 = (RelativeLayout) view.findViewById(R.id.RelativeImage1);
            videoPlayIcon = (ImageView) view.findViewById(R.id.videoPlayIcon);
            imageViewMap = (ImageView) view.findViewById(R.id.mapView);

            audioIcon = (ImageView) view.findViewById(R.id.audioIcon);
            adSpace = (RelativeLayout) view.findViewById(R.id.ad_unit);
            // Present only in the ad layout. Registering the headline, body, call-to-action, icon,
            // price, rating, store, advertiser and media views lets the native ad SDK fill them
            // and track clicks on them.
            adModView = (UnifiedNativeAdView) view.findViewById(R.id.media_view);
            if (adModView != null) {
                adModView.setHeadlineView(view.findViewById(R.id.ad_headline));
                adModView.setBodyView(view.findViewById(R.id.ad_body));
                adModView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
                adModView.setIconView(view.findViewById(R.id.ad_icon));
                adModView.setPriceView(view.findViewById(R.id.ad_price));
                adModView.setStarRatingView(view.findViewById(R.id.ad_star));
                adModView.setStoreView(view.findViewById(R.id.ad_store));
                adModView.setAdvertiserView(view.findViewById(R.id.ad_advertise));
                adModView.setMediaView((MediaView) view.findViewById(R.id.ad_media));

                // The media view adds its own child views when an ad is shown; setting
                // adjustViewBounds on an added ImageView lets it resize to keep its drawable's
                // aspect ratio inside the ad.
                adModView.getMediaView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View view, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View view, View view1) {

                    }
                });
            }

            // progress
            textViewProgress = view.findViewById(R.id.textViewProgress);
            // These progress views exist only in the feedcircularprogressbar layout and stay null
            // for the other row types.
            progressBar = view.findViewById(R.id.progressBar);
            progressBarBarStyle = view.findViewById(R.id.progressBarBarStyle);
            relativeTextAndImage = view.findViewById(R.id.relativeTextAndImage);
            textViewProgress2 = view.findViewById(R.id.textViewProgress2);
            progressImagePreview = view.findViewById(R.id.progressImagePreview);

            // One listener, this holder, serves all tappable views, and onClick tells them apart
            // by view id.
            if (textViewMessage != null) {
                textViewMessage.setOnClickListener(this);
            }
            if (ImageOverFlow != null) {
                ImageOverFlow.setOnClickListener(this);
            }
            if (RelativeLayout1 != null) {
                RelativeLayout1.setOnClickListener(this);
            }
            if (Image1 != null) {
                Image1.setOnClickListener(this);
            }
            if (Image2 != null) {
                Image2.setOnClickListener(this);
            }
            if (Image3 != null) {
                Image3.setOnClickListener(this);
            }
            if (Image4 != null) {
                Image4.setOnClickListener(this);
            }
            if (Image5 != null) {
                Image5.setOnClickListener(this);
            }
            if (LinkDetail != null) {
                LinkDetail.setOnClickListener(this);
            }
            if (textViewLinkTitle != null) {
                textViewLinkTitle.setOnClickListener(this);
            }
            if (textViewLinkDescription != null) {
                textViewLinkDescription.setOnClickListener(this);
            }
            if (youTubeView != null) {
                youTubeView.setOnClickListener(this);
            }
            if (imageViewMap != null) {
                imageViewMap.setOnClickListener(this);
            }
            if (videoImageView != null) {
                videoImageView.setOnClickListener(this);
            }
        }

        /**
         * Called only when a journal row shows a single video or audio file, so code holding the
         * row view can reach this holder through getTag.
         */
        void onBind() {
            parent.setTag(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns -1 while a layout change is pending, and a tap can arrive
            // after the list has shrunk; both cases are ignored instead of reading a wrong or
            // missing feed.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= mJournals.size()) {
                return;
            }

            Feeds feeds = mJournals.get(pos);
            switch (v.getId()) {
                case R.id.feedImage1:
                    // In the three-file and single-file layouts Image1 shows the first file, so
                    // index 0 matches it. A first file of type 1 or 4 opens the slideshow; any
                    // other type is played in VideoActivity from its file path.
                    if (feeds.getFiles().get(0).getType().equalsIgnoreCase("1") || feeds.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                        ShowImageOnSlideShow(feeds, 0);
                    } else {
                        Intent intent = new Intent(activity.getApplicationContext(), VideoActivity.class);
                        intent.putExtra("url", feeds.getFiles().get(0).getFilePath());
                        activity.startActivity(intent);
                    }
                    break;

                case R.id.video_thumbnail:
                    // Sends the first file's path and its thumbnail as the cover, since the video
                    // thumbnail is only shown for single-file feeds.
                    Intent intent = new Intent(activity.getApplicationContext(), VideoActivity.class);
                    intent.putExtra("url", feeds.getFiles().get(0).getFilePath());
                    intent.putExtra("cover", feeds.getFiles().get(0).getThumbnail());
                    activity.startActivity(intent);
                    break;
                case R.id.txtMessage:
                case R.id.RelativeLayout1: {
                    // Tapping the message or the row opens the comment screen with the whole feed
                    // serialized by Gson, which is where text cut to 150 characters in the row can
                    // be read in full.
                    Intent commentIntent = new Intent(activity.getApplicationContext(), CommentActivity.class);
                    commentIntent.putExtra("Feed", new Gson().toJson(feeds));
                    activity.startActivity(commentIntent);
                }
                break;
                case R.id.overflow:
                    // Passes the adapter position read at tap time, so the menu actions act on
                    // that position later.
                    showPopupMenu(ImageOverFlow, pos);
                    break;

                case R.id.feedImage2:
                    // Maps the tapped view to the file it shows. With 3 files Image2 shows file 1;
                    // with 2 files, or 4 and more, Image2 shows file 0.
                    if (feeds.getFiles().size() == 3) {
                        ShowImageOnSlideShow(feeds, 1);
                    } else {
                        ShowImageOnSlideShow(feeds, 0);
                    }
                    break;
                case R.id.feedImage3:
                    // With 4 or more files Image3 shows file 1, with 3 files it shows file 2, and
                    // with 2 files it shows file 1; a single-file feed opens nothing here.
                    if (feeds.getFiles().size() >= 4) {
                        ShowImageOnSlideShow(feeds, 1);
                    } else if (feeds.getFiles().size() == 3) {
                        ShowImageOnSlideShow(feeds, 2);
                    } else if (feeds.getFiles().size() == 2) {
                        ShowImageOnSlideShow(feeds, 1);
                    }
                    break;
                case R.id.feedImage4:
                    // Image4 and Image5 are only filled in the layout for 4 or more files, where
                    // they show files 2 and 3.
                    if (feeds.getFiles().size() >= 4) {
                        ShowImageOnSlideShow(feeds, 2);
                    }
                    break;
                case R.id.feedImage5:
                    if (feeds.getFiles().size() >= 4) {
                        ShowImageOnSlideShow(feeds, 3);
                    }
                    break;

                case R.id.youtube_thumbnail:
                    // Extracts the video id from the web link in the same way onBindViewHolder
                    // does when it decides to show the YouTube thumbnail.
                    Intent intentYouTube = new Intent(activity.getApplicationContext(), YouTubeFullScreenActivity.class);
                    intentYouTube.putExtra("YoutubeID", AppUtility.getValidYoutubeVideoId(feeds.getWebInfo().getLink()));
                    activity.startActivity(intentYouTube);
                    break;
                case R.id.mapView:
                    // The map thumbnail only gets a listener in layouts that contain mapView, and
                    // it is hidden for feeds at 0,0.
                    LaunchMap(feeds);
                    break;
                case R.id.linearLayoutLinkDetail:
                // The link block and its two text views all open the same in-app browser with the
                // feed's web link.
                case R.id.textViewLinkTitle:
                case R.id.textViewLinkDescription:
                    LaunchBrower(feeds);
                    break;
            }
        }
    }

    /**
     * The fragment, if given, receives all dialog results and delete requests; the activity is
     * used for intents, resources and fragment managers.
     */
    public JournalAdapter(Activity activity, Fragment fragment, List<Feeds> journals, int opiton) {
        this.activity = activity;
        this.fragment = fragment;
        this.mJournals = journals;
        this.mOpiton = opiton;
        // Prefers the fragment so image loads stop with the fragment's view rather than with the
        // whole activity.
        if (fragment != null)
            this.glide = Glide.with(fragment);
        else if (activity != null) {
            this.glide = Glide.with(activity);
        }

    }

    @Override
    public int getItemCount() {
        // Counts every entry, including ad and progress placeholders, because they live in the
        // same list as real feeds.
        return mJournals.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chooses the layout from the view type first, so ad and progress rows look the same in
        // the calendar and journal modes; only ordinary feeds depend on mOpiton.
        View itemView;
        //--------------- Set Ads
        if (viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_google_ads, parent, false);
        }
        //--------------- Set progress
        else if (viewType == 5) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feedcircularprogressbar, parent, false);
        } else if (mOpiton == 1)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.calendar_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.journl_item, parent, false);
        // All layouts share MyViewHolder, whose constructor tolerates the views each layout lacks.
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // The feed's item type is used unchanged as the view type, and onCreateViewHolder and
        // onBindViewHolder test the same 4 and 5 values.
        return mJournals.get(position).getFeedItemType();
    }


    /**
     * Loads one native ad into an ad row each time the row is bound. The ad views start hidden and
     * become visible only from the load callback, so a recycled ad row never shows a stale or
     * empty ad while the new one loads.
     */
    private void setupAdmods(final MyViewHolder holder, final int position, final int opiton) {

        if (holder.adSpace != null) {
            holder.adSpace.setVisibility(View.GONE);
            holder.adModView.setVisibility(View.GONE);
        }

        // The ad unit id comes from the nativeAdsKey string resource. The loader is kept on the
        // holder so the load callback can ask it whether loading is still in progress.
        holder.adLoader = new AdLoader.Builder(activity, activity.getString(R.string.nativeAdsKey))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        if (holder.adModView != null) {
                            AppUtility.populateNativeAdView(unifiedNativeAd, holder.adModView);
                        }

                        // The ad area is made visible only when the loader reports it is no longer
                        // loading; populating happens either way.
                        if (!holder.adLoader.isLoading()) {
                            if (holder.adSpace != null) {
                                holder.adSpace.setVisibility(View.VISIBLE);
                                holder.adModView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }).withAdListener(new AdListener() {
                    // A failed ad asks a JournalFragment host to remove the row at the position
                    // captured when the row was bound; under a CalenderFragment host the hidden
                    // row stays in the list.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (fragment instanceof JournalFragment) {
                            ((JournalFragment) fragment).DeleteItem(position);
                        }
                    }
                })
                .build();
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests a single ad for this row.
        holder.adLoader.loadAds(adRequest, 1);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Binds by item type: 5 is a progress row, 4 an ad row, and every other type an ordinary
        // feed row, whose layout was already chosen by mOpiton.
        final Feeds journal = mJournals.get(position);
        if (journal.getFeedItemType() == 5) { // progess
            // A progress row with an empty message shows the localized Posting text in both of its
            // text views.
            if (journal.getMessage().equalsIgnoreCase("")) {
                holder.textViewProgress.setText(activity.getResources().getString(R.string.Posting));
                holder.textViewProgress2.setText(activity.getResources().getString(R.string.Posting));

            } else {
                holder.textViewProgress.setText(journal.getMessage());
                holder.textViewProgress2.setText(journal.getMessage());
            }

            // Both text layouts are hidden first and then exactly one is shown: the image-and-text
            // layout when a preview image path is present, otherwise the text-only view.
            holder.relativeTextAndImage.setVisibility(View.GONE);
            holder.textViewProgress.setVisibility(View.GONE);

            if (journal.getProfileImage() != null && !journal.getProfileImage().equalsIgnoreCase("")) {
                holder.relativeTextAndImage.setVisibility(View.VISIBLE);
                glide.load(journal.getProfileImage()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.progressImagePreview);
            } else {
                holder.textViewProgress.setVisibility(View.VISIBLE);
            }

            // A positive seem count is shown as the value of the determinate progress bar; zero or
            // less shows the indeterminate bar style instead, so an upload with no progress value
            // yet still shows activity.
            if (journal.getSeemCount() > 0) {
                holder.progressBar.setProgress(journal.getSeemCount());
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBarBarStyle.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBarBarStyle.setVisibility(View.VISIBLE);
            }


        } else if (journal.getFeedItemType() == 4) { // Ads
            // Ad rows skip all feed binding, including the map and text color steps at the end of
            // the ordinary branch.
            setupAdmods(holder, position, 1);
        } else {
            holder.textViewJournalDate.setText(AppUtility.getTimeStamp(journal.getTimeStamp(), true, false));
            holder.textViewTitle.setText(journal.getJournalTitle());

            // The title text is set first and then hidden when empty, so a recycled row never
            // keeps a previous title visible.
            if (!TextUtils.isEmpty(journal.getJournalTitle())) {
                holder.textViewTitle.setVisibility(View.VISIBLE);
            } else {
                holder.textViewTitle.setVisibility(View.GONE);
            }

            // Selectable text lets the user copy the message, while a tap still reaches the
            // listener set in the holder.
            holder.textViewMessage.setTextIsSelectable(true);
            if (!TextUtils.isEmpty(journal.getMessage())) {

                String Message = journal.getMessage();
                // Long messages are cut to keep rows short: a 200-character message shows its
                // first 150 characters plus "...", 153 in all, and a 150-character message is
                // shown whole.
                if (Message.length() > 150) {
                    Message = journal.getMessage().substring(0, 150) + "...";
                }

                holder.textViewMessage.setText(Message);
                holder.textViewMessage.setVisibility(View.VISIBLE);
            } else {
                holder.textViewMessage.setVisibility(View.GONE);
            }
            // The calendar layout shows only the first file in a single image view, whatever the
            // file count.
            if (mOpiton == 1) {
                if (journal.getFiles().size() > 0) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    // Types 1 and 4 load the file path directly, type 2 loads a derived thumbnail,
                    // and type 3 loads the file's stored thumbnail; any other type leaves the
                    // image view visible with whatever it held before.
                    if (journal.getFiles().get(0).getType().equalsIgnoreCase("1") || journal.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                        glide.load(journal.getFiles().get(0).getFilePath()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.imageView);
                    } else if (journal.getFiles().get(0).getType().equalsIgnoreCase("2")) {
                        String ImgUrl = (journal.getFiles().get(0).getFilePath());
                        // A type 2 file's thumbnail path comes from its file path with ".m3u8"
                        // replaced, so "v/clip.m3u8" loads "v/clip-00001.jpg"; a path without
                        // ".m3u8" is loaded unchanged.
                        String thumbNailImageName = ImgUrl.replace(".m3u8", "-00001.jpg");
                        glide.load(thumbNailImageName).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.imageView);
                    } else if (journal.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                        String ImgUrl = (journal.getFiles().get(0).getThumbnail());
                        String thumbNailImageName = ImgUrl;
                        glide.load(thumbNailImageName).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
                    }
                } else {
                    holder.imageView.setVisibility(View.GONE);
                }
                if (!journal.getWebInfo().getLink().isEmpty() && journal.getWebInfo().getLink() != "") {
                    // The calendar row shows only the link description, cut to 150 characters plus
                    // "..." in the same way as the message.
                    String Message = journal.getWebInfo().getDescription();
                    if (Message.length() > 150) {
                        Message = journal.getWebInfo().getDescription().substring(0, 150) + "...";
                    }
                    holder.textViewLinkDescription.setVisibility(View.VISIBLE);
                    holder.textViewLinkDescription.setText(Message);
                } else {
                    holder.textViewLinkDescription.setVisibility(View.GONE);
                }
            } else {

                // Every media container is hidden before the file count picks which ones to show,
                // because a recycled holder may still show views from the feed it last bound.
                holder.videoPlayIcon.setVisibility(View.GONE);

                holder.audioIcon.setVisibility(View.GONE);

                holder.textViewCount.setVisibility(View.GONE);
                holder.RelativeImage1.setVisibility(View.GONE);
                holder.gridGallery1.setVisibility(View.GONE);
                holder.gridGallery2.setVisibility(View.GONE);
                holder.RelativeVideo.setVisibility(View.GONE);


                if (journal.getFiles().size() > 0) {

                    // Four or more files fill the two grid rows with files 0 to 3 in Image2 to
                    // Image5 and hide the large Image1 area.
                    if (journal.getFiles().size() >= 4) {
                        glide.load(journal.getFiles().get(0).getFilePath()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.Image2);
                        glide.load(journal.getFiles().get(1).getFilePath()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.Image3);
                        glide.load(journal.getFiles().get(2).getFilePath()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.Image4);
                        glide.load(journal.getFiles().get(3).getFilePath()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.Image5);
                        holder.gridGallery1.setVisibility(View.VISIBLE);
                        holder.gridGallery2.setVisibility(View.VISIBLE);
                        holder.RelativeImage1.setVisibility(View.GONE);
                        // Any files beyond the four shown are counted on the overlay: 7 files show
                        // "+3", while exactly 4 files hide the count.
                        if (journal.getFiles().size() > 4) {
                            holder.textViewCount.setVisibility(View.VISIBLE);
                            holder.textViewCount.setText("+" + String.valueOf(journal.getFiles().size() - 4));
                        } else {
                            holder.textViewCount.setVisibility(View.GONE);
                        }

                    } else if (journal.getFiles().size() == 3) {
                        // Three files show file 0 large in Image1, scaled with fitCenter, and
                        // files 1 and 2 cropped side by side in the first grid row.
                        glide.load(journal.getFiles().get(0).getFilePath()).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.Image1);
                        glide.load(journal.getFiles().get(1).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.Image2);
                        glide.load(journal.getFiles().get(2).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.Image3);
                        holder.RelativeImage1.setVisibility(View.VISIBLE);
                        holder.Image1.setVisibility(View.VISIBLE);
                        holder.Image2.setVisibility(View.VISIBLE);
                        holder.Image3.setVisibility(View.VISIBLE);
                        holder.gridGallery1.setVisibility(View.VISIBLE);
                        holder.gridGallery2.setVisibility(View.GONE);

                    } else if (journal.getFiles().size() == 2) {
                        // Two files use only the first grid row, with files 0 and 1 in Image2 and
                        // Image3, and hide Image1.
                        glide.load(journal.getFiles().get(0).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.Image2);
                        glide.load(journal.getFiles().get(1).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.Image3);
                        holder.Image1.setVisibility(View.GONE);
                        holder.Image2.setVisibility(View.VISIBLE);
                        holder.Image3.setVisibility(View.VISIBLE);
                        holder.gridGallery1.setVisibility(View.VISIBLE);
                        holder.gridGallery2.setVisibility(View.GONE);
                    } else {

                        // A single file is shown by type: types 1 and 4 as a picture in Image1,
                        // type 2 and type 3 as a video thumbnail with a play icon, and type 3 also
                        // shows the audio icon.
                        if (journal.getFiles().get(0).getType().equalsIgnoreCase("1") || journal.getFiles().get(0).getType().equalsIgnoreCase("4")) {

                            holder.RelativeImage1.setVisibility(View.VISIBLE);
                            holder.Image1.setVisibility(View.VISIBLE);
                            String url = (journal.getFiles().get(0).getFilePath());
                            glide.load(url).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.Image1);

                        } else if (journal.getFiles().get(0).getType().equalsIgnoreCase("2")) {
                            // Only single video or audio rows tag their row view with the holder.
                            holder.onBind();
                            holder.RelativeVideo.setVisibility(View.VISIBLE);
                            holder.videoPlayIcon.setVisibility(View.VISIBLE);

                            String ImgUrl = (journal.getFiles().get(0).getFilePath());
                            String thumbNailImageName = ImgUrl.replace(".m3u8", "-00001.jpg");
                            glide.load(thumbNailImageName).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.videoImageView);

                        } else if (journal.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                            holder.onBind();
                            holder.RelativeVideo.setVisibility(View.VISIBLE);
                            holder.videoPlayIcon.setVisibility(View.VISIBLE);
                            holder.audioIcon.setVisibility(View.VISIBLE);

                            String ImgUrl = (journal.getFiles().get(0).getThumbnail());
                            String thumbNailImageName = ImgUrl;
                            glide.load(thumbNailImageName).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.videoImageView);

                        }
                    }

                }


                // The link block is shown only when the web link is non-empty; its title and
                // description are shown in full and are selectable.
                if (!journal.getWebInfo().getLink().isEmpty() && journal.getWebInfo().getLink() != "") {
                    holder.LinkDetail.setVisibility(View.VISIBLE);
                    holder.textViewLinkDescription.setText(journal.getWebInfo().getDescription());
                    holder.textViewLinkDescription.setTextIsSelectable(true);
                    holder.textViewLinkTitle.setText(journal.getWebInfo().getTittle());
                    holder.textViewLinkTitle.setTextIsSelectable(true);
                    String VideoID = "";
                    int pos = 0;
                    // When the link has more than one image URL, the second one at index 1 is
                    // used; with exactly one, the first one is used.
                    if (journal.getWebInfo().getImageURL().size() > 0) {
                        if (journal.getWebInfo().getImageURL().size() > 1) {
                            pos = 1;
                        }

                        // The YouTube id is only looked up when the link has at least one image
                        // URL, so a YouTube link without images shows neither the link image nor
                        // the YouTube thumbnail.
                        VideoID = AppUtility.getValidYoutubeVideoId(journal.getWebInfo().getLink());
                        if (VideoID.isEmpty()) {
                            holder.linkImage.setVisibility(View.VISIBLE);
                            glide.load(journal.getWebInfo().getImageURL().get(pos)).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.linkImage);
                        } else {
                            holder.linkImage.setVisibility(View.GONE);
                        }
                    } else {
                        holder.linkImage.setVisibility(View.GONE);
                    }


                    // A YouTube id replaces the plain link image with the video's thumbnail and
                    // play icon; tapping it opens YouTubeFullScreenActivity.
                    if (!VideoID.isEmpty()) {
                        holder.youTubeView.setVisibility(View.VISIBLE);
                        holder.youtubePlay.setVisibility(View.VISIBLE);
                        // Builds the public YouTube thumbnail address by putting the video id in
                        // place of the _ID_ marker.
                        String url = "https://img.youtube.com/vi/_ID_/0.jpg".replace("_ID_", VideoID);
                        glide.load(url).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.youTubeView);
                    } else {
                        holder.youTubeView.setVisibility(View.GONE);
                        holder.youtubePlay.setVisibility(View.GONE);
                    }
                } else {
                    holder.LinkDetail.setVisibility(View.GONE);
                }
            }


            // Runs in both the calendar and journal modes, but only for layouts that contain a map
            // view.
            if (holder.imageViewMap != null) {
                holder.imageViewMap.setVisibility(View.VISIBLE);
                // A feed whose latitude and longitude are both exactly 0 is treated as having no
                // location; if only one of them is 0 the map is still shown.
                if (journal.getMapLatitude() == 0 && journal.getMapLongitude() == 0) {
                    holder.imageViewMap.setVisibility(View.GONE);
                } else {
                    // The static map address comes from the Config template with lati_ID and
                    // longi_ID replaced by the coordinates' String.valueOf text, for example 12.5
                    // and -3.25.
                    String Url = Config.GoogleMapStaticURL.replace("lati_ID", String.valueOf(journal.getMapLatitude())).replace("longi_ID", String.valueOf(journal.getMapLongitude()));
                    glide.load(Url).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.imageViewMap);
                }

            }
            // Applies the feed's text color to the message view, last of all, so it acts on the
            // text set above.
            AppUtility.ChangeViewInfo(holder.textViewMessage, journal.getTextColor(), activity, false);

        }

    }

    /**
     * Opens the feed's coordinates as a directions destination; ACTION_VIEW leaves it to the
     * system to pick an app that handles the address.
     */
    private void LaunchMap(Feeds journal) {
        // Latitude 12.5 and longitude -3.25 make the destination daddr=12.5,-3.25, the
        // String.valueOf text of each coordinate.
        String FeedUrl = "https://maps.google.com/maps?daddr=lati_ID,longi_ID".replace("lati_ID", String.valueOf(journal.getMapLatitude())).replace("longi_ID", String.valueOf(journal.getMapLongitude()));
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FeedUrl));
        activity.startActivity(myIntent);
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_journal, popup.getMenu());
        // The listener keeps the position from the time of the tap, and every menu action uses
        // that number.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Adapter position of the row whose overflow menu was opened; it goes into the dialogs'
         * arguments and indexes mJournals.
         */
        final int Position;

        public MyMenuItemClickListener(int position) {
            Position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for the three handled items so the menu treats the click as consumed.
            switch (menuItem.getItemId()) {
                case R.id.action_share: {
                    // Share opens the group choice; its result comes back through the target
                    // fragment to ShareDialogPositiveClick with this position, the share address
                    // from Config and the reaction type "Shared".
                    FragmentManager fm = ((JournalActivity) activity).getSupportFragmentManager();
                    ShareDialog ShareDialogFragment = new ShareDialog();
                    ShareDialogFragment = ShareDialog.newInstance(Position, Config.API_Share_Feed, "Shared");
                    ShareDialogFragment.setTargetFragment(fragment, 0);
                    ShareDialogFragment.show(fm, "fragment_add");
                    return true;
                }

                case R.id.action_delete: {
                    // Delete asks for confirmation first; only the positive button reaches
                    // DeleteFeed.
                    FragmentManager fm = ((JournalActivity) activity).getSupportFragmentManager();
                    ConfirmDialog ConfirmDialogFragment = new ConfirmDialog();
                    ConfirmDialogFragment = ConfirmDialog.newInstance(Position);
                    ConfirmDialogFragment.setTargetFragment(fragment, 0);
                    ConfirmDialogFragment.show(fm, "fragment_add");
                    return true;
                }
                case R.id.action_update: {
                    // Edit passes the feed as Gson JSON, and the result returns to the activity's
                    // onActivityResult with request code 200.
                    Intent intent = new Intent(activity.getApplicationContext(), EditFeedActivity.class);
                    intent.putExtra("Feed", new Gson().toJson(mJournals.get(Position)));
                    activity.startActivityForResult(intent, 200);
                    return true;
                }
                // Any other menu item falls through and returns false, leaving it unhandled.
                default:
            }
            return false;
        }
    }


    /**
     * Lists the sharing groups from the GroupOption array and sends the picked index back to the
     * adapter of its target fragment.
     */
    public static class ShareDialog extends DialogFragment {

        /**
         * Stores the position, address and reaction type in the arguments Bundle, because the
         * framework keeps a DialogFragment's arguments when it recreates the dialog and a
         * constructor would lose them.
         */
        public static ShareDialog newInstance(int Position, String Url, String ReactType) {
            ShareDialog ShareDialogFragment = new ShareDialog();
            Bundle args = new Bundle();
            args.putInt("position", Position);
            args.putString("url", Url);
            args.putString("reactType", ReactType);
            ShareDialogFragment.setArguments(args);
            return ShareDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final int position = getArguments().getInt("position");
            final String url = getArguments().getString("url");
            final String reactType = getArguments().getString("reactType");
            // The index of the picked GroupOption entry is passed on as which, and
            // ShareDialogPositiveClick turns it into a group id.
            builder.setItems(R.array.GroupOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only JournalFragment and CalenderFragment targets are handled; with any
                    // other target the pick does nothing.
                    if (getTargetFragment() instanceof JournalFragment) {
                        ((JournalFragment) getTargetFragment()).recyclerAdapter.ShareDialogPositiveClick(which, position, url, reactType);
                    } else if (getTargetFragment() instanceof CalenderFragment) {
                        ((CalenderFragment) getTargetFragment()).recyclerAdapter.ShareDialogPositiveClick(which, position, url, reactType);
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * The group ID sent to the server is the share option index plus one, except Everyone (index
     * 4), which is group 6. Index 0 gives 1.
     * Indices 1 and 2 fetch the friend and family list and end as 2 and 3 in
     * FriendFamilyDialogPositiveClick. Index 3 gives 4, whether or not the ethnicity dialog is
     * shown.
     */
    public void ShareDialogPositiveClick(int which, int position, String Url, String ReactType) {
        // Options 1 and 2 need the user's friend and family groups from the server first, so they
        // end here and continue in FriendFamilyDialogPositiveClick after the fetch and the second
        // dialog.
        if (which == 2 || which == 1) {
            getFriendFamilyPostingOption(String.valueOf(which), position);
        } else {
            // Option 3 asks for nationality or clan only when the user's nationality id equals
            // Global.Hmong and the user's clan id is positive; otherwise the share is sent
            // directly.
            if (which == 3 && (AppController.getInstance().getPrefManager().getUser().getNationalityID() == Global.Hmong && AppController.getInstance().getPrefManager().getUser().getClan().getID() > 0)) {
                FragmentManager fm = ((JournalActivity) activity).getSupportFragmentManager();
                EthnicityDialog EthnicityDialogFragment = new EthnicityDialog();
                EthnicityDialogFragment = EthnicityDialog.newInstance(position, Url, ReactType);
                EthnicityDialogFragment.setTargetFragment(fragment, 0);
                EthnicityDialogFragment.show(fm, "fragment_add");
            } else
                UpdateShare(position, Url, ReactType, which == 4 ? 6 : which + 1);
        }
    }

    /**
     * Offers two entries: the user's nationality name and the user's clan name followed by the
     * ClanName text.
     */
    public static class EthnicityDialog extends DialogFragment {

        public static EthnicityDialog newInstance(int Position, String Url, String ReactType) {
            EthnicityDialog EthnicityDialogFragment = new EthnicityDialog();
            Bundle args = new Bundle();
            args.putInt("position", Position);
            args.putString("url", Url);
            args.putString("reactType", ReactType);
            EthnicityDialogFragment.setArguments(args);
            return EthnicityDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads back the values stored by newInstance, so they survive the dialog being
            // recreated.
            final int position = getArguments().getInt("position");
            final String url = getArguments().getString("url");
            final String reactType = getArguments().getString("reactType");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] items = new String[2];
            items[0] = AppController.getInstance().getPrefManager().getUser().getNationalityName();
            items[1] = AppController.getInstance().getPrefManager().getUser().getClan().getName() + " " + getString(R.string.ClanName);
            // The picked index, 0 for nationality or 1 for clan, goes to
            // EthnicityDialogPositiveClick on the target fragment's adapter.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getTargetFragment() instanceof JournalFragment) {
                        ((JournalFragment) getTargetFragment()).recyclerAdapter.EthnicityDialogPositiveClick(which, position, url, reactType);
                    } else if (getTargetFragment() instanceof CalenderFragment) {
                        ((CalenderFragment) getTargetFragment()).recyclerAdapter.EthnicityDialogPositiveClick(which, position, url, reactType);
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Picking the clan stores the user's clan id on the feed and picking the nationality stores 0;
     * UpdateShare then sends that value as clan_id.
     */
    public void EthnicityDialogPositiveClick(int which, int position, String Url, String ReactType) {
        if (which == 1)
            mJournals.get(position).setClanID(AppController.getInstance().getPrefManager().getUser().getClan().getID());
        else
            mJournals.get(position).setClanID(0);
        UpdateShare(position, Url, ReactType, 4);
    }

    /**
     * Shows the friend and family groups fetched from the server as a list and returns the picked
     * index together with the share option type.
     */
    public static class FriendFamilyDialog extends DialogFragment {

        /**
         * Type is the original share option, 1 or 2, and friendFamilyOption holds the comma-joined
         * labels built from mFriendFamilyOption.
         */
        public static FriendFamilyDialog newInstance(int Type, int Position, String friendFamilyOption) {
            FriendFamilyDialog friendFamilyDialogFragment = new FriendFamilyDialog();
            Bundle args = new Bundle();
            args.putInt("Type", Type);
            args.putInt("Position", Position);
            args.putString("FriendFamilyOption", friendFamilyOption);
            friendFamilyDialogFragment.setArguments(args);
            return friendFamilyDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Type = getArguments().getInt("Type");
            final int Position = getArguments().getInt("Position");
            final String friendFamilyOption = getArguments().getString("FriendFamilyOption");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Splitting on commas restores one item per group in list order; String.split drops
            // the empty piece after the last comma, so the item count equals the group count.
            builder.setItems(friendFamilyOption.split(","), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getTargetFragment() instanceof JournalFragment) {
                        ((JournalFragment) getTargetFragment()).recyclerAdapter.FriendFamilyDialogPositiveClick(which, Position, Type);
                    } else if (getTargetFragment() instanceof CalenderFragment) {
                        ((CalenderFragment) getTargetFragment()).recyclerAdapter.FriendFamilyDialogPositiveClick(which, Position, Type);
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Posts the share option type and the user id to fetch the user's groups, then shows
     * FriendFamilyDialog. Nothing is shown when the reply has error true or fails to parse, and a
     * network error is ignored.
     */
    public void getFriendFamilyPostingOption(final String Type, final int position) {
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            boolean error = jObj.getBoolean("error");
                            // Check for error node in json
                            if (!error) {
                                // Clears the previous fetch's groups so indices from the new
                                // dialog match the new list only.
                                mFriendFamilyOption.clear();
                                JSONArray postsArray = jObj.getJSONArray("value");
                                for (int i = 0; i < postsArray.length(); i++) {
                                    JSONObject obj = postsArray.getJSONObject(i);
                                    FamilyGroups familyGroups = new FamilyGroups();
                                    familyGroups.setID(obj.getInt("ID"));
                                    // This local Type holds the server's label and hides the
                                    // method's Type parameter only inside the loop body.
                                    String Type = obj.getString("Type");
                                    boolean isAddToTop = false;
                                    // Known labels are matched ignoring case and replaced with
                                    // localized strings; unknown labels are shown as the server
                                    // sent them.
                                    if (Type.equalsIgnoreCase("my family")) {
                                        Type = activity.getResources().getString(R.string.MyFamily);
                                    } else if (Type.equalsIgnoreCase("my spouse family")) {
                                        Type = activity.getResources().getString(R.string.MySpouseFamily);
                                    } else if (Type.equalsIgnoreCase("relatives")) {
                                        Type = activity.getResources().getString(R.string.Relatives);
                                    } else if (Type.equalsIgnoreCase("friends")) {
                                        Type = activity.getResources().getString(R.string.AllFriend);
                                    } else if (Type.equalsIgnoreCase("close friends")) {
                                        Type = activity.getResources().getString(R.string.CloseFriends);
                                    } else if (Type.equalsIgnoreCase("followers")) {
                                        Type = activity.getResources().getString(R.string.Followers);
                                    } else if (Type.equalsIgnoreCase("all")) {
                                        Type = activity.getResources().getString(R.string.AllFamily);
                                        // The "all" group is placed at index 0 so it is always the
                                        // first dialog item, whatever position the server gave it.
                                        isAddToTop = true;
                                    }
                                    familyGroups.setType(Type);

                                    if (isAddToTop)
                                        mFriendFamilyOption.add(0, familyGroups);
                                    else
                                        mFriendFamilyOption.add(familyGroups);

                                }

                                FragmentManager fm = ((JournalActivity) activity).getSupportFragmentManager();
                                FriendFamilyDialog friendFamilyDialogFragment = new FriendFamilyDialog();
                                // Outside the loop Type is the method's parameter again, so share
                                // option "2" becomes the integer 2 in the dialog's arguments.
                                friendFamilyDialogFragment = FriendFamilyDialog.newInstance(Integer.parseInt(Type), position, BuildFriendFamilyOption());
                                friendFamilyDialogFragment.setTargetFragment(fragment, 0);
                                friendFamilyDialogFragment.show(fm, "fragment_add");
                            }

                        } catch (JSONException e) {
                            // JSON error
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
                HashMap<String, String> params = new HashMap<>();
                params.put("type", Type);
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }
        };
        // Timeout argument 0 ms, at most one retry and backoff multiplier 1; UpdateShare and
        // DeleteFeed use the same values.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The picked index reads mFriendFamilyOption, filled by the fetch that opened this dialog; the
     * group's id is stored on the feed and UpdateShare sends it as family_type.
     */
    public void FriendFamilyDialogPositiveClick(int which, int Position, int Type) {
        int selectedFriendFamilyID = mFriendFamilyOption.get(which).getID();
        mJournals.get(Position).setFamilyType(selectedFriendFamilyID);
        UpdateShare(Position, Config.API_Share_Feed, "Shared", Type + 1);
    }

    /**
     * Joins the group labels in list order, each followed by a comma: groups "A" and "B" give
     * "A,B,", which FriendFamilyDialog splits back into two items.
     */
    private String BuildFriendFamilyOption() {
        int length = mFriendFamilyOption.size();
        String Options = "";
        for (FamilyGroups op : mFriendFamilyOption) {
            Options += op.getType();
            if (length != 0)
                Options += ",";
        }
        return Options;
    }


    /**
     * Sends a share of the feed at position with the given group id. Address fields come from the
     * user's profile, replaced by the stored device location when sharing location is allowed for
     * the feed's group. The reply is parsed and nothing else is done with it, and a network error
     * is ignored.
     */
    private void UpdateShare(final int position, final String Url, final String ReactType, final int GroupID) {
        // Profile values are the defaults, sent when there is no stored location or location
        // sharing is off for this feed's group.
        String City = AppController.getInstance().getPrefManager().getUser().getCity();
        String State = AppController.getInstance().getPrefManager().getUser().getStates();
        String Country = AppController.getInstance().getPrefManager().getUser().getCountry();
        String PostCode = AppController.getInstance().getPrefManager().getUser().getZone();
        String CountryCode = AppController.getInstance().getPrefManager().getUser().getCountryCode();
        // The shared coordinates stay "0" unless location sharing applies.
        String Lat = "0";
        String Lot = "0";
        if (AppController.getInstance().getPrefManager().getLocation() != null) {
            UserLocation UserLoca = AppController.getInstance().getPrefManager().getLocation();
            // The sharing preference is looked up with the feed's group id as text, so each group
            // can allow or refuse sharing the location.
            boolean ShareLocation = AppController.getInstance().getPrefManager().getUseLocation(String.valueOf(mJournals.get(position).getGroupID()));
            if (ShareLocation) {
                Lat = String.valueOf(UserLoca.getLatitude());
                Lot = String.valueOf(UserLoca.getLongitude());

                // Only non-null location fields replace the profile ones; for example a location
                // with a city but no state sends that city with the profile's state.
                if (UserLoca.getCity() != null) {
                    City = UserLoca.getCity();
                }
                if (UserLoca.getState() != null) {
                    State = UserLoca.getState();
                }
                if (UserLoca.getCountry() != null) {
                    Country = UserLoca.getCountry();
                }
                if (UserLoca.getPostCode() != null) {
                    PostCode = UserLoca.getPostCode();
                }
                if (UserLoca.getCountryCode() != null) {
                    CountryCode = UserLoca.getCountryCode();
                }
            }
        }
        // Final copies let the anonymous request class read these values when Volley builds the
        // form later.
        final String sCity = City;
        final String sCountry = Country;
        final String sCountryCode = CountryCode;
        final String sLat = Lat;
        final String sLot = Lot;
        final String sPostCode = PostCode;
        final String sState = State;
        // Model
        String deviceModel = Build.MODEL;
        String sModel = deviceModel;
        // A model name longer than 20 characters is cut with substring(0, 19): a 25-character name
        // is sent as its first 19 characters, and a 20-character name is sent whole.
        if (!TextUtils.isEmpty(sModel) && sModel.length() > 20) {
            sModel = sModel.substring(0, 19);
        }
        String appVersion = "";
        // The app version comes from the package manager; if the package cannot be found it stays
        // an empty string.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The post coordinates use the stored location whenever it exists, whatever the location
        // sharing preference for the group; without one both are "0".
        UserLocation PostLocation = AppController.getInstance().getPrefManager().getLocation();
        String SPostLat = "0";
        String SPostLong = "0";
        if (PostLocation != null) {
            SPostLat = String.valueOf(PostLocation.getLatitude());
            SPostLong = String.valueOf(PostLocation.getLongitude());
        }
        final String sSPostLat = SPostLat;
        final String sSPostLong = SPostLong;
        final String sAppVersion = appVersion;
        final String sTrimmedModel = sModel;
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, Url, new com.android.volley.Response.Listener<String>() {

            @Override

            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    jObj.getBoolean("error");
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("comm_id", String.valueOf(mJournals.get(position).getID()));
                params.put("group_id", String.valueOf(GroupID));
                params.put("family_type", String.valueOf(mJournals.get(position).getFamilyType()));
                // The creation date is taken when Volley builds the form, not when UpdateShare was
                // called.
                params.put("created_date", AppUtility.ConvertDateToString(new Date()));
                params.put("lat", sLat);
                params.put("lot", sLot);
                params.put("city", sCity);
                params.put("state", sState);
                params.put("country", sCountry);
                params.put("postCode", sPostCode);
                params.put("country_code", sCountryCode);
                params.put("react_type", ReactType);
                params.put("clan_id", String.valueOf(mJournals.get(position).getClanID()));
                params.put("os_type", "Android");
                params.put("model", sTrimmedModel);
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("app_version", sAppVersion);
                params.put("post_lat", sSPostLat);
                params.put("post_lot", sSPostLong);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Posts a delete for the feed at Position and removes it from the list through the host
     * fragment once the server confirms.
     */
    private void DeleteFeed(final int Position) {
        // Holds the Feeds object itself so the reply can find the post again with indexOf, even if
        // rows were added or removed meanwhile; if it is gone by then, nothing is removed.
        final Feeds journal = mJournals.get(Position);
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.APP_FEED_DELETE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            boolean error = jObj.getBoolean("error");
                            // Check for error node in json
                            int current = mJournals.indexOf(journal);
                            if (!error && current >= 0) {
                                // The row is removed locally only after the server replies with
                                // error false, wherever the deleted post is by then. Replies that
                                // fail to parse leave the list unchanged; network errors show an error.
                                if (fragment instanceof JournalFragment) {
                                    ((JournalFragment) fragment).DeleteItem(current);
                                } else if (fragment instanceof CalenderFragment) {
                                    ((CalenderFragment) fragment).DeleteItem(current);
                                }

                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show a short error toast and leave the row in place.
                Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                // The server identifies the post by feed_id, the feed's own id, not by its
                // position in the list.
                params.put("feed_id", String.valueOf(journal.getID()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
                return headers;
            }
        };
        // Adding request to request queue
        int socketTimeout = 0;
        // Same retry settings as the other requests in this class.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Asks the user to confirm a delete; the row position rides in the arguments Bundle so it
     * survives the dialog being recreated.
     */
    public static class ConfirmDialog extends DialogFragment {

        public static ConfirmDialog newInstance(int Position) {
            ConfirmDialog confirmDialogFragment = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("Position", Position);
            confirmDialogFragment.setArguments(args);
            return confirmDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming calls DeleteFeed on the target fragment's adapter; only
                            // JournalFragment and CalenderFragment targets are handled.
                            if (getTargetFragment() instanceof JournalFragment) {
                                ((JournalFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position);
                            } else if (getTargetFragment() instanceof CalenderFragment) {
                                ((CalenderFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing more than close the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            return builder.create();
        }
    }

    /**
     * Shows all of a feed's files in a slideshow starting at index; a feed with no files shows
     * nothing.
     */
    private void ShowImageOnSlideShow(Feeds journal, int index) {

        if (journal.getFiles().size() > 0) {
            ArrayList<Feeds> feedArrayList = new ArrayList<>();
            // Each file is wrapped in its own Feeds with the owner's user id, so the slideshow
            // gets one single-file feed per page: three files give three entries.
            for (FeedFiles imageInfo : journal.getFiles()) {
                Feeds feed = new Feeds();
                feed.setUserID(journal.getUserID());
                feed.getFiles().add(imageInfo);
                feedArrayList.add(feed);
            }

            Bundle bundle = new Bundle();
            // The list goes to the dialog as Gson JSON together with the starting page.
            bundle.putString("feeds", new Gson().toJson(feedArrayList));
            bundle.putInt("position", index);

            FragmentTransaction ft = null;
            // The slideshow opens only when the host is a JournalActivity; under any other
            // activity the tap does nothing.
            if (activity instanceof JournalActivity) {
                ft = ((JournalActivity) activity).getSupportFragmentManager().beginTransaction();
            }
            if (ft != null) {
                SlideShowDialogFragment newFragment = SlideShowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

        }
    }

    /**
     * Opens the feed's web link in the app's own browser screen rather than an external app.
     */
    private void LaunchBrower(Feeds journal) {
        String FeedUrl = journal.getWebInfo().getLink();
        Intent intent = new Intent(activity, WebBrowserViewActivity.class);
        intent.putExtra("URL", FeedUrl);
        activity.startActivity(intent);
    }
}
