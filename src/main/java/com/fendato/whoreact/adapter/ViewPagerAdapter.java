/*
 * Supplies fragments and tab views for a ViewPager, with one page slot that can hold either of two
 * fragments. addFrag builds the page and title lists in call order, setting a "Clan Members"
 * fragment aside instead of adding it. SwitchFragment later puts either that fragment or the
 * "Ethnicity" fragment into a chosen slot, and getItemId and getItemPosition make the pager drop
 * the old page and attach the new one. The tab view methods inflate a custom tab with an icon and
 * an optional count badge.
 */
package com.fendato.whoreact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendato.whoreact.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private int mCurrentTabIndex = 0;
    private int mPreviousTabIndex = 0;
    private boolean mShowTabTitle;

    private FragmentManager mFragmentManager;
    private Fragment FragEthnicity;
    private Fragment FragClamMembers ;
    /**
     * Records which of the two fragments is in the swap slot; it starts true because addFrag puts
     * the Ethnicity fragment in the list and keeps the clan fragment out.
     */
    private boolean IsEthnicity = true;

    public void setmCurrentTabIndex(int mCurrentTabIndex) {
        // The old index is saved before being overwritten, so the previous tab stays known after
        // each change.
        this.mPreviousTabIndex = this.mCurrentTabIndex;
        this.mCurrentTabIndex = mCurrentTabIndex;
    }

    public ViewPagerAdapter(FragmentManager fm, boolean showTabTitle) {
        super(fm);
        mShowTabTitle = showTabTitle;
        mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags and looks up its pages by this id, so the clan fragment gets a
        // negative id that never equals a plain position, e.g. -3 at position 2; with the same id,
        // the pager would find the Ethnicity fragment under that tag and reattach it.
        if (mFragmentList.get(position) == FragClamMembers) {
            return -1 - position;
        }
        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, a fragment swapped out of the list gets POSITION_NONE, so
        // the pager removes that page and asks getItem for the new one.
        return mFragmentList.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * The fragment that the pager shows at position. Once the activity is recreated, the pager
     * shows the fragments that the FragmentManager restored, not the ones given to addFrag. They
     * are found by the tag that FragmentPagerAdapter gives its pages.
     */
    public Fragment getShownItem(ViewPager pager, int position) {
        Fragment shown = mFragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + getItemId(position));
        // Until a fragment with that tag exists, the entry in the list is returned instead.
        return shown != null ? shown : getItem(position);
    }

    public void addFrag(Fragment fragment, String title) {
        // Titles match case-insensitively; the clan fragment's title is never listed, so the swap
        // slot keeps the title of the page first added there.
        if(!title.equalsIgnoreCase("Clan Members")) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        if(title.equalsIgnoreCase("Ethnicity")){
            FragEthnicity = fragment;
        }
        if(title.equalsIgnoreCase("Clan Members")){
            FragClamMembers = fragment;
        }
    }


    /**
     * IsEthnicity starts true, so a first call with true does nothing. iSwap must be a valid page
     * index. On either switch the pager detaches the old fragment and attaches the new one.
     */
    public void SwitchFragment(boolean IsSelected, ViewPager MyPage, int iSwap) {
        if(IsEthnicity != IsSelected) {
            IsEthnicity = IsSelected;
            if (IsSelected) {
                // The list entry is replaced between startUpdate and finishUpdate, and
                // notifyDataSetChanged then makes the pager check each page again through
                // getItemPosition and getItemId.
                startUpdate(MyPage);
                mFragmentList.set(iSwap, FragEthnicity);
                finishUpdate(MyPage);
                notifyDataSetChanged();
            } else {
                startUpdate(MyPage);
                mFragmentList.set(iSwap, FragClamMembers);
                finishUpdate(MyPage);
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // With titles turned off, the pager gets null for every page.
        if (mShowTabTitle) {
            return getTitle(position);
        }
        return null;
    }

    public View getTabViewWithNotification(int position, int imageResId, final Context context, boolean showNotification, int Count) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        View v = mInflater.inflate(R.layout.custom_tab, null);
        TextView txtNotification = (TextView) v.findViewById(R.id.badge_notification);
        txtNotification.setText(String.valueOf(Count));
        // The badge shows only for a positive count; e.g. showNotification true with Count 0 still
        // hides it.
        if (showNotification && Count > 0) {
            txtNotification.setVisibility(View.VISIBLE);
        } else {
            txtNotification.setVisibility(View.GONE);
        }

        ImageView imgView = (ImageView) v.findViewById(R.id.imgView);
        imgView.setImageResource(imageResId);
        return v;
    }

    public View getTabViewWithFamilyNotification(int position, int imageResId, final Context context, boolean showNotification,String Count) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        View v = mInflater.inflate(R.layout.custom_tab, null);
        TextView txtNotification = (TextView) v.findViewById(R.id.badge_notification);
        txtNotification.setText(String.valueOf(Count));
        // Visibility here depends only on showNotification, so any Count string, "0" included, is
        // shown when the flag is true.
        if (showNotification) {
            txtNotification.setVisibility(View.VISIBLE);
        } else {
            txtNotification.setVisibility(View.GONE);
        }

        ImageView imgView = (ImageView) v.findViewById(R.id.imgView);
        imgView.setImageResource(imageResId);
        return v;
    }

    public View getTabView(int position, int imageResId, final Context context) {
        // Passing false and 0 gives a plain icon tab with the badge hidden.
        return getTabViewWithNotification(position, imageResId, context, false,0);
    }

    public String getTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
