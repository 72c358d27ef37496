/*
 * Base activity that gathers a message's attachments and hands each finished file to the subclass
 * through AddFile. SetupAttachmentViews wires the bar; setupGallery then loads media into
 * galleryDataOriginal (every file) and galleryData (what the strip shows, possibly filtered, plus
 * camera items of FileType 2). The bottom sheet switches the strip between a horizontal row with
 * camera items and an expanded vertical grid with filters. Camera, video and voice capture each
 * create their file first through createMediaFile, whose path in mNewImagePath is what later
 * reaches AddFile. Voice recording runs a 60-second countdown Timer beside a MediaRecorder.
 */
package com.fendato.whoreact.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.GalleryOptionAdapter;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.CustomGallery;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.TrackGPS;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The attachment bar of a screen that writes a message (EditFeedActivity, ChatRoomActivity): the gallery strip in a
 * bottom sheet (GalleryOptionAdapter calls PreviewLibrary, OnPhotoClick, RecordingPress and isBottomSheetExpanded),
 * the camera, video capture, voice recording, the location check-in and their permissions. The host's layout has the
 * views of the bar (recyclerViewMore, imageApp, imageButtonCheckIn, RecordButton, bottom_sheet, ...) and
 * recycler_view; the host calls SetupAttachmentViews() in onCreate, passes the clicks it does not handle to
 * super.onClick and says what a file does (AddFile), what a tap on a gallery item does, how the full gallery is opened
 * and where the address of a check-in goes.
 */
