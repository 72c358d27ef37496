/*
 * Shows the comments of one feed item, passed in as JSON, and lets the user post a new comment
 * with optional text, location and one attached image, GIF, video or audio clip. Comments load
 * page by page through Volley POST requests keyed by the last loaded comment ID, and a failed
 * request falls back to the cached response for the same URL. Posting adds a pending row under a
 * random temporary ID and enqueues a background upload, whose result receiver later marks that row
 * done or failed. mNewImagePath together with customGalleryItemToSend is the shared attachment
 * state: a non-empty path means a file is chosen.
 */
package com.fendato.whoreact.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.CommentListAdapter;
import com.fendato.whoreact.adapter.GalleryOptionAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.CustomGallery;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.MyEditText;
import com.fendato.whoreact.model.ServiceResultReceiverJobIntentService;
import com.fendato.whoreact.model.TrackGPS;
import com.fendato.whoreact.model.UploadCommentToServer;
import com.fendato.whoreact.model.UploadMessageToServer;
import com.fendato.whoreact.model.Users;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CommentListAdapter.CommentAdapterListener, View.OnClickListener, ServiceResultReceiverJobIntentService.Receiver {

    /**
     * Tag attached to every Volley request this screen queues, so onStop can cancel all of them in
     * one call through the app-wide request queue.
     */
    public static final String API_TAG = "CommentActivity";
    private static final String LIST_STATE = "listState";
    private ProgressDialog mDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyEditText editTextMessage;
    private ImageView imageViewPreview, imageViewBack, stopRecordingImageView;
    private ImageButton recordButton, imageButtonCheckIn;
    private Button mBtnPost;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout relativeLayoutLoading;
    private LinearLayout linearlayoutFilter;
    public ImageButton mBtnDelete;
    private RecyclerView recyclerViewMore;
    private TextView TextViewTimeStamp, textViewStopRecording;
    private ListView listView;
    private MediaRecorder recorder = null;           //Voice recording
    private Timer stopwatchTimer; //Counts down the audio recording time
    private boolean isAudioStartRecording = false; //To check if audio recording is started or not
    private long startTime = 0L;  //Audio recording timer end time
    /**
     * Rows shown by the list adapter. Index 0 is the blank row with ID -1 that Refresh adds on
     * first display or refresh, new local comments are inserted at index 1, and server comments
     * are appended after them.
     */
    private List<Feeds> commentItems;
    private CommentListAdapter listAdapter;
    public boolean mbError;
    private String mMessage;
    /**
     * A non-empty mNewImagePath is the flag most code uses to decide that an attachment is chosen.
     * createMediaFile sets it before a capture app or the recorder writes to it, and clearing it
     * to "" means no attachment.
     */
    public String mNewImageName = "";
    public String mNewImagePath = "";
    private String mPreviousImagePath = ""; //File path chosen before the last capture was started
    private Users mUser;
    /**
     * Paging cursor sent as the "index" POST parameter. It is 0 for the first page and is then set
     * to the ID of the last comment parsed from each response.
     */
    private int mLoadIndex = 0;
    /**
     * Total list row count at the moment the last page load was started, so that reaching the end
     * of the list starts only one load for each new row count.
     */
    private int PreviousListCount = 0;
    /**
     * When true, the next successful comment load scrolls to position 2 and resets this flag.
     */
    private boolean addNewCommentButtonClick = false;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Sheet state recorded by bottomSheetExpanded, and by bottomSheetCOLLAPSED when it re-adds
     * camera tiles. The span lookup, the back key and the app button read this value rather than
     * asking the behavior.
     */
    int bottomSheetState;
    private RecyclerView.LayoutManager mLayoutManagerMore;
    /**
     * Items the gallery adapter shows. It can hold camera tiles (FileType 2) at the front and end
     * in addition to media entries, and FilterGallery rebuilds it from galleryDataOriginal.
     */
    private ArrayList<CustomGallery> galleryData = new ArrayList<CustomGallery>();
    private GalleryOptionAdapter mGalleryAdapter;
    /**
     * Set when moreOptionClick hides the strip, so the next onShowKeyboard does not hide it a
     * second time. Both keyboard callbacks reset it.
     */
    private boolean isViewScroll = false;
    /**
     * Set when the user opens the strip, so onHideKeyboard shows the strip again once the keyboard
     * has closed.
     */
    private boolean isUserClickMoreOption = false;
    /**
     * Captured once in onCreate, before anything changes the peek height. ResetView scales every
     * later height from it.
     */
    private int defaultPeekheight = 0; //Default height of bottom sheet for more option.
    private Feeds feedItem;
    private CustomGallery customGalleryItemToSend = new CustomGallery(); //Single image or audio to send to the backend
    /**
     * Coordinates filled by LaunchLocation. They are sent with the next post and then reset to 0.
     */
    private double Longitude = 0;
    private double Latitude = 0;
    private ArrayList<CustomGallery> galleryDataOriginal = new ArrayList<>();
    /**
     * Updated only by keyboardLayoutListener, which also uses it to fire onShowKeyboard and
     * onHideKeyboard once per change.
     */
    private boolean isKeyboardShowing = false;
    /**
     * The request codes are shared by startActivityForResult and requestPermissions. CAPTURE_IMAGE
     * and IMAGE_PICK are used for both, so each of the two result handlers checks its own kind of
     * result.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 350;
    private static final int VOICE_RECORDING_ACTIVITY_REQUEST_CODE = 300;
    private static final int IMAGE_PICK = 200;
    private static final int GALLERY_ACTIVITY_REQUEST_CODE = 170;
    private static final int MORE_OPTION_ACTIVITY_REQUEST_CODE = 150;

    /**
     * Detects the soft keyboard opening or closing by comparing the visible window frame with the root view height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The platform bar heights are looked up by resource name. An identifier of 0 means
            // the dimension does not exist, and that bar then counts as 0 px.
            int navigationBarHeightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = navigationBarHeightId > 0 ? getResources().getDimensionPixelSize(navigationBarHeightId) : 0;
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0;
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The keyboard height is what is left of the root height after subtracting both bars
            // and the visible frame. Example: a root of 2000, status bar 60, navigation bar 120
            // and visible 1820 gives 0 (hidden), while a visible height of 1100 gives 720 (shown).
            int keyboardHeight = coordinatorLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + rect.height());
            // Any result of 10 px or less counts as closed, which absorbs small rounding gaps. The
            // callbacks run only when the state flips, not on every layout pass.
            if (keyboardHeight <= 10) {
                if (isKeyboardShowing) onHideKeyboard();
                isKeyboardShowing = false;
            } else {
                if (!isKeyboardShowing) onShowKeyboard();
                isKeyboardShowing = true;
            }
            // Typing and the gallery strip do not share the screen, so an open keyboard closes the
            // strip.
            if (isKeyboardShowing && recyclerViewMore.getVisibility() == View.VISIBLE)
                HideButtonOptionMenu();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Outstanding tagged requests are dropped here so their listeners do not run and touch
        // views after the screen has stopped.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(CommentActivity.API_TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Records this screen in Global as the current one. onResume sets it again after returning
        // from another screen.
        Global.setCurrentActivityName("Comment");
        mUser = AppController.getInstance().getPrefManager().getUser();
        Intent intent = getIntent();
        // The "Feed" extra must hold a Feeds object as JSON. The feed ID, user ID and group ID
        // read from feedItem later drive loading, posting and the bottom sheet.
        String JSON = intent.getStringExtra("Feed"); //Feed item passed as JSON
        Gson json = new Gson();
        feedItem = json.fromJson(JSON, Feeds.class);
        // The delete button is looked up before the restore block because that block shows it.
        mBtnDelete = findViewById(R.id.imageButtonDelete);
        // Restores the attachment path and name that onSaveInstanceState saved, so a capture whose
        // result arrives after the activity is recreated still has its target path.
        if (savedInstanceState != null) {
            mNewImageName = savedInstanceState.getString("FileName");
            mNewImagePath = savedInstanceState.getString("FilePath");
            if (mNewImageName != "" && mNewImagePath != "") {
                ImageView imageView = findViewById(R.id.imageView);
                imageView.setVisibility(View.VISIBLE);
                previewCapturedImage();
                mBtnDelete.setVisibility(View.VISIBLE);
            }
        }
        recyclerViewMore = findViewById(R.id.recyclerViewMore);
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);
        ImageView imageViewApp = findViewById(R.id.imageApp);
        imageViewApp.setOnClickListener(this);
        imageButtonCheckIn = findViewById(R.id.imageButtonCheckIn);
        recordButton = findViewById(R.id.RecordButton);

        // Recording starts as soon as the finger touches down rather than on a click. Returning
        // true for ACTION_DOWN consumes the gesture, and every other action returns false.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        RecordingPress();
                        return true;
                }
                return false;
            }
        });
        imageButtonCheckIn.setOnClickListener(this);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // The global layout listener runs on every layout pass of the tree, which is how keyboard
        // opening and closing is noticed.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        listView = findViewById(R.id.list);
        editTextMessage = findViewById(R.id.editTextMessage);
        TextViewTimeStamp = findViewById(R.id.timestamp);
        mBtnDelete.setOnClickListener(this);
        stopRecordingImageView = findViewById(R.id.stopRecordingImageView);
        stopRecordingImageView.setOnClickListener(this);
        textViewStopRecording = findViewById(R.id.textViewStopRecording);
        mBtnPost = findViewById(R.id.buttonPost);
        mBtnPost.setOnClickListener(this);
        linearlayoutFilter = findViewById(R.id.linearLayoutFilterFiles);

        // The filter row exists in only some layouts, so every use checks it for null. It stays
        // hidden until the sheet is expanded.
        if (linearlayoutFilter != null)
            linearlayoutFilter.setVisibility(View.GONE);

        // The four filter buttons map to FilterGallery codes 0 = all, 1 = images and GIFs, 2 =
        // videos, 3 = audio.
        ImageView imageViewFilterAll = findViewById(R.id.imageViewFilterAll);
        if (imageViewFilterAll != null)
            imageViewFilterAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterGallery(0);
                }
            });
        ImageView imageViewFilterImages = findViewById(R.id.imageViewFilterImages);
        if (imageViewFilterImages != null)
            imageViewFilterImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterGallery(1);
                }
            });
        ImageView imageViewFilterVideos = findViewById(R.id.imageViewFilterVideos);
        if (imageViewFilterVideos != null)
            imageViewFilterVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterGallery(2);
                }
            });
        ImageView imageViewFilterAudios = findViewById(R.id.imageViewFilterAudios);
        if (imageViewFilterAudios != null)
            imageViewFilterAudios.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterGallery(3);
                }
            });
        imageViewPreview = findViewById(R.id.imageView);
        imageViewPreview.setOnClickListener(this);
        // Refresh must run before the first LoadComments, because it creates commentItems and the
        // adapter that the response handler fills.
        Refresh(false);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting the load to the layout's queue lets the refresh spinner show once the view is
        // attached. The first page starts from index 0.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        mLoadIndex = 0; // Reset Index
                        LoadComments();
                    }
                }
        );
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Disable swipe refresh when user scroll down.Enable only when scroll index to zero
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
                //Detect user scroll to the end of list view
                boolean lastItem = firstVisibleItem + visibleItemCount == totalItemCount;
                //Paging loading.Reload when previous count is not the same as current
                if (lastItem && totalItemCount != PreviousListCount) {
                    LoadComments();
                    PreviousListCount = totalItemCount; // Update the previous list count
                }
            }
        });

        // Only the sheet's peek height is adjusted elsewhere. Its default is saved first so that
        // ResetView has a fixed base to scale from.
        final LinearLayout layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        defaultPeekheight = bottomSheetBehavior.getPeekHeight();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {

                // On API 23 and above, expanding requires both camera and storage read permission.
                // Without them the sheet snaps back and permission is requested under
                // MORE_OPTION_ACTIVITY_REQUEST_CODE, whose result opens the strip and reloads the
                // gallery.
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            bottomSheetExpanded(i);
                        else {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED); //Set to collapsed
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(CommentActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MORE_OPTION_ACTIVITY_REQUEST_CODE);
                        }
                    } else
                        bottomSheetExpanded(i);
                } else if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            bottomSheetCOLLAPSED(i);
                    } else
                        bottomSheetCOLLAPSED(i);

                }
            }


            @Override
            public void onSlide(View view, float v) {

            }
        });
        // For group ID 5 the whole sheet is hidden. ResetView(0) then sets the peek height and the
        // list's bottom margin to 0, or to the scaled 50 units when an attachment is already
        // chosen.
        if (feedItem.getGroupID() == 5) {
            layoutBottomSheet.setVisibility(View.GONE);
            ResetView(0);
        }
        // setupGallery needs recyclerViewMore and bottomSheetBehavior, both assigned above, and it
        // may start the media store query at once.
        setupGallery();
        // Receives content committed by keyboards that insert images. The file type is taken from
        // the extension of the content URI path.
        editTextMessage.setKeyBoardInputCallbackListener(new MyEditText.KeyBoardInputCallbackListener() {
            @Override
            public void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {

                String extension = AppUtility.getUrlFileExtension(inputContentInfo.getContentUri().getPath()); //Get file extension to check if user share GIF file
                String FileFormatType = "";

                // PNG and JPG become format 1 and GIF becomes format 4. Any other extension leaves
                // the type empty, and the content is ignored by the return below.
                if (extension.equalsIgnoreCase(Global.png) || extension.equalsIgnoreCase(Global.jpg)) {
                    FileFormatType = "1";
                } else if (extension.equalsIgnoreCase(Global.gif)) FileFormatType = "4";

                if (FileFormatType.isEmpty()) return; //If file type is not image or gif  then return
                // A random UUID name keeps copies of different commits from overwriting each other
                // in the files dir.
                String Filename = UUID.randomUUID().toString() + "." + extension;

                // Copy the shared content into the app's files dir
                File file = new File(CommentActivity.this.getFilesDir(), Filename);

                // The content is copied into app-private storage, and the attachment is set only
                // when that copy succeeds, so a failed copy leaves the previous attachment in
                // place.
                boolean successRead = AppUtility.writeToFileFromContentUri(file, inputContentInfo.getContentUri(),CommentActivity.this);

                if (successRead) {
                    mNewImagePath = file.getAbsolutePath();
                    customGalleryItemToSend = new CustomGallery();
                    customGalleryItemToSend.sdcardPath = mNewImagePath;
                    customGalleryItemToSend.FileFormatType = Integer.parseInt(FileFormatType);
                    previewCapturedImage();
                }
            }
        });
    }

    /**
     * Reflects the recorded bottomSheetState, not a fresh query of the sheet behavior.
     */
    public boolean isBottomSheetExpanded() {
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) return true;
        else return false;
    }

    /**
     * Bottom sheet is expanded.
     */
    private void bottomSheetExpanded(int state) {
        // The expanded sheet shows a vertical, filterable grid in place of the text box and post
        // button, so the keyboard is closed first.
        if (isKeyboardShowing)
            AppUtility.hideKeyboardwithoutPopulate(CommentActivity.this);

        mBtnPost.setVisibility(View.GONE);
        editTextMessage.setVisibility(View.GONE);
        bottomSheetState = state;
        // Camera tiles appear only in the collapsed strip. The first tile is removed when it is a
        // camera, and only then is the last item checked and removed as well.
        if (galleryData.size() > 0 && galleryData.get(0).FileType == 2) {//Remove camera icon
            galleryData.remove(0);
            if (galleryData.size() > 0 && galleryData.get(galleryData.size() - 1).FileType == 2) //Test if last item is camera
                galleryData.remove(galleryData.size() - 1);
        }
        ShowButtonOptionMenu();
        ((GridLayoutManager) mLayoutManagerMore).setOrientation(RecyclerView.VERTICAL);
        imageViewBack.setVisibility(View.GONE);
        if (linearlayoutFilter != null)
            linearlayoutFilter.setVisibility(View.VISIBLE);
        mGalleryAdapter.notifyDataSetChanged();
    }

    private void bottomSheetCOLLAPSED(int state) {
        // FilterGallery(0) rebuilds galleryData from the unfiltered media, which holds no camera
        // tiles, before the tiles are added again below.
        FilterGallery(0); //Reset filter when close bottom sheet
        mBtnPost.setVisibility(View.VISIBLE);
        editTextMessage.setVisibility(View.VISIBLE);
        // A camera tile goes to the front, and a second one goes to the end when the list then has
        // more than 4 items. Example: 10 media become 11 with the front tile, and then 12 with the
        // end tile.
        if ((galleryData.size() > 0 && galleryData.get(0).FileType != 2) || galleryData.size() == 0) { //Add camera icon
            bottomSheetState = state;
            CustomGallery cameraData = new CustomGallery();
            cameraData.FileType = 2;
            galleryData.add(0, cameraData);
            if (galleryData.size() > 4) {//If picture more than four add a new camera icon to the end
                CustomGallery cameraData2 = new CustomGallery();
                cameraData2.FileType = 2;
                galleryData.add(cameraData2);
            }
        }
        ((GridLayoutManager) mLayoutManagerMore).setOrientation(RecyclerView.HORIZONTAL);
        imageViewBack.setVisibility(View.VISIBLE);
        mGalleryAdapter.notifyDataSetChanged();
        if (linearlayoutFilter != null)
            linearlayoutFilter.setVisibility(View.GONE);
        mGalleryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //Load user selected locale if user has changed it.Check if user have selected locale
        String Lang = AppController.getInstance().getPrefManager().getLanguage();
        if (Lang != "") {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, Lang));
        } else super.attachBaseContext(newBase);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor to 0 and rebuilding the list drops everything already loaded, then
        // the first page is requested again.
        mLoadIndex = 0; // Reset Index
        Refresh(true);
        LoadComments();
    }

    /**
     * Filter gallery files
     *
     * @param filterType 1=Images
     *                   2=Videos
     *                   3=Audios
     *                   0=All files
     */
    private void FilterGallery(int filterType) {
        // Always rebuilt from galleryDataOriginal, so filtered results contain media only and no
        // camera tiles. Filter 1 also accepts format 4 because GIFs count as images, while 2 and 3
        // must match exactly.
        galleryData.clear();
        for (CustomGallery file : galleryDataOriginal) {
            if (filterType == 0) {
                galleryData.add(file);
            } else if (filterType == 1) {//Add GIF images as well
                if (file.FileFormatType == 1 || file.FileFormatType == 4)
                    galleryData.add(file);
            } else if (file.FileFormatType == filterType) {
                galleryData.add(file);
            }
        }
        mGalleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveResult(int resultcode, Bundle receivedData) {
        // The upload job reports progress here through the result receiver. Only the two
        // "completed" statuses change the list, and any other status is ignored.
        String status = receivedData.getString("status");
        String TempCommentID = receivedData.getString("TempCommentID");
        if (status.equalsIgnoreCase("completedwitherror") || status.equalsIgnoreCase("completedsuccess")) {
            for (Feeds commentItem : commentItems) {
                // The pending row is found by the temporary ID given in StartUploadDataToServer.
                // It moves from status 1 to 3 on error, or to 2 with the server ID on success, and
                // the search stops at the first match.
                if (commentItem.getTempID().equalsIgnoreCase(TempCommentID)) {
                    commentItem.setStatus(3);
                    if (status.equalsIgnoreCase("completedsuccess")) {
                        commentItem.setStatus(2);
                        commentItem.setID(Integer.parseInt(receivedData.getString("CommentID")));
                    }
                    break;
                } //Found the item, upload completed
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Start background service to upload comment message to the server.
     */
    private void StartUploadDataToServer() {
        // Stops any playback in the adapter before the list gains a row.
        listAdapter.ClearMediaPlayer(true); //Stop media player
        // The receiver is created with a handler on the main thread and carries results back to
        // onReceiveResult on this activity.
        ServiceResultReceiverJobIntentService receiver = new ServiceResultReceiverJobIntentService(new Handler());
        receiver.setReceiver(this);
        // The shared notification counter is incremented before use and wraps once it reaches 50.
        // Example: from 49 this post uses 50 and the counter becomes 1, so the next post uses 2.
        AppUtility.UploadPushNotificationId = AppUtility.UploadPushNotificationId + 1;
        int notificationId = AppUtility.UploadPushNotificationId;
        if (AppUtility.UploadPushNotificationId == 50) {
            AppUtility.UploadPushNotificationId = 1;
        }
        // Without an attachment the job receives a file count of "0" and type "1". With one, it
        // receives "1" and the chosen item's format code.
        String FilesNumber = "0";
        String FileFormatType = "1";
        if (mNewImagePath != "") {
            FilesNumber = "1";
            FileFormatType = String.valueOf(customGalleryItemToSend.FileFormatType);
        }
        // The temporary ID links the pending list row with the job's later result, since the
        // server ID is not known yet.
        String TempCommentID = UUID.randomUUID().toString(); //Generate temp comment id to track comment
        Intent mServiceIntent = new Intent(this, UploadMessageToServer.class);
        mServiceIntent.putExtra("upload_push_notification_id", notificationId);
        mServiceIntent.putExtra("user_id", String.valueOf(mUser.getUserID()));
        mServiceIntent.putExtra("comm_id", String.valueOf(feedItem.getID()));
        mServiceIntent.putExtra("message", mMessage);
        mServiceIntent.putExtra("file_type", FileFormatType);
        mServiceIntent.putExtra("file_count", FilesNumber);
        mServiceIntent.putExtra("longitude", String.valueOf(Longitude));
        mServiceIntent.putExtra("latitude", String.valueOf(Latitude));
        mServiceIntent.putExtra("file_path", String.valueOf(mNewImagePath));
        mServiceIntent.putExtra("newMessageID", TempCommentID); //Message id to track the comment message progress
        mServiceIntent.putExtra("receiver", receiver);
        mServiceIntent.putExtra("apiUrl", Config.APP_COMMENTS_ADD);
        mServiceIntent.putExtra("feed_user_id", feedItem.getUserID());
        // A new formatter is created per call and pinned to UTC, so the pending row's time uses
        // the same zone as the time sent for the post.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String TimeStamp = sdf.format(new Date()); //Post comment with UTC format
        //Add comment to list view  with data that will be saved to the server so user can see the comment
        Feeds feeditem1 = new Feeds();
        feeditem1.setStatus(1);
        feeditem1.setTempID(TempCommentID);
        feeditem1.setName(mUser.getFirstName() + " " + mUser.getLastName());
        feeditem1.setUserID(mUser.getUserID());
        feeditem1.setMessage(mMessage);
        feeditem1.setTimeStamp(TimeStamp);
        feeditem1.setUserNoThanks(mUser.getNoThanks());
        feeditem1.setUserThanks(mUser.getThanks());
        feeditem1.setOnline(mUser.isOnline());
        feeditem1.setFacebookID(mUser.getFacebookUserID());
        feeditem1.setGroupID(feedItem.getGroupID());
        feeditem1.setProfileImage(mUser.getProfileImage());
        // The local file path serves as both thumbnail and file path for the pending row. Server
        // URLs only appear after a reload.
        if (!mNewImagePath.isEmpty() && !mNewImagePath.equals("")) {
            FeedFiles feedFilesItem = new FeedFiles();
            feedFilesItem.setThumbnail(customGalleryItemToSend.sdcardPath);
            feedFilesItem.setFilePath(customGalleryItemToSend.sdcardPath);
            feedFilesItem.setType(String.valueOf(customGalleryItemToSend.FileFormatType));
            List<FeedFiles> FilesList = new ArrayList<>();
            FilesList.add(feedFilesItem);
            feeditem1.setFiles(FilesList);
        }
        // Index 1 places the new comment just under the blank row at index 0, which Refresh must
        // have added already.
        commentItems.add(1, feeditem1);
        listAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(2);

        // Enqueue the Job
        UploadCommentToServer.enqueueWork(CommentActivity.this, mServiceIntent);
        // Location, input text and attachment are cleared so that the next comment starts empty.
        Longitude = 0;
        Latitude = 0;
        editTextMessage.setText("");
        HidePreviewImage();
    }

    /**
     * Hide image preview view and reset images to default
     */
    private void HidePreviewImage() {

        // Clearing the path is what makes later code treat the comment as having no attachment.
        // The bottom area then shrinks to 300 or 150 units, depending on whether the strip is
        // open.
        mNewImagePath = "";
        mNewImageName = "";
        imageViewPreview.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.GONE);
        if (recyclerViewMore.getVisibility() == View.VISIBLE)
            ResetView(300);
        else ResetView(150);
        // Gallery selection flags are cleared too, so no tile stays marked as chosen once the
        // preview is gone.
        clearGalleryDataIsSelectedFlag();
        mGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * Clean and request new comment when user refresh.
     */
    public void Refresh(boolean refresh) {
        // Each call makes a new row list and a new adapter. The adapter is attached, and the blank
        // row is added, only on first display or when refresh is true.
        commentItems = new ArrayList<Feeds>();
        listAdapter = new CommentListAdapter(this, commentItems, mUser, Config.APP_SERVER_URL, this.feedItem, getApplicationContext(), this);
        // First time comment list view displayed. Check if user refresh to clean the list view
        if (listView.getAdapter() == null || refresh == true) {
            listView.setAdapter(listAdapter);
            //Add blank comment to show adapter user's comment profile picture
            Feeds ComentItem = new Feeds();
            // The ID -1 row is the adapter's compose row. It also never equals a real comment ID
            // in the duplicate check.
            ComentItem.setID(-1); //ID is -1 for the post comment row
            commentItems.add(ComentItem);
        }
        // With Post set to false, the snackbar's Retry action calls onRefresh rather than posting.
        DisplayConnectionMessage(false);
    }

    /**
     * LoadComments the comment via volley http post method
     * Adding request to request queue and get cache response
     */
    private void LoadComments() {
        // The feed ID is placed into the URL template. The user ID and paging index go in the POST
        // body, and the API key goes in the Authorization header.
        final String sURL = Config.APP_COMMENTS_GET.replace("_ID_", String.valueOf(feedItem.getID()));
        StringRequest strReq = new StringRequest(Request.Method.POST, sURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        //Parse the JSON response array by iterating over data
                        try {
                            obj = new JSONObject(response.toString());
                            // Parsing appends rows and moves mLoadIndex forward. The adapter is
                            // notified afterwards, and the spinner stops whether parsing succeeds
                            // or fails.
                            parseJsonFeed(obj);
                            listAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                            if (addNewCommentButtonClick == true) {
                                listView.smoothScrollToPosition(2); //Scroll because user adding new comment
                                addNewCommentButtonClick = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                //On failure, use the cached response from the request queue if available
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(sURL);
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        try {
                            JSONObject obj;
                            obj = new JSONObject(data);
                            parseJsonFeed(obj);
                        } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(mUser.getUserID()));
                params.put("index", String.valueOf(mLoadIndex));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Charset", "UTF-8");
                headers.put("Authorization", mUser.getAPIKey());
                return headers;
            }
        };
        // Default timeout, one retry and a backoff multiplier of 1, so the retry uses the same
        // timeout as the first attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        // The tag ties this request to the cancellation in onStop.
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    private void parseJsonFeed(JSONObject response) {
        try {
            // A missing "comments" array, or a missing required key in any entry, throws
            // JSONException. That ends the loop and keeps the entries already added.
            JSONArray feedArray = response.getJSONArray("comments");
            Feeds item = new Feeds();
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                Feeds comment = new Feeds();

                String FirstName = feedObj.getString("FirstName");
                comment.setName(FirstName + " " + feedObj.getString("LastName"));
                comment.setID(feedObj.getInt("ID"));
                comment.setUserID(feedObj.getInt("UserID"));
                comment.setMessage(feedObj.getString("Message"));
                comment.setTimeStamp(feedObj.getString("UpdatedDate"));
                comment.setUserNoThanks(feedObj.getInt("UserNoThanks"));
                comment.setUserThanks(feedObj.getInt("UserThanks"));
                int isOnline = feedObj.getInt("Online");
                // The server's Online integer is read as true for any value above 0.
                comment.setOnline(isOnline > 0 ? true : false);
                //Facebook user profile image ID
                if (!feedObj.isNull("SystemUserID")) {
                    String facebookUserID = feedObj.getString("SystemUserID");
                    comment.setFacebookID(facebookUserID);
                }
                comment.setGroupID(feedItem.getGroupID());
                //Check if post have image/files and add files details to the FeedObj
                String Files;
                // A null or empty "Image" means the comment has no file. Otherwise exactly one
                // FeedFiles entry is built from Image, Type and Thumbnail.
                if (!feedObj.isNull("Image")) {
                    Files = feedObj.getString("Image");
                } else {
                    Files = "";
                }
                if (!Files.isEmpty() && !Files.equals("")) {
                    FeedFiles FilesDetails = new FeedFiles();
                    String FileName = Files;
                    FilesDetails.setFileName(FileName);
                    FilesDetails.setType(feedObj.getString("Type"));
                    FilesDetails.setThumbnail(feedObj.getString("Thumbnail"));
                    if (!TextUtils.isEmpty(FileName)) {
                        //Get video image url
                        if (FilesDetails.getType().equalsIgnoreCase("2") || FilesDetails.getType().equalsIgnoreCase("3")) {
                            String FileUrl = Config.APP_SERVER_VIDEO_URL + String.valueOf(comment.getUserID()) + "/";
                            String[] parts = FileName.split("\\.");
                            String VideoFileName = parts[0] + "/" + parts[0] + ".m3u8"; //HLS playlist path
                            FilesDetails.setFilePath(FileUrl + VideoFileName);
                        } else {
                            // Any other type is a plain image URL. Example: user 42 and "pic.jpg"
                            // give the image base URL plus "42/pic.jpg".
                            String FileName2 = String.valueOf(comment.getUserID()) + "/" + FileName;
                            FilesDetails.setFilePath(Config.APP_SERVER_IMAGE_URL + FileName2);
                        }
                    }
                    List<FeedFiles> FilesList = new ArrayList<FeedFiles>();
                    FilesList.add(FilesDetails);
                    comment.setFiles(FilesList);
                }
                // Updated for every entry, so after the loop the cursor holds the ID of the last
                // comment in the response, and the next page is requested from there.
                mLoadIndex = comment.getID(); //Update index

                String ProfileImageName;
                if (!feedObj.isNull("ProfileImage")) {
                    ProfileImageName = feedObj.getString("ProfileImage");
                } else {
                    ProfileImageName = "";
                }
                if (!TextUtils.isEmpty(ProfileImageName)) {
                    // Profile images are stored per user in the same way: the image base URL, the
                    // user ID, a slash and the file name.
                    String imgPath = String.valueOf(comment.getUserID()) + "/" + ProfileImageName; //Feed image ID
                    comment.setProfileImage(Config.APP_SERVER_IMAGE_URL + imgPath);
                }

                //Check if loaded comment list have UID similar to this comment.If there,disregard it and don't load it to listview.
                boolean commentExist = false;
                // A linear scan by ID drops comments already in the list, which can happen when a
                // cached body or an overlapping page is parsed again.
                for (Feeds FeedItem : commentItems) {
                    if (FeedItem.getID() == comment.getID()) {
                        commentExist = true;
                        break;
                    }
                }
                // add the comment to the comments list
                if (!commentExist) {
                    commentItems.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the views registered in onCreate by their view ID. The imageButton
        // case opens the add-image dialog.
        switch (view.getId()) {
            case R.id.buttonPost:
                PostComment();
                break;
            case R.id.imageButton:
                FragmentManager fm = getSupportFragmentManager();
                AddImageDialog negativeDialog = new AddImageDialog();
                negativeDialog.show(fm, "fragment_add");
                break;
            case R.id.imageApp:
                // The app button toggles the sheet. When it is not expanded, it toggles the
                // gallery strip, once camera and storage permissions are held on API 23 and above.
                if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(CommentActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MORE_OPTION_ACTIVITY_REQUEST_CODE);
                        } else moreOptionClick();
                    } else
                        moreOptionClick();
                }
                break;
            case R.id.imageButtonCheckIn:
                LaunchLocation();
                break;
            case R.id.imageView:
                PreviewData();
                break;
            case R.id.imageButtonDelete:
                HidePreviewImage();
                break;
            case R.id.imageViewBack:
                // The back arrow returns the horizontal strip to its first item, which is the
                // camera tile.
                recyclerViewMore.scrollToPosition(0);
                break;
            case R.id.stopRecordingImageView:
                stopRecording();
                break;

        }
    }

    public void PreviewLibrary(int position) {
        // The position indexes galleryData, including any camera tile at the front. Formats 2 and
        // 3 play in VideoActivity, while images and GIFs open a preview dialog.
        CustomGallery data = galleryData.get(position);
        if (data.FileFormatType == 2 || data.FileFormatType == 3) { //If audio or video file
            PlayPreviewVideoAudioFromLibrary(position);
        } else {
            ShowPreviewImageFromLibrary(position);
        }
    }

    /**
     * Launch video activity to play video
     */
    private void PlayPreviewVideoAudioFromLibrary(int position) {
        Intent intent = new Intent(CommentActivity.this, VideoActivity.class);
        // The same media path is passed as both the playback URL and the cover.
        intent.putExtra("url", galleryData.get(position).sdcardPath);
        intent.putExtra("cover", galleryData.get(position).sdcardPath);
        startActivity(intent);
    }

    private void ShowPreviewImageFromLibrary(int position) {
        //  Show full screen dialog
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.singlephoto, null);
        dialog.setView(dialogLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        String Filepath = galleryData.get(position).sdcardPath;
        ImageView image = dialog.findViewById(R.id.imageView);
        Button buttonOk = dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        // The OK button's label reflects the tile's current selection, so the same dialog can both
        // select and unselect.
        if (galleryData.get(position).isSeleted == true) {
            buttonOk.setText(R.string.UnSelect);
        } else {
            buttonOk.setText(R.string.Select);
        }
        buttonOk.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.VISIBLE);
        // Glide loads the local path or content URI centred, with a cross-fade, and caches the
        // transformed result.
        Glide.with(this).load(Filepath).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before OnPhotoClick, because OnPhotoClick reads it to decide
                // between attaching this item and clearing the attachment.
                galleryData.get(position).isSeleted = !galleryData.get(position).isSeleted;
                OnPhotoClick(position, 1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Preview image or launch video activity
     */
    private void PreviewData() {
        // Uses the attachment's format code: 2 or 3 open VideoActivity with its path, and any
        // other code shows the image dialog.
        if (customGalleryItemToSend.FileFormatType == 2 || customGalleryItemToSend.FileFormatType == 3) { //If audio or video file
            Intent intent = new Intent(CommentActivity.this, VideoActivity.class);
            intent.putExtra("url", customGalleryItemToSend.sdcardPath);
            startActivity(intent);
        } else { //Is image or gif

            ShowImageLargeView();
        }
    }

    /**
     * Show the selected image full screen with an option to unselect it.
     */
    public void ShowImageLargeView() {
        //  Show full screen dialog
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.singlephoto, null);
        dialog.setView(dialogLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageView image = dialog.findViewById(R.id.imageView);
        Button buttonOk = dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        // The attachment is already chosen, so OK is labelled to unselect it and, when pressed,
        // clears it through HidePreviewImage.
        buttonOk.setText(R.string.UnSelect);
        buttonOk.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.VISIBLE);

        Glide.with(this).load(customGalleryItemToSend.sdcardPath).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HidePreviewImage();
                dialog.dismiss();
            }
        });
    }

    private void moreOptionClick() {
        // The keyboard is closed first, so its layout change does not fight the strip's visibility
        // change.
        if (isKeyboardShowing) //If keyboard is open close it.
            AppUtility.hideKeyboardwithoutPopulate(CommentActivity.this);

        if (recyclerViewMore.getVisibility() == View.VISIBLE) {
            // isViewScroll keeps the following keyboard callback from hiding the strip again.
            // isUserClickMoreOption makes onHideKeyboard reopen the strip once the keyboard is
            // gone.
            isViewScroll = true;
            HideButtonOptionMenu();
        } else {
            isUserClickMoreOption = true;
            ShowButtonOptionMenu();
        }
    }

    private void HideButtonOptionMenu() {
        recyclerViewMore.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        imageButtonCheckIn.setVisibility(View.VISIBLE);
        imageViewBack.setVisibility(View.GONE);
        // 166 is the base value in ResetView, so this returns the peek height to its default, plus
        // 50 scaled units when an attachment is chosen.
        ResetView(166);
    }

    /**
     * Scale the bottom sheet peek height and list bottom margin relative to the default height of 166 units.
     */
    private void ResetView(int height) {
        // An attachment preview needs 50 more units. The result is scaled by defaultPeekheight /
        // 166 and applied both as the peek height and as the list's bottom margin, so rows are not
        // covered by the sheet. Example: default 332 px with ResetView(316) gives 632 px, or 732
        // px with an attachment.
        if (mNewImagePath != "" && !mNewImagePath.isEmpty()) height += 50;
        double h = Double.valueOf(defaultPeekheight);
        double h2 = (double) 166;
        double h3 = (double) height;
        bottomSheetBehavior.setPeekHeight((int) (h3 * (h / h2)));
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        p.setMargins(0, 0, 0, (int) (h3 * (h / h2)));
        listView.requestLayout();
    }

    private void ShowButtonOptionMenu() {
        recyclerViewMore.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        imageButtonCheckIn.setVisibility(View.GONE);
        // The open strip needs 316 units, and the record and check-in buttons are hidden while it
        // shows.
        ResetView(316);
    }

    /**
     * Add image dialog.
     */
    public static class AddImageDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Add action buttons
            builder.setItems(R.array.ImageOption2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    ((CommentActivity) getActivity()).AddImageDialogClick(position);
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    public void AddImageDialogClick(int postion) {
        // Index 0 captures a photo, and any other index opens the picker. Both need camera and
        // storage permission, and the request code lets the permission result resume the same
        // action.
        if (postion == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(CommentActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                } else CaptureImage();
            } else {
                CaptureImage();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(CommentActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            IMAGE_PICK);
                } else pickFileFromGallery();
            } else {
                pickFileFromGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean IsGranted = false;
        // Each request code resumes the action that asked for permission. Empty grant results, as
        // when the dialog is cancelled, count as denied.
        switch (requestCode) {
            //Request capture permission. Check permission is granted then start capture image intent.
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (grantResults.length > 0) {
                    IsGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            IsGranted = false;
                        }
                    }
                    if (IsGranted) {
                        CaptureImage();
                    }
                }
                break;
            //Ask user to grant following permissions. Check if permissions were granted then open more option menu.
            case MORE_OPTION_ACTIVITY_REQUEST_CODE:
                if (AccessGranted(grantResults)) {
                    moreOptionClick();
                    getGalleryPhotos();
                }
                break;
            case GALLERY_ACTIVITY_REQUEST_CODE:
                if (AccessGranted(grantResults)) {
                    getGalleryPhotos();
                }
                break;
            case VOICE_RECORDING_ACTIVITY_REQUEST_CODE:
                if (AccessGranted(grantResults)) {
                    StartRecordingProcess();
                } else recyclerViewMore.setLayoutFrozen(false);
                break;
            case IMAGE_PICK:
                //With Camera
                if (grantResults.length > 0) {
                    IsGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            IsGranted = false;
                        }
                    }
                    if (IsGranted) {
                        pickFileFromGallery();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Return if all permissions on the grantResults are granted
     *
     * @param grantResults Permission dialog results
     */
    private boolean AccessGranted(int[] grantResults) {
        // Returns true only when at least one result exists and every entry is PERMISSION_GRANTED.
        boolean IsGranted = false;
        if (grantResults.length > 0) { //Accept permission
            IsGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    IsGranted = false;
                }
            }
        }
        return IsGranted;
    }

    /**
     * Start an capture image intent.
     */
    private void CaptureImage() {
        // create Intent to take a picture
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createMediaFile(1);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws. The URI lets the camera app write into app storage.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.fendato.whoreact.fileprovider",
                        photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE); //Start intent
            }
        }
    }

    private void pickFileFromGallery() {
        // Opens the app's own picker through a custom action, for a single item with filterType 1.
        // The result carries the item as JSON under "single_path".
        Intent intent = new Intent("customGallery.ACTION_PICK");
        intent.putExtra("is_only_single_pick", true);
        intent.putExtra("Disable", false);
        intent.putExtra("filterType", 1);
        startActivityForResult(intent, IMAGE_PICK);
    }

    /**
     * Show the captured, recorded or picked file in the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // get the file url
        if (resultCode == RESULT_OK) {
            // Captured photos and videos are read from the path createMediaFile set before the
            // capture app started. A pick arrives as a CustomGallery in JSON, and its path and
            // format become the attachment.
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                customGalleryItemToSend = new CustomGallery();
                customGalleryItemToSend.sdcardPath = mNewImagePath;
                customGalleryItemToSend.FileFormatType = 1;
                previewCapturedImage();
            } else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
                customGalleryItemToSend = new CustomGallery();
                customGalleryItemToSend.sdcardPath = mNewImagePath;
                customGalleryItemToSend.FileFormatType = 2;
                previewCapturedImage();
            } else if (requestCode == IMAGE_PICK) {
                if (data != null) {
                    String vDataStr = data.getStringExtra("single_path");
                    Gson gson = new Gson();
                    CustomGallery customGalleryItem = gson.fromJson(vDataStr, CustomGallery.class);
                    mNewImagePath = customGalleryItem.sdcardPath;
                    customGalleryItemToSend = customGalleryItem;
                    previewCapturedImage();
                }

            }
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            // When a capture is cancelled or fails, the path is restored to the one saved just
            // before createMediaFile replaced it.
            mNewImagePath = mPreviousImagePath; //Nothing captured, keep the earlier file
        }
    }

    // Preview image after finish camera click or choose image from library.
    private void previewCapturedImage() {
        try {
            // Audio has no image, so an empty load shows the placeholder icon. GIFs cache the
            // source so the animation is kept, and other files cache the resized result.
            if (mNewImagePath != "") {
                imageViewPreview.setVisibility(View.VISIBLE);
                if (customGalleryItemToSend.FileFormatType == 3) { //If user send audio recording show audio icon instead of image
                    Glide.with(this)
                            .load("")
                            .placeholder(R.drawable.ic_action_audio)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageViewPreview);
                } else if (customGalleryItemToSend.FileFormatType == 4) { //Is gif
                    Glide.with(this)
                            .load(mNewImagePath)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE) //Cache source for gif only
                            .into(imageViewPreview);
                } else {
                    Glide.with(this)
                            .load(mNewImagePath)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(imageViewPreview);
                }
                // A visible preview needs more room, so the bottom area grows to 300 units with
                // the strip open or 150 without it.
                mBtnDelete.setVisibility(View.VISIBLE);
                if (recyclerViewMore.getVisibility() == View.VISIBLE)
                    ResetView(300);
                else ResetView(150);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the sheet expanded, back only collapses it and the screen stays open. Otherwise the
        // key is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the attachment path and name. onCreate reads them back when the activity is
        // recreated.
        savedInstanceState.putString("FilePath", mNewImagePath);
        savedInstanceState.putString("FileName", mNewImageName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("Comment");
        // Marks the user online on the server only when the saved preference says offline, and
        // then updates that preference.
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    private void PostComment() {
        // When offline, a snackbar whose Retry calls this method again is shown instead. While
        // recording, a dialog is shown and nothing is posted.
        if (!DisplayConnectionMessage(true)) {
            if (isAudioStartRecording) {
                FragmentManager fm = getSupportFragmentManager();
                EditFeedActivity.AudioRecordingInProgressConfirmDialog  loginDialog = new EditFeedActivity.AudioRecordingInProgressConfirmDialog();
                loginDialog.show(fm, "fragment_add");
                return;
            } //Check if audio recording is in progress
            mMessage = editTextMessage.getText().toString();
            editTextMessage.setText("");
            //Check if a comment contains image or message
            if (!mNewImagePath.isEmpty() || !mMessage.isEmpty()) {
                if(!mNewImagePath.isEmpty() && customGalleryItemToSend.FileFormatType == 2) {
                    //Video files above 200 MB are rejected (a gallery pick is a content:// URI, sized by the resolver)
                    long bytes = new File(mNewImagePath).length();
                    if (mNewImagePath.startsWith(ContentResolver.SCHEME_CONTENT))
                        try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(Uri.parse(mNewImagePath), "r")) {
                            bytes = fd.getLength();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    // Integer division rounds down. Example: 250 MiB gives 250 > 200, so the post
                    // is refused and the text is put back, while 200.9 MiB gives 200 and is
                    // accepted.
                    int MbSize = Integer.parseInt(String.valueOf(bytes / 1024L / 1024L));
                    if (MbSize > 200) {
                        FragmentManager fm = getSupportFragmentManager();
                        EditFeedActivity.MaxFileSizeConfirmDialog  loginDialog = new EditFeedActivity.MaxFileSizeConfirmDialog();
                        loginDialog.show(fm, "fragment_add");
                        editTextMessage.setText(mMessage);
                        return;
                    }
                }

                StartUploadDataToServer();
            }
        }
    }

    /**
     * Display connection message.
     */
    public boolean DisplayConnectionMessage(boolean Post) {
        // Returns true when offline, after showing a snackbar whose Retry posts again or reloads
        // depending on Post. Returns false when connected.
        boolean IsConnected = isOnline();
        if (!IsConnected) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Post) PostComment();
                            else onRefresh();
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
            return true;
        }
        return false;
    }

    /**
     * Test if phone have online connection.
     *
     * @return true / false
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts a network that is connected or still connecting as online, and no active network
        // as offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleans up what recording and playback may have left: the keep-screen-on flag, adapter
        // players, the countdown timer and the recorder.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (listAdapter != null) listAdapter.ClearMediaPlayer(false);
        if (stopwatchTimer != null) stopwatchTimer.cancel();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        //Restart the request queue
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // The shared request queue is stopped and started again.
        if (queue != null) {
            queue.stop();
            queue.start();
        }
        System.gc();
    }

    /**
     * Alert user about blocking.
     *
     * @param UserID
     * @param UserName
     */
    public void BlockUserAlert(int UserID, String UserName) {
        FragmentManager fm = getSupportFragmentManager();
        // newInstance is static, so the throwaway instance it is called on is replaced by the one
        // that carries the arguments.
        ConfirmBlockUserDialog loginDialog = new ConfirmBlockUserDialog();
        loginDialog = loginDialog.newInstance(UserID, UserName);
        loginDialog.show(fm, "fragment_add");
    }

    /**
     * Block user on API server.
     *
     * @param userID user ID will be blocked
     */
    public void BlockUser(final int userID) {
        // Sends the user to block and the signed-in user ID. Both listeners are empty, so the
        // result is not shown.
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.API_ADD_BLOCK_USER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("block_user_id", String.valueOf(userID));
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);
    }

    /**
     * Ask user to confirm deleting a comment.
     *
     * @param ComID Comment UID
     */
    public void DeleteCommentAlert(int ComID) {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialog loginDialog = new ConfirmDialog();
        loginDialog = loginDialog.newInstance(ComID);
        loginDialog.show(fm, "fragment_add");
    }

    /**
     * Confirm Dialog asking to delete a comment.
     */
    public static class ConfirmDialog extends DialogFragment {

        /**
         * The comment ID goes into the fragment arguments so the dialog still has it after
         * recreation. Delete calls DeleteComment on the host activity.
         */
        public static ConfirmDialog newInstance(int comID) {
            ConfirmDialog f = new ConfirmDialog();

            // Pass index input as an argument.
            Bundle args = new Bundle();
            args.putInt("comId", comID);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final int comID = getArguments().getInt("comId");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.AreYouSureYouWantToDelele)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((CommentActivity) getActivity()).DeleteComment(comID);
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

    /**
     * Confirm Dialog asking to block a user.
     */
    public static class ConfirmBlockUserDialog extends DialogFragment {

        /**
         * The user's ID and name go into the arguments. The name replaces the {user_name}
         * placeholder in the BlockMessage string.
         */
        public static ConfirmBlockUserDialog newInstance(int userID, String userName) {
            ConfirmBlockUserDialog f = new ConfirmBlockUserDialog();

            // Pass index input as an argument.
            Bundle args = new Bundle();
            args.putInt("userID", userID);
            args.putString("userName", userName);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction

            final int userID = getArguments().getInt("userID");
            String UserName = getArguments().getString("userName");
            String Message = getActivity().getResources().getString(R.string.BlockMessage);
            Message = Message.replace("{user_name}", UserName);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Message)
                    .setPositiveButton(R.string.Block, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((CommentActivity) getActivity()).BlockUser(userID);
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

    /**
     * Delete comment on the API server.
     *
     * @param comID Comment UID to be deleted.
     */
    private void DeleteComment(int comID) {
        final int comID2 = comID;
        // Sends the signed-in user ID and the comment ID. On success with error false, playback
        // stops and the list reloads from the start, while a network failure shows a toast.
        StringRequest strReq = new StringRequest(Request.Method.POST, Config.APP_COMMENT_DELETE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject res = null;
                        try {
                            res = new JSONObject(response.toString());
                            boolean error = res.getBoolean("error");
                            if (!error) {
                                listAdapter.ClearMediaPlayer(true); //Stop all media players
                                onRefresh(); //Refresh data from beginning
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentActivity.this, R.string.AnErrorOccurred, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(AppController.getInstance().getPrefManager().getUser().getUserID()));
                params.put("com_id", String.valueOf(comID2));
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strReq, API_TAG);

    }

    @Override
    public void onProfileLoginClicked(int position) {
        AddUserNameToInputText(position);
    }

    @Override
    public void onUserNameClicked(int position) {
        AddUserNameToInputText(position);
    }

    private void AddUserNameToInputText(int position) {
        // Appends to existing text with a space. Example: text "hi" and name "Ann Lee" give "hi
        // @Ann Lee ".
        String atName = "@" + commentItems.get(position).getName() + " ";
        if (!editTextMessage.getText().toString().isEmpty()) {
            atName = editTextMessage.getText().toString() + " " + atName;
        } //If previous input message text is not empty then add a whitespace and add @user name
        editTextMessage.setText(atName);
    }


    private void setupGallery() {


        // A 4-span grid. Expanded, every item spans 1, giving 4 per row. In the horizontal strip
        // the first tile spans all 4 rows, the last tile does too once there are more than 8
        // items, and the other items span 2, so two share each column.
        mLayoutManagerMore = new GridLayoutManager(this, 4);
        ((GridLayoutManager) mLayoutManagerMore).setOrientation(RecyclerView.HORIZONTAL);
        ((GridLayoutManager) mLayoutManagerMore).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // each item will return the span size
                if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED)
                    return 1;
                if (position == 0) return 4; //First item takes the full span
                else if (position == galleryData.size() - 1 && galleryData.size() > 8)
                    return 4; //Last item takes the full span
                else return 2;
            }
        });
        mGalleryAdapter = new GalleryOptionAdapter(CommentActivity.this, galleryData);
        recyclerViewMore.setLayoutManager(mLayoutManagerMore);
        recyclerViewMore.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMore.setAdapter(mGalleryAdapter);
        recyclerViewMore.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The back arrow appears once the strip has moved past its first two positions,
                // but never in the expanded grid.
                int firstpos = ((GridLayoutManager) mLayoutManagerMore).findFirstVisibleItemPosition();
                if (firstpos > 1) {
                    if (bottomSheetState != BottomSheetBehavior.STATE_EXPANDED)
                        imageViewBack.setVisibility(View.VISIBLE);
                } else imageViewBack.setVisibility(View.GONE);

            }
        });
        // Loading the gallery at startup needs storage read and write on API 23 and above.
        // Otherwise permission is requested, and a grant runs getGalleryPhotos.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                getGalleryPhotos();
            else {
                ActivityCompat.requestPermissions(CommentActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GALLERY_ACTIVITY_REQUEST_CODE);
            }
        } else getGalleryPhotos();

    }

    public void OnPhotoClick(int position, int requestFrom) {
        // requestFrom 1 applies the tile's selection, 2 opens the picker, 3 the camera, 4 video
        // capture and 5 location. The adapter is refreshed after each.
        if (requestFrom == 1) {
            if (galleryData.get(position).isSeleted) {
                // The selected item becomes the attachment. All flags are then cleared and set
                // again for this item, so at most one tile stays selected.
                customGalleryItemToSend = galleryData.get(position);
                mNewImagePath = customGalleryItemToSend.sdcardPath; //Use this as flag if use choose an image
                previewCapturedImage();
                clearGalleryDataIsSelectedFlag();
                galleryData.get(position).isSeleted = true;

                //Collapse more option bottom sheet when an image is selected.
                if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED); //Set to collapsed
            } else HidePreviewImage();
        } else if (requestFrom == 2) {
            pickFileFromGallery(); //Show all files on the gallery
        } else if (requestFrom == 3) {
            CaptureImage(); //Request from camera button.
        } else if (requestFrom == 4) {
            RecordVideo();
        } else if (requestFrom == 5) {
            LaunchLocation();
        }
        mGalleryAdapter.notifyDataSetChanged();
    }

    private void RecordVideo() {
        // create Intent to record a video
        Intent VideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (VideoIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the video should go
            File photoFile = null;
            try {
                // Video goes to a new .mp4 file in the Movies dir, and its path becomes
                // mNewImagePath before the recorder app starts.
                photoFile = createMediaFile(3);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.fendato.whoreact.fileprovider",
                        photoFile);
                VideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(VideoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE); //Start intent
            }
        }
    }

    private void LaunchLocation() {
        // When a location is available, the coordinates are stored for the next post and the
        // address line is added right after the trimmed input, with no separator. Otherwise
        // TrackGPS shows its settings prompt.
        TrackGPS gps = new TrackGPS(CommentActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            Longitude = gps.getLongitude();
            Latitude = gps.getLatitude();
            String strMessage = "";
            if (!TextUtils.isEmpty(editTextMessage.getText().toString().trim())) {
                strMessage = editTextMessage.getText().toString().trim();
            }
            strMessage = strMessage + gps.GetUserLocation().getAddressLine();
            editTextMessage.setText(strMessage);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

    }

    /**
     * Unselect all gallery items.
     */
    private void clearGalleryDataIsSelectedFlag() {
        // Clears selection on the items shown, not on galleryDataOriginal.
        for (CustomGallery item : galleryData) {
            item.isSeleted = false;
        }

    }

    private void getGalleryPhotos() {
        // Any error during the media query is swallowed, so the strip keeps whatever state the
        // query had reached.
        try {
            getAllFilesTypesFromGallery();
        } catch (Exception e) {
        }
    }

    /**
     * Load images, videos and audio files from the external media store.
     */
    private void getAllFilesTypesFromGallery() {

        // Queries the external media store for images, videos and audio, newest first. Each entry
        // gets a typed content URI as its path and a format: 3 audio, 2 video, 1 image, or 4 for
        // an image whose display name ends in the GIF extension.
        String[] PHOTOS_COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT};
        String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // Both lists are emptied before the query, so calling this again does not duplicate
        // entries.
        galleryData.clear();
        galleryDataOriginal.clear();

        Cursor photoCursor = CommentActivity.this.getContentResolver().query(
                queryUri,
                PHOTOS_COLUMNS,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
                null,
                ORDER_BY);

        try {
        if (photoCursor != null && photoCursor.getCount() > 0) {
            while (photoCursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                // A random id is given to each item, separate from the media store row ID used for
                // the path.
                item.id = UUID.randomUUID().toString();
                int dataColumn = photoCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID); // index column file id
                long imageId = photoCursor.getLong(dataColumn); //image entry id
                item.Tittle = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                item.Width = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
                item.Height = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
                int format = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                if (format == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) { //If file is audio add a audio icon
                    item.FileFormatType = 3;
                    item.sdcardPath = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, imageId).toString();
                } else if (format == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) { //If file is video add a video overlay
                    item.FileFormatType = 2;
                    item.sdcardPath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId).toString();
                } else { //Is a picture file
                    item.FileFormatType = 1;
                    item.sdcardPath = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId).toString();
                    //Check to see if file is a gif file because gif file is type of image
                    String FileName = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)); //Image name
                    String extension = AppUtility.getUrlFileExtension(FileName); //Get file extension to check if user share GIF file
                    if (extension.equalsIgnoreCase(Global.gif))
                        item.FileFormatType = 4;
                }
                galleryData.add(item);
                galleryDataOriginal.add(item);
            }
            // An odd count loses its last item, so the two-per-column strip ends with full
            // columns. Example: 7 media become 6, then 7 with the front camera tile, then 8 with
            // the end tile.
            if (galleryData.size() % 2 != 0) { //Odd number of images
                galleryData.remove(galleryData.size() - 1); //Remove last element to keep an even count
                galleryDataOriginal.remove(galleryDataOriginal.size() - 1);
            }
        }
        } finally {
            // The cursor is closed in finally, even when reading a column throws.
            if (photoCursor != null) photoCursor.close();
        }
        // Camera tiles are added when camera and storage permissions are held on API 23 and above,
        // and always before API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                CustomGallery cameraData = new CustomGallery();
                cameraData.FileType = 2;
                galleryData.add(0, cameraData);
                if (galleryData.size() > 4) {//If picture more than four add a new camera icon to the end
                    CustomGallery cameraData2 = new CustomGallery();
                    cameraData2.FileType = 2;
                    galleryData.add(cameraData2);
                }
            }
        } else {
            //Add camera option
            CustomGallery cameraData = new CustomGallery();
            cameraData.FileType = 2;
            galleryData.add(0, cameraData);
            if (galleryData.size() > 4) {//If picture more than four add a new camera icon to the end
                CustomGallery cameraData2 = new CustomGallery();
                cameraData2.FileType = 2;
                galleryData.add(cameraData2);
            }
        }
        mGalleryAdapter.notifyDataSetChanged();

    }

    protected void onHideKeyboard() {
        // Reopens the strip when the user asked for it while typing, or when the sheet is
        // expanded.
        if (isUserClickMoreOption || bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            ShowButtonOptionMenu();
            isUserClickMoreOption = false;
        }
        isViewScroll = false;
    }

    protected void onShowKeyboard() {
        // Opening the keyboard hides the strip unless moreOptionClick just hid it and set
        // isViewScroll.
        if (!isViewScroll)
            HideButtonOptionMenu();
        isViewScroll = false;
    }

    public void RecordingPress() {
        // The gallery layout is frozen for the whole recording. stopRecording, a busy microphone
        // or a refused permission unfreezes it.
        recyclerViewMore.setLayoutFrozen(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Recording needs microphone and storage permission. Once both are granted, recording
            // starts through onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(CommentActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                        VOICE_RECORDING_ACTIVITY_REQUEST_CODE);
            } else StartRecordingProcess();
        } else {
            StartRecordingProcess();
        }


    }

    /**
     * Show custom toast.
     *
     * @param message message will be displayed on the toast
     */
    private void showCustomToast(String message) {
        // A centred short toast whose default background is tinted red and whose text is white.
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView(); //This'll return the default View of the Toast.
        /* And finally you can set the background of the view */
        view.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        TextView textView = view.findViewById(android.R.id.message);
        textView.setTextColor(getResources().getColor(R.color.white));
        toast.show();
    }

    /**
     * Start Recording.
     */
    public void StartRecordingProcess() {
        //Test if there is another app using the microphone
        if (AppUtility.isMicrophoneBusy()) {
            recyclerViewMore.setLayoutFrozen(false);
            showCustomToast(getString(R.string.OtherAppsStillUseTheRecorder)); //Let user know this problem
        } else {
            // The screen stays on while recording, the countdown starts, and the stop controls
            // appear.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isAudioStartRecording = true;
            startTimer(); //Start the countdown timer

            if(TextViewTimeStamp != null) TextViewTimeStamp.setVisibility(View.VISIBLE);
            stopRecordingImageView.setVisibility(View.VISIBLE);
            textViewStopRecording.setVisibility(View.VISIBLE);
            File photoFile = null;
            try {
                // Audio goes to a new .3gp file, whose path becomes mNewImagePath. stopRecording
                // later attaches that path as format 3.
                photoFile = createMediaFile(2);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                StartRecording(photoFile);
            }
        }
    }

    private void StartRecording(File photoFile) {
        // Any earlier recorder is released before a new one is made, so it does not keep holding
        // the microphone.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, file, prepare, then
        // start. A preparation failure is logged and the recording is torn down.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        //setting the encoder for AAC
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //set output encoder as the created file
        recorder.setOutputFile(photoFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e("giftlist", "io problems while preparing [" + photoFile.getAbsolutePath() + "]: " + e.getMessage());
            stopRecording();
            stopRecordingImageView.setVisibility(View.GONE);
            textViewStopRecording.setVisibility(View.GONE);
        }
    }

    /**
     * Timer counting down the remaining audio recording time.
     */
    public void startTimer() {
        if (stopwatchTimer != null)
            stopwatchTimer.cancel(); //Stop previous timer to start a new one
        stopwatchTimer = new Timer();
        // The deadline is the start time plus 60000 ms, so one recording lasts at most one minute.
        startTime = System.currentTimeMillis(); //Audio recording starting point
        startTime = startTime + 60000L;
        // Ticks every 10 ms and updates the countdown on the UI thread, since TimerTask runs on a
        // background thread.
        stopwatchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        long mms = System.currentTimeMillis();
                        long resultTime = startTime - mms;
                        String TimerDisplay = AppUtility.getCountdownText(resultTime);
                        TextViewTimeStamp.setText(TimerDisplay);
                        // The countdown text is read as two-digit minutes at 0-1 and seconds at
                        // 3-4, so it must begin in mm:ss form. At 00:00 a running recording is
                        // stopped.
                        int m = Integer.parseInt(TimerDisplay.substring(0, 2));
                        int s = Integer.parseInt(TimerDisplay.substring(3, 5));
                        if (m == 0 && s == 0 && isAudioStartRecording == true)
                            stopRecording(); //Timer is ended.Stop recording.End of timer.
                    }
                });

            }
        }, 0, 10);
    }

    /**
     * Stop microphone.
     */
    public void stopRecording() {
        try {
            // The screen flag, the layout freeze and the timer are cleared first, so they are
            // undone even when no recorder is running.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isAudioStartRecording = false;
            recyclerViewMore.setLayoutFrozen(false);
            if (stopwatchTimer != null) stopwatchTimer.cancel(); //Stop thread
            if(TextViewTimeStamp != null) TextViewTimeStamp.setVisibility(View.GONE);
            if (null != recorder) {
                // release runs in finally, so the recorder is freed and nulled even when stop
                // throws.
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }

                // Trimmed input text is kept in mMessage, and the recorded file becomes an audio
                // attachment with its preview.
                mMessage = "";
                if (!TextUtils.isEmpty(editTextMessage.getText().toString().trim())) {
                    mMessage = editTextMessage.getText().toString().trim();
                }
                customGalleryItemToSend = new CustomGallery();
                customGalleryItemToSend.sdcardPath = mNewImagePath;
                customGalleryItemToSend.FileFormatType = 3;
                previewCapturedImage();
            }
            stopRecordingImageView.setVisibility(View.GONE);
            textViewStopRecording.setVisibility(View.GONE);
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded, as
            // with a very short press. The attachment path is then cleared, so the unusable file
            // is not posted.
            mNewImagePath = ""; //The recording is not started yet
        }
    }

    /**
     * Create a new timestamped media file in the app's external files dir and remember its path.
     *
     * @param mediaFileType 1 = image
     *                      2 = audio
     *                      3 = video
     * @return The created file, or null when the directory cannot be created.
     * @throws IOException
     */
    private File createMediaFile(int mediaFileType) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name uses a per-second timestamp with an IMG_, AUD_ or VID_ prefix. Images and audio
        // go to the app's external Pictures dir, video to its Movies dir, and a DCIM subfolder is
        // used when that dir is unavailable.
        String imageFileName = "";
        File storageDir = null;
        if (mediaFileType == 1) {
            imageFileName = "IMG_" + timeStamp + "."+Global.jpg;
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (storageDir == null) {
                storageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM),
                        "Whoreact");
            }

        } else if (mediaFileType == 2) {
            imageFileName = "AUD_" + timeStamp + "."+Global.gp3;
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (storageDir == null) {
                storageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM),
                        "Whoreact");
            }
        } else if (mediaFileType == 3) {
            imageFileName = "VID_" + timeStamp + "."+Global.mp4;
            storageDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (storageDir == null) {
                storageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM),
                        "Whoreact");
            }
        }

        // Returns null when the directory is missing and cannot be created, and callers then skip
        // the capture.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }


        File image = new File(storageDir.getPath() + File.separator + imageFileName);
        // The old path is kept before it is replaced, so onActivityResult can restore it when the
        // capture is cancelled.
        mPreviousImagePath = mNewImagePath;
        mNewImagePath = image.getAbsolutePath();

        return image;
    }


}
