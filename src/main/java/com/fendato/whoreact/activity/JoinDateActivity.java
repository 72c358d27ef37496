package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.JoinDateFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.DatingFilter;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;

/**
 * Dating: JoinDateFragment tabs by type, 1 = people to date (with the filter header),
 * 2 = the people I am interested in, 3 = my favorites. A search box searches the current tab;
 * the filter edited in DatingFilterActivity (request 100) reloads the first tab.
 */
public class JoinDateActivity extends AppCompatActivity implements JoinDateFragment.OnFragmentInteractionListener, View.OnClickListener {

    private static final int DatingFilterResponse = 100;

    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private int mTabIndex;
    private CoordinatorLayout coordinatorLayout;
    private ImageView mImgSearch;
    private EditText mEditSearch;

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = AppController.getInstance().getPrefManager().getLanguage();
        if (!TextUtils.isEmpty(lang)) {
            super.attachBaseContext(LocaleHelper.setLocale(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_date);

        Global.setCurrentActivityName("JoinDate");
        setTitle(R.string.Dating);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        ViewPager viewPager = findViewById(R.id.viewpager);
        mViewPager = viewPager;
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), true);
        mAdapter.addFrag(JoinDateFragment.newInstance(getString(R.string.Dating), 1), getString(R.string.Dating));
        mAdapter.addFrag(JoinDateFragment.newInstance(getString(R.string.Interests), 2), getString(R.string.Interests));
        mAdapter.addFrag(JoinDateFragment.newInstance(getString(R.string.Favorites), 3), getString(R.string.Favorites));
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabIndex = position;
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        mImgSearch = findViewById(R.id.imgSearch);
        mImgSearch.setOnClickListener(this);
        mEditSearch = findViewById(R.id.editTextSearch);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    PerformSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("JoinDate");

        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The filter edited from the header of the first tab
        if (requestCode == DatingFilterResponse && resultCode == RESULT_OK) {
            JoinDateFragment joinDateFragment = getTabFragment(0);
            joinDateFragment.setDatingFilter((DatingFilter) data.getSerializableExtra("DatingFilter"));
            joinDateFragment.onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mImgSearch) {
            PerformSearch();
        }
    }

    private void PerformSearch() {
        JoinDateFragment joinDateFragment = getTabFragment(mTabIndex);
        joinDateFragment.setSearch(mEditSearch.getText().toString());
        joinDateFragment.onRefresh();
    }

    private JoinDateFragment getTabFragment(int position) {
        return (JoinDateFragment) mAdapter.getShownItem(mViewPager, position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction() {
        DisplayConnectionMessage(); //Message user of connection failure
    }

    //Show offline message with a retry of the current tab. True when offline
    public boolean DisplayConnectionMessage() {
        if (!isOnline()) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.NoConnection), Snackbar.LENGTH_LONG).setAction(getString(R.string.Retry), new View.OnClickListener() {
                        public void onClick(View view) {
                            getTabFragment(mTabIndex).onRefresh();
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
            return true;
        }
        return false;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
