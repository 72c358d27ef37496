/*
 * Lists blocked users, each row showing a profile picture with a coloured border, the user's name
 * and a delete icon. Binding loads the picture through Glide or shows a placeholder, turns the
 * thanks counts into a percentage that picks the border colour against the Global thresholds, and
 * attaches click handlers. Picture and delete taps call ShowProfile or DeleteBlockUser with the
 * row position on the hosting fragment, and only when it is a BlockUsersFragment.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.BlockUsersFragment;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;

public class BlockUserAdapter extends RecyclerView.Adapter<BlockUserAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<Users> mBlockUsers;
    /**
     * Serves both as Glide's lifecycle owner and as the target of row clicks.
     */
    private Fragment fragment;


    @Override
    public boolean onFailedToRecycleView(BlockUserAdapter.MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }


    public BlockUserAdapter(Activity activity, Fragment fragment, ArrayList<Users> blockUsers) {
        this.activity = activity;
        this.mBlockUsers = blockUsers;
        this.fragment = fragment;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView circleImageViewProfile;
        private TextView textViewUserName;
        private ImageView imageViewDelete;

        public MyViewHolder(View view) {
            super(view);


            circleImageViewProfile = (CircleImageView) view.findViewById(R.id.UserProfilePic);
            textViewUserName = (TextView) view.findViewById(R.id.UserName);
            imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
        }
    }


    @Override
    public int getItemCount() {
        return mBlockUsers.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_user_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BlockUserAdapter.MyViewHolder holder, int position) {

        Users user = mBlockUsers.get(position);

        // Null or blank URLs fall back to the placeholder icon, which also replaces the image an
        // earlier binding left in this holder.
        if (user.getProfileImage() != null && !user.getProfileImage().trim().isEmpty()) {
            // Glide.with(fragment) ties the request to the fragment's lifecycle; a half-size
            // thumbnail shows first and the transformed result is cached on disk.
            Glide.with(fragment)
                    .load(user.getProfileImage())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .crossFade()
                    .into(holder.circleImageViewProfile);
        } else {
            holder.circleImageViewProfile.setImageResource(R.drawable.ic_perm_identity_black_48dp);
        }
        // A user with no "no thanks" keeps 100; otherwise ratio is thanks / (thanks + noThanks),
        // so 3 thanks and 1 no-thanks give 0.75, later 75; the cast makes the division floating
        // point.
        double ratio = 100;
        if (user.getNoThanks() > 0)
            ratio = user.getThanks() / (double) (user.getNoThanks() + user.getThanks());
        // A fraction of 1 or more maps straight to 100, so for non-negative counts the percentage
        // stays within 0 to 100.
        if (ratio >= 1)
            ratio = 100;
        else
            ratio = ratio * 100;

        // Thresholds are tested from green down to orange, so the first one the percentage reaches
        // decides the colour; anything below all of them is red.
        if (ratio >= Global.intGreen)
            holder.circleImageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.green));//set green color
        else if (ratio >= Global.intYellow)
            holder.circleImageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));//set warning color
        else if (ratio >= Global.intOrange)
            holder.circleImageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.orange));//orange
        else
            holder.circleImageViewProfile.setBorderColor(ContextCompat.getColor(activity, R.color.red));//set red

        holder.textViewUserName.setText(user.getName());


        // The listeners capture the position given to this binding.
        applyClickEvents(holder, position);
    }

    /**
     * Each binding replaces both listeners, so a recycled holder only carries the handlers for its
     * current position.
     */
    private void applyClickEvents(BlockUserAdapter.MyViewHolder holder, final int position) {

        holder.circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 // Any other fragment type gets no action, so taps
                                                                 // are ignored when the adapter is hosted elsewhere.
                                                                 if (fragment instanceof BlockUsersFragment) {
                                                                     ((BlockUsersFragment) fragment).ShowProfile(position);
                                                                 }
                                                             }
                                                         });

        holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 if (fragment instanceof BlockUsersFragment) {
                                                                     ((BlockUsersFragment) fragment).DeleteBlockUser(position);
                                                                 }
                                                             }
                                                         });
    }









}
