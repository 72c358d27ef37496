package com.fendato.whoreact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.model.Users;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void requestThroughTheAppQueueReachesTheServerAndAnswersTheCaller() {
        TestServer.reset();
        final AtomicReference<String> answer = new AtomicReference<>();
        StringRequest request = new StringRequest(Request.Method.POST, Config.APP_NATIONALITY,
                answer::set, error -> answer.set("error " + error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", "0");
                params.put("page_size", "100");
                params.put("search", "Hmong");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "test");
        TestServer.waitUntil(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().contains("\"Nationalities\"") && answer.get().contains("Hmong"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lastScreenToTheBackgroundSetsTheUserOfflineAndComingBackOnline() throws Exception {
        TestServer.reset();
        // a device starts the manifest's content providers with the process (lifecycle-process's among them); Robolectric does not
        AppController app = AppController.getInstance();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Users alice = TestServer.signIn("alice@example.com", "alice123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.Check online = () -> new JSONObject(TestServer.http("GET", "User/1", null, alice.getAPIKey())).getJSONObject("user").getBoolean("IsOnline");
        TestServer.waitUntil(online);

        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process counts as gone after 700 ms
        TestServer.waitUntil(() -> !online.holds());

        main.restart().start().resume();
        TestServer.waitUntil(online);
    }
}
