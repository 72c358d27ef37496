/*
 * Robolectric tests of the app's settings, search and start-up screens against the stub server
 * that TestServer runs. setUp reloads the seed, stores Alice as the signed-in user and keeps Bob's
 * key so a test can act as Bob over plain HTTP. finish waits for Volley and Glide work to end. The
 * helpers reach screens the way taps would (openSettingsList, row), hand a push the server kept to
 * the FCM service, and set remote config defaults. Each test then checks what the screens show or
 * what the server now holds.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.ChangePassword;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.SearchActivity;
import com.fendato.whoreact.activity.SettingActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.model.MyFcmListenerService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsSearchTest {

    /**
     * Bob's APIKey from his login reply; http sends it as the Authorization header, so the server
     * takes the request as coming from Bob.
     */
    private String bobKey;

    @Before
    public void setUp() throws Exception {
        // Must come before signIn: the password test changes Alice's password, and only the
        // reloaded seed makes "alice123" valid again for the next test.
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
        bobKey = TestServer.login("bob@example.com", "bob123").getJSONObject("user").getString("APIKey");
    }

    /** Starts the settings list of a type as the app does, by tapping that row of the top-level list. */
    private ActivityController<SettingActivity> openSettingsList(int rowName) {
        // Settings rows are reached as the app reaches them: the top-level list is a
        // SettingActivity whose "Type" extra is the "setting" string.
        Intent top = new Intent(AppController.getInstance(), SettingActivity.class);
        top.putExtra("Type", AppController.getInstance().getString(R.string.setting));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, top).setup().get();
        row(settings, settings.getString(rowName)).performClick();
        // Robolectric records started activities instead of opening them, so the recorded intent
        // is built into the next screen by hand.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // Returns the controller rather than the activity so a caller can call get() again after
        // the list rebuilds itself.
        return Robolectric.buildActivity(SettingActivity.class, next).setup();
    }

    private static View row(Activity activity, String name) {
        // Only the RecyclerView's attached children are searched, so a row beyond those laid out
        // is not found and the error lists every text shown.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A row matches only when one of its TextViews shows exactly that name, not a part of
            // it.
            if (TestServer.texts(child).contains(name)) return child;
        }
        throw new AssertionError("no row " + name + " in " + TestServer.texts(list));
    }

    /** Bob thanks Alice over the server's push path; the push the server kept reaches the app's FCM service. */
    private int deliverThanksPush() throws Exception {
        // pushes(1) returns what the server kept for user 1 since the last call, so each call sees
        // only this message and exactly one is expected.
        TestServer.http("POST", "users/1/message", "user_id=2&message=" + TestServer.enc("thanks") + "&notification_type=Thank", bobKey);
        JSONArray pushes = TestServer.pushes(1).getJSONArray("pushes");
        assertEquals(1, pushes.length());
        JSONObject push = pushes.getJSONObject(0);
        // Every key of the kept push becomes a string entry of the data map, as in a Firebase data
        // message.
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> it = push.keys(); it.hasNext(); ) {
            String k = it.next();
            data.put(k, push.getString(k));
        }
        // onMessageReceived is called directly on a created service, so whether a notification
        // appears depends only on the app's handling.
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("whoreact@fcm.googleapis.com").setData(data).build());
        NotificationManager nm = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification count is read before cancelAll, which empties the tray so the next call
        // counts only its own push.
        int n = shadowOf(nm).getAllNotifications().size();
        nm.cancelAll();
        return n;
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void notificationSwitchOffHidesThatPushTypeAndOnShowsItAgain() throws Exception {
        SettingActivity notifications = openSettingsList(R.string.Notifications).get();
        // The Thanks switch starts checked; the first click turns it off, so the push reaches the
        // service but shows nothing (0), and the second click turns it back on (1).
        Switch thanks = row(notifications, notifications.getString(R.string.Thanks)).findViewById(R.id.switch1);
        assertTrue(thanks.isChecked());

        thanks.performClick();
        assertEquals(0, deliverThanksPush());

        thanks.performClick();
        assertEquals(1, deliverThanksPush());
    }

    /** Settings > Language > that row, then the main screen as it opens next: its menu items and its filter bar. */
    private List<String> mainAfterChoosing(int languageName) {
        ActivityController<SettingActivity> languages = openSettingsList(R.string.Language);
        String name = languages.get().getString(languageName);
        // The language switch must start unchecked, so choosing the language is a real change.
        Switch language = row(languages.get(), name).findViewById(R.id.switch1);
        assertFalse(language.isChecked());
        language.performClick();
        // Runs the main looper so the queued rebuild of the list happens before the row is looked
        // up again.
        shadowOf(Looper.getMainLooper()).idle();
        // the language list is rebuilt in the language chosen, which it shows checked
        assertTrue(((Switch) row(languages.get(), name).findViewById(R.id.switch1)).isChecked());

        // A new MainActivity is built after the choice, so it loads its texts in the stored
        // language.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ViewPager pager = main.findViewById(R.id.viewpager);
        Fragment wall = ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        // The wall fragment's view may not exist yet right after setup, so the test waits until
        // the filter button is in it.
        TestServer.waitUntil(() -> wall.getView() != null && wall.getView().findViewById(R.id.btnFilterByCategory) != null);
        // Returns three texts in a fixed order: the messages menu title, the journal menu title,
        // then the filter button's text.
        return Arrays.asList(menu.findItem(R.id.action_messages).getTitle().toString(), menu.findItem(R.id.action_journal).getTitle().toString(),
                ((TextView) wall.getView().findViewById(R.id.btnFilterByCategory)).getText().toString());
    }

    @Test
    public void chosenLanguageIsStoredAndTheMainScreenOpenedAfterwardsShowsIt() {
        assertEquals(Arrays.asList("Mensajes", "Diario", "Filtrar por categoría"), mainAfterChoosing(R.string.LanguageSpanish));
        // The choice is kept as the code "es" in the preference manager.
        assertEquals("es", AppController.getInstance().getPrefManager().getLanguage());
    }

    /** Hmong's three-letter code finds its texts in the BCP 47 form of the folder (values-b+hmn). */
    @Test
    public void threeLetterLanguageCodeShowsItsTexts() {
        // Same three texts as the Spanish test, in the same order.
        assertEquals(Arrays.asList("Cov lus", "Phau ntawv sau txhua hnub", "Lim raws pawg"), mainAfterChoosing(R.string.LanguageHmong));
    }

    @Test
    public void changedPasswordIsTheOneSignInTakesAndAnEmptyFieldIsRefused() throws Exception {
        Intent top = new Intent(AppController.getInstance(), SettingActivity.class);
        top.putExtra("Type", AppController.getInstance().getString(R.string.setting));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, top).setup().get();
        // The password row opens ChangePassword rather than another SettingActivity, so
        // openSettingsList does not fit here.
        row(settings, settings.getString(R.string.changepassword)).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, next).setup().get();

        EditText oldPassword = screen.findViewById(R.id.editTextOldPassword);
        EditText newPassword = screen.findViewById(R.id.editTextNewPassword);
        oldPassword.setText("alice123");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        // An empty new password is refused on the screen: getError is a CharSequence, so
        // String.valueOf makes it comparable to the resource string.
        assertEquals(screen.getString(R.string.error_field_required), String.valueOf(newPassword.getError()));

        oldPassword.setText("wrong");
        newPassword.setText("n3wSecret");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        // A wrong old password shows the server's message as a toast and leaves the screen open;
        // the login over HTTP then shows the server still takes the old password.
        TestServer.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(TestServer.login("alice@example.com", "alice123").getBoolean("error"));

        oldPassword.setText("alice123");
        screen.findViewById(R.id.buttonChangePassword).performClick();
        // Success finishes the screen; after that the new password signs in and the old one gets
        // an error reply.
        TestServer.waitUntil(screen::isFinishing);
        assertFalse(TestServer.login("alice@example.com", "n3wSecret").getBoolean("error"));
        assertTrue(TestServer.login("alice@example.com", "alice123").getBoolean("error"));
    }

    @Test
    public void searchListsOnlyMatchingPostsAndPeople() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(AppController.getInstance(), SearchActivity.class)).setup().get();
        ViewPager pager = search.findViewById(R.id.viewpager);
        ViewPagerAdapter tabs = (ViewPagerAdapter) pager.getAdapter();
        EditText text = search.findViewById(R.id.editTextSearch);

        text.setText("street");
        search.findViewById(R.id.imgSearch).performClick();
        // The posts tab is page 0; both seeded posts that contain "street" must be listed, and no
        // others.
        RecyclerView posts = tabs.getItem(0).getView().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> posts.getAdapter().getItemCount() > 0);
        assertEquals(2, posts.getAdapter().getItemCount());
        List<String> shown = TestServer.texts(posts);
        assertTrue(shown.toString(), shown.contains("Water main break on 16th street, avoid the area")
                && shown.contains("Street fair this Saturday on Valencia street"));

        text.setText("Smith");
        search.findViewById(R.id.imgSearch).performClick();
        // Switches to page 1 before reading the people list; the test then waits for its adapter
        // and exactly one result.
        pager.setCurrentItem(1);
        RecyclerView people = tabs.getItem(1).getView().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        // Runs the main looper so the rows are bound before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Carol Smith"), TestServer.texts(people));
    }

    private static void remoteConfig(Object... keysAndValues) {
        Map<String, Object> defaults = new HashMap<>();
        // Arguments come in key, value pairs; an odd count throws when keysAndValues[i + 1] is
        // read.
        for (int i = 0; i < keysAndValues.length; i += 2) defaults.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // The values are set as defaults rather than fetched, and the test waits for the task and
        // requires success before any screen reads them.
        Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        TestServer.waitUntil(set::isComplete);
        assertTrue(set.isSuccessful());
    }

    private static DialogFragment updateOffer(MainActivity main) {
        // Runs the main looper so a dialog added by a fragment transaction is committed; the
        // method returns null when no offer was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_update");
    }

    @Test
    public void updateCheckAtStartOffersTheStoreUrlOnlyWhenTheConfigSaysSo() {
        // With AndriodIsUpdate true the offer appears, and its positive button opens ACTION_VIEW
        // on AndriodAppUrl.
        remoteConfig("AndriodIsUpdate", true, "AndriodAppVersion", "9.0.0", "AndriodAppUrl", "market://details?id=com.fendato.whoreact", "AndriodAppUpdateRequired", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment offer = updateOffer(main);
        assertNotNull(offer);
        ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fendato.whoreact", store.getDataString());

        // With AndriodIsUpdate false no offer is shown, even though AndriodAppUpdateRequired is
        // true.
        remoteConfig("AndriodIsUpdate", false, "AndriodAppVersion", "9.0.0", "AndriodAppUrl", "market://details?id=com.fendato.whoreact", "AndriodAppUpdateRequired", true);
        assertNull(updateOffer(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
