/*
 * Shows the device's images, videos and audio from the external MediaStore in a grid and returns
 * the user's choice to the caller as Gson JSON. onCreate reads the pick mode and starting filter
 * from the intent, wires the adapter and buttons, then loads the media once read permission is
 * held, either directly or later from onRequestPermissionsResult. getGalleryPhotos keeps the full
 * query result in galleryDataOriginal, and FilterGallery builds each displayed subset from it.
 * OnVideoClick and OnImageViewZoonClick take a row view and grid position and either toggle
 * selection through the adapter or finish with a result.
 */
package com.fendato.whoreact.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.CustomGalleryAdapter;
import com.fendato.whoreact.model.Action;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.CustomGallery;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Picker for the phone's pictures, videos and audio files (intent actions customGallery.ACTION_PICK and
 * customGallery.ACTION_MULTIPLE_PICK). Extras: "is_only_single_pick" boolean, "Disable" boolean (the filter cannot be
 * changed), "filterType" int (0 all, 1 images and GIFs, 2 videos, 3 audio). Result RESULT_OK with "single_path" (Gson
 * JSON of one CustomGallery) for a single pick, or "all_path" (Gson JSON of the list of CustomGallery) for a multiple pick.
 */
public class CustomGalleryActivity extends AppCompatActivity {

