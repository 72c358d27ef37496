/*
 * Drives the app's profile screens under Robolectric against TestServer, then checks what they
 * show or what the server holds afterwards. Each test builds an activity with
 * Robolectric.buildActivity, clicks its views or toolbar menu, and either reads the views or asks
 * the server directly through TestServer.http with the signed-in user's API key. Results between
 * activities are moved by hand: a test takes the intent started for result, builds the target
 * activity from that very intent, and passes its result code and intent back through
 * receiveResult. Server answers arrive asynchronously, so checks poll with TestServer.waitUntil or
 * drain requests with TestServer.waitForRequests. Helpers open a profile and wait for its list,
 * pick popup and dialog items, tap list rows, read the slideshow's URLs, and post multipart
 * uploads as another account.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.EditProfileActivity;
import com.fendato.whoreact.activity.JournalActivity;
import com.fendato.whoreact.activity.NationalityActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.UpdateUserMissingInfoActivity;
import com.fendato.whoreact.activity.UserPhotoActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.model.CustomGallery;
import com.fendato.whoreact.model.Users;
import com.google.gson.Gson;

import com.android.volley.RequestQueue;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Profiles: viewing one, acting on another user's, editing one's own, missing info, photo grids. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * User from setUp's sign-in; its API key authorizes the direct server calls, and the object
     * itself goes in the User extra for the chat-room files screen.
     */
    private Users alice;

    /**
     * The reset comes before the sign-in, so the Users kept in the field comes from this test's
     * own sign-in.
     */
    @Before
    public void setUp() {
        TestServer.reset();
        alice = TestServer.signIn("alice@example.com", "alice123");
    }

    /**
     * JUnit runs this after every test, including failing ones.
     */
    @After
    public void finish() {
        TestServer.finish();
    }

    /**
     * Position 0 of the profile list is a header row and later positions are posts; the expected
     * post order comes from the server's own answer rather than from fixed text.
     */
    @Test
    public void profilesShowNameCountsHeaderAndTheUsersPostsNewestFirst() throws Exception {
        // Another user's profile, opened as the feed, people lists, comments and notifications do
        UserProfileActivity bob = open(2, "Bob Jones");
        RecyclerView list = bob.findViewById(R.id.recycler_view);
        assertEquals("Bob Jones", bob.getTitle().toString());
        // TestServer.texts collects the header row's visible texts, so containsAll passes whatever
        // their order.
        List<String> header = TestServer.texts(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(header.toString(), header.containsAll(List.of("Bob Jones", "Follow", "Add friend", "About", "Files")));
        // Both counts are read from the header's views; the expected values depend on the server's
        // data for user 2.
        assertEquals("2", text(list, R.id.textViewThanksAnswer));
        assertEquals("1", text(list, R.id.textViewCommentsAnswer));
        // Asks for the first page (index=0) of user 2's feeds with the signed-in user's key; each
        // Message, in the order returned, is what the rows must show.
        JSONArray feeds = new JSONObject(TestServer.http("POST", "Feeds/User/2", "index=0", alice.getAPIKey())).getJSONArray("feeds");
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        for (int i = 0; i < feeds.length(); i++) expected.add(feeds.getJSONObject(i).getString("Message"));
        // Starts at 1 to skip the header; each row is scrolled to and the main looper idled so its
        // view holder is bound before its text is read.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtMessage)).getText().toString());
        }
        // Keeps the order check from passing trivially: it needs at least two feeds, with the
        // first FeedID larger than the second. FeedIDs 7 then 3 pass; a single feed fails.
        assertTrue(expected.size() > 1 && feeds.getJSONObject(0).getInt("FeedID") > feeds.getJSONObject(1).getInt("FeedID"));
        // Each fetched feed must have exactly one row, no more and no fewer.
        assertEquals(expected.size(), shown.size());
        for (int i = 0; i < shown.size(); i++) assertTrue(shown.toString(), expected.get(i).startsWith(shown.get(i)));   // links are cut from the text
        // On another user's profile the toolbar shows Report and Block and hides Edit.
        Menu menu = ((Toolbar) bob.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.Report).isVisible() && menu.findItem(R.id.Block).isVisible() && !menu.findItem(R.id.Edit).isVisible());

        // One's own profile (the main menu's "My profile"): edit instead of follow, report and block
        UserProfileActivity own = open(1, "Alice Smith");
        // Position 0 of the own profile is read as soon as open returns, which is safe because
        // open waits until that holder exists.
        RecyclerView ownList = own.findViewById(R.id.recycler_view);
        List<String> ownHeader = TestServer.texts(ownList.findViewHolderForAdapterPosition(0).itemView);
        // The header of one's own profile also shows the description and job lines.
        assertTrue(ownHeader.toString(), ownHeader.containsAll(List.of("Alice Smith", "Nurse and gardener", "Nurse at City Hospital")));
        assertFalse(ownHeader.contains("Follow"));
        menu = ((Toolbar) own.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.Edit).isVisible() && !menu.findItem(R.id.Report).isVisible() && !menu.findItem(R.id.Block).isVisible());
    }

    /**
     * Follow, then a friend request, then a family request are sent to user 4, and each is checked
     * on the server's user record and in user 4's pushes.
     */
    @Test
    public void followAndFriendAndFamilyRequestsFromAnotherProfileReachTheServer() throws Exception {
        UserProfileActivity dave = open(4, "Dave Brown");
        View header = ((RecyclerView) dave.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        header.findViewById(R.id.textViewFollowing).performClick();
        // The label switches to Unfollow once the follow click has been handled.
        assertEquals("Unfollow", ((TextView) header.findViewById(R.id.textViewFollowing)).getText().toString());

        // The same button opens a popup whose first item changes: "Add friend" before any request,
        // "Add family" after one. Each choice then opens a list dialog, whose first entry is
        // picked.
        header.findViewById(R.id.textViewAddFriendFamily).performClick();
        assertEquals("Add friend", popupItem(0));
        pickInDialog(0);   // Friends
        header.findViewById(R.id.textViewAddFriendFamily).performClick();
        assertEquals("Add family", popupItem(0));
        pickInDialog(0);   // My family

        // Waits on FamilyCount, set by the last request sent; Following and FriendCount are then
        // read from the same fresh record.
        TestServer.waitUntil(() -> TestServer.http("GET", "User/4", null, alice.getAPIKey()).contains("\"FamilyCount\":1"));
        JSONObject seen = new JSONObject(TestServer.http("GET", "User/4", null, alice.getAPIKey())).getJSONObject("user");
        assertEquals(1, seen.getInt("Following"));
        assertEquals(1, seen.getInt("FriendCount"));
        // Each poll's result is appended rather than replacing the last, so FriendRequested is
        // still found even if it came back in an earlier poll than FamilyRequested.
        StringBuilder pushes = new StringBuilder();
        TestServer.waitUntil(() -> pushes.append(TestServer.pushes(4)).indexOf("FamilyRequested") >= 0);
        assertTrue(pushes.toString(), pushes.indexOf("FriendRequested") >= 0);
    }

    @Test
    public void reportAndBlockFromAnotherProfileReachTheServer() {
        UserProfileActivity dave = open(4, "Dave Brown");
        // The menu click only opens a popup; idling the looper lets it show before its spam row is
        // tapped.
        shadowOf(dave).clickMenuItem(R.id.Report);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linearLayoutSpam).performClick();
        // The report is checked from a second account, which signs in here to read page 1 of
        // People/Reviews.
        String frank = TestServer.login("frank@example.com", "frank123").optJSONObject("user").optString("APIKey");
        TestServer.waitUntil(() -> TestServer.http("POST", "People/Reviews", "page=1", frank).contains("Dave"));

        shadowOf(dave).clickMenuItem(R.id.Block);
        shadowOf(Looper.getMainLooper()).idle();
        // Block asks for confirmation first; the dialog's message must name the user being
        // blocked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Block Dave?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the signed-in user's block list until the blocked user is in it.
        TestServer.waitUntil(() -> TestServer.http("POST", "GetBlockUsers", "", alice.getAPIKey()).contains("Dave"));
    }

    /**
     * Covers the edit round trip: editor fields, a gallery picture, an ethnicity pick, saving, and
     * the profile reopening with the new values.
     */
    @Test
    public void editedProfileWithPictureAndEthnicityShowsAfterItReopens() throws Exception {
        UserProfileActivity profile = open(1, "Alice Smith");
        shadowOf(profile).clickMenuItem(R.id.Edit);
        // Edit starts the editor for result with request code 100, and the editor is built from
        // that same intent.
        IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(100, edit.requestCode);
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.editTextFirstName)).setText("Alicia");
        ((EditText) editor.findViewById(R.id.editTextDescription)).setText("Gardener at heart");

        // The image button starts a picker for result; the test answers it directly, not by
        // opening the picker.
        editor.findViewById(R.id.buttonProfileImage).performClick();
        IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        // A temp file whose few bytes include the text PNG, which the served copy is checked for
        // below.
        File picture = File.createTempFile("face", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        CustomGallery picked = new CustomGallery();
        picked.sdcardPath = picture.getPath();
        // RESULT_OK with a CustomGallery serialized by Gson into the single_path extra, holding
        // the temp file's path in sdcardPath.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("single_path", new Gson().toJson(picked)));

        // The ethnicity comes from NationalityActivity; the search box narrows its list
        editor.findViewById(R.id.buttonEthnicity).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        NationalityActivity nationalities = Robolectric.buildActivity(NationalityActivity.class, pick.intent).setup().get();
        RecyclerView choices = nationalities.findViewById(R.id.recycler_view);
        ((EditText) nationalities.findViewById(R.id.editTextSearch)).setText("Hm");
        TestServer.waitUntil(() -> choices.getAdapter().getItemCount() == 1);
        tapFirst(choices);
        // NationalityActivity's own result code and intent are forwarded to the editor, as the
        // platform would do.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(nationalities).getResultCode(), shadowOf(nationalities).getResultIntent());
        assertEquals("Hmong", ((TextView) editor.findViewById(R.id.textViewEthnicityAnswer)).getText().toString());

        // Saving finishes the editor; after that the user stored by the pref manager must carry
        // the new name and ethnicity.
        shadowOf(editor).clickMenuItem(R.id.Save);
        TestServer.waitUntil(editor::isFinishing);
        Users stored = AppController.getInstance().getPrefManager().getUser();
        assertEquals("Alicia", stored.getFirstName());
        assertEquals("Hmong", stored.getNationalityName());
        // The uploaded picture must sit under user 1's folder of the image URL, such as
        // APP_SERVER_IMAGE_URL + "1/" followed by a file name.
        assertTrue(stored.getProfileImage(), stored.getProfileImage().startsWith(Config.APP_SERVER_IMAGE_URL + "1/"));
        // Cuts TestServer.start()'s base address off the image URL to get a path for
        // TestServer.http, then checks the served bytes include PNG.
        assertTrue(TestServer.http("GET", stored.getProfileImage().substring(TestServer.start().length()), null, null).contains("PNG"));

        // Passing the editor's result back makes the profile finish and start a new copy of
        // itself; that started intent is built into a new activity.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(profile.isFinishing());
        Intent reopened = shadowOf(profile).getNextStartedActivity();
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class, reopened).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_view);
        // The description is waited for, since the reopened list fills in only after the server
        // answers.
        TestServer.waitUntil(() -> TestServer.texts(list).contains("Gardener at heart"));
        assertTrue(TestServer.texts(list).contains("Alicia Smith"));
        assertEquals("Alicia Smith", again.getTitle().toString());
    }

    @Test
    public void missingPostCodeAskedByPeopleIsStoredAndTheCommunityTabLoads() {
        // Clears post code and country on the server, then signs in again after clearing them.
        TestServer.http("POST", "Update/User/Profile", "post_code=&country_code=&country=", alice.getAPIKey());
        TestServer.signIn("alice@example.com", "alice123");
        People_Activity people = Robolectric.buildActivity(People_Activity.class).setup().get();
        ViewPager pager = people.findViewById(R.id.viewpager);
        // Moving to tab 3 makes People_Activity ask for the missing info, started for result with
        // request code 350.
        pager.setCurrentItem(3);
        IntentForResult ask = shadowOf(people).getNextStartedActivityForResult();
        assertEquals(350, ask.requestCode);
        UpdateUserMissingInfoActivity missing = Robolectric.buildActivity(UpdateUserMissingInfoActivity.class, ask.intent).setup().get();
        ((EditText) missing.findViewById(R.id.editTextPostCode)).setText("10001");
        missing.findViewById(R.id.buttonCountry).performClick();
        IntentForResult pick = shadowOf(missing).getNextStartedActivityForResult();
        // The country picker is the same NationalityActivity the ethnicity picker uses, reached
        // here from the missing-info screen.
        NationalityActivity countries = Robolectric.buildActivity(NationalityActivity.class, pick.intent).setup().get();
        RecyclerView choices = countries.findViewById(R.id.recycler_view);
        ((EditText) countries.findViewById(R.id.editTextSearch)).setText("States");
        TestServer.waitUntil(() -> choices.getAdapter().getItemCount() == 1);
        tapFirst(choices);
        shadowOf(missing).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        shadowOf(missing).clickMenuItem(R.id.Save);
        TestServer.waitUntil(missing::isFinishing);
        Users stored = AppController.getInstance().getPrefManager().getUser();
        // The typed post code is stored as the user's zone.
        assertEquals("10001", stored.getZone());
        assertEquals("US", stored.getCountryCode());

        // The missing-info result is forwarded; the community tab's fragment view is then taken
        // from the pager adapter at index 3 and must list user 4.
        shadowOf(people).receiveResult(ask.intent, shadowOf(missing).getResultCode(), shadowOf(missing).getResultIntent());
        View community = ((ViewPagerAdapter) pager.getAdapter()).getItem(3).getView();
        TestServer.waitUntil(() -> TestServer.texts(community).contains("Dave Brown"));
    }

    @Test
    public void theEthnicityListShowsOnlyTheMatchesOfTheLastSearchTyped() throws Exception {
        NationalityActivity nationalities = Robolectric.buildActivity(NationalityActivity.class).setup().get();
        RecyclerView choices = nationalities.findViewById(R.id.recycler_view);
        AtomicInteger answered = new AtomicInteger();
        // Counts every request on the app's Volley queue whose network dispatch has finished, so
        // the test can tell when the first search has been answered.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) answered.incrementAndGet();
        });
        ((EditText) nationalities.findViewById(R.id.editTextSearch)).setText("a");   // American, Mexican, ...
        // Polls every 20 ms until one request has been answered or 15 seconds have passed.
        for (long end = System.currentTimeMillis() + 15000; answered.get() == 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        ((EditText) nationalities.findViewById(R.id.editTextSearch)).setText("Hm");  // typed on before that answer shows
        // Waits for all pending requests, the second search's included, before counting rows.
        TestServer.waitForRequests();
        assertEquals(1, choices.getAdapter().getItemCount());
    }

    @Test
    public void aUsersPhotosOpenFromTheProfileAndATapShowsTheFile() throws Exception {
        UserProfileActivity profile = open(1, "Alice Smith");
        ((RecyclerView) profile.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textViewPhoto).performClick();
        // The Photo link starts UserPhotoActivity directly, not for result, and that started
        // intent is used to build it.
        UserPhotoActivity photos = Robolectric.buildActivity(UserPhotoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("Alice Smith Files", photos.getTitle().toString());
        // The slideshow must hold exactly one URL: 1_street.png in user 1's folder, which comes
        // from the server's data.
        assertEquals("[" + Config.APP_SERVER_IMAGE_URL + "1/1_street.png]", tapFirstPhoto(photos, photos.findViewById(R.id.fragment)).toString());
    }

    @Test
    public void chatRoomAndJournalFilesLoadAndOpen() throws Exception {
        // A chat room's files (its members' screen, option 1 with the room): Bob's picture is in his folder
        String bob = TestServer.login("bob@example.com", "bob123").getJSONObject("user").getString("APIKey");
        // Another account posts a picture message to user 1 through Message/ChatRoom/0; the
        // answer's Message.ChatRoomID names the room to open.
        JSONObject sent = new JSONObject(upload(bob, "Message/ChatRoom/0", "to_user_id", "1", "message", "hi"));
        String room = sent.getJSONObject("Message").getString("ChatRoomID");
        // Option 1 with a ChatRoomID selects the room's files; the room id comes back as a string
        // and is parsed to an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoActivity.class)
                .putExtra("User", alice).putExtra("Option", 1).putExtra("ChatRoomID", Integer.parseInt(room));
        UserPhotoActivity chatFiles = Robolectric.buildActivity(UserPhotoActivity.class, intent).setup().get();
        // The room's first file must come from the sender's folder, 2/.
        assertTrue(tapFirstPhoto(chatFiles, chatFiles.findViewById(R.id.fragment)).get(0).startsWith(Config.APP_SERVER_IMAGE_URL + "2/"));

        // The journal's files (JournalActivity's Files tab, option 3)
        upload(alice.getAPIKey(), "Feeds/Add", "group_id", "5", "message", "A page with a picture");
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class).setup().get();
        ViewPager pager = journal.findViewById(R.id.viewpager);
        // The Files tab is at pager index 2, and its fragment's view is taken from the same
        // adapter position.
        pager.setCurrentItem(2);
        List<String> opened = tapFirstPhoto(journal, ((ViewPagerAdapter) pager.getAdapter()).getItem(2).getView());
        assertTrue(opened.toString(), opened.get(0).startsWith(Config.APP_SERVER_IMAGE_URL + "1/"));
    }

    /**
     * Opens a profile as other screens do, passing the UserID and Name extras, and returns only
     * once the list is usable.
     */
    private UserProfileActivity open(int userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("UserID", userId).putExtra("Name", name);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for a header plus at least one post (count above 1) and for a bound header holder,
        // since callers read position 0 at once. A profile with no posts would never meet this.
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                && list.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    /**
     * Reads a view in the header row at position 0, so that holder must already be bound, as open
     * ensures.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    /** The title of a shown popup menu's item; the item is then chosen. */
    private static String popupItem(int index) {
        // Idles so the popup is shown before the latest popup window is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The title is read before the click, and the click goes by position with no row view.
        String title = items.getAdapter().getItem(index).toString();
        items.performItemClick(null, index, index);
        return title;
    }

    private static void pickInDialog(int index) {
        // Waits until a dialog is actually showing, then clicks its list row by position and idles
        // so the choice's handlers run.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the first row of a list that takes taps through a touch listener. */
    private static void tapFirst(RecyclerView list) {
        // performClick would skip a touch listener, so a real down/up pair is sent to the centre
        // of the first row. A row at left 0, width 400, top 0, height 100 is tapped at (200, 50),
        // with the up 50 ms after the down.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a photo grid, taps its first tile and returns the file URLs the opened slideshow shows. */
    private static List<String> tapFirstPhoto(FragmentActivity host, View grid) throws Exception {
        RecyclerView tiles = grid.findViewById(R.id.recycler_view);
        // Waits for adapter items and for at least one laid-out child, because getChildAt(0) needs
        // a row on screen.
        TestServer.waitUntil(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0 && tiles.getChildCount() > 0);
        tiles.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The slideshow fragment is found by its tag; its feeds argument is a JSON array string of
        // the feeds it shows.
        JSONArray shown = new JSONArray(host.getSupportFragmentManager().findFragmentByTag("slideshow").getArguments().getString("feeds"));
        List<String> urls = new ArrayList<>();
        // Only the first file of each feed is taken, so a feed with several files adds one URL.
        for (int i = 0; i < shown.length(); i++) urls.add(shown.getJSONObject(i).getJSONArray("Files").getJSONObject(0).getString("FilePath"));
        return urls;
    }

    /** A user sends a small picture with fields (multipart, as the app's uploads do). */
    private static String upload(String apiKey, String path, String... fields) throws Exception {
        MultipartEntity body = new MultipartEntity();
        // Fields are read as name and value pairs, so the count must be even; an odd count would
        // index past the end.
        for (int i = 0; i < fields.length; i += 2) body.addPart(fields[i], new StringBody(fields[i + 1]));
        // The picture always goes under the part name uploadedfile0, with the file name pic.png.
        body.addPart("uploadedfile0", new ByteArrayBody(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "pic.png"));
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The raw API key is sent as the Authorization header, just as TestServer.http receives
        // it.
        c.setRequestProperty("Authorization", apiKey);
        // The content type comes from the entity, so it carries the multipart boundary that
        // writeTo uses.
        c.setRequestProperty("Content-Type", body.getContentType().getValue());
        try (OutputStream os = c.getOutputStream()) {
            body.writeTo(os);
        }
        // Reads the whole reply as UTF-8; an error status makes getInputStream throw, which fails
        // the calling test.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The profile of a user the server does not know (an old link): the wait dialog goes away. */
    @Test
    public void profileTheServerRefusesDoesNotStayBehindTheWaitDialog() {
        // User 999 is refused by the server, and the screen's wait dialog must not stay up.
        Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("UserID", 999).putExtra("Name", "Gone")).setup();
        // Waits for the refused request, then idles so the main-thread handling that dismisses the
        // dialog runs before the check.
        TestServer.waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
