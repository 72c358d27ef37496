/*
 * Checks what a signed-in user can do with a post through FeedRecyclerAdapter's rows: thank and
 * no-thank, share, save, delete, unshare, hide, report, block, follow, family requests, category
 * filtering, reviews and the screens a row opens. Each test reaches a row through wall() or page()
 * and row(), clicks a button or a post-menu item, and answers any dialog through choose() or
 * confirm(). It then polls the screen or the stub server with TestServer.waitUntil. Server checks
 * go through json(), post() and holds(), which log in as the named seed user on each call, so they
 * see that user's view.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.activity.BlockUsersActivity;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.FeedByCategoryActivity;
import com.fendato.whoreact.activity.MainActivity;
import com.fendato.whoreact.activity.MyReactedActivity;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.activity.UserReactActivity;
import com.fendato.whoreact.activity.WebBrowserViewActivity;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does with a post: the buttons, post menu and dialogs of FeedRecyclerAdapter on the walls of MainActivity
 * (and of MyReactedActivity, FeedByCategoryActivity, UserProfileActivity), checked on screen and on the stub server.
 * Seed: alice (1) is bob's friend and carol's family; erin's post 9 "Anyone up for a hike" and dave's 8 and 11 are on
 * the Everyone wall (8 also as bob's share); alice's 1 "Street fair" and bob's 2 "Water main break" on Community.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {

    /**
     * Message of the seed post 9 that most tests act on.
     */
    private static final String HIKE = "Anyone up for a hike";

    /**
     * Built lazily by wall(); one test builds a new one itself after seeding reactions.
     */
    private MainActivity main;

    /**
     * Every test starts from the reset seed with alice signed in through the app.
     */
    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.signIn("alice@example.com", "alice123");
    }

    // ---- support: screens, rows, menus and dialogs as the app shows them ----

    /** MainActivity as the app starts it, wall tab (0 Community .. 4 Everyone) shown and loaded. */
    private WallFragment wall(int tab) {
        // Later wall() calls reuse the same MainActivity, so tests can switch tabs freely.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return page(main, tab);
    }

    /** Page i of a screen's ViewPager, shown and loaded. */
    private static WallFragment page(FragmentActivity a, int i) {
        // Selecting the page first lets the pager create and show its fragment before the wait in
        // loaded().
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        return loaded((WallFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(i));
    }

    /**
     * Waits until the list has an adapter holding at least one row and the refresh spinner has
     * stopped.
     */
    private static WallFragment loaded(WallFragment f) {
        // the wall's root view is its SwipeRefreshLayout
        TestServer.waitUntil(() -> f.getView() != null && list(f).getAdapter() != null && list(f).getAdapter().getItemCount() > 0
                && !((SwipeRefreshLayout) f.getView()).isRefreshing());
        return f;
    }

    private static RecyclerView list(WallFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** The rows showing a post whose message starts with text, in list order (each scrolled into view when read). */
    private static List<FeedRecyclerAdapter.MyViewHolder> rows(WallFragment f, String text) {
        // Every position is scrolled into view and the looper idled, since holders exist only for
        // laid-out rows. The result is empty when nothing matches, which tests use to show that a
        // row is gone.
        RecyclerView rv = list(f);
        List<FeedRecyclerAdapter.MyViewHolder> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            FeedRecyclerAdapter.MyViewHolder h = (FeedRecyclerAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(i);
            if (h != null && h.textViewStatusMsg != null && h.textViewStatusMsg.getText().toString().startsWith(text)) out.add(h);
        }
        return out;
    }

    /**
     * Returns the first matching row, or null when there is none; callers that use the row at once
     * fail on null.
     */
    private static FeedRecyclerAdapter.MyViewHolder row(WallFragment f, String text) {
        List<FeedRecyclerAdapter.MyViewHolder> found = rows(f, text);
        FeedRecyclerAdapter.MyViewHolder h = found.isEmpty() ? null : found.get(0);
        if (h != null) {
            // rows() left the list scrolled to its end, so the found row is brought back into view
            // before it is used.
            list(f).scrollToPosition(h.getAdapterPosition());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return h;
    }

    /** Opens the row's post menu and clicks its shown item with that id. */
    private static void menu(FeedRecyclerAdapter.MyViewHolder h, int itemId) {
        // The overflow button opens the post's popup menu, and TestServer picks the shown item
        // with that id.
        h.overflow.performClick();
        TestServer.clickPopupItem(itemId);
    }

    /** The AlertDialog of the adapter's DialogFragment now shown on the screen. */
    private static AlertDialog dialog(FragmentActivity a) {
        // Dialogs are added by a fragment transaction, so the wait covers the delay before the tag
        // resolves.
        TestServer.waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_add") != null);
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_add")).getDialog();
    }

    private static void choose(FragmentActivity a, int item) {
        // Clicks list item item of the dialog, then idles so the click's follow-up work runs.
        shadowOf(dialog(a)).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(FragmentActivity a) {
        // Positive button of a yes/no dialog, such as delete or block.
        dialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(FragmentActivity a) {
        // All text on the screen joined into one string for contains checks.
        return TestServer.texts(a.getWindow().getDecorView()).toString();
    }

    private static int color(int id) {
        return ContextCompat.getColor(AppController.getInstance(), id);
    }

    // ---- support: the server as a user sees it ----

    /** The API key of a seed user (name@example.com / name123). */
    private static String key(String name) throws Exception {
        // Logs in again on every call, so helpers always use a fresh key for that seed user.
        return TestServer.login(name + "@example.com", name + "123").getJSONObject("user").getString("APIKey");
    }

    private static JSONObject json(String method, String path, String form, String user) throws Exception {
        return new JSONObject(TestServer.http(method, path, form, key(user)));
    }

    private static JSONObject post(int id, String user) throws Exception {
        return json("GET", "Feed/" + id, null, user).getJSONObject("feeds");
    }

    /** Whether a feed list (as the user sees it) holds post postId put there by sharedBy (0 = anyone). */
    private static boolean holds(String path, String form, String user, int postId, int sharedBy) throws Exception {
        // The list is requested as the given user with the given form, and the feeds array of the
        // reply is scanned.
        JSONArray feeds = json("POST", path, form, user).getJSONArray("feeds");
        for (int i = 0; i < feeds.length(); i++)
            if (feeds.getJSONObject(i).getInt("ID") == postId && (sharedBy == 0 || feeds.getJSONObject(i).getInt("SharedUserID") == sharedBy))
                return true;
        return false;
    }

    // ---- 1, 2: thank, no-thank ----

    @After
    public void finish() {
        // Runs after every test so TestServer can close what the test opened.
        TestServer.finish();
    }

    @Test
    public void thankingAnotherUsersPostCountsItAndPushesToTheAuthor() throws Exception {
        // Thanks erin's post 9 on Everyone (tab 4).
        FeedRecyclerAdapter.MyViewHolder h = row(wall(4), HIKE);
        h.linearLayoutThanks.performClick();
        // The counter text is polled because it updates once the server replies.
        TestServer.waitUntil(() -> h.textViewThanks.getText().toString().equals("1 Thanks"));
        assertEquals(color(R.color.green), h.textViewThank.getCurrentTextColor());
        assertEquals(1, post(9, "alice").getInt("UseThanks"));
        // Pushes queued for user 5, the author of post 9, must include a Thank notification.
        TestServer.waitUntil(() -> TestServer.pushes(5).toString().contains("\\\"notification_type\\\":\\\"Thank\\\""));
    }

    @Test
    public void noThankWithAReasonAndTakingItBack() throws Exception {
        // Dave's video, post 11, also on Everyone.
        FeedRecyclerAdapter.MyViewHolder h = row(wall(4), "Morning run clip");
        h.linearLayoutNoThanks.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // It is offensive
        TestServer.waitUntil(() -> h.textViewNoThanks.getText().toString().equals("1 No thanks"));
        // A no-thank turns the label red.
        assertEquals(color(R.color.red), h.textViewNoThank.getCurrentTextColor());
        assertEquals(1, post(11, "alice").getInt("UseNoThanks"));

        h.linearLayoutNoThanks.performClick(); // no reason asked to take it back
        // With the count back at zero the counter text is hidden and the label returns to dark
        // grey.
        TestServer.waitUntil(() -> h.textViewNoThanks.getVisibility() == View.GONE);
        assertEquals(color(R.color.ColorDarkGray), h.textViewNoThank.getCurrentTextColor());
        assertEquals(0, post(11, "alice").getInt("UseNoThanks"));
    }

    // ---- 3: share ----

    @Test
    public void sharingToCommunityReachesItsFeedAndASecondShareIsRefused() throws Exception {
        // Checks that sharing erin's post to Community reaches bob's Community feed, and that
        // sharing it again is refused with a toast.
        FeedRecyclerAdapter.MyViewHolder h = row(wall(4), HIKE);
        h.linearLayoutShare.performClick();
        choose(main, 0); // Community
        // Bob's Community feed, read with his post code and country code, must hold post 9 shared
        // by alice (1).
        TestServer.waitUntil(() -> holds("Feeds/Group/1", "post_code=94103&country_code=US", "bob", 9, 1));

        h.linearLayoutShare.performClick();
        choose(main, 0);
        // The second share to the same group shows the error toast.
        TestServer.waitUntil(() -> main.getString(R.string.MultipleShareError).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharingToFriendsThroughTheirPickerReachesAFriend() throws Exception {
        row(wall(4), HIKE).linearLayoutShare.performClick();
        choose(main, 1); // Friends
        // Choosing Friends replaces the group dialog with the friend/family picker under the same
        // tag.
        TestServer.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_add") instanceof FeedRecyclerAdapter.FriendFamilyDialog);
        choose(main, 0); // all friends
        // Group 2 is the friends feed; bob, alice's friend, sees post 9 shared by her.
        TestServer.waitUntil(() -> holds("Feeds/Group/2", "", "bob", 9, 1));
    }

    @Test
    public void sharingToOnesClanThroughTheEthnicityPicker() throws Exception {
        // alice becomes Hmong (her clan is Lee, 1): the ethnicity share then asks between the nationality and the clan
        json("POST", "Update/User/Profile", "nationality_type=" + Global.Hmong, "alice");
        // The sign-in is repeated after the profile update and before MainActivity is built.
        TestServer.signIn("alice@example.com", "alice123");
        row(wall(4), HIKE).linearLayoutShare.performClick();
        choose(main, 3); // Ethnicity
        choose(main, 1); // Lee clan
        // The post must be on group 4 for clan 1, and the newest entry there must carry ClanID 1.
        TestServer.waitUntil(() -> holds("Feeds/Group/4", "clan_id=1", "alice", 9, 1)
                && json("POST", "Feeds/Group/4", "clan_id=1", "alice").getJSONArray("feeds").getJSONObject(0).getInt("ClanID") == 1);
    }

    @Test
    public void thankingOrSharingAFriendsPostForAllFriendsPassesItOnWithoutAskingTheAudience() throws Exception {
        // Bob posts on group 2 with family_type 1; alice sees it on tab 1 as his friend.
        json("POST", "Feeds/Add", "group_id=2&family_type=1&category_id=30&message=Board+games+tonight", "bob");
        FeedRecyclerAdapter.MyViewHolder h = row(wall(1), "Board games tonight");
        h.linearLayoutThanks.performClick();
        h.linearLayoutShare.performClick();
        // No audience dialog is asked for; only the completion toast is awaited.
        TestServer.waitUntil(() -> main.getString(R.string.SharedCompleted).equals(ShadowToast.getTextOfLatestToast()));
        TestServer.waitUntil(() -> {
            String mine = json("POST", "Feeds/Group/2", "", "alice").toString();
            // Alice's own friends feed lists the post twice, once as her Thanks and once as her
            // Shared entry, each with SharedUserID 1.
            return mine.contains("\"ReactType\":\"Thanks\",\"SharedUserID\":1") && mine.contains("\"ReactType\":\"Shared\",\"SharedUserID\":1");
        });
    }

    @Test
    public void aRefusedShareOfAFriendsPostIsNotToldAsDone() throws Exception {
        json("POST", "Feeds/Add", "group_id=2&family_type=1&category_id=30&message=Board+games+tonight", "bob");
        FeedRecyclerAdapter.MyViewHolder h = row(wall(1), "Board games tonight");
        h.linearLayoutShare.performClick();
        TestServer.waitUntil(() -> main.getString(R.string.SharedCompleted).equals(ShadowToast.getTextOfLatestToast()));
        // The toast record is cleared so the check below sees only toasts from the second share.
        ShadowToast.reset();
        h.linearLayoutShare.performClick(); // the server refuses a second share
        TestServer.waitUntil(() -> main.getString(R.string.MultipleShareError).equals(ShadowToast.getTextOfLatestToast()));
        // Success must not be announced when the server refuses the share.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.SharedCompleted)));
    }

    @Test
    public void sharingToOnesClanFromAnotherUsersProfileUsesOnesOwnClan() throws Exception {
        // alice (Hmong, clan Lee 1) shares bob's post (bob's clan is Vang, 2) from bob's profile to her clan
        json("POST", "Update/User/Profile", "nationality_type=" + Global.Hmong, "alice");
        TestServer.signIn("alice@example.com", "alice123");
        int id = json("POST", "Feeds/Add", "group_id=6&category_id=60&message=Kite+flying+on+Sunday", "bob").getInt("feed_id");
        // UserProfileActivity is opened directly on bob (user 2) with the extras a row tap would
        // give it.
        Intent intent = new Intent(AppController.getInstance(), UserProfileActivity.class).putExtra("UserID", 2).putExtra("Name", "Bob Jones");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        RecyclerView rv = profile.findViewById(R.id.recycler_view);
        // More than one item is needed, since the loop below starts at position 1 and never reads
        // position 0.
        TestServer.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        FeedRecyclerAdapter.MyViewHolder h = null;
        for (int i = 1; h == null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            FeedRecyclerAdapter.MyViewHolder r = (FeedRecyclerAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(i);
            if (r != null && r.textViewStatusMsg != null && r.textViewStatusMsg.getText().toString().startsWith("Kite flying")) h = r;
        }
        // If no row matched, h is still null and this line fails.
        h.linearLayoutShare.performClick();
        choose(profile, 3); // Ethnicity
        // Item 1 of the ethnicity picker is alice's own clan, not bob's.
        choose(profile, 1); // her clan
        // The share must land in clan 1's feed, the clan of the sharer.
        TestServer.waitUntil(() -> holds("Feeds/Group/4", "clan_id=1", "alice", id, 1));
    }

    // ---- 4: save ----

    @Test
    public void savedPostShowsInTheSaveTabAndUnsavingThereRemovesIt() throws Exception {
        menu(row(wall(4), HIKE), R.id.action_save);
        // The save is checked on the server before the Save tab is opened.
        TestServer.waitUntil(() -> post(9, "alice").getBoolean("Saved"));

        shadowOf(main).clickMenuItem(R.id.action_my_reacted);
        // MyReactedActivity is built from the intent the menu item started.
        MyReactedActivity reacted = Robolectric.buildActivity(MyReactedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WallFragment save = page(reacted, 0);
        menu(row(save, HIKE), R.id.action_unsave);
        // Unsaving removes the row from the Save tab without a manual refresh.
        TestServer.waitUntil(() -> rows(save, HIKE).isEmpty());
        // The server's saved list no longer holds post 9.
        assertFalse(holds("Feeds/UserReacted/Save", "", "alice", 9, 0));
    }

    // ---- 5: delete, unshare, hide ----

    @Test
    public void deletingOwnPostRemovesItsRowAndThePost() throws Exception {
        WallFragment community = wall(0);
        menu(row(community, "Street fair"), R.id.action_delete);
        // Deleting asks for confirmation first.
        confirm(main);
        TestServer.waitUntil(() -> rows(community, "Street fair").isEmpty());
        // Reading a deleted post answers with the error flag set.
        assertTrue(json("GET", "Feed/1", null, "alice").getBoolean("error"));
    }

    @Test
    public void unsharingRemovesOnlyTheShare() throws Exception {
        // Alice shares post 9 to Everyone on the server, so the wall shows it twice.
        json("POST", "ShareFeed", "comm_id=9&group_id=6&react_type=Shared", "alice");
        WallFragment everyone = wall(4);
        assertEquals(2, rows(everyone, HIKE).size());
        menu(row(everyone, HIKE), R.id.action_unshare); // the newer row: alice's share
        confirm(main);
        TestServer.waitUntil(() -> rows(everyone, HIKE).size() == 1);
        // Only the row shared by alice (1) goes; erin's own (5) stays.
        assertFalse(holds("Feeds/Group/6", "", "alice", 9, 1));
        assertTrue(holds("Feeds/Group/6", "", "alice", 9, 5));
    }

    @Test
    public void reviewerHidesAnotherUsersPost() throws Exception {
        TestServer.signIn("frank@example.com", "frank123"); // hiding is offered to user type 2
        WallFragment everyone = wall(4);
        menu(row(everyone, HIKE), R.id.action_hide);
        confirm(main);
        // The hidden post leaves frank's wall and, below, his Everyone feed.
        TestServer.waitUntil(() -> rows(everyone, HIKE).isEmpty());
        assertFalse(holds("Feeds/Group/6", "", "frank", 9, 0));
    }

    // ---- 6: report, block ----

    @Test
    public void reportingAPostAndBlockingItsAuthor() throws Exception {
        FeedRecyclerAdapter.MyViewHolder h = row(wall(4), HIKE);
        menu(h, R.id.action_report);
        // The report menu opens a popup window, and its spam option sends the report.
        shadowOf(AppController.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.linearLayoutSpam).performClick();
        // The reported post then appears in reviewer frank's Reviews list.
        TestServer.waitUntil(() -> holds("Feeds/UserReacted/Reviews", "", "frank", 9, 0));

        menu(h, R.id.action_block_user);
        confirm(main);
        // The block list on the server holds one user after blocking.
        TestServer.waitUntil(() -> json("POST", "GetBlockUsers", "", "alice").getJSONArray("values").length() == 1);
        BlockUsersActivity blocked = Robolectric.buildActivity(BlockUsersActivity.class).setup().get();
        // The block screen lists erin, the post's author.
        TestServer.waitUntil(() -> shown(blocked).contains("Erin Davis"));
    }

    // ---- 7: follow, requests ----

    @Test
    public void followingAndUnfollowingAnAuthor() throws Exception {
        FeedRecyclerAdapter.MyViewHolder h = row(wall(4), HIKE);
        menu(h, R.id.action_follow);
        // User 5's record, read as alice, shows the follow; the unfollow sets it back to 0.
        TestServer.waitUntil(() -> json("POST", "User/5", "", "alice").getJSONObject("user").getInt("Following") == 1);
        menu(h, R.id.action_unfollow);
        TestServer.waitUntil(() -> json("POST", "User/5", "", "alice").getJSONObject("user").getInt("Following") == 0);
    }

    @Test
    public void familyRequestFromAPostThroughItsAuthorsProfile() throws Exception {
        row(wall(4), "Morning run clip").textViewName.performClick();
        // Tapping the author's name starts UserProfileActivity, which is built from that recorded
        // intent.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = profile.findViewById(R.id.recycler_view);
        // Position 0 is the profile header; it is ready once it shows dave's name.
        TestServer.waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null
                && ((FeedRecyclerAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(0)).textViewUserName.getText().toString().startsWith("Dave"));
        ((FeedRecyclerAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(0)).textViewAddFriend.performClick();
        // The add-friend popup offers a family request item.
        TestServer.clickPopupItem(R.id.action_add_family);
        choose(profile, 0); // My Family
        TestServer.waitUntil(() -> {
            JSONArray requested = json("POST", "People/Requested", "page=1", "dave").getJSONArray("People");
            // Dave's pending requests must hold exactly one, from alice (1), with type 2.
            return requested.length() == 1 && requested.getJSONObject(0).getInt("UserID") == 1 && requested.getJSONObject(0).getInt("Type") == 2;
        });
        // Pushes for dave (user 4) must include a FamilyRequested notification.
        TestServer.waitUntil(() -> TestServer.pushes(4).toString().contains("FamilyRequested"));
    }

    // ---- 8: category feed ----

    @Test
    public void categoryOfAPostAndChooserOfTheFilterBarOpenThatCategorysFeed() throws Exception {
        WallFragment community = wall(0);
        row(community, "Street fair").textViewCategory.performClick();
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedByCategoryActivity.class.getName(), events.getComponent().getClassName());
        // Group 1 is Community and category 2 is "Events" for "Street fair".
        assertEquals(1, events.getIntExtra("Group", 0));
        assertEquals(2, events.getIntExtra("CategoryID", 0));
        assertEquals("Events", events.getStringExtra("CategoryDescription"));

        // The filter bar button lives in the row at position 0, so the list is scrolled back there
        // first.
        list(community).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((FeedRecyclerAdapter.MyViewHolder) list(community).findViewHolderForAdapterPosition(0)).btnFilter.performClick();
        // Item 4 of the category chooser leads to the feed of "Water main break", as the check
        // below shows.
        choose(main, 4); // Emergency
        FeedByCategoryActivity category = Robolectric.buildActivity(FeedByCategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The category screen hosts a WallFragment under the fragment container id.
        WallFragment f = loaded((WallFragment) category.getSupportFragmentManager().findFragmentById(R.id.fragment));
        // the screen refreshes three times as it starts: its one post shows once
        assertEquals(1, rows(f, "Water main break").size());
        assertEquals(0, rows(f, "Street fair").size());
    }

    // ---- 9: my reactions, reviews ----

    @Test
    public void myReactedTabsShowThePostsReactedToThatWay() throws Exception {
        // The reactions are set on the server before MainActivity is built, so the screens load
        // them on start.
        json("POST", "UserInteract", "comm_id=9&type=Save", "alice");
        json("POST", "UserInteract", "comm_id=11&type=NoThank", "alice");
        json("POST", "ShareFeed", "comm_id=8&group_id=6&react_type=Shared", "alice");
        // A new MainActivity replaces any earlier one, so the menu click below uses this screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_my_reacted);
        MyReactedActivity reacted = Robolectric.buildActivity(MyReactedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Pages 0 to 4 each show a post with that kind of reaction, some from the seed.
        assertNotNull(row(page(reacted, 0), HIKE));
        assertNotNull(row(page(reacted, 1), "Water main break"));
        assertNotNull(row(page(reacted, 2), "Family reunion"));
        assertNotNull(row(page(reacted, 3), "Hello from New York"));
        assertNotNull(row(page(reacted, 4), "Morning run clip"));
    }

    @Test
    public void reviewerApprovesAReportedPost() throws Exception {
        // Bob reports post 9, feed_back_id 5, so it appears for the reviewer.
        json("POST", "AddFeedBack", "feed_back_id=5&feed_id=9", "bob");
        TestServer.signIn("frank@example.com", "frank123");
        // Built without an intent; page 5 holds the reported posts.
        MyReactedActivity reacted = Robolectric.buildActivity(MyReactedActivity.class).setup().get();
        menu(row(page(reacted, 5), HIKE), R.id.action_review);
        confirm(reacted);
        TestServer.waitUntil(() -> !holds("Feeds/UserReacted/Reviews", "", "frank", 9, 0));
        // After approval the post stays active, and it is gone from the Reviews list.
        assertTrue(post(9, "frank").getBoolean("isActive"));
    }

    // ---- 10: who reacted ----

    @Test
    public void whoReactedListsThoseWhoThankedAndNoThanked() throws Exception {
        // Bob thanks post 9 on the server before the row is opened.
        json("POST", "UserInteract", "comm_id=9&type=Thank", "bob");
        row(wall(4), HIKE).linearlayoutUserReact.performClick();
        UserReactActivity react = Robolectric.buildActivity(UserReactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> shown(react).contains("Bob Jones"));
        ((ViewPager) react.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestServer.waitUntil(() -> shown(react).contains("Dave Brown"));
    }

    // ---- 11: the screens a post opens ----

    @Test
    public void aPostOpensItsAuthorCommentsLinkAndMap() throws Exception {
        WallFragment everyone = wall(4);
        FeedRecyclerAdapter.MyViewHolder hike = row(everyone, HIKE);
        hike.textViewName.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The author of post 9 is user 5.
        assertEquals(5, profile.getIntExtra("UserID", 0));
        // The screen is built to check it starts from the recorded intent.
        Robolectric.buildActivity(UserProfileActivity.class, profile).setup();

        hike.imageViewMap.performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // A view intent whose URL begins with the post's latitude as destination.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://maps.google.com/maps?daddr=37.7694,"));

        hike.textViewStatusMsg.performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the whole post as JSON text.
        assertTrue(comments.getStringExtra("Feed").contains(HIKE));
        Robolectric.buildActivity(CommentActivity.class, comments).setup();

        row(everyone, "Hello from New York").LinkDetail.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        // A link row opens the in-app browser with the post's URL in the extra.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", link.getStringExtra("URL"));
        Robolectric.buildActivity(WebBrowserViewActivity.class, link).setup();
    }

    @Test
    public void imagesOfAPostOutsideTheWallsOpenTheSlideShow() throws Exception {
        // No component is set; buildActivity adds it, and the extras match a category opened from
        // Community's "Events".
        Intent intent = new Intent().putExtra("Group", 1).putExtra("CategoryID", 2).putExtra("CategoryDescription", "Events");
        FeedByCategoryActivity category = Robolectric.buildActivity(FeedByCategoryActivity.class, intent).setup().get();
        WallFragment f = loaded((WallFragment) category.getSupportFragmentManager().findFragmentById(R.id.fragment));
        // Outside the walls, a post's picture opens a slideshow dialog instead of a viewer.
        row(f, "Street fair").feedImageView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SlideShowDialogFragment show = (SlideShowDialogFragment) category.getSupportFragmentManager().findFragmentByTag("slideshow");
        // The slideshow gets the post's images as text and starts at position 0.
        assertTrue(show.getArguments().getString("feeds").contains("1/1_street.png"));
        assertEquals(0, show.getArguments().getInt("position"));
    }
}
