/*
 * Checks the two full-screen viewers that a wall row opens for a result. Tapping a picture starts
 * ExploreActivity with request code 1001, and tapping a video's play icon starts ExploreVideo with
 * 1000. Each test seeds posts as bob through post(), loads a MainActivity tab with wall() and
 * finds a row with row(). It then opens the viewer with tap() and hands its result back with
 * answer(), which works only after tap() has stored the launching intent in opening. Assertions
 * read the viewer's widgets and the TestServer's JSON, with the main looper clock advanced by
 * idle() wherever the screens act on timers.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.ExploreActivity;
import com.fendato.whoreact.activity.ExploreVideo;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.ExoPlayerRecyclerView;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The full-screen viewers opened from MainActivity's walls: ExploreActivity (photos) and ExploreVideo (videos), each a
 * pager of the owner's profile (page 0) and the explorer (page 1), checked on screen and on the stub server.
 * Seed: alice (1, signed in) is bob's (2) friend; dave (4) is not her friend; alice's "Street fair" (post 1, one
 * image) is on Community, dave's "Morning run clip" (post 11, video) on Everyone. Each test adds bob's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * Kept beside main so the video test can pause, stop and restart MainActivity around a viewer;
     * both are created lazily by the first wall() call and then shared by every helper for the
     * rest of the test.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The intent of the viewer most recently started by tap(); answer() hands it back to
     * receiveResult so MainActivity can match the result to its request, and the video test builds
     * a second viewer from it.
     */
    private Intent opening;
    /**
     * aliceKey reads the server as the signed-in user, so counts and flags are seen from her side;
     * bobKey authors every post the tests add.
     */
    private String aliceKey, bobKey;

    /**
     * Order matters here: the router static is cleared before any screen can create it, and the
     * server is reset before either user signs in. Only alice signs in through the app; bob just
     * logs in on the server to get a key, so the app's session stays hers.
     */
    @Before
    public void setUp() throws Exception {
        // Robolectric gives every test a new application, but androidx MediaRouter (behind the cast button) keeps the
        // first one in a static: each test starts without one, as the app does on a device.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        // sGlobal is a private static field, so reflection must lift access checks before it can
        // be written.
        global.setAccessible(true);
        // A null target sets the static field itself, and the null value clears it.
        global.set(null, null);
        TestServer.reset();
        aliceKey = TestServer.signIn("alice@example.com", "alice123").getAPIKey();
        bobKey = TestServer.login("bob@example.com", "bob123").getJSONObject("user").getString("APIKey");
    }

    // ---- support ----

    private int post(String... fields) throws Exception {
        String[] all = new String[fields.length + 2];
        all[0] = "feed_id";
        all[1] = "0";
        System.arraycopy(fields, 0, all, 2, fields.length);
        // The form goes out as a multipart upload to Feeds/Add with bob's key, and the reply's
        // feed_id is returned so tests can read the post back with feed().
        return new JSONObject(CommentsTest.multipart("Feeds/Add", bobKey, all)).getInt("feed_id");
    }

    /** Bob's "Bridge walk" with two pictures on Community (after his "Boat" picture on Everyone). */
    private int bridgeWalk() throws Exception {
        // file_type 1 with two uploaded files gives a picture post; the post code and country code
        // are the values that the Community feed request in the video reactions test sends.
        return post("group_id", "1", "message", "Bridge walk", "postCode", "94103", "country_code", "US", "city", "San Francisco",
                "file_type", "1", "uploadedfile0", "bridge.png", "uploadedfile1", "park.png");
    }

    /** Bob's "Bike ride" video on Everyone, newer than dave's "Morning run clip". */
    private int bikeRide() throws Exception {
        // file_type 2 marks a video, sent with a separate cover image; group 6 is the Everyone
        // wall.
        return post("group_id", "6", "message", "Bike ride", "file_type", "2", "uploadedfile0", "ride.mp4", "uploadedfileCover0", "ride.png");
    }

    private JSONObject feed(int id) throws Exception {
        // Reads one post as alice, so fields such as UseThanks and Saved reflect her reactions.
        return new JSONObject(TestServer.http("GET", "Feed/" + id, null, aliceKey)).getJSONObject("feeds");
    }

    /** MainActivity as the app starts it, wall tab (0 Community .. 4 Everyone) shown and loaded. */
    private WallFragment wall(int tab) {
        // MainActivity is built only once per test, so a later wall(4) after wall(0) just switches
        // tabs of the same screen.
        if (main == null) {
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainController.get();
        }
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        // The adapter's fragment for that tab, read directly rather than found by tag.
        WallFragment f = (WallFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(tab);
        // Ready means the view exists, its list has an adapter holding at least one row, and the
        // pull-to-refresh spinner has stopped; a tab that stays empty never satisfies this.
        TestServer.waitUntil(() -> f.getView() != null && list(f).getAdapter() != null && list(f).getAdapter().getItemCount() > 0
                && !((SwipeRefreshLayout) f.getView()).isRefreshing());
        return f;
    }

    private static ExoPlayerRecyclerView list(WallFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Each position is scrolled into view and the looper idled before it is read, because
     * findViewHolderForAdapterPosition returns null for positions not laid out. The first row
     * whose message starts with text is returned, or an AssertionError is thrown.
     */
    private static FeedRecyclerAdapter.MyViewHolder row(WallFragment f, String text) {
        RecyclerView rv = list(f);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            FeedRecyclerAdapter.MyViewHolder h = (FeedRecyclerAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(i);
            // Holders without a status text view are passed over rather than failing the search.
            if (h != null && h.textViewStatusMsg != null && h.textViewStatusMsg.getText().toString().startsWith(text)) return h;
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a view of a wall row and opens the viewer it starts for result, as the system would. */
    private <T extends Activity> ActivityController<T> tap(View v, Class<T> viewer, int requestCode) {
        // The click makes MainActivity start the viewer; Robolectric records the start instead of
        // launching anything.
        v.performClick();
        // The start is taken from the recorded queue, so each tap consumes exactly one entry.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(viewer.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        opening = started.intent;
        // The viewer is built from the very intent MainActivity sent, so it sees the same extras
        // it would get on a device.
        return Robolectric.buildActivity(viewer, opening).setup();
    }

    /** Gives the viewer's answer to MainActivity, as the system does when the viewer closes. */
    private void answer(Activity viewer) {
        // The result code and data the viewer set on finishing are delivered to MainActivity's
        // onActivityResult, and the idle lets the wall run the work that posts.
        shadowOf(main).receiveResult(opening, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on a clock advanced by ms (the viewers' timed starts and the players' progress). */
    private static void idle(long ms) {
        // idleFor moves the looper's clock forward and runs every task that falls due within those
        // milliseconds, in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ViewPager pager(Activity viewer) {
        return viewer.findViewById(R.id.viewpager);
    }

    /** The explorer's list (page 1): a row per post; in the video viewer also the player. */
    private static <T extends RecyclerView> T rows(Activity viewer) {
        // Page 1 of the viewer's pager holds the explorer; the generic return lets a caller take
        // it as a plain RecyclerView or as ExoPlayerRecyclerView without a cast.
        return ((ViewPagerAdapter) pager(viewer).getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
    }

    /** The pictures of a photo row. */
    private static RecyclerView pictures(RecyclerView rows, int row) {
        // The 20 ms idle lets pending layout finish; if the row is not laid out, its holder is
        // null and this throws.
        idle(20);
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recycler_view);
    }

    private static int first(RecyclerView rv) {
        idle(20);
        // Returns -1 when nothing is laid out, because LinearLayoutManager reports NO_POSITION.
        return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** The picture shown first in the photo viewer's first shown row. */
    private static View shownPicture(RecyclerView rows) {
        // Two levels are resolved: the first visible post row, then the first visible picture
        // inside that row's own horizontal list.
        RecyclerView pictures = pictures(rows, first(rows));
        return pictures.findViewHolderForAdapterPosition(first(pictures)).itemView;
    }

    /** The video row shown in the video viewer. */
    private static View shownVideo(RecyclerView rows) {
        return rows.findViewHolderForAdapterPosition(first(rows)).itemView;
    }

    /** The next screen the activity starts of that class (earlier ones are passed over). */
    private static Intent started(Activity a, Class<?> screen) {
        // A one-element array lets the lambda store what it finds, since it cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        TestServer.waitUntil(() -> {
            // Every recorded start is drained and the last one of the wanted class is kept, so
            // starts of other screens are lost to later callers.
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Which post an item shows: its comment button opens the comments of that post. */
    private static String postOf(Activity viewer, View item) throws Exception {
        // The comment button starts CommentActivity with the post as JSON in the "Feed" extra; its
        // Message field identifies which post the item belongs to.
        item.findViewById(R.id.imageButtonComment).performClick();
        return new JSONObject(started(viewer, CommentActivity.class).getStringExtra("Feed")).getString("Message");
    }

    /** Picks an item of the viewer's list dialog (the share groups). */
    private static void choose(FragmentActivity a, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        // Both viewers show their list dialogs as a DialogFragment tagged "fragment_add", whose
        // dialog is an AppCompat AlertDialog.
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_add")).getDialog();
        // A null view is allowed here; the click is delivered to the list's item listener for that
        // position, which in the share dialog picks the group.
        d.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int color(int id) {
        // The colour is resolved through the application context, so it matches what the rows read
        // from the same resources.
        return ContextCompat.getColor(AppController.getInstance(), id);
    }

    // ---- 1: photos ----

    @After
    public void finish() {
        // Runs after every test so that TestServer can close what the test opened.
        TestServer.finish();
    }

    /**
     * Checks that the tapped picture opens first, that swiping goes through the rest of the post
     * and bob's other pictures, and then to the next Community post, and that the grid view's tile
     * opens its post.
     */
    @Test
    public void tappedPictureOpensThereSwipesOnThroughThePostAndTheFeedAndTheGridOpensOne() throws Exception {
        // Bob's earlier picture post on Everyone becomes the third picture of the first row, after
        // the two of "Bridge walk".
        post("group_id", "6", "message", "Boat", "file_type", "1", "uploadedfile0", "boat.png");
        bridgeWalk();
        // feedImageView3 is the view the tap uses here; the assertion below shows the viewer opens
        // on the post's second picture.
        ExploreActivity viewer = tap(row(wall(0), "Bridge walk").feedImageView3, ExploreActivity.class, 1001).get();
        // The viewer opens on the explorer page (1) rather than on the owner's profile (0).
        assertEquals(1, pager(viewer).getCurrentItem());
        RecyclerView rows = rows(viewer);
        // the post's two pictures and then bob's other ones; the next post of Community below
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && pictures(rows, 0).getAdapter().getItemCount() == 3);
        assertEquals(1, first(pictures(rows, 0))); // the tapped (second) picture
        assertEquals("Bridge walk", postOf(viewer, shownPicture(rows)));

        // Index 2 in the first row is past the post's two pictures (0 and 1), so it shows "Boat".
        pictures(rows, 0).scrollToPosition(2);
        assertEquals("Boat", postOf(viewer, shownPicture(rows)));
        // Row 1 is the next post of Community, the seed "Street fair".
        rows.scrollToPosition(1);
        assertTrue(postOf(viewer, shownPicture(rows)).startsWith("Street fair"));

        // The view button swaps the explorer to a grid whose tiles each carry an imageView; two
        // children means one tile per post.
        shownPicture(rows).findViewById(R.id.imageButtonView).performClick();
        idle(20);
        assertEquals(2, rows.getChildCount());
        View tile = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        assertTrue(tile != null && rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView) != null);
        tile.performClick();
        // Tapping the first tile returns to the list at row 0, showing "Bridge walk" again.
        assertEquals(0, first(rows));
        assertEquals("Bridge walk", postOf(viewer, shownPicture(rows)));
    }

    /**
     * Checks that a single tap on a picture hides its action buttons and a second single tap shows
     * them again.
     */
    @Test
    public void aFingerTapOnAPictureHidesItsButtonsAndASecondShowsThem() throws Exception {
        bridgeWalk();
        ExploreActivity viewer = tap(row(wall(0), "Bridge walk").feedImageView3, ExploreActivity.class, 1001).get();
        RecyclerView rows = rows(viewer);
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() > 0 && pictures(rows, 0).getAdapter().getItemCount() > 0);
        // Buttons start visible, so the first tap hides them.
        assertEquals(View.VISIBLE, shownPicture(rows).findViewById(R.id.imageButtonComment).getVisibility());
        fingerTap(shownPicture(rows).findViewById(R.id.image_preview));
        assertEquals(View.GONE, shownPicture(rows).findViewById(R.id.imageButtonComment).getVisibility());
        fingerTap(shownPicture(rows).findViewById(R.id.image_preview));
        assertEquals(View.VISIBLE, shownPicture(rows).findViewById(R.id.imageButtonComment).getVisibility());
    }

    /** A one-finger tap as the screen delivers it, then the wait that tells it from a double tap. */
    private static void fingerTap(View v) {
        // Both events share the same down time, which is how the platform marks them as one
        // gesture; they are sent to the centre of the view.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // The finger lifts 50 ms later, which is short enough to count as a tap rather than a long
        // press.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // The 400 ms idle passes the double-tap window, so the view handles the single tap; a
        // shorter wait could leave it pending.
        idle(400);
    }

    // ---- 2: videos ----

    @Test
    public void tappedVideoPlaysInTheViewerGoesBackToTheFeedAtItsPositionAndMovesOnWhenItEnds() throws Exception {
        // on Wi-Fi the wall plays the video it stops on
        shadowOf((ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The "Bike ride" post from bob is newer than "Morning run clip", so it comes first on
        // Everyone.
        bikeRide();
        WallFragment wall = wall(4);
        FeedRecyclerAdapter.MyViewHolder ride = row(wall, "Bike ride");
        // A 5 px scroll gives the list a scroll stop to react to; the 3 s of clock then lets
        // playback start and advance.
        list(wall).smoothScrollBy(0, 5);
        idle(3000);
        assertTrue(list(wall).isPlaying());
        // Playback time in ms reached on the wall, the baseline the viewer must continue from.
        long atWall = list(wall).getResumeVideoPosition();

        // The controller is kept rather than the activity, so the test can drive the viewer's
        // lifecycle.
        ActivityController<ExploreVideo> opened = tap(ride.VideoPlayIcon, ExploreVideo.class, 1000);
        // MainActivity is paused and stopped as it would be when the viewer covers it, before the
        // viewer's state is read.
        mainController.pause().stop();
        ExploreVideo viewer = opened.get();
        ExoPlayerRecyclerView player = rows(viewer);
        // 1100 ms passes the viewer's timed start, after which the player should be running.
        idle(1100);
        assertTrue(player.isPlaying());
        // getVideoPosition is compared with list indices here, while getResumeVideoPosition is
        // compared with milliseconds.
        assertEquals(0, player.getVideoPosition());
        assertTrue(player.getResumeVideoPosition() >= atWall); // goes on from where the wall was
        // 5 s of extra playback; going back must report a time at least that far past the wall's
        // position.
        idle(5000);
        viewer.onBackPressed();
        // A default of 0 makes a missing extra fail the next assertion.
        long back = shadowOf(viewer).getResultIntent().getLongExtra("resumeVideoPosition", 0);
        assertTrue(back >= atWall + 5000);
        // The viewer is torn down before its result is delivered, in the order the system uses
        // when it closes.
        opened.pause().stop().destroy();
        answer(viewer);
        // restart, start, resume brings MainActivity back to the foreground, where the wall
        // resumes from the returned time.
        mainController.restart().start().resume();
        idle(100);
        assertTrue(list(wall).isPlaying());
        assertTrue(list(wall).getResumeVideoPosition() >= back);

        mainController.pause().stop();
        // A second viewer for the same tapped video, built from the stored intent without tapping
        // the wall again.
        ExploreVideo again = Robolectric.buildActivity(ExploreVideo.class, opening).setup().get();
        ExoPlayerRecyclerView next = rows(again);
        // Two rows: "Bike ride" and, after it, dave's "Morning run clip".
        TestServer.waitUntil(() -> next.getAdapter().getItemCount() == 2);
        idle(1100);
        assertTrue(next.isPlaying());
        for (int s = 0; s < 40 && next.getVideoPosition() == 0; s++) idle(1000); // the video lasts 30 s
        // When the first video ends the viewer moves to row 1 and keeps playing it.
        assertEquals(1, first(next));
        assertEquals(1, next.getVideoPosition());
        assertTrue(next.isPlaying());
        again.onBackPressed();
        assertEquals(0, shadowOf(again).getResultIntent().getLongExtra("resumeVideoPosition", -1)); // another video than the feed's
    }

    // ---- 3: reactions, profile, message ----

    @Test
    public void thankSaveFollowShareAndCommentFromThePhotoViewerReachTheServerAndTheWall() throws Exception {
        // The post id is kept so the server checks below can read this post.
        int bridge = bridgeWalk();
        WallFragment wall = wall(0);
        // feedImageView is the first picture of the post.
        ExploreActivity viewer = tap(row(wall, "Bridge walk").feedImageView, ExploreActivity.class, 1001).get();
        RecyclerView rows = rows(viewer);
        // Two rows means "Bridge walk" plus the next Community post are loaded.
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        shownPicture(rows).findViewById(R.id.imageButtonThank).performClick();
        shownPicture(rows).findViewById(R.id.imageButtonBookmark).performClick();
        shownPicture(rows).findViewById(R.id.imageButtonFollowing).performClick();
        // The toast text is compared with a string resource, so it follows the app's locale.
        assertEquals(main.getString(R.string.Follow), ShadowToast.getTextOfLatestToast());
        // After following, the follow button is hidden on that picture.
        assertEquals(View.GONE, shownPicture(rows).findViewById(R.id.imageButtonFollowing).getVisibility());
        shownPicture(rows).findViewById(R.id.imageButtonShare).performClick();
        choose(viewer, 4); // Everyone
        assertEquals("Bridge walk", postOf(viewer, shownPicture(rows)));
        // Polls the server until all four effects land: one thank, the saved flag, alice following
        // bob (user 2), and the post in the Everyone feed (group 6) as alice sees it.
        TestServer.waitUntil(() -> feed(bridge).getInt("UseThanks") == 1 && feed(bridge).getBoolean("Saved")
                && new JSONObject(TestServer.http("GET", "User/2", null, aliceKey)).getJSONObject("user").getInt("Following") == 1
                && TestServer.http("POST", "Feeds/Group/6", "user_id=1", aliceKey).contains("Bridge walk"));
        StringBuilder pushes = new StringBuilder(); // each read takes the kept pushes away
        // Pushes for bob (user 2) are polled until both a Thank and a Shared notification appear;
        // the backslashes match quotes escaped inside a JSON string.
        TestServer.waitUntil(() -> pushes.append(TestServer.pushes(2)).indexOf("\\\"Thank\\\"") >= 0 && pushes.indexOf("\\\"Shared\\\"") >= 0);

        viewer.onBackPressed();
        // Going back ends with RESULT_OK, which is what the wall's answer handling receives.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        answer(viewer);
        // Once the result comes back, the wall row shows the thank in green without being reloaded
        // by the test.
        assertEquals(color(R.color.green), row(wall, "Bridge walk").textViewThank.getCurrentTextColor());
    }

    @Test
    public void thankSaveFollowShareAndCommentFromTheVideoViewerReachTheServerAndTheWall() throws Exception {
        // Same flow as the photo test, on bob's video from the Everyone wall.
        int bike = bikeRide();
        WallFragment wall = wall(4);
        ExploreVideo viewer = tap(row(wall, "Bike ride").VideoPlayIcon, ExploreVideo.class, 1000).get();
        RecyclerView rows = rows(viewer);
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        View video = shownVideo(rows);

        video.findViewById(R.id.imageButtonThank).performClick();
        video.findViewById(R.id.imageButtonBookmark).performClick();
        video.findViewById(R.id.imageButtonFollowing).performClick();
        // This toast is compared with the Following resource.
        assertEquals(main.getString(R.string.Following), ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.imageButtonShare).performClick();
        // Sharing to Community (item 0) from the video viewer.
        choose(viewer, 0); // Community
        assertEquals("Bike ride", postOf(viewer, video));
        TestServer.waitUntil(() -> feed(bike).getInt("UseThanks") == 1 && feed(bike).getBoolean("Saved")
                && new JSONObject(TestServer.http("GET", "User/2", null, aliceKey)).getJSONObject("user").getInt("Following") == 1
                && TestServer.http("POST", "Feeds/Group/1", "user_id=1&post_code=94103&country_code=US", aliceKey).contains("Bike ride"));

        viewer.onBackPressed();
        answer(viewer);
        assertEquals(color(R.color.green), row(wall, "Bike ride").textViewThank.getCurrentTextColor());
    }

    @Test
    public void ownersProfilePageMessagesAFriendAndTellsOfFriendsOnlyForOthers() throws Exception {
        // Checks that the owner's profile page of the viewer messages a friend directly, and that
        // for a non-friend it shows a refusal dialog.
        bridgeWalk();
        ExploreActivity photos = tap(row(wall(0), "Bridge walk").feedImageView, ExploreActivity.class, 1001).get();
        RecyclerView rows = rows(photos);
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Tapping the owner's picture switches the viewer's pager to page 0, the owner's profile.
        shownPicture(rows).findViewById(R.id.profilePic).performClick();
        assertEquals(0, pager(photos).getCurrentItem());
        View profile = ((ViewPagerAdapter) pager(photos).getAdapter()).getItem(0).getView();
        TestServer.waitUntil(() -> TestServer.texts(profile).contains("Bob Jones"));
        photos.findViewById(R.id.sendMessage).performClick();
        Intent chat = started(photos, ChatRoomActivity.class);
        // The chat room the screen opens must be the one the server reports for users 1 and 2, and
        // its recipient is bob.
        assertEquals(new JSONObject(TestServer.http("GET", "ChatRoomID/1/2", null, aliceKey)).getString("ChatRoomID"), chat.getStringExtra("chat_room_id"));
        assertEquals("2", chat.getStringExtra("to_user_id"));

        // Second viewer from the same MainActivity, opened on dave's video, dave not being alice's
        // friend.
        ExploreVideo videos = tap(row(wall(4), "Morning run clip").VideoPlayIcon, ExploreVideo.class, 1000).get();
        pager(videos).setCurrentItem(0);
        View daves = ((ViewPagerAdapter) pager(videos).getAdapter()).getItem(0).getView();
        TestServer.waitUntil(() -> TestServer.texts(daves).contains("Dave Brown"));
        videos.findViewById(R.id.sendMessage).performClick();
        // The dialog fragment is shown asynchronously, so the looper is idled before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment refused = (DialogFragment) videos.getSupportFragmentManager().findFragmentByTag("fragment_add");
        // The refusal is read from the dialog's window text and matched with the non-friend
        // message resource.
        assertTrue(TestServer.texts(refused.getDialog().getWindow().getDecorView()).contains(videos.getString(R.string.UnableToSendMessageToNonFriend)));
    }

    // ---- 4: views ----

    @Test
    public void viewedPostsAreReportedAndTheirViewCountGrows() throws Exception {
        int boat = post("group_id", "6", "message", "Boat", "file_type", "1", "uploadedfile0", "boat.png");
        int bridge = bridgeWalk();
        // Baseline count of the seed post, so the test needs no assumption about its starting
        // value.
        int fair = feed(1).getInt("SeemCount");
        ExploreActivity viewer = tap(row(wall(0), "Bridge walk").feedImageView, ExploreActivity.class, 1001).get();
        RecyclerView rows = rows(viewer);
        // Opening the viewer on "Bridge walk" is reported once.
        TestServer.waitUntil(() -> feed(bridge).getInt("SeemCount") == 1);
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && pictures(rows, 0).getAdapter().getItemCount() == 3);
        // "Boat" is not yet reported while it is off screen.
        assertEquals(0, feed(boat).getInt("SeemCount"));
        pictures(rows, 0).scrollToPosition(2);
        // Scrolling the pictures to "Boat" reports it.
        TestServer.waitUntil(() -> feed(boat).getInt("SeemCount") == 1);
        rows.scrollToPosition(1);
        // Moving to the next row reports "Street fair" once.
        TestServer.waitUntil(() -> feed(1).getInt("SeemCount") == fair + 1);

        // Opening the video viewer alone reports dave's video (post 11); the controller is not
        // needed.
        tap(row(wall(4), "Morning run clip").VideoPlayIcon, ExploreVideo.class, 1000);
        TestServer.waitUntil(() -> feed(11).getInt("SeemCount") == 1);
    }

    // ---- 5: cast ----

    @Test
    public void castButtonPlaysTheVideoOnTheDeviceMovesOnAndHandsPlaybackBack() throws Exception {
        bikeRide();
        ExploreVideo viewer = tap(row(wall(4), "Bike ride").VideoPlayIcon, ExploreVideo.class, 1000).get();
        // The explorer list is also the player, so it is read as ExoPlayerRecyclerView.
        ExoPlayerRecyclerView rows = rows(viewer);
        TestServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        idle(1100);
        assertTrue(rows.isPlaying());

        // The router is taken for the viewer's context; setUp's reset means this test's app
        // creates it.
        MediaRouter router = MediaRouter.getInstance(viewer);
        Device tv = new Device(viewer);
        // Registering the provider makes its route available to the cast button's chooser.
        router.addProvider(tv);
        try {
            ((MediaRouteButton) shownVideo(rows).findViewById(R.id.media_route_button)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The chooser is found by the fragment tag the media router library uses.
            ListView devices = ((DialogFragment) viewer.getSupportFragmentManager()
                    .findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment")).getDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
            assertEquals(1, devices.getAdapter().getCount()); // only cast devices are offered
            // Picking the only route starts a cast session for it.
            devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
            idle(100);
            // The shared cast session gives the remote client that stands for the device's player.
            CastSession session = CastContext.getSharedInstance(viewer).getSessionManager().getCurrentCastSession();
            RemoteMediaClient device = session.getRemoteMediaClient();
            assertTrue(device.isPlaying());
            assertFalse(rows.isPlaying()); // the phone keeps still while the device plays

            idle(30000); // the device finishes: the viewer goes on to the next video, on the device
            idle(1000);
            // After the device finishes, the viewer's list has moved on to row 1.
            assertEquals(1, first(rows));
            assertTrue(device.isPlaying());
            assertFalse(rows.isPlaying());

            // Selecting the phone's default route ends the cast session.
            router.getDefaultRoute().select();
            idle(100);
            assertNull(CastContext.getSharedInstance(viewer).getSessionManager().getCurrentCastSession());
            // Scrolling back to the first video lets the phone player resume after casting stops.
            rows.smoothScrollToPosition(0);
            idle(1000);
            assertTrue(rows.isPlaying());
        } finally {
            // The default route is restored and the provider removed even when an assertion fails.
            router.getDefaultRoute().select();
            router.removeProvider(tv);
        }
    }

    /** A cast device on the network, as the media router sees it. */
    static class Device extends MediaRouteProvider {
        /**
         * A media route provider that publishes a single route for the router to offer.
         */
        Device(Context context) {
            super(context);
            IntentFilter cast = new IntentFilter();
            // The control filter carries the cast category for the default receiver application,
            // which is what the cast button's selector looks for.
            cast.addCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID));
            // The route has id "tv" and a display name; the provider's descriptor holds just this
            // route.
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("tv", "Living room TV").addControlFilter(cast).build()).build());
        }
    }
}
