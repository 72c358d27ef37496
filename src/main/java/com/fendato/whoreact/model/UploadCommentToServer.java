/*
 * Posts one comment, with at most one attached image or video, to a server as a multipart HTTP
 * POST from a queued background job, and reports progress and outcome through the caller's
 * ResultReceiver. The intent supplies the endpoint, the attachment's path and type, and the form
 * fields. The attachment is first copied into app storage, then rewritten (images) or possibly
 * compressed (videos), before the form is completed with device and location details. Only a 201
 * reply counts as success; it then triggers push notifications. Copies made along the way are
 * tracked in a static list and deleted later.
 */
package com.fendato.whoreact.model;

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

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.iceteck.silicompressorr.SiliCompressor;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCommentToServer extends JobIntentService {
    /**
     * Taken from each job's intent and used by the progress listener, the success branch and the
     * error branch; every report uses result code 1.
     */
    private ResultReceiver mResultReceiver;
    final Handler mHandler = new Handler();
    /**
     * Static so the progress listener can read it; it is set from the entity's content length just
     * before the request runs.
     */
    static long totalUploadSize;
    public static NotificationCompat.Builder notification;
    /**
     * Fixed id that JobIntentService uses to group this work; every enqueue uses the same value.
     */
    static final int JOB_ID = 1023;
    // "_ID_" is replaced by the id of the user to notify
    private static final String PUSH_NOTIFICATION_ENDPOINT = Config.APP_SEND_NOTIFICATION_TO_SINGLE_USER;

    /**
     * Silently drops the request when either argument is null, so callers get no error and no job
     * runs.
     */
    public static void enqueueWork(Context context, Intent work){
        if (context == null || work == null)
            return;
        enqueueWork(context, UploadCommentToServer.class, JOB_ID, work);
    }
    /**
     * Static list of temporary copies to delete; it persists across jobs in the same process, so
     * copies left by a failed job are removed when the next job starts or the service is
     * destroyed.
     */
    static List<String> mDeleteFilePaths;

    @Override
    protected void onHandleWork(Intent intent) {
        // Defaults to 1 when the caller gives no notification id; the id is only echoed back in
        // each result bundle.
        int uploadNotificationID = intent.getIntExtra("upload_push_notification_id", 1);
        UploadCommentDataToServer(intent, uploadNotificationID, 100);
    }

    /**
     * Reports go out as bundles with status InProgress, CompletedSuccess or CompletedWithError;
     * the last two carry progress 100 and the error report uses CommentID "0". The incr argument
     * is not read.
     */
    private void UploadCommentDataToServer(final Intent intent, final int notificationId, int incr) {
        final String serverURL = intent.getStringExtra("apiUrl");

        final String tempMessageID = intent.getStringExtra("newMessageID");

        mResultReceiver = intent.getParcelableExtra("receiver");
        Users user = AppController.getInstance().getPrefManager().getUser();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setHeader("Authorization", user.getAPIKey());

        UploadMultippartEntity entity = new UploadMultippartEntity(new UploadMultippartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                // Percentage of bytes written so far; for example 250000 of 1000000 gives (0.25 *
                // 100) = 25. The comment id is not known until the server replies, so progress
                // reports carry "0".
                final int progress = (int) ((num / (float) totalUploadSize) * 100);
                Bundle resultData = new Bundle();
                resultData.putString("message", getString(R.string.UploadInProgress));
                resultData.putString("id", String.valueOf(notificationId));
                String commentID = "0";
                resultData.putString("CommentID", commentID);
                resultData.putString("TempCommentID", tempMessageID);
                resultData.putString("progress", String.valueOf(progress));
                resultData.putString("status", "InProgress");
                mResultReceiver.send(1, resultData);
            }
        });
        // Removes leftovers from an earlier job before the list is replaced; without this,
        // replacing the list would lose those paths and the files would stay on disk.
        DeleteTempFile();
        mDeleteFilePaths = new ArrayList<>();
        boolean isSuccess = false;
        try {
            String filePath = intent.getStringExtra("file_path");

            // With no path or an empty one, no file part is added and only the text fields are
            // sent.
            if(filePath!= null && filePath.isEmpty() == false){
                Date date = new Date();
                // Falls back to a folder in the external cache when the app's external pictures
                // folder is unavailable.
                File dirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if(dirPath == null){
                    dirPath = new File(getExternalCacheDir().getAbsolutePath() + "/Whoreact");
                }
                if(dirPath.exists() == false){
                    //noinspection ResultOfMethodCallIgnored
                    dirPath.mkdirs();
                }
                String newFileNamePrefix = "";
                newFileNamePrefix = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                // A timestamp followed by a random UUID keeps names unique even for two uploads in
                // the same second.
                newFileNamePrefix += UUID.randomUUID().toString();
                // A non-null result from the Uri lookup marks the path as a content Uri to be read
                // through the ContentResolver; otherwise the extension is taken from the path text
                // and the path is copied as a plain file.
                String ext = AppUtility.getFileExtension(getApplicationContext(), Uri.parse(filePath));
                boolean contentUri = false;
                if(ext == null){
                    ext = AppUtility.getUrlFileExtension(filePath);
                }else{
                    contentUri = true;
                }

                // The copy is named userId_timestampUUID.ext inside dirPath, so the original file
                // is never rewritten.
                String newFilePath = dirPath.getAbsolutePath() + "/" + user.getUserID() + "_" + newFileNamePrefix + "." + ext;

                File compFile= new File(newFilePath);
                InputStream inputStream = null;

                if(contentUri) {
                    inputStream = getContentResolver().openInputStream(Uri.parse(filePath));
                    if (inputStream != null) {
                        AppUtility.copyFileInputStreamToFile(inputStream, compFile);
                    }
                }else{
                    AppUtility.copyFileUsingStream(new File(filePath), compFile);
                }
                String fileType = intent.getStringExtra("file_type");
                // Type "1" is an image and "2" a video; any other type uploads the copy unchanged.
                if(fileType.equalsIgnoreCase("1")){
                    // A non-zero orientation makes the image be rotated while it is re-saved; PNG
                    // stays PNG and every other extension is saved as JPEG.
                    int orientation = AppUtility.GetImageImageOrientation(compFile.getAbsolutePath());
                    boolean isRotate = false;
                    if(orientation != 0)
                        isRotate = true;
                    if(ext.equalsIgnoreCase("png"))
                        compFile = AppUtility.saveBitmapToFile(compFile, isRotate, orientation, Bitmap.CompressFormat.PNG);
                    else
                        compFile = AppUtility.saveBitmapToFile(compFile, isRotate, orientation, Bitmap.CompressFormat.JPEG);
                }else if(fileType.equalsIgnoreCase("2")){
                    String filePath2 = compFile.getAbsolutePath();
                    ISize size = new SizeFromVideoFile(filePath2);
                    // Only videos larger than 854 by 480 on both sides are compressed; a 720x1280
                    // portrait clip fails the width test and is sent as copied.
                    if(size.width() > 854 && size.height() > 480){
                        int minSize = 854, maxSize = 480;
                        // For portrait video the two sizes are swapped, so 1080x1920 passes 480
                        // then 854 while 1920x1080 passes 854 then 480.
                        if(size.width() < size.height()){
                            minSize = 480;
                            maxSize = 854;
                        }
                        String newPath = SiliCompressor.with(getApplicationContext()).compressVideo(compFile.getPath(), dirPath.getAbsolutePath(),  minSize, maxSize, 1500000);
                        // The compressor's output is recorded for deletion, then copied over the
                        // working file so the upload path stays the same.
                        mDeleteFilePaths.add(newPath);
                        AppUtility.copyFileUsingStream(new File(newPath), compFile);
                    }
                }
                // The attachment is always sent under the single part name uploadedfile0.
                entity.addPart("uploadedfile" + 0, new FileBody(compFile));
                mDeleteFilePaths.add(compFile.getAbsolutePath());

            }
            // Models longer than 20 characters are cut to their first 19, so a 25-character model
            // name is sent as 19 characters.
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                final int maxLength = 20;
                if(model.length() > maxLength)
                    model = model.substring(0, maxLength-1);
            }

            String app_version = "";
            // If the package lookup fails, an empty version string is sent.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                app_version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // post_lat and post_lot come from the saved location and default to "0"; the latitude
            // and longitude fields below come from the intent instead.
            UserLocation userLocation = AppController.getInstance().getPrefManager().getLocation();
            String latitude = "0";
            String longitude = "0";
            if(userLocation!= null){
                latitude = String.valueOf(userLocation.getLatitude());
                longitude = String.valueOf(userLocation.getLongitude());
            }

            entity.addPart("user_id", new StringBody(intent.getStringExtra("user_id")));
            entity.addPart("message", new StringBody(intent.getStringExtra("message"), Charset.forName("UTF-8")));
            entity.addPart("comm_id", new StringBody(intent.getStringExtra("comm_id")));
            entity.addPart("parent_id", new StringBody(String.valueOf(0)));

            entity.addPart("date_create", new StringBody(AppUtility.ConvertDateToString(new Date())));
            entity.addPart("file_type", new StringBody(intent.getStringExtra("file_type")));
            entity.addPart("file_count", new StringBody(intent.getStringExtra("file_count")));
            entity.addPart("longitude", new StringBody(intent.getStringExtra("longitude")));
            entity.addPart("latitude", new StringBody(intent.getStringExtra("latitude")));

            entity.addPart("os_type", new StringBody("Android"));
            entity.addPart("model", new StringBody(model));
            entity.addPart("os_version", new StringBody(Build.VERSION.RELEASE));
            entity.addPart("app_version", new StringBody(app_version));
            entity.addPart("post_lat", new StringBody(latitude));
            entity.addPart("post_lot", new StringBody(longitude));
            // Read after every part is added, since later parts would change the length the
            // progress listener divides by.
            totalUploadSize = entity.getContentLength();
            httpPost.setEntity(entity);

            // Making server call
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity r_entity = response.getEntity();

            String responseString = EntityUtils.toString(r_entity);
            // The body is parsed before the status is checked, so a non-JSON reply throws and is
            // reported as an error even when the status is 201.
            JSONObject jsonObject = new JSONObject(responseString);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 201) {
                Bundle resultData = new Bundle();
                resultData.putString("message", getString(R.string.Uploadfinished));
                resultData.putString("id", String.valueOf(notificationId));
                // The server's id for the comment lets the caller replace its temporary id.
                final String commentID = jsonObject.getString("CommentID");
                resultData.putString("CommentID", commentID);
                resultData.putString("TempCommentID", tempMessageID);
                final int progress = 100;
                resultData.putString("progress", String.valueOf(progress));
                resultData.putString("status", "CompletedSuccess");
                mResultReceiver.send(1, resultData);

                String sender_id = intent.getStringExtra("user_id");
                // The post owner's id defaults to 0 when missing; the owner is notified only when
                // they are not the commenter, and the comparison parses user_id as an integer.
                Integer receiver_id = intent.getIntExtra("feed_user_id", 0);
                String message_content = getString(R.string.CommentedOnYourPost);
                String UserEndPoint = PUSH_NOTIFICATION_ENDPOINT;
                UserEndPoint = UserEndPoint.replace("_ID_", String.valueOf(receiver_id));

                if(receiver_id != Integer.parseInt(sender_id))
                    AppUtility.SendPushNotification(UserEndPoint, message_content, "Commented");

                // Each user the server lists gets a notification; the post owner, if listed, gets
                // the your-post wording instead of the generic one.
                JSONArray jsonArray = jsonObject.getJSONArray("Users");
                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    String userID = obj.getString("UserID");

                    message_content = getString(R.string.CommentedOnAPost);
                    if(String.valueOf(receiver_id).equalsIgnoreCase(userID)){
                        message_content = getString(R.string.CommentedOnYourPost);
                    }

                    UserEndPoint = PUSH_NOTIFICATION_ENDPOINT.replace("_ID_", String.valueOf(userID));

                    AppUtility.SendPushNotification(UserEndPoint, message_content, "Commented");
                }
            }
            // Deletes this job's copies and clears the list so onDestroy does not try again; on an
            // exception the list is kept for later cleanup.
            DeleteTempFile();
            mDeleteFilePaths = null;
            // Any status other than 201 falls through to the error report below.
            isSuccess = statusCode == 201;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Releases connections whether the request succeeded, failed or threw.
        httpClient.getConnectionManager().shutdown();
        // Covers non-201 replies and every exception caught above, so the caller always receives a
        // final report.
        if(isSuccess == false){
            Bundle resultData2 = new Bundle();
            resultData2.putString("message", getString(R.string.AnErrorOccurred));
            resultData2.putString("id", String.valueOf(notificationId));
            resultData2.putString("progress", String.valueOf(100));
            resultData2.putString("id", String.valueOf(notificationId));
            resultData2.putString("CommentID", "0");
            resultData2.putString("TempCommentID", tempMessageID);
            resultData2.putString("status", "CompletedWithError");
            mResultReceiver.send(1, resultData2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes any copies still listed, such as those left when a job threw before its own
        // cleanup.
        DeleteTempFile();
    }

    /**
     * Does nothing when the list is null, which is its state after a successful job.
     */
    private void DeleteTempFile(){
        if(mDeleteFilePaths!= null) {
            for (String DeleteFilePath : mDeleteFilePaths) {
                AppUtility.deleteImage(this, DeleteFilePath);
            }
        }
    }
}
