/*
 * Robolectric tests of signing in. Each test starts from a reset server and follows the launcher,
 * MainActivity, to LoginActivity when no user is stored. It types into the form and presses the
 * sign-in button through type, then waits on TestServer for the answer, which arrives
 * asynchronously. A correct sign-in must finish the login screen, start MainActivity and store the
 * user from the server's answer in the preference manager. Empty fields and a wrong password must
 * set field errors and store nothing.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fendato.whoreact.activity.LoginActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.model.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Runs before every test, so the seeded accounts answer with their initial data and the
        // launcher finds no user stored by an earlier test.
        TestServer.reset();
    }

    /** The launcher without a stored user opens the sign-in screen. */
    private LoginActivity openLogin() {
        // finishing in onCreate, it gets no further lifecycle calls
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // The launcher must both start LoginActivity and finish itself, and the login screen is
        // built from the very intent it started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // setup() drives create, start and resume, so the form's views exist and accept clicks.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click runs the form's checks at once; only a request that passes them answers later,
        // which is why callers wait afterwards.
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void signInStoresTheUserAndOpensTheWall() {
        LoginActivity login = openLogin();
        type(login, "alice@example.com", "alice123");

        // Only a successful sign-in finishes the screen, so polling for isFinishing waits for the
        // server's answer to be handled.
        TestServer.waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Users user = AppController.getInstance().getPrefManager().getUser();
        assertEquals(1, user.getUserID());
        assertEquals("Alice Smith", user.getName());
        // The expected key comes from logging in again with the same credentials, so this needs
        // the server to return the same key on each login.
        assertEquals(TestServer.login("alice@example.com", "alice123").optJSONObject("user").optString("APIKey"), user.getAPIKey());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsTheErrorAndStays() {
        LoginActivity login = openLogin();
        EditText email = login.findViewById(R.id.email), password = login.findViewById(R.id.password);

        type(login, "", "alice123");
        // Each press re-checks both fields: an empty email is reported on the email field, then
        // the empty password on its field while the email error is cleared.
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(email.getError()));
        type(login, "alice@example.com", "");
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(password.getError()));
        assertNull(email.getError());

        type(login, "alice@example.com", "wrong");
        // A wrong password passes the local checks and goes to the server, so its error appears
        // only after waiting.
        TestServer.waitUntil(() -> password.getError() != null);
        assertEquals("Login failed. Incorrect credentials", password.getError().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in leaves the preference manager without a user.
        assertNull(AppController.getInstance().getPrefManager().getUser());
    }
}