    /**
     * Must match the code checked in onRequestPermissionsResult, or a granted permission would
     * never trigger the load.
     */
    private static final int GALLERY_ACTIVITY_REQUEST_CODE = 170;
    private GridView gridGallery;
    private CustomGalleryAdapter adapter;
    private boolean isMultiplePick = false;
    /**
     * Unfiltered list of every media row. Filters are always computed from it, so switching from
     * Videos back to All restores the hidden items.
     */
    private ArrayList<CustomGallery> galleryDataOriginal = new ArrayList<>();
    /**
     * Only the starting filter from the intent. Filter taps pass their own code to FilterGallery
     * and do not update this field.
     */
    private int filterType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);
        setTitle(R.string.GalleryTitle);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Both conditions are needed. For example, ACTION_MULTIPLE_PICK with is_only_single_pick
        // true still gives a single pick, and any other action is always a single pick.
        isMultiplePick = Action.ACTION_MULTIPLE_PICK.equals(intent.getAction()) && !intent.getBooleanExtra("is_only_single_pick", false);
        filterType = intent.getIntExtra("filterType", 0);

        // The ImageLoader singleton is process-wide, so it is configured only if nothing has
        // initialised it yet.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        gridGallery = findViewById(R.id.gridGallery);
        adapter = new CustomGalleryAdapter(getApplicationContext(), ImageLoader.getInstance(), this);
        adapter.setMultiplePick(isMultiplePick);
        gridGallery.setAdapter(adapter);

        Button btnGalleryOk = findViewById(R.id.btnGalleryOk);
        btnGalleryOk.setVisibility(isMultiplePick ? View.VISIBLE : View.GONE);
        btnGalleryOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable in multiple-pick mode, since the button is hidden otherwise. An
                // empty selection still finishes with RESULT_OK.
                Intent data = new Intent().putExtra("all_path", new Gson().toJson(adapter.getSelected()));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        LinearLayout linearlayoutFilter = findViewById(R.id.linearLayoutFilterFiles);
        if (intent.getBooleanExtra("Disable", false)) {
            linearlayoutFilter.setVisibility(View.GONE);
        } else {
            // The array order is the filter code: All is 0, Images 1, Videos 2, Audios 3. It must
            // stay aligned with the codes FilterGallery tests.
            int[] filterViews = {R.id.imageViewFilterAll, R.id.imageViewFilterImages, R.id.imageViewFilterVideos, R.id.imageViewFilterAudios};
            for (int i = 0; i < filterViews.length; i++) {
                // A per-iteration final copy of i, so each listener keeps its own filter code
                // rather than the loop's last value.
                final int filter = i;
                findViewById(filterViews[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilterGallery(filter);
                    }
                });
            }
        }

        // From Android 6.0 on, read access is a runtime permission. If it is missing, loading
        // waits for the permission callback, and a denial leaves the grid empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                getGalleryPhotos();
            else {
                ActivityCompat.requestPermissions(CustomGalleryActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        GALLERY_ACTIVITY_REQUEST_CODE);
            }
        } else getGalleryPhotos();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before any resources load. Uses the LocaleHelper-wrapped context for the stored
        // language, otherwise newBase as is.
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (language != "")
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference flag limits the online update to resumes where the stored state says
        // offline, instead of sending it on every resume.
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back. No result is set, so the caller receives RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant is checked because just one permission is requested.
        if (requestCode == GALLERY_ACTIVITY_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getGalleryPhotos();
        }
    }

    /**
     * Tap on a grid item: toggles it in a multiple pick, returns it in a single pick.
     */
    public void OnVideoClick(View rowView, int position) {
        if (isMultiplePick) {
            adapter.changeSelection(rowView, position);
        } else {
            Intent data = new Intent().putExtra("single_path", new Gson().toJson(adapter.getItem(position)));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Zoom button of a grid item: plays a video or audio file, shows a picture full screen with a Select button.
     */
    public void OnImageViewZoonClick(final View rowView, final int position) {
        CustomGallery item = adapter.getItem(position);
        // Codes 2 (video) and 3 (audio) open in VideoActivity with the content URI as both url and
        // cover. Images (1) and GIFs (4) fall through to the preview dialog.
        if (item.FileFormatType == 2 || item.FileFormatType == 3) {
            Intent intent = new Intent(CustomGalleryActivity.this, VideoActivity.class);
            intent.putExtra("url", item.sdcardPath);
            intent.putExtra("cover", item.sdcardPath);
            startActivity(intent);
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.singlephoto, null);
        dialog.setView(dialogLayout);
        // Must come before show(). A window feature cannot be requested after the dialog's content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog's views exist only after show(), so the lookups below must follow it.
        dialog.show();
        ImageView image = dialog.findViewById(R.id.imageView);
        Button buttonOk = dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        // The label mirrors the item's current selection, so the same button selects or unselects.
        buttonOk.setText(item.isSeleted ? R.string.UnSelect : R.string.Select);
        buttonOk.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.VISIBLE);
        Glide.with(this).load(item.sdcardPath).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(image);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Routes through the normal tap handling: in multiple pick it toggles this item,
                // in single pick it returns it and closes the activity.
                OnVideoClick(rowView, position);
            }
        });
    }

    /**
     * Filter gallery files: 0 all, 1 images and GIFs, 2 videos, 3 audio.
     */
    private void FilterGallery(int filterType) {
        ArrayList<CustomGallery> files = new ArrayList<>();
        for (CustomGallery file : galleryDataOriginal) {
            // GIFs carry code 4 but count as images under filter 1. Other codes match
            // FileFormatType directly; for example, filter 2 keeps only videos, and a code such as
            // 5 keeps nothing.
            if (filterType == 0) {
                files.add(file);
            } else if (filterType == 1) {
                if (file.FileFormatType == 1 || file.FileFormatType == 4)
                    files.add(file);
            } else if (file.FileFormatType == filterType) {
                files.add(file);
            }
        }
        adapter.addAll(files);
    }

    private void getGalleryPhotos() {
        try {
            // Appends to the stored list. onCreate and the permission callback each call this as
            // one of two alternative paths, so a single load is expected.
            galleryDataOriginal.addAll(getAllFilesTypesFromGallery(this));
        } catch (Exception e) {
        }
        // The first display uses the intent's filterType, so a caller can open the picker already
        // limited to, say, videos.
        FilterGallery(filterType);
    }

    /**
     * The images, videos and audio files of the external media store, newest first.
     */
    static ArrayList<CustomGallery> getAllFilesTypesFromGallery(Context context) {
        ArrayList<CustomGallery> files = new ArrayList<>();
        // WIDTH and HEIGHT are read for every row, including audio rows.
        String[] PHOTOS_COLUMNS = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT};
        String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        // One query over the combined Files table returns all three media kinds in a single
        // date-sorted stream, rather than merging three separate queries.
        Uri queryUri = MediaStore.Files.getContentUri("external");

        Cursor photoCursor = context.getContentResolver().query(
                queryUri,
                PHOTOS_COLUMNS,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
                null,
                ORDER_BY);

        // A null cursor yields an empty list. Otherwise the finally block closes the cursor even
        // if reading a row throws.
        if (photoCursor != null) {
            try {
            while (photoCursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                // A fresh random id for each row on every load. It is not the MediaStore _ID, so
                // ids differ between loads of the same file.
                item.id = UUID.randomUUID().toString();
                // _ID uses getColumnIndexOrThrow because every path below builds on it; the other
                // columns use getColumnIndex.
                long imageId = photoCursor.getLong(photoCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                item.Tittle = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                item.Width = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
                item.Height = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
                int format = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                if (format == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    item.FileFormatType = 3;
                    // The path is a content URI in the type-specific collection. For example,
                    // audio row 42 becomes the Audio external content URI with /42 appended.
                    item.sdcardPath = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, imageId).toString();
                } else if (format == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item.FileFormatType = 2;
                    item.sdcardPath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId).toString();
                } else {
                    item.FileFormatType = 1;
                    item.sdcardPath = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId).toString();
                    String FileName = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    // GIFs are detected by the display name's extension, compared without case to
                    // Global.gif, and are then recoded from 1 to 4.
                    if (AppUtility.getUrlFileExtension(FileName).equalsIgnoreCase(Global.gif))
                        item.FileFormatType = 4;
                }
                files.add(item);
            }
            } finally {
                photoCursor.close();
            }
        }
        return files;
    }
}
