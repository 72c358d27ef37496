/*
 * Lists the members of a group chat with a name, an avatar and a delete button that only the chat
 * owner sees. Each avatar's border colour comes from the member's share of thanks among thanks
 * plus no-thanks, tested against the Global thresholds from highest to lowest. A delete tap only
 * reports the row position to the listener, and removing the member and updating the list are left
 * to the caller.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.MessageUsersFragment;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.model.Users;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;

public class GroupMessageUserAccess extends RecyclerView.Adapter<GroupMessageUserAccess.MyViewHolder> {

    private Activity activity;
    private MessageUsersFragment fragment;
    private ArrayList<Users> Users;
    /**
     * Read once from preferences in the constructor, so a later change of logged-in user is not
     * reflected until a new adapter is built.
     */
    private Users myUser;

    public interface MSGGroupUsersAdapterListener {
        void onDeleteButtonClicked(int position) ;
    }

    private MSGGroupUsersAdapterListener listener;

    @Override
    public boolean onFailedToRecycleView(MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewUserName ;
        public CircleImageView thumbnail;
        public ImageButton btnDelete ;


        public MyViewHolder(View view) {
            super(view);

            thumbnail = (CircleImageView) view.findViewById(R.id.ProfilePic);
            btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
            textViewUserName = (TextView) view.findViewById(R.id.UserName);


        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_msg_user_item, parent, false);

        return new MyViewHolder(itemView);
    }



    public GroupMessageUserAccess(Activity activity, MessageUsersFragment fragment, ArrayList<Users> users,MSGGroupUsersAdapterListener listener) {
        this.activity = activity;
        this.Users = users;
        this.fragment = fragment;
        myUser = AppController.getInstance().getPrefManager().getUser();
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Users user = Users.get(position);
        holder.textViewUserName.setText(user.getFirstName()+ " "+user.getLastName());
        // Reset on every bind because holders are recycled. A row first bound while the owner was
        // viewing could otherwise come back with the button still visible.
        holder.btnDelete.setVisibility(View.GONE);
        // Without any "no thanks" the user counts as fully rated
        double percentage= 1;
        // For example, 3 thanks and 1 no-thanks give 3/4 = 0.75, which becomes 75 below, while 0
        // thanks with 2 no-thanks give 0.
        if(user.getNoThanks()>0)
            percentage= ((double)user.getThanks()/((double)user.getNoThanks()+(double)user.getThanks()));

        // Puts the value on a 0 to 100 scale before it is compared with the Global thresholds.
        if(percentage >= 1)
            percentage = 100;
        else
            percentage = 100 *percentage;

        //color-thumbnail
        if(percentage>= Global.intGreen)
            holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.green));
        else if(percentage>= Global.intYellow)
            holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.color_warning));
        else if(percentage>= Global.intOrange)
            holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.orange));
        else
            holder.thumbnail.setBorderColor(ContextCompat.getColor(activity, R.color.red));

        if((user.getProfileImage()==null) || (user.getProfileImage().trim().isEmpty())) {
            // Loading through the fragment ties the request to the fragment's lifecycle. A null,
            // empty or whitespace-only URL gets the generic person icon instead.
            Glide.with(fragment)
                    .load(R.drawable.ic_perm_identity_black_48dp)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbnail);
        }else{
            // thumbnail(0.5f) shows a half-resolution version of the same image while the full one
            // loads.
            Glide.with(fragment)
                    .load(user.getProfileImage())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumbnail);
        }

        // The button shows only when the logged-in user's ID equals the chat-room owner ID stored
        // on this row's user.
        if(myUser.getUserID() == user.getChatRoomOwnerID())
        holder.btnDelete.setVisibility(View.VISIBLE);

        // The click handler reports the position captured when the row was bound, not the holder's
        // current adapter position.
        holder.btnDelete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteButtonClicked(position);
                    }
                }
        );

    }




    @Override
    public int getItemCount() {
        return Users.size();
    }

}
