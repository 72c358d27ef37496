package com.fendato.whoreact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.adapter.FeedRecyclerAdapter;
import com.fendato.whoreact.adapter.ViewPagerAdapter;
import com.fendato.whoreact.fragments.PeopleFragment;
import com.fendato.whoreact.fragments.WallFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ExploreItem;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.LocaleHelper;

import java.util.ArrayList;

/**
 * Searches posts (tab 0, Feeds/Search) and people (tab 1, People/Search) for the text typed.
 */
public class SearchActivity extends AppCompatActivity implements WallFragment.OnFragmentInteractionListener, FeedRecyclerAdapter.AdapterCallback, PeopleFragment.OnFragmentInteractionListener {

    private static final int PostMessageResponse = 200;
    private static final int ResumeVideoPlayerPosition = 1000;
    private static final int ExploreResponse = 1001;

    private ViewPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private EditText mEditSearch;
    private int mTabIndex;

    /**
     * 0 posts, 1 people.
     */
    public int getTabIndex() {
        return mTabIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Global.setCurrentActivityName("Search");
        setTitle(R.string.Search);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = findViewById(R.id.viewpager);
        setupViewPager(mViewPager);

        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);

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

        ImageView imgSearch = findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PerformSearch();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppController.getInstance().getPrefManager().getLanguage();

        if (language != "")
            super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setCurrentActivityName("Search");
        if (!AppController.getInstance().getPrefManager().IsUserOnline()) {
            AppUtility.UpdateUserOnline("1");
            AppController.getInstance().getPrefManager().IsUserOnline(true);
        }
    }

    /**
     * Both tabs search the same text, so switching tabs shows the other results.
     */
    private void PerformSearch() {
        String text = mEditSearch.getText().toString();
        ((WallFragment) mAdapter.getShownItem(mViewPager, 0)).Search(text);
        ((PeopleFragment) mAdapter.getShownItem(mViewPager, 1)).Search(text);
    }

    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), true);
        mAdapter.addFrag(WallFragment.newInstance(getString(R.string.Search), "Search"), getString(R.string.Posts));
        mAdapter.addFrag(PeopleFragment.newInstance("Search", false), getString(R.string.People));
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabIndex = position;
                // video plays only on the posts tab
                if (position == 0)
                    ((WallFragment) mAdapter.getShownItem(mViewPager, 0)).PlayVideoOnTabSwitch();
                else
                    ((WallFragment) mAdapter.getShownItem(mViewPager, 0)).PauseVideo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows a long toast with its background tinted red and its message text white.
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

        if (resultCode != RESULT_OK)
            return;

        WallFragment fragment = (WallFragment) mAdapter.getShownItem(mViewPager, 0);
        if (requestCode == PostMessageResponse) {
            // edit from a post's menu: the editor's upload request
            fragment.AddInProgressFeedItem(data);
            fragment.onRefresh();
        } else if (requestCode == ResumeVideoPlayerPosition) {
            fragment.setResumeVideoPosition(data.getLongExtra("resumeVideoPosition", 0));
        } else if (requestCode == ExploreResponse) {
            String exploreItems = data.getStringExtra("exploreItems");
            if (exploreItems != null) {
                ArrayList<ExploreItem> items = new Gson().fromJson(exploreItems, new TypeToken<ArrayList<ExploreItem>>() {
                }.getType());
                for (ExploreItem item : items) {
                    fragment.UpdateUIOnUserReact(item);
                }
            }
        }
    }

    @Override
    public void onFragmentInteraction(boolean showMenu) {

    }

    @Override
    public void onFragmentInteraction() {

    }

    /**
     * An edited post finished uploading: the results reload once the user is near their top.
     */
    @Override
    public void onFragmentInteractionRefreshFeed(String feedType) {
        ((WallFragment) mAdapter.getShownItem(mViewPager, 0)).BackgroundUploadCompleted(true);
    }

    @Override
    public void onMethodCallback() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
