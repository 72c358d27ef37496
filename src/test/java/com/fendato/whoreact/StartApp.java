package com.fendato.whoreact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendato.whoreact.activity.LoginActivity;
import com.fendato.whoreact.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README, "Start"): the stub server from stubs/server/seed.json, then the launcher activity; with
 * -Demail=... -Dpassword=... it signs in on the sign-in screen. Prints the texts on the screen it reaches and saves a
 * picture of it to target/start-screen.png. Not a test: surefire's default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void start() throws Exception {
        TestServer.reset();
        System.out.println("Stub server: " + System.getProperty("whoreact.server"));

        // the launcher: without a stored user it opens the sign-in screen and finishes
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        String email = System.getProperty("email", ""), password = System.getProperty("password", "");
        if (!email.isEmpty() || !password.isEmpty()) {
            LoginActivity login = (LoginActivity) screen;
            ((EditText) login.findViewById(R.id.email)).setText(email);
            ((EditText) login.findViewById(R.id.password)).setText(password);
            login.findViewById(R.id.email_sign_in_button).performClick();
            TextView passwordView = login.findViewById(R.id.password);
            TestServer.waitUntil(() -> login.isFinishing() || passwordView.getError() != null
                    || ((TextView) login.findViewById(R.id.email)).getError() != null);
            if (login.isFinishing()) {
                screen = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
                View wall = screen.findViewById(R.id.viewpager);
                TestServer.waitUntil(() -> {
                    SwipeRefreshLayout page = wall.findViewById(R.id.swipe_refresh_layout);
                    RecyclerView list = wall.findViewById(R.id.recycler_view);
                    return !page.isRefreshing() && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
                });
            }
        }
        // pictures arrive a moment after the texts
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : onScreen(root)) System.out.println("  " + text);

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** The texts of the shown views that lie on the screen (other wall tabs are laid out beside it), and field errors. */
    private static List<String> onScreen(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return out;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // as drawn: capitals on buttons, dots for a password
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown.length() > 0) out.add(shown.toString());
            else if (text.getHint() != null) out.add("[" + text.getHint() + "]");
            if (text.getError() != null) out.add("(" + text.getError() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(onScreen(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
