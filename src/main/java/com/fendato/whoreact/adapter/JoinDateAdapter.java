/*
 * Shows a list of dating candidates in a RecyclerView, where a row whose view type is 1 is a
 * filter summary with a button that opens the filter screen, and any other row is a person card.
 * Taps on a card open a profile, a chat room, or send favorite, interest or delete requests
 * through the shared Volley queue. Each request authenticates with the stored user's API key and
 * reports back on the main thread. A delete first passes through the nested ConfirmDialog, which
 * calls back into the host fragment's adapter, and a successful delete asks that fragment to
 * refresh. A successful interest also files a follow-up request and a push notification.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.DatingFilterActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.fragments.JoinDateFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.DatingFilter;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinDateAdapter extends RecyclerView.Adapter<JoinDateAdapter.MyViewHolder> {

	/**
	 * Context used for colors, toasts, resources and launching activities, including the filter
	 * screen whose result returns to this activity.
	 */
	private Activity activity;
	/**
	 * Owns the Glide loads and is the target fragment for delete dialogs; only a JoinDateFragment
	 * receives delete callbacks and refreshes.
	 */
	private Fragment fragment;
	/**
	 * Shared list, not copied, so changes made by the caller show after a notify call; each item's
	 * getViewType picks its row layout.
	 */
	private List<Users> mUsers;
	/**
	 * List mode: 2 and 3 show the delete icon instead of favorite and interest, and are mapped to
	 * request types in ConfirmDialogDelete.
	 */
	private int mType;
	/**
	 * Read when binding the filter row and passed whole to the filter screen.
	 */
	private DatingFilter mDatingFilter;
	private FragmentManager fragmentManager;
	/**
	 * Holds views from both layouts; findViewById returns null for views the inflated layout
	 * lacks, so filter fields exist only on filter rows and card fields only on card rows.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public CircleImageView imageViewProfile;
		public ImageView imageViewLove, imageViewFavorite, imageViewMessage, imageViewDelete;
		public TextView textViewName, textViewAge, textViewLocation, textViewFilterEthnicity, textViewFilterAge,
							textViewFilterLocation, textViewGender, textViewOnline;
		public Button buttonFilter;

		public MyViewHolder(View view) {
			super(view);
			imageViewProfile 					= (CircleImageView) view.findViewById(R.id.imageViewProfile);
			imageViewLove 						= (ImageView) view.findViewById(R.id.imageViewLove);
			imageViewFavorite	 				= (ImageView) view.findViewById(R.id.imageViewFavorite);
			imageViewMessage	 				= (ImageView) view.findViewById(R.id.imageViewMessage);
			imageViewDelete	 				    = (ImageView) view.findViewById(R.id.imageViewDelete);
			textViewName 						= (TextView) view.findViewById(R.id.textViewName);
			textViewAge 						= (TextView) view.findViewById(R.id.textViewAge);
			textViewLocation 					= (TextView) view.findViewById(R.id.textViewLocation);
			textViewFilterEthnicity 			= (TextView) view.findViewById(R.id.textViewFilterEthnicity);
			textViewFilterAge 					= (TextView) view.findViewById(R.id.textViewFilterAge);
			textViewFilterLocation 				= (TextView) view.findViewById(R.id.textViewFilterLocation);
			textViewGender                      = (TextView) view.findViewById(R.id.textViewGender);
			textViewOnline 						= (TextView) view.findViewById(R.id.textViewOnline);
			buttonFilter						= (Button) view.findViewById(R.id.buttonFilter);

		}

	}


	public JoinDateAdapter(Activity activity, Fragment fragment, List<Users> mUsers, int type, DatingFilter datingFilter, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragment = fragment;
		this.mUsers = mUsers;
		this.mType = type;
		this.mDatingFilter = datingFilter;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getItemCount() {
		return mUsers.size();
	}

	@Override
	public int getItemViewType(int position){
		// The row's own view type is handed to RecyclerView, which passes it to onCreateViewHolder
		// so rows are recycled only among matching layouts.
		return mUsers.get(position).getViewType();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView;
		// 0 gives a person card; any other value gives the filter layout.
		if(viewType == 0)
			itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.join_date_item, parent, false);
		else
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.join_date_item_filter, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final Users user = mUsers.get(position);

		// Must agree with onCreateViewHolder: the filter views are only non-null in the filter
		// layout.
		if (user.getViewType() == 1) {
			holder.buttonFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LaunchDatingFilter();
				}
			});
			holder.textViewFilterEthnicity.setText(mDatingFilter.getEthnicity());
			holder.textViewFilterAge.setText(mDatingFilter.getFilterAge());
			holder.textViewFilterLocation.setText(mDatingFilter.getCity() + " " + mDatingFilter.getState() + " " + mDatingFilter.getCountryCode());
			holder.textViewGender.setText(mDatingFilter.getGender());
		}
		else {
			// Hidden first and then shown, because a recycled holder may still show a previous
			// user's online badge.
			if (holder.textViewOnline != null) {
				holder.textViewOnline.setVisibility(View.GONE);
				if (user.isOnline())
					holder.textViewOnline.setVisibility(View.VISIBLE);
			}

			// User Avg Thanks
			double dblAvgThanks = 100;
			// The score is the share of thanks among all ratings, left at 100 when there are no
			// negative ratings; for example 30 thanks and 10 no-thanks give 30 / 40 = 0.75, so a
			// score of 75.
			if (user.getNoThanks() > 0) {
				double dblAvg = (double) user.getThanks() / ((double) user.getNoThanks() + (double) user.getThanks());
				if (dblAvg >= 1.0d)
					dblAvgThanks = 100;
				else
					dblAvgThanks = dblAvg * 100;
			}

			// Thresholds are checked from highest to lowest, so the first one the score reaches
			// picks the border color, and a score below every threshold gets red.
			if (dblAvgThanks >= Global.intGreen)
				holder.imageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.green));
			else if (dblAvgThanks >= Global.intYellow)
				holder.imageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
			else if (dblAvgThanks >= Global.intOrange)
				holder.imageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
			else
				holder.imageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.red));

			// Load Picture
			if (user.getProfileImage() != null && !user.getProfileImage().trim().isEmpty()) {
				// Prefers the stored profile image, then a default icon when there is no Facebook
				// ID, then the Facebook picture URL built from the template; loads follow the
				// fragment's lifecycle.
				Glide.with(fragment).load(user.getProfileImage())
						.thumbnail(0.5f)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.centerCrop()
						.crossFade()
						.into(holder.imageViewProfile);
			} else if (TextUtils.isEmpty(user.getFacebookUserID())) {
				Glide.with(fragment).load(R.drawable.ic_perm_identity_black_48dp)
						.centerCrop()
						.crossFade()
						.into(holder.imageViewProfile);
			} else {
				String parsedUrl = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", user.getFacebookUserID());
				Glide.with(fragment).load(parsedUrl).centerCrop().crossFade().into(holder.imageViewProfile);
			}

			holder.textViewName.setText(user.getName());
			holder.textViewAge.setText(String.valueOf(user.getAge()));

			// Joins the non-empty parts with spaces, and the country code is always added; for
			// example city "Austin", empty state and "US" give "Austin US", and all empty parts
			// but "US" give just "US".
			String strLocation = "";
			if (!user.getCity().isEmpty())
				strLocation = user.getCity();
			if (!user.getStates().isEmpty()) {
				if (strLocation.isEmpty())
					strLocation = user.getStates();
				else
					strLocation = strLocation + " " + user.getStates();
			}
			if (!strLocation.isEmpty())
				strLocation = strLocation + " " + user.getCountryCode();
			else
				strLocation = user.getCountryCode();

			holder.textViewLocation.setText(strLocation);

			holder.imageViewMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fills both user IDs into the URL template; the chat room ID lookup and the
					// chat screen launch happen in SendMessage's response.
					String sURL = Config.APP_Get_ChatRoomID.replace("_fromUserID_", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()))
							.replace("_toUserID_", String.valueOf(user.getUserID()));
					SendMessage(sURL, user.getName(), String.valueOf(user.getUserID()));
				}
			});

			holder.imageViewProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
					intent.putExtra("UserID", user.getUserID());
					intent.putExtra("Name", user.getName());
					activity.startActivity(intent);
				}
			});

			holder.imageViewFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request type 1 is a favorite; the tapped icon is passed so a successful
					// response can hide it.
					AddUserFavorite(Config.APP_USER_ADD_FAVORITE, user.getUserID(), 1, holder.imageViewFavorite, 0);
				}
			});

			holder.imageViewLove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request type 2 is an interest, which on success also triggers
					// AddUserRequested.
					AddUserFavorite(Config.APP_USER_ADD_FAVORITE, user.getUserID(), 2, holder.imageViewLove, 0);
				}
			});

			holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fm = fragmentManager;
					// The dialog carries the user ID and list mode in its arguments and reports
					// the user's choice to the target fragment.
					ConfirmDialog alertDialog = ConfirmDialog.newInstance(mUsers.get(position).getUserID(), mType);
					alertDialog.setTargetFragment(fragment, 0);
					alertDialog.show(fm, "fragment_add");
				}
			});

			// Visibilities are set in each branch because recycled holders keep whatever state the
			// last bound row left.
			if (mType == 2 || mType == 3) {
				holder.imageViewLove.setVisibility(View.GONE);
				holder.imageViewFavorite.setVisibility(View.GONE);
			} else {
				holder.imageViewDelete.setVisibility(View.GONE);

				// Icons for actions already taken are hidden, so each user can only be favorited
				// or marked as interesting once from this list.
				if(user.isFavorite())
					holder.imageViewFavorite.setVisibility(View.GONE);
				else
					holder.imageViewFavorite.setVisibility(View.VISIBLE);


				if(user.isInterest())
					holder.imageViewLove.setVisibility(View.GONE);
				else
					holder.imageViewLove.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Called by ConfirmDialog after the user confirms; mode 3 maps to request type 1 and mode 2 to
	 * type 2, any other mode sends type 0.
	 */
	public void ConfirmDialogDelete(int type, int userID){
		int intType = 0;
		if(type == 3)
			intType = 1;
		else if(type == 2)
			intType = 2;

		// is_delete is 1 and no icon is passed, so the response takes the refresh path and never
		// touches an image view.
		AddUserFavorite(Config.APP_USER_ADD_FAVORITE, userID, intType, null, 1);
	}

	//Confirm Dialog
	public static class ConfirmDialog extends DialogFragment {

		/**
		 * Arguments go in a Bundle so the user ID and type survive when the system recreates the
		 * dialog.
		 */
		public static ConfirmDialog newInstance(int userID, int type) {
			ConfirmDialog frag = new ConfirmDialog();
			Bundle args = new Bundle();
			args.putInt("UserID", userID);
			args.putInt("Type", type);
			frag.setArguments(args);
			return frag;
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final int UserID = getArguments().getInt("UserID");
			final int Type		= getArguments().getInt("Type");

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.AreYouSureYouWantToDelele)
					.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							// Only a JoinDateFragment target is acted on; with any other target,
							// Delete just closes the dialog.
							if(getTargetFragment() instanceof JoinDateFragment){
								JoinDateFragment frag = (JoinDateFragment)getTargetFragment();
								frag.listAdapter.ConfirmDialogDelete(Type, UserID);
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}


	/**
	 * Request code 100 identifies the filter result when it returns to the activity's
	 * onActivityResult.
	 */
	private void LaunchDatingFilter(){
		Intent intent = new Intent(activity, DatingFilterActivity.class);
		// Sending the filter as an extra requires DatingFilter to be Serializable or Parcelable.
		intent.putExtra("DatingFilter", mDatingFilter);
		activity.startActivityForResult(intent, 100);
	}

	private void SendMessage(String sUrl, final String toName, final String toUserID) {

		// The GET response is a JSON object with an error flag and, on success, ChatRoomID.
		final StringRequest strReq = new StringRequest(Request.Method.GET,
				sUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					// When the server reports an error, the chat screen still opens, with room ID
					// "0".
					String chatRoomID = "0";
					// check for error
					if (!obj.getBoolean("error"))
						chatRoomID = obj.getString("ChatRoomID");


					Intent intent = new Intent(activity.getApplicationContext(), ChatRoomActivity.class);
					intent.putExtra("chat_room_id", chatRoomID);
					intent.putExtra("name", toName);
					intent.putExtra("to_user_id", toUserID);

					activity.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity.getApplicationContext(), R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
			}
		}) {
			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept-Charset", "UTF-8");

				// Each request reads the API key from the stored user at send time, so the current
				// login is always used.
				headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
				return headers;
			}
		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The retry policy above sets a 0 ms initial timeout with Volley's default retry count and
		// backoff multiplier; each request in this class uses the same policy.
		AppController.getInstance().addToRequestQueue(strReq);
	}

	/**
	 * Handles favorite, interest and delete calls on one endpoint: delete is 1 for removals,
	 * imageView may be null only then, and type is 1 for favorite, 2 for interest, or the value
	 * mapped in ConfirmDialogDelete.
	 */
	private void AddUserFavorite(String sUrl, final int userID, final int type, final ImageView imageView, final int delete) {

		final StringRequest strReq = new StringRequest(Request.Method.POST,
				sUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					// check for error
					if (!obj.getBoolean("error")) {
						// A removal changes the list, so the fragment reloads through onRefresh
						// instead of the adapter editing its own items.
						if(delete == 1){
							if(fragment instanceof JoinDateFragment){
								JoinDateFragment frag = (JoinDateFragment)fragment;
								frag.onRefresh();
							}
						}
						else {
							// Hides the tapped icon; a type above 1 (an interest) also files a
							// request of type 3, family type 1, to the other user.
							imageView.setVisibility(View.GONE);
							if(type > 1)
								AddUserRequested(Config.APP_REQUEST_USER, userID, 3, 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity.getApplicationContext(), R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// The signed-in user is the sender and userID is the target.
				params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
				params.put("favorite_user_id", String.valueOf(userID));
				params.put("type", String.valueOf(type));
				params.put("is_delete", String.valueOf(delete));
				return params;
			}

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept-Charset", "UTF-8");

				headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
				return headers;
			}
		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq);
	}

	/**
	 * Files a request from the signed-in user to userID and, when the server reports no error,
	 * sends that user a push notification; network failures are ignored.
	 */
	private void AddUserRequested(String sUrl, final int userID, final int type, final int familyType) {

		final StringRequest strReq = new StringRequest(Request.Method.POST,
				sUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response.toString());
				// check for error
				if(!obj.getBoolean("error")){
					// Send Push Notification
					String APIName = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER.replace("_ID_", String.valueOf(userID));
					// The notification text comes from the app's string resources, with the user
					// ID put into the single-user notification URL.
					AppUtility.SendPushNotification(APIName, activity.getResources().getString(R.string.InterestedInYou), "LoveRequested");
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
				Map<String, String> params = new HashMap<>();
				// Here the roles are the reverse of AddUserFavorite: user_id is the target and
				// request_user_id is the signed-in user.
				params.put("user_id", String.valueOf(userID));
				params.put("request_user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
				params.put("type", String.valueOf(type));
				params.put("family_type", String.valueOf(familyType));
				// The request is stamped with the device's current time, formatted by AppUtility.
				params.put("requested_date", AppUtility.ConvertDateToString(new Date()));
				return params;
			}

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept-Charset", "UTF-8");

				headers.put("Authorization", AppController.getInstance().getPrefManager().getUser().getAPIKey());
				return headers;
			}
		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq);
	}



}
