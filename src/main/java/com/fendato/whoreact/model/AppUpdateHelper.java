/*
 * Decides from Firebase Remote Config values whether to tell a listener that an app update is
 * available, and passes it the remote download URL. Builder, reached through with, collects the
 * context and the listener; its check builds the helper and runs the check at once. check reads
 * only the values Remote Config already holds and starts no fetch. It compares version strings by
 * equality, not by order.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fendato.whoreact.AppController;

public class AppUpdateHelper {

    private OnUpdateCheckListener onUpdateCheckListener;
    private Context context;

    /**
     * Lookups use these exact strings, so the remote parameters must carry the same names. The
     * fields are public and not final, so any code can reassign them.
     */
    public static String KEY_UPDATE_ENABLE = "AndriodIsUpdate";
    public static String KEY_APP_VERSION = "AndriodAppVersion";
    public static String KEY_APP_URL = "AndriodAppUrl";
    public static String KEY_APP_UPDATE_REQUIRED = "AndriodAppUpdateRequired";

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public AppUpdateHelper(Context context, OnUpdateCheckListener onUpdateCheckListener) {
        this.context = context;
        this.onUpdateCheckListener = onUpdateCheckListener;
    }

    public void check() {

        /* Get Remote Version*/
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // When the enable flag is false, or unset and therefore false, the listener is never
        // called.
        if (remoteConfig.getBoolean(KEY_UPDATE_ENABLE)) {
            String currentVersion = remoteConfig.getString(KEY_APP_VERSION);
            String appVersion = getAppVersion(context);
            String appURL = remoteConfig.getString(KEY_APP_URL);
            boolean isUpdateRequired = remoteConfig.getBoolean(KEY_APP_UPDATE_REQUIRED);

            // A required update notifies the listener whatever the versions are.
            if (isUpdateRequired) {
                if (onUpdateCheckListener != null)
                    onUpdateCheckListener.onUpdateCheckListener(appURL);
            } else if (!TextUtils.equals(currentVersion, appVersion)) {
                // An optional update notifies only when the installed version differs from the
                // remote one and also from the version saved in preferences, so a version already
                // recorded there is not offered again.
                if (!TextUtils.equals(appVersion, AppController.getInstance().getPrefManager().geAppVersion())) {
                    if (onUpdateCheckListener != null)
                        onUpdateCheckListener.onUpdateCheckListener(appURL);
                }
            }
        }

    }

    /**
     * Get package version
     *
     * @param context context used to read the package info
     */
    public static String getAppVersion(Context context) {
        // Letters and hyphens are removed, so "1.2.3-beta" becomes "1.2.3". If the package is not
        // found, the result is the empty string.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionName = versionName.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public interface OnUpdateCheckListener {
        void onUpdateCheckListener(String urlApp);
    }

    public static class Builder {
        private OnUpdateCheckListener onUpdateCheckListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateCheck(OnUpdateCheckListener onUpdateCheckListener) {
            this.onUpdateCheckListener = onUpdateCheckListener;
            return this;
        }

        public AppUpdateHelper build() {
            return new AppUpdateHelper(context, onUpdateCheckListener);
        }

        /**
         * Builds and checks in one step, and returns the helper so the caller can reuse it.
         */
        public AppUpdateHelper check() {
            AppUpdateHelper appUpdateHelper = build();
            appUpdateHelper.check();
            return appUpdateHelper;
        }
    }
}
