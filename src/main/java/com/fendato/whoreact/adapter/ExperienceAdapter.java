/*
 * Binds a list of Experience records into RecyclerView rows and shows either job fields (title,
 * company) or education fields (school, degree), depending on the Option value given at
 * construction. A tap on a row calls the fragment's ItemSelected. The overflow icon opens a popup
 * menu: its delete item calls the fragment's Delete, and its update item opens
 * AddEducationExperience with the same Option and the chosen record. RecyclerTouchListener is a
 * separate helper that turns single taps and long presses on any RecyclerView's children into
 * ClickListener calls.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.AddEducationExperience;
import com.fendato.whoreact.fragments.EducationExperienceFragment;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.Experience;

import java.util.ArrayList;

public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.MyViewHolder> {

    /**
     * The constructor stores the list it is given without copying it, so getItemCount and binding
     * read the caller's list directly.
     */
    private ArrayList<Experience> mExperience;
    private EducationExperienceFragment fragment;
    private Activity activity;
    /**
     * A value of 1 binds work-experience fields, and any other value binds education fields. The
     * same value is also passed on to the edit screen.
     */
    private int Option;

    public ExperienceAdapter(Activity activity, EducationExperienceFragment fragment, ArrayList<Experience> mExperience, int Option) {
        this.activity = activity;
        this.mExperience = mExperience;
        this.fragment = fragment;
        this.Option = Option;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.experience_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // This local has the same name as the list field, so the field is reached through
        // this.mExperience inside the method.
        final Experience mExperience = this.mExperience.get(position);

        // Holders are reused, so the description is hidden first; a recycled row that once showed
        // text would otherwise keep it. getDescription must not return null, because isEmpty is
        // called on it.
        holder.textViewDescription.setVisibility(View.GONE);
        if (!mExperience.getDescription().isEmpty()) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(mExperience.getDescription());
        }

        if (Option == 1) {
            holder.textViewTile.setText(mExperience.getTitle());
            holder.textViewCompany.setText(mExperience.getCompany());
            String text = mExperience.getCompany();
            // Names longer than two characters give a two-letter uppercase key, so "Acme" gives
            // "AC". A name of two or fewer characters is shown unchanged and is not uppercased.
            if (mExperience.getCompany().length() > 2) {
                text = mExperience.getCompany().substring(0, 2).toUpperCase();
            }
            holder.textViewKey.setText(text);
        } else {
            holder.textViewTile.setText(mExperience.getSchool());
            holder.textViewCompany.setText(mExperience.getDegree());
            String text = mExperience.getSchool();
            if (mExperience.getSchool().length() > 2) {
                text = mExperience.getSchool().substring(0, 2).toUpperCase();
            }
            holder.textViewKey.setText(text);
        }

        String CurrentStartEndDate = "";
        // The date line stays empty when both dates are empty, when only the start is empty, or
        // when the start is "9999-01-01". An end date that is empty or "9999-01-01" is shown as
        // the Present string, so start "2019-03-01" with end "" gives the start's month and year,
        // then " - Present".
        if (!(mExperience.getStartDate().isEmpty() && mExperience.getEndDate().isEmpty())) {
            if (!mExperience.getStartDate().isEmpty()) {
                if (!mExperience.getStartDate().equals("9999-01-01")) {
                    String EndDate = "";
                    if (mExperience.getEndDate().isEmpty() || mExperience.getEndDate().equals("9999-01-01")) {
                        EndDate = activity.getString(R.string.Present);
                    } else {
                        EndDate = AppUtility.getMontAndYear(mExperience.getEndDate());
                    }
                    CurrentStartEndDate = AppUtility.getMontAndYear(mExperience.getStartDate()) + " - " + EndDate;
                }
            }
        }
        holder.textViewYear.setText(CurrentStartEndDate);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both click handlers use the position captured when the row was bound, not the
                // holder's current adapter position.
                fragment.ItemSelected(position);
            }
        });

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow, position);
            }
        });
    }


    /**
     * The popup is anchored to the overflow icon, and its listener carries the row position so the
     * chosen action applies to that record.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_education_experience, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
        popup.show();
    }

    private void Update(int position) {
        Intent intent = new Intent(activity.getApplicationContext(), AddEducationExperience.class);
        intent.putExtra("Option", Option);
        // Putting the Experience object into the intent requires Experience to be Parcelable or
        // Serializable, as needed by the putExtra overloads.
        intent.putExtra("Experience", mExperience.get(position));
        activity.startActivity(intent);
    }

    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        final int Position;

        public MyMenuItemClickListener(int position) {
            this.Position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    fragment.Delete(Position);
                    return true;
                case R.id.action_update:
                    ExperienceAdapter.this.Update(Position);
                    return true;
                default:
            }
            // Returning false for any other item tells PopupMenu the click was not handled.
            return false;
        }
    }


    /**
     * This touch listener is not tied to this adapter's data. It reports taps and long presses by
     * the child view under the touch and that child's adapter position, which can be
     * RecyclerView.NO_POSITION.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ExperienceAdapter.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ExperienceAdapter.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector's onTouchEvent report a completed tap,
                    // which onInterceptTouchEvent uses as its signal to fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuiting, the gesture detector only receives events while a child
            // is under the finger and a listener exists. Returning true intercepts the tap, so the
            // child view itself does not receive it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    @Override
    public int getItemCount() {
        return mExperience.size();
    }


    @Override
    public boolean onFailedToRecycleView(@NonNull MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Callback used by RecyclerTouchListener; each method receives the touched child view and its
     * adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewKey, textViewYear, textViewTile, textViewCompany, textViewDescription;
        public LinearLayout linearLayout;
        public ImageView overflow;

        /**
         * Views are looked up once per inflated row and then reused for every later bind of this
         * holder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            textViewKey = itemView.findViewById(R.id.textViewKey);
            textViewTile = itemView.findViewById(R.id.textViewTitle);
            textViewCompany = itemView.findViewById(R.id.textViewCompany);
            textViewYear = itemView.findViewById(R.id.texViewYear);
            linearLayout = itemView.findViewById(R.id.linearLayout1);
            overflow = itemView.findViewById(R.id.overflow);
            textViewDescription = itemView.findViewById(R.id.textViewDescription);

        }
    }

}
