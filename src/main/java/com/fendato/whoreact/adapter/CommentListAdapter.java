/*
 * Fills the rows of a comment list. A row whose item has a negative ID shows the parent feed: its
 * author, text, counts, attached media, link preview and map. Every other row shows one comment
 * with its author, text, attachment, send status and an inline audio player. getView rebuilds each
 * recycled row by first hiding the optional views, then switching on what the item needs and
 * wiring taps to other activities, to the slideshow dialog or to the CommentAdapterListener
 * callbacks. Audio state is shared across rows: one current MediaPlayer, the path of the file last
 * started, a pause flag and one Handler that ticks the seek bar each second. ClearMediaPlayer
 * stops or releases every player and handler the adapter created, so the owning screen can call it
 * when playback must end.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.DisplayImageViewActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.activity.UserReactActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.activity.YouTubeFullScreenActivity;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.FeedImageView;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list by reference and never copies it, so edits made by the
 * caller show only after notifyDataSetChanged.
 */
public class CommentListAdapter extends BaseAdapter {
    /**
     * Milliseconds left to play for the current audio. It is set after prepare and on each seek,
     * and each seek-bar tick lowers it by 1000 to drive the countdown text.
     */
    int realTimeLength;
    /**
     * A single Handler shared by all rows for the seek-bar ticks. updateSeekBar creates it on
     * first use, and the completion listener and ClearMediaPlayer remove its pending callbacks.
     */
    Handler durationHandler;
    private Activity activity;
    private LayoutInflater inflater;
    private List<Feeds> mCommentItems;
    /**
     * Volley loader, used only for the link-preview image in the header row; Glide loads every
     * other image.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Users mUser;
    private Feeds mFeedItem;
    private String mWebServiceURL;
    private Context context;
    /**
     * Player for the audio that is playing or paused, or null when none is active. Every row
     * shares it, so starting a different file first stops the others through ClearMediaPlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Duration in milliseconds, read after prepare. The seek handler divides it by 100 to turn a
     * seek-bar percent into a position.
     */
    private int mediaFileLength;
    private ImageView youTubeView;
    private boolean bSkip;
    private CommentAdapterListener listener;
    private RequestManager glide;
    /**
     * Every player this adapter has created, kept so ClearMediaPlayer can reach them. A player
     * released on completion stays in this list until ClearMediaPlayer(false) empties it.
     */
    private ArrayList<MediaPlayer> mediaPlayers = new ArrayList<>();
    private ArrayList<Handler> mHandlers = new ArrayList<>();
    /**
     * Path of the file last started, empty until the first play. A row compares its first file
     * with it, ignoring case, to decide whether it owns the live player.
     */
    private String audioFilePath = "";
    /**
     * Set when the user pauses through the play button. The next click on a different file then
     * stops and releases that paused player, because ClearMediaPlayer(true) stops only players
     * that report playing.
     */
    boolean isMediaPauseByUser = false;

    /**
     * aFeed is the parent feed drawn in the header row, and mCommentItems is the caller's own
     * list. Glide.with(activity) ties every image request made here to the activity's lifecycle.
     */
    public CommentListAdapter(Activity activity, List<Feeds> lstchatItems, Users user, String strWebServiceURL, Feeds aFeed, Context _context, CommentAdapterListener _listener) {
        this.activity = activity;
        this.mCommentItems = lstchatItems;
        this.mUser = user;
        this.mWebServiceURL = strWebServiceURL;
        this.mFeedItem = aFeed;
        this.context = _context;
        bSkip = false;
        this.listener = _listener;
        this.glide = Glide.with(activity);
    }

    @Override
    public int getCount() {
        return mCommentItems.size();
    }

