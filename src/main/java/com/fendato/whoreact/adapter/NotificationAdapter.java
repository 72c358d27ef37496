/*
 * Binds notification feed items to a RecyclerView and picks one of three row layouts from each
 * item's view type. Taps on rows become listener callbacks, screen launches, dialogs or POST
 * requests. Plain notification rows show who acted, a message chosen from the item's comment code,
 * and a border colour worked out from the actor's thanks ratio. Request and suggestion rows carry
 * confirm, delete and follow buttons. Confirming or adding first fetches posting options from the
 * server, then shows FamilyDialog, whose choice goes to the target NotificationFragment. The
 * approve, delete and request-user calls send the signed-in user's API key and, on success, ask
 * that fragment to refresh, sometimes after pushing a notification to the other user.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.fragments.NotificationFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.NotificationFeed;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the feed list passed to the constructor by reference, so code that changes that list must
 * notify the adapter itself. The signed-in user and the Glide request manager are captured once,
 * when the adapter is built.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * Receives icon taps, row taps and long presses, each with the position the row was bound at.
     */
    private MessageAdapterListener listener;
    List<NotificationFeed> mNotification;
    Fragment mFragment;
    Users mUser;
    Activity mActivity;
    private RequestManager glide;
    /**
     * Filled by each successful posting-option response and published through
     * Global.staticFriendFamilyOption before FamilyDialog is shown. The same list object is
     * cleared and refilled in place each time, so the dialog indexes whatever it holds now.
     */
    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();
    /**
     * Overwritten with the type string on every call to getFriendFamilyPostingOption and starts as
     * "2".
     */
    private String FamilyFriendType = "2";



    /**
     * Caches the row views for all three layouts. findViewById returns null for ids the inflated
     * layout lacks, so which fields are set depends on the view type this holder was created for.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView FeedUserName, textViewComment, textViewDateTime,textViewOnline;
        public  CircleImageView thumbnail;
        LinearLayout NotificationDetails,linearLayout1,linearLayout;
        CardView cardView;
        Button btnConfrim,btnDelete,btnAddFriend,btnRequest,btnFollowing;
        TextView textViewTitle,textViewSeeMore,textViewLocationCity;
        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.FeedProfilePic);
            FeedUserName = view.findViewById(R.id.FeedName);
            textViewComment = view.findViewById(R.id.Message);
            textViewDateTime = view.findViewById(R.id.Datetime);
            NotificationDetails = view.findViewById(R.id.NotificationDetails);
            cardView  = view.findViewById(R.id.card_view);
            textViewOnline =  view.findViewById(R.id.textViewOnline);
            btnConfrim =  view.findViewById(R.id.btnConfirm);
            btnDelete =  view.findViewById(R.id.btnDelete);
            linearLayout1 =  view.findViewById(R.id.linearLayout1);
            linearLayout =  view.findViewById(R.id.linearLayout);
            textViewTitle =  view.findViewById(R.id.Title);
            textViewSeeMore =  view.findViewById(R.id.SeeMore);

            btnAddFriend =  view.findViewById(R.id.btnFilterByCategory);
            textViewLocationCity =   view.findViewById(R.id.textViewLocationCity);
            btnRequest =  view.findViewById(R.id.btnNavigation);
            btnFollowing =  view.findViewById(R.id.btnFollowing);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onRowLongClicked(getAdapterPosition(), v);
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }


    /**
     * mActivity may be null, but then glide stays null, and any row that loads an image through it
     * would fail. The signed-in user read here supplies the user ID and API key for every later
     * request.
     */
    public NotificationAdapter(Activity mActivity,Fragment mFragment, List<NotificationFeed> notification, MessageAdapterListener listener)
    {
        this.mActivity  = mActivity;
        mNotification = notification;
        this.mFragment = mFragment;
        this.listener = listener;
        mUser =  AppController.getInstance().getPrefManager().getUser();
        if(mActivity != null)
        {
            glide = Glide.with(mActivity);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType){
            case 2:
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificationfriendrequests, parent, false);
                break;
            case 4:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_filter_item, parent, false);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
                break;
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own view type, which is the value onCreateViewHolder switches on, so
        // RecyclerView hands each item a holder built from the matching layout.
        return mNotification.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mNotification.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final NotificationFeed feed = mNotification.get(position);

        // Type 4 rows reuse the category filter layout as two buttons that both open
        // People_Activity with IsMessage false. They differ only in the PushNotification extra:
        // false for the add-friend button and true for the requested button.
        if (feed.getViewType() == 4) {
            holder.textViewLocationCity.setVisibility(View.GONE);
            holder.btnAddFriend.setText(R.string.AddFriend);
            holder.btnRequest.setText(R.string.Requested);
            holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,People_Activity.class);
                    intent.putExtra("IsMessage",false);
                    intent.putExtra("PushNotification",false);
                    mActivity.startActivity(intent);
                }
            });
            holder.btnRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,People_Activity.class);
                    intent.putExtra("IsMessage",false);
                    intent.putExtra("PushNotification",true);
                    mActivity.startActivity(intent);
                }
            });
        } else if (feed.getViewType() == 2 || feed.getViewType() == 3) {
            // Type 2 titles its section as requests and hides the follow button; type 3 titles it
            // as friend suggestions.
            if (feed.getViewType() == 2)
                {holder.textViewTitle.setText(R.string.Requested);
                holder.btnFollowing.setVisibility(View.GONE);
                }
            else
                holder.textViewTitle.setText(R.string.SuggestFriends);


            // Title-only rows act as section headers. The user row is hidden, and See more opens
            // People_Activity with PushNotification true for type 2 and false for type 3, matching
            // the two type 4 buttons.
            if (feed.isShowTitleOnly())
            {
                holder.linearLayout1.setVisibility(View.GONE);
                holder.textViewTitle.setVisibility(View.VISIBLE);
                holder.linearLayout1.setBackgroundColor(Color.parseColor("#FAFAFA"));
                holder.textViewSeeMore.setVisibility(View.VISIBLE);
                holder.textViewSeeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feed.getViewType() == 2)
                        {
                            Intent intent = new Intent(mActivity,People_Activity.class);
                            intent.putExtra("IsMessage",false);
                            intent.putExtra("PushNotification",true);
                            mActivity.startActivity(intent);
                        }
                        else if (feed.getViewType() == 3)
                        {
                            Intent intent = new Intent(mActivity,People_Activity.class);
                            intent.putExtra("IsMessage",false);
                            intent.putExtra("PushNotification",false);
                            mActivity.startActivity(intent);
                        }
                    }
                });
            }
            else
            {
                // Full rows reset every header setting (visibility, background, See more), because
                // a recycled holder may have been bound as a header before.
                holder.linearLayout1.setVisibility(View.VISIBLE);
                holder.textViewTitle.setVisibility(View.GONE);
                holder.linearLayout1.setBackgroundColor(Color.parseColor("#d6d7d8"));
                holder.textViewSeeMore.setVisibility(View.GONE);
                final Users users = feed.getUsers();

                // Checks that the thumbnail view exists before wiring its click, colouring its
                // border or loading its image.
                if (holder.thumbnail != null) {
                    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onIconClicked(position);
                        }
                    });

                    // The score is 100 when the user has no no-thanks. Otherwise it is thanks
                    // divided by (thanks plus no-thanks), times 100, and the >= 1 branch caps it
                    // at 100. For 3 thanks and 1 no-thanks it is 3 / 4 = 0.75, shown as 75.
                    double doubleUserPoints = 100;
                    if (users.getNoThanks() > 0)
                    {
                        double doubleUserThanks = users.getThanks();
                        double doubleUserNoThanks = users.getNoThanks();
                        double doubleUsers = doubleUserThanks / (users.getThanks() + doubleUserNoThanks);
                        if (doubleUsers >= 1)
                            doubleUsers = 100;
                        else
                            doubleUsers *= 100;

                        doubleUserPoints = doubleUsers;
                    }

                    int intUserPoints_UsersID;
                    // The thresholds are checked in order Global.intGreen, intYellow, intOrange;
                    // the first one the score reaches picks the border colour. A score below all
                    // three gets red.
                    if (doubleUserPoints >= Global.intGreen)
                        intUserPoints_UsersID = ContextCompat.getColor(mActivity,R.color.green);
                    else if (doubleUserPoints >= Global.intYellow)
                        intUserPoints_UsersID = ContextCompat.getColor(mActivity,R.color.color_warning);
                    else if (doubleUserPoints >= Global.intOrange)
                        intUserPoints_UsersID = ContextCompat.getColor(mActivity,R.color.orange);
                    else
                        intUserPoints_UsersID = ContextCompat.getColor(mActivity,R.color.red);
                    holder.thumbnail.setBorderColor(intUserPoints_UsersID);


                    // Image source order: a non-blank profile image URL, loaded with a half-size
                    // thumbnail first and cached on disk; else the user's Facebook ID put into the
                    // "_UserID_" placeholder of the Config URL template; else the default person
                    // icon.
                    if (users.getProfileImage() != null && !users.getProfileImage().trim().isEmpty()) {
                        glide.load(users.getProfileImage())
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .centerCrop()
                                .crossFade()
                                .into(holder.thumbnail);
                    } else if (!TextUtils.isEmpty(users.getFacebookUserID())) {
                        String facebookProfileImageURL = Config.API_FACEBOOK_PROFILE_IMAGE;
                        String RequestURL = facebookProfileImageURL.replace("_UserID_", users.getFacebookUserID());
                        glide.load(RequestURL)
                                .centerCrop()
                                .crossFade()
                                .into(holder.thumbnail);
                    } else {

                        glide.load(R.drawable.ic_perm_identity_black_48dp)
                                .centerCrop()
                                .crossFade()
                                .into(holder.thumbnail);
                    }
                }
                holder.FeedUserName.setText(users.getName());

                // The confirm label follows the request's user type (1, 2 or 3). Any other type
                // keeps whatever text the button had from the layout or from an earlier binding.
                if (feed.getViewType() == 2)
                {
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    if (users.getType() == 1)
                        holder.btnConfrim.setText(R.string.ConfirmFriend);
                    else if (users.getType() == 2)
                        holder.btnConfrim.setText(R.string.ConfirmFamily);
                    else if (users.getType() == 3)
                        holder.btnConfrim.setText(R.string.ConfirmInterest);
                }
                else
                {
                    // Suggestion rows have no delete button and an add-friend confirm button. The
                    // follow button shows only when the user's follower count is zero or less.
                    holder.btnDelete.setVisibility(View.GONE);
                    holder.btnConfrim.setText(R.string.AddFriend);
                    holder.btnFollowing.setVisibility(View.VISIBLE);
                    if (users.getFollowers() > 0)
                        holder.btnFollowing.setVisibility(View.GONE);
                }

                // The button hides itself at once, then sends a request with type 1 and family
                // type 3. AddUserRequested sends no push notification for that pair.
                holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.btnFollowing.setVisibility(View.GONE);
                        AddUserRequested(Config.APP_REQUEST_USER,users.getUserID(),1,3);
                    }
                });
                holder.btnConfrim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On a request row, confirm goes through ConfirmRequest. On a suggestion
                        // row, it fetches posting options for type "1" with option 1, so the
                        // dialog's choice later sends a new request.
                        if (feed.getViewType() == 2) {
                            ConfirmRequest(feed.getUsers());
                        }
                        else {
                            getFriendFamilyPostingOption("1", feed.getUsers(),1,"");
                        }
                    }
                });
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host activity must be a MainActivity, or this cast throws. The
                        // dialog targets mFragment so that its delete button can call
                        // NotificationFragment.ConfirmDeleteDialogClick.
                        FragmentManager fm = ((MainActivity)mActivity).getSupportFragmentManager();
                        ConfirmDeleteDialog alertDialog = ConfirmDeleteDialog.newInstance(feed.getUsers());
                        alertDialog.setTargetFragment(mFragment, 0);
                        alertDialog.show(fm, "fragment_add");
                    }
                });
            }
        } else {
            // Stays false for header rows and for users who fail the checks below; it controls
            // whether a "NoThank" actor is shown or kept anonymous.
            boolean isNoThanksEnableOnThisPost = false;
            if (feed.isShowTitleOnly())
            {
                holder.linearLayout1.setVisibility(View.GONE);
                holder.textViewTitle.setVisibility(View.VISIBLE);
                holder.linearLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
            }
            else
            {
                final String Message = feed.getComment();
                Date todayDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date endDate = dateFormat.parse("2018-11-23");
                    // True only when the signed-in user's type is 2 or 3 and today is after the
                    // fixed cutoff date. If parsing fails, the empty catch leaves it false.
                    if ((mUser.getUserType() == 2 || mUser.getUserType() == 3) && todayDate.after(endDate))
                        isNoThanksEnableOnThisPost = true;
                } catch (ParseException e) {}


                holder.linearLayout1.setVisibility(View.VISIBLE);
                holder.textViewTitle.setVisibility(View.GONE);
                // A "NoThank" item hides the actor's image unless the flag is set. Otherwise the
                // feed's profile image URL is tried first, then the Facebook image, then the
                // default icon.
                if (feed.getProfileImage() != null && ! feed.getProfileImage().trim().isEmpty() && (!Message.equals("NoThank") || isNoThanksEnableOnThisPost))
                {
                    glide.load(feed.getProfileImage())
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .centerCrop()
                            .crossFade()
                            .into(holder.thumbnail);
                }
                else if (Message.equals("NoThank") && !isNoThanksEnableOnThisPost)
                {
                    holder.thumbnail.setImageResource(R.drawable.ic_perm_identity_black_48dp);
                }
                else
                {
                    if (TextUtils.isEmpty(feed.getFacebookUserID()) )
                        holder.thumbnail.setImageResource(R.drawable.ic_perm_identity_black_48dp);
                    else
                    {
                        String facebookProfileImageURL = Config.API_FACEBOOK_PROFILE_IMAGE;
                        String RequestURL = facebookProfileImageURL.replace("_UserID_",feed.getFacebookUserID());
                        glide.load(RequestURL)
                                .centerCrop()
                                .crossFade()
                                .into(holder.thumbnail);
                    }
                }



                // Same ratio as on request rows, but taken from the feed item's counters. For 1
                // thanks and 1 no-thanks it is 1 / 2 = 0.5, shown as 50.
                double doubleUserPoints = 100;
                if (feed.getUserNoThanks() > 0)
                {
                    double doubleUserThanks = feed.getUserThanks();
                    double doubleUserNoThanks = feed.getUserNoThanks();
                    doubleUserPoints = doubleUserThanks / (feed.getUserThanks() + doubleUserNoThanks);
                    if (doubleUserPoints >= 1)
                        doubleUserPoints = 100;
                    else
                        doubleUserPoints *= 100;
                }
                if (doubleUserPoints >= Global.intGreen)
                    holder.thumbnail.setBorderColor(ContextCompat.getColor(mActivity,R.color.green));
                else if (doubleUserPoints >= Global.intYellow)
                    holder.thumbnail.setBorderColor(ContextCompat.getColor(mActivity,R.color.color_warning));
                else if (doubleUserPoints >= Global.intOrange)
                    holder.thumbnail.setBorderColor(ContextCompat.getColor(mActivity,R.color.orange));
                else
                    holder.thumbnail.setBorderColor(ContextCompat.getColor(mActivity,R.color.red));

                // An anonymous "NoThank" item shows a placeholder name in place of the actor's,
                // matching the hidden image.
                if (Message.equals("NoThank") && !isNoThanksEnableOnThisPost)
                    holder.FeedUserName.setText(mActivity.getResources().getString(R.string.anonymous));
                else
                    holder.FeedUserName.setText(feed.getName());

                // The raw datetime is formatted by AppUtility.getTimeStamp.
                holder.textViewDateTime.setText(AppUtility.getTimeStamp(feed.getDatetime()));

                // Maps the comment code to a display string, and codes not listed here leave the
                // text empty. For Commented, Thank, NoThank and Shared, the "your post" wording is
                // used only when the original post user ID is not the literal text "null" and
                // parses to the signed-in user's ID.
                String MessageShow = "";
                if (Message.equals("Commented"))
                {
                    if (feed.getOriginalPostUserID().equals("null") || AppController.getInstance().getPrefManager().getUser().getUserID() != Integer.parseInt(feed.getOriginalPostUserID()))
                        MessageShow = mActivity.getResources().getString(R.string.CommentedOnAPost);
                    else
                        MessageShow = mActivity.getResources().getString(R.string.CommentedOnYourPost);
                }
                else if (Message.equals("Thank"))
                {
                    if (!feed.getOriginalPostUserID().equals("null") && AppController.getInstance().getPrefManager().getUser().getUserID() == Integer.parseInt(feed.getOriginalPostUserID()))
                        MessageShow = mActivity.getResources().getString(R.string.SaidThanksToYourPost);
                    else
                        MessageShow = mActivity.getResources().getString(R.string.SaidThanksToAPost);
                }
                else if (Message.equals("NoThank"))
                {
                    if (!feed.getOriginalPostUserID().equals("null") && AppController.getInstance().getPrefManager().getUser().getUserID() == Integer.parseInt(feed.getOriginalPostUserID()))
                        MessageShow = mActivity.getResources().getString(R.string.SaidNoThankToYourPost);
                    else
                        MessageShow = mActivity.getResources().getString(R.string.SaidNoThankToAPost);
                }
                else if (Message.equals("Shared"))
                {
                    if (!feed.getOriginalPostUserID().equals("null") && AppController.getInstance().getPrefManager().getUser().getUserID() == Integer.parseInt(feed.getOriginalPostUserID()))
                        MessageShow = mActivity.getResources().getString(R.string.SharedYourPost);
                    else
                        MessageShow = mActivity.getResources().getString(R.string.SharedAPost);
                }
                else if (Message.equals("FriendRequested"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.SendYouAFriendRequested);
                }
                else if (Message.equals("FamilyRequested"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.SendYouAFamilyRequested);
                }
                else if (Message.equals("LoveRequested"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.InterestedInYou);
                }
                else if (Message.equals("FriendAccepted"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.AcceptedYourFriendRequested);
                }
                else if (Message.equals("FamilyAccepted"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.AcceptedYourFamilyRequested);
                }
                else if (Message.equals("LoveAccepted"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.AcceptedYourInterestRequested);
                }
                else if (Message.equals("FamilyNotify"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.PostedMessageToFamily);
                }
                else if (Message.equals("FamilyUrgent"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.PostedUrgentMessageToFamily);
                }
                else if (Message.equals("FamilyEmergency"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.PostedEmergencyMessageToFamily);
                }
                else if (Message.equals("Save"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.BookmarkYourPost);
                }
                else if (Message.equals("ViewPosted"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.ViewPosted);
                }
                else if (Message.equals("PopularPosted"))
                {
                    MessageShow = mActivity.getResources().getString(R.string.PopularPosted);
                }



                holder.textViewComment.setText(MessageShow);

                // Unread items get one card colour and read items another. Both branches set it,
                // so recycled cards never keep a stale colour.
                if (feed.getIsNew())
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#d6d7d8"));
                else
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#FAFAFA"));

                // The online marker is hidden first and shown again only when the feed reports the
                // user online, so a recycled row never keeps an old marker.
                if (holder.textViewOnline != null)
                {
                    holder.textViewOnline.setVisibility(View.GONE);
                    if (feed.isOnline())
                        holder.textViewOnline.setVisibility(View.VISIBLE);
                }
                // The anonymity flag is passed on so that thumbnail taps follow the same rule as
                // the image and name.
                applyClickEvents(holder, position,isNoThanksEnableOnThisPost);


            }
        }
    }

    /**
     * Each handler captures the position the row was bound at. The thumbnail handler reads the
     * feed item at that position again when tapped, and the row click and long press go straight
     * to the listener.
     */
    private void applyClickEvents(final MyViewHolder holder, final int position, final boolean isNoThanksEnableOnThisPost) {
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationFeed feed =  mNotification.get(position);
                // Taps on the thumbnail of an anonymous "NoThank" item are ignored, so the actor's
                // profile cannot be opened.
                if (!feed.getComment().equals("NoThank") || isNoThanksEnableOnThisPost)
                    listener.onIconClicked(position);
            }
        });

        holder.NotificationDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(position);
            }
        });

        holder.NotificationDetails.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position, holder.NotificationDetails);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * Implemented by the host. Positions come from binding time, or from getAdapterPosition in the
     * holder's own long-click handler.
     */
    public interface MessageAdapterListener {
        void onIconClicked(int position);
        void onMessageRowClicked(int position);
        void onRowLongClicked(int position,View view);
    }
    /**
     * Reloads through NotificationFragment.onRefresh only when the fragment is a
     * NotificationFragment; for any other fragment it does nothing.
     */
    public void Refresh()
    {
        if (mFragment instanceof NotificationFragment)
            ((NotificationFragment) mFragment).onRefresh();
    }


    /**
     * Friend (1) and family (2) requests first fetch posting options with option 2, so the
     * dialog's choice approves them. Interest requests (3) are approved at once with approve type
     * "1" and a "LoveAccepted" push. Other types do nothing.
     */
    private void ConfirmRequest(Users users) {
        if (users.getType() == 1)
            getFriendFamilyPostingOption("1", users,2, "FriendAccepted");
        else if (users.getType() == 2)
            getFriendFamilyPostingOption("2", users,2, "FamilyAccepted");
        else if (users.getType() == 3) {
            String strURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
            strURL = strURL.replace("_ID_", String.valueOf(users.getUserID()));
            String Message = mActivity.getResources().getString(R.string.AcceptedYourInterestRequested);

            ApproveRequest(Config.APP_REQUEST_APPROVE, users, "1");
            AppUtility.SendPushNotification(strURL,Message,"LoveAccepted");
        }

    }
    /**
     * Posts an approval for the given user. A network failure is ignored. A JSON reply whose error
     * flag is false triggers Refresh. A malformed reply or a missing flag is only printed.
     */
    private void ApproveRequest(final String URL, final Users users, final String approveFamilyType)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    // getBoolean throws JSONException when the key is missing or not boolean, so
                    // such a reply skips the refresh.
                    Boolean error = jObj.getBoolean("error");
                    // check for error flag
                    if (error == false) {
                        Refresh();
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

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset","UTF-8");
                headers.put("Authorization",mUser.getAPIKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("request_user_id", String.valueOf(users.getUserID()));
                params.put("type", String.valueOf(users.getType()));
                params.put("request_family_type", String.valueOf(users.getFamilyType()));
                params.put("approve_family_type",approveFamilyType);
                // The client's current date is sent as a string formatted by
                // AppUtility.ConvertDateToString.
                params.put("today_date",AppUtility.ConvertDateToString(new Date()));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The type string is posted as-is and also parsed with Integer.parseInt for the dialog, so it
     * must be numeric. typeOption 1 means send a request and 2 means approve one. The notification
     * code is carried unchanged into the dialog and back.
     */
    public  void getFriendFamilyPostingOption(final String type, final Users mUserItem, final int typeOption, final String notification) {
        FamilyFriendType = type;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Config.APP_GET_FRIEND_FAMILY_POSTING_OPTION , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // The options are cleared only after a successful reply, so a failed or
                        // malformed response keeps the previous options.
                        mFriendFamilyOption.clear();
                        JSONArray jsonArray = jObj.getJSONArray("value");
                        for (int i=0; i<jsonArray.length(); i++)
                        {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            FamilyGroups family = new FamilyGroups();
                            family.setID(jObject.getInt("ID"));
                            String typeTString = jObject.getString("Type");
                            // "followers" and "all" are left out of the options
                            boolean doAdd = true;
                            // The five family and friend names get localized labels and are kept.
                            // "followers" and "all" get labels but are dropped. Any other type is
                            // kept with the server's text. For instance, [my family, followers,
                            // work] yields two options: the localized family label and "work".
                            if (typeTString.equalsIgnoreCase("my family"))
                            {
                                doAdd = false;
                                typeTString = mActivity.getResources().getString(R.string.MyFamily);
                            }
                            else if (typeTString.equalsIgnoreCase("my spouse family"))
                            {
                                doAdd = false;
                                typeTString = mActivity.getResources().getString(R.string.MySpouseFamily);
                            }
                            else if (typeTString.equalsIgnoreCase("relatives"))
                            {
                                doAdd = false;
                                typeTString = mActivity.getResources().getString(R.string.Relatives);
                            }
                            else if (typeTString.equalsIgnoreCase("friends"))
                            {
                                doAdd = false;
                                typeTString = mActivity.getResources().getString(R.string.Friends);
                            }
                            else if (typeTString.equalsIgnoreCase("close friends"))
                            {
                                doAdd = false;
                                typeTString = mActivity.getResources().getString(R.string.CloseFriends);
                            }
                            else if (typeTString.equalsIgnoreCase("followers")) {
                                typeTString = mActivity.getResources().getString(R.string.Followers);
                            } else if (typeTString.equalsIgnoreCase("all")) {
                                typeTString = mActivity.getResources().getString(R.string.AllFamily);
                            } else {
                                doAdd = false;
                            }

                            family.setType(typeTString);
                            if (!doAdd)
                                mFriendFamilyOption.add(family);
                        }
                        // Showing a dialog throws IllegalStateException once the fragment manager
                        // has saved its state. The show is retried once after 500 ms, and a second
                        // failure is dropped silently.
                        try {
                            showFamilyDialog(mUserItem,notification, Integer.parseInt(type),typeOption);
                        } catch (IllegalStateException ignored) {
                            // Handler() binds to the current thread's looper. Volley delivers
                            // responses on the main thread, so the retry runs there too.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showFamilyDialog(mUserItem,notification, Integer.parseInt(type),typeOption);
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
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset","UTF-8");
                headers.put("Authorization",mUser.getAPIKey());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("user_id", String.valueOf(mUser.getUserID()));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Nothing is shown unless both the activity and the fragment are present. The options are
     * published to Global first, because FamilyDialog reads them only from that static field.
     */
    private void showFamilyDialog(Users mUserItem,String notification,int type,int typeOption) {
        // DialogFragment.show() will take care of adding the fragment
        if (mActivity != null && mFragment != null) {
            FragmentManager fm = ((MainActivity)mActivity).getSupportFragmentManager();
            Global.staticFriendFamilyOption = mFriendFamilyOption;
            FamilyDialog alertDialog = FamilyDialog.newInstance(mUserItem,notification,type,typeOption);
            alertDialog.setTargetFragment(mFragment, 0);
            alertDialog.show(fm, "fragment_add");
        }
    }

    /**
     * The user, the notification code, the type and the option travel in the arguments Bundle, so
     * they survive the dialog being recreated; putSerializable requires Users to be Serializable.
     * The option list is not in the Bundle.
     */
    public static class FamilyDialog extends DialogFragment {
        public static FamilyDialog newInstance(Users mUserItem,String notification,Integer type,Integer typeOption) {
            FamilyDialog frag = new FamilyDialog();
            Bundle args = new Bundle();
            args.putSerializable("user", mUserItem);
            args.putString("notificationType", notification);
            args.putInt("typeOption", typeOption);
            args.putInt("type", type);
            frag.setArguments(args);
            return frag;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Users mUser = (Users) getArguments().getSerializable("user");
            final String NotificationType = getArguments().getString("notificationType");
            final int TypeOption = getArguments().getInt("typeOption");
            final int Type = getArguments().getInt("type");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Labels are built in list order, so the tapped item index is also the index into
            // Global.staticFriendFamilyOption used by FamilyDialogPositiveClick.
            String [] typeArray = new String[Global.staticFriendFamilyOption.size()];
            int index = 0;
            for (FamilyGroups family : Global.staticFriendFamilyOption)
            {
                typeArray[index] = family.getType();
                index++;
            }
            builder.setItems(typeArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // Only a NotificationFragment target receives the choice; with any other
                    // target the dialog just closes.
                    if (getTargetFragment() instanceof  NotificationFragment)
                        ((NotificationFragment) getTargetFragment())
                                .FamilyDialogPositiveClick(TypeOption,Type,item,NotificationType,mUser,Global.staticFriendFamilyOption);

                    dialog.dismiss(); // This will dismiss alert
                }
            });
            return builder.create();
        }
    }

    /**
     * The Delete button casts the target fragment to NotificationFragment and passes the user on.
     * Cancel does nothing beyond the dialog's default dismissal.
     */
    public static class ConfirmDeleteDialog extends DialogFragment {
        public static ConfirmDeleteDialog newInstance(Users mUserItem) {
            ConfirmDeleteDialog frag = new ConfirmDeleteDialog();
            Bundle args = new Bundle();
            args.putSerializable("user", mUserItem);
            frag.setArguments(args);
            return frag;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Users user = (Users) getArguments().getSerializable("user");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((NotificationFragment) getTargetFragment()).ConfirmDeleteDialogClick(user);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Denies the pending request from this user by posting to the deny endpoint.
     */
    public void ConfirmDeleteDialogClick(Users users) {
        String strURL = Config.APP_REQUEST_DENY;
        DeleteRequest(strURL,users);
    }

    /**
     * Like ApproveRequest, it refreshes when the reply's error flag is false, but a network
     * failure also shows an error toast.
     */
    private void DeleteRequest(final String URL, final Users users)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    Boolean error = jObj.getBoolean("error");
                    // check for error flag
                    if (error == false) {
                        Refresh();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mActivity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset","UTF-8");
                headers.put("Authorization",mUser.getAPIKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("request_user_id", String.valueOf(users.getUserID()));
                params.put("type", String.valueOf(users.getType()));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }



    /**
     * item indexes mGroup, and the chosen group's ID is what gets sent. TypeOption 1 sends a
     * request with that ID as the family type. TypeOption 2 approves with it and pushes an
     * acceptance message whose text follows NotificationType, left empty for any code other than
     * FriendAccepted or FamilyAccepted.
     */
    public void FamilyDialogPositiveClick(int TypeOption,int Type,int item,String NotificationType,Users mUser,ArrayList<FamilyGroups> mGroup) {
        if (TypeOption == 1)
        {
            //Send request notification
            int strNotificationType = mGroup.get(item).getID();
            AddUserRequested(Config.APP_REQUEST_USER,mUser.getUserID(),Type,strNotificationType);

        }
        else if (TypeOption == 2)
        {
            //Add Approved
            ApproveRequest(Config.APP_REQUEST_APPROVE, mUser, String.valueOf(mGroup.get(item).getID()));
            String Message = "";
            if ("FriendAccepted".equals(NotificationType))
                Message = mActivity.getResources().getString(R.string.AcceptedYourFriendRequested);
            else if ("FamilyAccepted".equals(NotificationType))
                Message = mActivity.getResources().getString(R.string.AcceptedYourFamilyRequested);

            String strURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
            strURL = strURL.replace("_ID_", String.valueOf(mUser.getUserID()));

            AppUtility.SendPushNotification(strURL,Message,NotificationType);
        }

    }

    /**
     * user_id carries the target user and request_user_id the signed-in user, the reverse of the
     * approve and delete calls. Type 1 pushes a friend request message and any other type a family
     * one. No push is sent when Type is 1 and FamilyType is 3, as with the follow button.
     */
    public void AddUserRequested(final String URL,final int UserID, final int Type, final int FamilyType)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response.toString());
                    Boolean error = jObj.getBoolean("error");
                    // check for error flag
                    if (error == false) {
                        String strURL = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;
                        strURL = strURL.replace("_ID_", String.valueOf(UserID));
                        String Message = "";
                        String NotificationType = "";
                        if (Type == 1) {
                            Message = mActivity.getResources().getString(R.string.SendYouAFriendRequested);
                            NotificationType = "FriendRequested";
                        }
                        else {
                            Message = mActivity.getResources().getString(R.string.SendYouAFamilyRequested);
                            NotificationType = "FamilyRequested";
                        }
                        if (Type != 1 || FamilyType != 3)
                            AppUtility.SendPushNotification(strURL, Message,NotificationType);

                        Refresh();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also triggers a refresh, so the list reloads after the row was
                // changed, such as a follow button already hidden.
                Refresh();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset","UTF-8");
                headers.put("Authorization",mUser.getAPIKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(UserID));
                params.put("request_user_id", String.valueOf(mUser.getUserID()));
                params.put("type", String.valueOf(Type));
                params.put("family_type", String.valueOf(FamilyType));
                params.put("requested_date",AppUtility.ConvertDateToString(new Date()));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }
}
