/*
 * Robolectric tests drive the journal screen end to end against TestServer: its list of the user's
 * own posts, its calendar of journal days, its file grid, and the menus, pickers and links on each
 * post. Each test starts from a reset server, a signed-in test account and a UTC default zone, and
 * tearDown restores the zone. A test builds JournalActivity, reaches the fragment behind a pager
 * tab through the pager adapter, and waits with TestServer.waitUntil for the asynchronous loads to
 * show rows. It then clicks views, menus and dialogs and checks the started intents, the drawn
 * views or the server's own answers. The private helpers turn gestures and lookups into plain
 * calls: row scrolls a position into view, marked reads the dots each calendar cell draws, and
 * swipe and pull fake the touch input.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.activity.JournalActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.activity.YouTubeFullScreenActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.CalenderFragment;
import com.fendato.whoreact.fragments.JournalFragment;
import com.fendato.whoreact.fragments.PhotoFragment;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.p_v.flexiblecalendar.FlexibleCalendarView;
import com.p_v.flexiblecalendar.view.BaseCellView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /**
     * The zone in force before setUp replaces it, kept so tearDown can put it back for tests that
     * run later in the same JVM.
     */
    private TimeZone zone;
    /**
     * API key of the test account, used as the credential for direct TestServer.http calls that
     * add, read and share posts without going through the UI.
     */
    private String aliceKey;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // Pins the default zone so the Calendar values the tests compute, such as today's day of
        // month, come from one known zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // reset comes first so every test sees the same seeded posts; the account then signs in,
        // and the login response carries its key under user.APIKey.
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
        aliceKey = TestServer.login("alice@example.com", "alice123").getJSONObject("user").getString("APIKey");
    }

    @After
    public void tearDown() {
        TestServer.finish();
        TimeZone.setDefault(zone);
    }

    @Test
    public void journalFromTheMenuListsOwnPostsNewestFirstRefreshesAndPages() throws Exception {
        // The first page holds the three seeded posts, newest first: the walk with a video and
        // YouTube link, the beach post with images, a link and a map, then the notebook post.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_journal);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), started.getComponent().getClassName());
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class, started).setup().get();
        JournalFragment journal = fragment(activity, 0);
        RecyclerView list = journal.getView().findViewById(R.id.recycler_view);
        // Posts load asynchronously, so the rows are only read once the adapter reports all three.
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 3);

        View walk = row(list, 0), beach = row(list, 1);
        assertTrue(TestServer.texts(walk).containsAll(List.of("Walk", "Evening walk", "Walking song")));
        assertEquals(View.VISIBLE, walk.findViewById(R.id.video_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, walk.findViewById(R.id.youtube_thumbnail).getVisibility());
        assertTrue(TestServer.texts(beach).containsAll(List.of("Beach", "A day at the beach", "Tide tables", "Tides for the coast")));
        assertEquals(View.VISIBLE, beach.findViewById(R.id.feedImage2).getVisibility());
        assertEquals(View.VISIBLE, beach.findViewById(R.id.feedImage3).getVisibility());
        assertEquals(View.VISIBLE, beach.findViewById(R.id.mapView).getVisibility());
        assertTrue(TestServer.texts(row(list, 2)).contains("Started a new notebook today"));

        // Ten posts are added straight on the server, as many as the refreshed list then shows on
        // its first page.
        for (int i = 1; i <= 10; i++) {
            TestServer.http("POST", "Feeds/Add", "user_id=1&group_id=5&category_id=50&message=Note+" + i, aliceKey);
        }
        // Waits for any load still under way so the pull below starts a fresh one instead of
        // overlapping it.
        settle(activity);
        pull(journal.getView().findViewById(R.id.swipe_refresh_layout));
        settle(activity);
        // The refresh replaces the list with the first page, ten rows, with the last post added,
        // Note 10, on top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(TestServer.texts(row(list, 0)).contains("Note 10"));

        // Position 9 is the last row of the ten-row page; reaching it loads the next page, which
        // holds the three older seeded posts, so the count becomes 10 + 3 = 13 and row 12 is the
        // oldest.
        list.scrollToPosition(9);
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(TestServer.texts(row(list, 12)).contains("Started a new notebook today"));
    }

    @Test
    public void calendarMarksTheYearsJournalDaysListsADayMovesThroughTheMonthsAndDropsADeletedPost() {
        // A post added now lands on today's date, which the calendar should mark.
        TestServer.http("POST", "Feeds/Add", "user_id=1&group_id=5&category_id=50&message=Wrote+today", aliceKey);
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        CalenderFragment calendar = fragment(activity, 1);
        FlexibleCalendarView month = calendar.getView().findViewById(R.id.calendar_view);
        RecyclerView dayList = calendar.getView().findViewById(R.id.recycler_view);
        Calendar today = Calendar.getInstance(), before = Calendar.getInstance();
        // before is one month earlier than today, used to check the header after swiping back.
        before.add(Calendar.MONTH, -1);
        int day = today.get(Calendar.DAY_OF_MONTH);
        // The mark and the day's list come from separate steps, so both are awaited together.
        TestServer.waitUntil(() -> marked(month).contains(day) && dayList.getAdapter().getItemCount() == 1);
        assertEquals(List.of(day), marked(month));
        assertTrue(TestServer.texts(row(dayList, 0)).contains("Wrote today"));

        TestServer.waitForRequests(); // the loads of the calendar's start and of its tab being shown end first
        // Counts only finished requests to the journal URL, so each swipe's reload can be awaited
        // by its number.
        AtomicInteger loads = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().equals(Config.APP_FEEDS_JOURNAL)) loads.incrementAndGet();
        });
        // Direction 1 moves to the earlier month, which has no journal days, so nothing is marked
        // and the day list empties.
        swipe(month, 1);
        TestServer.waitUntil(() -> loads.get() == 1);
        assertTrue(TestServer.texts(calendar.getView()).contains(title(before)));
        assertEquals(List.of(), marked(month));
        assertEquals(0, dayList.getAdapter().getItemCount());
        swipe(month, -1);
        TestServer.waitUntil(() -> loads.get() == 2);
        assertTrue(TestServer.texts(calendar.getView()).contains(title(today)));
        assertEquals(List.of(day), marked(month));
        // Clicking today's cell lists that day's post again after the month change.
        cell(month, day).performClick();
        assertTrue(TestServer.texts(row(dayList, 0)).contains("Wrote today"));

        choose(row(dayList, 0).findViewById(R.id.overflow), R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the post clears both the day list and today's mark.
        TestServer.waitUntil(() -> dayList.getAdapter().getItemCount() == 0 && marked(month).isEmpty());
    }

    @Test
    public void aJournalPostIsEditedAndDeleted() throws Exception {
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
        RecyclerView list = list(activity);

        // Row 2 is the oldest seeded post, which the server serves as Feed/7.
        choose(row(list, 2).findViewById(R.id.overflow), R.id.action_update);
        Intent editing = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditFeedActivity edit = Robolectric.buildActivity(EditFeedActivity.class, editing).setup().get();
        ((EditText) edit.findViewById(R.id.editTextMessage)).setText("Started a new diary today");
        edit.findViewById(R.id.buttonPost).performClick();
        settle(activity);
        // Hands the editor's result back to the journal as the activity result it waits for.
        shadowOf(activity).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        QueuedWork.runAll();
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 3 && TestServer.texts(row(list, 2)).contains("Started a new diary today"));
        // The new text must also be stored on the server, not only shown in the row.
        assertTrue(TestServer.http("GET", "Feed/7", null, aliceKey).contains("Started a new diary today"));

        // Row 1 is the beach post, Feed/12; once deleted, the server answers a read of it with an
        // error.
        choose(row(list, 1).findViewById(R.id.overflow), R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(TestServer.texts(list).contains("A day at the beach"));
        assertTrue(TestServer.http("GET", "Feed/12", null, aliceKey).contains("\"error\":true"));
    }

    @Test
    public void aJournalPostIsSharedToFriendsFamilyAndEthnicityThroughThePickers() throws Exception {
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
        RecyclerView list = list(activity);

        // Each row gets a different audience from R.array.GroupOption; audiences 1 and 2 bring up
        // a second list dialog, answered by the pick that follows.
        share(row(list, 0), 1);
        pick(1); // Close friends
        share(row(list, 1), 2);
        pick(0); // My family
        share(row(list, 2), 3);
        // Splitting on the ReactType key gives one more piece than there are shared entries, so
        // length 4 means three shares have reached the server.
        TestServer.waitUntil(() -> TestServer.http("POST", "Feeds/UserReacted/Shared", "ctg_id=0", aliceKey).split("\"ReactType\"").length == 4);

        JSONArray shared = new JSONObject(TestServer.http("POST", "Feeds/UserReacted/Shared", "ctg_id=0", aliceKey)).getJSONArray("feeds");
        List<String> got = new ArrayList<>();
        for (int i = 0; i < shared.length(); i++) {
            JSONObject f = shared.getJSONObject(i);
            got.add(f.getInt("ID") + ":" + f.getInt("GroupID") + "/" + f.getInt("FamilyType"));
        }
        // Each entry reads ID:GroupID/FamilyType; for example row 0 (post 13) shared with audience
        // 1 and picker item 1 is stored as group 2, type 2, and in all three the group is the
        // audience plus one.
        assertTrue(got.toString(), got.containsAll(List.of("13:2/2", "12:3/1", "7:4/0")));
    }

    @Test
    public void aJournalPostOpensItsImagesVideoYouTubeLinkAndMap() {
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
        RecyclerView list = list(activity);

        row(list, 0).findViewById(R.id.video_thumbnail).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video extra is the server's video base URL followed by the post's stream path.
        assertEquals(Config.APP_SERVER_VIDEO_URL + "1/1_walk/1_walk.m3u8", video.getStringExtra("url"));
        row(list, 0).findViewById(R.id.youtube_thumbnail).performClick();
        Intent youTube = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeFullScreenActivity.class.getName(), youTube.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", youTube.getStringExtra("YoutubeID"));

        // feedImage3 shows the beach post's second image, so the slideshow opens on index 1 of its
        // two images.
        row(list, 1).findViewById(R.id.feedImage3).performClick();
        // The dialog fragment is shown through a queued transaction, so the main looper runs
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager slides = ((SlideShowDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow")).getView().findViewById(R.id.viewpager);
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(1, slides.getCurrentItem());
        row(list, 1).findViewById(R.id.textViewLinkTitle).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.com/tides", link.getStringExtra("URL"));
        row(list, 1).findViewById(R.id.mapView).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map opens as a plain VIEW intent with the post's coordinates as the destination.
        assertEquals("https://maps.google.com/maps?daddr=36.9613,-122.0245", map.getDataString());
    }

    @Test
    public void theJournalFilesOpenInTheSlideshow() {
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView files = ((PhotoFragment) fragment(activity, 2)).getView().findViewById(R.id.recycler_view);
        // The count alone does not mean row 1 is laid out, so the wait also needs its view holder.
        TestServer.waitUntil(() -> files.getAdapter().getItemCount() == 3 && row(files, 1) != null);

        row(files, 1).findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SlideShowDialogFragment slides = (SlideShowDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
        // The slideshow receives the chosen file as its feeds argument and shows just that one
        // image.
        assertTrue(slides.getArguments().getString("feeds").contains(Config.APP_SERVER_IMAGE_URL + "1/1_beach.png"));
        assertEquals(1, ((ViewPager) slides.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** The journal list once its first page is shown. */
    private static RecyclerView list(JournalActivity activity) {
        // The three seeded posts fill the first page, so a count of three means the list is ready.
        RecyclerView list = ((JournalFragment) fragment(activity, 0)).getView().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Waits until the journal list has no page load under way. */
    private static void settle(JournalActivity activity) {
        SwipeRefreshLayout swipe = ((JournalFragment) fragment(activity, 0)).getView().findViewById(R.id.swipe_refresh_layout);
        // The fragment's refreshing flag is what marks a page load as under way.
        TestServer.waitUntil(() -> !swipe.isRefreshing());
    }

    /** Opens a row's overflow menu and picks an item. */
    private static void choose(View overflow, int itemId) {
        overflow.performClick();
        // The popup is found and clicked through TestServer, not through the overflow view.
        TestServer.clickPopupItem(itemId);
    }

    /** Share from a row's menu to an audience of R.array.GroupOption. */
    private static void share(View row, int audience) {
        choose(row.findViewById(R.id.overflow), R.id.action_share);
        pick(audience);
    }

    /** Picks an item of the latest list dialog once it is shown. */
    private static void pick(int which) {
        // A one-slot array lets the wait lambda store the dialog, since a lambda cannot assign a
        // local variable.
        Dialog[] shown = new Dialog[1];
        TestServer.waitUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        ((AlertDialog) shown[0]).getListView().performItemClick(null, which, which);
        // Dismissing makes sure a later pick waits for the next dialog rather than matching this
        // one while it is still shown.
        shown[0].dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that tests the root before its children and returns the first view of the
     * wanted type, or null when none matches.
     */
    private static <V> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static <T> T fragment(JournalActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The cast to the caller's type is unchecked; a wrong type fails where the result is
        // assigned.
        @SuppressWarnings("unchecked") T f = (T) ((ViewPagerAdapter) pager.getAdapter()).getItem(tab);
        return f;
    }

    /** The row shown for a list position (scrolled into view). */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not lay out the row; the looper must run before a view holder
        // exists, and the result is null while none is bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String title(Calendar month) {
        // Builds the month and year text in the default locale, as the calendar header shows it.
        return month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
    }

    /** The day cell of the shown month for a day. */
    private static BaseCellView cell(FlexibleCalendarView month, int day) {
        // Starts at child 1, skipping the first child of the calendar view; only cells with a
        // click listener count, so a day number in a cell without one is never returned.
        for (int r = 1; r < month.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) month.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                BaseCellView cell = (BaseCellView) row.getChildAt(c);
                if (cell.hasOnClickListeners() && cell.getText().toString().equals(String.valueOf(day))) return cell;
            }
        }
        return null;
    }

    /** The days of the shown month whose cells draw a mark (a dot in the event colour). */
    private static List<Integer> marked(FlexibleCalendarView month) {
        int red = month.getContext().getColor(android.R.color.holo_red_dark);
        List<Integer> days = new ArrayList<>();
        // Loops over every possible day number; days the shown month lacks have no cell and are
        // skipped.
        for (int d = 1; d <= 31; d++) {
            BaseCellView cell = cell(month, d);
            if (cell == null) continue;
            Canvas canvas = new Canvas();
            // Each cell is drawn onto a fresh canvas so ShadowCanvas records just that cell's
            // circles; one circle in holo_red_dark is enough to mark the day.
            cell.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
                if (drawn.getDrawnCircle(i).paint.getColor() == red) {
                    days.add(d);
                    break;
                }
            }
        }
        return days;
    }

    /** A horizontal fling over the calendar: direction 1 to the earlier month, -1 to the later one. */
    private static void swipe(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        // From the centre, direction 1 starts 100 px left and ends 100 px right; for a width of
        // 400 the touch runs 100, 200, 300, a rightward fling, and -1 runs the other way.
        float y = view.getHeight() / 2f, from = view.getWidth() / 2f - direction * 100, to = from + direction * 200;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, from + direction * 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** A pull on the list, as SwipeRefreshLayout reports it to its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Calls the listener that SwipeRefreshLayout keeps in its private field, so the refresh
        // starts without simulating the drag or its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
