/*
 * Shows a list of Nationality records in a RecyclerView, one two-line row per record with a short
 * key and a display name. RecyclerTouchListener is separate from the adapter: it is attached to
 * the RecyclerView and turns touches into taps and long presses, which it reports through
 * ClickListener with the row's adapter position.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.NationalityFragment;
import com.fendato.whoreact.model.Nationality;

import java.util.ArrayList;

public class NationalityAdapter extends RecyclerView.Adapter<NationalityAdapter.MyViewHolder> {

    /**
     * Looks up both text views once, when the row is inflated, so that binding a recycled row only
     * sets their text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewNaKey,textViewName;

        public MyViewHolder(View view) {
            super(view);
            textViewNaKey = (TextView) view.findViewById(R.id.textViewNationalityKey);
            textViewName = (TextView) view.findViewById(R.id.textViewNationalityName);
        }
    }

    private Activity activity;
    private ArrayList<Nationality> mNationalities;
    private NationalityFragment fragment;

    @Override
    public boolean onFailedToRecycleView(final MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public NationalityAdapter(Activity activity, NationalityFragment fragment,ArrayList<Nationality> mNationalities) {
        this.activity = activity;
        this.mNationalities = mNationalities;
        this.fragment = fragment;
    }

    @Override
    public NationalityAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nationality_item, parent, false);
        return new NationalityAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NationalityAdapter.MyViewHolder holder, int position) {
        Nationality Nationality = mNationalities.get(position);
        // Prefers the stored two-letter code; a null or empty code falls through to a key built
        // from the nationality text.
        if ( Nationality.getAlpha2Code() != null &&  !Nationality.getAlpha2Code().isEmpty()){
            holder.textViewNaKey.setText(Nationality.getAlpha2Code());
            holder.textViewName.setText(Nationality.getName());
        }else{
            // Builds the key from the first two characters, upper-cased, so "french" shows "FR"; a
            // nationality shorter than two characters makes substring throw.
            String sNationalKey = Nationality.getNationality().substring(0, 2).toUpperCase();
            holder.textViewNaKey.setText(sNationalKey);
            holder.textViewName.setText(Nationality.getNationality());
        }

    }

    @Override
    public int getItemCount() {
        return mNationalities.size();
    }

    /**
     * Receives the tapped row view and its adapter position, which RecyclerView gives as
     * NO_POSITION (-1) if the row is being removed.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Watches touches before they reach the rows, so one listener serves every row without a click
     * handler on each item view.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here is what makes gestureDetector.onTouchEvent report true
                    // on the finger-up of a single tap, which onInterceptTouchEvent uses to fire
                    // onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are found by the detector's own timer rather than by the
                    // intercept path, so the row is looked up again from the press coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuiting, the detector only sees events that land on a row while
            // a listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
                // Returning true claims the gesture, so the tapped row does not also handle it.
                return true;
            }
            return false;
        }

        /**
         * After a tap has been claimed, the rest of that gesture is routed here and ignored.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
