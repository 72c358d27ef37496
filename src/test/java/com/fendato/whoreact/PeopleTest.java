/*
 * Exercises the app's people screens under Robolectric against TestServer: each test signs a user
 * in, builds an activity, clicks or reads the rows of its RecyclerView lists, and checks both the
 * screen and what TestServer returns to other users' API keys. The helpers chain together. people
 * builds People_Activity, tab shows a pager page and settles its list, after runs a click and
 * waits for the list's adapter to be replaced, and names scrolls to the end so later pages load
 * before reading. Dialogs and popup menus are answered through Robolectric's shadows, and the main
 * looper is idled explicitly so posted work runs before views are read.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.BlockUsersActivity;
import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.FriendFamilyOptionActivity;
import com.fendato.whoreact.activity.People_Activity;
import com.fendato.whoreact.activity.SettingActivity;
import com.fendato.whoreact.activity.UpdateUserMissingInfoActivity;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.PeopleFragment;
import com.fendato.whoreact.model.Global;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** People screens: the tabs of People_Activity, requests, groups, message recipients, blocked users. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() {
        // Each test starts from TestServer's reset data, so profile edits made in one test, such
        // as a cleared post code or an added block, do not reach the next.
        TestServer.reset();
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void eachTabListsTheUsersRelatedThatWayPagesOnScrollAndSearchNarrowsIt() {
        // Alice and Carol of Hmong ethnicity, Alice in Carol's clan, so that the Clan tab applies
        TestServer.http("POST", "Update/User/Profile", "nationality_type=" + Global.Hmong + "&clan_id=1", key("alice"));
        // User 3 gets the same ethnicity as user 1, so the Ethnicity tab has someone to list.
        TestServer.http("POST", "Update/User/Profile", "nationality_type=" + Global.Hmong, key("carol"));
        // user 1 is signed in; each list below is read from that account's point of view.
        People_Activity a = people("alice");
        String[] everyone = {"Bob Jones", "Carol Smith", "Dave Brown", "Erin Davis", "Frank Miller"}; // two pages
        // Indexed by pager position 0 to 7, so expected[i] is compared with the list of tab i.
        String[][] expected = {everyone, {"Carol Smith"}, {"Bob Jones"}, everyone, // Search, Family, Friend, Community
                {"Carol Smith"}, {"Carol Smith"}, {"Dave Brown"}, {"Erin Davis"}}; // Ethnicity, Clan, Followers, Requested
        // names scrolls each list to its end before reading, so the five-name rows compare the
        // full two pages, not just the first; the failure message carries the tab index.
        for (int i = 0; i < expected.length; i++) {
            assertEquals("tab " + i, Arrays.asList(expected[i]), names(tab(a, i)));
        }

        RecyclerView search = tab(a, 0);
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("a");
        // The search icon reloads the list with a new adapter, which is the change after waits
        // for.
        after(search, () -> a.findViewById(R.id.imgSearch).performClick());
        // The query "a" drops the only listed name without a letter a, leaving four of the five.
        assertEquals(Arrays.asList("Carol Smith", "Dave Brown", "Erin Davis", "Frank Miller"), names(search));
    }

    @Test
    public void communityWithoutAPostCodeAsksForItFirstAndThenLists() {
        // An empty post_code makes the Community tab unable to list and sends the user to fill it
        // in first.
        TestServer.http("POST", "Update/User/Profile", "post_code=", key("alice"));
        People_Activity a = people("alice");
        RecyclerView community = tab(a, 3);
        // Nothing is listed until a post code exists.
        assertEquals(Collections.emptyList(), names(community));
        // The activity started the missing-info screen for a result; the recorded intent is reused
        // below so the result can be matched back.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UpdateUserMissingInfoActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Built from the very intent People_Activity started, so it sees the extras that activity
        // passed.
        UpdateUserMissingInfoActivity missing = Robolectric.buildActivity(UpdateUserMissingInfoActivity.class, asked.intent).setup().get();
        ((EditText) missing.findViewById(R.id.editTextPostCode)).setText("94110");
        shadowOf(missing).clickMenuItem(R.id.Save);
        // Save finishes the screen only after the server has taken the new post code; finishing
        // earlier would hand back a result before the profile is updated.
        TestServer.waitUntil(missing::isFinishing);
        // Handing back the result code makes People_Activity reload the Community list, which
        // after detects by the adapter change.
        after(community, () -> shadowOf(a).receiveResult(asked.intent, shadowOf(missing).getResultCode(), null));
        assertEquals(5, names(community).size());
    }

    @Test
    public void addingAFriendIntoAGroupAndFollowingReachTheOtherUser() {
        People_Activity a = people("alice");
        RecyclerView search = tab(a, 0);
        // The add icon opens a popup menu rather than a dialog, so popupChoose is used for it.
        row(search, "Dave Brown").findViewById(R.id.imageViewAdd).performClick();
        popupChoose(a.getString(R.string.AddFriend));
        // Adding a friend asks for the friend group to put the user in.
        dialogChoose("Coworkers");
        // User 4 must receive a FriendRequested push.
        assertPushed(4, "FriendRequested");
        row(search, "Frank Miller").findViewById(R.id.imageViewAdd).performClick();
        popupChoose(a.getString(R.string.Follow));
        // The follow request is asynchronous, so the followers page of the followed user is polled
        // until it names the follower.
        TestServer.waitUntil(() -> TestServer.http("POST", "People/Followers", "page=1", key("frank")).contains("Alice"));

        // Signed in as the requested user, tab 6 is the Requested list.
        RecyclerView requested = tab(people("dave"), 6);
        assertEquals(Collections.singletonList("Alice Smith"), names(requested));
        // The incoming request row offers the Confirm Friend button.
        assertTrue(TestServer.texts(requested).contains(a.getString(R.string.ConfirmFriend)));
    }

    @Test
    public void confirmingRequestsIntoAGroupAndDenyingOneShowOnBothSides() {
        // Two requests are made on behalf of users 2 and 4 toward user 1 before the screen loads;
        // a third requested row is already in TestServer's data.
        TestServer.http("POST", "Request/User", "user_id=1&request_user_id=2&type=3&family_type=1", key("bob"));
        TestServer.http("POST", "Request/User", "user_id=1&request_user_id=4&type=2&family_type=1", key("dave"));
        People_Activity a = people("alice");
        RecyclerView requested = tab(a, 6);
        // Three incoming requests, in the order the server returns them.
        assertEquals(Arrays.asList("Bob Jones", "Dave Brown", "Erin Davis"), names(requested));

        // an interest is confirmed without a group, a friend into the group chosen
        after(requested, () -> row(requested, "Bob Jones").findViewById(R.id.btnConfirm).performClick());
        // Confirming the interest pushes LoveAccepted to user 2, without any group picker.
        assertPushed(2, "LoveAccepted");
        after(requested, () -> {
            row(requested, "Erin Davis").findViewById(R.id.btnConfirm).performClick();
            // Confirming a friend opens the group picker, answered inside the same action so after
            // sees the reload it causes.
            dialogChoose(a.getString(R.string.CloseFriends));
        });
        // User 5 must receive a FriendAccepted push.
        assertPushed(5, "FriendAccepted");
        after(requested, () -> {
            row(requested, "Dave Brown").findViewById(R.id.btnDelete).performClick();
            // The delete confirmation is shown through the looper, so it must be idled before the
            // dialog can be fetched.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        // All three requests are handled, so the list is empty.
        assertEquals(Collections.emptyList(), names(requested));

        // The Friend tab is loaded before the confirmation, so it is pulled down to show the new
        // friend.
        RecyclerView friends = refreshed(tab(a, 2));
        // The row label joins the relation and the group chosen at the picker.
        assertTrue(TestServer.texts(row(friends, "Erin Davis")).contains("Friend/Close friend"));
        // The confirmed friendship shows on the other side too: user 5's friends list names user
        // 1.
        assertTrue(TestServer.http("POST", "People/Friend", "page=1", key("erin")).contains("Alice"));
        // The denied request is gone from the denying side as well: user 1, searched from user 4's
        // account, shows a request count of zero.
        assertTrue(TestServer.http("POST", "People/Search", "page=1&search=Alice", key("dave")).contains("\"FamilyRequestCount\":0"));
    }

    @Test
    public void movingAFriendToAnotherGroupAndRemovingAFamilyMember() {
        People_Activity a = people("alice");
        RecyclerView friends = tab(a, 2);
        // The fixture friend starts in the Close friends group.
        assertTrue(TestServer.texts(row(friends, "Bob Jones")).contains("Friend/Close friend"));
        after(friends, () -> {
            // EditType opens the same group picker, and choosing reloads the list.
            row(friends, "Bob Jones").findViewById(R.id.EditType).performClick();
            dialogChoose("Coworkers");
        });
        assertTrue(TestServer.texts(row(friends, "Bob Jones")).contains("Friend/Coworkers"));

        RecyclerView family = tab(a, 1);
        after(family, () -> {
            // The delete icon asks for confirmation; idle shows the dialog before its positive
            // button is clicked.
            row(family, "Carol Smith").findViewById(R.id.imageViewDelete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        assertEquals(Collections.emptyList(), names(family));
        // The removal is two-sided: the removed member's own family list is empty.
        assertTrue(TestServer.http("POST", "People/Family", "page=1", key("carol")).contains("\"People\":[]"));
    }

    @Test
    public void filteringFriendsAndFollowersByGroup() {
        People_Activity a = people("alice");
        RecyclerView friends = tab(a, 2);
        after(friends, () -> {
            // Row 0 holds the filter bar, not a user, which is why names skips rows lacking a
            // FeedName view.
            row(friends, 0).findViewById(R.id.btnFilter).performClick();
            dialogChoose("Coworkers");
        });
        // No friend is in the chosen group, so the list empties, while the filter bar stays.
        assertEquals(Collections.emptyList(), names(friends));
        // The filter button shows the group currently filtered on.
        assertEquals("Coworkers", ((TextView) row(friends, 0).findViewById(R.id.btnFilter)).getText().toString());
        after(friends, () -> {
            row(friends, 0).findViewById(R.id.btnFilter).performClick();
            dialogChoose(a.getString(R.string.CloseFriends));
        });
        // Switching the filter to Close friends lists only the friend in that group.
        assertEquals(Collections.singletonList("Bob Jones"), names(friends));

        RecyclerView followers = tab(a, 5);
        // Tab 5 lists one follower before filtering.
        assertEquals(Collections.singletonList("Dave Brown"), names(followers));
        after(followers, () -> {
            row(followers, 0).findViewById(R.id.btnFilter).performClick();
            // The Following filter leaves no rows.
            dialogChoose(a.getString(R.string.Following));
        });
        assertEquals(Collections.emptyList(), names(followers));
    }

    @Test
    public void aFriendsGroupPickerAfterAClosedFilterOffersTheFriendGroups() {
        People_Activity a = people("alice");
        RecyclerView friends = tab(a, 2);
        // The filter dialog is opened and closed without choosing anything, to set up the case
        // under test.
        row(friends, 0).findViewById(R.id.btnFilter).performClick();
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // reset clears the shadow's latest dialog, so the wait below can only match the dialog
        // opened next.
        ShadowAlertDialog.reset();
        // Lets the dismissal finish before the next click.
        shadowOf(Looper.getMainLooper()).idle();

        row(friends, "Bob Jones").findViewById(R.id.EditType).performClick();
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The items of the group picker opened by EditType.
        List<CharSequence> items = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // The picker must offer the Friends group and not the All entry of the filter list, so a
        // leftover filter state must not leak into it.
        assertTrue(items.toString(), items.contains(a.getString(R.string.Friends)));
        assertFalse(items.toString(), items.contains(a.getString(R.string.All)));
    }

    @Test
    @Config(shadows = PlacedGeocoder.class)
    public void theLocationButtonNarrowsCommunityToThePlaceOfTheDevice() {
        // Without these permissions the location button has no device position to use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables location and the GPS provider, and sets a last known fix, so the app can read a
        // position without waiting for an update.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.75);
        here.setLongitude(-122.41);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        RecyclerView community = tab(people("alice"), 3);
        // Unfiltered, Community lists five users.
        assertEquals(5, names(community).size());
        // The location button sits on row 0, the filter bar; the place comes from PlacedGeocoder's
        // address for the fix.
        after(community, () -> row(community, 0).findViewById(R.id.btnNavigation).performClick());
        // Narrowed to the post code PlacedGeocoder returns, only one user remains.
        assertEquals(Collections.singletonList("Carol Smith"), names(community));
        // Row 0 is still the bar, which now shows the post code in use.
        assertTrue(TestServer.texts(row(community, 0)).contains("94110"));
        // A second press turns the place filter off again and the full five return.
        after(community, () -> row(community, 0).findViewById(R.id.btnNavigation).performClick());
        assertEquals(5, names(community).size());
    }

    @Test
    public void managingFriendGroupsAddsRenamesAndDeletesWithinTheLimit() {
        // Signs in without starting People_Activity, since FriendFamilyOptionActivity is built
        // directly.
        TestServer.signIn("alice@example.com", "alice123");
        // as the "+" entry of the wall's friend filter starts it; the groups arrive after the first frame (which makes
        // the options menu), as on a device
        AppController.getInstance().getRequestQueue().stop();
        FriendFamilyOptionActivity a = Robolectric.buildActivity(FriendFamilyOptionActivity.class,
                new Intent().putExtra("IsFamily", false)).setup().get();
        // Advances the main looper past the first frame before the queue is restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppController.getInstance().getRequestQueue().start();
        RecyclerView groups = a.findViewById(R.id.recycler_view);
        MenuItem add = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.Add);
        // Four friend groups come from the server; Add is visible while the count is under the
        // limit.
        TestServer.waitUntil(() -> groups.getAdapter().getItemCount() == 4 && add.isVisible());

        // Opening the add dialog and saving with an empty name must keep it open with an error on
        // the name field.
        androidx.appcompat.app.AlertDialog empty = groupDialog(a, null);
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(empty.isShowing());
        assertNotNull(((EditText) empty.findViewById(R.id.type)).getError());
        empty.dismiss();
        // two groups more reach the limit of six friend groups: Add goes
        saveGroup(a, null, "Gym");
        // Five groups is still under the limit, so Add stays.
        assertTrue(add.isVisible());
        saveGroup(a, null, "Book club");
        // With six groups the limit is reached and Add is hidden.
        assertEquals(6, groups.getAdapter().getItemCount());
        assertFalse(add.isVisible());

        // Renames through a row's edit button; groupRow throws when the name is missing, so the
        // next line doubles as an assertion.
        saveGroup(a, groupRow(groups, "Gym").findViewById(R.id.imageButtonEdit), "Climbing");
        groupRow(groups, "Climbing");
        // Deleting asks for confirmation through an appcompat dialog, so ShadowDialog is used here
        // rather than ShadowAlertDialog.
        groupRow(groups, "Book club").findViewById(R.id.imageButtonDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back to five groups, Add shows again.
        TestServer.waitUntil(() -> groups.getAdapter().getItemCount() == 5 && add.isVisible());
        // The server's list must hold the renamed group and neither the old name nor the deleted
        // one.
        String held = TestServer.http("POST", "FriendFamilyPostingOption", "type=1", key("alice"));
        assertTrue(held, held.contains("Climbing") && !held.contains("Gym") && !held.contains("Book club"));
    }

    @Test
    public void pickedFriendsOpenTheirChatAndArePutIntoAnExistingGroupChat() throws Exception {
        TestServer.signIn("alice@example.com", "alice123");
        // as the profile's message button starts it
        People_Activity a = Robolectric.buildActivity(People_Activity.class, new Intent().putExtra("IsMessage", true)).setup().get();
        // A touch gesture rather than performClick, so the list's own touch handling selects the
        // row.
        tap(tab(a, 0), "Carol Smith");
        tap(tab(a, 1), "Bob Jones");
        // The second pick is on a different tab and must still show checked.
        assertTrue(((CheckBox) row(tab(a, 1), "Bob Jones").findViewById(R.id.checkBox)).isChecked());
        a.findViewById(R.id.fab).performClick();
        // The fab opens the chat and closes the picker.
        TestServer.waitUntil(a::isFinishing);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // Recipient ids in the order picked: user 3 on tab 0, then user 2 on tab 1, gives "3,2".
        assertEquals("3,2", chat.getStringExtra("to_user_id"));
        // The new room holds three members: the two picked and user 1.
        assertEquals(3, members(chat.getStringExtra("chat_room_id")));

        // ChatRoomActivity's "add people" on the chat of Alice and Bob
        String room = new JSONObject(TestServer.http("GET", "ChatRoomID/1/2", null, key("alice"))).getString("ChatRoomID");
        // The AddUserToChatRoom extra with a room id switches the picker to adding members to that
        // room.
        People_Activity adding = Robolectric.buildActivity(People_Activity.class, new Intent()
                .putExtra("AddUserToChatRoom", true).putExtra("ChatRoomID", room)).setup().get();
        tap(tab(adding, 0), "Carol Smith");
        adding.findViewById(R.id.fab).performClick();
        TestServer.waitUntil(adding::isFinishing);
        // The adding picker reports RESULT_OK rather than opening a chat.
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
        // Adding one member to the two-member room makes three.
        assertEquals(3, members(room));
    }

    @Test
    public void blockedUsersFromTheSettingsAreListedAndUnblocked() {
        // User 5 is blocked through the server before any screen exists.
        TestServer.http("POST", "AddBlockUser", "user_id=1&block_user_id=5", key("alice"));
        TestServer.signIn("alice@example.com", "alice123");
        // the settings as MainActivity's menu opens them, then their blocked users row
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("Type", RuntimeEnvironment.getApplication().getString(R.string.setting))).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        // Every settings row whose label matches Block Users is clicked; the loop does not stop at
        // the first match.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView name = row(rows, i).findViewById(R.id.textViewSetting);
            if (name.getText().toString().equals(settings.getString(R.string.BlockUsers))) name.performClick();
        }
        // Built from the intent the settings screen started.
        BlockUsersActivity a = Robolectric.buildActivity(BlockUsersActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView blocked = a.findViewById(R.id.recycler_view);
        // The adapter is null until the first load ends, hence the null check.
        TestServer.waitUntil(() -> blocked.getAdapter() != null && blocked.getAdapter().getItemCount() == 1);
        assertEquals("Erin Davis", ((TextView) row(blocked, 0).findViewById(R.id.UserName)).getText().toString());

        row(blocked, 0).findViewById(R.id.imageViewDelete).performClick();
        // Unblocking asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> blocked.getAdapter().getItemCount() == 0);
        // The server's list for user 1 must be empty too.
        assertTrue(TestServer.http("POST", "GetBlockUsers", "user_id=1", key("alice")).contains("\"values\":[]"));
    }

    @Test
    public void aPullWhileTheBlockedUsersReloadOnReturnListsEachBlockedUserOnce() {
        TestServer.http("POST", "AddBlockUser", "user_id=1&block_user_id=5", key("alice"));
        TestServer.signIn("alice@example.com", "alice123");
        // The blocked list loads once after setup.
        ActivityController<BlockUsersActivity> controller = Robolectric.buildActivity(BlockUsersActivity.class).setup();
        RecyclerView blocked = controller.get().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> blocked.getAdapter().getItemCount() == 1);

        // Stopping and restarting the activity triggers its reload on start.
        controller.pause().stop().restart().resume(); // back on the list, which reloads on start
        ((SwipeRefreshLayout.OnRefreshListener) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment)).onRefresh(); // and a pull
        // With both loads answered, the one block must appear once, not appended by each load.
        TestServer.waitForRequests();
        assertEquals(1, blocked.getAdapter().getItemCount());
    }

    /** The device's place as the geocoder names it (Robolectric's own geocoder answers no address). */
    @Implements(Geocoder.class)
    public static class PlacedGeocoder {
        /**
         * isPresent returning true makes the geocoder count as available to the app.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            place.setPostalCode("94110");
            place.setLocality("San Francisco");
            place.setCountryCode("US");
            return Collections.singletonList(place);
        }
    }

    private static String key(String name) {
        try {
            return TestServer.login(name + "@example.com", name + "123").getJSONObject("user").getString("APIKey");
        } catch (Exception e) {
            // Checked exceptions become unchecked, so key can sit inside expressions and lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** People_Activity as MainActivity's menu starts it, signed in as the user. */
    private static People_Activity people(String name) {
        // Signing in comes before the build, since setup runs create, start and resume, and those
        // issue the first loads.
        TestServer.signIn(name + "@example.com", name + "123");
        return Robolectric.buildActivity(People_Activity.class, new Intent()).setup().get();
    }

    /** The tab shown and its list loaded. */
    private static RecyclerView tab(People_Activity a, int index) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Showing the page makes the pager create the fragment's view.
        pager.setCurrentItem(index);
        // getItem returns the fragment of that page from the adapter; it is cast because every
        // page here is a PeopleFragment.
        PeopleFragment f = (PeopleFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(index);
        // The fragment's view appears after the pager lays out, so it is polled rather than read
        // right away.
        TestServer.waitUntil(() -> f.getView() != null);
        return settle(f.getView().findViewById(R.id.recycler_view));
    }

    /** Pulled down to reload, as the swipe does. */
    private static RecyclerView refreshed(RecyclerView rv) {
        // The pager is found from the list's root view, and its current page's fragment is
        // refreshed, as a swipe would call onRefresh.
        ViewPager pager = rv.getRootView().findViewById(R.id.viewpager);
        return after(rv, ((PeopleFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()))::onRefresh);
    }

    /** Runs an action after which the app reloads the list (with a new adapter), and waits for the reload. */
    private static RecyclerView after(RecyclerView rv, Runnable action) {
        // The adapter reference taken before the action; a reload replaces it, so the identity
        // change marks the reload.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        action.run();
        // If the action never replaces the adapter, this condition never holds.
        TestServer.waitUntil(() -> rv.getAdapter() != before);
        return settle(rv);
    }

    /** Waits until the list has stopped loading, laid out (which loads the next page when its end shows) and all. */
    private static RecyclerView settle(RecyclerView rv) {
        TestServer.waitUntil(() -> {
            // Each poll advances the main looper 100 ms so posted and delayed work, such as the
            // next-page load, gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The list's parent must be the SwipeRefreshLayout, whose refreshing flag shows a load
            // in progress.
            return !((SwipeRefreshLayout) rv.getParent()).isRefreshing();
        });
        return rv;
    }

    /** The names the list shows, scrolled down to its end (which loads the next pages) and read from the top. */
    private static List<String> names(RecyclerView rv) {
        int count;
        do {
            // Scrolls to the last row and settles, repeating while the count grows; a scroll that
            // loads nothing more ends the loop. Math.max keeps position 0 for an empty list.
            count = rv.getAdapter().getItemCount();
            rv.scrollToPosition(Math.max(0, count - 1));
            settle(rv);
        } while (rv.getAdapter().getItemCount() != count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Rows without a FeedName view, such as the filter bar, add nothing.
            TextView name = row(rv, i).findViewById(R.id.FeedName);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls the row into view and lets layout run; a row that is not laid out has no view
        // holder and this would fail.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView rv, String name) {
        // Returns the first row whose FeedName text equals the name exactly, throwing
        // AssertionError when none does.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            TextView t = row.findViewById(R.id.FeedName);
            if (t != null && t.getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    /** A tap on the user's row, as a finger gives it. */
    private static void tap(RecyclerView rv, String name) {
        View row = row(rv, name);
        // The centre of the row, in the RecyclerView's coordinates, since the row's left and top
        // are relative to its parent.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at the same point is read as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the entry of the popup menu shown last. */
    private static void popupChoose(String title) {
        // The popup's content view may wrap its list, so it is searched for the ListView.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // Clicks by position with no row view, passing the position as the id too.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    private static ListView findList(View v) {
        // Depth-first: the view itself, then each child in order; null if no ListView is found.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Waits for the list dialog the app opens and picks the item with that text. */
    private static void dialogChoose(String item) {
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // indexOf is -1 for a missing item, and the assertion message then lists what the dialog
        // offered.
        int index = Arrays.asList(shadowOf(d).getItems()).indexOf(item);
        assertTrue(item + " in " + Arrays.toString(shadowOf(d).getItems()), index >= 0);
        shadowOf(d).clickOnItem(index);
        // Clears the latest dialog so a later wait cannot match this one again.
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a push of that notification type to the user (the kept pushes are collected while waiting). */
    private static void assertPushed(int userId, String type) {
        StringBuilder all = new StringBuilder();
        // Each poll's pushes are appended to all, so a push type seen in any earlier poll still
        // matches.
        TestServer.waitUntil(() -> all.append(TestServer.pushes(userId)).indexOf(type) >= 0);
    }

    /** The add dialog (Add menu, edit == null) or the rename dialog (a row's edit button) as shown. */
    private static androidx.appcompat.app.AlertDialog groupDialog(FriendFamilyOptionActivity a, View edit) {
        // Add comes from the menu, a rename from the row's edit button; idle lets the dialog show.
        if (edit == null) shadowOf(a).clickMenuItem(R.id.Add);
        else edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void saveGroup(FriendFamilyOptionActivity a, View edit, String name) {
        // Fills the name, saves and waits for the dialog to close; a rejected name keeps it open,
        // so the wait would not end.
        androidx.appcompat.app.AlertDialog d = groupDialog(a, edit);
        ((EditText) d.findViewById(R.id.type)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> !d.isShowing());
    }

    private static View groupRow(RecyclerView rv, String name) {
        // Matches the group label exactly, scrolling each row into view; throws when none matches.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (((TextView) row.findViewById(R.id.textViewType)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    private static int members(String room) throws Exception {
        // Asks the server, as user 1, for the room's details and returns its member count.
        return new JSONObject(TestServer.http("POST", "ChatRoomName", "user_id=1&chat_room_id=" + room, key("alice"))).getInt("UserCount");
    }
}
