/*
 * Binds a list of AboutMe entries to rows of one shared layout, each shown as a section heading,
 * an address line, or a work or education entry. onBindViewHolder hides every view first, then
 * makes visible only what its case needs and fills the text from the entry. A non-empty title
 * selects the work form and an empty one the education form; both show a two-letter key badge and
 * a date range built with AppUtility.getMontAndYear.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.AboutMeFragment;
import com.fendato.whoreact.model.AboutMe;
import com.fendato.whoreact.model.AppUtility;

import java.util.ArrayList;

public class AboutMeAdapter extends RecyclerView.Adapter<AboutMeAdapter.MyViewHolder> {

    /**
     * Held by reference; size and binding read it directly, so the caller must notify the adapter
     * after changing it.
     */
    private ArrayList<AboutMe> mAboutMe;
    private AboutMeFragment fragment;
    private Activity activity;



    @Override
    public boolean onFailedToRecycleView(AboutMeAdapter.MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }


    public AboutMeAdapter(Activity activity, AboutMeFragment fragment, ArrayList<AboutMe> aboutMe) {
        this.activity = activity;
        this.mAboutMe = aboutMe;
        this.fragment = fragment;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewKey, textViewTile, textViewCompany,textViewYear, textViewCategoryTitle, textViewDescription;
        private View viewLine;
        public MyViewHolder(View view) {
            super(view);
                textViewKey = (TextView) view.findViewById(R.id.textViewKey);
                textViewTile = (TextView) view.findViewById(R.id.textViewTitle);
                textViewCompany = (TextView) view.findViewById(R.id.textViewCompany);
                textViewYear = (TextView) view.findViewById(R.id.texViewYear);
                textViewCategoryTitle = (TextView) view.findViewById(R.id.textViewCategoryTitle);
                viewLine = view.findViewById(R.id.viewLine);
                textViewDescription = view.findViewById(R.id.textViewDescription);
        }
    }

    @Override
    public int getItemCount() {
        return mAboutMe.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.about_me_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AboutMe aboutMe = mAboutMe.get(position);

        // Every view is reset to GONE first because holders are reused; without this a recycled
        // row would keep fields shown for an earlier entry.
        holder.textViewCategoryTitle.setVisibility(View.GONE);
        holder.textViewTile.setVisibility(View.GONE);
        holder.textViewCompany.setVisibility(View.GONE);
        holder.textViewKey.setVisibility(View.GONE);
        holder.textViewYear.setVisibility(View.GONE);
        holder.viewLine.setVisibility(View.GONE);
        holder.textViewDescription.setVisibility(View.GONE);

        // Heading rows show only the category title and the divider line.
        if (aboutMe.isTitle()) {
            holder.textViewCategoryTitle.setText(aboutMe.getTitle());
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.textViewCategoryTitle.setVisibility(View.VISIBLE);
        }
        else {
            // A non-empty address makes the row a single line in the company view, with no title,
            // key, year or description.
            if (aboutMe.getAddress() != null && !aboutMe.getAddress().isEmpty())
            {
                holder.textViewCompany.setText(aboutMe.getAddress());
                holder.textViewCompany.setVisibility(View.VISIBLE);
            }
            else {
                holder.textViewTile.setVisibility(View.VISIBLE);
                holder.textViewCompany.setVisibility(View.VISIBLE);
                holder.textViewKey.setVisibility(View.VISIBLE);
                holder.textViewYear.setVisibility(View.VISIBLE);

                // An empty title selects the education form, where school and degree take the
                // place of title and company; the chosen fields must be non-null.
                if (!aboutMe.getTitle().isEmpty()) {
                    holder.textViewTile.setText(aboutMe.getTitle());
                    holder.textViewCompany.setText(aboutMe.getCompany());
                    String key = aboutMe.getCompany();
                    // The key badge is the first two letters upper-cased, so "abc" becomes "AB"; a
                    // value of two characters or fewer is used as it is, without upper-casing.
                    if (aboutMe.getCompany().length() > 2) {
                        key = aboutMe.getCompany().substring(0, 2)
                                .toUpperCase();
                    }
                    holder.textViewKey.setText(key);
                } else {
                    holder.textViewTile.setText(aboutMe.getSchool());
                    holder.textViewCompany.setText(aboutMe.getDegree());
                    String key = aboutMe.getSchool();
                    if (aboutMe.getSchool().length() > 2) {
                        key = aboutMe.getSchool().substring(0, 2)
                                .toUpperCase();
                    }
                    holder.textViewKey.setText(key);
                }

                String dateDisplay = "";
                // A range is shown only when the start date is non-empty and not the marker value
                // checked here; an empty end or that same marker shows the Present string, giving
                // formatted start, a dash, then Present.
                if ((!aboutMe.getStartDate().isEmpty() || !aboutMe.getEndDate().isEmpty()) &&(!aboutMe.getStartDate().isEmpty() && !aboutMe.getStartDate().equals("9999-01-01"))) {
                    String endDate = "";
                    if (aboutMe.getEndDate().isEmpty() || aboutMe.getEndDate().equals("9999-01-01")) {
                        endDate = activity.getString(R.string.Present);
                    } else {
                        endDate = AppUtility.getMontAndYear(aboutMe.getEndDate());
                    }
                    dateDisplay = AppUtility.getMontAndYear(aboutMe.getStartDate()) + " - " + endDate;
                }
                // Set even when empty so a recycled holder does not keep an earlier range.
                holder.textViewYear.setText(dateDisplay);
                // The description stays hidden from the reset unless the entry has text for it.
                if(!aboutMe.getDescription().isEmpty()) {
                    holder.textViewDescription.setVisibility(View.VISIBLE);
                    holder.textViewDescription.setText(aboutMe.getDescription());
                }
            }
        }
    }























}
