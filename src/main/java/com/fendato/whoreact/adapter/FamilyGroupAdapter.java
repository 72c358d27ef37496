/*
 * Lists family groups in a RecyclerView, showing each group's type text with edit and delete
 * buttons. onBindViewHolder shows the buttons only for groups with a non-zero user ID and reports
 * taps to the GroupAdapterListener given at construction. It passes the row position so the
 * listener can find the group in the list it supplied.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.R;
import com.fendato.whoreact.model.FamilyGroups;

import java.util.ArrayList;

public class FamilyGroupAdapter extends RecyclerView.Adapter<FamilyGroupAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<FamilyGroups> Groups;
    private GroupAdapterListener Listener;

    /**
     * Callback for the row buttons; both methods receive the position of the tapped group.
     */
    public interface GroupAdapterListener {
        public void onEditClicked(int position);
        public void onDeleteClicked(int position);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = null;
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.family_group_item, viewGroup, false);

        MyViewHolder myViewHolder = new MyViewHolder(v);

        return myViewHolder;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it are what the adapter
     * shows once notified.
     */
    public FamilyGroupAdapter(Activity mActivity, ArrayList<FamilyGroups> Groups, GroupAdapterListener Listener) {
        this.activity = mActivity;
        this.Groups = Groups;
        this.Listener = Listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final FamilyGroups familyGroup = Groups.get(position);
        holder.textViewType.setText(familyGroup.getType());

        // Groups with user ID 0 get no edit or delete buttons; the else branch shows them again
        // because a recycled holder may still carry the hidden state.
        if (familyGroup.getUserID() == 0) {
            holder.imageViewEdit.setVisibility(View.GONE);
            holder.imageViewDelete.setVisibility(View.GONE);
        } else {
            holder.imageViewEdit.setVisibility(View.VISIBLE);
            holder.imageViewDelete.setVisibility(View.VISIBLE);
        }

        // New listeners are attached on each bind, replacing the previous row's, and capture the
        // position the row was bound with.
        holder.imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener.onEditClicked(position);
            }
        });

        holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener.onDeleteClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Groups.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageViewEdit, imageViewDelete;
        public TextView textViewType;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageViewEdit = (ImageView) itemView.findViewById(R.id.imageButtonEdit);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.imageButtonDelete);
            textViewType = (TextView) itemView.findViewById(R.id.textViewType);
        }
    }
}
