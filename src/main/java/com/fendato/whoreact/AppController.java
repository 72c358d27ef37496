/*
 * Holds app-wide services that are reached through the static getInstance, which returns null
 * until onCreate has run. The Volley queue, the image loader and the preference manager are each
 * created on first use and then reused. The class also registers itself with the process
 * lifecycle. As a result, ON_START and ON_STOP for the app as a whole, not for one activity, mark
 * the signed-in user online or offline. On going to the background it also stores when that
 * happened.
 */
package com.fendato.whoreact;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.MyPreferenceManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

/**
 * The Application: one app-wide Volley queue (with its disk cache) and image loader, the shared
 * MyPreferenceManager, Firebase (Remote Config), and the user's online flag, which follows the process coming to the
 * foreground or going to the background (through AppController_LifecycleAdapter).
 */
public class AppController extends Application implements LifecycleObserver {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private MyPreferenceManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for any code run after this point.
        mInstance = this;
        // Remote Config holds the update prompt's keys (AppUpdateHelper); fetched values apply from the next check.
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // ProcessLifecycleOwner reports the whole process starting and stopping, which drives
        // onMoveToForeground and onMoveToBackground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // With the default sizeOf, LruCache counts entries, so at most 20 bitmaps stay in
            // memory whatever their size; the least recently used one is evicted first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onMoveToForeground() {
        // Only a signed-in user (ID above 0) who is not already flagged online triggers the server
        // update. Repeated ON_START events therefore send "1" only once.
        if (getPrefManager().getUser() != null && getPrefManager().getUser().getUserID() > 0 && !getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            getPrefManager().IsUserOnline(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onMoveToBackground() {
        // The server is told "0" only for a signed-in user.
        if (getPrefManager().getUser() != null && getPrefManager().getUser().getUserID() > 0) {
            AppUtility.UpdateUserOnline("0");
        }
        // The local flag is cleared and the background time is stored in every case, so the next
        // ON_START sends "1" again.
        getPrefManager().IsUserOnline(false);
        getPrefManager().storeAppGoBackgroundDate(AppUtility.ConvertDateToString(new Date()));
    }
}
