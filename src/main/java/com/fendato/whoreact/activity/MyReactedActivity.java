/*
 * Shows the signed-in user's reacted posts as swipeable tabs. There are five WallFragment pages
 * (Save, Thank, Comments, Shared, NoThank), plus a Reviews wall and a PeopleFragment when the
 * stored user's type is 2. onCreate loads the user from preferences before it builds the pager and
 * tab icons, because both depend on that user type. Selecting a page fires onPageSelected, which
 * records mTabIndex, swaps the tab icons and lets ResumePlayer play video only on the chosen wall.
 * FindFragment then uses mTabIndex for connection retries, and onActivityResult uses it to hand a
 * returned video position to the current wall.
 */
package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.PeopleFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;
import com.fendato.whoreact.model.Users;

public class MyReactedActivity extends AppCompatActivity implements WallFragment.OnFragmentInteractionListener, FeedRecyclerAdapter.AdapterCallback, PeopleFragment.OnFragmentInteractionListener {

    private CoordinatorLayout coordinatorLayout;
    private ViewPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    /**
     * Index of the selected page, set only in onPageSelected; it starts at 0, matching the page
     * the pager opens on.
     */
    private int mTabIndex;
    /**
     * Request code checked in onActivityResult; results under any other code are ignored.
     */
    private static int ResumeVideoPlayerPosition = 1000;
    private ViewPager mViewPager;
    private Users mUser;

    /**
     * Read by onActivityResult to pick the wall that is currently on screen.
     */
    public int getTabIndex() {
        return mTabIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reacted);


        Global.setCurrentActivityName("MyReacted");
        setTitle(R.string.My_Reacted);

        mUser = new Users();
        // Every later decision on how many tabs exist reads the user type from this stored user.
        mUser = AppController.getInstance().getPrefManager().getUser();


        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // setupViewPager must run before setupWithViewPager, which builds the tabs from the
        // adapter's pages, and setupTabIcons needs those tabs to exist already.
        setupViewPager(mViewPager);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabIcons();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so wrapping the base context here makes all resources, the title
        // included, load in the saved language; with no saved language the system locale stays.
        String language = AppController.getInstance().getPrefManager().getLanguage();

        if (language != "")
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    /**
     * Shows a long toast with the multiple-share error, tinted red with white text when the toast
     * exposes its view.
     */
    public void showMultipleSharePostError() {
        final Toast errorToast = Toast.makeText(getBaseContext(), R.string.MultipleShareError, Toast.LENGTH_LONG);
        View view = errorToast.getView();
        // A text toast that the system draws has no view: it then shows untinted.
        if (view != null) {
            view.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(getResources().getColor(R.color.white));
        }
        errorToast.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result under request code 1000 carries a playback position; it goes to
        // the wall on the selected tab, and becomes 0 when the extra is missing.
        if (requestCode == ResumeVideoPlayerPosition)
            if (resultCode == RESULT_OK) {
                WallFragment fragment = (WallFragment) mAdapter.getShownItem(mViewPager, getTabIndex());
                fragment.setResumeVideoPosition(data.getLongExtra("resumeVideoPosition", 0));

            }

    }

    /**
     * Walks pages 0..4, or 0..5 for user type 2, which covers every wall page. Each wall except
     * the selected one is paused, and the selected one is told to play. For user type 2 with
     * mTabIndex 3, pages 0, 1, 2, 4 and 5 pause and page 3 plays; non-wall pages fail the
     * instanceof check and are skipped.
     */
    private void ResumePlayer() {

        int nPosition = 4;

        if (mUser.getUserType() == 2)
            nPosition = 5;

        // Play video on the selected wall tab, pause it on all others
        for (int nIndex = 0; nIndex <= nPosition; nIndex++) {
            if (mAdapter != null)
                if (mAdapter.getShownItem(mViewPager, nIndex) instanceof WallFragment) {
                    if (nIndex != mTabIndex)
                        ((WallFragment) mAdapter.getShownItem(mViewPager, nIndex)).PauseVideo();
                    else
                        ((WallFragment) mAdapter.getShownItem(mViewPager, nIndex)).PlayVideoOnTabSwitch();
                }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("MyReacted");
        // The preference flag makes the online update run once; later resumes skip the call while
        // the flag stays true.
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    /**
     * When offline, shows a snackbar with a Retry action that reloads the selected wall through
     * FindFragment, and returns true; when connected, shows nothing and returns false.
     */
    public boolean DisplayConnectionMessage() {


        if (!isOnline()) {

            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            FindFragment();

                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.RED);

            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView =  sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);

            snackbar.show();
            return true;
        }

        return false;
    }