public abstract class AttachmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These codes serve both startActivityForResult (the capture codes) and requestPermissions
     * (MORE_OPTION, GALLERY and VOICE_RECORDING), and are matched in the two result callbacks.
     */
    protected static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    protected static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 350;
    protected static final int VOICE_RECORDING_ACTIVITY_REQUEST_CODE = 300;
    protected static final int IMAGE_PICK = 200;
    protected static final int GALLERY_ACTIVITY_REQUEST_CODE = 170;
    protected static final int MORE_OPTION_ACTIVITY_REQUEST_CODE = 150;

    protected RecyclerView recyclerView; //The host's list above the bar
    protected ImageView imageViewBack, stopRecordingImageView;
    protected ImageButton recordButton, imageButtonCheckIn;
    protected LinearLayout linearlayoutFilter, layoutBottomSheet;
    protected RecyclerView recyclerViewMore;
    protected TextView TextViewTimeStamp, textViewStopRecording;
    private MediaRecorder recorder = null;           //Voice recording
    protected Timer stopwatchTimer; //Counts down the audio recording time
    protected boolean isAudioStartRecording = false; //To check if audio recording is started or not
    private long startTime = 0L;  //Audio recording timer end time
    /**
     * Path of the file last made by createMediaFile. Capture results and stopRecording report this
     * path, so a new createMediaFile before a result arrives replaces it.
     */
    public String mNewImagePath = "";
    /**
     * Kept so that a cancelled capture can restore mNewImagePath.
     */
    private String mPreviousImagePath = ""; //File path chosen before the last capture was started
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * The state last stored by bottomSheetExpanded or bottomSheetCOLLAPSED rather than the live
     * sheet state. onKeyDown, onClick, the span lookup and the scroll listener all read it.
     */
    int bottomSheetState;
    private RecyclerView.LayoutManager mLayoutManagerMore;
    /**
     * The list the adapter shows: files, possibly filtered, plus camera items while collapsed.
     */
    protected ArrayList<CustomGallery> galleryData = new ArrayList<CustomGallery>();
    /**
     * Every loaded file and never any camera item; FilterGallery rebuilds galleryData from it.
     */
    protected ArrayList<CustomGallery> galleryDataOriginal = new ArrayList<>();
    protected GalleryOptionAdapter mGalleryAdapter;
    protected boolean isViewScroll = false; //Read by EditFeedActivity's keyboard listener
    protected boolean isUserClickMoreOption = false; //Read by EditFeedActivity's keyboard listener
    /**
     * Read once from the layout before ResetView changes the peek height; ResetView scales from
     * it.
     */
    private int defaultPeekheight = 0; //Default height of bottom sheet for more option.
    /**
     * Set only by LaunchLocation when a location fix is available, and 0 until then.
     */
    protected double Longitude = 0;
    protected double Latitude = 0;

    /**
     * A file made or chosen here (1 = image, 2 = video, 3 = audio, 4 = GIF) at path: it joins the host's message.
     */
    protected abstract void AddFile(String path, int fileFormatType);

    /**
     * A gallery item was selected or unselected (its isSeleted is already changed).
     */
    protected abstract void GalleryItemClick(int position);

    /**
     * Open the full gallery (CustomGalleryActivity) for IMAGE_PICK.
     */
    protected abstract void pickFileFromGallery();

    /**
     * The address of a check-in joins the message.
     */
    protected abstract void AddToMessage(String address);

    /**
     * The bottom sheet was expanded or collapsed; a host shows or hides its own views.
     */
    protected void onBottomSheetChanged(boolean expanded) {
    }

    /**
     * The gallery files were read, before the camera items are added.
     */
    protected void onGalleryLoaded() {
    }

    protected void HideKeyboard() {
        AppUtility.hideKeyboardwithoutPopulate(this);
    }

    /**
     * Finds the views of the bar and sets up the bottom sheet and the gallery strip.
     */
    protected void SetupAttachmentViews() {
        recyclerViewMore = findViewById(R.id.recyclerViewMore);
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);
        ImageView imageViewApp = findViewById(R.id.imageApp);
        imageViewApp.setOnClickListener(this);
        imageButtonCheckIn = findViewById(R.id.imageButtonCheckIn);
        imageButtonCheckIn.setOnClickListener(this);
        recordButton = findViewById(R.id.RecordButton);
        // Recording starts on touch down. Returning true consumes the press, so the button's click
        // handling does not also run for it.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RecordingPress();
                    return true;
                }
                return false;
            }
        });
        TextViewTimeStamp = findViewById(R.id.timestamp);
        stopRecordingImageView = findViewById(R.id.stopRecordingImageView);
        stopRecordingImageView.setOnClickListener(this);
        textViewStopRecording = findViewById(R.id.textViewStopRecording);
        linearlayoutFilter = findViewById(R.id.linearLayoutFilterFiles);
        linearlayoutFilter.setVisibility(View.GONE);
        // Each view's index in this array becomes its filter code (0 all, 1 images, 2 videos, 3
        // audio), matching FilterGallery.
        int[] filterViews = {R.id.imageViewFilterAll, R.id.imageViewFilterImages, R.id.imageViewFilterVideos, R.id.imageViewFilterAudios};
        for (int i = 0; i < filterViews.length; i++) {
            final int filter = i;
            findViewById(filterViews[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterGallery(filter);
                }
            });
        }

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        defaultPeekheight = bottomSheetBehavior.getPeekHeight();
        // Starts collapsed; bottomSheetCOLLAPSED later keeps bottomSheetState in step.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                // Expanding needs the camera and read-storage permissions. Without them the sheet
                // is pushed back to collapsed and permission is requested. The COLLAPSED callback
                // that follows does nothing, because the same check fails there. Below Android M,
                // permissions are granted at install, so no check is made.
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            bottomSheetExpanded(i);
                        else {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            ActivityCompat.requestPermissions(AttachmentActivity.this,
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
        setupGallery();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the sheet is expanded only collapses it; returning false without calling
        // super keeps the activity open.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageApp:
                // The attachment button collapses an expanded sheet. Otherwise it toggles the
                // strip, once the camera and storage permissions are granted.
                if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(AttachmentActivity.this,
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
            case R.id.imageViewBack:
                // The back arrow returns the strip to its first item, which is the front camera
                // item while collapsed.
                recyclerViewMore.scrollToPosition(0);
                break;
            case R.id.stopRecordingImageView:
                stopRecording();
                break;
        }
    }

    /**
     * Picture or GIF sent by the keyboard.
     */
    public void onCommitContentKeyboard(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        String extension = AppUtility.getUrlFileExtension(inputContentInfo.getContentUri().getPath()); //Get file extension to check if user share GIF file
        int FileFormatType = 0;
        // Only Global.png or Global.jpg (type 1) and Global.gif (type 4) are accepted; any other
        // extension leaves the type 0, and the content is ignored.
        if (extension.equalsIgnoreCase(Global.png) || extension.equalsIgnoreCase(Global.jpg)) {
            FileFormatType = 1;
        } else if (extension.equalsIgnoreCase(Global.gif)) FileFormatType = 4;
        if (FileFormatType == 0) return; //If file type is not image or gif then return
        // A random UUID name keeps each copy apart from earlier copies in the files dir.
        String Filename = UUID.randomUUID().toString() + "." + extension;
        // Copy the shared content into the app's files dir
        File file = new File(getFilesDir(), Filename);
        // AddFile runs only when the copy succeeded.
        if (AppUtility.writeToFileFromContentUri(file, inputContentInfo.getContentUri(), this)) {
            AddFile(file.getAbsolutePath(), FileFormatType);
        }
    }

    public boolean isBottomSheetExpanded() {
        // Reflects bottomSheetState, so it turns true only after bottomSheetExpanded has run.
        return bottomSheetState == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Bottom sheet is expanded: the gallery fills it in a grid with the filter bar, without the camera items.
     */
    private void bottomSheetExpanded(int state) {
        HideKeyboard();
        onBottomSheetChanged(true);
        bottomSheetState = state;
        // Camera items sit at index 0 and, when added, at the end. Both are removed because the
        // expanded grid shows files only. The end item is checked only after a front camera item
        // was found.
        if (galleryData.size() > 0 && galleryData.get(0).FileType == 2) {//Remove camera icon
            galleryData.remove(0);
            if (galleryData.size() > 0 && galleryData.get(galleryData.size() - 1).FileType == 2) //Test if last item is camera
                galleryData.remove(galleryData.size() - 1);
        }
        // Expanding can start while the strip is hidden, so it is shown and the peek resized here.
        ShowButtonOptionMenu();
        ((GridLayoutManager) mLayoutManagerMore).setOrientation(RecyclerView.VERTICAL);
        imageViewBack.setVisibility(View.GONE);
        linearlayoutFilter.setVisibility(View.VISIBLE);
        mGalleryAdapter.notifyDataSetChanged();
    }

    private void bottomSheetCOLLAPSED(int state) {
        FilterGallery(0); //Reset filter when close bottom sheet
        onBottomSheetChanged(false);
        // FilterGallery(0) has just rebuilt galleryData from a list with no camera items, so the
        // camera items are normally added back here. The check skips that when the first item is
        // already a camera item or the list is empty.
        if ((galleryData.size() > 0 && galleryData.get(0).FileType != 2) || galleryData.size() == 0) { //Add camera icon
            bottomSheetState = state;
            AddCameraIcons();
        }
        ((GridLayoutManager) mLayoutManagerMore).setOrientation(RecyclerView.HORIZONTAL);
        linearlayoutFilter.setVisibility(View.GONE);
        mGalleryAdapter.notifyDataSetChanged();
    }

    private void AddCameraIcons() {
        CustomGallery cameraData = new CustomGallery();
        cameraData.FileType = 2;
        galleryData.add(0, cameraData);
        // Example: 3 files plus the front camera item make 4, so no end item is added. 4 files
        // make 5, so a second camera item is appended at the end.
        if (galleryData.size() > 4) {//If picture more than four add a new camera icon to the end
            CustomGallery cameraData2 = new CustomGallery();
            cameraData2.FileType = 2;
            galleryData.add(cameraData2);
        }
    }

    /**
     * Filter gallery files
     *
     * @param filterType 1=Images, 2=Videos, 3=Audios, 0=All files
     */
    private void FilterGallery(int filterType) {
        // Rebuilding from galleryDataOriginal drops the camera items for any filter, including 0.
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

    private void moreOptionClick() {
        HideKeyboard(); //If keyboard is open close it.
        // Toggles the strip. The two flags are only ever set to true in this class and are left
        // for EditFeedActivity's keyboard listener.
        if (recyclerViewMore.getVisibility() == View.VISIBLE) {
            isViewScroll = true;
            HideButtonOptionMenu();
        } else {
            isUserClickMoreOption = true;
            ShowButtonOptionMenu();
        }
    }

    protected void HideButtonOptionMenu() {
        recyclerViewMore.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        imageButtonCheckIn.setVisibility(View.VISIBLE);
        imageViewBack.setVisibility(View.GONE);
        ResetView(166);
    }

    protected void ShowButtonOptionMenu() {
        recyclerViewMore.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        imageButtonCheckIn.setVisibility(View.GONE);
        ResetView(316);
    }

    /**
     * Scale the bottom sheet peek height and the host list's bottom margin relative to the default height of 166 units.
     */
    protected void ResetView(int height) {
        // Peek height and margin both equal height × defaultPeekheight / 166. For example, with a
        // default peek of 332 px, ResetView(316) gives 632 px and ResetView(166) restores 332 px.
        double h = Double.valueOf(defaultPeekheight);
        double h2 = (double) 166;
        double h3 = (double) height;
        bottomSheetBehavior.setPeekHeight((int) (h3 * (h / h2)));
        // The host's list gets the same bottom margin as the peek, so its last rows stay above the
        // sheet; recyclerView must already be assigned by the host.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        p.setMargins(0, 0, 0, (int) (h3 * (h / h2)));
        recyclerView.requestLayout();
    }

    private void setupGallery() {
        // Four spans. While the grid is horizontal, spans stack items within a column: span 4
        // fills a column and span 2 takes half of one.
        mLayoutManagerMore = new GridLayoutManager(this, 4);
        ((GridLayoutManager) mLayoutManagerMore).setOrientation(RecyclerView.HORIZONTAL);
        ((GridLayoutManager) mLayoutManagerMore).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Expanded, every item takes one span, so four per row. Collapsed, the first
                // (camera) item fills a column and files share columns in pairs. The last item
                // fills a column only when the list has more than 8 items.
                if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED)
                    return 1;
                if (position == 0) return 4; //First item takes the full span
                else if (position == galleryData.size() - 1 && galleryData.size() > 8)
                    return 4; //Last item takes the full span
                else return 2;
            }
        });
        mGalleryAdapter = new GalleryOptionAdapter(this, galleryData);
        recyclerViewMore.setLayoutManager(mLayoutManagerMore);
        recyclerViewMore.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMore.setAdapter(mGalleryAdapter);
        recyclerViewMore.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The back arrow appears once the first visible position is past 1, and only while
                // the sheet is not expanded.
                int firstpos = ((GridLayoutManager) mLayoutManagerMore).findFirstVisibleItemPosition();
                if (firstpos > 1) {
                    if (bottomSheetState != BottomSheetBehavior.STATE_EXPANDED)
                        imageViewBack.setVisibility(View.VISIBLE);
                } else imageViewBack.setVisibility(View.GONE);
            }
        });
        // Loading needs read and write storage permission. If that is missing, the grant comes
        // back through GALLERY_ACTIVITY_REQUEST_CODE to getGalleryPhotos.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                getGalleryPhotos();
            else {
                ActivityCompat.requestPermissions(AttachmentActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GALLERY_ACTIVITY_REQUEST_CODE);
            }
        } else getGalleryPhotos();
    }

    private void getGalleryPhotos() {
        try {
            getAllFilesTypesFromGallery();
        } catch (Exception e) {
        }
    }

    /**
     * Load images, videos and audio files from the external media store, with the camera items.
     */
    private void getAllFilesTypesFromGallery() {
        galleryData.clear();
        galleryDataOriginal.clear();
        // Both lists hold the same objects, so a change to isSeleted made through galleryData is
        // seen in galleryDataOriginal and survives filtering.
        for (CustomGallery item : CustomGalleryActivity.getAllFilesTypesFromGallery(this)) {
            galleryData.add(item);
            galleryDataOriginal.add(item);
        }
        // Called before the camera items are added, so at that moment galleryData holds only
        // files.
        onGalleryLoaded();
        //The camera items need the camera
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            AddCameraIcons();
        }
        mGalleryAdapter.notifyDataSetChanged();
    }

    public void PreviewLibrary(int position) {
        CustomGallery data = galleryData.get(position);
        // Video and audio open in VideoActivity, with the file path as both url and cover; images
        // and GIFs get the selection dialog.
        if (data.FileFormatType == 2 || data.FileFormatType == 3) { //If audio or video file
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("url", data.sdcardPath);
            intent.putExtra("cover", data.sdcardPath);
            startActivity(intent);
        } else {
            ShowPreviewImageFromLibrary(position);
        }
    }

    private void ShowPreviewImageFromLibrary(final int position) {
        ShowPhotoDialog(galleryData.get(position).sdcardPath, galleryData.get(position).isSeleted ? R.string.UnSelect : R.string.Select, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog flips the selection itself; OnPhotoClick with 1 then tells the host
                // through GalleryItemClick.
                galleryData.get(position).isSeleted = !galleryData.get(position).isSeleted;
                OnPhotoClick(position, 1);
            }
        });
    }

    /**
     * A picture full screen with Cancel and a button (okText) that runs onOk; a tap on the picture closes it too.
     */
    protected void ShowPhotoDialog(String path, int okText, final View.OnClickListener onOk) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogLayout = getLayoutInflater().inflate(R.layout.singlephoto, null);
        dialog.setView(dialogLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the lookups, because the dialog's views exist only once it is shown.
        dialog.show();
        ImageView image = dialog.findViewById(R.id.imageView);
        Button buttonOk = dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonOk.setText(okText);
        buttonOk.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.VISIBLE);
        Glide.with(this).load(path).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(image);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        image.setOnClickListener(dismiss);
        buttonCancel.setOnClickListener(dismiss);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOk.onClick(view);
                dialog.dismiss();
            }
        });
    }

    /**
     * A tap in the gallery strip: 1 = select or unselect an item, 2 = full gallery, 3 = camera, 4 = record video,
     * 5 = location.
     */
    public void OnPhotoClick(int position, int requestFrom) {
        if (requestFrom == 1) {
            GalleryItemClick(position);
        } else if (requestFrom == 2) {
            pickFileFromGallery(); //Show all files on the gallery
        } else if (requestFrom == 3) {
            CaptureImage(); //Request from camera button.
        } else if (requestFrom == 4) {
            RecordVideo();
        } else if (requestFrom == 5) {
            LaunchLocation();
        }
        // The adapter is refreshed after every request, so a selection change appears at once.
        mGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * Start an capture image intent.
     */
    private void CaptureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null resolveActivity means no app can take pictures, and then nothing happens.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createMediaFile also stores the path in mNewImagePath, which onActivityResult
                // later passes to AddFile.
                photoFile = createMediaFile(1);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                // The camera app writes through a FileProvider content Uri, whose authority must
                // match the app's declared provider.
                Uri photoURI = FileProvider.getUriForFile(this, "com.fendato.whoreact.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    private void RecordVideo() {
        Intent VideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (VideoIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createMediaFile uses 3 for video, while onActivityResult reports video to
                // AddFile as 2; the two numberings differ.
                photoFile = createMediaFile(3);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.fendato.whoreact.fileprovider", photoFile);
                VideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(VideoIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    /**
     * Check in: the current place becomes the message's map location and its address is added to the text.
     */
    private void LaunchLocation() {
        TrackGPS gps = new TrackGPS(this);
        // Without a fix, Longitude and Latitude keep their old values and TrackGPS's settings
        // alert is shown.
        if (gps.canGetLocation()) {
            Longitude = gps.getLongitude();
            Latitude = gps.getLatitude();
            AddToMessage(gps.GetUserLocation().getAddressLine());
        } else {
            gps.showSettingsAlert();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MORE_OPTION_ACTIVITY_REQUEST_CODE:
                // Once camera and storage are granted, the strip opens and the gallery reloads.
                // The reload also adds the camera items, since the camera is now allowed.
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
                // RecordingPress started the countdown and froze the strip before asking. On
                // denial, both are undone here.
                if (AccessGranted(grantResults)) {
                    StartRecordingProcess();
                } else if (stopwatchTimer != null) {
                    stopwatchTimer.cancel();
                    recyclerViewMore.setLayoutFrozen(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Return if all permissions on the grantResults are granted
     */
    private boolean AccessGranted(int[] grantResults) {
        // An empty result, as when the request was cancelled, counts as denied; {GRANTED, DENIED}
        // also gives false.
        boolean IsGranted = false;
        if (grantResults.length > 0) {
            IsGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    IsGranted = false;
                }
            }
        }
        return IsGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // mNewImagePath is the file createMediaFile made just before the capture was launched.
            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                AddFile(mNewImagePath, 1);
            } else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
                AddFile(mNewImagePath, 2);
            }
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
            mNewImagePath = mPreviousImagePath; //Nothing captured, keep the earlier file
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither the countdown thread nor the recorder may outlive the activity.
        if (stopwatchTimer != null) stopwatchTimer.cancel();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void RecordingPress() {
        // The strip freezes and the countdown starts before permission is known. The denial path
        // and the busy-microphone path undo both.
        recyclerViewMore.setLayoutFrozen(true);
        startTimer(); //Start the countdown timer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AttachmentActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                        VOICE_RECORDING_ACTIVITY_REQUEST_CODE);
            } else StartRecordingProcess();
        } else {
            StartRecordingProcess();
        }
    }

    /**
     * Show custom toast.
     */
    protected void showCustomToast(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        // For text toasts, getView can be null on newer Android versions; styling is then skipped.
        if (view != null) {
            view.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            TextView textView = view.findViewById(android.R.id.message);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        toast.show();
    }

    /**
     * Size in bytes of a file path or content Uri; 0 when unknown.
     */
    protected long GetFileSize(String path) {
        if (ContentResolver.SCHEME_CONTENT.equals(Uri.parse(path).getScheme())) {
            try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(Uri.parse(path), "r")) {
                return fd == null ? 0 : Math.max(fd.getLength(), 0);
            } catch (IOException | RuntimeException e) {
                return 0;
            }
        }
        return new File(path).length();
    }

    /**
     * Start Recording, unless another app holds the microphone.
     */
    public void StartRecordingProcess() {
        //Test if there is another app using the microphone
        if (AppUtility.isMicrophoneBusy()) {
            // A busy microphone undoes the countdown and the frozen strip that RecordingPress set
            // up.
            if (stopwatchTimer != null) stopwatchTimer.cancel();
            recyclerViewMore.setLayoutFrozen(false);
            showCustomToast(getString(R.string.OtherAppsStillUseTheRecorder));
        } else {
            // The screen stays on while recording; stopRecording clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isAudioStartRecording = true;
            TextViewTimeStamp.setVisibility(View.VISIBLE);
            stopRecordingImageView.setVisibility(View.VISIBLE);
            textViewStopRecording.setVisibility(View.VISIBLE);
            File photoFile = null;
            try {
                // Type 2 is audio; the path this stores in mNewImagePath is what stopRecording
                // hands to AddFile.
                photoFile = createMediaFile(2);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                StartRecording(photoFile);
            }
        }
    }

    private void StartRecording(File photoFile) {
        // Any earlier recorder is released first, so only one instance holds the microphone.
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, output format, encoder and output file,
        // then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(photoFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "io problems while preparing [" + photoFile.getAbsolutePath() + "]: " + e.getMessage());
            // Here the recorder never started, so stop inside stopRecording throws. That method's
            // catch clears the path, and AddFile is not called.
            stopRecording();
        }
    }

    /**
     * Timer counting down the remaining audio recording time (60 s).
     */
    public void startTimer() {
        if (stopwatchTimer != null)
            stopwatchTimer.cancel(); //Stop previous timer to start a new one
        stopwatchTimer = new Timer();
        startTime = System.currentTimeMillis() + 60000L;
        // The task fires every 10 ms, and each tick posts to the UI thread, which formats the
        // milliseconds left until startTime.
        stopwatchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long resultTime = startTime - System.currentTimeMillis();
                        String TimerDisplay = AppUtility.getCountdownText(resultTime);
                        TextViewTimeStamp.setText(TimerDisplay);
                        // The text is read back as mm:ss, so it must start with two-digit minutes,
                        // one separator and two-digit seconds, or parseInt throws. "00:00" gives
                        // m=0 and s=0.
                        int m = Integer.parseInt(TimerDisplay.substring(0, 2));
                        int s = Integer.parseInt(TimerDisplay.substring(3, 5));
                        // Reaching zero stops only a recording that is running; while permission
                        // is still pending, nothing is stopped.
                        if (m == 0 && s == 0 && isAudioStartRecording == true)
                            stopRecording(); //Timer is ended.Stop recording.
                    }
                });
            }
        }, 0, 10);
    }

    /**
     * Stop microphone; the recording becomes an audio file of the message.
     */
    public void stopRecording() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isAudioStartRecording = false;
            recyclerViewMore.setLayoutFrozen(false);
            if (stopwatchTimer != null) stopwatchTimer.cancel(); //Stop thread
            TextViewTimeStamp.setVisibility(View.GONE);
            stopRecordingImageView.setVisibility(View.GONE);
            textViewStopRecording.setVisibility(View.GONE);
            if (null != recorder) {
                try {
                    // stop throws a RuntimeException when nothing was recorded. release still runs
                    // in finally, AddFile is skipped, and the outer catch clears mNewImagePath.
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }
                // Type 3 marks audio for AddFile.
                AddFile(mNewImagePath, 3);
            }
        } catch (RuntimeException e) {
            mNewImagePath = ""; //The recording is not started yet
        }
    }

    /**
     * Create a new timestamped media file in the app's external files dir and remember its path.
     *
     * @param mediaFileType 1 = image, 2 = audio, 3 = video
     */
    private File createMediaFile(int mediaFileType) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName;
        File storageDir;
        if (mediaFileType == 1) {
            imageFileName = "IMG_" + timeStamp + "." + Global.jpg;
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else if (mediaFileType == 2) {
            imageFileName = "AUD_" + timeStamp + "." + Global.gp3;
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            imageFileName = "VID_" + timeStamp + "." + Global.mp4;
            storageDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        // getExternalFilesDir returns null when external storage is unavailable, so a folder under
        // the public DCIM dir is used instead.
        if (storageDir == null) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Whoreact");
        }
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                // Each caller treats null as "no capture started", and in that case mNewImagePath
                // keeps its old value.
                return null;
            }
        }
        File image = new File(storageDir.getPath() + File.separator + imageFileName);
        // The old path is kept so onActivityResult can restore it if the capture is cancelled.
        mPreviousImagePath = mNewImagePath;
        mNewImagePath = image.getAbsolutePath();
        return image;
    }
}
