package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;
import java.util.List;

/**
 * Adapter for the feed list. Popup menu actions and the confirm dialogs below all find their way
 * back to the hosting WallFragment or UserProfileFragment, through mFragment or the dialog's
 * target fragment.
 */
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {

    private Activity activity;
    private List<Feeds> feedItems;
    private FragmentManager fm;
    private Fragment mFragment;
    private Users mUser;


    private String mWebServiceURL;

    /**
     * One holder type carries the views for every row layout, so any field may stay unset for a
     * given row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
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

        RelativeLayout relativeTextAndImage;
        public LinearLayout linearLayoutWhiteSpace;
        public ProgressBar progressBar;
        ProgressBar progressBarBarStyle;
        public ImageView audioIcon;
        TextView textViewProgress;
        TextView textViewProgress2;
        ImageView progressImagePreview;


        RelativeLayout adSpace;
        public ImageView youtubePlay;

        View mAdViewContainer;

        private View parent = itemView;

        LinearLayout linearLayoutFacebookAds;
        //AdLoader Native Ads
        UnifiedNativeAdView adModView;
        public RelativeLayout parentRelativeLayout;
        public RelativeLayout parentRelativeVideo;
        AdLoader adLoader;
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
        AdView mAdView;
    }

    /**
     * Position is fixed when the popup menu is built and is used as an index into feedItems when
     * an item is clicked. If the list changes in between, it may point at a different feed or past
     * the end.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        final int Position;
        public MyMenuItemClickListener(int position) {
            Position = position;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id_2.action_remove_profile_image:
                    // Acts only when hosted in UserProfileFragment. In any other host the click is
                    // still consumed (returns true) but does nothing.
                    if (mFragment instanceof UserProfileFragment)
                        ((UserProfileFragment) mFragment).ApproveReviewClick(mUser.getUserID(), 3);
                    return true;
                case R.id_2.action_remove_background_image:
                    if (mFragment instanceof UserProfileFragment)
                        ((UserProfileFragment) mFragment).ApproveReviewClick(mUser.getUserID(), 4);
                    return true;
                case R.id_2.action_review:
                    // Outside WallFragment the review action is swallowed without effect.
                    if (mFragment instanceof WallFragment) {
                        ((WallFragment) mFragment).ApproveReviewClick(Position);
                    }
                    return true;
                case R.id_2.action_report:
                    PopUpReportThisPost(Position);
                    return true;
                case R.id_2.action_save:
                     {
                        // Save and unsave both send the same "Save" interaction for this position.
                        String url = mWebServiceURL + "UserInteract";
                        UpdateUserInteraction(Position, url, "Save", null, null, 0, null);
                    }
                    return true;
                case R.id_2.action_unsave:
                     {
                        String url = mWebServiceURL + "UserInteract";
                        UpdateUserInteraction(Position, url, "Save", null, null, 0, null);
                    }
                    return true;
                case R.id_2.action_add_family:
                    getFriendFamilyPostingOption("2", 2, 0, Global.FeedrReactTextView.NOPE.toString(), true);
                    // The local count is set right after the request call, without waiting for any
                    // result.
                    mUser.setFamilyCount(1);
                    return true;
                case R.id_2.action_add_friend:
                    getFriendFamilyPostingOption("1", 2, 0, Global.FeedrReactTextView.NOPE.toString(), true);
                    mUser.setFriendCount(1);

                    return true;
                case R.id_2.action_follow:
                    // The follower flag on the feed is flipped locally before the request is sent.
                    // Both follow and unfollow send the same arguments.
                    feedItems.get(Position).setFollower(true);
                    AddUserRequested("http://server.example/RestAPI/v1/index.php/Request/User", feedItems.get(Position).getUserID(), 1, 3);
                    return true;
                case R.id_2.action_unfollow:
                    feedItems.get(Position).setFollower(false);
                    AddUserRequested("http://server.example/RestAPI/v1/index.php/Request/User", feedItems.get(Position).getUserID(), 1, 3);
                    return true;
                case R.id_2.action_update:
                    //Implementing update features
                    Intent in = new Intent(activity.getApplicationContext(), EditFeedActivity.class);
                    Gson gson = new Gson();
                    Feeds feed = feedItems.get(Position);
                    in.putExtra("Feed", gson.toJson(feed));
                    activity.startActivityForResult(in, 200);
                    return true;
                case R.id_2.action_block_user:

                    // Lazily takes the fragment's manager and caches it in the adapter field, so
                    // later dialogs reuse it. If both fm and mFragment are null, show() receives
                    // null.
                    if (fm == null && mFragment != null) {
                        fm = mFragment.getFragmentManager();
                    }
                    // Only the block action checks the index against the list size, because it
                    // reads the name of the feed's user.
                    if (feedItems.size() > Position) {
                        DialogFragment dialog = new ConfirmBlockerDialog();
                        dialog = ConfirmBlockerDialog.newInstance(Position, feedItems.get(Position).getName());
                        dialog.setTargetFragment(mFragment, 0);
                        // Every confirm dialog here uses the same "fragment_add" tag.
                        dialog.show(fm, "fragment_add");
                    }
                    return true;
                case R.id_2.action_unshare:
                    if (fm == null && mFragment != null) {
                        FeedRecyclerAdapter.this.fm = mFragment.getFragmentManager();
                    }
                    DialogFragment dialog = new UnsharedConfirmDialog();
                    dialog = UnsharedConfirmDialog.newInstance(Position);
                    dialog.setTargetFragment(mFragment, 0);
                    dialog.show(fm, "fragment_add");
                    return true;
                case R.id_2.action_delete:
                    if (fm == null && mFragment != null) {
                        FeedRecyclerAdapter.this.fm = mFragment.getFragmentManager();
                    }
                    DialogFragment dialoge = new ConfirmDialog();
                    dialoge = ConfirmDialog.newInstance(Position);
                    dialoge.setTargetFragment(mFragment, 0);
                    dialoge.show(fm, "fragment_add");
                    return true;
                case R.id_2.action_hide:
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
            // Unknown ids return false so other menu handling can still run.
            return false;
        }
    }

    /**
     * Static nested class, so the framework can recreate it with the no-arg constructor. Values go
     * through arguments so they survive that recreation.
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
            // Read back from arguments, never from fields, because fields are lost when the dialog
            // is recreated.
            final int position = getArguments().getInt("Position");
            final String userName = getArguments().getString("UserName");
            String message = getActivity().getResources().getString(R.string.BlockMessage);
            // Fills the "{user_name}" placeholder of the string resource. The name must be
            // non-null, since String.replace throws on a null replacement.
            message = message.replace("{user_name}", userName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message).setPositiveButton(R.string.Block,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dispatches to whichever host set itself as target. With any other or
                            // no target, the Block button just closes the dialog.
                            if (getTargetFragment() instanceof WallFragment)
                                ((WallFragment) getTargetFragment()).recyclerAdapter.BlockUser(position);
                            else if (getTargetFragment() instanceof UserProfileFragment)
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.BlockUser(position);

                        }

                    }).setNegativeButton(R.string.Cancel,
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the default dismiss.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return builder.create();
        }
    }

    public static class ShareDialog extends DialogFragment {

        public static ShareDialog newInstance(int position, String linkURI, String type, Global.FeedrReactTextView textView) {
            ShareDialog f = new ShareDialog();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("url", linkURI);
            args.putString("reactType", type);
            // Stored by its toString() form, so textView must not be null. The receiver gets a
            // String, not the enum.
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
            // which is the index of the tapped entry in R.array.GroupOption. Reordering that array
            // changes what each index means to ShareDialogPositiveClick.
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
            // Two fixed entries: which 0 is the ethnicity value, which 1 is the user's name
            // followed by the ClanName suffix. If userName is null, "null" is shown literally.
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

    public static class FriendFamilyDialog extends DialogFragment {

        /**
         * option selects the list style: 1 and 2 give a plain list, 3 a single-choice list
         * preselecting the saved filter. Any other value gives a dialog with no items.
         */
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
            // Labels follow the iteration order of Global.staticFriendFamilyOption. The which
            // passed on is an index into that order, so the list must not change between building
            // the dialog and handling the click.
            final String[] items = new String[Global.staticFriendFamilyOption.size()];
            int i = 0;
            for (FamilyGroups item : Global.staticFriendFamilyOption) {
                items[i] = item.getType();
                i++;
            }
            // Options 1 and 2 build identical handlers and differ only in the option value
            // forwarded.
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
                        // Dismissed explicitly after forwarding, so the dialog closes even if the
                        // host does nothing.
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

                // Only a case-insensitive match with Global.Family selects the "family" filter.
                // Any other mType, including a friend value, reads the "friend" filter. mType must
                // be non-null here.
                String filterType = mType.equalsIgnoreCase(String.valueOf(Global.Family)) ? "family" : "friend";
                FamilyGroups selectedOption = AppController.getInstance().getPrefManager().getFeedFilter(filterType);
                // Counts entries up to the one whose ID matches the saved filter. Without a match
                // the loop runs to the list size. For example, with three options and saved ID
                // equal to the third entry's, selectedItem ends at 2; with no match it ends at 3
                // and is reset below.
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
                // The tapped entry is forwarded and the dialog dismissed at once, so there is no
                // separate confirm step and the radio choice is never shown as changed.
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


}
