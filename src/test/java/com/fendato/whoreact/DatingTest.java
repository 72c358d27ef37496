package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.DatingFilterActivity;
import com.fendato.whoreact.activity.JoinDateActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatingTest {

    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
    }

    /** The list of the first tab (people to date). */
    private static RecyclerView datingList(JoinDateActivity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
    }

    /** Waits until the list has stopped loading (pages included). */
    private static RecyclerView settle(RecyclerView rv) {
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !((SwipeRefreshLayout) rv.getParent()).isRefreshing();
        });
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names of the user cards (the filter header left out), scrolled down to the end (which loads the next pages). */
    private static List<String> names(RecyclerView rv) {
        int count;
        do {
            count = rv.getAdapter().getItemCount();
            rv.scrollToPosition(count - 1);
            settle(rv);
        } while (rv.getAdapter().getItemCount() != count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView name = row(rv, i).findViewById(R.id.textViewName);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void theDatingListFollowsItsFilterAndShowingInterestRequestsAndPushes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_dating);
        JoinDateActivity dating = Robolectric.buildActivity(JoinDateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = settle(datingList(dating));
        // Alice is a woman: men by default
        assertEquals(Arrays.asList("Bob Jones", "Dave Brown", "Frank Miller"), names(list));

        row(list, 0).findViewById(R.id.buttonFilter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(dating).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        DatingFilterActivity filter = Robolectric.buildActivity(DatingFilterActivity.class, asked.intent).setup().get();
        ((NumberPicker) filter.findViewById(R.id.numberPickerMinAge)).setValue(40);
        shadowOf(filter).clickMenuItem(R.id.Save);
        assertTrue(filter.isFinishing());
        shadowOf(dating).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        list = settle(datingList(dating));
        assertEquals(Arrays.asList("Dave Brown", "Frank Miller"), names(list));
        assertEquals("40 - 120", ((TextView) row(list, 0).findViewById(R.id.textViewFilterAge)).getText().toString());

        View love = row(list, 1).findViewById(R.id.imageViewLove);
        love.performClick();
        TestServer.waitUntil(() -> love.getVisibility() == View.GONE);
        StringBuilder pushes = new StringBuilder();
        TestServer.waitUntil(() -> pushes.append(TestServer.pushes(4)).indexOf("LoveRequested") >= 0);
        String key = TestServer.login("dave@example.com", "dave123").getJSONObject("user").getString("APIKey");
        String requested = TestServer.http("POST", "People/Requested", "page=1", key);
        assertTrue(requested, requested.contains("Alice") && requested.contains("\"Type\":3"));
    }

    /** After the phone is turned (the screen made anew), a search of the dating tab lists the matching people. */
    @Test
    public void searchAfterTurningThePhoneListsTheMatches() {
        ActivityController<JoinDateActivity> controller = Robolectric.buildActivity(JoinDateActivity.class).setup();
        settle(datingList(controller.get()));
        JoinDateActivity dating = controller.recreate().get();
        ((EditText) dating.findViewById(R.id.editTextSearch)).setText("Dave");
        dating.findViewById(R.id.imgSearch).performClick();
        // the dating tab the pager shows (kept by the fragment manager across the turn)
        RecyclerView list = dating.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")
                .getView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Dave Brown"), names(settle(list)));
    }

    @Test
    public void searchingAgainBeforeTheListHasLoadedShowsEveryPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_dating);
        JoinDateActivity dating = Robolectric.buildActivity(JoinDateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View search = dating.findViewById(R.id.imgSearch);
        search.performClick();
        search.performClick(); // again before the first answer is in
        assertEquals(Arrays.asList("Bob Jones", "Dave Brown", "Frank Miller"), names(settle(datingList(dating))));
    }
}