    @Override
    public Object getItem(int location) {
        return mCommentItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so an item's ID changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once and kept. A null convertView means no recycled row is
        // available, so comment_item is inflated fresh with no parent.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.comment_item, null);

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        final Feeds comment = mCommentItems.get(position);

        final TextView txtViewFeedMessage = (TextView) convertView
                .findViewById(R.id.txtFeedMessage);
        txtViewFeedMessage.setTextIsSelectable(true);
        final ImageView feedImage1 = (ImageView) convertView
                .findViewById(R.id.feedImage1);


        TextView textViewImageCount = (TextView) convertView.findViewById(R.id.textViewImageCount1);
        LinearLayout LayoutImages1 = (LinearLayout) convertView.findViewById(R.id.gridGallery1);
        LinearLayout LayoutImages2 = (LinearLayout) convertView.findViewById(R.id.gridGallery2);

        ImageView feedImage2 = (ImageView) convertView
                .findViewById(R.id.feedImage2);

        ImageView feedImage3 = (ImageView) convertView
                .findViewById(R.id.feedImage3);


        ImageView feedImage4 = (ImageView) convertView
                .findViewById(R.id.feedImage4);


        ImageView feedImage5 = (ImageView) convertView
                .findViewById(R.id.feedImage5);

        RelativeLayout relativeImage1 = (RelativeLayout) convertView.findViewById(R.id.RelativeImage1);
        ImageView videoPlayIcon = (ImageView) convertView.findViewById(R.id.videoPlayIcon);

        ImageView MapView = (ImageView) convertView.findViewById(R.id.mapView);


        TextView textViewOnline = (TextView) convertView.findViewById(R.id.textViewOnline);
        final LinearLayout linearLayoutSeem = (LinearLayout) convertView.findViewById(R.id.LinearLayoutSeem);
        final TextView textViewSeem = (TextView) convertView.findViewById(R.id.textViewSeem);
        ImageView audiImageViewIcon = (ImageView) convertView.findViewById(R.id.audioIcon);

        // Rows are recycled, so each optional view is hidden here first, and the branches below
        // switch on only what the current item needs.
        textViewImageCount.setVisibility(View.GONE);
        LayoutImages1.setVisibility(View.GONE);
        LayoutImages2.setVisibility(View.GONE);
        feedImage2.setVisibility(View.GONE);
        feedImage3.setVisibility(View.GONE);
        feedImage4.setVisibility(View.GONE);
        feedImage5.setVisibility(View.GONE);
        linearLayoutSeem.setVisibility(View.GONE);
        audiImageViewIcon.setVisibility(View.GONE);
        // The layout may have no map view, hence the null check. The map starts hidden and only
        // the header branch shows it when coordinates exist. A tap opens directions to this row
        // item's coordinates through LaunchMap.
        if (MapView != null) {
            MapView.setVisibility(View.GONE);
            MapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchMap(comment);
                }


            });

        }

        // A negative ID marks the placeholder item that stands for the parent feed. That row draws
        // mFeedItem rather than its own data and hides the comment layout; any other ID is a real
        // comment.
        if (comment.getID() < 0) {
            // Permanent Post on Top
            LinearLayout LinearLayoutComment = (LinearLayout) convertView.findViewById(R.id.LinearComment);
            LinearLayoutComment.setVisibility(View.GONE);

            TextView commentLabel = (TextView) convertView.findViewById(R.id.commentLabel);
            commentLabel.setVisibility(View.VISIBLE);
            // Group 5 hides the comment label here and the category below, and it formats the
            // timestamp with the extra flags passed to AppUtility.getTimeStamp.
            if (mFeedItem.getGroupID() == 5) {
                commentLabel.setVisibility(View.GONE);
            }

            // The header turns on the reaction counters, feed info, large image and message, which
            // comment rows hide, and it hides the overflow menu, which comment rows may show.
            LinearLayout LayoutLikeComments = (LinearLayout) convertView.findViewById(R.id.RelLikeComments);
            LayoutLikeComments.setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.LinearFeedInfo);
            ll.setVisibility(View.VISIBLE);
            relativeImage1.setVisibility(View.VISIBLE);
            txtViewFeedMessage.setVisibility(View.VISIBLE);
            ImageView imgViewPop = (ImageView) convertView.findViewById(R.id.overflow);
            imgViewPop.setVisibility(View.GONE);


            TextView textViewFeedName = (TextView) convertView

                    .findViewById(R.id.FeedName);
            textViewFeedName.setText(mFeedItem.getName());
            TextView textViewFeedTimeSamp = (TextView) convertView

                    .findViewById(R.id.FeedTimesSamp);
            if (mFeedItem.getGroupID() != 5) {
                String time = AppUtility.getTimeStamp(mFeedItem.getTimeStamp());
                textViewFeedTimeSamp.setText(time);
            } else {
                String time = AppUtility.getTimeStamp(mFeedItem.getTimeStamp(), true, false);
                textViewFeedTimeSamp.setText(time);
            }
            // Feeds in the Global.Ethnicity or Global.Everyone groups show no timestamp; comment
            // rows follow the same rule.
            if (mFeedItem.getGroupID() == Global.Ethnicity || mFeedItem.getGroupID() == Global.Everyone) {
                textViewFeedTimeSamp.setVisibility(View.GONE);
            } else {
                textViewFeedTimeSamp.setVisibility(View.VISIBLE);
            }

            txtViewFeedMessage.setText(mFeedItem.getMessage());

            //LinkInfo
            if (mFeedItem.getWebInfo() != null) {
                // When the feed carries link info, the link text is cut out of the message. For
                // example, "look at LINK" becomes "look at". If nothing is left, the message view
                // is hidden and the preview card carries the link instead.
                if (!mFeedItem.getWebInfo().getLink().isEmpty() || mFeedItem.getWebInfo().getLink() != "") {
                    String strMessage = mFeedItem.getMessage().replace(mFeedItem.getWebInfo().getLink(), "").trim();
                    if (!strMessage.isEmpty() && strMessage != "") {
                        txtViewFeedMessage.setText(strMessage);
                    } else {
                        txtViewFeedMessage.setVisibility(View.GONE);
                    }
                }
            }
            TextView textViewFeedCategory = (TextView) convertView

                    .findViewById(R.id.txtFeedCategory);
            textViewFeedCategory.setText(mFeedItem.getCategory());
            if (mFeedItem.getGroupID() == 5) {
                textViewFeedCategory.setVisibility(View.GONE);
            }
            //countText
            TextView FeedThanksCountText = (TextView) convertView

                    .findViewById(R.id.FeedThanks);

            TextView FeedNoThanksCountText = (TextView) convertView

                    .findViewById(R.id.FeedNoThanks);

            TextView FeedCommentsCountText = (TextView) convertView

                    .findViewById(R.id.FeedComments);

            TextView FeedShareCountText = (TextView) convertView

                    .findViewById(R.id.FeedShares);

            // The seen count shows only when it is above zero. Its container was hidden at the
            // top, so a recycled row does not keep an old count.
            if (mFeedItem.getSeemCount() > 0) {
                textViewSeem.setText(AppUtility.formatNumber(mFeedItem.getSeemCount()));
                linearLayoutSeem.setVisibility(View.VISIBLE);

            }

            LinearLayout LayoutLikeComments11 = (LinearLayout) convertView.findViewById(R.id.RelLikeComments);
            // Tapping the reaction counters opens UserReactActivity with the whole feed serialised
            // as JSON under "Feed".
            LayoutLikeComments11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent aIntent = new Intent(activity.getApplicationContext(), UserReactActivity.class);
                    aIntent.putExtra("Feed", new Gson().toJson(mFeedItem));
                    activity.startActivity(aIntent);
                }
            });
            //and Profile Pic of person

            final CircleImageView imageProfilePic = (CircleImageView) convertView.findViewById(R.id.FeedProfilePic);

            imageProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent aIntent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
                    aIntent.putExtra("UserID", mFeedItem.getUserID());
                    aIntent.putExtra("Name", mFeedItem.getName());
                    activity.startActivity(aIntent);
                }
            });
            // The profile picture comes from the stored image when it is not blank. Failing that,
            // it comes from the config template with "_UserID_" replaced by the external ID from
            // getFacebookID. With neither, a default icon is shown.
            String profileLink = mFeedItem.getProfileImage();
            if (profileLink != null && !profileLink.trim().isEmpty()) {

                glide.load(mFeedItem.getProfileImage()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageProfilePic);


            } else {
                if (TextUtils.isEmpty(mFeedItem.getFacebookID())) {
                    imageProfilePic.setImageResource(R.drawable.ic_perm_identity_black_48dp);
                } else {
                    String link = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", mFeedItem.getFacebookID());
                    glide.load(link).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageProfilePic);

                }
            }
            //Thank Percentage
            double userPercentage = 100;
            // The border colour reflects the author's thanks ratio as a percent, and with no
            // no-thanks it stays at 100. For example, 3 thanks and 1 no-thanks give 3/(1+3) =
            // 0.75, which is below 1, so it is recomputed as 75. The checks run Global.intGreen,
            // then intYellow, then intOrange, and the first threshold reached sets the colour; a
            // value below all three is red.
            if (mFeedItem.getUserNoThanks() > 0) {
                userPercentage = (Double.valueOf(mFeedItem.getUserThanks()) / (Double.valueOf(mFeedItem.getUserNoThanks()) + Double.valueOf(mFeedItem.getUserThanks())));
                if (userPercentage >= 1) {
                    userPercentage = 100;
                } else {
                    userPercentage = (Double.valueOf(mFeedItem.getUserThanks()) / (Double.valueOf(mFeedItem.getUserNoThanks()) + Double.valueOf(mFeedItem.getUserThanks()))) * 100;
                }
            }
            if (userPercentage >= Global.intGreen) {
                imageProfilePic.setBorderColor(ContextCompat.getColor(activity, R.color.green));

            } else if (userPercentage >= Global.intYellow) {
                imageProfilePic.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
            } else if (userPercentage >= Global.intOrange) {
                imageProfilePic.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
            } else {
                imageProfilePic.setBorderColor(ContextCompat.getColor(activity, R.color.red));
            }
            // The online badge is optional in the layout. It is hidden, then shown again only for
            // an online author, so recycled rows don't keep it.
            if (textViewOnline != null) {
                textViewOnline.setVisibility(View.GONE);
                if (mFeedItem.isOnline()) {
                    textViewOnline.setVisibility(View.VISIBLE);

                }
            }
            //Feed Images
            if (mFeedItem.getFiles().size() > 0) {

                // The layout depends on the file count. With four or more, files 0 to 3 fill the
                // four small tiles, the large image is hidden and extra files are counted, so 6
                // files show "+2". With three, file 0 goes in the large image and files 1 and 2 in
                // two tiles. With two, only the two tiles show. With one, the large image shows a
                // preview chosen by file type.
                if (mFeedItem.getFiles().size() >= 4) {
                    glide.load(mFeedItem.getFiles().get(0).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage2);
                    glide.load(mFeedItem.getFiles().get(1).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage3);
                    glide.load(mFeedItem.getFiles().get(2).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage4);
                    glide.load(mFeedItem.getFiles().get(3).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage5);

                    feedImage2.setVisibility(View.VISIBLE);
                    feedImage3.setVisibility(View.VISIBLE);
                    feedImage4.setVisibility(View.VISIBLE);
                    feedImage5.setVisibility(View.VISIBLE);
                    LayoutImages1.setVisibility(View.VISIBLE);
                    LayoutImages2.setVisibility(View.VISIBLE);
                    relativeImage1.setVisibility(View.GONE);
                    if (mFeedItem.getFiles().size() > 4) {

                        textViewImageCount.setVisibility(View.VISIBLE);
                        textViewImageCount.setText("+" + String.valueOf(mFeedItem.getFiles().size() - 4));
                    } else {
                        textViewImageCount.setVisibility(View.GONE);
                    }

                } else if (mFeedItem.getFiles().size() == 3) {

                    glide.load(mFeedItem.getFiles().get(0).getFilePath()).fitCenter().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage1);
                    glide.load(mFeedItem.getFiles().get(1).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage2);
                    glide.load(mFeedItem.getFiles().get(2).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage3);

                    relativeImage1.setVisibility(View.VISIBLE);
                    feedImage2.setVisibility(View.VISIBLE);
                    feedImage3.setVisibility(View.VISIBLE);
                    LayoutImages1.setVisibility(View.VISIBLE);
                    LayoutImages2.setVisibility(View.GONE);

                } else if (mFeedItem.getFiles().size() == 2) {

                    glide.load(mFeedItem.getFiles().get(0).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage2);
                    glide.load(mFeedItem.getFiles().get(1).getFilePath()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage3);

                    relativeImage1.setVisibility(View.GONE);
                    feedImage2.setVisibility(View.VISIBLE);
                    feedImage3.setVisibility(View.VISIBLE);
                    LayoutImages1.setVisibility(View.VISIBLE);
                    LayoutImages2.setVisibility(View.GONE);

                } else {
                    relativeImage1.setVisibility(View.VISIBLE);
                    // For type "2", the preview is the file path with ".m3u8" replaced by
                    // "-00001.jpg". Type "3" shows both the play and audio icons and uses the
                    // file's thumbnail. Any other type loads the path with "300X300." removed, so
                    // "pic300X300.jpg" becomes "pic.jpg".
                    String thumbnail = mFeedItem.getFiles().get(0).getFilePath();
                    if (mFeedItem.getFiles().get(0).getType().equalsIgnoreCase("2")) {
                        videoPlayIcon.setVisibility(View.VISIBLE);
                        thumbnail = mFeedItem.getFiles().get(0).getFilePath().replace(".m3u8", "-00001.jpg");
                    } else if (mFeedItem.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                        videoPlayIcon.setVisibility(View.VISIBLE);
                        audiImageViewIcon.setVisibility(View.VISIBLE);
                        thumbnail = mFeedItem.getFiles().get(0).getThumbnail();
                    } else {
                        thumbnail = mFeedItem.getFiles().get(0).getFilePath();
                        if (thumbnail.contains("300X300.")) {
                            thumbnail = thumbnail.replace("300X300.", ".");
                        }
                    }
                    // Type "4" caches the source data with DiskCacheStrategy.SOURCE; every other
                    // preview caches the transformed result.
                    if (mFeedItem.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                        glide.load(thumbnail).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(feedImage1);

                    } else {
                        glide.load(thumbnail).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(feedImage1);
                    }

                }
                // The large image holds file 0 in the one-file and three-file layouts. Types "2"
                // and "3" open VideoActivity with the path, and type "3" also sends its thumbnail
                // as "cover". Any other type opens the slideshow at index 0.
                feedImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFeedItem.getFiles().get(0).getType().equalsIgnoreCase("2") || mFeedItem.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                            Intent intent = new Intent(activity.getApplicationContext(), VideoActivity.class);
                            intent.putExtra("url", mFeedItem.getFiles().get(0).getFilePath());
                            if (mFeedItem.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                                intent.putExtra("cover", mFeedItem.getFiles().get(0).getThumbnail());
                            }
                            activity.startActivity(intent);
                        } else {
                            ShowImageOnSlideShow(mFeedItem, 0);
                        }
                    }
                });
                // Tile 2 holds file 1 when there are three files and file 0 otherwise, so the
                // slideshow opens at that same index.
                feedImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFeedItem.getFiles().size() == 3) {
                            ShowImageOnSlideShow(mFeedItem, 1);
                        } else {
                            ShowImageOnSlideShow(mFeedItem, 0);
                        }

                    }
                });

                // Tile 3 holds file 1 with four or more files, file 2 with three and file 1 with
                // two, and the slideshow opens at the matching index.
                feedImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFeedItem.getFiles().size() >= 4) {
                            ShowImageOnSlideShow(mFeedItem, 1);
                        }


                        if (mFeedItem.getFiles().size() == 3) {
                            ShowImageOnSlideShow(mFeedItem, 2);
                        } else if (mFeedItem.getFiles().size() == 2) {
                            ShowImageOnSlideShow(mFeedItem, 1);
                        }

                    }
                });

                // Tile 4 is visible only with four or more files, and it holds file 2.
                feedImage4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFeedItem.getFiles().size() >= 4) {
                            ShowImageOnSlideShow(mFeedItem, 2);
                        }

                    }
                });

                // Tile 5 holds file 3 in the four-or-more layout.
                feedImage5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFeedItem.getFiles().size() >= 4) {
                            ShowImageOnSlideShow(mFeedItem, 3);
                        }

                    }
                });

            }
            //Thanks
            if (mFeedItem.getThanks() > 1) {
                // A count of 0 or 1 takes the singular label and a count above 1 the plural; a
                // zero count hides the text. No-thanks counts follow the same rule below.
                FeedThanksCountText.setText(String.valueOf(mFeedItem.getThanks()) + " " + activity.getResources().getString(R.string.Thanks));

            } else {
                FeedThanksCountText.setText(String.valueOf(mFeedItem.getThanks()) + " " + activity.getResources().getString(R.string.Thank));
            }

            if (mFeedItem.getThanks() > 0) {
                FeedThanksCountText.setVisibility(View.VISIBLE);

            } else {
                FeedThanksCountText.setVisibility(View.GONE);
            }

            //No Thanks
            if (mFeedItem.getUnThanks() > 1) {
                FeedNoThanksCountText.setText(String.valueOf(mFeedItem.getUnThanks()) + " " + activity.getResources().getString(R.string.NoThanks));
            } else {
                FeedNoThanksCountText.setText(String.valueOf(mFeedItem.getUnThanks()) + " " + activity.getResources().getString(R.string.NoThank));
            }

            if (mFeedItem.getUnThanks() > 0) {
                FeedNoThanksCountText.setVisibility(View.VISIBLE);

            } else {
                FeedNoThanksCountText.setVisibility(View.GONE);
            }


            //Share
            if (mFeedItem.getShare() > 0) {
                // Shares use the same singular/plural rule inside the positive branch and are
                // hidden at zero.
                if (mFeedItem.getShare() > 1) {
                    FeedShareCountText.setText(String.valueOf(mFeedItem.getShare()) + " " + activity.getResources().getString(R.string.Shares));
                } else {
                    FeedShareCountText.setText(String.valueOf(mFeedItem.getShare()) + " " + activity.getResources().getString(R.string.Share));
                }
                FeedShareCountText.setVisibility(View.VISIBLE);

            } else {
                FeedShareCountText.setVisibility(View.GONE);
            }

            // Comments always take the plural label and show only above zero.
            if (mFeedItem.getComments() > 0) {

                FeedCommentsCountText.setText(String.valueOf(mFeedItem.getComments()) + " " + activity.getResources().getString(R.string.Comments));

                FeedCommentsCountText.setVisibility(View.VISIBLE);
            } else {
                FeedCommentsCountText.setVisibility(View.GONE);
            }


            TextView txtViewLinkTitle = (TextView) convertView.findViewById(R.id.textViewLinkTitle);
            txtViewLinkTitle.setTextIsSelectable(true);
            TextView txtViewLinkDescription = (TextView) convertView.findViewById(R.id.textViewLinkDescription);
            txtViewLinkDescription.setTextIsSelectable(true);
            LinearLayout LayoutLinkDetail = (LinearLayout) convertView.findViewById(R.id.linearLayoutLinkDetail);

            // The preview card shows only for a non-empty link. Tapping the card, the title or the
            // description opens LaunchBrower. The description text is filled in but kept hidden.
            if (!mFeedItem.getWebInfo().getLink().isEmpty() && mFeedItem.getWebInfo().getLink() != "") {
                LayoutLinkDetail.setVisibility(View.VISIBLE);
                txtViewLinkDescription.setText(mFeedItem.getWebInfo().getDescription());
                txtViewLinkDescription.setVisibility(View.GONE);
                txtViewLinkTitle.setText(mFeedItem.getWebInfo().getTittle());

                LayoutLinkDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LaunchBrower(mFeedItem);
                    }
                });

                txtViewLinkTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LaunchBrower(mFeedItem);
                    }
                });


                txtViewLinkDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LaunchBrower(mFeedItem);
                    }
                });

                FeedImageView feedLinkImage = (FeedImageView) convertView.findViewById(R.id.feedLinkImage);

                String sYoutubeID = "";
                // With several preview images the second one (index 1) is used, otherwise the
                // first. The link is checked for a YouTube video ID only when at least one image
                // exists, so a link with no images never gets the video thumbnail.
                if (mFeedItem.getWebInfo().getImageURL().size() > 0) {
                    int nImageIndex = 0;
                    if (mFeedItem.getWebInfo().getImageURL().size() > 1) {
                        nImageIndex = 1;
                    }

                    sYoutubeID = AppUtility.getValidYoutubeVideoId(mFeedItem.getWebInfo().getLink());
                    if (sYoutubeID.isEmpty()) {
                        feedLinkImage.setVisibility(View.VISIBLE);
                        feedLinkImage.setImageUrl(mFeedItem.getWebInfo().getImageURL().get(nImageIndex), imageLoader);
                        feedLinkImage.setResponseObserver(new FeedImageView.ResponseObserver() {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                        txtViewLinkDescription.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LaunchBrower(mFeedItem);
                            }
                        });
                    } else {
                        feedLinkImage.setVisibility(View.GONE);
                    }

                } else {
                    feedLinkImage.setVisibility(View.GONE);
                }


                //Link Image

                ImageView imageViewYoutubePlay = (ImageView) convertView.findViewById(R.id.youtbePlay);
                // youTubeView is a field, but every header bind reassigns it, so it points to the
                // last header row drawn.
                youTubeView = (ImageView) convertView.findViewById(R.id.youtube_thumbnail);

                // A video ID replaces the link image with a thumbnail built by putting the ID into
                // the thumbnail URL template. A tap opens YouTubeFullScreenActivity with the ID
                // under "YoutubeID".
                if (!sYoutubeID.isEmpty()) {
                    youTubeView.setVisibility(View.VISIBLE);
                    imageViewYoutubePlay.setVisibility(View.VISIBLE);
                    String strThumbnailURL = "https://img.youtube.com/vi/_ID_/0.jpg";

                    strThumbnailURL = strThumbnailURL.replace("_ID_", sYoutubeID);

                    glide.load(strThumbnailURL).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(youTubeView);

                    final String finalSYoutubeID = sYoutubeID;
                    youTubeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent aIntent = new Intent(activity.getApplicationContext(), YouTubeFullScreenActivity.class);
                            aIntent.putExtra("YoutubeID", finalSYoutubeID);
                            activity.startActivity(aIntent);
                        }
                    });


                } else {
                    youTubeView.setVisibility(View.GONE);
                    imageViewYoutubePlay.setVisibility(View.GONE);
                }
            } else {
                LayoutLinkDetail.setVisibility(View.GONE);
            }

            //GoogleMap
            if (MapView != null) {
                // The map shows when either coordinate is nonzero, so a feed at exactly 0,0 shows
                // no map. Config.GoogleMapStaticURL has "lati_ID" and "longi_ID" replaced by the
                // coordinates.
                if (mFeedItem.getMapLatitude() != 0 || mFeedItem.getMapLongitude() != 0) {
                    MapView.setVisibility(View.VISIBLE);
                    String MapURL = Config.GoogleMapStaticURL;
                    MapURL = MapURL.replace("lati_ID", String.valueOf(mFeedItem.getMapLatitude()));
                    MapURL = MapURL.replace("longi_ID", String.valueOf(mFeedItem.getMapLongitude()));
                    glide.load(MapURL).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(MapView);
                }
            }

        } else {
            //Comments
            int nMyUSerID = AppController.getInstance().getPrefManager().getUser().getUserID();

            // For comment rows, the signed-in user's ID is read from stored preferences for the
            // ownership checks. The header-only views are hidden because this recycled view may
            // have drawn the header before.
            LinearLayout linearLayoutLinkDetail = (LinearLayout) convertView.findViewById(R.id.linearLayoutLinkDetail);
            linearLayoutLinkDetail.setVisibility(View.GONE);

            final ImageView overflow = (ImageView) convertView.findViewById(R.id.overflow);
            // The overflow menu is offered to the feed's owner and to the comment's author;
            // showPopupMenu then trims it for the author.
            if (mFeedItem.getUserID() == nMyUSerID || comment.getUserID() == nMyUSerID) {
                overflow.setVisibility(View.VISIBLE);
            } else {
                overflow.setVisibility(View.GONE);
            }
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(overflow, position);
                }
            });
            LinearLayout LinearLayoutComment = (LinearLayout) convertView.findViewById(R.id.LinearComment);
            LinearLayoutComment.setVisibility(View.VISIBLE);
            TextView commentLabel = (TextView) convertView.findViewById(R.id.commentLabel);
            commentLabel.setVisibility(View.GONE);
            LinearLayout LayoutLikeComments = (LinearLayout) convertView.findViewById(R.id.RelLikeComments);
            LayoutLikeComments.setVisibility(View.GONE);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.LinearFeedInfo);
            ll.setVisibility(View.GONE);
            relativeImage1.setVisibility(View.GONE);
            txtViewFeedMessage.setVisibility(View.GONE);
            TextView txtViewName = (TextView) convertView.findViewById(R.id.name);
            txtViewName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the name and a long-press on the profile picture both go to the
                    // listener with the row position, and the owning screen decides what to do.
                    listener.onUserNameClicked(position);
                }
            });

            TextView txtViewTimeStamp = (TextView) convertView.findViewById(R.id.timestamp);
            TextView txtViewMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            txtViewMessage.setTextIsSelectable(true);

            CircleImageView profilePic = (CircleImageView) convertView.findViewById(R.id.profilePic);
            ImageView mViewImage1 = (ImageView) convertView.findViewById(R.id.CommentImage1);
            TextView textViewOnline2 = (TextView) convertView.findViewById(R.id.textViewOnline2);
            ImageView im2 = (ImageView) convertView.findViewById(R.id.commentVideoPlayIcon);
            ImageView im1 = (ImageView) convertView.findViewById(R.id.status);
            ProgressBar progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar);
            LinearLayout LinearLayoutVoice = (LinearLayout) convertView.findViewById(R.id.voiceLinearlayout);

            final ImageView audioImageViewPlay = (ImageView) convertView.findViewById(R.id.audioImageViewPlay);
            final TextView audioTextViewSeekTime = (TextView) convertView.findViewById(R.id.seekTime);
            final SeekBar audioSeekBar = (SeekBar) convertView.findViewById(R.id.seekBar);


            audioTextViewSeekTime.setText("00:00");
            audioImageViewPlay.setImageResource(R.drawable.ic_action_play);
            // Rows are recycled, so the play/pause icon and seek position are reset per row. Only
            // the row whose file matches audioFilePath keeps its progress, and shows the pause
            // icon while it plays.
            if (comment.getFiles().size() > 0) {
                if (!audioFilePath.equalsIgnoreCase(comment.getFiles().get(0).getFilePath())) {
                    audioSeekBar.setProgress(0);
                } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    audioImageViewPlay.setImageResource(R.drawable.ic_action_pause);
                }

            }

            // A touch seeks only when this row's file is the one loaded into the player. Returning
            // false lets the SeekBar still handle the touch and move its thumb.
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //if we have already started a audio, this method update the progress bar
                    if (mediaPlayer != null) {
                        if (audioFilePath.equalsIgnoreCase(comment.getFiles().get(0).getFilePath())) {

                            /** Seeks MediaPlayer to seekBar progress position*/
                            SeekBar seekBar = (SeekBar) v;
                            // The percent is turned into milliseconds with the length divided
                            // first in integer math. A 125,000 ms file at 40% gives 1250 * 40 =
                            // 50,000 ms, leaving realTimeLength at 75,000 for the countdown.
                            realTimeLength = (mediaFileLength / 100) * seekBar.getProgress();
                            int playPositionInMillisecconds = realTimeLength;
                            realTimeLength = mediaFileLength - realTimeLength;

                            mediaPlayer.seekTo(playPositionInMillisecconds);
                        }
                    }
                    return false;
                }
            });


            // Play/pause for this row. Clicking a file other than the one recorded stops every
            // playing player and redraws the rows so their seek bars reset. If the current player
            // was paused by the user, it is also released so a new one gets made. Preparing the
            // player then runs off the main thread.
            audioImageViewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!audioFilePath.equalsIgnoreCase(comment.getFiles().get(0).getFilePath())) {
                        ClearMediaPlayer(true);
                        notifyDataSetChanged();
                        if (isMediaPauseByUser) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                    // Only the prepare step runs in the background; starting, pausing and all UI
                    // updates happen in onPostExecute on the main thread. The task returns null on
                    // any failure other than IllegalStateException, and an empty string otherwise.
                    AsyncTask<String, String, String> mPlayer = new AsyncTask<String, String, String>() {

                        @Override
                        protected void onPreExecute() {


                        }

                        // Task to be done in the background(work-thread).
                        @Override
                        protected String doInBackground(String... arg0) {
                            try {


                                // A new player is made only when none exists; otherwise the
                                // current one is reused with the new source.
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                    if (mediaPlayer != null) {
                                        // On completion, the row's icon and seek bar reset and the
                                        // keep-screen-on flag is cleared. The player is released
                                        // and mediaPlayer set to null, so the next click creates a
                                        // new one, and pending seek-bar ticks are dropped. The
                                        // views updated are those of the row that was clicked.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {

                                                audioImageViewPlay.setImageResource(R.drawable.ic_action_play);
                                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                mp.stop();
                                                mp.release();
                                                mediaPlayer = null;

                                                audioSeekBar.setProgress(0);
                                                if(durationHandler!=null){
                                                    durationHandler.removeCallbacksAndMessages(null);
                                                }
                                            }

                                        });

                                    }
                                    // The player is registered in the list so ClearMediaPlayer can
                                    // stop or release it later.
                                    mediaPlayers.add(mediaPlayer);
                                }
                                // A source with no file extension is opened as a Uri through the
                                // context; one with an extension is passed as a path string.
                                if (AppUtility.getUrlFileExtension(arg0[0]).isEmpty()) {
                                    mediaPlayer.setDataSource(context, Uri.parse(arg0[0]));

                                } else {
                                    mediaPlayer.setDataSource(arg0[0]);
                                }

                                // prepare() blocks until the source is ready, which is why it runs
                                // in doInBackground.
                                mediaPlayer.prepare();

                            } catch (IllegalStateException e) {
                                // The player already holds this source, as when resuming after a pause.
                            } catch (Exception e) {
                                return null;
                            }

                            return "";

                        }


                        @Override
                        protected void onPostExecute(String seconds) {
                            // After a failed prepare, the pause flag is cleared and the player
                            // released, so the next click starts fresh.
                            if (seconds == null) {
                                isMediaPauseByUser = false;
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                return;
                            }


                            // Duration and remaining time are read on every click, so a resumed
                            // file counts down from where it is. For example, a 120,000 ms file at
                            // 30,000 ms leaves 90,000.
                            mediaFileLength = mediaPlayer.getDuration();
                            realTimeLength = mediaFileLength - mediaPlayer.getCurrentPosition();
                            // Toggle play/pause in the foreground.
                            if (!mediaPlayer.isPlaying()) {
                                // The screen is kept awake only while audio plays; pausing and
                                // completion clear the flag.
                                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                mediaPlayer.start();

                                isMediaPauseByUser = false;
                                audioImageViewPlay.setImageResource(R.drawable.ic_action_pause);
                            } else {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                mediaPlayer.pause();
                                isMediaPauseByUser = true;
                                audioImageViewPlay.setImageResource(R.drawable.ic_action_play);
                            }

                            // This starts the once-a-second refresh. After a pause it only sets
                            // the bar once, because updateSeekBar schedules ticks only while the
                            // player is playing.
                            updateSeekBar(audioSeekBar, mediaPlayer, mediaFileLength, audioTextViewSeekTime);

                        }

                    };
                    // The path is recorded before the task starts. Rows redrawn in the meantime
                    // then keep the seek position of this file.
                    audioFilePath = comment.getFiles().get(0).getFilePath();
                    mPlayer.execute(audioFilePath);
                }
            });


            //Name
            txtViewName.setText(comment.getName());
            //Timestamp
            txtViewTimeStamp.setText(AppUtility.getTimeStamp(comment.getTimeStamp()));

            // Comments in the Everyone and Ethnicity groups show no timestamp, as in the header.
            if (comment.getGroupID() == Global.Everyone || comment.getGroupID() == Global.Ethnicity) {
                txtViewTimeStamp.setVisibility(View.GONE);
            } else {
                txtViewTimeStamp.setVisibility(View.VISIBLE);
            }
            //Message
            if (!TextUtils.isEmpty(comment.getMessage())) {
                txtViewMessage.setText(comment.getMessage());
                txtViewMessage.setVisibility(View.VISIBLE);
            } else {
                txtViewMessage.setVisibility(View.GONE);
            }

            //Profile Pic
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent aIntent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
                    aIntent.putExtra("UserID", comment.getUserID());
                    aIntent.putExtra("Name", comment.getName());
                    activity.startActivity(aIntent);
                }
            });
            profilePic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    listener.onProfileLoginClicked(position);
                    return true;
                }
            });
            if (textViewOnline2 != null) {
                textViewOnline2.setVisibility(View.GONE);
                if (comment.isOnline()) {
                    textViewOnline2.setVisibility(View.VISIBLE);

                }
            }
            // Comment rows use the same profile-picture fallback and thanks-ratio border colour as
            // the header, computed from the comment author's own counts.
            String strprofileImage = comment.getProfileImage();
            if (strprofileImage != null && !strprofileImage.trim().isEmpty()) {


                glide.load(comment.getProfileImage()).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(profilePic);


            } else {
                if (TextUtils.isEmpty(comment.getFacebookID())) {
                    profilePic.setImageResource(R.drawable.ic_perm_identity_black_48dp);
                } else {
                    String link = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", comment.getFacebookID());
                    glide.load(link).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(profilePic);

                }
            }

            double userPercentage = 100;
            if (comment.getUserNoThanks() > 0) {
                userPercentage = (Double.valueOf(comment.getUserThanks()) / (Double.valueOf(comment.getUserNoThanks()) + Double.valueOf(comment.getUserThanks())));

                if (userPercentage >= 1) {
                    userPercentage = 100;
                } else {
                    userPercentage = (Double.valueOf(comment.getUserThanks()) / (Double.valueOf(comment.getUserNoThanks()) + Double.valueOf(comment.getUserThanks()))) * 100;
                }
            }
            if (userPercentage >= Global.intGreen) {
                profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.green));

            } else if (userPercentage >= Global.intYellow) {
                profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
            } else if (userPercentage >= Global.intOrange) {
                profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
            } else {
                profilePic.setBorderColor(ContextCompat.getColor(activity, R.color.red));
            }

            // Only the first attached file is used. Type "2" shows the video icon with a preview
            // made by replacing ".m3u8" with "-00001.jpg". Type "3" hides the image and shows the
            // voice player. Type "4" caches the source, and any other type loads the path as it
            // is.
            im2.setVisibility(View.GONE);
            LinearLayoutVoice.setVisibility(View.GONE);
            if (comment.getFiles().size() > 0) {
                mViewImage1.setVisibility(View.VISIBLE);
                String thumbnail = comment.getFiles().get(0).getFilePath();
                if (comment.getFiles().get(0).getType().equalsIgnoreCase("2")) {
                    im2.setVisibility(View.VISIBLE);
                    thumbnail = comment.getFiles().get(0).getFilePath().replace(".m3u8", "-00001.jpg");
                    glide.load(thumbnail).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(mViewImage1);
                } else if (comment.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                    mViewImage1.setVisibility(View.GONE);
                    LinearLayoutVoice.setVisibility(View.VISIBLE);

                } else if (comment.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                    thumbnail = comment.getFiles().get(0).getFilePath();
                    glide.load(thumbnail).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mViewImage1);
                } else {
                    thumbnail = comment.getFiles().get(0).getFilePath();
                    glide.load(thumbnail).thumbnail(0.5f).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(mViewImage1);
                }

                // Type "2" opens VideoActivity. Every other type, including "3" whose image is
                // hidden, opens DisplayImageViewActivity with the path under "imageURl".
                mViewImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (comment.getFiles().get(0).getType().equalsIgnoreCase("2")) {

                            Intent intent = new Intent(activity.getApplicationContext(), VideoActivity.class);
                            intent.putExtra("url", comment.getFiles().get(0).getFilePath());
                            activity.startActivity(intent);
                        } else {
                            Intent intent1 = new Intent(activity.getApplicationContext(), DisplayImageViewActivity.class);
                            intent1.putExtra("imageURl", comment.getFiles().get(0).getFilePath());
                            activity.startActivity(intent1);

                        }

                    }
                });
            } else {
                mViewImage1.setVisibility(View.GONE);
            }


            // Send status 1 shows the progress spinner, 2 a check icon and 3 a clear icon; any
            // other value shows neither.
            im1.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            if (comment.getStatus() == 1) {

                progressBar1.setVisibility(View.VISIBLE);
            }
            if (comment.getStatus() == 2) {
                im1.setVisibility(View.VISIBLE);
                im1.setImageResource(R.drawable.ic_action_check);
            } else if (comment.getStatus() == 3) {
                im1.setVisibility(View.VISIBLE);
                im1.setImageResource(R.drawable.ic_clear_black_24dp);

            }
        }
        // This runs for both row kinds and applies the parent feed's text colour to the feed
        // message view.
        AppUtility.ChangeViewInfo(txtViewFeedMessage, mFeedItem.getTextColor(), activity, true);

        return convertView;
    }

    /**
     * Builds the overflow menu for one row. The position is stored in MyMenuItemClickListener, so
     * the chosen action targets that comment.
     */
    private void showPopupMenu(View view, int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_comment_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        // When the signed-in user wrote the comment, the second menu entry (index 1) is hidden.
        if (mCommentItems.get(position).getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
            Menu menu1 = popup.getMenu();

            MenuItem item = menu1.getItem(1);

            item.setVisible(false);
        }

        popup.show();
    }

    /**
     * With bReset true, players that are playing are stopped and reset but stay in the list for
     * reuse. With false, every player is released (playing ones stopped first), and both lists are emptied.
     * Only players reported as playing are stopped. Errors from players in an unusable state are
     * ignored.
     */
    public void ClearMediaPlayer(boolean bReset) {
        if (bReset) {
            for (MediaPlayer _mediaPlayer : mediaPlayers) {
                if (_mediaPlayer != null) {
                    try {
                        if (_mediaPlayer.isPlaying()) {
                            _mediaPlayer.stop();
                            _mediaPlayer.reset();
                        }

                    } catch (Exception e) {

                    }
                }
            }
            // Pending seek-bar ticks are removed in both modes, so the refresh loop stops.
            for (Handler mHandler : mHandlers) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        } else {
            for (MediaPlayer _mediaPlayer : mediaPlayers) {
                if (_mediaPlayer != null) {
                    try {
                        if (_mediaPlayer.isPlaying()) {
                            _mediaPlayer.stop();
                        }
                        _mediaPlayer.release();

                    } catch (Exception e) {

                    }
                }
            }
            for (Handler mHandler : mHandlers) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
            // After release no player can be reused, so both lists are emptied and the current
            // player and pause flag cleared; the next play click creates a new player.
            mediaPlayers.clear();
            mHandlers.clear();
            mediaPlayer = null;
            isMediaPauseByUser = false;
        }
    }

    /**
     * Update mediaPlayer play time while playing audio
     *
     * @param seekBar
     * @param mediaPlayer
     * @param mediaFileLength
     * @param textViewSeekTime
     */
    private void updateSeekBar(final SeekBar seekBar, final MediaPlayer mediaPlayer, final int mediaFileLength, final TextView textViewSeekTime) {

        // Progress is a percent of the length: 30,000 ms into 120,000 ms gives 0.25 * 100 = 25.
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLength) * 100));
        // Only while mediaPlayer is playing.
        if (mediaPlayer.isPlaying()) {
            // Runnable that refreshes the seek bar and the remaining time.
            final Runnable updater = new Runnable() {
                @Override
                public void run() {
                    // Each tick calls updateSeekBar again, and that call posts the next tick only
                    // while the player is still playing, so the loop ends on pause or completion.
                    updateSeekBar(seekBar, mediaPlayer, mediaFileLength, textViewSeekTime);
                    // realTimeLength falls by one second per tick and is shown as mm:ss. For
                    // example, 75,000 becomes 74,000, giving 74 / 60 = 1 and 74 % 60 = 14, shown
                    // as "01:14".
                    realTimeLength -= 1000;
                    long minutes = (realTimeLength / 1000) / 60;
                    long seconds = (realTimeLength / 1000) % 60;

                    String durationText = String.format("%02d:%02d", minutes, seconds);
                    textViewSeekTime.setText(durationText);


                }
            };
            // One handler serves every row. It is made once and recorded in mHandlers so
            // ClearMediaPlayer can cancel its ticks.
            if (durationHandler == null) {
                durationHandler = new Handler();
                mHandlers.add(durationHandler);
            }
            // Update SeekBar every 1 second.
            durationHandler.postDelayed(updater, 1000);
        }
    }

    /**
     * Fills the coordinates into a maps directions URL and opens it with an ACTION_VIEW intent,
     * leaving the choice of app to the system.
     */
    private void LaunchMap(Feeds _aFeed) {

        String MapURL = "http://maps.google.com/maps?daddr=lati_ID,longi_ID";
        MapURL = MapURL.replace("lati_ID", String.valueOf(_aFeed.getMapLatitude()));
        MapURL = MapURL.replace("longi_ID", String.valueOf(_aFeed.getMapLongitude()));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(MapURL));
        activity.startActivity(intent);
    }

    /**
     * Opens the feed's link inside WebBrowserViewActivity, passed under "URL".
     */
    private void LaunchBrower(Feeds _aFeed) {
        String strURL = _aFeed.getWebInfo().getLink();
        Intent intent = new Intent(activity, WebBrowserViewActivity.class);
        intent.putExtra("URL", strURL);
        activity.startActivity(intent);
    }

    /**
     * Implemented by the screen that owns the list. Both calls carry the row position: one for a
     * long-press on a comment's profile picture and one for a tap on its name.
     */
    public interface CommentAdapterListener {
        void onProfileLoginClicked(int nPosition);

        void onUserNameClicked(int nPosition);
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * The row position is captured when the menu opens, and the item is looked up in
         * mCommentItems only when an entry is picked.
         */
        final int Position;

        public MyMenuItemClickListener(int nPosition) {
            this.Position = nPosition;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Delete passes the comment's ID, and block passes the author's ID and name, to
            // CommentActivity. Both report the click as handled even when the host is another
            // activity; any other item returns false.
            switch (menuItem.getItemId()) {

                case R.id.action_delete:
                    if (activity instanceof CommentActivity) {

                        ((CommentActivity) activity).DeleteCommentAlert(mCommentItems.get(Position).getID());

                    }
                    return true;


                case R.id.action_block_user:
                    if (activity instanceof CommentActivity) {
                        ((CommentActivity) activity).BlockUserAlert(mCommentItems.get(Position).getUserID(), mCommentItems.get(Position).getName());

                    }
                    return true;


                default:
                    return false;
            }

        }

    }

    /**
     * Turns each file into its own single-file Feeds that carries the poster's user ID. The list
     * is serialised as JSON under "feeds", with the start index under "position", and shown in
     * SlideShowDialogFragment.
     */
    private void ShowImageOnSlideShow(Feeds _aFeeds, int _position) {
        if (_aFeeds.getFiles().size() > 0) {
            List<Feeds> sliderArray = new ArrayList<Feeds>();
            for (FeedFiles aFile : _aFeeds.getFiles()) {
                Feeds slideFeed = new Feeds();
                slideFeed.setUserID(_aFeeds.getUserID());
                slideFeed.getFiles().add(aFile);
                sliderArray.add(slideFeed);


            }
            Bundle bundle = new Bundle();
            bundle.putString("feeds", new Gson().toJson(sliderArray));
            bundle.putInt("position", _position);
            FragmentTransaction ft = null;
            if (activity instanceof CommentActivity) {
                ft = ((CommentActivity) activity).getSupportFragmentManager().beginTransaction();
            }

            // With no files, or when the host is not a CommentActivity, no fragment transaction
            // exists and nothing is shown.
            if (ft != null) {
                // Create and show the dialog.
                SlideShowDialogFragment newFragment = SlideShowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }
        }

    }


}
