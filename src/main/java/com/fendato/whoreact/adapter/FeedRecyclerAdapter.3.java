package com.fendato.whoreact.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;

import java.util.ArrayList;
import java.util.List;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.MyViewHolder> {

    private Context context;
    private RequestManager glide;
    private List<Feeds> feedItems;
    private Users mUser;
    private ColorStateList oldColors = null;

    /*
     * Fills the profile section of a feed view holder from mUser: online state, name,
     * images, following state, text fields and the rating chart.
     */
    private void FeedUserProfileSection(MyViewHolder holder, int position)
    {
        ArrayList<BarEntry> yVals1;

        if (holder.textViewOnline != null)
        {
            // Holders are recycled, so visibility is reset on every bind before the online state
            // can show the label again.
            holder.textViewOnline.setVisibility(View.GONE);

            if (mUser.isOnline()) {
                holder.textViewOnline.setVisibility(View.VISIBLE);
            }
        }

        if (holder.linearLayoutWhiteSpace != null)
        {
            // The filler space is shown only when the feed has at most one item, and hidden once
            // there are more.
            if (feedItems.size() > 1)
                holder.linearLayoutWhiteSpace.setVisibility(View.GONE);
            else
                holder.linearLayoutWhiteSpace.setVisibility(View.VISIBLE);
        }

        double mRatePercentage = 100;

        // share of thanks among all reactions, as a percentage
        if (mUser.getNoThanks() > 0)
        {
            // Share of thanks among all reactions. With 3 thanks and 1 "no thanks" the ratio is 3
            // / 4 = 0.75, shown as 75. When there are no "no thanks" reactions, the rate stays at
            // the full 100.
            double mNoThanks = mUser.getThanks(), mTotalReactions = (double) mUser.getNoThanks() + (double)mUser.getThanks();
            mRatePercentage = mNoThanks / mTotalReactions;
            if (mRatePercentage >= 1)
                mRatePercentage = 100;
            else
                mRatePercentage = mRatePercentage * 100;
        }

        holder.textViewUserName.setText(mUser.getName());

        if (!TextUtils.isEmpty(mUser.getProfileImage())) {
            // load profile image from url
            glide.load(mUser.getProfileImage()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgViewUserProfile);
        } else if (TextUtils.isEmpty(mUser.getFacebookUserID())) {
            // image does not exist - show the default profile icon
            holder.imgViewUserProfile.setImageResource(R.drawable.ic_perm_identity_black_48dp);
        } else {
            // image does not exist and facebook exists  - show Facebook Image
            String imgUrl = Config.API_FACEBOOK_PROFILE_IMAGE;
            // The "_UserID_" placeholder in the configured URL is replaced by the Facebook user
            // ID.
            imgUrl = imgUrl.replace("_UserID_", mUser.getFacebookUserID());
            glide.load(imgUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgViewUserProfile);
        }

        // Follow and add-friend actions are hidden when the profile belongs to the signed-in user.
        if (mUser.getUserID() == AppController.getInstance().getPrefManager().getUser().getUserID())
        {
            holder.textViewFollowing.setVisibility(View.GONE);
            holder.textViewAddFriend.setVisibility(View.GONE);
        } else
        {
            // The default text colours are captured once, from the first holder bound, before any
            // holder is tinted green. That lets the Follow state restore them on a recycled view.
            if (oldColors == null) {
                oldColors = holder.textViewFollowing.getTextColors();
            }

            // A following value of zero or less means not followed, which shows Follow in the
            // default colour. Any positive value shows Unfollow in green.
            if (mUser.getFollowing() <= 0)
            {
                holder.textViewFollowing.setVisibility(View.VISIBLE);
                holder.textViewFollowing.setTextColor(oldColors);
                holder.textViewFollowing.setText(R.string.Follow);
            }
            else
            {
                holder.textViewFollowing.setVisibility(View.VISIBLE);
                holder.textViewFollowing.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.textViewFollowing.setText(R.string.Unfollow);
            }
            // Add-friend is hidden only when both the friend count and the family count are
            // positive.
            if (mUser.getFriendCount() > 0 && mUser.getFamilyCount() > 0)
                holder.textViewAddFriend.setVisibility(View.GONE);
            else
                holder.textViewAddFriend.setVisibility(View.VISIBLE);
        }

        holder.imgViewBackgroup.requestLayout();
        // get user profile background
        glide.load(mUser.getProfileBackgroup()).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgViewBackgroup);

        /* Show description, relationship, education, experience and statistics of the user */
        if (mUser.getDescription().isEmpty())
            holder.textViewDescriptionMe.setVisibility(View.GONE);
        else {
            holder.textViewDescriptionMe.setVisibility(View.VISIBLE);
            holder.textViewDescriptionMe.setText(mUser.getDescription());
        }

        // Relationship text is shown only for a positive relationship ID.
        if (mUser.getRelationshipID() > 0) {
            holder.textViewRelationshipAnswer.setText(mUser.getRelationship());
            holder.textViewRelationshipAnswer.setVisibility(View.VISIBLE);
            holder.textViewRelationship.setVisibility(View.VISIBLE);
        } else {
            holder.textViewRelationshipAnswer.setVisibility(View.GONE);
            holder.textViewRelationship.setVisibility(View.GONE);
        }

        if (!mUser.getMyExperience().getTitle().isEmpty()) {
            // A title with a company reads as "Title at Company". The company is left out when it
            // is empty.
            String mExperience = mUser.getMyExperience().getTitle();

            if (!mUser.getMyExperience().getCompany().isEmpty())
                mExperience += " at " + mUser.getMyExperience().getCompany();

            holder.textViewExperienceAnswer.setText(mExperience);
            holder.textViewExperienceAnswer.setVisibility(View.VISIBLE);
            holder.textViewExperience.setVisibility(View.VISIBLE);
        } else {
            holder.textViewExperienceAnswer.setVisibility(View.GONE);
            holder.textViewExperience.setVisibility(View.GONE);
        }

        if (!mUser.getMyEducation().getSchool().isEmpty()) {
            // The text is built as "School, Degree, Field", skipping any empty part. Nothing is
            // shown unless the school is set.
            String mEducation = mUser.getMyEducation().getSchool();

            if (!mUser.getMyEducation().getDegree().isEmpty())
                mEducation += ", " + mUser.getMyEducation().getDegree();

            if (!mUser.getMyEducation().getFieldOfStudy().isEmpty())
                mEducation += ", " + mUser.getMyEducation().getFieldOfStudy();

            holder.textViewEducationAnswer.setText(mEducation);
            holder.textViewEducation.setVisibility(View.VISIBLE);
            holder.textViewEducationAnswer.setVisibility(View.VISIBLE);
        } else {
            holder.textViewEducation.setVisibility(View.GONE);
            holder.textViewEducationAnswer.setVisibility(View.GONE);
        }

        holder.textViewThanksAnswer.setText(AppUtility.formatNumber(mUser.getThanks()));
        holder.textViewPostsAnswer.setText(AppUtility.formatNumber(mUser.getMyFollowing()));
        holder.textViewCommentsAnswer.setText(AppUtility.formatNumber(mUser.getMyFriends()));
        holder.textViewNoThanksAnswer.setText(AppUtility.formatNumber(mUser.getMyFollowers()));

        // formatting barChart
        holder.Chart.setDrawBarShadow(true);
        holder.Chart.setDrawValueAboveBar(false);

        holder.Chart.getDescription().setEnabled(false);

        // no values are drawn on the bars
        holder.Chart.setMaxVisibleValueCount(0);

        // scaling can now only be done on x- and y-axis separately
        holder.Chart.setPinchZoom(false);

        holder.Chart.setDrawGridBackground(false);

        holder.Chart.getAxisLeft().setDrawLabels(false);
        holder.Chart.getAxisRight().setDrawLabels(false);
        holder.Chart.getXAxis().setDrawLabels(false);
        holder.Chart.getLegend().setEnabled(false);
        // disable all touch interaction
        holder.Chart.setTouchEnabled(false);
        holder.Chart.setDragEnabled(false);
        holder.Chart.setScaleEnabled(false);
        holder.Chart.setScaleXEnabled(false);
        holder.Chart.setScaleYEnabled(false);
        holder.Chart.setDoubleTapToZoomEnabled(false);
        holder.Chart.setDragDecelerationEnabled(false);

        XAxis xAxis = holder.Chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        xAxis.setGranularity(0f);

        YAxis leftAxis = holder.Chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        // A fixed maximum of 100 keeps bars comparable between users instead of autoscaling each
        // chart to its own value.
        leftAxis.setAxisMaximum(100f);

        YAxis rightAxis = holder.Chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        rightAxis.setAxisMaximum(100f);

        yVals1 = new ArrayList<BarEntry>();
        // The chart holds a single bar at x = 0 whose height is the rounded rate. Both axes run
        // from 0 to 100, so the bar's length reads directly as the percentage.
        yVals1.add(new BarEntry(0f, Math.round(mRatePercentage)));

        // A recycled holder's chart already has a data set, so only its value is replaced. The bar
        // colour and profile border set in the else branch are chosen only when the chart has no
        // data yet.
        if (holder.Chart.getData() != null &&
                holder.Chart.getData().getDataSetCount() > 0)
        {
            BarDataSet set1 = (BarDataSet) holder.Chart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            // The data object must recompute its bounds before the chart is told to refresh.
            holder.Chart.getData().notifyDataChanged();
            holder.Chart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(yVals1, "Rate");

            // Bands are tested from the highest down, so Global.intGreen is expected to be at
            // least intYellow, which is at least intOrange. Otherwise a lower band would never be
            // reached.
            if (mRatePercentage >= Global.intGreen)
            {
                set1.setColor(ContextCompat.getColor(context, R.color.green));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.green));
            }
            else if (mRatePercentage >= Global.intYellow)
            {
                set1.setColor(ContextCompat.getColor(context, R.color.color_warning));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.color_warning));
            }
            else if (mRatePercentage >= Global.intOrange)
            {
                set1.setColor(ContextCompat.getColor(context, R.color.orange));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.orange));
            }
            else
            {
                set1.setColor(ContextCompat.getColor(context, R.color.red));
                holder.imgViewUserProfile.setBorderColor(ContextCompat.getColor(context, R.color.red));
            }

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // value text size should only be applied after loading the data set into the data object
            // otherwise the change in text size will not affect the data objects
            data.setValueTextSize(10f);

            holder.Chart.setData(data);

            Legend l = holder.Chart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setFormSize(8f);
            l.setXEntrySpace(4f);
        }
    }
}
