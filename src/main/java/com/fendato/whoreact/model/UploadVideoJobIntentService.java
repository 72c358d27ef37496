/*
 * Runs a queued background job that uploads one feed post: it copies each selected file into app
 * storage, may shrink a video or attach a rotated cover image, and sends the files with the post's
 * text fields in a single multipart POST. Progress goes to two places at once, a shared
 * notification builder and the caller's ResultReceiver, each given the same id, percent and
 * status. The static notification objects and the static temp-file list outlive one job, so a
 * later job or onDestroy() can reuse the builder and delete files an earlier job left behind. Each
 * job ends in a "complete" status, whether the server answered 201 or the job failed.
 */
package com.fendato.whoreact.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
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

public class UploadVideoJobIntentService extends JobIntentService {
    /**
     * The same id has to be used every time work is queued for this service class.
     */
    static final int JOB_ID = 1021;

    final Handler mHandler = new Handler();

    /**
     * Taken from each job's "receiver" extra and used both by the progress listener and on
     * completion, so it always points at the current job's receiver.
     */
    private ResultReceiver mResultReceiver;
    /**
     * Static so that temp copies from a job that failed part way stay listed and can be deleted by
     * the next job or by onDestroy(); null after a job that reached the cleanup step.
     */
    static List<String> mDeleteFilePaths;
    
    /**
     * Written just before the request runs and read by the progress listener as the divisor for
     * percentages.
     */
    static long totalUploadSize;

    public UploadVideoJobIntentService() {

    }

    /**
     * Static, so every job in the process reuses one builder; each create method resets its text,
     * ongoing flag and progress bar before showing it.
     */
    public static NotificationCompat.Builder notification;
    public static NotificationManager notificationManager;

    /**
     * Null input is ignored silently instead of being queued.
     */
    public static void enqueueWork(Context context, Intent work) {
        if (context == null || work == null) {
            return;
        }
        enqueueWork(context, UploadVideoJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Jobs that carry no id extra all share notification id 1, so their updates replace each
        // other.
        final int notificationPushId = intent.getIntExtra("upload_push_notification_id", 1);

        final int uploadPushMax = 100;
        UploadFeedFileToServer(intent, notificationPushId, uploadPushMax);
    }

    /**
     * Any exception inside the try block is printed and swallowed, leaving uploaded false, so the
     * shared error path below reports the failure.
     */
    private void UploadFeedFileToServer(final Intent intent, final int notificationPushId, final int uploadPushMax) {
        mResultReceiver = intent.getParcelableExtra("receiver");
        boolean uploaded = false;
        Users users = AppController.getInstance().getPrefManager().getUser();
        HttpClient client = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(com.fendato.whoreact.Config.APP_FEEDS_ADD);
        // The stored user's API key is sent unchanged as the Authorization header.
        httpPost.setHeader("Authorization", users.getAPIKey());

        // The listener is called with the running byte count while the request body is written, so
        // it fires only during client.execute().
        UploadMultippartEntity entity = new UploadMultippartEntity(new UploadMultippartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                // For example, 2,500,000 bytes sent of a 10,000,000-byte body gives 0.25 × 100 =
                // 25 percent.
                int percent = (int) (((float) num / totalUploadSize) * 100);
                if (notification != null) {
                    notification.setProgress(uploadPushMax, percent, false).setSound(null).setVibrate(null);
                    notificationManager.notify(notificationPushId, notification.build());
                }

                Bundle resultData = new Bundle();
                resultData.putString("message", getString(R.string.UploadInProgress));
                resultData.putString("id", String.valueOf(notificationPushId));
                resultData.putString("progress", String.valueOf(percent));
                resultData.putString("status", "inprogress");
                // Result code 1 is used for every message; receivers tell the phases apart by the
                // "status" and "message" keys.
                mResultReceiver.send(1, resultData);

            }
        });

