/*
 * Feeds a RecyclerView of explore posts in which each row shows the first ExploreItem of an
 * Explore, in one of three layouts: a thumbnail when multiple-view mode is on, a full video card,
 * or a native ad. getItemViewType picks the layout from the item's view-type string,
 * onCreateViewHolder inflates it, and onBindViewHolder fills it through the Setup helpers using
 * one shared Glide RequestManager. Clicks are handled in the holder, which looks up the current
 * row and passes the action to the owning ExploreVideoFragment. The signed-in user, read once in
 * the constructor, decides which actions are greyed out and ignored on that user's own posts.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.ExploreVideoFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Explore;
import com.fendato.whoreact.model.ExploreItem;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;

public class ExploreVideoAdapter extends RecyclerView.Adapter<ExploreVideoAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<Explore> exploreItems;
    /**
     * When true, every row is reported as view type 0 and bound as a thumbnail only; set through
     * setUpViewType.
     */
    private boolean IsMultipleView = false;
    private Fragment fragment;
    /**
     * Signed-in user, read from preferences once at construction and compared by user ID against
     * each post's author.
     */
    private Users mUser;
    /**
     * Shared image loader for every cover, thumbnail and profile picture this adapter binds.
     */
    private RequestManager glide;
    private ProgressDialog dialog;

    public ExploreVideoAdapter(Activity activity, Fragment mFragment, ArrayList<Explore> exploreItems) {
        this.activity = activity;
        this.exploreItems = exploreItems;
        this.fragment = mFragment;

        this.mUser = AppController.getInstance().getPrefManager().getUser();

        // Both branches build the loader from the activity; with neither a fragment nor an
        // activity it stays null.
        if (this.fragment != null) {
            glide = Glide.with(activity);
        } else if (this.activity != null) {
            glide = Glide.with(this.activity);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // In multiple-view mode every row uses layout 0, whatever the item's own type.
        if (IsMultipleView) {
            return 0;
        }
        // Each Explore must hold at least one ExploreItem, and its view type must be a numeric
        // string, or get(0) or parseInt throws; for example "2" selects the video card and "3" the
        // ad layout.
        ExploreItem exploreItem = exploreItems.get(position).getExploreItems().get(0);

        return Integer.parseInt(exploreItem.getViewType());
    }

    @Override
    public int getItemCount() {
        return exploreItems.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View holder;
        MyViewHolder myViewHolder = null;
        // Type 0 inflates the thumbnail layout and 2 the video card; every other value, 3
        // included, falls through to the native ad layout.
        if (viewType == 0) //Multiple View
            holder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.explore_video_multiple_view, viewGroup, false);
        else if (viewType == 2)
            holder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.explore_video_item, viewGroup, false);
        else//Google Ads
            holder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.content_explore_google_ads, viewGroup, false);

        myViewHolder = new MyViewHolder(holder);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Only the first ExploreItem of each Explore is ever shown.
        ExploreItem exploreItem = exploreItems.get(position).getExploreItems().get(0);

        if (IsMultipleView) {
            setupMultipleVideoView(holder, exploreItem);

        } else {
            // Tests the same view-type string that getItemViewType parsed, so "3" rows were
            // inflated with the ad layout and have adView set.
            if (exploreItem.getViewType().equalsIgnoreCase("3")) {

                AppUtility.populateNativeAdView(exploreItem.getAds(), holder.adView);

            } else {
                // Profile and menu are set on every bind because holders are recycled and would
                // otherwise keep the previous post's colours and visibility.
                SetUpUserProfile(holder, exploreItem);
                SetupMenu(holder, exploreItem);

                //Setup Video Item
                holder.videoPlayIcon.setVisibility(View.GONE);
                // The play icon was hidden just above; the click handlers hide it as well before
                // asking the fragment to play.
                SetupVideoItem(holder, exploreItem);
            }
        }
    }

    private void setupMultipleVideoView(MyViewHolder holder, ExploreItem exploreItem) {
        // Derives a still frame from the stream path by swapping the playlist extension, so
        // "clip.m3u8" becomes "clip-00001.jpg"; a path without ".m3u8" is loaded unchanged.
        String imageURL = exploreItem.getFiles().getFilePath().replace(".m3u8", "-00001.jpg");

        // The half-size thumbnail request shows first while the full image loads;
        // DiskCacheStrategy.RESULT caches the transformed image.
        glide.load(imageURL)
                .thumbnail(0.5f)
                .crossFade()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imageViewMulitpleView);
    }

    /**
     * Colours the action buttons in layers: all reset to white, then grey for actions that are not
     * allowed, then green for actions already taken.
     */
    private void SetupMenu(MyViewHolder holder, ExploreItem exploreItem) {
        Users user = exploreItem.getUsers();

        holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        holder.imageButtonBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        holder.imageButtonShare.setColorFilter(ContextCompat.getColor(activity, R.color.white));

        // Own posts get grey thank and bookmark buttons, matching onClick, which ignores those
        // taps when the author is the signed-in user.
        if (mUser.getUserID() == user.getUserID()) {
            holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.ColorDarkGray));
            holder.imageButtonBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.ColorDarkGray));
        }

        //Handle Family Messages
        if (exploreItem.getGroupId() == Global.Family) {
            // Family-group posts cannot be shared; onClick also skips ShareClick for them.
            holder.imageButtonShare.setColorFilter(ContextCompat.getColor(activity, R.color.ColorDarkGray));
        }

        //Change Thank Color
        if (exploreItem.getUseThanks() > 0) {
            // Green is applied after grey, so a thanked or bookmarked state overrides the greyed
            // look.
            holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.green));
        }

        // Change Bookmark Color
        if (exploreItem.isBookmark()) {
            holder.imageButtonBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.green));
        }

        // Reset to visible first so a recycled holder does not stay hidden; then hidden when the
        // author's followers value is above zero or the author is the signed-in user.
        holder.imageButtonFollowing.setVisibility(View.VISIBLE);

        if (exploreItem.getUsers() != null)
            if (exploreItem.getUsers().getFollowers() > 0 || exploreItem.getUsers().getUserID() == mUser.getUserID())
                holder.imageButtonFollowing.setVisibility(View.GONE);

    }

    /**
     * Sets the author's avatar and a border colour from the share of thanks: the percent is tested
     * against Global.intGreen, intYellow and intOrange in that order, the first one reached picks
     * green, warning or orange, and anything lower is red.
     */
    private void SetUpUserProfile(MyViewHolder holder, ExploreItem exploreItem) {

        Users users = exploreItem.getUsers();

        //Setup User Thanks Percent
        double percent = 100;
        // Percent of thanks among all ratings, left at 100 when the author has no no-thanks; for
        // example 3 thanks and 1 no-thanks gives 3 / 4 = 0.75, so 75.
        if (users.getNoThanks() > 0) {
            double nt = users.getNoThanks();
            double t = users.getThanks();
            double tNoThanks = (t / (nt + t));
            // A ratio of 1 or more is held at 100.
            if (tNoThanks >= 1) //Cap at 100 percent
                percent = 100;
            else
                percent = 100 * tNoThanks;
        }

        //Setup Border Color
        if (percent >= Global.intGreen)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.green));
        else if (percent >= Global.intYellow)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
        else if (percent >= Global.intOrange)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
        else
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.red));


        // Picture source in priority order: the stored profile image if not blank, else a Facebook
        // avatar URL when the Facebook user ID is not the empty string, else a default icon.
        if (users.getProfileImage() != null && !users.getProfileImage().trim().isEmpty()) {
            glide.load(users.getProfileImage())
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);
        } else if (!"".equals(users.getFacebookUserID())) {
            // Puts the user ID into the "_UserID_" placeholder of the Facebook profile-image URL
            // template.
            String profilePic = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", users.getFacebookUserID());

            glide.load(profilePic)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);

        } else {
            // Set explicitly so a recycled view drops the previous author's picture.
            holder.profilePic.setImageResource(R.drawable.baseline_perm_identity_white_24);
        }
    }

    /**
     * Tags the row, loads the cover image, and shows the inner layout only while the owning
     * ExploreVideoFragment reports that it is scrolling to a position.
     */
    private void SetupVideoItem(final MyViewHolder holder, ExploreItem exploreItem) {
        //Setup Video
        holder.onBind();

        //Load Image Cover
        if (exploreItem.getFiles().getType().equalsIgnoreCase("2")) {
            // Stream files (type "2") use the same derived "-00001.jpg" frame as thumbnail mode;
            // other types load the file's stored thumbnail URL.
            String imageURL = exploreItem.getFiles().getFilePath().replace(".m3u8", "-00001.jpg");

            glide.load(imageURL)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.ivMediaCoverImage);
        } else {
            glide.load(exploreItem.getFiles().getThumbnail())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.ivMediaCoverImage);
        }

        // Hidden by default on each bind; only the scroll check below can show it again.
        holder.linearLayout.setVisibility(View.GONE);

        if (fragment != null)
            if (fragment instanceof ExploreVideoFragment) {
                ExploreVideoFragment exploreVideoFragment = (ExploreVideoFragment) fragment;
                if (exploreVideoFragment.isScrollingToPosition())
                    holder.linearLayout.setVisibility(View.VISIBLE);

                // Only this fragment type makes the cover visible here; with any other fragment
                // its visibility stays as the holder had it.
                holder.ivMediaCoverImage.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Holds the views of all three layouts; a lookup for a view that is absent from the inflated
     * layout returns null, so setup and listener registration check each one.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView imageView, imageViewMulitpleView;
        private boolean IsMultipleView = false;
        /**
         * Same object as itemView, captured at construction; onBind tags it with this holder.
         */
        private View parent = this.itemView;

        public CircleImageView profilePic;
        public ImageButton imageButtonBookmark, imageButtonMutlipleView, imageButtonShare,imageButtonComment, imageButtonThanks, imageButtonFollowing;

        public ImageView ivMediaCoverImage, ivVolumeControl;
        public MediaRouteButton mediaRouteButton;
        public ImageView videoPlayIcon;
        public FrameLayout frameLayout;
        public ProgressBar progressBar;
        public ImageView videoPlayIconMulitpleView;
        public ImageButton imageButtonFullVideo;
        public LinearLayout linearLayout;
        private UnifiedNativeAdView adView;


        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            imageViewMulitpleView = (ImageView) itemView.findViewById(R.id.imageViewMultipleView);
            profilePic = (CircleImageView) itemView.findViewById(R.id.profilePic);
            imageButtonBookmark = (ImageButton) itemView.findViewById(R.id.imageButtonBookmark);
            imageButtonMutlipleView = (ImageButton) itemView.findViewById(R.id.imageButtonView);
            imageButtonShare = (ImageButton) itemView.findViewById(R.id.imageButtonShare);
            imageButtonComment = (ImageButton) itemView.findViewById(R.id.imageButtonComment);
            imageButtonThanks = (ImageButton) itemView.findViewById(R.id.imageButtonThank);
            imageButtonFollowing = (ImageButton) itemView.findViewById(R.id.imageButtonFollowing);
            mediaRouteButton = (MediaRouteButton) itemView.findViewById(R.id.media_route_button);
            // Lets the Cast framework drive this row's route button.
            CastButtonFactory.setUpMediaRouteButton(activity, mediaRouteButton);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.mediaContainer);
            ivMediaCoverImage = (ImageView) itemView.findViewById(R.id.ivMediaCoverImage);
            ivVolumeControl = (ImageView) itemView.findViewById(R.id.ivVolumeControl);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            videoPlayIcon = (ImageView) itemView.findViewById(R.id.videoPlayIcon);
            videoPlayIconMulitpleView = (ImageView) itemView.findViewById(R.id.videoPlayIconMultipleView);
            imageButtonFullVideo = (ImageButton) itemView.findViewById(R.id.imageButtonFullVideo);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.InnerRelativeLayout);
            // Non-null only in the ad layout; the ad subviews are registered with it so the native
            // ad's assets are placed in them.
            adView = itemView.findViewById(R.id.media_view);

            if (adView != null) {
                adView.setHeadlineView(itemView.findViewById(R.id.ad_headline));
                adView.setBodyView(itemView.findViewById(R.id.ad_body));
                adView.setCallToActionView(itemView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(itemView.findViewById(R.id.ad_icon));
                adView.setPriceView(itemView.findViewById(R.id.ad_price));
                adView.setStarRatingView(itemView.findViewById(R.id.ad_star));
                adView.setStoreView(itemView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(itemView.findViewById(R.id.ad_advertise));

                MediaView mediaView = itemView.findViewById(R.id.ad_media);
                adView.setMediaView(mediaView);
                // Images that the media view adds as children get adjustViewBounds, so they scale
                // while keeping their aspect ratio.
                adView.getMediaView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView){
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
            }

            // The holder is the single click listener for every view present, and onClick tells
            // them apart by view ID.
            if (imageView != null)
                imageView.setOnClickListener(this);

            if (imageViewMulitpleView != null)
                imageViewMulitpleView.setOnClickListener(this);

            if (videoPlayIcon != null)
                videoPlayIcon.setOnClickListener(this);

            if (videoPlayIconMulitpleView != null)
                videoPlayIconMulitpleView.setOnClickListener(this);

            if (imageButtonFullVideo != null)
                imageButtonFullVideo.setOnClickListener(this);

            if (ivMediaCoverImage != null)
                ivMediaCoverImage.setOnClickListener(this);

            if (profilePic != null)
                profilePic.setOnClickListener(this);

            if (imageButtonThanks != null)
                imageButtonThanks.setOnClickListener(this);

            if (imageButtonShare != null)
                imageButtonShare.setOnClickListener(this);

            if (imageButtonComment != null)
                imageButtonComment.setOnClickListener(this);

            if (imageButtonBookmark != null)
                imageButtonBookmark.setOnClickListener(this);

            if (imageButtonMutlipleView != null)
                imageButtonMutlipleView.setOnClickListener(this);

            if (imageButtonFollowing != null)
                imageButtonFollowing.setOnClickListener(this);
        }

        public void setUpViewType(boolean IsMultipleView) {
            this.IsMultipleView = IsMultipleView;
        }

        /**
         * Sets itemView's tag to this holder so code that has only the row's view can get the
         * holder back through getTag.
         */
        void onBind() {
            parent.setTag(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than bind time, so it follows insertions
            // and removals; NO_POSITION (-1) and positions past a shrunk list are dropped.
            int position = this.getAdapterPosition();

            if (position >= exploreItems.size() || position < 0) return;

            Explore explore = exploreItems.get(position);

            ExploreItem exploreItem = explore.getExploreItems().get(0);

            // Every action goes to the owning fragment, which must be a non-null
            // ExploreVideoFragment for the cast and the calls below to work.
            ExploreVideoFragment fragment = (ExploreVideoFragment) ExploreVideoAdapter.this.fragment;

            switch (v.getId()) {
                case R.id.imageViewMultipleView:
                case R.id.videoPlayIconMultipleView:
                    fragment.MultipleImageViewClick(position);
                    break;

                case R.id.imageView:
                case R.id.videoPlayIcon:
                    // Hides the overlay icon before playback starts; the cover-image case below
                    // does the same.
                    videoPlayIcon.setVisibility(View.GONE);
                    fragment.Play();
                    break;

                case R.id.imageButtonView:
                    fragment.MultipleViewClick(position);
                    break;

                case R.id.imageButtonFullVideo:
                    fragment.ShowFullScreenVideo(exploreItem);
                    break;

                case R.id.profilePic:
                    fragment.ProfileClick();
                    break;

                case R.id.imageButtonThank:
                    // Own posts cannot be thanked or bookmarked; these guards match the grey
                    // colouring set in SetupMenu.
                    Users user = exploreItem.getUsers();
                    if (mUser.getUserID() != user.getUserID())
                        fragment.ThankClick(exploreItem, imageButtonThanks);
                    break;

                case R.id.imageButtonShare:
                    if (exploreItem.getGroupId() != Global.Family)
                        fragment.ShareClick(exploreItem);
                    break;
                case R.id.imageButtonComment:
                    fragment.CommentClick(exploreItem);
                    break;

                case R.id.imageButtonBookmark:
                    Users bookmarkUser = exploreItem.getUsers();
                    if (mUser.getUserID() != bookmarkUser.getUserID())
                        fragment.BookmarkClick(exploreItem, imageButtonBookmark);
                    break;

                case R.id.ivMediaCoverImage:
                    videoPlayIcon.setVisibility(View.GONE);
                    fragment.Play();
                    break;

                case R.id.imageButtonFollowing:
                    Users mediaButtonFollowing = exploreItem.getUsers();
                    if (mUser.getUserID() != mediaButtonFollowing.getUserID()) {
                        // Hidden at once, before the fragment handles the follow, so this row
                        // offers no second tap; taps on own posts are ignored.
                        imageButtonFollowing.setVisibility(View.GONE);
                        fragment.FollowingClick(exploreItem);
                    }

                    break;
            }
        }
    }

    /**
     * Switches every row to thumbnail mode or back; rows already on screen keep their layout until
     * the list is notified of a change and rebinds them.
     */
    public void setUpViewType(boolean IsMultipleView) {
        this.IsMultipleView = IsMultipleView;
    }
}
