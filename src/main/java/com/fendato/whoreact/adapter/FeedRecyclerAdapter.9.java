package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.AboutMeActivity;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.DisplayImageViewActivity;
import com.fendato.whoreact.activity.FeedByCategoryActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.UserPhotoActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.activity.UserReactActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.activity.YouTubeFullScreenActivity;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.TrackGPS;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;
import java.util.List;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {

    private Activity activity;
    private Context context;
    private List<Feeds> feedItems;
    private String mType;
    private Users mUser;
    private FragmentManager fm;
    private Fragment mFragment;
    private String mWebServiceURL;
    private Users myUser;
    private AdapterCallback mAdapterCallback;
    private ColorStateList oldColors = null;


    /**
     * One holder acts as click and long-click listener for every clickable view in a row and
     * dispatches on the view id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        /**
         * Field initializers run after super(view) returns, so itemView is already set when it is
         * copied here.
         */
        private View parent = itemView;
        public CircleImageView profilePic;
        public TextView textViewThanks, textViewNoThank,textViewThank,textViewNoThanks,textViewPhoto, textViewAbout, textViewPostsAnswer,textViewCommentsAnswer, textViewNoThanksAnswer,textViewAddFriend,textViewFollowing,textViewLinkDescription;
        public ImageView overflow;
        public ImageButton imageButtonThanks,imageButtonNoThanks,imageButtonShare,imageButtonComment;
        public CircleImageView imgViewUserProfile;
        public ImageView imgViewBackgroup;
        public Button btnNavigation;

        public MyViewHolder(View view) {
            super(view);
        }

        /*
         * Stores this holder as the tag of the row view.
         */
        void onBind () {
            parent.setTag(this);
        }


        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();

            // getAdapterPosition() returns NO_POSITION (-1) for a row that was removed or is
            // waiting for layout, so stale clicks are dropped here instead of indexing feedItems.
            if(position <feedItems.size() && position >=0) {

                Feeds f= feedItems.get(position);

                switch (view.getId()) {
                case R.id.feedImage1:
                    ShowImageOnSlideShow(f, 0,position);
                    break;
                // The image slot a view shows depends on how many files the feed has, so each view
                // maps to a file index by count: with 3 files feedImage2 opens index 1, otherwise
                // index 0.
                case R.id.feedImage2:
                    if(f.getFiles().size()==3){
                        ShowImageOnSlideShow(f,1,position);
                    }
                    else{
                        ShowImageOnSlideShow(f, 0,position);
                    }
                    break;
                // With 4 or more files this opens index 1, with exactly 3 index 2, with exactly 2
                // index 1; other counts open nothing. The size checks are exclusive, so at most
                // one call runs.
                case R.id.feedImage3:
                    if(f.getFiles().size()>=4)
                    {
                        ShowImageOnSlideShow(f,1,position);
                    }
                    if(f.getFiles().size()==3)
                    {
                        ShowImageOnSlideShow(f,2,position);
                    }
                    else if(f.getFiles().size()==2)
                    {
                        ShowImageOnSlideShow(f,1,position);
                    }
                    break;
                // feedImage4 and feedImage5 open indexes 2 and 3, and only when there are at least
                // 4 files.
                case R.id.feedImage4:
                    if(f.getFiles().size()>=4)
                    {
                        ShowImageOnSlideShow(f,2,position);
                    }
                    break;
                case R.id.feedImage5:
                    if(f.getFiles().size()>=4)
                    {
                        ShowImageOnSlideShow(f,3,position);
                    }
                    break;
                case R.id.mapView:
                    LaunchMap(f);
                    break;
                case R.id.name:
                case R.id.profilePic: {
                    Intent intent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
                    intent.putExtra("UserID", f.getUserID());
                    intent.putExtra("Name", f.getName());
                    activity.startActivity(intent);
                    break;
                }
                case R.id.txtCategory: {

                    int Group=0;
                    // A non-numeric mType leaves Group at 0, so the category screen is not opened.
                    try {Group = Integer.parseInt(mType);}  catch (NumberFormatException e)  {/*do nothing*/}

                    // Type "3" never opens the category screen, even though it parses above zero.
                    if(Group >0 && !mType.equals("3")) {
                        Intent intent = new Intent(activity.getApplicationContext(), FeedByCategoryActivity.class);
                        intent.putExtra("Group", Group);
                        intent.putExtra("CategoryID", f.getCategoryID());
                        intent.putExtra("CategoryDescription", f.getCategory());
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.textViewPosts:
                case R.id.textViewPostsAnswer: {

                    // The activity counters open People_Activity only on the signed-in user's own
                    // profile; other profiles ignore the tap.
                    if(myUser.getUserID()==mUser.getUserID()) {
                        Intent intent = new Intent(activity, People_Activity.class);
                        int TabIndex=5;

                        if(myUser.getNationalityID()==Global.Hmong)  TabIndex=6;

                        intent.putExtra("DefaultTabIndex", TabIndex);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.textViewComments:
                case R.id.textViewCommentsAnswer: {

                    if(myUser.getUserID()==mUser.getUserID()) {
                        Intent intent = new Intent(activity, People_Activity.class);
                        int TabIndex=2;
                        intent.putExtra("DefaultTabIndex", TabIndex);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.textViewNoThanks:
                case R.id.textViewNoThanksAnswer: {

                    if(myUser.getUserID()==mUser.getUserID()) {
                        Intent intent = new Intent(activity, People_Activity.class);

                        int TabIndex=5;

                        if(myUser.getNationalityID()==Global.Hmong)  TabIndex=6;
                        intent.putExtra("DefaultTabIndex", TabIndex);
                        activity.startActivity(intent);
                    }
                    break;
                }
                case R.id.LinearLayoutThanks:
                case R.id.imageButtonThank:
                {
                    // The author of a post cannot thank it. The check reads the user from the
                    // preference manager, not myUser.
                    if(f.getUserID()!=AppController.getInstance().getPrefManager().getUser().getUserID()){

                        String url =mWebServiceURL + "UserInteract";
                        UpdateUserInteraction(position,url,"Thank",textViewThanks,textViewThank,0,imageButtonThanks);
                    }


                    break;
                }

                case R.id.LinearLayoutNoThanks:
                case R.id.imageButtonNoThank:
                {
                    NoThankClick(f,textViewNoThanks,textViewNoThank,position,imageButtonNoThanks);
                    break;
                }


                case R.id.LinearLayoutShare:
                case R.id.imageButtonShare:
                {

                    // Friend posts of other users are shared directly, otherwise display share dialog
                    boolean DisplayShareDiglog=true;
                    if (f.getGroupID() ==Global.Friend && f.getUserID()!=myUser.getUserID()) {
                        String url =mWebServiceURL + "ShareFeed";
                        UpdateShare(position, url, Global.FeedrReactTextView.SHARE.toString(), "Shared", f.getGroupID());
                        DisplayShareDiglog=false;

                        String sharedCompleted =activity.getResources().getString(R.string.SharedCompleted);
                        Toast.makeText(activity,sharedCompleted,Toast.LENGTH_LONG).show();
                    }

                    if(DisplayShareDiglog==true) {

                        // The fragment manager is taken from the hosting fragment on first use if
                        // none was supplied.
                        if (fm == null && mFragment!=null) {
                            fm =mFragment.getFragmentManager();
                        }

                        String url = mWebServiceURL + "ShareFeed";
                        ShareDialog dialog = new ShareDialog();
                        dialog = dialog.newInstance((position),url, "Shared",Global.FeedrReactTextView.SHARE);
                        dialog.setTargetFragment(mFragment, 0);
                        dialog.show(fm, "fragment_add");
                    }
                    break;
                }


                case R.id.LinearLayoutCommment:
                case R.id.imageButtonComment:
                case R.id.txtMessage: {

                    Intent intent = new Intent(activity.getApplicationContext(), CommentActivity.class);
                    // The feed is passed to the next screen as a Gson JSON string.
                    intent.putExtra("Feed", new Gson().toJson(f));
                    activity.startActivity(intent);
                    break;
                }
                case R.id.video_thumbnail:
                case R.id.videoPlayIcon:
                    {

                        // Inside MainActivity the hosting fragment is used as a WallFragment and
                        // the video opens in its explore view at page 0.
                        if(activity instanceof MainActivity){

                            int indexPage=0;
                            ((WallFragment) mFragment).LaunchExploreView(position,indexPage,0);

                        }else {

                            // Elsewhere, a WallFragment host plays the first file itself; any
                            // other host starts VideoActivity with the first file's path and
                            // thumbnail.
                            if (mFragment instanceof WallFragment) {
                                ((WallFragment) mFragment).LaunchVideoActivity(f.getFiles().get(0).getFilePath(), f.getFiles().get(0).getThumbnail());
                            } else {

                                Intent intent = new Intent(activity.getApplicationContext(), VideoActivity.class);
                                intent.putExtra("url", f.getFiles().get(0).getFilePath());
                                intent.putExtra("cover", f.getFiles().get(0).getThumbnail());

                                activity.startActivity(intent);
                            }
                        }
                        break;
                    }

                case R.id.youtube_thumbnail:
                    {
                        String youtubeID = AppUtility.getValidYoutubeVideoId(f.getWebInfo().getLink());
                        Intent intent = new Intent(activity.getApplicationContext(), YouTubeFullScreenActivity.class);
                        intent.putExtra("YoutubeID", youtubeID);
                        activity.startActivity(intent);
                        break;
                    }

                case R.id.linearLayoutLinkDetail:
                case R.id.textViewLinkTitle:
                case R.id.textViewLinkDescription: {

                    LaunchBrower(f);
                    break;
                }

                case R.id.UserReacted:
                {
                    Intent intent = new Intent(activity.getApplicationContext(), UserReactActivity.class);
                    intent.putExtra("Feed", new Gson().toJson(f));
                    activity.startActivity(intent);

                    break;
                }

                case R.id.overflow: {

                    showPopupMenu(overflow, position);
                    break;
                }

                case R.id.imgViewProfileImage:
                {
                    // The safety point stays at 100 when the user has no "no thanks" counts, which
                    // also avoids dividing by zero.
                    double saftyPoint=100.0;

                    if(mUser.getNoThanks() >0) {
                        // Share of thanks among all reactions: 30 thanks and 10 no-thanks give 30
                        // / 40 = 0.75, shown as 75.0.
                        double remeningPercent = ((double) mUser.getThanks() / ((double) mUser.getNoThanks() + (double) mUser.getThanks()));
                        // A ratio of 1 or more keeps the default of 100.
                        if(remeningPercent >=1){
                        }else {

                            saftyPoint=(remeningPercent*100.0);
                        }
                    }

                    ShowProfile(saftyPoint);
                    break;
                }
                case R.id.imgViewBackgroup:
                    {

                        Intent intent = new Intent(context, DisplayImageViewActivity.class);
                        intent.putExtra("imageURl",mUser.getProfileBackgroup());
                        // The shared bitmap is cleared before the viewer starts, so it receives
                        // only the background URL.
                        Global.setBitmap(null);
                        context.startActivity(intent);
                        break;
                    }

                case R.id.btnFilterByCategory:

                {

                    // Family and Friend feeds open the posting-option picker instead of the
                    // category list.
                    if (mType.equalsIgnoreCase(String.valueOf(Global.Family)) || mType.equalsIgnoreCase(String.valueOf(Global.Friend))) {

                        // Family maps to posting type "2"; any other value reaching here is Friend
                        // and maps to "1".
                        String PostingType=mType.equalsIgnoreCase(String.valueOf(Global.Family))?"2":"1";
                        getFriendFamilyPostingOption(PostingType, 3, position, null, false);

                    } else {
                        if(mFragment instanceof  WallFragment)
                        {
                            ((WallFragment) mFragment).LogCategoryFilters();
                        }
                        GetGroupCategory(f.getGroupID(),position);
                    }
                    break;
                }

                case R.id.btnNavigation:
                {
                    if (activity != null) {

                       // Location stays off unless a WallFragment host reports access, so in other
                       // hosts this button does nothing.
                       boolean locationAccessOn=false;

                        if(mFragment instanceof  WallFragment)
                        {
                            ((WallFragment) mFragment).LogLocation();
                            locationAccessOn = ((WallFragment) mFragment).isLocationAccessOn();

                        }
                            if(locationAccessOn) {

                                // The stored location preference is toggled only when GPS can
                                // supply a location; otherwise the user is sent to the settings
                                // alert.
                                TrackGPS gps = new TrackGPS(activity);

                                if (gps.canGetLocation())

                                {
                                    // The preference is kept per feed type, and the callback tells
                                    // the host to react to the new setting.
                                    if (AppController.getInstance().getPrefManager().getUseLocation(mType)) {
                                        AppController.getInstance().getPrefManager().StoreUserLocation(false,mType);
                                    } else {
                                        AppController.getInstance().getPrefManager().StoreUserLocation(true,mType);
                                    }

                                    mAdapterCallback.onMethodCallback();

                                } else {
                                    gps.showSettingsAlert();
                                }
                            }
                    }
                    break;
                }

                case R.id.textViewAbout:

                {

                    Intent LaunchUserProfileActivity = new Intent(activity.getApplicationContext(), AboutMeActivity.class);
                    LaunchUserProfileActivity.putExtra("User",mUser);
                    activity.startActivity(LaunchUserProfileActivity);
                    break;
                }

                case R.id.textViewAddFriendFamily:
                {
                    showPopupMenu(textViewAddFriend,mUser,position);
                    break;
                }

                case R.id.textViewPhoto:
                {

                    Intent LaunchUserProfileActivity = new Intent(activity.getApplicationContext(), UserPhotoActivity.class);
                    LaunchUserProfileActivity.putExtra("User",mUser);
                    LaunchUserProfileActivity.putExtra("Option",2);
                    activity.startActivity(LaunchUserProfileActivity);
                    break;
                }
                case R.id.textViewFollowing:
                {

                    String url ="http://feedservice.example/RestAPI/v1/index.php/Request/User";
                    AddUserRequested(url,mUser.getUserID(), 1, 3);


                    // The label, its color and mUser's following flag flip here right after the
                    // request call, based on the state before the tap.
                    int Following=1;
                    if(mUser.getFollowing() >0)
                    {
                        // Unfollowing restores the color held in oldColors.
                        textViewFollowing.setTextColor(oldColors);
                        textViewFollowing.setText(R.string.Follow);
                        mUser.setFollowing(0);
                        Following=0;

                    }else {
                        textViewFollowing.setText(R.string.Unfollow);
                        textViewFollowing.setTextColor(ContextCompat.getColor(context,R.color.green));
                        mUser.setFollowing(1);
                    }

                    // A profile-fragment host is told the new following state: 1 after following,
                    // 0 after unfollowing.
                    if(mFragment instanceof UserProfileFragment) {
                        ((UserProfileFragment) mFragment).Following(Following);
                    }
                    break;

                }

                default:
                    break;

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {

                case R.id.imgViewProfileImage:
                {
                    showProfileImageRemovalPoupMenu(imgViewUserProfile);
                    break;
                }
            }

            // Every long click is consumed, so a long press never also fires onClick.
            return true;
        }


    }

}