        List<String> filePaths = intent.getStringArrayListExtra("filePaths");
        List<String> coverfilePaths = intent.getStringArrayListExtra("coverFilePaths");
        // Deletes files still listed from an earlier job before the list is replaced.
        DeleteTempFile();
        mDeleteFilePaths = new ArrayList<>();
        try {
            File mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (mediaStorageDir == null) {
                // Falls back to a folder under the external cache when the external pictures
                // directory is unavailable.
                mediaStorageDir = new File(getExternalCacheDir().getAbsolutePath(), "Whoreact");
            }
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            if (filePaths != null && filePaths.size() > 0) {
                // i goes up with j, so it always equals the loop index and matches the part-name
                // suffix to the file's position.
                int i = -1;
                for (int j = 0; j < filePaths.size(); j++) {
                    i++;
                    String fileExtension = null;
                    String fileName;
                    File file;

                    Date c = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

                    String formattedDate = df.format(c);

                    // The timestamp plus a random UUID keeps names unique when several files are
                    // copied within the same second.
                    String fileKey = formattedDate + UUID.randomUUID().toString();

                    fileExtension = AppUtility.getFileExtension(getApplicationContext(), Uri.parse(filePaths.get(j)));
                    boolean mediaFeedSavingBitmap = false;
                    // A non-null extension from the content resolver marks a content Uri that must
                    // be opened as a stream; otherwise the value is a plain path, and its
                    // extension comes from the string.
                    if (fileExtension == null) {
                        fileExtension = AppUtility.getUrlFileExtension(filePaths.get(j));
                    } else {
                        mediaFeedSavingBitmap = true;
                    }

                    // For user 42 and the first file, this gives a name such as
                    // 42_<timestamp><uuid>0.jpg inside mediaStorageDir.
                    fileName = users.getUserID() + "_" + fileKey + i + "." + fileExtension;
                    String url = mediaStorageDir.getAbsolutePath() + "/" + fileName;
                    file = new File(url);
                    if (mediaFeedSavingBitmap) {
                        // If the resolver returns no stream, nothing is copied and the part is
                        // built from a file that was never written.
                        InputStream isUri = getContentResolver().openInputStream(Uri.parse(filePaths.get(j)));
                        if (isUri != null) {
                            AppUtility.copyFileInputStreamToFile(isUri, file);
                        }
                    } else {
                        AppUtility.copyFileUsingStream(new File(filePaths.get(j)), file);
                    }

                    String fileType = intent.getStringExtra("file_type");
                    // file_type is read on each pass; a missing extra throws here, and the job
                    // then ends on the error path.
                    if (fileType.equalsIgnoreCase("2")) {
                        // Videos larger than 854x480 are compressed before upload
                        String filePath = file.getAbsolutePath();
                        ISize size = new SizeFromVideoFile(filePath);
                        // Both sides must exceed the limits: a 1920x1080 video is compressed to
                        // 854x480, and a 1080x1920 one, being taller than wide, to 480x854.
                        if (size.width() > 854 && size.height() > 480) {

                            int width = 854;
                            int height = 480;
                            if (size.width() < size.height()) {
                                width = 480;
                                height = 854;
                            }
                            // The compressor gives no progress, so the notification switches to an
                            // indeterminate bar for this step.
                            CreateContinuePushNotification(notificationPushId);
                            Bundle resultData = new Bundle();
                            resultData.putString("message", getString(R.string.CompressingVideo));
                            resultData.putString("id", String.valueOf(notificationPushId));
                            resultData.putString("progress", String.valueOf(0));
                            resultData.putString("status", "inprogress");
                            mResultReceiver.send(1, resultData);
                            // Writes the compressed video into mediaStorageDir at the target size
                            // and a bitrate of 1,500,000, and returns the new file's path.
                            String videoCompress = SiliCompressor.with(getApplicationContext()).compressVideo(file.getPath(), mediaStorageDir.getAbsolutePath(), width, height, 1500000);
                            // The compressor's output file is listed for deletion apart from the
                            // copy that is uploaded.
                            mDeleteFilePaths.add(videoCompress);

                            // Resets the notification to a determinate bar at 0 before the upload
                            // phase.
                            CreateProgressPushNotification(notificationPushId, uploadPushMax);

                            resultData = new Bundle();
                            resultData.putString("message", getString(R.string.UploadInProgress));
                            resultData.putString("id", String.valueOf(notificationPushId));
                            resultData.putString("progress", String.valueOf(0));
                            resultData.putString("status", "inprogress");
                            mResultReceiver.send(1, resultData);

                            // Copies the compressed data over the working copy, so the part added
                            // below keeps the original name but carries the smaller video.
                            AppUtility.copyFileUsingStream(new File(videoCompress), file);
                        }

                    } else if (fileType.equalsIgnoreCase("3")) {
                        // A cover image is uploaded along with the file
                        CreateProgressPushNotification(notificationPushId, uploadPushMax);
                        // Cover paths are read at the same index j as the main file, so the two
                        // lists must line up one to one.
                        String coverFileExtension = AppUtility.getFileExtension(getApplicationContext(), Uri.parse(coverfilePaths.get(j)));
                        fileName = users.getUserID() + "_" + fileKey + i + "." + coverFileExtension;
                        url = mediaStorageDir.getAbsolutePath() + "/" + fileName;
                        File fileCover = new File(url);

                        AppUtility.copyFileInputStreamToFile(getContentResolver().openInputStream(Uri.parse(coverfilePaths.get(j))), fileCover);
                        // A non-zero EXIF orientation marks the cover to be turned when it is
                        // saved again.
                        int mImageOrientation = AppUtility.GetImageImageOrientation(fileCover.getAbsolutePath());
                        boolean rotated = mImageOrientation != 0 ? true : false;

                        File file2;
                        // The save format follows the main file's extension in fileExtension, not
                        // the cover's extension.
                        if (fileExtension.equalsIgnoreCase("png")) {
                            file2 = AppUtility.saveBitmapToFile(fileCover, rotated, mImageOrientation, Bitmap.CompressFormat.PNG);
                        } else {
                            file2 = AppUtility.saveBitmapToFile(fileCover, rotated, mImageOrientation, Bitmap.CompressFormat.JPEG);
                        }

                        FileBody bin2 = new FileBody(file2);
                        // Covers use their own part-name prefix with the same index as the file
                        // they belong to.
                        entity.addPart("uploadedfileCover" + i, bin2);
                        mDeleteFilePaths.add(file2.getAbsolutePath());
                    }

                    FileBody bin1 = new FileBody(file);
                    // Each main file is sent as uploadedfile0, uploadedfile1 and so on, in list
                    // order.
                    entity.addPart("uploadedfile" + i, bin1);
                    mDeleteFilePaths.add(file.getAbsolutePath());
                }
            }

            String deviceModel = Build.MODEL;
            // Models longer than 20 characters are cut to their first 19; a 25-character model is
            // sent as 19 characters, and one of exactly 20 is sent whole.
            if (!TextUtils.isEmpty(deviceModel) && deviceModel.length() > 20) {
                deviceModel = deviceModel.substring(0, 19);
            }

            String deviceVersion = "";
            try {
                // If the package cannot be found, an empty version string is sent.
                deviceVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String post_lot, post_lat;

            // The stored user location fills post_lat and post_lot, which are sent apart from the
            // lat and lot extras; without a stored location both are "0".
            UserLocation userLocation = AppController.getInstance().getPrefManager().getLocation();
            if (userLocation != null) {
                post_lat = String.valueOf(userLocation.getLatitude());
                post_lot = String.valueOf(userLocation.getLongitude());
            } else {
                post_lat = "0";
                post_lot = "0";
            }

            // Every field comes straight from an intent extra, so the caller must fill each one;
            // the free-text fields below are encoded as UTF-8.
            entity.addPart("image_count", new StringBody(intent.getStringExtra("image_count")));
            entity.addPart("user_id", new StringBody(intent.getStringExtra("user_id")));
            entity.addPart("category_id", new StringBody(intent.getStringExtra("category_id")));
            entity.addPart("group_id", new StringBody(intent.getStringExtra("group_id")));
            entity.addPart("message", new StringBody(intent.getStringExtra("message"), Charset.forName("UTF-8")));
            entity.addPart("family_type", new StringBody(intent.getStringExtra("family_type")));

            entity.addPart("date_time", new StringBody(intent.getStringExtra("date_time")));
            entity.addPart("lat", new StringBody(intent.getStringExtra("lat")));
            entity.addPart("lot", new StringBody(intent.getStringExtra("lot")));
            entity.addPart("city", new StringBody(intent.getStringExtra("city"), Charset.forName("UTF-8")));
            entity.addPart("state", new StringBody(intent.getStringExtra("state"), Charset.forName("UTF-8")));
            entity.addPart("country", new StringBody(intent.getStringExtra("country"), Charset.forName("UTF-8")));
            entity.addPart("postCode", new StringBody(intent.getStringExtra("postCode")));
            entity.addPart("country_code", new StringBody(intent.getStringExtra("country_code")));
            entity.addPart("link", new StringBody(intent.getStringExtra("link")));
            entity.addPart("link_description", new StringBody(intent.getStringExtra("link_description"), Charset.forName("UTF-8")));
            entity.addPart("link_tittle", new StringBody(intent.getStringExtra("link_tittle"), Charset.forName("UTF-8")));
            entity.addPart("link_image_video", new StringBody(intent.getStringExtra("link_image_video")));
            entity.addPart("feed_id", new StringBody(intent.getStringExtra("feed_id")));
            entity.addPart("image_delete_id", new StringBody(intent.getStringExtra("image_delete_id")));

            entity.addPart("group_feed_id", new StringBody(intent.getStringExtra("group_feed_id")));
            entity.addPart("title", new StringBody(intent.getStringExtra("title"), Charset.forName("UTF-8")));
            entity.addPart("file_type", new StringBody(intent.getStringExtra("file_type")));
            entity.addPart("clan_id", new StringBody(intent.getStringExtra("clan_id")));

            entity.addPart("map_latitude", new StringBody(intent.getStringExtra("map_latitude")));
            entity.addPart("map_longitude", new StringBody(intent.getStringExtra("map_longitude")));
            entity.addPart("text_color", new StringBody(intent.getStringExtra("text_color")));

            // These fields describe the device and app rather than the post, and are built here
            // instead of coming from the intent.
            entity.addPart("os_type", new StringBody("Android"));
            entity.addPart("model", new StringBody(deviceModel));
            entity.addPart("os_version", new StringBody(Build.VERSION.RELEASE));
            entity.addPart("app_version", new StringBody(deviceVersion));
            entity.addPart("post_lat", new StringBody(post_lat));
            entity.addPart("post_lot", new StringBody(post_lot));

            // Must run after the last part is added and before execute(); otherwise the listener
            // divides by a size that leaves out some parts or belongs to an earlier job.
            totalUploadSize = entity.getContentLength();

            // Every job, with files or without, has its progress notification before the upload,
            // so the completion update has a builder to change.
            CreateProgressPushNotification(notificationPushId, uploadPushMax);

            // Making server call
            httpPost.setEntity(entity);
            // Blocks this worker thread until the whole body is sent and a response comes back.
            HttpResponse r = client.execute(httpPost);

            String response = EntityUtils.toString(r.getEntity());
            // The body is parsed before the status check, so a response that is not JSON ends the
            // job on the error path whatever its status.
            JSONObject responseJSONObject = new JSONObject(response);

            int statusCode = r.getStatusLine().getStatusCode();
            // Only 201 counts as success; any other status leaves uploaded false.
            if (statusCode == 201) {
                if (notification != null) {
                    notification.setContentText(getString(R.string.Uploadfinished));
                    notification.setProgress(uploadPushMax, uploadPushMax, false).setSound(null).setVibrate(null).setOngoing(false).setAutoCancel(true);
                    notificationManager.notify(notificationPushId, notification.build());
                }

                Bundle resultData = new Bundle();
                resultData.putString("message", getString(R.string.Uploadfinished));
                resultData.putString("id", String.valueOf(notificationPushId));
                resultData.putString("progress", String.valueOf(100));
                resultData.putString("status", "complete");
                mResultReceiver.send(1, resultData);

                // If feed_id is missing, the JSONException skips uploaded = true, so the error
                // update replaces the finished one just sent.
                int feedId = responseJSONObject.getInt("feed_id");
                int messageType = intent.getIntExtra("message_type", 0);
                // message_type 0, which is also the default, sends the emergency push using
                // postCode and country_code; a positive type sends the family push with
                // family_type parsed as an int; a negative type sends nothing.
                if (messageType >= 0) {
                    if (messageType == 0) {
                        AppUtility.SendAllUserPushNotification("Emergency", "Emergency", intent.getStringExtra("postCode"), intent.getStringExtra("country_code"));
                    } else {
                        int mFamilyType = Integer.parseInt(intent.getStringExtra("family_type"));
                        AppUtility.SendFamilyPushNotification(feedId, messageType, mFamilyType);
                    }
                }
                uploaded = true;
            }

            // The list is cleared only on this path. After any exception it stays filled, so
            // the next job or onDestroy() deletes the same files.
            DeleteTempFile();
            mDeleteFilePaths = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on both success and failure, once the try block has finished.
        client.getConnectionManager().shutdown();

        if (uploaded == false) {
            if (notification != null) {
                notification.setContentText(getString(R.string.AnErrorOccurred));
                // Setting max and progress to 0 removes the progress bar, and the notification
                // becomes dismissible.
                notification.setProgress(0, 0, false).setSound(null).setVibrate(null).setOngoing(false).setAutoCancel(true);
                notificationManager.notify(notificationPushId, notification.build());
            }
            Bundle resultData = new Bundle();
            resultData.putString("message", getString(R.string.AnErrorOccurred));
            resultData.putString("id", String.valueOf(notificationPushId));
            // Failure also reports progress 100 and status "complete"; only the message tells it
            // apart from success.
            resultData.putString("progress", String.valueOf(100));
            resultData.putString("status", "complete");
            mResultReceiver.send(1, resultData);
        }

    }

    /**
     * Shows an indeterminate "compressing" bar under the given id, building the shared manager and
     * builder on first use and resetting the builder's fields on later calls.
     */
    private void CreateContinuePushNotification(int notificationPushId) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notification == null) {

            notification = new NotificationCompat.Builder(getApplicationContext(), "com.fendato.whoreact.upload")
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setContentTitle(getString(R.string.Upload))
                    .setContentText(getString(R.string.CompressingVideo))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSound(null)
                    .setVibrate(null)
                    .setProgress(0, 0, true);

            // On Android O and newer the channel is created only when the builder is first built,
            // so it exists before the first notify below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.fendato.whoreact.upload", "WhoReact Upload", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // A builder reused from an earlier phase or job has its text, ongoing flag and bar
            // reset so that no finished or error state carries over.
            notification.setContentText(getString(R.string.CompressingVideo))
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSound(null)
                    .setVibrate(null)
                    .setProgress(0, 0, true);
        }
        notificationManager.notify(notificationPushId, notification.build());
    }

    /**
     * Same pattern as CreateContinuePushNotification, but shows a determinate bar from 0 to max
     * with the uploading text.
     */
    private void CreateProgressPushNotification(int notificationPushId, int max) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notification == null) {
            notification = new NotificationCompat.Builder(getApplicationContext(), "com.fendato.whoreact.upload")
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setContentTitle(getString(R.string.Upload))
                    .setContentText(getString(R.string.UploadInProgress))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSound(null)
                    .setVibrate(null)
                    .setProgress(max, 0, false);

            // The channel id matches the one passed to the builder above; without it,
            // notifications on this channel would not be shown on Android O and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.fendato.whoreact.upload", "WhoReact Upload", NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }

        } else {
            // Resets a reused builder to 0 of max, the starting point that the progress listener
            // then moves forward.
            notification.setContentText(getString(R.string.UploadInProgress))
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSound(null)
                    .setVibrate(null)
                    .setProgress(max, 0, false);
        }
        notificationManager.notify(notificationPushId, notification.build());
    }


    /**
     * After a successful job the list is null and nothing is deleted; after a failed one the files
     * it listed are removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DeleteTempFile();
    }

    /**
     * Walks the static list and deletes each path through AppUtility; does nothing when the list
     * is null.
     */
    private void DeleteTempFile() {
        if (mDeleteFilePaths != null) {
            for (String filePath : mDeleteFilePaths) {
                AppUtility.deleteImage(UploadVideoJobIntentService.this, filePath);
            }
        }
    }
}
