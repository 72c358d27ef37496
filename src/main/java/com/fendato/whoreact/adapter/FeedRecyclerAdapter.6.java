package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.MyReactedActivity;
import com.fendato.whoreact.fragments.UserProfileFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {
    private Activity activity;
    private List<Feeds> feedItems;
    private Fragment mFragment;
    private String mWebServiceURL;
    private Users mUser;

    private void UpdateUserInteraction(
            final int position,
            String url,
            final String type,
            final TextView textViewThanks,
            final TextView textViewThank,
            final int reasonID,
            final ImageButton imageButton) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int Count = obj.getInt("Count");

                    String PushNotificationMessage = "";
                    int ThanksCount = 0;
                    int UseThanksCount = 0;

                    if (type.equals("Save")) {
                        if (feedItems.get(position).isSaved())
                            feedItems.get(position).setSaved(false);
                        else
                            feedItems.get(position).setSaved(true);

                        if (activity instanceof MyReactedActivity &&
                                mFragment instanceof WallFragment) {
                            ((WallFragment)mFragment).DeleteItem(position);
                        }
                    } else if (type.equals("Thank")) {
                        if (position < feedItems.size()) {
                            ThanksCount = feedItems.get(position).getThanks() + Count;
                            feedItems.get(position).setThanks(ThanksCount);

                            UseThanksCount = feedItems.get(position).getUseThanks() + Count;
                            feedItems.get(position).setUseThanks(UseThanksCount);

                            if (ThanksCount > 1) {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.Thanks));
                            } else {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.Thanks));
                            }
                        }
                        PushNotificationMessage = activity.getResources().getString(R.string.SaidThanksToYourPost);

                    } else if (type.equals("NoThank")) {
                        if (position < feedItems.size()) {
                            ThanksCount = feedItems.get(position).getUnThanks() + Count;
                            feedItems.get(position).setUnThanks(ThanksCount);

                            UseThanksCount = feedItems.get(position).getUseNoThanks() + Count;
                            feedItems.get(position).setUseNoThanks(UseThanksCount);

                            if (ThanksCount > 1) {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.NoThanks));
                            } else {
                                textViewThanks.setText(String.valueOf(ThanksCount) + " " + activity.getResources().getString(R.string.NoThanks));
                            }
                        }

                        PushNotificationMessage = activity.getResources().getString(R.string.SaidNoThankToYourPost);
                    }

                    if (!type.equals("Save")) {
                        if (ThanksCount > 0) {
                            textViewThanks.setVisibility(View.VISIBLE);
                        } else {
                            textViewThanks.setVisibility(View.GONE);
                        }

                        if (UseThanksCount > 0) {
                            if (type.equals("NoThank")) {
                                textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.red));
                                imageButton.setColorFilter(ContextCompat.getColor(activity, R.color.red));
                            } else {
                                textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                imageButton.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                            }
                        } else {
                            textViewThank.setTextColor(ContextCompat.getColor(activity, R.color.ColorDarkGray));
                            imageButton.setColorFilter(ContextCompat.getColor(activity, R.color.black));
                        }
                    }

                    if (Count > 0) {
                        if (!type.equals("Save")) {
                            String UserPushNotificationURL = "http://api.example/RestAPI/v1/index.php/users/_ID_/message".replace("_ID_", String.valueOf(feedItems.get(position).getUserID()));
                            //
                            // Send Push Notification
                            //
                            AppUtility.SendPushNotification(UserPushNotificationURL, PushNotificationMessage, type);
                        }

                        if (type.equals("Thank")) {
                            String UpdateShareUrl = mWebServiceURL + "ShareFeed";
                            if (feedItems.get(position).getGroupID() == Global.Friend &&
                                    (feedItems.get(position).getFamilyType() == 1 ||
                                            feedItems.get(position).getFamilyType() == 3)) {
                                UpdateShare(position, UpdateShareUrl,
                                        Global.FeedrReactTextView.THANK.toString(), "Thanks", Global.Friend);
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

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("comm_id", String.valueOf(feedItems.get(position).getID()));
                params.put("type", type);
                params.put("created_date", AppUtility.ConvertDateToString(new Date()));
                params.put("reason_id", String.valueOf(reasonID));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void AddUserRequested(String url, final int UserID, final int Type, final int FamilyType) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    if (obj.getBoolean("error") == false) {
                        String message = "";
                        String type = "";
                        String UserPushNotificationURL = "http://api.example/RestAPI/v1/index.php/users/_ID_/message".replace("_ID_", String.valueOf(UserID));

                        if (Type == 1) {
                            message = "sent you a friend requested";
                            type = "FriendRequested";
                            mUser.setFriendCount(1);
                        } else {
                            message = "sent you a family requested";
                            type = "FamilyRequested";
                            mUser.setFamilyCount(1);
                        }

                        //
                        // Send Push Notification
                        //
                        AppUtility.SendPushNotification(UserPushNotificationURL, message, type);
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
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(UserID));
                params.put("request_user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("type", String.valueOf(Type));
                params.put("family_type", String.valueOf(FamilyType));
                params.put("requested_date", AppUtility.ConvertDateToString(new Date()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void HideFeed(final int Position) {
        String url = "http://api.example/RestAPI/v1/index.php/Feed/Hide";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    if (obj.getBoolean("error") == false) {
                        if (mFragment instanceof WallFragment) {
                            ((WallFragment)mFragment).DeleteItem(Position);
                        }
                        if (mFragment instanceof UserProfileFragment) {
                            ((UserProfileFragment)mFragment).DeleteItem(Position);
                        }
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
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("feed_id", String.valueOf(feedItems.get(Position).getID()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void DeleteFeed(final int Position, final int unshare) {
        String url = "http://api.example/RestAPI/v1/index.php/Feed/Delete";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // check for error flag
                    if (obj.getBoolean("error") == false) {
                        if (mFragment instanceof WallFragment) {
                            ((WallFragment)mFragment).DeleteItem(Position);
                        }
                        if (mFragment instanceof UserProfileFragment) {
                            ((UserProfileFragment)mFragment).DeleteItem(Position);
                        }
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
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("feed_id", String.valueOf(feedItems.get(Position).getID()));
                params.put("feed_to_group_id", String.valueOf(feedItems.get(Position).getFeedID()));
                params.put("unshare", String.valueOf(unshare));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());

                return headers;
            }
        };

        // Changing timeout and retry policy
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /*
     * showing popup menu for the given user
     */
    private void showPopupMenu(View view, Users user, int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_people, popup.getMenu());
        popup.setOnMenuItemClickListener(new FeedRecyclerAdapter.MyMenuItemClickListener(position));
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(2).setVisible(false);
        if (user.getFriendCount() > 0) {
            popup.getMenu().getItem(0).setVisible(false);
        } else {
            popup.getMenu().getItem(0).setVisible(true);
        }
        if (user.getFamilyCount() > 0) {
            popup.getMenu().getItem(1).setVisible(false);
        } else {
            popup.getMenu().getItem(1).setVisible(true);
        }
        popup.show();
    }

    public static class ConfirmHideDialog extends DialogFragment {

        public static FeedRecyclerAdapter.ConfirmHideDialog newInstance(int position) {
            FeedRecyclerAdapter.ConfirmHideDialog fragment = new FeedRecyclerAdapter.ConfirmHideDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToHide)
                    .setPositiveButton(R.string.Hide, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).recyclerAdapter.HideFeed(Position);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.HideFeed(Position);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    public static class ConfirmDialog extends DialogFragment {

        public static FeedRecyclerAdapter.ConfirmDialog newInstance(int position) {
            FeedRecyclerAdapter.ConfirmDialog fragment = new FeedRecyclerAdapter.ConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position, 0);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position, 0);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    public static class UnsharedConfirmDialog extends DialogFragment {

        public static FeedRecyclerAdapter.UnsharedConfirmDialog newInstance(int position) {
            FeedRecyclerAdapter.UnsharedConfirmDialog fragment = new FeedRecyclerAdapter.UnsharedConfirmDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToUnshar)
                    .setPositiveButton(R.string.Unshare, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getTargetFragment() instanceof WallFragment) {
                                ((WallFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position, 1);
                            } else if (getTargetFragment() instanceof UserProfileFragment) {
                                ((UserProfileFragment) getTargetFragment()).recyclerAdapter.DeleteFeed(Position,1);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    public static class AddCategoryDialog extends DialogFragment {

        public static FeedRecyclerAdapter.AddCategoryDialog newInstance(int position, String category) {
            FeedRecyclerAdapter.AddCategoryDialog fragment = new FeedRecyclerAdapter.AddCategoryDialog();
            Bundle args = new Bundle();
            args.putInt("Position", position);
            args.putString("Category", category);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int Position = getArguments().getInt("Position");
            final String category = getArguments().getString("Category");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // One item per comma-separated category
            builder.setItems(category.split(","), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getTargetFragment() instanceof WallFragment) {
                        ((WallFragment) getTargetFragment()).recyclerAdapter.AddCategoryDialogPositiveClick(which, Position);
                    } else if (getTargetFragment() instanceof UserProfileFragment) {
                        ((UserProfileFragment) getTargetFragment()).recyclerAdapter.AddCategoryDialogPositiveClick(which, Position);
                    }
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    // Callback interface for the adapter's host
    public interface AdapterCallback {
        void onMethodCallback();
    }

}
