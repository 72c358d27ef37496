/*
 * Hosts a PhotoFragment and gives it a user, a display option and a chat room id read from the
 * launching intent. onCreate stores these values and sets the title. Each onResume passes them to
 * the fragment and marks the user online when the saved flag says offline. When the fragment
 * reports an interaction, the activity checks connectivity and, if offline, shows a snackbar whose
 * Retry action calls the fragment's onRefresh. The context is wrapped in the saved language before
 * the activity is built.
 */
package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.PhotoFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

public class UserPhotoActivity extends AppCompatActivity implements PhotoFragment.OnFragmentInteractionListener {

    private CoordinatorLayout coordinatorLayout;
    private Users mUser;
    /**
     * Defaults to 2 when the intent has no "Option" extra. At 2 the title is the user's name plus
     * the Files string, and any other value gives the Files string alone.
     */
    private int Option = 2;
    private int chatRoomId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.setCurrentActivityName("UserPhoto");

        Intent intent = getIntent();
        mUser = (Users)intent.getSerializableExtra("User");
        Option = intent.getIntExtra("Option", 2);
        chatRoomId = intent.getIntExtra("ChatRoomID", 0);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // With Option 2 the title reads mUser's name, so the intent must carry a "User" extra in
        // that case.
        if(Option == 2)
            setTitle(mUser.getName() + " " + getResources().getString(R.string.Files));
        else
            setTitle(getResources().getString(R.string.Files));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty language string keeps the incoming context unchanged. Any other value goes to
        // LocaleHelper so resources resolve in that language.
        String language = AppController.getInstance().getPrefManager().getLanguage();

        if (!"".equals(language)) {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        } else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("UserPhoto");

        // The fragment is looked up in the R.id.fragment container rather than created here. If it
        // is absent or of another type, nothing is passed. The values are re-sent on every resume.
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        if (fragment instanceof PhotoFragment) {
            ((PhotoFragment)fragment).SetConstruction(mUser, Option, chatRoomId);
        }

        // The saved flag gates the update, so UpdateUserOnline("1") is sent only while the flag is
        // false, and setting it true stops repeats on later resumes.
        if(!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(boolean ImageChange) {
        // The ImageChange argument is not used, so every interaction only runs the connectivity
        // check.
        DisplayConnectionMessage();
    }

    /**
     * Returns true when offline and the snackbar was shown, false when a network is up.
     */
    public boolean DisplayConnectionMessage() {
        if(!isOnline()){
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Refresh();
                        }
                    });

            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();

            return true;
        }
        return false;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline. A network that is still connecting counts as
        // online, so no message appears while it comes up.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void Refresh()
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        // Refresh does nothing unless the container holds a PhotoFragment.
        if (fragment instanceof PhotoFragment) {
            ((PhotoFragment)fragment).onRefresh();
        }
    }
}
