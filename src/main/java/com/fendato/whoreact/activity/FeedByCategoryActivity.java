/*
 * Shows a feed restricted to one category by driving a WallFragment that is declared in this
 * activity's layout. The group and category IDs come from the launching Intent and are pushed into
 * the fragment with FilterByCategory, once in onCreate and again, followed by a refresh, on every
 * resume. When the fragment reports back through onFragmentInteraction, the activity checks
 * connectivity and may show a snackbar whose Retry action repeats the same filter-and-refresh
 * path. The fragment lookup, the filter and the refresh all share the mGroup and mCategoryID
 * fields.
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
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;

public class FeedByCategoryActivity extends AppCompatActivity implements WallFragment.OnFragmentInteractionListener, FeedRecyclerAdapter.AdapterCallback {


    private CoordinatorLayout coordinatorLayout;
    private int mCategoryID;
    private String mCategoryDescription;
    private int mGroup;


    /**
     * Wraps the base context with the stored app language through LocaleHelper, or else passes it
     * on unchanged; this has to happen here, before onCreate, so the layout and strings load in
     * that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String newLang = AppController.getInstance().getPrefManager().getLanguage();
        if (newLang!="") {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, newLang));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_by_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Global.setCurrentActivityName("FeedByCategoryActivity");

        Intent intent = this.getIntent();
        // Both extras default to 0 when the launching Intent omits them, and that 0 is then passed
        // to the fragment as a real filter value.
        mGroup = intent.getIntExtra("Group",0);

        mCategoryID = intent.getIntExtra("CategoryID",0);
        // Runs before the description is read because it needs only mGroup and mCategoryID, which
        // are already set at this point.
        SetupCategory();
        mCategoryDescription = intent.getStringExtra("CategoryDescription");

        this.coordinatorLayout = findViewById(R.id.coordinatorLayout);
        this.setTitle(mCategoryDescription);

    }

    @Override
    protected void onResume(){
        super.onResume();
        Global.setCurrentActivityName("FeedByCategoryActivity");

        FindFragment();

        // The server is told the user is online only while the cached flag is false, and the flag
        // is then set, so repeated resumes send one update until something clears the flag.
        if (AppController.getInstance().getPrefManager().IsUserOnline()==false)    {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id ==  android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onFragmentInteraction(boolean isLoaded) {
        // The isLoaded value is ignored; every callback from the fragment triggers a connectivity
        // check.
        DisplayConnectionMessage();
    }

    @Override
    public void onMethodCallback() {

    }


    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts a network that is still connecting as online, so no snackbar is shown while a
        // connection is being set up.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }


    /**
     * Returns true only when no active network was found and the no-connection snackbar was
     * attempted; despite the variable's name, true means offline.
     */
    public boolean DisplayConnectionMessage() {
        boolean FoundConnection = false;

        if (!isOnline()) {
            FoundConnection = true;
            // Snackbar.make throws IllegalArgumentException when it finds no suitable parent for
            // the view, and in that case no message is shown.
            try {
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.Retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Retry does not re-check connectivity itself; it re-applies the
                                // category filter and refreshes the fragment, which can lead back
                                // here through onFragmentInteraction.
                                FindFragment();
                            }

                        });

                snackbar.setActionTextColor(Color.RED);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();

            } catch (IllegalArgumentException ex) {

            }
        }

        return FoundConnection;
    }

    @Override
    public void onFragmentInteractionRefreshFeed(String Filter) {

    }


    /**
     * Does nothing if the container holds no WallFragment. The group is passed as a string, for
     * example group 3 becomes "3".
     */
    public void SetupCategory(){

        Fragment frg = this.getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (frg instanceof WallFragment) {
            WallFragment f1 = (WallFragment) frg;
            f1.FilterByCategory(String.valueOf(mGroup),mCategoryID,true);
        }
    }


    /**
     * Same filter as SetupCategory, followed by onRefresh so the fragment reloads its data.
     * onResume and the snackbar's Retry action both use this path.
     */
    public void FindFragment() {

        Fragment frg = this.getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (frg instanceof WallFragment) {
            WallFragment f1 = (WallFragment) frg;
            f1.FilterByCategory(String.valueOf(mGroup),mCategoryID,true);
            f1.onRefresh();

        }
    }
}
