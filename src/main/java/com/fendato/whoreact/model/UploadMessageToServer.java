/*
 * Runs as a queued background job that posts one chat message, with at most one attached file, to
 * the server as a multipart HTTP request. onHandleWork reads the notification id and passes the
 * intent to the upload method. That method copies the attachment into app storage, re-saves images
 * with their rotation or shrinks large videos, adds the form fields and sends the request.
 * Progress, success and error go to the ResultReceiver taken from the intent, as bundles with
 * status InProgress, CompletedSuccess or CompletedWithError, all under result code 1. Temporary
 * copies are kept in a static list that jobs share, and are deleted after a parsed reply or when
 * the service is destroyed.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.iceteck.silicompressorr.SiliCompressor;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMessageToServer extends JobIntentService {
    public static NotificationCompat.Builder notification;
    final Handler mHandler = new Handler();
    /**
     * Every job for this service is enqueued under this single id.
     */
    static final int JOB_ID = 1022;
    /**
     * Byte length of the whole multipart body, set just before the request runs and read by the
     * progress listener to turn bytes written into a percent; it is static, so it always holds the
     * size of the latest job.
     */
    static long totalUploadSize;
    /**
     * Replaced from each job's intent; every report for the current upload goes to this receiver.
     */
    private ResultReceiver mResultReceiver;
    /**
     * Temporary files made by uploads. The list is static, so paths left by a failed job carry
     * over into the next job and into onDestroy; it is set to null after a cleaned-up upload and
     * created again on demand.
     */
    static List<String> mDeleteFilePaths;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Null arguments are ignored instead of enqueued.
        if (context != null && work != null) {
            enqueueWork(context, UploadMessageToServer.class, JOB_ID, work);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Falls back to id 1 when the caller gave no notification id.
        int notificationID = intent.getIntExtra("upload_push_notification_id", 1);
        // Percent value sent with both final reports.
        int maxProgress = 100;
        UploadMessageDataToServer(intent, notificationID, maxProgress);
    }

    private void UploadMessageDataToServer(final Intent intent, final int notificationID, int maxProgress) {
        String API_URL = intent.getStringExtra("apiUrl");
        final String newMessageID = intent.getStringExtra("newMessageID");

        // Receiver for background task
        mResultReceiver = intent.getParcelableExtra("receiver");

        Users user = AppController.getInstance().getPrefManager().getUser();
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(API_URL);
        // The stored user's API key is sent as the raw Authorization header value.
        httppost.setHeader("Authorization", user.getAPIKey());

        boolean IsSuccessUpload = false;
        try {
            UploadMultippartEntity entity = new UploadMultippartEntity(new UploadMultippartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    // Percent of the body written so far, e.g. 512000 of 2048000 bytes gives 25.0
                    // and then 25; it runs after every write, so one upload sends many progress
                    // bundles.
                    float value = ((float) num / totalUploadSize) * 100;
                    int i = (int) value;

                    Bundle mBundle = new Bundle();
                    mBundle.putString("message", getString(R.string.UploadInProgress));
                    mBundle.putString("id", String.valueOf(notificationID));
                    // MessageID stays "0" until the server assigns one; TempMessageID lets the
                    // receiver match the report to the local message.
                    mBundle.putString("MessageID", "0");
                    mBundle.putString("TempMessageID", newMessageID);
                    mBundle.putString("progress", String.valueOf(i));
                    mBundle.putString("status", "InProgress");
                    mResultReceiver.send(1, mBundle);
                }
            });

            if (mDeleteFilePaths == null) {
                mDeleteFilePaths = new ArrayList<>();
            }

            if (intent.getStringExtra("file_path") != null) {
                String mImagePath = intent.getStringExtra("file_path");
                // With no attachment path the request carries only the form fields.
                if(mImagePath != null && !mImagePath.isEmpty()) {
                    Date now = new Date();
                    File storageDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // When the app pictures folder is unavailable, copies go to a "Whoreact"
                    // folder inside the external cache directory.
                    if(storageDirectory == null) {
                        String cacheDirectory = getExternalCacheDir().getAbsolutePath();
                        storageDirectory =  new File(cacheDirectory, "Whoreact");
                    }
                    if (!storageDirectory.exists())
                        storageDirectory.mkdirs();

                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    String fname = format.format(now);
                    // A 14-digit timestamp followed by a random UUID, so two uploads in the same
                    // second still get different file names.
                    fname = fname + UUID.randomUUID().toString();
                    String xFileType = AppUtility.getFileExtension(getApplicationContext(), Uri.parse(mImagePath));
                    // A known extension means the path is read through the content resolver
                    boolean xIsContentFile = true;
                    // With no extension from the content resolver, the extension is taken from the
                    // path text and the path is read as a plain file.
                    if(xFileType == null) {
                        xFileType = AppUtility.getUrlFileExtension(mImagePath);
                        xIsContentFile = false;
                    }
                    String imagefname = user.getUserID() + "_" + fname + "." + xFileType;

                    String filePicPath = storageDirectory.getAbsolutePath() + "/" + imagefname;
                    File mCopyFile = new File(filePicPath);
                    if (xIsContentFile) {
                        InputStream inputStream = this.getContentResolver().openInputStream(Uri.parse(mImagePath));
                        if (inputStream != null) {
                            AppUtility.copyFileInputStreamToFile(inputStream, mCopyFile);
                        }
                    } else {
                        AppUtility.copyFileUsingStream(new File(mImagePath), mCopyFile);
                    }

                    String xFileType2 = intent.getStringExtra("file_type");
                    // Type "1" is handled as an image: a nonzero orientation angle makes
                    // saveBitmapToFile rotate it while re-saving, as PNG for a png extension and
                    // as JPEG otherwise. The result replaces mCopyFile.
                    if(xFileType2.equalsIgnoreCase("1")) {
                        int mFileAngle = AppUtility.GetImageImageOrientation(mCopyFile.getAbsolutePath());
                        boolean xIsImageRotated = false;
                        if(mFileAngle != 0) {
                            xIsImageRotated = true;
                        }

                        if (xFileType.equalsIgnoreCase("png")) {
                            mCopyFile = AppUtility.saveBitmapToFile(mCopyFile,
                                    xIsImageRotated, mFileAngle, Bitmap.CompressFormat.PNG);
                        } else {
                            mCopyFile = AppUtility.saveBitmapToFile(mCopyFile,
                                    xIsImageRotated, mFileAngle, Bitmap.CompressFormat.JPEG);
                        }
                    } else if(xFileType2.equalsIgnoreCase("2")) {
                        ISize mSize = new SizeFromVideoFile(mCopyFile.getAbsolutePath());
                        // Type "2" is handled as a video, and only videos wider than 854 and
                        // taller than 480 are compressed; a portrait source swaps the target, so
                        // 1080x1920 becomes 480x854, with 1500000 as the bitrate argument.
                        if(mSize.width() > 854 &&
                                mSize.height() > 480) {
                            int wXD = 854;
                            int hXD = 480;
                            if (mSize.width() < mSize.height()) {
                                wXD = 480;
                                hXD = 854;
                            }
                            String mVideoPath = SiliCompressor
                                    .with(getApplicationContext())
                                    .compressVideo(mCopyFile.getPath(),
                                            storageDirectory.getAbsolutePath(),
                                            wXD, hXD,
                                            1500000);
                            // The compressed output is queued for deletion and then copied over
                            // mCopyFile, so the attached file keeps its generated name.
                            mDeleteFilePaths.add(mVideoPath);
                            AppUtility.copyFileUsingStream(new File(mVideoPath), mCopyFile);
                        }
                    }
                    // Add File to Server
                    entity.addPart("uploadedfile" + 0, new FileBody(mCopyFile));

                    mDeleteFilePaths.add(mCopyFile.getAbsolutePath());
                }
            }

            String model = Build.MODEL;
            if(!TextUtils.isEmpty(model)) {
                // Model names longer than 20 characters are cut to their first 19.
                if(model.length() > 20) {
                    model = model.substring(0, 19);
                }
            }

            String ApplicationVersionNumber = "";
            try {
                ApplicationVersionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Stored-location values sent as post_lat and post_lot, "0" when no location is saved;
            // latitude and longitude come from the intent instead.
            String latitude = "0";
            String longitude = "0";
            UserLocation location = AppController.getInstance().getPrefManager().getLocation();
            if(location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }

            entity.addPart("user_id", new StringBody(intent.getStringExtra("user_id")));
            // Only the message text is encoded explicitly as UTF-8; the other fields use
            // StringBody's default charset.
            entity.addPart("message", new StringBody(intent.getStringExtra("message"), Charset.forName("UTF-8")));
            entity.addPart("to_user_id", new StringBody(intent.getStringExtra("to_user_id")));
            entity.addPart("file_type", new StringBody(intent.getStringExtra("file_type")));
            entity.addPart("file_count", new StringBody(intent.getStringExtra("file_count")));
            entity.addPart("longitude", new StringBody(intent.getStringExtra("longitude")));
            entity.addPart("latitude", new StringBody(intent.getStringExtra("latitude")));
            entity.addPart("os_type", new StringBody("Android"));
            entity.addPart("model", new StringBody(model));
            entity.addPart("os_version", new StringBody(Build.VERSION.RELEASE));
            entity.addPart("app_version", new StringBody(ApplicationVersionNumber));
            entity.addPart("post_lat", new StringBody(latitude));
            entity.addPart("post_lot", new StringBody(longitude));

            // Measured after every part is added and before execute, because the progress listener
            // divides by this value while the body is written.
            totalUploadSize = entity.getContentLength();
            httppost.setEntity(entity);

            // Making server call
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();

            String responseString = EntityUtils.toString(r_entity);
            // The body is parsed as JSON before the status is checked, so a non-JSON reply on any
            // status ends in the JSONException branch and the error report.
            JSONObject jsonResponse = new JSONObject(responseString);
            if (statusCode == 200) {
                // Server response
                JSONObject jUsers = jsonResponse.getJSONObject("Message");

                Bundle mBundle = new Bundle();
                mBundle.putString("message", getString(R.string.Uploadfinished));
                mBundle.putString("id", String.valueOf(notificationID));
                mBundle.putString("MessageID", jUsers.getString("MessageID"));
                mBundle.putString("TempMessageID", newMessageID);
                mBundle.putString("progress", String.valueOf(maxProgress));
                mBundle.putString("status", "CompletedSuccess");
                mBundle.putString("CreatedDate", jUsers.getString("CreatedDate"));

                mResultReceiver.send(1, mBundle);
            }

            // Any parsed response ends the upload; only a 200 reply ends it without an error report
            DeleteTempFile();
            // Clearing the list lets the next job start a new one instead of deleting these paths
            // again.
            mDeleteFilePaths = null;
            IsSuccessUpload = statusCode == 200;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Runs on both the success and exception paths, since no catch rethrows.
        httpclient.getConnectionManager().shutdown();
        // On any exception the temp files stay listed and are removed with the next job's files
        // or in onDestroy. The error report still sends progress 100.
        if(!IsSuccessUpload){
            Bundle mBundle = new Bundle();
            mBundle.putString("message", getString(R.string.AnErrorOccurred));
            mBundle.putString("id", String.valueOf(notificationID));
            mBundle.putString("progress", String.valueOf(maxProgress));
            mBundle.putString("id", String.valueOf(notificationID));
            mBundle.putString("MessageID", "0");
            mBundle.putString("TempMessageID", newMessageID);
            mBundle.putString("status", "CompletedWithError");
            mResultReceiver.send(1, mBundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes any temporary files still listed when the service ends.
        DeleteTempFile();
    }

    /**
     * Passes each listed path to AppUtility.deleteImage; it does not clear the list, which the
     * caller does.
     */
    private void DeleteTempFile() {
        if(mDeleteFilePaths != null) {
            for (String filePath : mDeleteFilePaths) {
                AppUtility.deleteImage(this, filePath);
            }
        }
    }

}
