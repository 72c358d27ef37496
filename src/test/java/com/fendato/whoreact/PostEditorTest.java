/*
 * Tests writing, editing and uploading posts under Robolectric against TestServer. Each test
 * builds the screen that starts EditFeedActivity, fills the editor through its views, presses
 * Post, and hands the editor's result back with receiveResult; the upload then runs when
 * QueuedWork.runAll is called, and the test checks the feed row and what the server stored.
 * Completion is tracked by the unanswered counter, which a Volley listener keeps as queued minus
 * finished requests. Phone is a ContentProvider registered for the media authority that serves
 * files written to the cache dir, so gallery picks and upload reads reach real files. setUp must
 * register both before any activity is built.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.fendato.whoreact.activity.CustomGalleryActivity;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.activity.JournalActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writing, editing and uploading posts: MainActivity's "new post" (or a feed row's Edit item, or the journal's "new
 * post") starts EditFeedActivity, files come from CustomGalleryActivity, the result goes back to the starting screen,
 * whose feed queues the upload; the upload then runs against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEditorTest {

    /**
     * Pager positions of the friend and family feeds; position 0 is used directly where needed.
     */
    private static final int FRIEND_TAB = 1, FAMILY_TAB = 2;
    /** Requests of the app that Volley has not answered yet (this test's queue). */
    private final AtomicInteger unanswered = new AtomicInteger();
    /**
     * The Robolectric application, used for permissions, the cache dir, popups and notifications.
     */
    private Application app;
    /**
     * User 1's API key, for reading and changing server data directly, outside the app's own
     * session.
     */
    private String aliceKey;

    @Before
    public void setUp() {
        // Server reset first, then the app's sign-in, then a separate login just to get the key.
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
        aliceKey = TestServer.login("alice@example.com", "alice123").optJSONObject("user").optString("APIKey");
        app = RuntimeEnvironment.getApplication();
        // Granting camera, storage and audio up front keeps the editor and gallery from stopping
        // on permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // files is static, so it is cleared or the previous test's files would still be listed.
        Phone.files.clear();
        // Registers Phone under the "media" authority, the MediaStore authority, so the app's
        // MediaStore queries and file opens reach Phone.
        Robolectric.setupContentProvider(Phone.class, "media");
        // Counts every request on the app's shared queue, so a zero count means no request of the
        // app is outstanding.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unanswered.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unanswered.decrementAndGet();
        });
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void textPostGoesToTheChosenAudienceAndCategoryAndTopsThatFeed() throws Exception {
        MainActivity main = main(FRIEND_TAB);
        // The click records an activity started for a result; the editor is then built from that
        // intent by hand.
        ShadowActivity.IntentForResult started = newPost(main);
        EditFeedActivity editor = editor(started);
        // Started from the friend tab, the editor's audience defaults to Friends.
        assertTrue(label(editor, R.id.textViewGroup).contains(editor.getString(R.string.Friends)));
        android.app.AlertDialog groups = choose(editor, R.id.textViewGroup, 1); // Friend, then its sub-groups from the server
        // The sub-group list is a new dialog once the server answers, so the wait is for any
        // dialog other than the first.
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != groups);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Close friends
        choose(editor, R.id.textViewCategory, 1);  // News
        type(editor, "Dinner moved to Saturday");
        upload(main, started, post(editor));

        RecyclerView feed = feed(main, FRIEND_TAB);
        TestServer.waitUntil(() -> row(feed, "Dinner moved to Saturday") != null);
        // Position 1 is the top post, since position 0 holds the filter bar.
        assertEquals(1, feed.getChildAdapterPosition(row(feed, "Dinner moved to Saturday"))); // under the filter bar
        JSONObject saved = newestOwnPost();
        assertEquals("Dinner moved to Saturday", saved.getString("Message"));
        // These are the numbers the server stored for the audience, sub-group and category picked
        // above.
        assertEquals(2, saved.getInt("GroupID"));
        assertEquals(2, saved.getInt("FamilyType"));
        assertEquals(31, saved.getInt("CategoryID"));
    }

    @Test
    public void aPostWrittenAfterTurningThePhoneShowsItsUploadInTheFeed() throws Exception {
        // recreate rebuilds MainActivity as a configuration change does, so posting goes through
        // the recreated instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // The recreated instance reloads its feeds; those requests finish first so upload's wait
        // measures only the upload.
        TestServer.waitUntil(() -> unanswered.get() == 0);
        ShadowActivity.IntentForResult started = newPost(main);
        EditFeedActivity editor = editor(started);
        type(editor, "Posted after turning");
        upload(main, started, post(editor));
    }

    @Test
    public void familyPostsAndCommunityEmergenciesSendTheirPushes() throws Exception {
        // The family tab gives a family audience by default.
        MainActivity main = main(FAMILY_TAB);
        ShadowActivity.IntentForResult started = newPost(main);
        EditFeedActivity editor = editor(started);
        choose(editor, R.id.textViewMessageType, 1); // Urgent
        type(editor, "Grandma is in hospital");
        upload(main, started, post(editor));
        // The first push user 3 received, the family member who gets notified.
        JSONObject push = TestServer.pushes(3).getJSONArray("pushes").getJSONObject(0); // carol, alice's family
        assertEquals("3", push.getString("flag"));
        // data is itself a JSON string, so it is parsed again to read message_type.
        assertEquals(2, new JSONObject(push.getString("data")).getInt("message_type"));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        started = newPost(main);
        editor = editor(started);
        choose(editor, R.id.textViewCategory, 4); // Emergency
        type(editor, "Gas leak on Valencia street");
        upload(main, started, post(editor));
        // The emergency post pushes with flag "4" to user 2.
        assertEquals("4", TestServer.pushes(2).getJSONArray("pushes").getJSONObject(0).getString("flag"));
    }

    @Test
    public void journalPostFromTheJournalScreenTopsTheJournal() throws Exception {
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class).setup().get();
        RecyclerView list = journal.findViewById(R.id.recycler_view);
        // The existing journal row shows that the journal has loaded before the new post starts.
        TestServer.waitUntil(() -> row(list, "Started a new notebook today") != null);
        shadowOf(journal).clickMenuItem(R.id.action_new_post);
        ShadowActivity.IntentForResult started = shadowOf(journal).getNextStartedActivityForResult();
        EditFeedActivity editor = editor(started);
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        ((EditText) rows.getChildAt(0).findViewById(R.id.editTextJournalTitle)).setText("Day one");
        type(editor, "Walked to the bay");
        upload(journal, started, post(editor));

        TestServer.waitUntil(() -> row(list, "Walked to the bay") != null);
        // In the journal the new post is at position 0, with no filter bar above it.
        assertEquals(0, list.getChildAdapterPosition(row(list, "Walked to the bay")));
        JSONObject saved = newestOwnPost();
        // The journal post is saved under GroupID 5, with the title given.
        assertEquals(5, saved.getInt("GroupID"));
        assertEquals("Day one", saved.getString("JournalTitle"));
    }

    @Test
    public void photosPickedInTheGalleryReachTheServerAndShowInThePost() throws Exception {
        // MEDIA_TYPE 1 is MediaStore's image type; Phone gives ids 1, 2 and 3 in the order added.
        Phone.add(png("one.png"), "image/png", 1);
        Phone.add(png("two.png"), "image/png", 1);
        Phone.add(png("three.png"), "image/png", 1);
        MainActivity main = main(0);
        RecyclerView feed = feed(main, 0);

        ShadowActivity.IntentForResult started = newPost(main);
        EditFeedActivity editor = editor(started);
        // Opens the gallery from the strip and takes the first image.
        pick(editor, 0);
        type(editor, "One photo");
        upload(main, started, post(editor));
        TestServer.waitUntil(() -> row(feed, "One photo") != null);
        // A one-photo post shows its image in feedImage1.
        assertEquals(View.VISIBLE, row(feed, "One photo").findViewById(R.id.feedImage1).getVisibility());
        // One file of type "1", fetchable from the media images folder.
        assertServed(newestOwnPost(), 1, "1");

        started = newPost(main);
        editor = editor(started);
        // Both positions are tapped in the same gallery visit.
        pick(editor, 1, 2);
        type(editor, "Two photos");
        upload(main, started, post(editor));
        TestServer.waitUntil(() -> row(feed, "Two photos") != null);
        // The two-photo post shows feedImage3.
        assertEquals(View.VISIBLE, row(feed, "Two photos").findViewById(R.id.feedImage3).getVisibility());
        assertServed(newestOwnPost(), 2, "1");
    }

    @Test
    public void videoAndVoiceRecordingReachTheServerAndShowInThePost() throws Exception {
        // 64 zero bytes labelled video/mp4 with MEDIA_TYPE 3, MediaStore's video type.
        Phone.add(bytes("clip.mp4", 64), "video/mp4", 3);
        Phone.add(png("cover.png"), "image/png", 1);
        MainActivity main = main(0);
        RecyclerView feed = feed(main, 0);

        ShadowActivity.IntentForResult started = newPost(main);
        EditFeedActivity editor = editor(started);
        // Position 1 is the PNG; picking the video next replaces it.
        pick(editor, 1);
        pick(editor, 0);  // a post carries one file type: the video replaces the photo
        type(editor, "Parade clip");
        upload(main, started, post(editor));
        TestServer.waitUntil(() -> row(feed, "Parade clip") != null);
        assertEquals(View.VISIBLE, row(feed, "Parade clip").findViewById(R.id.videoPlayIcon).getVisibility());
        // One file of type "2", the video.
        assertServed(newestOwnPost(), 1, "2");

        started = newPost(main);
        editor = editor(started);
        // Records a voice note before writing text.
        record(editor);
        type(editor, "Voice note");
        editor.findViewById(R.id.buttonPost).performClick(); // a voice file needs a cover: the picker opens for one
        // The post stays open, because the editor started the picker for a cover first.
        assertFalse(editor.isFinishing());
        // pick finds that picker already started and uses it; position 0 is the PNG here because
        // the video is not listed.
        pick(editor, 0);  // the picker lists pictures only
        upload(main, started, post(editor));
        TestServer.waitUntil(() -> row(feed, "Voice note") != null);
        assertEquals(View.VISIBLE, row(feed, "Voice note").findViewById(R.id.audioIcon).getVisibility());
        JSONObject saved = newestOwnPost();
        assertServed(saved, 1, "3");
        // The cover's thumbnail name is stored with the audio file and must be fetchable from the
        // images folder.
        String cover = saved.getJSONArray("Files").getJSONObject(0).getString("Thumbnail");
        assertFalse(TestServer.http("GET", "media/images/1/" + cover, null, null).isEmpty());
    }

    @Test
    public void editOfOwnPostFromTheFeedChangesTextCategoryAndFiles() throws Exception {
        MainActivity main = main(0);
        RecyclerView feed = feed(main, 0);
        // Opens the editor from the Edit item of the existing post's row menu.
        editOwnPost(feed, "Street fair this Saturday on Valencia street");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditFeedActivity editor = editor(started);
        type(editor, "Street fair moved to Sunday");
        choose(editor, R.id.textViewCategory, 2); // Lost and Found
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        // Row 1 of the editor's list holds the post's existing file; its delete button drops it.
        rows.getChildAt(1).findViewById(R.id.imageButtonDelete).performClick();
        upload(main, started, post(editor));

        TestServer.waitUntil(() -> row(feed, "Street fair moved to Sunday") != null);
        // With no file left, the row hides feedImage1.
        assertEquals(View.GONE, row(feed, "Street fair moved to Sunday").findViewById(R.id.feedImage1).getVisibility());
        // Reads post 1 back from the server: new text, new category, no files.
        JSONObject saved = new JSONObject(TestServer.http("GET", "Feed/1", null, aliceKey)).getJSONObject("feeds");
        assertEquals("Street fair moved to Sunday", saved.getString("Message"));
        assertEquals(3, saved.getInt("CategoryID"));
        assertEquals(0, saved.getJSONArray("Files").length());
    }

    @Test
    public void oversizeVideoAndRunningRecordingStopThePost() throws Exception {
        File big = new File(app.getCacheDir(), "long.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 201 MiB file without writing its bytes, enough to exceed the size
            // check.
            f.setLength(201L * 1024 * 1024);
        }
        Phone.add(big, "video/mp4", 3);
        // Built directly with the To and IsNew extras, with no host screen, since nothing is
        // uploaded here.
        Intent intent = new Intent(app, EditFeedActivity.class).putExtra("To", 0).putExtra("IsNew", true);
        EditFeedActivity editor = Robolectric.buildActivity(EditFeedActivity.class, intent).setup().get();
        pick(editor, 0);
        editor.findViewById(R.id.buttonPost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The size check shows its dialog under the fragment_add tag and keeps the editor open.
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("fragment_add") instanceof EditFeedActivity.MaxFileSizeConfirmDialog);
        assertFalse(editor.isFinishing());

        // A down with no up starts a recording that is still running when Post is pressed.
        editor.findViewById(R.id.RecordButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        editor.findViewById(R.id.buttonPost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A running recording shows its own dialog under the same tag.
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("fragment_add") instanceof EditFeedActivity.AudioRecordingInProgressConfirmDialog);
        assertFalse(editor.isFinishing());
        // Stops the recording so the test does not leave it running.
        editor.findViewById(R.id.stopRecordingImageView).performClick();
    }

    @Test
    public void subGroupChosenAfterThePhoneTurnsIsTheOneTheListShowed() throws Exception {
        Intent intent = new Intent(app, EditFeedActivity.class).putExtra("To", 0).putExtra("IsNew", true);
        ActivityController<EditFeedActivity> controller = Robolectric.buildActivity(EditFeedActivity.class, intent).setup();
        // The editor is built through a controller so it can be recreated later.
        android.app.AlertDialog groups = choose(controller.get(), R.id.textViewGroup, 1); // Friend, then its sub-groups from the server
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != groups);
        // recreate replaces the activity while the sub-group list is open.
        controller.recreate(); // the phone turns while the sub-group list is open
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now returns the new instance, which owns the restored dialog.
        EditFeedActivity editor = controller.get();
        // Item 1 of the list shown after the turn must pick the sub-group shown there.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Close friends
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(label(editor, R.id.textViewGroup).contains(editor.getString(R.string.CloseFriends)));
        type(editor, "Dinner moved to Saturday");
        Intent result = post(editor);
        // The result extras carry the sub-group's ids as strings.
        assertEquals("2", result.getStringExtra("group_id"));
        assertEquals("2", result.getStringExtra("family_type"));
    }

    @Test
    public void uploadRefusedByTheServerEndsWithTheErrorState() throws Exception {
        MainActivity main = main(0);
        RecyclerView feed = feed(main, 0);
        editOwnPost(feed, "Street fair this Saturday on Valencia street");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditFeedActivity editor = editor(started);
        type(editor, "Street fair cancelled");
        // The post is deleted on the server before the edit is sent, so the upload is refused.
        TestServer.http("POST", "Feed/Delete", "user_id=1&feed_id=1", aliceKey); // deleted meanwhile elsewhere
        Intent result = post(editor);
        upload(main, started, result);

        // The upload's notification id comes from the result extras; getIntExtra falls back to 0
        // when it is absent.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(result.getIntExtra("upload_push_notification_id", 0));
        // The notification ends with the app's error text.
        assertEquals(app.getString(R.string.AnErrorOccurred), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The server still does not hold the refused text as the newest post.
        assertFalse(newestOwnPost().getString("Message").equals("Street fair cancelled"));
    }

    // ------------------------------------------------------------------ driving the screens

    /** MainActivity as the launcher starts it, on a tab whose feed has loaded. */
    private static MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Waits for the view, its adapter and more than one item, so a list holding only its first
        // row does not count as loaded.
        TestServer.waitUntil(() -> feed(main, tab) != null && feed(main, tab).getAdapter() != null && feed(main, tab).getAdapter().getItemCount() > 1);
        return main;
    }

    private static RecyclerView feed(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // null until the pager has created that page's view; main polls on it.
        View view = ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return view == null ? null : view.findViewById(R.id.recycler_view);
    }

    private static ShadowActivity.IntentForResult newPost(MainActivity main) {
        // The menu click starts the editor for a result; the recorded start is returned, or null
        // if nothing started.
        shadowOf(main).clickMenuItem(R.id.action_new_post);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The editor started as its caller asked, once the audience's categories have come. */
    private static EditFeedActivity editor(ShadowActivity.IntentForResult started) {
        EditFeedActivity editor = Robolectric.buildActivity(EditFeedActivity.class, started.intent).setup().get();
        // The category label keeps the PostCategory placeholder until the categories arrive; if
        // they never come, this wait does not end.
        TestServer.waitUntil(() -> !label(editor, R.id.textViewCategory).equals(editor.getString(R.string.PostCategory)));
        return editor;
    }

    private static String label(Activity activity, int id) {
        // The text of a TextView on the activity; throws if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a label of the editor and an item of the list it opens; that list. */
    private static android.app.AlertDialog choose(EditFeedActivity editor, int label, int item) {
        editor.findViewById(label).performClick();
        // Idle lets the dialog show before it is fetched; the dialog is returned so a caller can
        // wait for a different one.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void type(EditFeedActivity editor, String text) {
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        ((EditText) rows.getChildAt(0).findViewById(R.id.editTextMessage)).setText(text);
    }

    /** Holds the record button down (a few bytes stand for the microphone) and taps stop. */
    private static void record(EditFeedActivity editor) throws IOException {
        long now = SystemClock.uptimeMillis();
        // A down without an up starts recording, as a press and hold does.
        editor.findViewById(R.id.RecordButton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Writes eight bytes to the path the editor keeps in mNewImagePath, so the recording file
        // is not empty when stopped.
        try (FileOutputStream out = new FileOutputStream(editor.mNewImagePath)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        editor.findViewById(R.id.stopRecordingImageView).performClick();
    }

    /** Presses Post; the editor closes with the upload request. */
    private static Intent post(EditFeedActivity editor) {
        editor.findViewById(R.id.buttonPost).performClick();
        // Post must finish the editor; its result intent is the upload request handed to the host.
        assertTrue(editor.isFinishing());
        return shadowOf(editor).getResultIntent();
    }

    /**
     * The editor's result goes back to the screen that started it, which shows an upload row and queues the upload; the
     * upload runs once the screen's reload has come (as it would, long before an upload ends); the row then ends.
     */
    private void upload(Activity host, ShadowActivity.IntentForResult started, Intent result) {
        // Delivering the result makes the host show an upload row, queue the upload and reload.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The reload's requests finish first, so only the upload is outstanding later.
        TestServer.waitUntil(() -> unanswered.get() == 0);
        String posting = host.getString(R.string.Posting);
        assertTrue(TestServer.texts(host.getWindow().getDecorView()).contains(posting)); // the upload row
        // Exactly one piece of queued work must run: the upload.
        assertEquals(1, QueuedWork.runAll());
        // Done when no request is left and the Posting row has gone.
        TestServer.waitUntil(() -> unanswered.get() == 0 && !TestServer.texts(host.getWindow().getDecorView()).contains(posting));
    }

    /**
     * Picks files in CustomGalleryActivity: opened from the editor's gallery strip (or already started by the editor
     * for an audio cover), the items at the positions tapped, its result handed back to the editor.
     */
    private static void pick(EditFeedActivity editor, int... positions) {
        // A picker the editor already started, as for an audio cover, is taken first; reading it
        // consumes it.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        if (started == null) {
            // Otherwise the gallery strip is opened and its first item starts the picker.
            editor.findViewById(R.id.imageApp).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView strip = editor.findViewById(R.id.recyclerViewMore);
            strip.getChildAt(0).findViewById(R.id.imgQueue1).performClick();
            started = shadowOf(editor).getNextStartedActivityForResult();
        }
        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // Grid children are only the laid-out cells, so positions count from the first shown.
        for (int p : positions) grid.getChildAt(p).findViewById(R.id.videoQueue).performClick();
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        // OK is pressed only when shown; otherwise the taps alone must have finished the gallery,
        // as the next line requires.
        if (ok.getVisibility() == View.VISIBLE) ok.performClick();
        assertTrue(gallery.isFinishing());
        // (the picker is started by an action, which Robolectric's receiveResult cannot match: the result goes by its code)
        shadowOf(editor).internalCallDispatchActivityResult(null, started.requestCode, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
    }

    /** Taps Edit in the menu of the feed's row of an own post. */
    private void editOwnPost(RecyclerView feed, String text) {
        // Waits until the row is on screen before opening its menu.
        TestServer.waitUntil(() -> row(feed, text) != null);
        menu(row(feed, text), R.id.action_update);
    }

    /** Opens a feed row's menu (its overflow button) and taps an item of it. */
    private void menu(View row, int itemId) {
        row.findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's content is the ListView itself or wraps it as its first child.
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        // Every item with that id is clicked; the loop does not stop at the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** The row of a list that shows this text; when none shows it, the list goes to its other end for the next look. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched for a row whose texts contain the given text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestServer.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        if (list.getChildCount() > 0)
            list.scrollToPosition(list.getChildAdapterPosition(list.getChildAt(0)) == 0 ? list.getAdapter().getItemCount() - 1 : 0);
        return null;
    }

    // ------------------------------------------------------------------ what the server holds

    private JSONObject newestOwnPost() throws Exception {
        // The first entry of the first page of user 1's posts, read with the test's own key.
        return new JSONObject(TestServer.http("POST", "Feeds/User/1", "index=0", aliceKey)).getJSONArray("feeds").getJSONObject(0);
    }

    /** The post holds that many files of that type, each served at the media address the app builds from its name. */
    private static void assertServed(JSONObject post, int count, String type) throws Exception {
        // Asserts the count, then each file's type and that the media address answers without
        // "File not found".
        JSONArray files = post.getJSONArray("Files");
        assertEquals(count, files.length());
        for (int i = 0; i < count; i++) {
            assertEquals(type, files.getJSONObject(i).getString("Type"));
            // Type "1" files are in images; any other type is looked up in audio.
            String folder = type.equals("1") ? "images" : "audio";
            assertFalse(TestServer.http("GET", "media/" + folder + "/1/" + files.getJSONObject(i).getString("FileName"), null, null).contains("File not found"));
        }
    }

    // ------------------------------------------------------------------ the phone's files

    private File png(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // An 8x8 bitmap of one colour compressed as PNG, giving a real decodable image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3300);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File bytes(String name, int length) throws IOException {
        // A file of length zero bytes, enough to be listed and read back.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    /** The phone's media store as the gallery screens query it and the upload services read it: files in the cache dir. */
    public static class Phone extends ContentProvider {
        /**
         * Each entry is {file, mime, media type}; static so add can fill it before the provider
         * instance exists.
         */
        static final List<Object[]> files = new ArrayList<>();

        /**
         * An entry's position in add order sets its _ID: the first added gets 1.
         */
        static void add(File file, String mime, int mediaType) {
            files.add(new Object[]{file, mime, mediaType});
        }

        private static Object[] of(Uri uri) {
            // Maps a URI's last segment back to its entry, for example .../2 to files.get(1); a
            // non-numeric segment throws.
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public boolean onCreate() {
            // No setup is needed, since the data lives in the static list.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String column = projection[k];
                    // _ID is i + 1 so that of() can resolve it back to files.get(i).
                    if (column.equals(MediaStore.Files.FileColumns._ID)) row[k] = i + 1;
                    else if (column.equals(MediaStore.Files.FileColumns.MEDIA_TYPE)) row[k] = files.get(i)[2];
                    else if (column.equals(MediaStore.Files.FileColumns.MIME_TYPE)) row[k] = files.get(i)[1];
                    else if (column.equals(MediaStore.Files.FileColumns.DISPLAY_NAME) || column.equals(MediaStore.Files.FileColumns.TITLE))
                        row[k] = ((File) files.get(i)[0]).getName();
                    else row[k] = 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Answers the MIME type stored with the file.
            return (String) of(uri)[1];
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open((File) of(uri)[0], ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is added; the list only changes through add.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
