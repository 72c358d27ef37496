package com.fendato.whoreact;

import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
