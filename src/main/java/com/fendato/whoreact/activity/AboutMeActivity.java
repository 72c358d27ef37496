/*
 * Shows the profile of the Users object passed as the "User" intent extra. On the stored user's
 * own profile, onCreate also shows the experience and education area and adds two list fragments.
 * Each onResume calls FindFragment, which gives the AboutMeFragment its user and each list
 * fragment its index, then refreshes them. Fragments call back through onFragmentInteraction,
 * which shows a no-connection Snackbar whose Retry runs FindFragment again.
 */
package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.AboutMeFragment;
import com.fendato.whoreact.fragments.EducationExperienceFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

//
// Displays the "user profile".
//
public class AboutMeActivity extends AppCompatActivity implements AboutMeFragment.OnFragmentInteractionListener, EducationExperienceFragment.OnFragmentInteractionListener {

    /**
     * Snackbar anchor, assigned in onCreate before any message can be shown.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Profile shown here; read from the intent in onCreate and handed to fragments by
     * FindFragment.
     */
    private Users users;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.setCurrentActivityName("AboutMe");

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        Intent intent = getIntent();
        // Callers must supply this extra, since the title and the own-profile check use it
        // straight away.
        users = (Users)intent.getSerializableExtra("User");
        setTitle(getString(R.string.About) + " " + users.getName());

        // One's own About also holds one's experience and education lists, to edit them
        if (users.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
            findViewById(R.id.linearLayoutEducationExperience).setVisibility(View.VISIBLE);
            // After recreation the fragment manager restores both fragments itself, so adding them
            // again would stack duplicates in each container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentExperience, new EducationExperienceFragment())
                        .add(R.id.fragmentEducation, new EducationExperienceFragment()).commit();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate; the locale must be set on the base context here so that resources
        // loaded later use the stored language.
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (language != "") {
            super.attachBaseContext(LocaleHelper.setLocale(base, language));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on resume because another screen may have set its own name while this one was
        // hidden.
        Global.setCurrentActivityName("AboutMe");

        // Refreshes the profile fragments every time the screen comes to the foreground, not only
        // on first show.
        FindFragment();

        // The flag makes this update go out once; later resumes skip it while the flag stays true.
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction() {
        DisplayConnectionMessage();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so it is checked before
        // isConnectedOrConnecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns true only when it showed the offline Snackbar; when online it does nothing and
     * returns false.
     */
    public boolean DisplayConnectionMessage(){
        boolean result = false;
        if (!isOnline()) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry reruns the fragment refresh; the connection is not rechecked
                            // here.
                            FindFragment();
                        }
                    });

            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            // Reaches the Snackbar's own message view by its Material id to recolour the text.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();

            result = true;
        }

        return result;
    }

    /**
     * Refreshes the AboutMeFragment in R.id.fragment and, on one's own About, the experience and
     * education lists. SetupDefault must come before onRefresh so the refresh uses this user.
     */
    public void FindFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (fragment instanceof AboutMeFragment) {
            AboutMeFragment hfrag = (AboutMeFragment) fragment;
            hfrag.SetupDefault(users);
            hfrag.onRefresh();
        }

        // 1 = Experience, 2 = Education
        int[] lists = {R.id.fragmentExperience, R.id.fragmentEducation};
        for (int i = 0; i < lists.length; i++) {
            // On another user's profile these containers hold no fragment; null fails instanceof,
            // so nothing is refreshed.
            fragment = getSupportFragmentManager().findFragmentById(lists[i]);
            if (fragment instanceof EducationExperienceFragment) {
                ((EducationExperienceFragment) fragment).SetUpDefaultValue(i + 1);
                ((EducationExperienceFragment) fragment).onRefresh();
            }
        }
    }
}
