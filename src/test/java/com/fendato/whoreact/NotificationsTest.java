/*
 * Robolectric tests for the app's notification list and push handling, run against the TestServer
 * stub. Each test starts from a freshly reset server with alice signed in, then creates events by
 * calling the API as other seed users through their API keys. It then either opens MainActivity's
 * notification fragment and reads its rows, or replays the server's kept pushes into
 * MyFcmListenerService and checks system notifications, the menu title and the tab badges. Tests
 * fake background or foreground by rewriting the process list ActivityManager reports, and they
 * idle the main looper after UI actions so queued work runs before assertions.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.DisplayImageViewActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.adapter.NotificationAdapter;
import com.fendato.whoreact.fragments.NotificationFragment;
import com.fendato.whoreact.model.MyFcmListenerService;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * Notifications: the list NotificationFragment shows over MainActivity's tabs, what its rows do, and the pushes the stub
 * server kept, handed to MyFcmListenerService as the push service would. Seed: alice (1) has a pending friend request
 * from erin (5); her posts are 1, 3, 6, 7; carol (3) is her family; she and bob live in 94103, US.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Assigned by openNotifications or directly by a test; loaded, dialog, choose and badge all
     * read it, so it must be set before any of them runs.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Reset comes before sign-in so every test sees only the seed data; the app then acts as
        // alice (user 1) unless a test signs in someone else.
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
    }

    // ---- support ----

    /** MainActivity as the app starts it, with the notifications opened from the menu and loaded. */
    private NotificationFragment openNotifications() {
        // setup() drives the activity through create, start and resume, so its toolbar menu exists
        // before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        return loaded();
    }

    /**
     * Idles the looper, finds the fragment by its "notifications" tag, and waits until its view
     * and adapter exist, at least one row is present and the swipe refresh has stopped. Tests call
     * it again after actions that reload the list, to wait for that reload.
     */
    private NotificationFragment loaded() {
        shadowOf(Looper.getMainLooper()).idle();
        NotificationFragment f = (NotificationFragment) main.getSupportFragmentManager().findFragmentByTag("notifications");
        TestServer.waitUntil(() -> f.getView() != null && list(f).getAdapter() != null && list(f).getAdapter().getItemCount() > 0
                && !((SwipeRefreshLayout) f.getView()).isRefreshing());
        return f;
    }

    private static RecyclerView list(NotificationFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** The first row whose texts contain all the given texts, scrolled into view. */
    private static NotificationAdapter.MyViewHolder row(NotificationFragment f, String... texts) {
        RecyclerView rv = list(f);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A RecyclerView only holds view holders for laid-out positions, so each position is
            // scrolled to and the looper idled before findViewHolderForAdapterPosition can return
            // it.
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // containsAll needs every given text to equal one of the row's texts, not merely
            // appear inside one.
            if (h != null && TestServer.texts(h.itemView).containsAll(java.util.Arrays.asList(texts)))
                return (NotificationAdapter.MyViewHolder) h;
        }
        // A null result is what tests use to assert that a row is gone.
        return null;
    }

    /** The API key of a seed user (name@example.com / name123). */
    private static String key(String name) {
        try {
            return TestServer.login(name + "@example.com", name + "123").getJSONObject("user").getString("APIKey");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject as(String user, String path, String form) throws Exception {
        // A null form means a GET; any form makes a POST with that body. Either way the request
        // carries the user's API key and the reply is parsed as a JSON object.
        return new JSONObject(TestServer.http(form == null ? "GET" : "POST", path, form, key(user)));
    }

    /** Alice's notifications on the server, page 1. */
    private static JSONArray onServer() throws Exception {
        return as("alice", "Notifications/1/1", null).getJSONArray("Notifications");
    }

    /** Hands every push the server kept for the user to the app's push service, as the push service would. */
    private static void deliver(int userId) throws Exception {
        JSONArray pushes = TestServer.pushes(userId).getJSONArray("pushes");
        // Fails at once rather than letting a test pass with nothing delivered.
        assertTrue("no push kept", pushes.length() > 0);
        for (int i = 0; i < pushes.length(); i++) {
            // A fresh service per push models each message arriving in its own service instance;
            // twoPushesOneAfterTheOtherAreBothCounted instead reuses one instance.
            MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
            service.onMessageReceived(TestServer.message(pushes.getJSONObject(i)));
        }
        // Lets broadcasts and notifications posted by the service run before the caller asserts on
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the app's process in the background (true) or in front (false), as the system reports it. */
    private static void inBackground(boolean background) {
        Context app = AppController.getInstance();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app.getPackageName();
        p.pkgList = new String[]{app.getPackageName()};
        p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Replaces the whole reported process list with a single entry for the app's package, so
        // any app code that reads running processes sees only this importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private static List<Notification> systemNotifications() {
        return shadowOf((NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String menuTitle(MainActivity a) {
        // Idles first so a pending menu invalidation updates the title before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications).getTitle().toString();
    }

    /** Opens the row's long-press menu and clicks its item with that id. */
    private static void longPressMenu(NotificationAdapter.MyViewHolder h, int itemId) {
        h.itemView.findViewById(R.id.NotificationDetails).performLongClick();
        TestServer.clickPopupItem(itemId);
    }

    /** The AlertDialog of the adapter's DialogFragment now shown. */
    private AlertDialog dialog() {
        // The DialogFragment creates its dialog only once it is shown, so the wait needs both the
        // fragment and its dialog to be non-null.
        TestServer.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_add") != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_add")).getDialog() != null);
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_add")).getDialog();
    }

    private void choose(int item) {
        ListView items = dialog().getListView();
        // getChildAt indexes the visible children, so this only reaches items that are on screen;
        // the item index doubles as position and id.
        items.performItemClick(items.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pushesOf(int userId) {
        // Returns the string form so polls can check it with contains.
        return TestServer.pushes(userId).toString();
    }

    // ---- 1: the list ----

    @After
    public void finish() {
        // Runs after every test, pairing with the reset in setUp.
        TestServer.finish();
    }

    @Test
    public void listShowsRequestsAndNotificationsNewestFirstPagesOnScrollAndTheUnreadCount() throws Exception {
        // 21 notifications for alice: the other five users thank her posts 3, 6, 7 and no-thank post 1, then carol shares 3
        for (String user : new String[]{"bob", "carol", "dave", "erin", "frank"}) {
            for (int post : new int[]{3, 6, 7})
                as(user, "UserInteract", "comm_id=" + post + "&type=Thank&reason_id=0");
            // Five users times three thanks plus one no-thank gives 20 notifications; carol's
            // share below makes 21.
            as(user, "UserInteract", "comm_id=1&type=NoThank&reason_id=1");
        }
        as("carol", "ShareFeed", "comm_id=3&group_id=6&react_type=Shared");
        // This message is what makes the server keep a push; delivering it in the background
        // raises the unread count to 1, which the menu title shows until the list is opened.
        as("carol", "users/1/message", "message=x&notification_type=Shared");
        inBackground(true);
        deliver(1);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Notifications (1)", menuTitle(main));
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        NotificationFragment f = loaded();
        assertEquals("Notifications", menuTitle(main));
        RecyclerView rv = list(f);
        // header, requests title, erin's request, notifications title, then 20 notifications, the newest first
        assertEquals(24, rv.getAdapter().getItemCount());
        assertNotNull(row(f, "Erin Davis", "Confirm friend"));
        rv.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 4 is the first notification row, so the newest one, carol's share, must be
        // there.
        assertEquals("[Carol Smith, Online, shared your post, just now]",
                TestServer.texts(rv.findViewHolderForAdapterPosition(4).itemView).toString());

        rv.scrollToPosition(23);
        // Scrolling to the last row makes the list fetch page 2, which adds only the 21st, oldest
        // notification: 24 + 1 = 25.
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == 25);
        rv.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        // The oldest notification is bob's, since bob's interactions were made first.
        assertTrue(TestServer.texts(rv.findViewHolderForAdapterPosition(24).itemView).contains("Bob Jones"));
    }

    // ---- 2: open, mark read, delete ----

    @Test
    public void openingANotificationOpensItsPostOrProfileMarksItReadAndDeleteRemovesIt() throws Exception {
        as("bob", "UserInteract", "comm_id=3&type=Thank&reason_id=0");
        // Alice asks dave (user 4) to be a friend and dave approves, so alice has two
        // notifications: bob's thanks and dave's acceptance.
        as("alice", "Request/User", "user_id=4&request_user_id=1&type=1&family_type=1");
        as("dave", "Request/Approve", "request_user_id=1&type=1&request_family_type=1&approve_family_type=1");
        NotificationFragment f = openNotifications();

        NotificationAdapter.MyViewHolder thank = row(f, "Bob Jones", "said thanks to your post");
        thank.itemView.findViewById(R.id.NotificationDetails).performClick();
        TestServer.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), post.getComponent().getClassName());
        // The post reaches CommentActivity as a JSON string extra, whose ID must be the thanked
        // post 3.
        assertEquals(3, new JSONObject(post.getStringExtra("Feed")).getInt("ID"));
        // The read mark is sent to the server separately, so the test polls until the server
        // reports IsNew 0.
        TestServer.waitUntil(() -> onServer().toString().contains("\"IsNew\":0"));

        row(f, "Dave Brown", "accepted your friend request").itemView.findViewById(R.id.NotificationDetails).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(4, profile.getIntExtra("UserID", 0));

        longPressMenu(row(f, "Bob Jones", "said thanks to your post"), R.id.action_delete);
        assertNull(row(f, "Bob Jones", "said thanks to your post"));
        // After the delete only dave's acceptance remains on the server.
        TestServer.waitUntil(() -> onServer().length() == 1);
    }

    // ---- 3: requests and suggestions ----

    @Test
    public void acceptDenyAddASuggestedFriendAndFollowFromTheList() throws Exception {
        // Dave sends bob a friend request (type 1) and frank sends a family request (type 2); bob
        // is then signed in so the list is his.
        as("dave", "Request/User", "user_id=2&request_user_id=4&type=1&family_type=1");
        as("frank", "Request/User", "user_id=2&request_user_id=6&type=2&family_type=1");
        TestServer.signIn("bob@example.com", "bob123");
        NotificationFragment f = openNotifications();

        row(f, "Dave Brown", "Confirm friend").itemView.findViewById(R.id.btnConfirm).performClick();
        // Confirming opens a dialog of friend groups; picking one sends the acceptance.
        choose(0); // the first friend group
        TestServer.waitUntil(() -> row(loaded(), "Dave Brown") == null);
        // The acceptance must reach both dave's notifications and dave's kept pushes.
        assertTrue(as("dave", "Notifications/4/1", null).getJSONArray("Notifications").toString().contains("FriendAccepted"));
        TestServer.waitUntil(() -> pushesOf(4).contains("FriendAccepted"));

        row(loaded(), "Frank Miller", "Confirm family").itemView.findViewById(R.id.btnDelete).performClick();
        // Deleting asks for confirmation; the positive button denies the request, leaving bob with
        // no pending requests.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> row(loaded(), "Frank Miller") == null);
        assertEquals(0, as("bob", "Notifications/2/1", null).getJSONArray("NotificationRequests").length());

        // Erin appears as a suggestion, not a request; adding her sends a request, so it shows up
        // in erin's requests and pushes.
        row(loaded(), "Erin Davis", "Add friend").itemView.findViewById(R.id.btnConfirm).performClick();
        choose(0);
        TestServer.waitUntil(() -> row(loaded(), "Erin Davis") == null);
        assertTrue(as("erin", "Notifications/5/1", null).getJSONArray("NotificationRequests").toString().contains("Bob"));
        TestServer.waitUntil(() -> pushesOf(5).contains("FriendRequested"));

        row(loaded(), "Carol Smith", "Follow").itemView.findViewById(R.id.btnFollowing).performClick();
        // Follow is checked on the server through bob's view of carol (user 3), polled because the
        // call is asynchronous.
        TestServer.waitUntil(() -> as("bob", "User/3", null).getJSONObject("user").getInt("Following") == 1);
    }

    // ---- 4: pushes of user events ----

    @Test
    public void aPushInTheBackgroundShowsANotificationThatOpensMainOrPeople() throws Exception {
        as("bob", "users/1/message", "message=x&notification_type=Thank");
        inBackground(true);
        // In the background the push becomes exactly one system notification whose tap intent
        // opens MainActivity.
        deliver(1);
        List<Notification> shown = systemNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob Jones : said thanks to your post", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Starting MainActivity with the tap intent must bring up a loaded notification list.
        assertNotNull(loaded());

        as("dave", "users/1/message", "message=x&notification_type=FriendRequested");
        deliver(1);
        tap = shadowOf(systemNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(People_Activity.class.getName(), tap.getComponent().getClassName());
        // A friend request push opens People_Activity instead, flagged with PushNotification.
        assertTrue(tap.getBooleanExtra("PushNotification", false));
    }

    @Test
    public void aPushWhileMainIsInFrontIsBroadcastAndTheListUpdates() throws Exception {
        openNotifications();
        inBackground(false);
        as("bob", "UserInteract", "comm_id=3&type=Thank&reason_id=0");
        as("bob", "users/1/message", "message=x&notification_type=Thank");
        deliver(1);
        // With MainActivity in front, no system notification is posted; the text is shown inside
        // the window, and the list gains the row.
        assertTrue(systemNotifications().isEmpty());
        assertTrue(TestServer.texts(main.getWindow().getDecorView()).contains("Bob Jones : said thanks to your post"));
        TestServer.waitUntil(() -> row(loaded(), "Bob Jones", "said thanks to your post") != null);
    }

    @Test
    public void twoPushesOneAfterTheOtherAreBothCounted() throws Exception {
        as("bob", "users/1/message", "message=x&notification_type=Thank");
        as("carol", "users/1/message", "message=x&notification_type=Shared");
        inBackground(true);
        JSONArray pushes = TestServer.pushes(1).getJSONArray("pushes");
        assertEquals(2, pushes.length());
        // Both pushes go to one service instance without idling in between, and the unread count
        // must still reach 2.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get(); // the running service gets both
        for (int i = 0; i < pushes.length(); i++) {
            service.onMessageReceived(TestServer.message(pushes.getJSONObject(i)));
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Notifications (2)", menuTitle(main));
    }

    @Test
    public void aMutedKindIsDroppedAndANoThankDoesNotNameItsSender() throws Exception {
        // Turning off thanks notifications makes a Thank push leave no system notification and no
        // unread count.
        AppController.getInstance().getPrefManager().AddNotificationThanks(false);
        as("bob", "users/1/message", "message=x&notification_type=Thank");
        inBackground(true);
        deliver(1);
        assertTrue(systemNotifications().isEmpty());
        assertEquals(0, AppController.getInstance().getPrefManager().getNotificationCount());

        as("bob", "users/1/message", "message=x&notification_type=NoThank");
        deliver(1);
        // A NoThank push still shows, with "Anonymous" in place of the sender and the message text
        // x.
        assertEquals("Anonymous : x", systemNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // ---- 5: chat pushes and emergencies ----

    @Test
    public void aChatPushOpensItsRoomUnlessThatRoomIsOpen() throws Exception {
        String bob = key("bob");
        // Room id 0 in the path starts a new conversation; the later post uses the room id the tap
        // intent carries.
        TestServer.http("POST", "Message/ChatRoom/0", "user_id=2&to_user_id=1&message=Hello", bob);
        inBackground(true);
        deliver(1);
        Notification n = systemNotifications().get(0);
        assertEquals("Bob Jones : Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatRoomActivity.class.getName(), tap.getComponent().getClassName());

        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, tap).setup().get();
        TestServer.waitUntil(() -> TestServer.texts(room.getWindow().getDecorView()).contains("Hello"));
        inBackground(false);
        ((NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        TestServer.http("POST", "Message/ChatRoom/" + tap.getStringExtra("chat_room_id"), "user_id=2&to_user_id=1&message=Still+there", bob);
        deliver(1);
        // With the app in front and that room open, the push adds no system notification; the
        // message appears in the room.
        assertTrue(systemNotifications().isEmpty());
        TestServer.waitUntil(() -> TestServer.texts(room.getWindow().getDecorView()).contains("Still there"));
    }

    @Test
    public void aChatPushWhileThatChatsPhotoIsOpenFullScreenShowsANotification() throws Exception {
        String bob = key("bob");
        // The multipart post sends a picture message (file_type 1) and yields the room id used to
        // open the chat.
        String room = new JSONObject(CommentsTest.multipart("Message/ChatRoom/0", bob, "user_id", "2", "to_user_id", "1",
                "message", "Look", "file_type", "1", "uploadedfile0", "pic.png")).getJSONObject("Message").getString("ChatRoomID");
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob Jones").putExtra("to_user_id", "2")).setup();
        RecyclerView thread = chat.get().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> thread.getAdapter().getItemCount() == 1);
        thread.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent full = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(DisplayImageViewActivity.class.getName(), full.getComponent().getClassName());
        // Pausing the chat before the full-screen photo starts means the room is no longer
        // resumed, so a push for it still posts a system notification.
        chat.pause();
        Robolectric.buildActivity(DisplayImageViewActivity.class, full).setup();

        inBackground(false);
        TestServer.pushes(1);
        TestServer.http("POST", "Message/ChatRoom/" + room, "user_id=2&to_user_id=1&message=Nice+one", bob);
        deliver(1);
        assertEquals("Bob Jones : Nice one", systemNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aChatPictureShowsInItsNotification() throws Exception {
        CommentsTest.multipart("Message/ChatRoom/0", key("bob"), "user_id", "2", "to_user_id", "1", "message", "Look",
                "file_type", "1", "uploadedfile0", "pic.png");
        inBackground(true);
        deliver(1);
        Notification n = systemNotifications().get(0);
        // A picture message is shown with the big picture template and carries the picture in its
        // extras.
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void familyAndCommunityEmergenciesRaiseTheirTabCounts() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        inBackground(false);
        // Carol is alice's family, so her family emergency raises the count on tab 2.
        as("carol", "family/message", "feed_id=5&message_type=1&family_type=0&message=Help");
        deliver(1);
        assertEquals("1", badge(2));

        as("bob", "users/send_to_all", "title=Emergency&message=Emergency&post_code=94103&country_code=US");
        // Bob's alert is for alice's area (94103, US) and dave's is for 10001, so only one
        // community emergency is counted on tab 0.
        as("dave", "users/send_to_all", "title=Emergency&message=Emergency&post_code=10001&country_code=US");
        deliver(1);
        assertEquals("1", badge(0));
        assertEquals(1, AppController.getInstance().getPrefManager().getNotificationCommunityEmergencyCount());
    }

    /** The count a wall tab shows ("" when none). */
    private String badge(int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tabs);
        android.widget.TextView count = tabs.getTabAt(tab).getCustomView().findViewById(R.id.badge_notification);
        // The badge TextView of the tab's custom view; its text counts only while it is visible.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }
}
