package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.ExploreActivity;
import com.fendato.whoreact.activity.ExploreVideo;
import com.fendato.whoreact.activity.FeedByCategoryActivity;
import com.fendato.whoreact.activity.FriendFamilyOptionActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.MyReactedActivity;
import com.fendato.whoreact.activity.SearchActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Category;
import com.fendato.whoreact.model.FamilyGroups;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.TranslationHelper;
import com.fendato.whoreact.model.UserLocation;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds List
 */
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {

    private List<Feeds> feedItems;
    private Activity activity;
    private Context context;

    private Users mUser;

    private String mWebServiceURL;
    private Fragment mFragment;

    private FragmentManager fm;

    private ArrayList<Category> mCategories = new ArrayList<Category>();

    private String sLat = "0";
    private String sLot = "0";
    private String sCity = "";
    private String sState = "";
    private String sCountry = "";
    private String sPostCode = "";
    private String sCountryCode = "";

    private ArrayList<FamilyGroups> mFriendFamilyOption = new ArrayList<>();

    private void NoThankClick(Feeds feed,TextView textViewThanks,TextView textViewThank, final int Position,ImageButton imageButton) {
        if (feed.getUserID() != AppController.getInstance().getPrefManager().getUser().getUserID()) {
            if (feed.getUseNoThanks() > 0) {
                String mURL = mWebServiceURL + "UserInteract";
                UpdateUserInteraction(Position, mURL, "NoThank", textViewThanks, textViewThank, 0,imageButton);
            } else {
                showNoThankAlert(textViewThanks, textViewThank, Position,imageButton);
            }
        }
    }

    private void showNoThankAlert(final TextView textView1, final TextView textView2, final int Position,final ImageButton imageButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(R.array.no_thank_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String mURL = mWebServiceURL + "UserInteract";
                UpdateUserInteraction(Position, mURL, "NoThank", textView1, textView2, which +1,imageButton);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void LaunchMap(Feeds feed) {
        String uri = "http://maps.google.com/maps?daddr=lati_ID,longi_ID";


        uri = uri.replace("lati_ID",String.valueOf(feed.getMapLatitude()));
        uri = uri.replace("longi_ID",String.valueOf(feed.getMapLongitude()));

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));


        context.startActivity(intent);
    }

    public void ShowImageOnSlideShow(Feeds feed, int fileIndex, int itemIndex) {
        if (feed.getFiles().size() > 0) {

            if (activity instanceof MainActivity) {
                WallFragment fragment = (WallFragment)mFragment;
                fragment.LaunchExploreView(itemIndex,0,fileIndex);

            } else {
                ArrayList<Feeds> feedSlideShows = new ArrayList<>();

                for (final FeedFiles file : feed.getFiles()) {
                    Feeds feedInfo = new Feeds();
                    feedInfo.setUserID(feed.getUserID());
                    feedInfo.getFiles().add(file);

                    feedSlideShows.add(feedInfo);
                }

                Bundle bundle = new Bundle();
                bundle.putString("feeds", new Gson().toJson(feedSlideShows));
                bundle.putInt("position", fileIndex);

                FragmentTransaction ft = null;

                if (activity instanceof MainActivity) {
                    ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof UserProfileActivity) {
                    ft = ((UserProfileActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof SearchActivity) {
                    ft = ((SearchActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof MyReactedActivity) {
                    ft = ((MyReactedActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof FeedByCategoryActivity) {
                    ft = ((FeedByCategoryActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof ExploreActivity) {
                    ft = ((ExploreActivity) activity).getSupportFragmentManager().beginTransaction();
                } else if (activity instanceof ExploreVideo) {
                    ft = ((ExploreVideo) activity).getSupportFragmentManager().beginTransaction();
                }

                if (ft != null) {
                    SlideShowDialogFragment newFragment = SlideShowDialogFragment.newInstance();
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "slideshow");
                }
            }

        }
    }

    private void LaunchBrower(Feeds feed) {
        String url = feed.getWebInfo().getLink();
        Intent intent = new Intent(activity, WebBrowserViewActivity.class);
        intent.putExtra("URL",url);

        activity.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        if (feedItems != null) {
            return feedItems.size();
        } else {
            return 0;
        }
    }


    public void ShareDialogPositiveClick(int choice,int Position, String ReactTextView, String sReactType, String sMyComment) {
        if (choice == 2 || choice == 1) {
            getFriendFamilyPostingOption(String.valueOf(choice), 1, Position, sReactType, false);

        } else {
            Users mUser = AppController.getInstance().getPrefManager().getUser();

            if (choice == 3 && mUser.getNationalityID() == Global.Hmong && mUser.getClan().getID() > 0) {

                if (fm == null) {
                    if (mFragment != null) {
                        fm = mFragment.getFragmentManager();
                    }
                }

                EthnicityDialog ed = new EthnicityDialog();


                ed = EthnicityDialog.newInstance(Position, ReactTextView, sReactType ,sMyComment,mUser.getNationalityName(), mUser.getClan().getName());
                ed.setTargetFragment(mFragment,0);
                ed.show(fm, "fragment_add");
            } else {
                feedItems.get(Position).setFamilyType(1);
                UpdateShare(Position, ReactTextView,sReactType,sReactType,(choice == 4 ? choice +2 : choice + 1));
            }

        }
    }

    public void EthnicityDialogPositiveClick(int choice, int Position,String ReactTextView, String sReactType ,String sCommentText) {
        if (choice == 1) {
            feedItems.get(Position).setClanID(mUser.getClan().getID());
        } else {
            feedItems.get(Position).setClanID(0);
        }

        UpdateShare(Position, ReactTextView,sCommentText,sReactType,4);

    }

    public void FriendFamilyDialogPositiveClick(int choice, int optionIndex, int friendFamilyType, int Position, String ReactTextView) {
        if (optionIndex == 3) {
            FamilyGroups group = Global.staticFriendFamilyOption.get(choice);

            if (group.getID() == -1) {
                boolean isFamily = friendFamilyType == 1 ? false : true;
                Intent intent = new Intent(activity, FriendFamilyOptionActivity.class);
                intent.putExtra("IsFamily",isFamily);

                activity.startActivity(intent);

            } else {
                String friendFamily = "";
                if (friendFamilyType == 1) {
                    friendFamily = "friend";
                } else if (friendFamilyType == 2) {
                    friendFamily = "family";
                }

                AppController.getInstance().getPrefManager().StoreFeedFilter(friendFamily,group);
                if (mFragment instanceof WallFragment) {
                    ((WallFragment)mFragment).onRefresh();
                }

            }

        } else if (optionIndex == 2) {
            int group_id = mFriendFamilyOption.get(choice).getID();
            String mURL = "http://backend.example/RestAPI/v1/index.php/Request/User";

            AddUserRequested(mURL,mUser.getUserID(), friendFamilyType, group_id);

        }
        else if (optionIndex == 1) {
            String mURL = mWebServiceURL + "ShareFeed";
            int group_id = mFriendFamilyOption.get(choice).getID();
            feedItems.get(Position).setFamilyType(group_id);
            UpdateShare(Position, mURL, ReactTextView, "Shared", friendFamilyType + 1);
        }
    }

    private void GetGroupCategory(final int GroupID, final int FeedPosition) {
        final ProgressDialog mDialog = new ProgressDialog(activity);
        mDialog.setMessage("Please wait..");
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();

        String sURL = "http://backend.example/RestAPI/v1/index.php/Category/_ID_";

        sURL = sURL.replace("_ID_", String.valueOf(GroupID));

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                sURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                mCategories.clear();

                                JSONArray mJSONCategory = jObj.getJSONArray("categories");
                                for (int i = 0; i < mJSONCategory.length(); i++) {
                                    JSONObject row = mJSONCategory.getJSONObject(i);
                                    Category mCategory = new Category();
                                    mCategory.setID(row.getInt("id"));
                                    mCategory.setDescription(TranslationHelper.GetTranslateCategory(row.getString("type"),activity));

                                    mCategories.add(mCategory);
                                }
                            }

                            mDialog.dismiss();


                            if (mFragment != null) {

                                if (fm == null) {
                                    fm = mFragment.getFragmentManager();
                                }

                                AddCategoryDialog acd = new AddCategoryDialog();

                                acd = AddCategoryDialog.newInstance(FeedPosition,BuildCategories());
                                acd.setTargetFragment(mFragment,0);
                                acd.show(fm, "fragment_add");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");

                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    public void AddCategoryDialogPositiveClick(int choice,int Position) {
        int iIndex = 0;
        for (Category category : mCategories) {
            if (choice == iIndex) {
                Intent intent = new Intent(activity.getApplicationContext(), FeedByCategoryActivity.class);

                intent.putExtra("Group", feedItems.get(Position).getGroupID());
                intent.putExtra("CategoryID", mCategories.get(iIndex).getID());
                intent.putExtra("CategoryDescription", mCategories.get(iIndex).getDescription());

                activity.startActivity(intent);

                break;
            }

            iIndex++;
        }
    }

    private String BuildCategories() {
        String sResult = "";
        int lastItemIndex = mCategories.size();

        for (Category category : mCategories) {
            sResult += category.getDescription();

            if (lastItemIndex != 0) {
                sResult += ",";
            }
        }

        return sResult;
    }

    private void UpdateShare(final int pIPosition, final String psType, String ReactTextView, final String sReactType, final int groupID) {

        Users mUser = AppController.getInstance().getPrefManager().getUser();

        sLat = "0";
        sLot = "0";

        sCity = mUser.getCity();
        sState = mUser.getStates();
        sCountry = mUser.getCountry();
        sPostCode = mUser.getZone();
        sCountryCode = mUser.getCountryCode();

        final String sSuccess = sReactType;

        String sFriendFamilyType = String.valueOf(feedItems.get(pIPosition).getFamilyType());

        // Sharing another user's friend post is sent with family type "1"
        if (feedItems.get(pIPosition).getGroupID() == Global.Friend && feedItems.get(pIPosition).getUserID() != mUser.getUserID()) {
            sFriendFamilyType = "1";
        }

        final String finalSFriendFamilyType = sFriendFamilyType;


        UserLocation mLocation = AppController.getInstance().getPrefManager().getLocation();

        if (mLocation != null) {

            if (AppController.getInstance().getPrefManager().getUseLocation(String.valueOf(groupID))) {
                sLat = String.valueOf(mLocation.getLatitude());
                sLot = String.valueOf(mLocation.getLongitude());

                if (mLocation.getCity() != null) {
                    sCity = mLocation.getCity();
                }

                if (mLocation.getState() != null) {
                    sState = mLocation.getState();
                }

                if (mLocation.getCountry() != null) {
                    sCountry = mLocation.getCountry();
                }

                if (mLocation.getPostCode() != null) {
                    sPostCode = mLocation.getPostCode();
                }

                if (mLocation.getCountryCode() != null) {
                    sCountryCode = mLocation.getCountryCode();
                }

                if (feedItems.get(pIPosition).getGroupID() == groupID) {
                    sLat = "0";
                    sLot = "0";
                }
            }
        }

        String sModel = Build.MODEL;

        if (!TextUtils.isEmpty(sModel) && sModel.length() > 20) {
            sModel = sModel.substring(0, 19);
        }


        String myversionName;
        try {
            myversionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            myversionName = "";
        }

        String sPostLat = "0";
        String sPostLong = "0";



        if (mLocation != null) {
            sPostLat = String.valueOf(mLocation.getLatitude());
            sPostLong = String.valueOf(mLocation.getLongitude());
        }

        final String finalSPostLat = sPostLat;
        final String finalSPostLong = sPostLong;
        final String finalSModel = sModel;
        final String finalAppVersion = myversionName;

        final Users myUser = mUser;

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                psType, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        if (!sSuccess.equalsIgnoreCase("thanks")) {
                            int iShare = feedItems.get(pIPosition).getShare();
                            iShare++;

                            feedItems.get(pIPosition).setShare(iShare);

                            if (feedItems.get(pIPosition).getUserID() != myUser.getUserID()) {
                                String success = activity.getResources().getString(R.string.SharedYourPost);

                                String mURL = "http://backend.example/RestAPI/v1/index.php/users/_ID_/message";
                                mURL = mURL.replace("_ID_",String.valueOf(feedItems.get(pIPosition).getUserID()));

                                AppUtility.SendPushNotification(mURL, success,"Shared");
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showMultipleSharePostError();
                    }
                    else if (activity instanceof UserProfileActivity) {
                        ((UserProfileActivity)activity).showMultipleSharePostError();
                    }
                    else if (activity instanceof MyReactedActivity) {
                        ((MyReactedActivity)activity).showMultipleSharePostError();
                    }
                    else if (activity instanceof SearchActivity) {
                        ((SearchActivity)activity).showMultipleSharePostError();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(myUser.getUserID()));
                params.put("comm_id",String.valueOf(feedItems.get(pIPosition).getID()));
                params.put("group_id",String.valueOf(groupID));
                params.put("family_type", finalSFriendFamilyType);

                Date createdDate = new Date();
                params.put("created_date", AppUtility.ConvertDateToString(createdDate));

                params.put("lat",sLat);
                params.put("lot",sLot);
                params.put("city",sCity);
                params.put("state",sState);
                params.put("country",sCountry);
                params.put("postCode",sPostCode);
                params.put("country_code",sCountryCode);
                params.put("react_type",sSuccess);
                params.put("clan_id", String.valueOf(feedItems.get(pIPosition).getClanID()));
                params.put("os_type", "Android");
                params.put("model", finalSModel);
                params.put("os_version",Build.VERSION.RELEASE);
                params.put("app_version",finalAppVersion);
                params.put("post_lat", finalSPostLat);
                params.put("post_lot", finalSPostLong);

                return params;
            }



            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");

                headers.put("Authorization", myUser.getAPIKey());

                return headers;
            }
        };



        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }


}
