/*
 * Drives MainActivity under Robolectric against TestServer and checks what each of the five wall
 * tabs lists, where news rows fall among posts, pull-to-refresh, paging, the group filter and the
 * location toggle. setUp resets the server, signs alice in and keeps bob's API key so tests can
 * add posts as another author through post(). Each test calls open() to build the activity, then
 * tab(index) to select a page and wait for its first load. rows, row and shown read the
 * RecyclerView by scrolling each position into view and idling the main Looper, and finish runs
 * after every test.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.WallFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity's five wall tabs against the stub server, signed in as alice (post code 94103, US). */
@RunWith(RobolectricTestRunner.class)
public class WallFeedTest {

    /**
     * Set only by open(), so tab() and every helper that reads the activity need open() to have
     * run first.
     */
    private MainActivity main;
    /**
     * Read from the login reply's user.APIKey and used only as the author key in post().
     */
    private String bobKey;

    @Before
    public void setUp() {
        // Reset comes first so each test sees the same server data whatever earlier tests posted.
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
        bobKey = TestServer.login("bob@example.com", "bob123").optJSONObject("user").optString("APIKey");
    }

    private void open() {
        // setup() runs create, start and resume, so the pager and tabs exist once this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WallFragment tab(int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        // The cast holds only while every page of this adapter is a WallFragment.
        WallFragment f = (WallFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(index);
        // More than one item is required because position 0 is the filter bar, so a count of one
        // means no rows have arrived yet.
        TestServer.waitUntil(() -> f.getView() != null && !((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && recycler(f).getAdapter() != null && recycler(f).getAdapter().getItemCount() > 1);
        return f;
    }

    private static RecyclerView recycler(WallFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** Every row, in list order (scrolling to each): "author: message" for posts, "author: link title" for news. */
    private static List<String> rows(WallFragment f) {
        RecyclerView rv = recycler(f);
        List<String> out = new ArrayList<>();
        // Each position is scrolled to and the Looper idled so the row is laid out and bound;
        // findViewByPosition finds only attached views.
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rv.getLayoutManager().findViewByPosition(p);
            TextView name = row.findViewById(R.id.name);
            // Rows without a name view, such as the filter bar at position 0, are left out.
            if (name == null) continue;
            TextView message = row.findViewById(R.id.txtMessage);
            TextView link = row.findViewById(R.id.textViewLinkTitle);
            // A visible message is used, otherwise the link title, so a news row reads like
            // "NewsAPI: Storm expected this weekend".
            out.add(name.getText() + ": " + (message.getVisibility() == View.VISIBLE ? message.getText() : link.getText()));
        }
        // Scrolling back to the top keeps position 0 attached, which later findViewByPosition(0)
        // calls for the filter bar rely on.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    private static View row(WallFragment f, String text) {
        RecyclerView rv = recycler(f);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rv.getLayoutManager().findViewByPosition(p);
            // The first row whose texts contain the given text wins, so a duplicated text returns
            // the earlier row.
            if (TestServer.texts(row).contains(text)) return row;
        }
        // Building the message calls rows(), which scrolls through the whole list once more.
        throw new AssertionError("no row " + text + " in " + rows(f));
    }

    private static List<String> shown(View row, int... ids) {
        List<String> out = new ArrayList<>();
        // Texts are appended in the order the ids are given, so the caller fixes the order of the
        // result.
        for (int id : ids) out.addAll(TestServer.texts(row.findViewById(id)));
        return out;
    }

    private void post(String apiKey, int group, int familyType, String message) {
        // Only the message is URL-encoded. In these tests, group 1 reaches the community tab,
        // group 6 the everyone tab, and group 2 with family_type 1 the friend tab.
        String form = "group_id=" + group + "&family_type=" + familyType + "&category_id=2&postCode=94103&country_code=US&message=" + TestServer.enc(message);
        // The reply is checked as text for "error":false instead of being parsed.
        assertTrue(TestServer.http("POST", "Feeds/Add", form, apiKey).contains("\"error\":false"));
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void aTabWithNoPostsStopsRefreshing() {
        // Signing in again replaces the session set in setUp, so the app runs as bob.
        TestServer.signIn("bob@example.com", "bob123"); // bob has no family
        open();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // tab() is not used because it waits for more than one item, which an empty tab never
        // gets.
        pager.setCurrentItem(2);
        WallFragment family = (WallFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(2);
        // The last item is checked because the filter bar stays at position 0 even when there are
        // no posts.
        TestServer.waitUntil(() -> family.getView() != null && recycler(family).getAdapter() != null
                && recycler(family).getAdapter().getItemViewType(recycler(family).getAdapter().getItemCount() - 1) == 4); // "no posts"
        // Waiting for every request to finish means the spinner is read after all loads have
        // answered.
        TestServer.waitForRequests();
        assertFalse(((SwipeRefreshLayout) family.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void eachTabShowsThePostsOfItsAudienceNewestFirst() {
        open();
        // posts() drops news rows, so each list holds user posts only, newest first.
        assertEquals(Arrays.asList("Bob Jones: Water main break on 16th street, avoid the area",
                "Alice Smith: Street fair this Saturday on Valencia street"), posts(tab(0)));
        assertEquals(Arrays.asList("Alice Smith: Dinner at my place on Friday, friends welcome"), posts(tab(1)));
        assertEquals(Arrays.asList("Carol Smith: Family reunion photos coming soon"), posts(tab(2)));
        assertEquals(Arrays.asList("Alice Smith: Tet festival planning meeting next week"), posts(tab(3)));
        // The same post text is expected twice, as two separate rows.
        assertEquals(Arrays.asList("Dave Brown: Morning run clip", "Erin Davis: Anyone up for a hike this weekend?",
                "Dave Brown: Hello from New York", "Dave Brown: Hello from New York"), posts(tab(4)));

        // one icon per tab, though MainActivity sets them again on resume
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            ViewGroup tabView = tabs.getTabAt(i).view;
            int icons = 0;
            // Counting children that carry imgView shows whether an icon was added again on resume
            // instead of being kept as one.
            for (int c = 0; c < tabView.getChildCount(); c++) if (tabView.getChildAt(c).findViewById(R.id.imgView) != null) icons++;
            assertEquals(1, icons);
        }

        // a row's author, category, counts and file
        WallFragment community = tab(0);
        // row() scrolls until the post is attached, since it may sit below the first screen.
        View street = row(community, "Street fair this Saturday on Valencia street");
        // The order is category, author, thanks count, comment count, because shown() follows the
        // order of the ids.
        assertEquals(Arrays.asList("Events", "Alice Smith", "1 Thanks", "2 Comments"),
                shown(street, R.id.txtCategory, R.id.name, R.id.textViewThanks, R.id.textViewComments));
        ImageView image = street.findViewById(R.id.feedImage1);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image loads later, so its visibility is checked at once and the drawable is waited
        // for.
        TestServer.waitUntil(() -> image.getDrawable() != null);
    }

    private static List<String> posts(WallFragment f) {
        List<String> out = new ArrayList<>();
        // News rows are recognised only by the "NewsAPI" author prefix.
        for (String r : rows(f)) if (!r.startsWith("NewsAPI")) out.add(r);
        return out;
    }

    @Test
    public void newsOfEachTabsSourceStandsAmongThePostsByDate() {
        open();
        // On the community tab the park budget item comes before bob's post and the storm item
        // falls between the two posts, so news is merged by date rather than appended.
        assertEquals(Arrays.asList("NewsAPI: City council approves park budget",
                "Bob Jones: Water main break on 16th street, avoid the area",
                "NewsAPI: Storm expected this weekend",
                "Alice Smith: Street fair this Saturday on Valencia street"), rows(tab(0)));
        assertEquals(Arrays.asList("NewsAPI: Markets close higher",
                "Alice Smith: Dinner at my place on Friday, friends welcome"), rows(tab(1)));
        // The family tab is expected to show no news row.
        assertEquals(Arrays.asList("Carol Smith: Family reunion photos coming soon"), rows(tab(2)));
        assertEquals(Arrays.asList("NewsAPI: Lunar new year celebrations begin",
                "Alice Smith: Tet festival planning meeting next week"), rows(tab(3)));
        assertEquals(Arrays.asList("Dave Brown: Morning run clip", "Erin Davis: Anyone up for a hike this weekend?",
                "NewsAPI: Science week opens", "Dave Brown: Hello from New York", "Dave Brown: Hello from New York",
                "NewsAPI: Football results"), rows(tab(4)));
    }

    @Test
    public void pullToRefreshShowsAPostAddedMeanwhile() {
        open();
        WallFragment community = tab(0);
        // The post is added after the first load, so it can appear only after a reload.
        post(bobKey, 1, 0, "Farmers market moved to Sunday");

        pull(community.getView().findViewById(R.id.swipe_refresh_layout));
        // rows() is rescanned on each check because the refresh replaces the list content.
        TestServer.waitUntil(() -> rows(community).contains("Bob Jones: Farmers market moved to Sunday"));
        // The new post goes to the top, above the newest news item.
        assertEquals(Arrays.asList("Bob Jones: Farmers market moved to Sunday", "NewsAPI: City council approves park budget",
                "Bob Jones: Water main break on 16th street, avoid the area", "NewsAPI: Storm expected this weekend",
                "Alice Smith: Street fair this Saturday on Valencia street"), rows(community));
    }

    /**
     * A finger dragging the list down from its top: the spinner shows and, once its settling animation ends (which
     * needs drawn frames, so it is ended here), the layout tells its refresh listener.
     */
    private static void pull(SwipeRefreshLayout layout) {
        // Every event shares the down time t, and each move is 10 ms after the one before.
        long t = SystemClock.uptimeMillis();
        // Starting at y 50, ten moves of 40 px drag the finger 400 px down the layout's middle.
        float x = layout.getWidth() / 2f, y = 50;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
        // The layout must already report refreshing after the release, or the gesture was not
        // taken as a pull.
        assertTrue(layout.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed mListener field in the library ends up here.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Ten group 6 posts made before open() fill the everyone tab's first page and push the
        // four fixture posts to the next page.
        for (int i = 1; i <= 10; i++) post(bobKey, 6, 0, "Update number " + i);
        open();
        WallFragment everyone = tab(4);
        RecyclerView rv = recycler(everyone);
        int firstPage = rv.getAdapter().getItemCount();
        assertEquals(1 + 10 + 2, firstPage);   // filter bar, ten posts, the two news rows

        // Reaching the last item makes the fragment ask for the next page, which adds the four
        // older posts.
        rv.scrollToPosition(firstPage - 1);
        TestServer.waitUntil(() -> rv.getAdapter().getItemCount() == firstPage + 4);
        List<String> rows = rows(everyone);
        assertEquals(Arrays.asList("Dave Brown: Morning run clip", "Erin Davis: Anyone up for a hike this weekend?",
                "Dave Brown: Hello from New York", "Dave Brown: Hello from New York"), rows.subList(rows.size() - 4, rows.size()));
    }

    @Test
    public void theFilterBarNarrowsTheFriendFeedToAGroup() {
        // Posted before open(), so it is in the friend tab's first load.
        post(bobKey, 2, 1, "Board games at my place tonight");
        open();
        WallFragment friend = tab(1);
        assertEquals(Arrays.asList("Bob Jones: Board games at my place tonight",
                "Alice Smith: Dinner at my place on Friday, friends welcome"), posts(friend));

        tab(1);   // the next page, asked for while scrolling through, has come too
        // Position 0 is attached because rows() scrolled back to the top.
        View bar = recycler(friend).getLayoutManager().findViewByPosition(0);
        bar.findViewById(R.id.btnFilterByCategory).performClick();
        // The group chooser opens later, so the latest dialog is polled until it is an
        // AlertDialog.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> groups = new ArrayList<>();
        // Each entry is taken from the dialog's list adapter as a string.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) groups.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        assertEquals(Arrays.asList("All", "Close friends", "Followers", "Coworkers", "+"), groups);
        // The index is looked up by name, so the test does not depend on where Coworkers sits in
        // the list.
        shadowOf(dialog).clickOnItem(groups.indexOf("Coworkers"));

        // alice's coworkers group holds nobody: only her own post stays
        TestServer.waitUntil(() -> !posts(friend).contains("Bob Jones: Board games at my place tonight"));
        // tab(1) waits again until the reload has finished before the posts are read.
        assertEquals(Arrays.asList("Alice Smith: Dinner at my place on Friday, friends welcome"), posts(tab(1)));
        bar = recycler(friend).getLayoutManager().findViewByPosition(0);
        // After the choice, the filter button's label shows the chosen group.
        assertEquals("Coworkers", ((TextView) bar.findViewById(R.id.btnFilterByCategory)).getText().toString());
    }

    @Test
    public void theLocationButtonTogglesTheCurrentLocationFilter() {
        // Permissions, an enabled GPS provider and a last known fix at latitude 40.75, longitude
        // -73.99 are all set before open(), so the activity finds them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open();
        WallFragment community = tab(0);
        String lostDog = "Frank Miller: Lost dog near Penn Station, brown terrier";
        // While the location filter is off, the feed follows the profile post code, so this post
        // is absent.
        assertFalse(posts(community).contains(lostDog));
        // Waiting again lets loads started while reading the rows finish before the bar is
        // clicked.
        tab(0);

        recycler(community).getLayoutManager().findViewByPosition(0).findViewById(R.id.btnNavigation).performClick();
        // The toggle is stored as a preference under the key "1".
        assertTrue(AppController.getInstance().getPrefManager().getUseLocation("1"));
        // the device's place has no address here, so the feed is no longer held to alice's profile post code
        TestServer.waitUntil(() -> posts(community).contains(lostDog));
        tab(0);   // the next page, asked for while scrolling through, has come too
        View bar = recycler(community).getLayoutManager().findViewByPosition(0);
        // The city label shows while the location filter is on.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.textViewLocationCity).getVisibility());

        bar.findViewById(R.id.btnNavigation).performClick();
        // A second press clears the preference.
        assertFalse(AppController.getInstance().getPrefManager().getUseLocation("1"));
        // With the filter off, the feed goes back to the same two posts the community tab showed
        // at first.
        TestServer.waitUntil(() -> !posts(community).contains(lostDog) && posts(community).size() == 2);
    }
}
