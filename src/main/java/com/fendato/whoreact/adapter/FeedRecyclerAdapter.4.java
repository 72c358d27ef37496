package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.NetworkConnection;
import com.fendato.whoreact.model.Users;
import java.util.List;

/**
 * Binds Feeds items to rows. Special item types are drawn by their own section methods, and posts
 * use the full binding in onBindViewHolder.
 */
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {

    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private Context context;
    private List<Feeds> feedItems;
    private Fragment mFragment;
    private Users myUser;
    private String mType;
    private RequestManager glide;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The image loader is fetched again if the field was cleared.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final Feeds item = feedItems.get(position);


        // Item types 5, 4, 1 and 2 are drawn by their own section methods and return early, so
        // none of the post binding below runs for them. Type 3 falls through as a post but without
        // the like/comment bar or overflow menu.
        if (item.getFeedItemType() == 5) {
            FeedPostingSection(holder, position);
            return;
        } else if (item.getFeedItemType() == 4) {
            // Ad rows use setupAdmods in Everyone and Friend feeds and setupFacebookAds in every
            // other feed.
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
            holder.relLikeCommentButton.setVisibility(View.GONE);
            holder.overflow.setVisibility(View.GONE);
        } else {
            // Any other type is a normal post; the bar and menu are set visible again because a
            // recycled holder may have hidden them.
            holder.relLikeCommentButton.setVisibility(View.VISIBLE);
            holder.overflow.setVisibility(View.VISIBLE);
        }

        // Journal posts never show Thanks; Journal and Family posts never show No Thanks below.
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


        if (item.getGroupID() == Global.Family || item.getGroupID() == Global.Journal || item.getGroupID() == Global.Friend) {
            // Share is hidden by default for Family, Journal and Friend posts, then shown again
            // for the viewer's own Family or Friend post, and for Friend posts whose family type
            // is 1 or 3. All other groups always show Share.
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

        // Journal posts never show the comment button.
        if (item.getGroupID() == Global.Journal) {
            holder.linearLayoutComment.setVisibility(View.GONE);
        } else {
            holder.linearLayoutComment.setVisibility(View.VISIBLE);
        }

        // Journal entries format their timestamp with the two extra flags; all other posts use the
        // default format.
        if (item.getGroupID() == Global.Journal)
            holder.textViewTimestamp.setText(AppUtility.getTimeStamp(item.getTimeStamp(), true, false));
        else
            holder.textViewTimestamp.setText(AppUtility.getTimeStamp(item.getTimeStamp()));

        if ((mType.equalsIgnoreCase(String.valueOf(Global.Ethnicity)) || mType.equalsIgnoreCase(String.valueOf(Global.Everyone))) || mType == "Thank" | mType == "NoThank" || mType == "Comments" || mType == "Shared" || mType == "Save")
            holder.textViewTimestamp.setVisibility(View.GONE);
        else
            holder.textViewTimestamp.setVisibility(View.VISIBLE);

        holder.textViewStatusMsg.setTextIsSelectable(true);
        if (!TextUtils.isEmpty(item.getMessage())) {
            holder.textViewStatusMsg.setVisibility(View.VISIBLE);
            String text = item.getMessage();
            if (item.getWebInfo() != null) {
                // The link is removed from the message because it is shown in the link preview
                // card. If only the link was posted, the message view is hidden.
                text = text.replace(item.getWebInfo().getLink(), "").trim();
                if (text.isEmpty() || text == "")
                    holder.textViewStatusMsg.setVisibility(View.GONE);
            }
            // Messages over 500 characters are cut at the last space inside the first 500 and end
            // with "...". If the last space is at index 480, the text shows 480 characters plus
            // "...". With no space after index 0 the cut is a hard one at 500.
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

        if (item.getGroupID() == Global.Journal) {
            // Journal entries are labelled with the Journal string, a dash and the entry's title
            // instead of the category.
            holder.textViewCategory.setText(activity.getResources().getString(R.string.Journal) + " - " + item.getJournalTitle());
        } else {
            holder.textViewCategory.setText(item.getCategory());
        }


        // The border colour reflects the author's thanks ratio. It stays 100 when the author has
        // no no-thanks, which also avoids dividing by zero. With 3 thanks and 1 no-thanks the
        // ratio is 100 * 3 / 4 = 75.
        double intPercentage = 100;
        if (item.getUserNoThanks() > 0) {
            intPercentage = 100 * ((double) item.getUserThanks() / ((double) item.getUserNoThanks() + item.getUserThanks()));
            if (intPercentage >= 100)
                intPercentage = 100;
        }
        // The checks run from green down to red, so they assume intGreen >= intYellow >=
        // intOrange; the first threshold reached wins.
        if (intPercentage >= Global.intGreen)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.green));
        else if (intPercentage >= Global.intYellow)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
        else if (intPercentage >= Global.intOrange)
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
        else
            holder.profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.red));


        // The profile picture comes from the item's own image first, then from the Facebook
        // profile URL template, then the placeholder icon.
        if (item.getProfileImage() != null && !item.getProfileImage().trim().isEmpty()) {

            glide.load(item.getProfileImage())
                    .thumbnail(0.5f)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.profilePic);

        } else if (item.getFacebookID() != "") {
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
        // Rows are recycled, so every media container is hidden here first; each branch below then
        // shows only what its file count needs. Without this reset, a row with no files could
        // still show the previous item's gallery or video.
        holder.feedImageView.setVisibility(View.GONE);
        holder.gridGallery1.setVisibility(View.GONE);
        holder.gridGallery2.setVisibility(View.GONE);
        holder.parentRelativeVideo.setVisibility(View.GONE);
        holder.audioIcon.setVisibility(View.GONE);
        if (item.getFiles().size() > 0) {

            // 1 - Image
            // 2 - Video
            // 3 - Audio

            if (item.getFiles().size() >= 4) {

                // Four or more files fill the 2x2 grid with the first four, and the single large
                // image view stays hidden.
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

                // The extra-count badge counts files beyond the four shown; 7 files give "+3".
                if (item.getFiles().size() > 4) {
                    holder.textViewImageCount1.setVisibility(View.VISIBLE);
                    holder.textViewImageCount1.setText("+" + String.valueOf(item.getFiles().size() - 4));
                } else {
                    holder.textViewImageCount1.setVisibility(View.GONE);
                }

            } else if (item.getFiles().size() == 3) {

                // Three files show one large image fitted whole, with the other two cropped beside
                // it in gridGallery1.
                String fileURL = item.getFiles().get(0).getFilePath();
                // The "300X300." marker is removed so the large slot loads the name without it;
                // "a300X300.jpg" becomes "a.jpg".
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

                // Two files sit side by side in gridGallery1, and the second grid row stays
                // hidden.
                holder.feedImageView.setVisibility(View.GONE);
                holder.feedImageView2.setVisibility(View.VISIBLE);
                holder.feedImageView3.setVisibility(View.VISIBLE);
                holder.gridGallery1.setVisibility(View.VISIBLE);
                holder.gridGallery2.setVisibility(View.GONE);

            } else {

                // A single file is drawn according to its type string; types "1" and "4" go to the
                // large image view.
                if (item.getFiles().get(0).getType().equalsIgnoreCase("1") || item.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                    String fileURL = item.getFiles().get(0).getFilePath();
                    if (fileURL.contains("300X300.")) {
                        String smallFile = "300X300.";
                        fileURL = fileURL.replace(smallFile, ".");
                    }

                    holder.feedImageView.setVisibility(View.VISIBLE);

                    // Type "4" caches the source data (DiskCacheStrategy.SOURCE), while other
                    // images cache the transformed result.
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
                    // holder.onBind() runs only on a fast connection; the thumbnail and play icon
                    // are shown either way.
                    if (NetworkConnection.isConnectedFast(context))
                        holder.onBind();
                    holder.VideoPlayIcon.setVisibility(View.VISIBLE);
                    holder.parentRelativeVideo.setVisibility(View.VISIBLE);

                    // The video thumbnail sits next to the stream file: "clip.m3u8" becomes
                    // "clip-00001.jpg".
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

        // The thanks count is hidden at zero, so its text only matters for counts above zero.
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

        // Green marks posts the viewer has thanked, and red below marks posts the viewer has
        // marked no-thanks.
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

        // The label is singular for exactly one share and plural above that; at zero it is hidden.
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

        holder.textViewSeem.setText(AppUtility.formatNumber(item.getSeemCount()));
        // The seen count is shown only when it is above zero.
        if (item.getSeemCount() > 0)
            holder.linearLayoutSeem.setVisibility(View.VISIBLE);
        else
            holder.linearLayoutSeem.setVisibility(View.GONE);

        // In Family and Friend feeds the category label and its divider are hidden, except for
        // categories 7 and 55, which keep their Emergency and Urgent headers.
        if ((mType.equalsIgnoreCase(String.valueOf(Global.Family)) || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) && (item.getCategoryID() != 7 && item.getCategoryID() != 55)) {
            holder.textViewCategory.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
        }

        //Category
        if (mFragment instanceof WallFragment && ((WallFragment) mFragment).mFilterCategoryID > 0) {
            // The category label and divider are hidden whenever the wall fragment has a category
            // filter above zero.
            holder.textViewCategory.setVisibility(View.GONE);
            holder.view2.setVisibility(View.GONE);
        }


        holder.textViewSharedUserName.setVisibility(View.GONE);
        // A shared-by line appears when the sharing user differs from the author. React type
        // "Thanks" reads as thanked this; any other value reads as shared this.
        if (item.getUserID() != item.getSharedUserID()) {
            holder.textViewSharedUserName.setVisibility(View.VISIBLE);
            if (item.getReactType().equals("Thanks")) {
                holder.textViewSharedUserName.setText(item.getSharedUserName() + " " + activity.getResources().getString(R.string.ThankedThis));
            } else {
                holder.textViewSharedUserName.setText(item.getSharedUserName() + " " + activity.getResources().getString(R.string.SharedThis));
            }
        }

        // Ethnicity and Everyone feeds never show the shared-by line, even when it was set just
        // above.
        if (mType.equalsIgnoreCase(String.valueOf(Global.Ethnicity)) || mType.equalsIgnoreCase(String.valueOf(Global.Everyone))) {
            holder.textViewSharedUserName.setVisibility(View.GONE);
        }


        //Link Details
        if (item.getWebInfo().getLink().isEmpty() || item.getWebInfo().getLink() == "") {
            holder.LinkDetail.setVisibility(View.GONE);             //Link empty
        } else {
            // videoId is set only when the link preview has at least one image URL. A YouTube link
            // without preview images therefore gets neither the link image nor the YouTube
            // thumbnail.
            String videoId = "";

            holder.LinkDetail.setVisibility(View.VISIBLE);
            holder.textViewLinkDescription.setText(item.getWebInfo().getDescription());
            holder.textViewLinkDescription.setTextIsSelectable(true);
            holder.textViewLinkDescription.setVisibility(View.GONE);

            holder.textViewLinkTittle.setText(item.getWebInfo().getTittle());
            holder.textViewLinkTittle.setTextIsSelectable(true);

            if (item.getWebInfo().getImageURL().size() > 0) {
                int intImage = 0;
                // When the preview has more than one image, the second one is used.
                if (item.getWebInfo().getImageURL().size() > 1)
                    intImage = 1;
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
                holder.youTubeView.setVisibility(View.VISIBLE);
                holder.youtubePlay.setVisibility(View.VISIBLE);

                // The video thumbnail is built from the YouTube video id and is not disk-cached.
                String videoImage = "https://img.youtube.com/vi/_ID_/0.jpg";
                videoImage = videoImage.replace("_ID_", videoId);

                glide.load(videoImage)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.youTubeView);

                // The title gets a "Youtube - " prefix unless it already contains "youtube" in any
                // case; an empty title is hidden.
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

        // The map view exists only in some layouts. A location of exactly 0,0 counts as no
        // location and hides the map.
        if (holder.imageViewMap != null) {
            holder.imageViewMap.setVisibility(View.VISIBLE);
            if (item.getMapLatitude() == 0 && item.getMapLongitude() == 0)
                holder.imageViewMap.setVisibility(View.GONE);
            else {
                String imgMapUrl = Config.GoogleMapStaticURL;
                imgMapUrl = imgMapUrl.replace("lati_ID", String.valueOf(item.getMapLatitude())).replace("longi_ID", String.valueOf(item.getMapLongitude()));

                glide.load(imgMapUrl)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .crossFade()
                        .into(holder.imageViewMap);
            }
        }


        // The header is first reset to white with green text, because recycled rows may carry the
        // red or primary colour. Categories 7 and 55 then get the Emergency and Urgent labels. An
        // inactive item is checked last, so its red header overrides both.
        if (holder.linearLayoutHeader != null) {
            holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.linearLayoutHeader.setBackgroundColor(Color.WHITE);
            if (item.getCategoryID() == 7) {
                holder.textViewCategory.setText(R.string.Emergency);
                holder.linearLayoutHeader.setBackgroundColor(Color.RED);
                holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (item.getCategoryID() == 55) {
                holder.textViewCategory.setText(R.string.Urgent);
                holder.linearLayoutHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            if (!item.isActive()) {
                holder.linearLayoutHeader.setBackgroundColor(Color.RED);
                holder.textViewCategory.setTextColor(ContextCompat.getColor(context, R.color.white));

            }

        }

        // The online marker exists only in some layouts and is reset to hidden before it is shown
        // for online users.
        if (holder.textViewOnline != null) {
            holder.textViewOnline.setVisibility(View.GONE);
            if (item.isOnline())
                holder.textViewOnline.setVisibility(View.VISIBLE);
        }


        // Text colour is applied last, after the message text and visibility are final.
        AppUtility.ChangeViewInfo(holder.textViewStatusMsg, item.getTextColor(), activity, false);
    }

}
