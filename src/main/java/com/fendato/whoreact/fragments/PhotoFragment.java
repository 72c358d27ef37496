/*
 * Shows a three-column grid of photo and video entries fetched page by page from the server with
 * Volley POST requests, with pull-to-refresh and paging driven by scrolling. onCreate reads the
 * profile user and option, onCreateView posts the first load, and onStart or Refresh builds a
 * fresh list, adapter and scroll listener. LoadPhoto picks the endpoint from mOption and hands the
 * JSON reply, or the cached body after a network error, to parseJsonFeed, which appends entries
 * not yet in feedItems. Scrolling also tells the host activity to hide or show its controls.
 */
package com.fendato.whoreact.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.PhotoAdapter;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Users;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    // Fragment argument keys
    private static final String mUserItem_PARAM1 = "UserItem";
    /**
     * Key under which newInstance stores the option value that onCreate copies into mOption.
     */
    private static final String msg_PARAM1 = "Msg";
    private GridLayoutManager mLayoutManager;
    private ArrayList<Feeds> feedItems;

    private PhotoAdapter mPhotoAdapter;
    private OnFragmentInteractionListener mListener;
    private Users mUser, mMyUser;
    private String mURL;
    private int mPage = 0;
    /**
     * Selects the endpoint and the image folder: 1 uses Config.APP_MSG_PHOTO and each entry's own
     * UserID folder, 2 uses Config.APP_USER_PHOTO with mUser's ID, and any other value uses
     * Config.APP_JOURNAL_PHOTO.
     */
    private int mOption = 0;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pixels of scrolling in one direction before the host is told to flip its controls.
     */
    private static final int HIDE_THRESHOLD = 20;
    /**
     * Holds dy only in the direction that would flip the controls. It is checked before being
     * added to, so the flip comes one event after passing 20: dy of 8, 8 and 8 gives 24, and the
     * fourth onScrolled hides the controls.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    /**
     * Sent as chat_room_id on every page request. It stays 0 unless SetConstruction sets it.
     */
    private int chatRoomId = 0;

    /**
     * Retargets the fragment and passes the new option and room to an adapter that already exists,
     * without reloading. If called before onCreate on a fragment with arguments, onCreate replaces
     * mUser and mOption with the argument values.
     */
    public void SetConstruction(Users users, int Option, int roomId){
        mUser = users;
        mOption = Option;
        chatRoomId = roomId;
        if(mPhotoAdapter != null) {
            mPhotoAdapter.SetOption(Option);
        }
        if(mPhotoAdapter != null) {
            mPhotoAdapter.SetChatRoomID(chatRoomId);
        }
    }

    /**
     * The user is stored as Serializable and read back in onCreate. A fragment built here sends
     * chat room 0.
     */
    public static PhotoFragment newInstance(Users user, int Option) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(mUserItem_PARAM1, user);
        args.putInt(msg_PARAM1, Option);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = new Users();
        mMyUser = new Users();
        if (getArguments() != null) {
            mUser = (Users) getArguments().getSerializable(mUserItem_PARAM1);
            mOption = getArguments().getInt(msg_PARAM1);
        }
        // The signed-in user supplies the user_id parameter and the Authorization header of every
        // request.
        mMyUser = AppController.getInstance().getPrefManager().getUser();
    }

    /**
     * The adapter is built on the first start and whenever a new view has none; otherwise the
     * existing list is kept.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(feedItems == null || (recyclerView != null && recyclerView.getAdapter() == null)){
            Refresh(false);
        }
    }

    /**
     * Each call replaces the list and the adapter. The view takes the new adapter only when it has
     * none or refresh is true. The previous scroll listener is removed first, so only one is ever
     * registered.
     */
    public void Refresh(boolean refresh){
        feedItems = new ArrayList<>();
        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) getActivity();
        mPhotoAdapter = new PhotoAdapter(this.getActivity(), this, feedItems, mOption);
        // GridLayoutManager extends LinearLayoutManager, so the cast in onScrolled succeeds.
        mLayoutManager = new GridLayoutManager(this.getActivity(), 3);

        if(recyclerView !=null) {
            if (recyclerView.getAdapter() == null || refresh) {
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mPhotoAdapter);
            }

            if (mScrollListener != null) {
                recyclerView.removeOnScrollListener(mScrollListener);
            }
            recyclerView.addOnScrollListener(mScrollListener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {

                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    // Pull-to-refresh is enabled only while item 0 is the first visible item, so a
                    // downward swipe in mid-list scrolls instead of reloading.
                    swipeRefreshLayout.setEnabled(firstVisibleItemPosition == 0 ? true : false);

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();

                    // A page is requested when the last item is fully visible, or when none is
                    // (-1). isLoading blocks further calls until the response or error clears it.
                    if (!isLoading && linearLayoutManager != null
                            && ((linearLayoutManager
                            .findLastCompletelyVisibleItemPosition() == feedItems.size() - 1)
                            || linearLayoutManager
                            .findLastCompletelyVisibleItemPosition() == -1)) {
                        isLoading = true;
                        LoadPhoto();

                    }

                    // The argument passed is the new value of controlsVisible: false hides the
                    // host's controls, true shows them again.
                    if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                        mListener.onFragmentInteraction(false);
                        controlsVisible = false;
                        scrolledDistance = 0;
                    } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                        mListener.onFragmentInteraction(true);
                        controlsVisible = true;
                        scrolledDistance = 0;
                    }

                    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                        scrolledDistance += dy;
                    }
                }


            });
        }

        if(mListener != null) {
            mListener.onFragmentInteraction(false);
        }
    }
    /**
     * Set by the scroll listener before it calls LoadPhoto, and cleared by the response and error
     * handlers.
     */
    boolean isLoading = false;
    /**
     * Counts requests sent. Each response compares it with the number its request got.
     */
    private int mLoadRequests = 0;
    private RecyclerView.OnScrollListener mScrollListener;
    /**
     * Does not check isLoading itself: onRefresh and the posted first load call it directly.
     */
    private void LoadPhoto() {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if(mOption==1){
            mURL =  Config.APP_MSG_PHOTO;
        }else
        if(mOption==2){
            // Substitutes the viewed user's ID for the _ID_ placeholder in the URL.
            mURL = Config.APP_USER_PHOTO.replace("_ID_", String.valueOf(mUser.getUserID()));
        }else {
            mURL =  Config.APP_JOURNAL_PHOTO;
        }

        // Only the answer to the latest request is used: one sent before a refresh would add its
        // photos to the new list and move the page on.
        final int request = ++mLoadRequests;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A later LoadPhoto has raised the counter, so this reply belongs to an older list
                // and is dropped.
                if (request != mLoadRequests)
                    return;

                try {

                    swipeRefreshLayout.setRefreshing(false);

                    // The page counter advances only once the body parses, so a body that fails
                    // to parse is asked for again by the next request.
                    JSONObject obj = new JSONObject(response.toString());
                    mPage++;

                    // The adapter is redrawn only when parseJsonFeed reports entries.
                    if(parseJsonFeed(obj)){
                        mPhotoAdapter.notifyDataSetChanged();
                    }

                    isLoading = false;

                } catch (org.json.JSONException e) {
                    isLoading = false;
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;

                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                }

                // After a network failure, the body cached under mURL, if any, is parsed into the
                // current list. mURL is read now, so it is the URL of the latest LoadPhoto call.
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(mURL);
                if(entry != null){
                    try {
                        String dataString = new String(entry.data, "UTF-8");
                        try {
                            //Create JSONObject here
                            JSONObject obj = new JSONObject(dataString);

                            if(parseJsonFeed(obj)) {
                                mPhotoAdapter.notifyDataSetChanged();
                            }

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // POST parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mMyUser.getUserID()));
                // mPage is read when Volley builds the body, so it is the value current at that
                // moment, not at the time this request was created.
                params.put("page", String.valueOf(mPage));
                // Each page asks for up to 100 entries.
                params.put("page_size", String.valueOf(100));
                params.put("chat_room_id", String.valueOf(chatRoomId));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String,String> headers = new HashMap<>();
                headers.put("Accept-Charset", "UTF-8");
                // The signed-in user's API key is sent as-is as the Authorization value.
                headers.put("Authorization", mMyUser.getAPIKey());
                return headers;
            }

        };

        // The request is created with the default initial timeout and default retries.
        strReq.setRetryPolicy(
                new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onRefresh() {
        // Paging restarts at page 0, a new empty list and adapter are attached, and then the first
        // page is requested.
        mPage = 0;
        Refresh(true);
        LoadPhoto();
    }

    public PhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The refresh animation cannot start directly here, so the first load is posted
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // The first load always starts at page 0, even when the view is recreated for a
                // fragment that already loaded pages.
                mPage = 0;
                LoadPhoto();
            }
        });

        return rootView;
    }

    public void GoFirstTimeOnList(){
        // Scrolls the grid back to the first entry.
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity. It receives the visibility its controls should take.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean directions);
    }

    /**
     * Returns false when the reply has no "photo" array. Otherwise it returns true if at least one
     * entry was read, even if every entry was a duplicate.
     */
    private boolean parseJsonFeed(JSONObject response) {
        JSONArray feedArray;
        try {
            feedArray = response.getJSONArray("photo");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            return false;
        }

        // An empty list reports no change; a malformed entry still reports the entries read before it
        boolean changed = false;
        try {
            for (int i = 0; i < feedArray.length(); i++) {

                JSONObject obj = (JSONObject) feedArray.get(i);
                Feeds item = new Feeds();

                // Entries get the owner's ID only when the viewed user is the signed-in user, and
                // otherwise keep the default from Feeds.
                if(mMyUser.getUserID() == mUser.getUserID()) {
                    item.setUserID(mMyUser.getUserID());
                }

                FeedFiles files = null;

                item.setFeedID(obj.getInt("ID"));

                // A null or absent-valued Image becomes "", and such an entry is added with no
                // files.
                String Image = obj.isNull("Image") ? "" : obj.getString("Image");
                if(!Image.isEmpty() && !Image.equals("")) {
                    files = new FeedFiles();
                    files.setFileName(Image);
                    files.setType(obj.getString("Type"));

                    if(!Image.isEmpty()) {

                        String path = "";
                        // With any option other than 1, 2 or 3 the folder stays "", giving a path
                        // of "/" plus the file name.
                        if(mOption == 1) {
                            path = obj.getString("UserID");
                        }else if(mOption == 2 || mOption == 3){
                            path = String.valueOf(mUser.getUserID());
                        }

                        // For example, with option 2, user 42 and Image "a.jpg", the path is
                        // APP_SERVER_IMAGE_URL + "42/a.jpg".
                        String filePath = path + "/" + Image;
                        filePath = com.fendato.whoreact.Config.APP_SERVER_IMAGE_URL + filePath;

                        // Types "1" and "4" use the image URL as both the file and its thumbnail.
                        if (files.getType().equalsIgnoreCase("1") || files.getType().equalsIgnoreCase("4")) {
                            files.setFilePath(filePath);
                            files.setThumbnail(filePath);
                        }else
                        if(files.getType().equalsIgnoreCase("2")) {
                            String videoPath = com.fendato.whoreact.Config.APP_SERVER_VIDEO_URL + path;
                            videoPath = videoPath + "/";
                            // The split keeps the text before the first dot. "clip.mp4" in folder
                            // 42 gives APP_SERVER_VIDEO_URL + "42/clip/clip.m3u8", with thumbnail
                            // "42/clip/clip-00001.jpg" under the same base.
                            String[] Seg = Image.split("\\.");
                            videoPath += Seg[0] + "/" + Seg[0] + ".m3u8";
                            files.setFilePath(videoPath);
                            files.setThumbnail(videoPath.replace(".m3u8","-00001.jpg"));
                        }else
                        if(files.getType().equalsIgnoreCase("3")) {
                            // With option 1, type "3" keeps the image URL as its file and sets no
                            // thumbnail. Other options build the playlist path, with a thumbnail
                            // only when the reply names one.
                            if(mOption == 1) {
                                files.setFilePath(filePath);
                            }else{
                                String videoPath = com.fendato.whoreact.Config.APP_SERVER_VIDEO_URL + path;
                                videoPath = videoPath + "/";
                                String[] Seg = Image.split("\\.");

                                videoPath += Seg[0] + "/" + Seg[0] + ".m3u8";
                                files.setFilePath(videoPath);

                                String Thumbnail = obj.isNull("Thumbnail") ? "" : obj.getString("Thumbnail");

                                if (!Thumbnail.isEmpty()) {
                                    String tempPath = com.fendato.whoreact.Config.APP_SERVER_IMAGE_URL + path + "/" + Thumbnail;
                                    files.setThumbnail(tempPath);
                                }
                            }
                        }

                    }else files.setFilePath(null);

                    List<FeedFiles> mFiles = new ArrayList<>();
                    mFiles.add(files);
                    item.setFiles(mFiles);
                }

                // Entries are matched by FeedID with a linear scan, so a page that arrives twice,
                // such as a cached body after an error, does not add duplicates.
                boolean add = true;
                for(Feeds f : feedItems){
                    if(f.getFeedID() == item.getFeedID()){
                        add = false;
                        break;
                    }
                }

                if(add) feedItems.add(item);

                changed = true;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // A malformed entry stops the loop, but entries already appended stay in the list, so
            // true is returned to redraw them.
            return true;
        }
        return changed;
    }
}