    /**
     * Sets the starting icons. Tab 0 gets the orange bookmark because the pager opens on page 0
     * and onPageSelected does not fire for that first page; the others get black icons. Tabs 5 and
     * 6 exist only for user type 2, so only then do they get icons.
     */
    private void setupTabIcons() {
        @DrawableRes
        int[] iconID = {
                R.drawable.ic_bookmark_orange,
                R.drawable.ic_thumb_up_black_24dp,
                R.drawable.ic_comment_black_24dp,
                R.drawable.ic_share_black_24dp,
                R.drawable.ic_thumb_down_black_24dp,
                R.drawable.ic_baseline_review_black,
                R.drawable.ic_baseline_review_person_black
        };

        mTabLayout.getTabAt(0).setIcon(iconID[0]);
        mTabLayout.getTabAt(1).setIcon(iconID[1]);
        mTabLayout.getTabAt(2).setIcon(iconID[2]);
        mTabLayout.getTabAt(3).setIcon(iconID[3]);
        mTabLayout.getTabAt(4).setIcon(iconID[4]);

        if (mUser.getUserType() == 2) {
            mTabLayout.getTabAt(5).setIcon(iconID[5]);
            mTabLayout.getTabAt(6).setIcon(iconID[6]);
        }


    }

    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), false);
        WallFragment wallFragment = new WallFragment();

        // The order of addFrag calls fixes the tab indexes used everywhere else: 0 Save through 4
        // NoThank, then 5 the Reviews wall and 6 the PeopleFragment.
        mAdapter.addFrag(WallFragment.newInstance(getString(R.string.My_Reacted), "Save"), getString(R.string.My_Reacted));
        mAdapter.addFrag(WallFragment.newInstance(getString(R.string.My_Reacted), "Thank"), getString(R.string.My_Reacted));
        mAdapter.addFrag(WallFragment.newInstance(getString(R.string.My_Reacted), "Comments"), getString(R.string.My_Reacted));
        mAdapter.addFrag(WallFragment.newInstance(getString(R.string.My_Reacted), "Shared"), getString(R.string.My_Reacted));
        mAdapter.addFrag(WallFragment.newInstance(getString(R.string.My_Reacted), "NoThank"), getString(R.string.My_Reacted));

        if (mUser.getUserType() == 2) {
            mAdapter.addFrag(WallFragment.newInstance(getString(R.string.My_Reacted), "Reviews"), getString(R.string.My_Reacted));
            mAdapter.addFrag(PeopleFragment.newInstance("Reviews", false), getString(R.string.My_Reacted));
        }

        viewPager.setAdapter(mAdapter);

        // A limit of 6 with seven pages, or 5 with five pages, is at least the number of other
        // pages, so every page keeps its fragment while the user swipes.
        if (mUser.getUserType() == 2)
            viewPager.setOffscreenPageLimit(6);
        else
            viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @DrawableRes
            int[] newIconsID = {
                    R.drawable.ic_bookmark_black_24dp,
                    R.drawable.ic_thumb_up_black_24dp,
                    R.drawable.ic_comment_black_24dp,
                    R.drawable.ic_share_black_24dp,
                    R.drawable.ic_thumb_down_black_24dp,
                    R.drawable.ic_baseline_review_black,
                    R.drawable.ic_baseline_review_person_black
            };

            // Orange icons mark the selected tab and newIconsID holds the black icons for the
            // rest; both arrays follow the tab order by index.
            @DrawableRes
            int[] oldIconsID = {
                    R.drawable.ic_bookmark_orange,
                    R.drawable.ic_thumb_up_orange,
                    R.drawable.ic_comment_orange,
                    R.drawable.ic_share_orange,
                    R.drawable.ic_thumb_down_orange,
                    R.drawable.ic_baseline_review_orange,
                    R.drawable.ic_baseline_review_person_orange
            };

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before ResumePlayer runs below, since it compares each page against this
                // index.
                mTabIndex = position;

                MyReactedActivity.this.setTitle(mAdapter.getTitle(position));

                if (position == 0)
                    mTabLayout.getTabAt(0).setIcon(oldIconsID[0]);
                else mTabLayout.getTabAt(0).setIcon(newIconsID[0]);

                if (position == 1)
                    mTabLayout.getTabAt(1).setIcon(oldIconsID[1]);
                else mTabLayout.getTabAt(1).setIcon(newIconsID[1]);

                if (position == 2)
                    mTabLayout.getTabAt(2).setIcon(oldIconsID[2]);
                else mTabLayout.getTabAt(2).setIcon(newIconsID[2]);

                if (position == 3)
                    mTabLayout.getTabAt(3).setIcon(oldIconsID[3]);
                else mTabLayout.getTabAt(3).setIcon(newIconsID[3]);

                if (position == 4)
                    mTabLayout.getTabAt(4).setIcon(oldIconsID[4]);
                else mTabLayout.getTabAt(4).setIcon(newIconsID[4]);

                // Tabs 5 and 6 exist only for user type 2; for other users getTabAt would return
                // null for these indexes.
                if (mUser.getUserType() == 2) {
                    if (position == 5)
                        mTabLayout.getTabAt(5).setIcon(oldIconsID[5]);
                    else mTabLayout.getTabAt(5).setIcon(newIconsID[5]);

                    if (position == 6)
                        mTabLayout.getTabAt(6).setIcon(oldIconsID[6]);
                    else mTabLayout.getTabAt(6).setIcon(newIconsID[6]);

                }
                ResumePlayer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline; a network that is still connecting counts as online.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onFragmentInteraction(boolean networkConnected) {
        DisplayConnectionMessage();
    }

    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public void onFragmentInteractionRefreshFeed(String uri) {

    }

    @Override
    public void onMethodCallback() {

    }

    /**
     * Tabs 0..4, or 0..5 for user type 2, are walls. Tab 6 holds the PeopleFragment, which the
     * WallFragment cast below cannot take, so the index check gives it no retry; for example, a
     * type 2 user on tab 6 skips the call.
     */
    public void FindFragment() {

        int nPosition = 4;

        if (mUser.getUserType() == 2)
            nPosition = 5;

        // Only the wall tabs (indexes 0..nPosition) can retry loading
        if (mTabIndex <= nPosition) {
            WallFragment fragment = (WallFragment) mAdapter.getShownItem(mViewPager, mTabIndex);
            fragment.Retry();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
