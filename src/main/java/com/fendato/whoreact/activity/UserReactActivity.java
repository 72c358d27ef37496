package com.fendato.whoreact.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.UserReactFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.LocaleHelper;

/**
 * Who reacted to the post of the "Feed" extra (Gson JSON of Feeds): tab 0 the users who thanked it, tab 1 the users
 * who no-thanked it.
 */
public class UserReactActivity extends AppCompatActivity implements UserReactFragment.OnFragmentInteractionListener {

    private ViewPagerAdapter mAdapter;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reacted);
        Feeds feedItem = new Gson().fromJson(getIntent().getStringExtra("Feed"), Feeds.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.Thanks);

        ViewPager viewPager = findViewById(R.id.viewpager);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), false);
        mAdapter.addFrag(UserReactFragment.newInstance("1", feedItem), getString(R.string.Thanks));
        mAdapter.addFrag(UserReactFragment.newInstance("2", feedItem), getString(R.string.NoThanks));
        viewPager.setAdapter(mAdapter);

        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.getTabAt(0).setIcon(R.drawable.ic_thumb_up_orange);
        mTabLayout.getTabAt(1).setIcon(R.drawable.ic_thumb_down_black_24dp);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(mAdapter.getTitle(position));
                mTabLayout.getTabAt(0).setIcon(position == 0 ? R.drawable.ic_thumb_up_orange : R.drawable.ic_thumb_up_black_24dp);
                mTabLayout.getTabAt(1).setIcon(position == 1 ? R.drawable.ic_thumb_down_orange : R.drawable.ic_thumb_down_black_24dp);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();
        if (!"".equals(language))
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
