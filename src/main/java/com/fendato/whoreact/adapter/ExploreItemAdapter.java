/*
 * Feeds a RecyclerView of explore posts, choosing an image, video or native-ad layout from each
 * item's numeric view-type string. Binding fills the poster's avatar with a border colored by a
 * thanks score, tints and shows the action buttons from the item's state and the fragment's
 * show-buttons flag, and loads media through a shared Glide RequestManager. Each holder routes all
 * its clicks through one onClick that resolves the adapter position, reads the item and hands the
 * work to the ExploreFragment, passing verticalPostion along. Saving an image runs on an AsyncTask
 * that keeps a progress dialog in an adapter field until the save returns.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.ExploreFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ExploreItem;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.TouchImageView;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;

public class ExploreItemAdapter extends RecyclerView.Adapter<ExploreItemAdapter.ExploreItemMyViewHolder> {
    private Activity activity;
    /**
     * Backing list read by position in getItemCount, getItemViewType, onBindViewHolder and
     * onClick; it is held by reference, so changes the caller makes show up after a notify call.
     */
    private ArrayList<ExploreItem> exploreItems;
    /**
     * Glide request manager tied to the activity, used for every load in binding; it stays null
     * when both activity and fragment are null.
     */
    private RequestManager glide;
    /**
     * Signed-in user read once at construction; its ID decides which buttons are grayed out or
     * ignored for the user's own posts.
     */
    private Users mUser;
    private ExploreFragment fragment;
    /**
     * Opaque position passed to every fragment callback alongside the row position, letting the
     * fragment tell which outer row this adapter belongs to.
     */
    private Integer verticalPostion;
    /**
     * Progress dialog for the most recent save, created in onPreExecute and dismissed in
     * onPostExecute of DownloadFilesTask.
     */
    private ProgressDialog dialog;

    /**
     * Keeps the default answer, false, so a view that still has transient state is dropped rather
     * than reused.
     */
    @Override
    public boolean onFailedToRecycleView(ExploreItemMyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public ExploreItemAdapter(Activity activity, ExploreFragment fragment, ArrayList<ExploreItem> exploreItems, int verticalPostion) {
        this.activity = activity;
        this.exploreItems = exploreItems;
        this.fragment = fragment;
        this.verticalPostion = verticalPostion;
        // The user is captured here, so a later change to the stored user is not seen until a new
        // adapter is built.
        mUser = AppController.getInstance().getPrefManager().getUser();
        if (fragment != null)
            glide = Glide.with(activity);
        else if (activity != null)
            glide = Glide.with(activity);
    }

    /**
     * Holds views for all three layouts; each lookup may return null because each layout holds
     * only some of these IDs, hence the null checks before wiring listeners.
     */
    public class ExploreItemMyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageButton imageButtonFollowing;
        public CircleImageView profilePic;
        public ImageButton imageButtonBookmark;
        public ImageButton imageButtonMutlipleView;
        public ImageButton imageButtonShare;
        public ImageButton imageButtonComment;
        public ImageButton imageButtonThanks;
        public FrameLayout frameLayout;
        public ImageView ivMediaCoverImage;
        public ImageView ivVolumeControl;
        public ProgressBar progressBar;
        public ImageView videoPlayIcon;
        private TouchImageView imageView;
        public ImageButton imageButtonFullVideo;
        public LinearLayout linearLayout;
        private View parent;
        private ImageView imageViewSave;
        private UnifiedNativeAdView adView;

        public ExploreItemMyViewHolder(View view) {
            super(view);
            // Kept so onBind can tag the row view with this holder.
            parent = itemView;

            imageView = view.findViewById(R.id.image_preview);
            imageViewSave = view.findViewById(R.id.imageViewSave);
            imageButtonFollowing = view.findViewById(R.id.imageButtonFollowing);
            profilePic = view.findViewById(R.id.profilePic);
            imageButtonBookmark = view.findViewById(R.id.imageButtonBookmark);
            imageButtonMutlipleView = view.findViewById(R.id.imageButtonView);
            imageButtonShare = view.findViewById(R.id.imageButtonShare);
            imageButtonComment = view.findViewById(R.id.imageButtonComment);
            imageButtonThanks = view.findViewById(R.id.imageButtonThank);
            frameLayout = view.findViewById(R.id.mediaContainer);
            ivMediaCoverImage = view.findViewById(R.id.ivMediaCoverImage);
            ivVolumeControl = view.findViewById(R.id.ivVolumeControl);
            progressBar = view.findViewById(R.id.progressBar);
            videoPlayIcon = view.findViewById(R.id.videoPlayIcon);
            imageButtonFullVideo = view.findViewById(R.id.imageButtonFullVideo);
            linearLayout = view.findViewById(R.id.InnerRelativeLayout);
            // Present only in the ad layout, so the ad wiring below runs only for ad rows.
            adView = view.findViewById(R.id.media_view);
            if (adView != null) {
                // custom ad components.
                adView.setHeadlineView(view.findViewById(R.id.ad_headline));
                adView.setBodyView(view.findViewById(R.id.ad_body));
                adView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
                adView.setIconView(view.findViewById(R.id.ad_icon));
                adView.setPriceView(view.findViewById(R.id.ad_price));
                adView.setStarRatingView(view.findViewById(R.id.ad_star));
                adView.setStoreView(view.findViewById(R.id.ad_store));
                adView.setAdvertiserView(view.findViewById(R.id.ad_advertise));
                // The MediaView will display a video asset if one is present in the ad, and the
                // first image asset otherwise.
                adView.setMediaView((MediaView) view.findViewById(R.id.ad_media));
                // Images that the MediaView adds as children get adjustViewBounds, so they keep
                // their aspect ratio inside the view.
                adView.getMediaView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                        }
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }
            // This holder is the single click listener; onClick tells the source apart by view ID.
            if (imageViewSave != null)
                imageViewSave.setOnClickListener(this);
            if (imageView != null)
                imageView.setOnClickListener(this);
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
            if (imageView != null) {
                // The touch handler lets a zoomable image keep pinch and pan gestures that the
                // scrolling parent would otherwise take.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    // make a stop in Scroll
                    public boolean onTouch(View v, MotionEvent event) {

                        if (fragment instanceof ExploreFragment) {
                            // Any touch on the image stops the fragment's auto scroll, whether or
                            // not the gesture is then kept.
                            fragment.stopAutoScroll();
                        }
                        // Precedence makes this two pointers or more, or else an image that can
                        // still scroll both left and right, that is, a zoomed image away from both
                        // edges.
                        if (event.getPointerCount() >= 2 || v.canScrollHorizontally(1) && v.canScrollHorizontally(-1)) { // multi-touch, or the image can scroll horizontally both ways
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    // Disallow RecyclerView to intercept touch events.
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    // Returning false leaves the event to the image's own touch
                                    // handling, so zoom and click still work.
                                    return false;

                                case MotionEvent.ACTION_UP:
                                    // Allow RecyclerView to intercept touch events.
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    // Giving interception back on release lets the next plain
                                    // swipe scroll the list again.
                                    return true;

                                case MotionEvent.ACTION_MOVE:
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    return false;

                                default:
                                    // Other actions such as pointer down are consumed here without
                                    // reaching the image's own handler.
                                    return true;
                            }
                        }
                        // Handle MotionEvent
                        return false;
                    }
                });
            }
        }

        /**
         * Called from SetupVideoItem so code that holds the row view can get back to its holder
         * with getTag.
         */
        void onBind() {
            parent.setTag(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION, -1, while the row is being removed or
            // rebound, and may run past the list after it shrinks; both cases are dropped below.
            int position = this.getAdapterPosition();
            if (position >= exploreItems.size() || position < 0) {
                return;
            }
            ExploreItem selectedExploreItem = exploreItems.get(position);
            switch (v.getId()) {
                case R.id.ivMediaCoverImage:
                    videoPlayIcon.setVisibility(View.GONE);
                    // Hides the play icon first and then asks the fragment to play at
                    // verticalPostion, not at the row position.
                    fragment.Play(verticalPostion);
                    break;
                case R.id.image_preview:

                    // Tapping the image toggles the fragment-wide button flag;
                    // notifyDataSetChanged rebinds every row so hideShowMenu applies the new flag
                    // everywhere, not only on this row.
                    fragment.setShowFeatureButtonOnTopImageView(!fragment.isShowFeatureButtonOnTopImageView());
                    ExploreItemAdapter.this.notifyDataSetChanged();
                    break;
                case R.id.imageButtonView:
                    fragment.MultipleViewClick(verticalPostion);
                    break;
                case R.id.profilePic:
                    fragment.ProfileClick();
                    break;
                case R.id.imageButtonThank:
                    Users users1 = selectedExploreItem.getUsers();
                    // Thanks, follow and bookmark do nothing on the user's own posts, matching the
                    // dark gray tint set in SetupMenu.
                    if (mUser.getUserID() != users1.getUserID()) {
                        fragment.ThankClick(selectedExploreItem, verticalPostion, position, ExploreItemAdapter.this, imageButtonThanks);
                    }
                    break;
                case R.id.imageButtonShare:
                    // Family-group posts are not shared; SetupMenu grays their share button.
                    if (selectedExploreItem.getGroupId() != Global.Family)
                        fragment.ShareClick(selectedExploreItem);
                    break;
                case R.id.imageButtonComment:
                    fragment.CommentClick(selectedExploreItem);
                    break;
                case R.id.imageButtonFollowing:
                    Users users = selectedExploreItem.getUsers();
                    if (mUser.getUserID() != users.getUserID()) {
                        fragment.FollowingClick(selectedExploreItem);
                    }
                    break;
                case R.id.imageButtonBookmark:
                    Users users2 = selectedExploreItem.getUsers();
                    if (mUser.getUserID() != users2.getUserID()) {
                        fragment.BookmarkClick(selectedExploreItem, verticalPostion, position, ExploreItemAdapter.this, imageButtonBookmark);
                    }

                    break;
                case R.id.imageButtonFullVideo:
                    fragment.ShowFullScreenVideo(selectedExploreItem);
                    break;
                case R.id.imageViewSave:
                    // The same size-marker removal as SetupImageItem, so the saved file is the one
                    // shown, e.g. a path ending img300X300.jpg becomes img.jpg.
                    String urlPath = selectedExploreItem.getFiles().getFilePath();
                    String _300X300 = "300X300.";
                    if (urlPath.contains(_300X300)) {
                        urlPath = urlPath.replace(_300X300, ".");
                    }
                    new DownloadFilesTask(urlPath).execute();
                    break;

            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item, ad rows included, since ads live in the same list.
        return exploreItems.size();
    }

    @Override
    public ExploreItemMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // View types 1 and 4 share the image layout, 2 uses the video layout, and any other value
        // gets the native-ad layout.
        if (viewType == 1 || viewType == 4) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_expore_item, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_video_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_explore_google_ads, parent, false);
        }

        return new ExploreItemMyViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        ExploreItem exploreItem = exploreItems.get(position);
        // The model keeps the view type as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(exploreItem.getViewType());
    }

    /**
     * Clearing Glide on recycle cancels loads still pending for the old row, so a late image
     * cannot land in the holder after it is bound to another item.
     */
    @Override
    public void onViewRecycled(ExploreItemMyViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null) {
            if (holder.ivMediaCoverImage != null) {
                Glide.clear(holder.ivMediaCoverImage);
            }
            if (holder.imageView != null) {
                Glide.clear(holder.imageView);
            }
            if (holder.profilePic != null) {
                Glide.clear(holder.profilePic);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ExploreItemMyViewHolder holder, final int position) {
        ExploreItem exploreItem = exploreItems.get(position);
        // Only types 1, 2 and 4 are content rows; every other type is bound as a native ad,
        // matching the layout choice in onCreateViewHolder.
        if (exploreItem.getViewType().equalsIgnoreCase("1") || exploreItem.getViewType().equalsIgnoreCase("2") || exploreItem.getViewType().equalsIgnoreCase("4")) {
            SetUpUserProfile(holder, exploreItem);
            SetupMenu(holder, exploreItem, position);
            // The file type, not the view type, picks image or video setup; file types 1 and 4 are
            // images and anything else is treated as video.
            if (exploreItem.getFiles().getType().equalsIgnoreCase("1")|| exploreItem.getFiles().getType().equalsIgnoreCase("4")) {

                SetupImageItem(holder, exploreItem, position);
            } else {
                // The play icon is reset to hidden on each bind because holders are reused, then
                // shown only while the fragment is scrolling to a position.
                if (holder.videoPlayIcon != null)
                    holder.videoPlayIcon.setVisibility(View.GONE);
                if (fragment != null && fragment.isScrollingToPosition()) {
                    if (holder.videoPlayIcon != null)
                        holder.videoPlayIcon.setVisibility(View.VISIBLE);
                }
                SetupVideoItem(holder, exploreItem, position);
            }
            // Runs last so the fragment-wide flag can hide buttons that the steps above just made
            // visible.
            hideShowMenu(holder);
        } else {
            AppUtility.populateNativeAdView(exploreItem.getAds(), holder.adView);
        }
    }

    /**
     * Returns a 0 to 100 share of thanks among thanks plus no-thanks, e.g. 30 thanks and 10
     * no-thanks gives 30 / 40 = 0.75, so 75; with no no-thanks it returns 100 whatever the thanks
     * count.
     */
    private double calculateScore(Users users) {
        double x1 = 0;
        int thanks1 = users.getNoThanks();
        double x2 = 100;
        if (thanks1 > 0) {
            x1 = users.getThanks();
            x2 = (double) users.getNoThanks() + (double) users.getThanks();
            double x = x1 / x2;
            // A ratio of 1 or more is capped at 100, which covers a negative thanks count pushing
            // the sum below the thanks value.
            if (x >= 1.0) {
                x = 100;
            } else {
                x = 100 * (x1 / x2);
            }
            return x;
        } else {
            return x2;
        }
    }

    private void SetUpUserProfile(ExploreItemMyViewHolder holder, ExploreItem exploreItem) {
        Users users = exploreItem.getUsers();
        // Draw border ring based on user thanks rating
        double thanks;
        thanks = calculateScore(users);
        // Thresholds are tested from highest band down, so the first one met sets the color, and a
        // score under all three gives red.
        if (thanks >= Global.intGreen) {
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.green));
        } else if (thanks >= Global.intYellow) {
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
        } else if (thanks >= Global.intOrange) {
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
        } else {
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.red));
        }
        // profile image URI
        if (users.getProfileImage() != null && !users.getProfileImage().trim().isEmpty()) {

            glide.load(users.getProfileImage())
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);
        } else if (!"".equals(users.getFacebookUserID())) {
            // The Facebook user ID is substituted for the _UserID_ placeholder in the configured
            // URL template.
            String facebookImagePath = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", users.getFacebookUserID());

            glide.load(facebookImagePath)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);
        } else {
            // A resource is set directly because the holder may still show a previous row's
            // avatar.
            holder.profilePic.setImageResource(R.drawable.baseline_perm_identity_white_24);
        }
    }

    private void SetupVideoItem(ExploreItemMyViewHolder holder, ExploreItem exploreItem, int position) {
        holder.onBind();
        // The cover image is found by swapping the playlist suffix for the first frame's name,
        // e.g. clip.m3u8 becomes clip-00001.jpg.
        String thumbnailPath = exploreItem.getFiles().getFilePath().replace(".m3u8", "-00001.jpg");
        glide.load(thumbnailPath)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.ivMediaCoverImage);
        // The video overlay stays hidden unless the fragment is scrolling to a position, in which
        // case overlay and cover are shown.
        holder.linearLayout.setVisibility(View.GONE);
        if (fragment != null && fragment.isScrollingToPosition()) {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.ivMediaCoverImage.setVisibility(View.VISIBLE);
        }
    }

    private void SetupMenu(ExploreItemMyViewHolder holder, ExploreItem exploreItem, int position) {
        Users users = exploreItem.getUsers();
        // All three tints are reset to white first because a reused holder keeps the previous
        // row's colors.
        holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        holder.imageButtonBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        holder.imageButtonShare.setColorFilter(ContextCompat.getColor(activity, R.color.white));
        // Dark gray on the user's own post marks thanks and bookmark as unavailable, matching the
        // checks in onClick.
        if (mUser.getUserID() == users.getUserID()) {
            holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.ColorDarkGray));
            holder.imageButtonBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.ColorDarkGray));
        }
        if (exploreItem.getGroupId() == Global.Family) {
            holder.imageButtonShare.setColorFilter(ContextCompat.getColor(activity, R.color.ColorDarkGray));
        }

        // Green is applied last, so a thanked or bookmarked post shows green even when an earlier
        // rule grayed the button.
        if (exploreItem.getUseThanks() > 0) {
            holder.imageButtonThanks.setColorFilter(ContextCompat.getColor(activity, R.color.green));
        }
        if (exploreItem.isBookmark()) {
            holder.imageButtonBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.green));
        }
    }

    private void SetupImageItem(ExploreItemMyViewHolder holder, ExploreItem exploreItem, int position) {
        String imagePath = exploreItem.getFiles().getFilePath();
        String _300X300 = "300X300.";
        // Drops the 300X300 size marker to load the full image, e.g. photo300X300.png becomes
        // photo.png; paths without it load as is.
        if (imagePath.contains(_300X300)) {
            imagePath = imagePath.replace(_300X300, ".");
        }
        // Type 4 images cache the source data on disk, while other images cache the resized
        // result, as DiskCacheStrategy.SOURCE and RESULT do in Glide.
        if(exploreItem.getFiles().getType().equalsIgnoreCase("4")){
        glide.load(imagePath)
                .thumbnail(0.5f)
                .placeholder(R.drawable.ic_perm_identity_black_48dp)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imageView);
        }else{
            glide.load(imagePath)
                .thumbnail(0.5f)
                .placeholder(R.drawable.ic_perm_identity_black_48dp)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imageView);}
        let:
        {
            // The save button starts hidden and is shown for the user's own posts or for
            // Ethnicity, Everyone or Community posts.
            holder.imageViewSave.setVisibility(View.GONE);
            // The signed-in user is read again here rather than from mUser.
            if (exploreItem.getUsers() != null && exploreItem.getUsers().getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
                holder.imageViewSave.setVisibility(View.VISIBLE);
                // Breaking out of the labeled block skips the group check once the post is known
                // to be the user's own.
                break let;
            }
            if (exploreItem.getGroupId() == Global.Ethnicity || exploreItem.getGroupId() == Global.Everyone || exploreItem.getGroupId() == Global.Community) {
                holder.imageViewSave.setVisibility(View.VISIBLE);
            }
        }

        // The follow button shows only when the poster's follower count is zero or less and the
        // post is not the user's own.
        holder.imageButtonFollowing.setVisibility(View.VISIBLE);
        if (exploreItem.getUsers() != null && (exploreItem.getUsers().getFollowers() > 0 || exploreItem.getUsers().getUserID() == mUser.getUserID()))
            holder.imageButtonFollowing.setVisibility(View.GONE);
    }

    /**
     * Makes the main buttons visible, then hides every one of them, plus save and follow, when the
     * fragment's flag is off; when the flag is on, save and follow keep what the setup steps
     * chose.
     */
    private void hideShowMenu(ExploreItemMyViewHolder holder) {
        holder.imageButtonBookmark.setVisibility(View.VISIBLE);
        holder.imageButtonComment.setVisibility(View.VISIBLE);
        holder.imageButtonShare.setVisibility(View.VISIBLE);
        holder.imageButtonThanks.setVisibility(View.VISIBLE);
        holder.profilePic.setVisibility(View.VISIBLE);
        holder.imageButtonMutlipleView.setVisibility(View.VISIBLE);

        if (!fragment.isShowFeatureButtonOnTopImageView()) {
            holder.imageViewSave.setVisibility(View.GONE);
            holder.imageButtonBookmark.setVisibility(View.GONE);
            holder.imageButtonComment.setVisibility(View.GONE);
            holder.imageButtonShare.setVisibility(View.GONE);
            holder.imageButtonThanks.setVisibility(View.GONE);
            holder.profilePic.setVisibility(View.GONE);
            holder.imageButtonMutlipleView.setVisibility(View.GONE);
            holder.imageButtonFollowing.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the full-size image off the main thread while a cancellable progress dialog is shown.
     */
    private class DownloadFilesTask extends AsyncTask<String, String, String> {
        private String filePath;

        public DownloadFilesTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the background work, so the dialog is shown before
            // saving starts.
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.PleaseWait));
            dialog.setIndeterminate(false);
            // Back press can close the dialog, but a touch outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Uses the path given to the constructor and ignores the execute arguments; the null
            // result is not read.
            AppUtility.saveFileToPhone(filePath, activity);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the main thread after the save returns and dismisses whatever dialog the
            // field holds at that moment.
            dialog.dismiss();
        }
    }
}
