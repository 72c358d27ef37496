package com.fendato.whoreact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.UploadImageJobIntentService;
import com.fendato.whoreact.model.UploadVideoJobIntentService;
import com.fendato.whoreact.model.Users;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import whoreact.stub.StubServer;

/**
 * Test support: one stub server per test JVM (its address in the whoreact.server setting, which Config reads), reset to
 * the seed before each test, plain HTTP to look at what it holds, and waiting for Volley's answers on the main looper.
 */
public final class TestServer {

    /** The app's Volley queue of the test under way (each test has its own AppController; a queue's threads live on). */
    private static RequestQueue currentQueue;
    /** The requests of this test's queue not yet finished. */
    private static AtomicInteger requests = new AtomicInteger();

    private TestServer() {
    }

    /** Starts the stub server once and points the app (Config and the two outside services) at it; returns its base. */
    public static synchronized String start() {
        if (System.getProperty("whoreact.server") == null) {
            try {
                StubServer server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
                String base = server.baseUrl();
                String origin = base.substring(0, base.indexOf("/RestAPI/"));
                System.setProperty("whoreact.geocode", origin + "/geocode/json");
                System.setProperty("whoreact.news", origin + "/news/articles");
                System.setProperty("whoreact.server", base);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty("whoreact.server");
    }

    /**
     * Starts the server if needed, ends what the test before left running, reloads the seed, drops upload work left
     * from an earlier test, and clears what the app and its libraries keep in static fields from one test to the next
     * (the test JVM reuses the classes, a device would start a new process).
     */
    public static String reset() {
        String base = start();
        stopEarlierQueues();
        http("POST", "stub/reset", "", null);
        QueuedWork.clear();
        try {
            // the file roots that FileProvider keeps from an earlier test's (other) temporary folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // the receivers that earlier tests' screens registered (they were never paused)
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // the snackbar an earlier test showed, still the current one (its time-out went with that test's looper):
            // a new one would wait as the next, held only weakly, and a garbage collection meanwhile drops it
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            // ProcessLifecycleOwner counts the screens started since the process began (earlier tests' screens were
            // never stopped) and keeps every earlier test's application as an observer: it starts anew with this one
            Object process = ProcessLifecycleOwner.get();
            for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
                Field f = ProcessLifecycleOwner.class.getDeclaredField(counter);
                f.setAccessible(true);
                f.setInt(process, 0);
            }
            for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
                Field f = ProcessLifecycleOwner.class.getDeclaredField(sent);
                f.setAccessible(true);
                f.setBoolean(process, true);
            }
            LifecycleRegistry registry = new LifecycleRegistry(ProcessLifecycleOwner.get());
            registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            registry.addObserver(AppController.getInstance());
            Field registryField = ProcessLifecycleOwner.class.getDeclaredField("mRegistry");
            registryField.setAccessible(true);
            registryField.set(process, registry);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Global.setCurrentActivityName(null);
        Global.setCurrentOpenChatRoomID(null);
        Global.setUserClans(null);
        Global.setBitmap(null);
        Global.setEditProfile(false);
        Global.IsAudioOn = false;
        Global.MessageUsers = null;
        Global.staticFriendFamilyOption = new ArrayList<>();
        AppUtility.UploadPushNotificationId = 0;
        Config.appendNotificationMessages = false;
        UploadImageJobIntentService.notificationManager = null;
        UploadImageJobIntentService.notification = null;
        UploadVideoJobIntentService.notificationManager = null;
        UploadVideoJobIntentService.notification = null;
        return base;
    }

    /**
     * Cancels the requests that the test before left in its app's Volley queue (their answers would reach that test's
     * screens while this one runs) and ends the threads of every earlier test's queue (also of a test that ran in
     * another Robolectric sandbox), each after the request under way, so that none reaches the server after the seed is
     * reloaded. Then counts this test's requests until they finish.
     */
    private static void stopEarlierQueues() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        if (queue == currentQueue) return;
        if (currentQueue != null) currentQueue.cancelAll(request -> true);
        currentQueue = queue;
        try {
            Field dispatchers = RequestQueue.class.getDeclaredField("mDispatchers");
            dispatchers.setAccessible(true);
            List<Thread> own = new ArrayList<>(Arrays.asList((Thread[]) dispatchers.get(queue)));
            Field cache = RequestQueue.class.getDeclaredField("mCacheDispatcher");
            cache.setAccessible(true);
            own.add((Thread) cache.get(queue));
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!own.contains(t) && t.getClass().getName().matches("com\\.android\\.volley\\.(Network|Cache)Dispatcher")) {
                    t.getClass().getMethod("quit").invoke(t);
                    t.join(15000);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        AtomicInteger count = new AtomicInteger();
        requests = count;
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) count.incrementAndGet();
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) count.decrementAndGet();
        });
    }

    /**
     * Ends the test's background work while its application still stands: cancels the Volley requests left and runs the
     * main looper until they and Glide's picture loads are done (an answer that came later would reach the screens of
     * this test during the next test's start, when there is no application).
     */
    public static void finish() {
        if (currentQueue != null) currentQueue.cancelAll(request -> true);
        waitUntil(() -> requests.get() == 0 && glideLoads() == 0);
    }

    private static int glideLoads() {
        try {
            Field instance = Glide.class.getDeclaredField("glide");
            instance.setAccessible(true);
            Object glide = instance.get(null);
            if (glide == null) return 0;
            Field engine = Glide.class.getDeclaredField("engine");
            engine.setAccessible(true);
            Field jobs = Engine.class.getDeclaredField("jobs");
            jobs.setAccessible(true);
            return ((Map<?, ?>) jobs.get(engine.get(glide))).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in over plain HTTP and stores the user as LoginActivity does after a sign-in. */
    public static Users signIn(String email, String password) {
        try {
            Users user = AppUtility.ParseUser(login(email, password), new Users(), null);
            AppController.getInstance().getPrefManager().storeUser(user);
            return user;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The login reply of a user ({"error":false,"user":{... "APIKey" ...}}), to act as that user over HTTP. */
    public static JSONObject login(String email, String password) {
        try {
            return new JSONObject(http("POST", "login", "email=" + enc(email) + "&password=" + enc(password), null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push messages the stub server kept for a user since the last call ({"pushes":[...]}). */
    public static JSONObject pushes(int userId) {
        try {
            return new JSONObject(http("GET", "stub/pushes/" + userId, null, null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A kept push (one of {@link #pushes}) as the message Firebase hands the app's push service. */
    public static RemoteMessage message(JSONObject push) throws JSONException {
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> k = push.keys(); k.hasNext(); ) {
            String key = k.next();
            data.put(key, push.getString(key));
        }
        return new RemoteMessage.Builder("x").setData(data).build();
    }

    /** Every text shown by the TextViews under a view (shown ones only), to check what a screen displays. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** A request to the stub server, relative to its base; the answer's body. */
    public static String http(String method, String path, String form, String apiKey) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            c.setRequestMethod(method);
            if (apiKey != null) c.setRequestProperty("Authorization", apiKey);
            if (form != null && method.equals("POST")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) in.transferTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Runs the main looper until every request that the app gave its Volley queue is answered (and the answer used). */
    public static void waitForRequests() {
        waitUntil(() -> requests.get() == 0);
    }

    /** A condition to wait for; it may read the server (a failure to read is a test error). */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (Volley delivers its answers there), or fails after 15 s. */
    public static void waitUntil(Check condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.holds()) return;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Clicks the item with that id of the popup menu shown last (a row's overflow or long-press menu). */
    public static void clickPopupItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = popupList(shadowOf(AppController.getInstance()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    private static ListView popupList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = popupList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
