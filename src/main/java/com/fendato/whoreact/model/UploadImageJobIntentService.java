/*
 * Runs queued upload jobs in the background. Each job copies the files listed in the intent into
 * app storage, optionally rotates and re-encodes them as bitmaps, and sends them with many form
 * fields in one multipart POST. Progress goes to a status-bar notification and, as Bundles, to a
 * ResultReceiver taken from the intent. The notification builder, its manager, the total upload
 * size and the temp-copy list are static, so successive jobs reuse them. Temp copies are removed
 * when the next job starts, after a request returns normally, and in onDestroy.
 */
package com.fendato.whoreact.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageJobIntentService extends JobIntentService {

    final Handler mHandler = new Handler();

    /**
     * Upper bound of the notification progress bar; the listener computes progress as a
     * percentage, so both use a 0–100 scale.
     */
    private static final int UPLOAD_PUSH_MAX = 100;
    /**
     * Created lazily by the notification helpers and kept across jobs, so every job updates the
     * same system service handle.
     */
    public static NotificationManager notificationManager;
    /**
     * Shared builder reused by every job; each job resets its text, ongoing flag and progress
     * before posting under its own id.
     */
    public static NotificationCompat.Builder notification;
    /**
     * Byte length of the whole multipart entity, set just before the request runs so the listener
     * divides by this job's size while the body is written.
     */
    static long totalUploadSize = 0;
    /**
     * Absolute paths of the temp copies made for the current job; null once a finished request has
     * cleaned them up.
     */
    static List<String> mDeleteFilePaths = null;
    static final int JOB_ID = 1020;

     /**
      * Drops the request when either argument is null; otherwise queues it under the fixed JOB_ID.
      */
     public static void enqueueWork(Context context, Intent intent) {
        if(context != null && intent != null)
         enqueueWork(context, UploadImageJobIntentService.class, JOB_ID, intent);
    }


    /**
     * Every status update is sent through this receiver with result code 1 and no null check, so
     * callers must put a "receiver" extra in the intent.
     */
    private ResultReceiver mResultReceiver;

    /**
     * The notification id comes from the intent and defaults to 1, so jobs queued without that
     * extra share a single notification.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent)  {

        int id = intent.getIntExtra("upload_push_notification_id",1);
        UploadFeedFileToServer(intent, id, UPLOAD_PUSH_MAX);

}


/**
 * Builds the request in this order: reset the notification, copy and prepare each file, add form
 * fields, measure the entity, then execute. It reports "complete" through the receiver whether the
 * upload succeeds or fails, and only the message text tells them apart.
 */
private void UploadFeedFileToServer(Intent intent,int id, int uploadPushMax) {


    boolean bRet = true;
    mResultReceiver = intent.getParcelableExtra("receiver");
    Users user = AppController.getInstance().getPrefManager().getUser();
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(com.fendato.whoreact.Config.APP_FEEDS_ADD);
    // The stored user's API key is sent as the Authorization header.
    httpPost.setHeader("Authorization", user.getAPIKey());

    // The listener fires while the entity is written during execute, which happens after
    // totalUploadSize has been set for this job.
    UploadMultippartEntity entity = new UploadMultippartEntity(
            new UploadMultippartEntity.ProgressListener()
            {
                @Override
                public void transferred(long num) {

                    // The formula treats num as bytes written so far: for example, 250,000 of
                    // 1,000,000 gives 0.25 × 100 = 25.
                    int progress = (int)((num / (float) totalUploadSize) * 100);

                    if(notification != null) {
                        // The max argument is UPLOAD_PUSH_MAX (100), so the bar uses the same
                        // 0–100 scale as progress.
                        notification.setProgress(uploadPushMax, progress, false).setSound(null).setVibrate(null);
                        notificationManager.notify(id, notification.build());
                    }

                    // All values are sent as strings, including the id and the percentage.
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(R.string.UploadInProgress));
                    bundle.putString("id", String.valueOf(id));
                    bundle.putString("progress", String.valueOf(progress));
                    bundle.putString("status", "inprogress");
                    mResultReceiver.send(1, bundle);

                }
            });

     // Removes copies left by an earlier job that ended in an exception before the list is
     // replaced.
     DeleteTempFile();
     mDeleteFilePaths = new ArrayList<String>();

    try {

        // Shows the bar at 0 before any copying starts, so slow file preparation still shows a
        // notification.
        CreateProgressPushNotification(id, uploadPushMax);
        // Without a "filePaths" extra, only the form fields are posted.
        ArrayList<String> filePaths = intent.getStringArrayListExtra("filePaths");
        if (filePaths != null && filePaths.size() > 0) {

            int nIndex = -1;

            File rootFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Falls back to a "Whoreact" folder under the external cache directory when the
            // pictures directory is not available.
            if (rootFolder == null) {

                rootFolder = new File(getExternalCacheDir().getAbsolutePath(), "Whoreact");
            }

            if (!rootFolder.exists()) {

                rootFolder.mkdirs();
            }

            for (int i = 0; i < filePaths.size(); i++) {


                String filePath = filePaths.get(i);
                // nIndex always equals i; it numbers both the temp file name and the part name.
                nIndex++;
                Date dateTime = new Date();
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
                String randusedId1 = formatter1.format(dateTime);

                String randusedId2 = UUID.randomUUID().toString();
                // The temp name combines a seconds-resolution timestamp, a random UUID and the
                // index, so copies made in the same second do not collide.
                String dateTimestamp = randusedId1 + randusedId2;
                boolean bDecode = false;
                // A non-null extension from the content resolver marks the path as a content Uri
                // to read through the resolver; otherwise the string is treated as a plain file
                // path and its extension is taken from the text.
                String extension = AppUtility.getFileExtension(getApplicationContext(), Uri.parse(filePath));
                if (extension == null) {
                    extension = AppUtility.getUrlFileExtension(filePath);
                    bDecode = false;
                } else
                    bDecode = true;

                String fileName = user.getUserID() + "_" + dateTimestamp + nIndex + "." + extension;
                String finalPath = rootFolder.getAbsolutePath() + "/" + fileName;
                File tmpCopyFile = new File(finalPath);
                if (bDecode) {

                    InputStream is = getContentResolver().openInputStream(Uri.parse(filePath));
                    if (is != null) {
                        AppUtility.copyFileInputStreamToFile(is, tmpCopyFile);
                    }
                } else
                    AppUtility.copyFileUsingStream(new File(filePath), tmpCopyFile);

                // The "file_type" extra must be present, because it is compared before any null
                // check; the value "1" sends the copy through orientation reading and bitmap
                // re-encoding.
                String file_type = intent.getStringExtra("file_type");
                if (file_type.equalsIgnoreCase("1")) {

                    boolean bRotate = false;
                    // A non-zero orientation angle turns on rotation while the bitmap is saved.
                    int degrees = AppUtility.GetImageImageOrientation(tmpCopyFile.getAbsolutePath());
                    if (degrees != 0) {
                        bRotate = true;

                    }
                    // PNG input stays PNG; every other extension is written as JPEG.
                    if (extension.equalsIgnoreCase("png")) {
                        tmpCopyFile = AppUtility.saveBitmapToFile(tmpCopyFile, bRotate, degrees, Bitmap.CompressFormat.PNG);
                    } else
                        tmpCopyFile = AppUtility.saveBitmapToFile(tmpCopyFile, bRotate, degrees, Bitmap.CompressFormat.JPEG);
                }

                // Parts are named uploadedfile0, uploadedfile1 and so on, following the order of
                // filePaths.
                entity.addPart("uploadedfile" + String.valueOf(nIndex), new FileBody(tmpCopyFile));
                // The path comes from the file returned by saveBitmapToFile when re-encoding ran,
                // so it may differ from finalPath.
                mDeleteFilePaths.add(tmpCopyFile.getAbsolutePath());
            }
        }

        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // Longer names are cut to 19 characters: a 25-character model becomes 19, while a
            // model of exactly 20 characters is kept whole.
            if (model.length() > 20) {
                model = model.substring(0, 19);
            }
        }

        // Stays empty when the package lookup fails, so the request is still sent.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // "0" is sent for both coordinates when no location has been saved.
        String strLocLat = "0";
        String strLocLot = "0";
        UserLocation location = AppController.getInstance().getPrefManager().getLocation();
        if (location != null) {
            strLocLat = String.valueOf(location.getLatitude());
            strLocLot = String.valueOf(location.getLongitude());
        }

        // Values come straight from intent extras. Free-text fields are encoded as UTF-8, while
        // the rest use StringBody's default charset.
        entity.addPart("image_count", new StringBody(intent.getStringExtra("image_count")));
        entity.addPart("user_id", new StringBody(intent.getStringExtra("user_id")));
        entity.addPart("category_id", new StringBody(intent.getStringExtra("category_id")));
        entity.addPart("group_id", new StringBody(intent.getStringExtra("group_id")));
        entity.addPart("message", new StringBody(intent.getStringExtra("message"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("family_type", new StringBody(intent.getStringExtra("family_type")));
        entity.addPart("date_time", new StringBody(intent.getStringExtra("date_time")));
        entity.addPart("lat", new StringBody(intent.getStringExtra("lat")));
        entity.addPart("lot", new StringBody(intent.getStringExtra("lot")));
        entity.addPart("city", new StringBody(intent.getStringExtra("city"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("state", new StringBody(intent.getStringExtra("state"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("country", new StringBody(intent.getStringExtra("country"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("postCode", new StringBody(intent.getStringExtra("postCode")));
        entity.addPart("country_code", new StringBody(intent.getStringExtra("country_code")));
        entity.addPart("link", new StringBody(intent.getStringExtra("link")));
        entity.addPart("link_description", new StringBody(intent.getStringExtra("link_description"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("link_tittle", new StringBody(intent.getStringExtra("link_tittle"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("link_image_video", new StringBody(intent.getStringExtra("link_image_video")));
        entity.addPart("feed_id", new StringBody(intent.getStringExtra("feed_id")));
        entity.addPart("image_delete_id", new StringBody(intent.getStringExtra("image_delete_id")));
        entity.addPart("group_feed_id", new StringBody(intent.getStringExtra("group_feed_id")));
        entity.addPart("title", new StringBody(intent.getStringExtra("title"), Charset.forName(HTTP.UTF_8)));
        entity.addPart("file_type", new StringBody(intent.getStringExtra("file_type")));
        entity.addPart("clan_id", new StringBody(intent.getStringExtra("clan_id")));
        entity.addPart("map_latitude", new StringBody(intent.getStringExtra("map_latitude")));
        entity.addPart("map_longitude", new StringBody(intent.getStringExtra("map_longitude")));
        entity.addPart("text_color", new StringBody(intent.getStringExtra("text_color")));
        // Device details and the saved location are added here; post_lat and post_lot are separate
        // from the lat and lot extras above.
        entity.addPart("os_type", new StringBody("Android"));
        entity.addPart("model", new StringBody(model));
        entity.addPart("os_version", new StringBody(Build.VERSION.RELEASE));
        entity.addPart("app_version", new StringBody(version));
        entity.addPart("post_lat", new StringBody(strLocLat));
        entity.addPart("post_lot", new StringBody(strLocLot));

        // Must follow the last addPart, because a part added later would not be counted and
        // percentages would pass 100.
        totalUploadSize = entity.getContentLength();
        httpPost.setEntity(entity);

        // Blocks this worker thread for the whole upload; the progress listener runs during this
        // call.
        HttpResponse response = httpClient.execute(httpPost);
        String responseString = EntityUtils.toString(response.getEntity());
        // The body is parsed before the status is checked, so a body that is not JSON leads to the
        // error branch even when the status is 201.
        JSONObject responseObj = new JSONObject(responseString);
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 201 counts as success; any other status reaches the error notification below.
        if (statusCode == 201) {

            bRet = true;
            if(notification != null) {
                notification.setContentText(getString(R.string.Uploadfinished));
                // Fills the bar (100 of 100) and makes the notification dismissible.
                notification.setProgress(uploadPushMax, uploadPushMax, false).setSound(null).setVibrate(null).setOngoing(false).setAutoCancel(true);
                notificationManager.notify(id, notification.build());
            }

            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.Uploadfinished));
            bundle.putString("id", String.valueOf(id));
            bundle.putString("progress", String.valueOf(100));
            bundle.putString("status", "complete");
            mResultReceiver.send(1, bundle);

            // The server's feed id is read only on success and passed to the family push.
            int feed_id = responseObj.getInt("feed_id");
            // Negative message types send no push. Type 0 sends an "Emergency" push to all users
            // filtered by postCode and country_code; positive types send a family push whose
            // family_type is parsed as an int.
            int nType = intent.getIntExtra("message_type", 0);
            if (nType >= 0) {

                if (nType == 0)
                    AppUtility.SendAllUserPushNotification("Emergency", "Emergency", intent.getStringExtra("postCode"), intent.getStringExtra("country_code"));
                else
                    AppUtility.SendFamilyPushNotification(feed_id, nType, Integer.parseInt(intent.getStringExtra("family_type")));
            }
        }
        // The success path cleans up and returns here, skipping the error block. When an exception
        // is thrown, the copies remain until the next job or onDestroy.
        DeleteTempFile();
        // Cleared so onDestroy and the next job do not try to delete the same paths again.
        mDeleteFilePaths = null;
        // Returning here on 201 skips the error block, while finally still shuts the client down.
        bRet = statusCode == 201;
        if (bRet)
            return;

    } catch (ClientProtocolException e) {
        // Each catch marks the job failed so the error block below runs.
        bRet = false;
        e.printStackTrace();

    } catch (IOException e) {
        bRet = false;
        e.printStackTrace();
    } catch (JSONException e) {
        bRet = false;
        e.printStackTrace();
    } catch (Exception e) {
        bRet = false;
        e.printStackTrace();
    } finally {
        // Runs on every exit path, including the early return, and releases the client's
        // connections.
        httpClient.getConnectionManager().shutdown();
    }
    // bRet is false when the server did not answer 201 or one of the catches above ran.
    if (!bRet)
    {

        // Passing (0, 0, false) to setProgress removes the progress bar and leaves only the error
        // text.
        if(notification != null) {
            notification.setContentText(getString(R.string.AnErrorOccurred));
            notification.setProgress(0, 0, false).setSound(null).setVibrate(null).setOngoing(false).setAutoCancel(true);
            notificationManager.notify(id, notification.build());
        }

        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.AnErrorOccurred));
        bundle.putString("id", String.valueOf(id));
        // On failure the receiver still gets progress 100 and status "complete"; only the error
        // message shows that the upload failed.
        bundle.putString("progress", String.valueOf(100));
        bundle.putString("status", "complete");
        mResultReceiver.send(1, bundle);
    }

}

    private void CreateContinuePushNotification(int notificationId) {

        if(notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if(notification == null) {

            String channelID = "com.fendato.whoreact.upload";
            notification =  new NotificationCompat.Builder(getApplicationContext(),channelID)
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setContentTitle(getString(R.string.Upload))
                    .setContentText(getString(R.string.CompressingVideo))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSound(null)
                    .setVibrate(null)
                    .setProgress(0,0,true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = "WhoReact Upload";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(channelID, name, importance);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }

        }
        else {

            notification.setContentText(getString(R.string.CompressingVideo))
                    .setSound(null)
                    .setVibrate(null)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setProgress(0,0,true);
        }

        notificationManager.notify(notificationId, notification.build());

    }

    /**
     * First call creates the manager, the builder and, on Android O and later, a low-importance
     * channel with sound and vibration turned off. Later calls reset the shared builder to
     * in-progress text, ongoing, and 0 of max.
     */
    private void CreateProgressPushNotification(int notificationId,int max) {

        if(notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if(notification == null) {

            String channelID = "com.fendato.whoreact.upload";
            notification =  new NotificationCompat.Builder(getApplicationContext(),channelID)
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setContentTitle(getString(R.string.Upload))
                    .setContentText(getString(R.string.UploadInProgress))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSound(null)
                    .setVibrate(null)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setProgress(max,0,false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = "WhoReact Upload";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(channelID, name, importance);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }

        }
        else {

            notification.setContentText(getString(R.string.UploadInProgress))
                    .setSound(null)
                    .setVibrate(null)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setProgress(max,0,false);
        }

        // Posting under the job's id replaces any notification already shown under that id.
        notificationManager.notify(notificationId, notification.build());

    }

    @Override
    public void onDestroy() {
        // Deletes any paths still listed, which covers a job that ended in an exception.
        super.onDestroy();
        DeleteTempFile();
    }

    /**
     * Does nothing when the list is null and leaves the list unchanged; callers reset or null it
     * themselves.
     */
    private void DeleteTempFile() {

        if(mDeleteFilePaths != null) {
            for (String copyPath : mDeleteFilePaths) {
                AppUtility.deleteImage(this, copyPath);
            }
        }
    }
}
