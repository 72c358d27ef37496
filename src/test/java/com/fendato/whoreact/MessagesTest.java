/*
 * Robolectric tests of messaging as alice. Bob and carol act through direct HTTP calls (send,
 * sendPhoto, TestServer.http), while alice drives the real screens: MessageActivity's conversation
 * list, ChatRoomActivity, its members fragment and People_Activity. The helpers rooms, thread and
 * count read the server back, so each test checks both the screen and what the server stored.
 * Asynchronous loads are awaited with TestServer.waitUntil and waitForRequests, and RecyclerView
 * rows are bound by scrolling and idling the main looper. Messages alice sends are queued by the
 * app and only go out when QueuedWork.runAll runs them; the tests compare its result with the
 * number of sends.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.MessageActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.UserPhotoActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.PeopleFragment;
import com.fendato.whoreact.model.MyFcmListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Conversations (MessageActivity), a chat (ChatRoomActivity) and group chats (MessageUsersFragment), as alice (1),
 * against the stub server; bob (2) and carol (3) write over HTTP. The seed holds no chats: each test makes its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * API keys set by setUp and passed as Authorization on direct HTTP calls, one for each user.
     */
    private String alice, bob, carol;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        // signIn puts alice into the app; login then gives her raw key for the helper calls that
        // read the server as her.
        TestServer.signIn("alice@example.com", "alice123");
        alice = TestServer.login("alice@example.com", "alice123").getJSONObject("user").getString("APIKey");
        bob = TestServer.login("bob@example.com", "bob123").getJSONObject("user").getString("APIKey");
        carol = TestServer.login("carol@example.com", "carol123").getJSONObject("user").getString("APIKey");
    }

    // ---- support ----

    /** A message from the key's owner to the room of him and the listed users; the room id. */
    private static String send(String key, String to, String text) throws Exception {
        // Room 0 with to_user_id lets the server choose the room by its members, so repeated sends
        // between the same users land in one room; the first test's unread count of 2 relies on
        // that. to may be a comma list such as "2,3" for a group.
        return new JSONObject(TestServer.http("POST", "Message/ChatRoom/0", "to_user_id=" + to + "&message=" + TestServer.enc(text), key))
                .getJSONObject("Message").getString("ChatRoomID");
    }

    /** The rooms the server lists for a user. */
    private static JSONArray rooms(int userId, String key) throws Exception {
        return new JSONObject(TestServer.http("GET", "User/" + userId + "/ChatRooms", null, key)).getJSONArray("ChatRooms");
    }

    /** The latest messages of a room as the key's owner sees them. */
    private static JSONArray thread(String room, String key) throws Exception {
        // baseIndex 0 asks for the newest page of the room.
        return new JSONObject(TestServer.http("GET", "ChatRooms/" + room + "/baseIndex/0", null, key)).getJSONArray("messages");
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static RecyclerView list(View v) {
        return v.findViewById(R.id.recycler_view);
    }

    private static View row(Activity a, int position) {
        return row(list(a), position);
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView binds only rows on screen, so the row is scrolled into view and the looper
        // idled to lay it out before its holder is looked up; a position with no bound holder
        // yields null and a NullPointerException here.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Rows are bound one by one as the loop scrolls; the matching row is fetched again
            // after its check.
            if (TestServer.texts(row(rv, i)).contains(text)) return row(rv, i);
        }
        // Fails the test by naming the missing text.
        throw new AssertionError(text + " not listed");
    }

    /** The unread count of a room in alice's list. */
    private int count(String room) {
        // Read from the server, not the screen, so it shows what was marked read.
        try {
            JSONArray list = rooms(1, alice);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("ChatRoomID").equals(room)) return list.getJSONObject(i).getInt("UnreadCount");
            }
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so callers need not handle them, as in the
            // waitUntil lambdas below.
            throw new IllegalStateException(e);
        }
        // -1 means the room is not in alice's list at all.
        return -1;
    }



    /** Presses the positive button of the confirm dialog shown last. */
    private static void confirm() {
        // The first idle lets the dialog raised by the preceding click appear; the second runs the
        // positive button's handler and what it posts.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog returns the last dialog built, so a stale dialog from an earlier
        // step would be pressed if none had been shown since.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo message from the key's owner to a room, sent as the app's upload sends it (multipart). */
    private static void sendPhoto(String key, String room) throws Exception {
        // Built by hand so the body is multipart like the app's uploads; the boundary XyZ must
        // match the one named in Content-Type.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + "Message/ChatRoom/" + room).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", key);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // A file_type field of 1 and one file part named uploadedfile0 with filename p.jpg,
            // whose content is only the four letters written here.
            os.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file_type\"\r\n\r\n1\r\n--XyZ\r\nContent-Disposition: form-data;"
                    + " name=\"uploadedfile0\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n--XyZ--\r\n").getBytes());
        }
        // Any status other than 200 fails the test at once.
        assertEquals(200, c.getResponseCode());
    }

    /** The members screen shown over the chat, once it lists n members and has no page on its way. */
    private static View members(ChatRoomActivity chat, int n) {
        // Each condition guards the next: the fragment, then its view, must exist before the
        // list's count is read.
        TestServer.waitUntil(() -> chat.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null
                && chat.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView() != null
                && list(chat.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView()).getAdapter().getItemCount() == n);
        TestServer.waitForRequests(); // the next page too, as a user who reads the list gives it time to come
        return chat.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    /** The chat screen as a caller starts it. */
    private static ChatRoomActivity chat(Intent intent) {
        // setup() drives create, start and resume before the wait.
        ChatRoomActivity a = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        // Waits for at least one row, so a room with no messages would time out here.
        TestServer.waitUntil(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    // ---- jobs ----

    /** Job 1: the conversations from the main menu, newest first with last message and count; opening resets it. */
    @After
    public void finish() {
        // Runs after every test, as in the other test classes.
        TestServer.finish();
    }

    @Test
    public void conversationsNewestFirstAndOpeningResetsTheCount() throws Exception {
        // Bob's two messages share a room and carol's forms a second, so alice's list should show
        // two conversations.
        String withBob = send(bob, "1", "Hi Alice");
        send(bob, "1", "Are you there?");
        send(carol, "1", "Dinner tonight");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem passes the item to the activity's options handling, which starts
        // MessageActivity.
        shadowOf(main).clickMenuItem(R.id.action_messages);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        TestServer.waitUntil(() -> list(messages).getAdapter().getItemCount() == 2);

        // texts gathers a row's strings: carol's room is newest with 1 unread, bob's below with
        // his last message and 2 unread.
        assertTrue(TestServer.texts(row(messages, 0)).containsAll(List.of("Carol Smith", "Dinner tonight", "1")));
        assertTrue(TestServer.texts(row(messages, 1)).containsAll(List.of("Bob Jones", "Are you there?", "2")));

        row(messages, 1).performClick();
        Intent open = shadowOf(messages).getNextStartedActivity();
        // The click passes the room id under chat_room_id.
        assertEquals(withBob, open.getStringExtra("chat_room_id"));
        chat(open);
        // Opening the chat must bring the server's unread count for bob's room down to 0.
        TestServer.waitUntil(() -> count(withBob) == 0);

        // hide carol's conversation: long press, Hide, confirm
        row(messages, 0).performLongClick();
        // The long press shows a popup menu; Hide raises the confirm dialog that confirm presses.
        TestServer.clickPopupItem(R.id.action_hide);
        confirm();
        TestServer.waitUntil(() -> list(messages).getAdapter().getItemCount() == 1);
        // Both the list and the server keep only bob's room after the hide.
        assertEquals(withBob, rooms(1, alice).getJSONObject(0).getString("ChatRoomID"));
        assertEquals(1, rooms(1, alice).length());
    }

    /** Job 2: a chat opened from a friend's profile shows the latest messages; scrolling up loads the older ones. */
    @Test
    public void chatFromProfileShowsTheThreadAndOlderMessagesOnScrollingUp() throws Exception {
        // 25 messages, more than one page holds.
        for (int i = 1; i <= 25; i++) send(bob, "1", "Message " + i);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("UserID", 2).putExtra("Name", "Bob Jones")).setup().get();
        // The profile shows a dialog while it loads; the button is pressed only after that dialog
        // is hidden.
        TestServer.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        profile.findViewById(R.id.message).performClick();
        // The chat starts only after a request answers, so the intent is waited for.
        TestServer.waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        ChatRoomActivity chat = chat(shadowOf(profile).getNextStartedActivity());

        RecyclerView thread = list(chat);
        // The first page holds 20 of the 25, the newest among them.
        assertEquals(20, thread.getAdapter().getItemCount());
        assertTrue(TestServer.texts(thread).contains("Message 25"));
        // A far upward scroll reaches the top, which loads the older page; its five messages bring
        // the count to 25.
        thread.scrollBy(0, -100000);
        TestServer.waitUntil(() -> thread.getAdapter().getItemCount() == 25);
        // Row 0 is bound only once scrolled to and laid out.
        thread.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.texts(thread).contains("Message 1"));
    }

    @Test
    public void aThreadLeftWhileItsMessagesLoadLoadsThemOnReturn() throws Exception {
        String room = send(bob, "1", "Are you there?");
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // With the queue stopped, the first page's request stays pending while the chat is paused
        // and stopped.
        queue.stop(); // the page is still on its way when alice opens a profile
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob Jones").putExtra("to_user_id", "2")).setup();
        chat.pause().stop();
        // Starting the queue while the chat is stopped lets the answer arrive then; after restart
        // and resume the thread must still show the message.
        queue.start();
        chat.restart().resume();
        TestServer.waitUntil(() -> list(chat.get()).getAdapter().getItemCount() == 1);
    }

    /**
     * Job 3: from the friends list, a text, a voice recording and a photo each show at once as sending, then as sent;
     * bob gets each as a chat push (flag 1) and has it in his thread.
     */
    @Test
    public void textVoiceAndPhotoShowAsSendingThenSentAndReachTheFriend() throws Exception {
        // Granted up front so the camera, recorder and storage paths run without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the capture intent resolves in
        // Robolectric's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        People_Activity people = Robolectric.buildActivity(People_Activity.class, new Intent()).setup().get();
        ViewPager pager = people.findViewById(R.id.viewpager);
        pager.setCurrentItem(2); // Friends
        // The adapter's item 2 is the friends fragment the pager now shows.
        PeopleFragment friends = (PeopleFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(2);
        TestServer.waitUntil(() -> friends.getView() != null && list(friends.getView()).getAdapter().getItemCount() > 0
                && TestServer.texts(list(friends.getView())).contains("Bob Jones"));
        // The message icon on bob's row opens his chat once a request answers.
        rowWith(list(friends.getView()), "Bob Jones").findViewById(R.id.imageViewMessage).performClick();
        TestServer.waitUntil(() -> shadowOf(people).peekNextStartedActivity() != null);
        Intent open = shadowOf(people).getNextStartedActivity();
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().get();
        TestServer.waitForRequests(); // the chat's first page (empty): come after the sends, it scrolls the thread to the last row
        // The room id is kept for the push and thread checks at the end.
        String room = open.getStringExtra("chat_room_id");
        RecyclerView thread = list(chat);

        // text
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Hello Bob");
        chat.findViewById(R.id.buttonPost).performClick();
        // voice: press the record button, the recorder writes its file, stop
        long t = SystemClock.uptimeMillis();
        // mNewImagePath is read just after, so the touch-down must already have set the
        // recording's path.
        chat.findViewById(R.id.RecordButton).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Files.write(Paths.get(chat.mNewImagePath), new byte[]{1, 2, 3});
        chat.findViewById(R.id.stopRecordingImageView).performClick();
        chat.findViewById(R.id.buttonPost).performClick();
        // photo: the camera item of the more options, the camera writes the picture
        chat.findViewById(R.id.imageApp).performClick();
        // Row 0 of the more-options strip is the camera item.
        row((RecyclerView) chat.findViewById(R.id.recyclerViewMore), 0).findViewById(R.id.imgQueue2).performClick();
        // The camera is started for a result, so the intent comes from the for-result list.
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An 8x8 JPEG at mNewImagePath gives a decodable picture.
        try (FileOutputStream out = new FileOutputStream(chat.mNewImagePath)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data, so the activity must take the picture from mNewImagePath.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        chat.findViewById(R.id.buttonPost).performClick();

        // All three messages are in the thread before any network work runs, each showing its
        // progress bar.
        assertEquals(3, thread.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(thread, i).findViewById(R.id.progressBar).getVisibility());
        }
        // Row 1 is the voice message and row 2 the photo, in the order sent.
        assertEquals(View.VISIBLE, row(thread, 1).findViewById(R.id.voiceLinearlayout).getVisibility());
        assertEquals(View.VISIBLE, row(thread, 2).findViewById(R.id.image).getVisibility());

        // Runs the queued sends; one for each of the three messages.
        assertEquals(3, QueuedWork.runAll());
        for (int i = 0; i < 3; i++) {
            // A sent row hides its progress bar and shows its status view.
            assertEquals(View.GONE, row(thread, i).findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.VISIBLE, row(thread, i).findViewById(R.id.status).getVisibility());
        }
        // pushes(2) lists the pushes addressed to bob.
        JSONArray pushes = TestServer.pushes(2).getJSONArray("pushes");
        assertEquals(3, pushes.length());
        // The push's data field is itself a JSON string holding ChatRoomID and the Message object.
        JSONObject data = new JSONObject(pushes.getJSONObject(0).getString("data"));
        assertEquals("1", pushes.getJSONObject(0).getString("flag"));
        assertEquals(room, data.getString("ChatRoomID"));
        assertEquals("Hello Bob", data.getJSONObject("Message").getString("Message"));
        // Bob's thread keeps the send order: the text, then the voice message with FileType 3 and
        // the photo with FileType 1.
        JSONArray bobs = thread(room, bob);
        assertEquals("Hello Bob", bobs.getJSONObject(0).getString("Message"));
        assertEquals("3", bobs.getJSONObject(1).getString("FileType"));
        assertEquals("1", bobs.getJSONObject(2).getString("FileType"));
        // The photo is stored under a name ending in .jpg.
        assertTrue(bobs.getJSONObject(2).getString("Image").endsWith(".jpg"));
    }

    /** Job 4: delete one's own message in the chat (not another's), and delete a conversation's messages from the list. */
    @Test
    public void deleteOwnMessageAndAConversationsMessages() throws Exception {
        String room = send(bob, "1", "From Bob");
        send(alice, "2", "From Alice");
        // Bob's message comes first, alice's second.
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob Jones").putExtra("to_user_id", "2"));
        TestServer.waitUntil(() -> list(chat).getAdapter().getItemCount() == 2);

        // Cleared so that a null after bob's long press means no dialog at all, not a leftover
        // one.
        ShadowAlertDialog.reset();
        row(chat, 0).findViewById(R.id.message).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // bob's message is not alice's to delete
        // Alice's own message raises the confirm dialog.
        row(chat, 1).findViewById(R.id.message).performLongClick();
        confirm();
        TestServer.waitUntil(() -> list(chat).getAdapter().getItemCount() == 1);
        // Bob's thread loses alice's message too and keeps only his own.
        assertEquals(1, thread(room, bob).length());
        assertEquals("From Bob", thread(room, bob).getJSONObject(0).getString("Message"));

        // Built without extras, as from the menu.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TestServer.waitUntil(() -> list(messages).getAdapter().getItemCount() == 1);
        row(messages, 0).performLongClick();
        // Delete on the popup menu, then confirm, empties the conversation for alice.
        TestServer.clickPopupItem(R.id.action_delete);
        confirm();
        TestServer.waitUntil(() -> list(messages).getAdapter().getItemCount() == 0);
        // Alice's thread is empty and the room has left her list, while bob keeps his message.
        assertEquals(0, thread(room, alice).length());
        assertEquals(0, rooms(1, alice).length());
        assertEquals(1, thread(room, bob).length());
    }

    /** A video over 200 MB picked from the chat's gallery is refused with the app's message and not sent. */
    @Test
    public void oversizeGalleryVideoIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 201 * 1024 * 1024 = 210763776 bytes; setLength gives the file that size without writing
        // content.
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(201L * 1024 * 1024);
        }
        // The provider's static file list is shared between tests, so it is cleared before adding
        // the video.
        PostEditorTest.Phone.files.clear();
        PostEditorTest.Phone.add(big, "video/mp4", 3);
        PostEditorTest.Phone.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.jpg"), "image/jpeg", 1); // the strip keeps an even count
        // PostEditorTest.Phone is registered under the authority media and answers the gallery's
        // queries with the files just added.
        Robolectric.setupContentProvider(PostEditorTest.Phone.class, "media");
        // The chat needs one message to load before the wait in chat returns.
        String room = send(bob, "1", "Send me the video");
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob Jones").putExtra("to_user_id", "2"));

        chat.findViewById(R.id.imageApp).performClick();
        row((RecyclerView) chat.findViewById(R.id.recyclerViewMore), 1).findViewById(R.id.imgQueue).performClick(); // after the camera items
        chat.findViewById(R.id.buttonPost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The oversize video raises MaxFileSizeConfirmDialog under the tag fragment_add instead of
        // a sending row.
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag("fragment_add") instanceof EditFeedActivity.MaxFileSizeConfirmDialog);
        // The thread keeps only bob's message, nothing was queued, and bob's thread is unchanged.
        assertEquals(1, list(chat).getAdapter().getItemCount());
        assertEquals(0, QueuedWork.runAll());
        assertEquals(1, thread(room, bob).length());
    }

    /** Job 5: bob's message, pushed while alice has the chat open, joins the thread. */
    @Test
    public void messagePushedForTheOpenChatAppearsInTheThread() throws Exception {
        String room = send(bob, "1", "First");
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob Jones").putExtra("to_user_id", "2"));
        // The result is dropped: the later call must list the new message first, so alice's
        // earlier pushes are cleared here.
        TestServer.pushes(1);
        send(bob, "1", "Pushed while open");

        JSONObject push = TestServer.pushes(1).getJSONArray("pushes").getJSONObject(0);
        // TestServer.message turns the push into a message that is handed straight to the service,
        // as the push service would deliver it.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(TestServer.message(push));
        TestServer.waitUntil(() -> list(chat).getAdapter().getItemCount() == 2);
        // Row 1 is the pushed message, under bob's name.
        assertTrue(TestServer.texts(row(chat, 1)).containsAll(List.of("Bob Jones", "Pushed while open")));
        TestServer.waitUntil(() -> count(room) == 0); // read while open
    }

    /**
     * Job 6: in a group chat alice owns, the members list, adding carol through "Add people" (the members show again),
     * renaming the group and the chat's files.
     */
    @Test
    public void groupChatMembersAddPeopleRenameAndFiles() throws Exception {
        // A room of alice and bob holding a photo from bob, for the files screen at the end.
        String room = send(alice, "2", "Hi Bob");
        sendPhoto(bob, room);
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob Jones").putExtra("to_user_id", "2"));
        shadowOf(chat).clickMenuItem(R.id.action_members);
        // Two members: alice and bob.
        View members = members(chat, 2);
        assertTrue(TestServer.texts(members).contains("2 " + chat.getString(R.string.Participants)));

        shadowOf(chat).clickMenuItem(R.id.action_add_people);
        // People_Activity is started for a result, which the chat turns into added members.
        Intent add = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(People_Activity.class.getName(), add.getComponent().getClassName());
        People_Activity people = Robolectric.buildActivity(People_Activity.class, add).setup().get();
        ViewPager pager = people.findViewById(R.id.viewpager);
        // Item 0 of the pager's adapter is the list carol is picked from.
        PeopleFragment family = (PeopleFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
        TestServer.waitUntil(() -> family.getView() != null && TestServer.texts(list(family.getView())).contains("Carol Smith"));
        View carolRow = rowWith(list(family.getView()), "Carol Smith"); // a finger's tap picks her
        // The row's centre in the list's coordinates; a down and an up 50 ms later at that point
        // form a tap through the list's touch handling.
        float x = carolRow.getLeft() + carolRow.getWidth() / 2f, y = carolRow.getTop() + carolRow.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list(family.getView()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list(family.getView()).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The button finishes the screen with a result once a request answers.
        people.findViewById(R.id.fab).performClick();
        TestServer.waitUntil(people::isFinishing);
        // The result code and intent that People_Activity set are handed to the chat by hand.
        shadowOf(chat).receiveResult(add, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        members = members(chat, 3); // shown again by the chat
        // Exactly one back-stack entry, so showing the members again must not stack a second one.
        assertEquals(1, chat.getSupportFragmentManager().getBackStackEntryCount());
        // Alice, the owner, is listed first.
        assertEquals("Alice Smith", TestServer.texts(row(list(members), 0)).get(0));

        members.findViewById(R.id.imageButtonNameGroupChat).performClick();
        // The rename form is the content of the popup window shown last.
        View rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) rename.findViewById(R.id.editTextRename)).setText("Trip");
        rename.findViewById(R.id.buttonOK).performClick();
        // Checked as carol through the server, polled until the room's name answer contains
        // "Trip".
        TestServer.waitUntil(() -> TestServer.http("POST", "ChatRoomName", "chat_room_id=" + room, carol).contains("\"Trip\""));

        members.findViewById(R.id.textViewPhoto).performClick();
        Intent files = shadowOf(chat).getNextStartedActivity();
        // The files screen opens with Option 1.
        assertEquals(1, files.getIntExtra("Option", 0));
        UserPhotoActivity photos = Robolectric.buildActivity(UserPhotoActivity.class, files).setup().get();
        // One item: bob's photo.
        TestServer.waitUntil(() -> list(photos).getAdapter() != null && list(photos).getAdapter().getItemCount() == 1);
    }

    /** Job 6: a renamed group keeps its new name when its members list is pulled to reload. */
    @Test
    public void aRenamedGroupKeepsItsNameWhenTheMembersReload() throws Exception {
        // A group of alice, bob and carol, so three members.
        String room = send(alice, "2,3", "Hi both");
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob, Carol").putExtra("to_user_id", "2,3"));
        shadowOf(chat).clickMenuItem(R.id.action_members);
        View members = members(chat, 3);
        members.findViewById(R.id.imageButtonNameGroupChat).performClick();
        View rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) rename.findViewById(R.id.editTextRename)).setText("Trip");
        rename.findViewById(R.id.buttonOK).performClick();
        TestServer.waitUntil(() -> TestServer.http("POST", "ChatRoomName", "chat_room_id=" + room, carol).contains("\"Trip\""));

        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it by
        // reflection starts the reload a pull would, without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(members.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // The reload's requests must finish before the name is read.
        TestServer.waitForRequests();
        members(chat, 3);
        // The name set earlier survives the reload.
        assertEquals("Trip", ((TextView) members.findViewById(R.id.textViewNameGroupChat)).getText().toString());
    }

    @Test
    public void aMessageToAGroupOneWasRemovedFromShowsAsFailed() throws Exception {
        // Bob's message makes a group of bob, alice and carol.
        String room = send(bob, "1,3", "Hi both");
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob, Carol").putExtra("to_user_id", "2,3"));
        // Bob removes alice from the room while her chat is open.
        TestServer.http("POST", "Message/Group/User/Delete", "chat_room_id=" + room + "&user_id=1", bob); // removed meanwhile by the owner
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Still there?");
        chat.findViewById(R.id.buttonPost).performClick();
        // The send still runs as one queued job.
        assertEquals(1, QueuedWork.runAll());
        // Row 1, alice's message, ends with its progress bar hidden and its status view shown,
        // marking the send that failed.
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.status).getVisibility());
    }

    /** Job 6: the owner removes a member, then leaves the group. */
    @Test
    public void ownerRemovesAMemberThenLeavesTheGroup() throws Exception {
        String room = send(alice, "2,3", "Hi both");
        ChatRoomActivity chat = chat(new Intent().putExtra("chat_room_id", room).putExtra("name", "Bob, Carol").putExtra("to_user_id", "2,3"));
        shadowOf(chat).clickMenuItem(R.id.action_members);
        View members = members(chat, 3);

        // Deleting bob from the members list needs a confirm.
        rowWith(list(members), "Bob Jones").findViewById(R.id.btnDelete).performClick();
        confirm();
        TestServer.waitUntil(() -> list(members).getAdapter().getItemCount() == 2);
        // Carol's view of the room reports two users.
        assertTrue(TestServer.http("POST", "ChatRoomName", "chat_room_id=" + room, carol).contains("\"UserCount\":2"));

        members.findViewById(R.id.textViewLeaveChat).performClick();
        confirm();
        // After alice leaves, one user remains, and the room has left alice's list.
        TestServer.waitUntil(() -> TestServer.http("POST", "ChatRoomName", "chat_room_id=" + room, carol).contains("\"UserCount\":1"));
        assertEquals(0, rooms(1, alice).length());
    }

    /** A message that moves another conversation to the top while the confirm is open: the one long-pressed is hidden. */
    @Test
    public void hidingWhileTheListReordersHidesTheConversationPicked() throws Exception {
        String withBob = send(bob, "1", "Hi Alice");
        send(carol, "1", "Dinner tonight");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TestServer.waitUntil(() -> list(messages).getAdapter().getItemCount() == 2);
        // Carol's is row 0, the newest, when the menu opens.
        row(messages, 0).performLongClick(); // carol's, the newest
        TestServer.clickPopupItem(R.id.action_hide);

        // Clears alice's earlier pushes, so the next call lists bob's new message first.
        TestServer.pushes(1);
        send(bob, "1", "Still there?");
        JSONObject push = TestServer.pushes(1).getJSONArray("pushes").getJSONObject(0);
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(TestServer.message(push));
        // Bob's conversation moves to row 0 while the confirm dialog is still open.
        TestServer.waitUntil(() -> TestServer.texts(row(messages, 0)).contains("Still there?"));

        // Confirming hides carol's conversation, the one long-pressed, even though it is no longer
        // at row 0.
        confirm();
        TestServer.waitUntil(() -> list(messages).getAdapter().getItemCount() == 1);
        assertEquals(1, rooms(1, alice).length());
        // Only bob's room is left on the server.
        assertEquals(withBob, rooms(1, alice).getJSONObject(0).getString("ChatRoomID"));
    }
}
