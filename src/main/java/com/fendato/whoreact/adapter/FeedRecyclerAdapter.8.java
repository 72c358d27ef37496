package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

/**
 * Adapter for the feed rows. MyViewHolder's constructor reads context, activity, myUser and mType,
 * so all four must be set before the first holder is created.
 */
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder>  {

    private Context context;
    private Activity activity;
    /**
     * Its getUserType() decides whether the profile image also reacts to a long press.
     */
    private Users myUser;

	/**
	 * Compared with "Profile" ignoring case, to decide whether the profile count fields are
	 * clickable.
	 */
	private String mType;

    /**
     * One holder class serves every row layout, including the ad rows. Any view that the inflated
     * layout lacks stays null, so every use below checks for null first. The class is an inner
     * class because it reads the adapter's fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView textViewThanks;
        public TextView textViewNoThank;
        public TextView textViewThank;
        public TextView textViewNoThanks;
        public TextView textViewShare;

        public TextView  textViewDescriptionMe;
        public TextView  textViewRelationship;
        public TextView  textViewRelationshipAnswer;

        public TextView  textViewExperience;
        public TextView  textViewExperienceAnswer;

        public TextView  textViewEducation;
        public TextView  textViewEducationAnswer;

        public View view2;

        public TextView textViewName;
        public TextView textViewTimestamp;
        public TextView textViewStatusMsg;
        public TextView textViewCategory;
        public CircleImageView profilePic;
        public ImageView feedImageView;
        public ImageView feedImageView2;
        public ImageView feedImageView3;
        public ImageView feedImageView4;
        public ImageView feedImageView5;
        public ImageView linkImageView;

        public LinearLayout linearLayoutThanks;
        public   ImageButton imageButtonThanks;
        public   LinearLayout linearLayoutNoThanks;
        public   ImageButton imageButtonNoThanks;
        public LinearLayout linearLayoutShare;
        public ImageButton imageButtonShare;
        public LinearLayout linearLayoutComment;
        public ImageButton imageButtonComment;
        public LinearLayout linearlayoutUserReact;
        public TextView textViewComment;
        public TextView textViewSharedUserName;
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

        public ImageView overflow;
        public TextView textViewLinkTittle;
        public TextView textViewLinkDescription;
        public LinearLayout gridGallery1;
        public  LinearLayout gridGallery2;
        public LinearLayout LinkDetail;
        public ImageView youTubeView;
        public RelativeLayout parentRelativeLayout;
        public ImageView youtubePlay;
        public TextView textViewImageCount1;
        public RelativeLayout parentRelativeVideo;
        public ImageView VideoPlayIcon;
        public ImageView VideoImage;
        public LinearLayout relLikeCommentButton;
        public TextView textViewLocationCity;
        public ImageView imageViewMap;
        public LinearLayout linearLayoutHeader;
        public LinearLayout linearLayoutWhiteSpace;
        public TextView textViewOnline;
        public LinearLayout linearLayoutSeem;
        public ImageButton imageButtonSeem;
        public TextView textViewSeem;
        LinearLayout linearLayoutFacebookAds;
        RelativeLayout adSpace;
        View mAdViewContainer;
        AdView mAdView;
        UnifiedNativeAdView adModView;
        TextView textViewProgress;
        public ProgressBar progressBar;
        ProgressBar progressBarBarStyle;
        TextView textViewProgress2;
        ImageView progressImagePreview;
        public ImageView ivVolumeControl;
        public FrameLayout frameLayout;


        public ImageView audioIcon;

        RelativeLayout relativeTextAndImage;
        View cellView;
        /**
         * Resolves every possible child view once per inflated row, then registers this holder as
         * the click listener for the views present in that layout.
         */
        public MyViewHolder(View cellview) {
            super(cellview);
            // The root view is kept because the individual lookups may all be null for some
            // layouts.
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
            // Two of these ids are also read above. R.id.textViewNoThanks is also textViewNoThanks
            // and R.id.textViewComments is also textViewComment, so each pair refers to one view,
            // and a change made through either field shows through the other.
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


            // Ad containers are looked up the same way as content views, so only rows whose layout
            // contains them get ads.
            linearLayoutFacebookAds = (LinearLayout)cellview.findViewById(R.id.linearLayoutFacebookAds);
            adSpace = (RelativeLayout) cellview.findViewById(R.id.ad_unit);

            mAdViewContainer = cellview.findViewById(R.id.adModView);

            // The view with id adModView is cast to RelativeLayout when the banner is added. Any
            // layout that uses that id must make it a RelativeLayout, or creating the holder
            // throws ClassCastException.
            if (mAdViewContainer != null) {

                // Banner as wide as the screen, 250dp high
                int screenWidthDp= activity.getResources().getConfiguration().screenWidthDp;
                // screenWidthDp and AdSize both count in dp. For example, a 411dp-wide screen
                // gives a 411 x 250 banner. The width is read once, when the holder is created.
                AdSize adSize = new AdSize(screenWidthDp, 250);
                // One AdView is built per holder, not per bind, so a recycled row keeps its
                // banner. AdView accepts size and unit id only once, before loading, which is why
                // both are set here.
                mAdView = new AdView(activity);

                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(context.getString(R.string.AdModBannerKey));

                ((RelativeLayout) mAdViewContainer).addView(mAdView);
            }

            // A layout that has media_view must also hold ad_media as a MediaView. Otherwise the
            // cast fails, or getMediaView below returns nothing to attach the listener to.
            adModView = (UnifiedNativeAdView) cellview.findViewById(R.id.media_view);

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

                // The ad's image is added into the media view after setup. Setting
                // adjustViewBounds on each added ImageView lets it keep its aspect ratio instead
                // of filling the view's bounds. Removals need no handling.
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

   

            // Every registered view sends its clicks to this holder's single onClick, which
            // receives the clicked view as its argument.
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

            // myUser is read for every layout that has imgViewProfileImage, so it must not be null
            // by then.
            if (imgViewUserProfile != null) {
                imgViewUserProfile .setOnClickListener(this);

                 // Long click on the profile image only for user type 2
                 if (myUser.getUserType() == 2) {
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

            // mType must not be null here. The match ignores case, so "profile" also enables these
            // listeners.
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


        /**
         * Every view registered in the constructor reports here, with the clicked view passed in
         * as v.
         */
        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    }

}
