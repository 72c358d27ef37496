/*
 * Builds and posts status-bar notifications and plays the default notification sound, using one
 * Context given at construction or taken from AppController. showNotificationMessage tries to
 * fetch a picture first. With a bitmap it posts a big-picture notification under
 * Config.NOTIFICATION_ID_BIG_IMAGE, otherwise a big-text one under Config.NOTIFICATION_ID. On
 * Android O and later it registers the channel before each post. isAppIsInBackground is a separate
 * static check on whether a foreground process lists this package.
 */
package com.fendato.whoreact.model;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;

import java.util.Date;
import java.util.List;

/**
 * Shows push messages in the notification bar and plays the notification sound.
 */
public class NotificationUtils {

    /**
     * The builder and the channel share this id. On O and later a notification posted to a channel
     * that does not exist is not shown, which is why the channel is created below.
     */
    private static final String CHANNEL_ID = "com.fendato.whoreact.notification";
    private final Context mContext;

    /**
     * With no argument it uses the AppController instance, so the notification and its
     * PendingIntent are built from that context.
     */
    public NotificationUtils() {
        this(AppController.getInstance());
    }

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Shows the message; when imageUrl names a picture that can be downloaded, it is shown in
     * big-picture style. Called off the main thread (the download blocks).
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp, Intent intent, String imageUrl) {
        // An empty or null message posts nothing, even when a title or an image URL is given.
        if (TextUtils.isEmpty(message))
            return;

        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the extras
        // of the PendingIntent left by the previous one. From API 23, FLAG_IMMUTABLE stops whoever
        // fires the intent from changing it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setSound and setPriority matter only below Android O; from O the channel's settings
        // apply. setWhen uses the parsed timeStamp.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setWhen(getTimeMilliSec(timeStamp))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Bitmap bitmap = null;
        // Only strings that match Patterns.WEB_URL are fetched; anything else falls through to the
        // big-text style with no network call.
        if (!TextUtils.isEmpty(imageUrl) && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            // When this returns null, the big-text branch below is used just as if no URL had been
            // given.
            bitmap = AppUtility.GetBitmapFromURL(imageUrl);
        }

        int notificationId;
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);
            // Because the ids are fixed, a newer picture notification replaces the older picture
            // one and a newer text notification replaces the older text one, but one of each kind
            // can show side by side.
            notificationId = Config.NOTIFICATION_ID_BIG_IMAGE;
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationId = Config.NOTIFICATION_ID;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance or sound, so
            // doing it on every post only makes sure the channel exists before notify.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "WhoReact", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Plays the default notification sound.
     */
    public void playNotificationSound() {
        // Any failure while getting or playing the ringtone is printed and swallowed, so no
        // exception reaches the caller.
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            if (r != null) {
                r.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True unless one of this app's processes runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When this returns null the loop is skipped and the app is reported as in the background.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // A process counts only at IMPORTANCE_FOREGROUND and only if its pkgList names
                // this package. For example, a process at IMPORTANCE_FOREGROUND_SERVICE does not
                // count.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.pkgList != null) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            // The loop does not break, but the flag only ever changes from true to
                            // false, so later matches leave the result unchanged.
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    private static long getTimeMilliSec(String timeStamp) {
        Date date = AppUtility.getDateTime(timeStamp);
        // If AppUtility gives no date for the timestamp, the current time is used, so the
        // notification shows as posted now.
        return date != null ? date.getTime() : System.currentTimeMillis();
    }
}
