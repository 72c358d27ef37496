/*
 * Robolectric tests that drive the About screen against TestServer: each test resets it and signs
 * Alice in, then opens screens, waits for network results with TestServer.waitUntil, and checks
 * either the texts shown or what the server returns over HTTP. The helpers open an AboutMeActivity
 * for a user and pick an item from the overflow menu of a list's first row.
 */
package com.fendato.whoreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.activity.AboutMeActivity;
import com.fendato.whoreact.activity.AddEducationExperience;
import com.fendato.whoreact.activity.UserProfileActivity;
import com.fendato.whoreact.model.Users;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The About screen: location, experiences and educations; one's own lists edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeTest {

    /**
     * Alice as returned by signing in; a test that changes her profile signs in again to get fresh
     * data.
     */
    private Users alice;

    @Before
    public void setUp() {
        TestServer.reset();
        alice = TestServer.signIn("alice@example.com", "alice123");
    }

    @After
    public void finish() {
        TestServer.finish();
    }

    @Test
    public void aboutShowsTheLocationExperiencesAndEducations() {
        // Bob opens Alice's About from her profile header
        TestServer.signIn("bob@example.com", "bob123");
        // UserID 1 matches the id queried for Alice's experiences and educations later in this
        // class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("UserID", 1).putExtra("Name", "Alice Smith");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        RecyclerView header = profile.findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> TestServer.texts(header).contains("Nurse and gardener"));
        // Tapping the About link in the first header row starts AboutMeActivity, and the intent it
        // started is used to build that screen.
        header.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewAbout).performClick();
        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = about.findViewById(R.id.fragment).findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("About Alice Smith", about.getTitle().toString());
        List<String> shown = new ArrayList<>();
        // Only attached rows have view holders, so each row is scrolled into view and the main
        // looper idled before its texts are read.
        for (int i = 0; i < 6; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.addAll(TestServer.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        // The texts of all six rows joined in screen order, so reordering sections or rows changes
        // this string.
        assertEquals("[Lives in, San Francisco, CA 94103, USA, Experience, CI, Nurse, City Hospital, Jan 2015 - Present, Emergency ward, "
                + "Education, ST, State University, BSc, Sep 2010 - Jun 2014]", shown.toString());
        // Another user's About holds no lists to edit
        assertEquals(View.GONE, about.findViewById(R.id.linearLayoutEducationExperience).getVisibility());
    }

    @Test
    public void aboutOfAUserWithoutPostCodeStillListsExperiences() {
        // Clears post_code on the server, then signs in again so the Users passed to the screen
        // carries the change.
        TestServer.http("POST", "Update/User/Profile", "post_code=", alice.getAPIKey());
        alice = TestServer.signIn("alice@example.com", "alice123");
        View list = open(alice).get().findViewById(R.id.fragment);
        TestServer.waitUntil(() -> TestServer.texts(list).contains("City Hospital"));
        // Without a post code the location row is left out while the experiences still load.
        assertFalse(TestServer.texts(list).contains("Lives in"));
    }

    @Test
    public void ownExperienceIsEditedAndEducationDeletedOnTheServer() throws Exception {
        ActivityController<AboutMeActivity> controller = open(alice);
        AboutMeActivity about = controller.get();
        RecyclerView experiences = about.findViewById(R.id.fragmentExperience).findViewById(R.id.recycler_view);
        RecyclerView educations = about.findViewById(R.id.fragmentEducation).findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> TestServer.texts(experiences).contains("Nurse") && TestServer.texts(educations).contains("BSc"));

        rowMenu(experiences, 1);   // Update
        Intent edit = shadowOf(about).getNextStartedActivity();
        // Pausing and stopping the About screen mimics it going behind the editor, so
        // restart().resume() below makes it load the lists again.
        controller.pause().stop();
        AddEducationExperience editor = Robolectric.buildActivity(AddEducationExperience.class, edit).setup().get();
        EditText title = editor.findViewById(R.id.editTextSchool);
        assertEquals("Nurse", title.getText().toString());
        // An empty title is refused: the field gets an error and the editor stays open.
        title.setText("");
        shadowOf(editor).clickMenuItem(R.id.Save);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(title.getError());
        assertFalse(editor.isFinishing());
        title.setText("Head nurse");
        shadowOf(editor).clickMenuItem(R.id.Save);
        TestServer.waitUntil(editor::isFinishing);
        // Checks the server rather than the screen, and that saving a new title kept the start
        // date unchanged.
        JSONObject saved = new JSONObject(TestServer.http("GET", "Experience/User/1", null, alice.getAPIKey())).getJSONArray("Experience").getJSONObject(0);
        assertEquals("Head nurse", saved.getString("Title"));
        assertEquals("2015-01-01", saved.getString("StartDate"));
        controller.restart().resume();
        TestServer.waitUntil(() -> TestServer.texts(experiences).contains("Head nurse") && TestServer.texts(educations).contains("BSc"));

        rowMenu(educations, 0);   // Delete
        // Delete asks for confirmation first; only the positive button sends the deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> TestServer.texts(educations).isEmpty());
        // An empty Education array on the server shows the row was deleted there and not only
        // hidden.
        assertEquals("[]", new JSONObject(TestServer.http("GET", "Education/User/1", null, alice.getAPIKey())).getJSONArray("Education").toString());
    }

    @Test
    public void aNewStartDateLeavesTheMissingEndDateBlank() {
        AboutMeActivity about = open(alice).get();
        RecyclerView experiences = about.findViewById(R.id.fragmentExperience).findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> TestServer.texts(experiences).contains("Nurse"));
        rowMenu(experiences, 1);   // Update: Nurse since Jan 2015, no end date
        AddEducationExperience editor = Robolectric.buildActivity(AddEducationExperience.class, shadowOf(about).getNextStartedActivity()).setup().get();
        TextView end = editor.findViewById(R.id.textViewEndDateAnswer);
        // An experience with no end date opens with the end field blank.
        assertEquals("", end.getText().toString());
        editor.findViewById(R.id.btnSelectStartDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the start shows Mar 2016.
        picker.updateDate(2016, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mar 2016", ((TextView) editor.findViewById(R.id.textViewStartDateAnswer)).getText().toString());
        // Changing the start date must not fill in the blank end date.
        assertEquals("", end.getText().toString());
    }

    /**
     * setup() runs create, start and resume, so the returned controller holds a visible activity.
     */
    private static ActivityController<AboutMeActivity> open(Users user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutMeActivity.class).putExtra("User", user);
        return Robolectric.buildActivity(AboutMeActivity.class, intent).setup();
    }

    /** Opens a list row's menu (0 = Delete, 1 = Update) and chooses the item. */
    private static void rowMenu(RecyclerView list, int item) {
        // Always opens row 0's overflow menu, so callers act on the first row of the list given;
        // item is then clicked as both position and id in the popup's list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
