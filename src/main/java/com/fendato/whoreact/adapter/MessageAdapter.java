package com.fendato.whoreact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.Config;
import com.fendato.whoreact.R;
import com.fendato.whoreact.model.AppUtility;
import com.fendato.whoreact.model.ChatRoom;
import com.fendato.whoreact.model.Global;
import com.fendato.whoreact.shape.CircleImageView;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Binds ChatRoom rows to chat_rooms_list_row and forwards row taps and long presses to the
 * listener. Only the row's RelativeLayout gets click handlers.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ChatRoom> chatRoomArrayList;
    private MessageAdapterListener listener;
    private RequestManager glide;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public TextView name, message, timestamp,count;
        public CircleImageView profilePic,profilePic2,profilePic3,profilePic4;
        public RelativeLayout relativeLayout;
        public LinearLayout LinearLayoutGroup;
        public ImageView imageViewMessage;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            message = (TextView) view.findViewById(R.id.message);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            count = (TextView) view.findViewById(R.id.count);
            profilePic = (CircleImageView) itemView.findViewById(R.id.profilePic);
            profilePic2 = (CircleImageView) itemView.findViewById(R.id.profilePic2);
            profilePic3 = (CircleImageView) itemView.findViewById(R.id.profilePic3);
            profilePic4 = (CircleImageView) itemView.findViewById(R.id.profilePic4);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout1);
            imageViewMessage = (ImageView) itemView.findViewById(R.id.imageViewMessage);
            LinearLayoutGroup = (LinearLayout) itemView.findViewById(R.id.LinearLayoutGroup);
        }

        @Override
        public boolean onLongClick(View view) {
            // Reads the holder's current adapter position at the moment of the long press, not the
            // position it was bound at.
            listener.onRowLongClicked(getAdapterPosition(), view);
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }

    public MessageAdapter(Context mContext, ArrayList<ChatRoom> chatRoomArrayList, MessageAdapterListener listener) {
        this.mContext = mContext;
        this.chatRoomArrayList = chatRoomArrayList;
        this.listener = listener;
        // One Glide RequestManager, tied to the constructor context, is shared by every row load.
        this.glide = Glide.with(this.mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_rooms_list_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ChatRoom chatRoom = chatRoomArrayList.get(position);

        // An empty room name falls back to the user's name. More than two users adds the extra
        // count, e.g. userCount 5 gives "Name +3". getChatRoomName() must not be null.
        if (chatRoom.getChatRoomName().isEmpty()) {
            holder.name.setText(chatRoom.getName());
            if (chatRoom.getUserCount() > 2) {
                int mExtraUsers = chatRoom.getUserCount() - 2;
                holder.name.setText(chatRoom.getName() + " +" + String.valueOf(mExtraUsers));
            }
        } else {
            holder.name.setText(chatRoom.getChatRoomName());
        }

        holder.message.setText(chatRoom.getLastMessage());
        // The user's own last message is prefixed with the "You" string. Ownership is decided by
        // comparing the message user ID with the logged-in user's ID.
        if (!chatRoom.getLastMessage().isEmpty() && chatRoom.getMessageUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
            holder.message.setText(mContext.getResources().getString(R.string.You)+" "+chatRoom.getLastMessage());
        }

        // Displaying the unread message count
        if (chatRoom.getUnreadCount() > 0) {
            holder.count.setText(String.valueOf(chatRoom.getUnreadCount()));
            holder.count.setVisibility(VISIBLE);
        } else {
            // No unread messages
            holder.count.setVisibility(GONE);
        }

        // Reset before the check because holders are recycled. Without it, a previous row's image
        // would stay visible on a row with no media.
        holder.imageViewMessage.setVisibility(GONE);
        if (chatRoom.getMessageImage() != null && !chatRoom.getMessageImage().isEmpty()) {
            holder.imageViewMessage.setVisibility(VISIBLE);
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // string is compared.
            String mExtension = chatRoom.getMessageImage().substring(chatRoom.getMessageImage().lastIndexOf(".") + 1);
            // For images, the caption is replaced only when there is no message text, and the
            // thumbnail is loaded from the same path.
            if (mExtension.equalsIgnoreCase(Global.jpg) || mExtension.equalsIgnoreCase(Global.png) || mExtension.equalsIgnoreCase(Global.gif)) {
                if (chatRoom.getLastMessage().isEmpty() && chatRoom.getMessageUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
                    holder.message.setText(mContext.getResources().getString(R.string.YouPicture));
                } else if (chatRoom.getLastMessage().isEmpty()) {
                    holder.message.setText(mContext.getResources().getString(R.string.Picture));
                }
                this.glide.load(chatRoom.getMessageImage()).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(holder.imageViewMessage);
            }else if (chatRoom.getLastMessage().isEmpty() && chatRoom.getMessageUserID() == AppController.getInstance().getPrefManager().getUser().getUserID()) {
                if (mExtension.equalsIgnoreCase(Global.m3u8) || mExtension.equalsIgnoreCase(Global.mp4)) {
                    holder.message.setText(mContext.getResources().getString(R.string.YouVideo));
                }else{
                    holder.message.setText(mContext.getResources().getString(R.string.YouAudio));
                }
                holder.imageViewMessage.setImageResource(R.drawable.ic_action_play_other);

            }else if (chatRoom.getLastMessage().isEmpty()) {
                if (mExtension.equalsIgnoreCase(Global.m3u8) ||  mExtension.equalsIgnoreCase(Global.mp4)){
                    holder.message.setText(mContext.getResources().getString(R.string.Video));
                }else{
                    holder.message.setText(mContext.getResources().getString(R.string.Audio));
                }
                holder.imageViewMessage.setImageResource(R.drawable.ic_action_play);
            }
        }

        holder.timestamp.setText(AppUtility.getTimeStamp(chatRoom.getTimestamp()));

        // More than two users shows three avatars in the group layout. Exactly two shows two.
        // Otherwise only the single profilePic is shown. Each branch sets every view's visibility
        // so recycled rows don't keep stale state.
        if (chatRoom.getUserCount() > 2) {
            holder.LinearLayoutGroup.setVisibility(VISIBLE);
            holder.profilePic4.setVisibility(VISIBLE);
            holder.profilePic.setVisibility(GONE);
            DisplaySingProfile(chatRoom.getUserProfileImage(), chatRoom.getFacebookUserID(), holder.profilePic2);
            DisplaySingProfile(chatRoom.getUserProfileImage2(), chatRoom.getFacebookUserID2(), holder.profilePic3);
            DisplaySingProfile(chatRoom.getUserProfileImage3(), chatRoom.getFacebookUserID3(), holder.profilePic4);
        } else if (chatRoom.getUserCount() == 2) {
            holder.LinearLayoutGroup.setVisibility(VISIBLE);
            holder.profilePic.setVisibility(GONE);
            holder.profilePic4.setVisibility(GONE);
            DisplaySingProfile(chatRoom.getUserProfileImage(), chatRoom.getFacebookUserID(), holder.profilePic2);
            DisplaySingProfile(chatRoom.getUserProfileImage2(), chatRoom.getFacebookUserID2(), holder.profilePic3);
        } else {
            holder.profilePic.setVisibility(VISIBLE);
            holder.LinearLayoutGroup.setVisibility(GONE);
            holder.profilePic4.setVisibility(GONE);
            DisplaySingProfile(chatRoom.getUserProfileImage(), chatRoom.getFacebookUserID(), holder.profilePic);
        }

        // Percentage of thanks out of all responses, e.g. 3 thanks and 1 no-thanks gives 75. It
        // stays 100 when there are no no-thanks.
        double per = 100;
        if (chatRoom.getUserNoThanks() > 0) {
            per = ((double) chatRoom.getUserThanks() / (double) (chatRoom.getUserNoThanks() + chatRoom.getUserThanks()));
            if (per >= 1) {
                per = 100;
            } else {
                per = per * 100;
            }
        }

        // Thresholds are tested from highest to lowest, so the first match wins. Only the single
        // profilePic gets the border color.
        if (per >= Global.intGreen) {
            holder.profilePic.setBorderColor(ContextCompat.getColor(this.mContext,R.color.green));
        } else if (per >= Global.intYellow) {
            holder.profilePic.setBorderColor(ContextCompat.getColor(this.mContext,R.color.color_warning));
        } else if (per >= Global.intOrange) {
            holder.profilePic.setBorderColor(ContextCompat.getColor(this.mContext,R.color.orange));
        } else {
            holder.profilePic.setBorderColor(ContextCompat.getColor(this.mContext,R.color.red));
        }

        // Re-set on every bind so a recycled holder reports this row's position.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(position);
            }
        });

        holder.relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Passes the row layout, not the touched view, as the anchor for the listener.
                listener.onRowLongClicked(position, holder.relativeLayout);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * Picks the avatar source in order: explicit image URL, then a Facebook image URL built by
     * replacing "_UserID_" with the ID, then the default icon. TextUtils.isEmpty also treats null
     * as empty.
     */
    private void DisplaySingProfile(String mProfileImage,String mFacebookUserID,CircleImageView mCircleImageView) {

        if (!TextUtils.isEmpty(mProfileImage)) {
            this.glide.load(mProfileImage).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().crossFade().into(mCircleImageView);
        }else{
            if (TextUtils.isEmpty(mFacebookUserID)) {
                mCircleImageView.setImageResource(R.drawable.ic_perm_identity_black_48dp);
            }else{
                final String mProfileImageURL = Config.API_FACEBOOK_PROFILE_IMAGE.replace("_UserID_", mFacebookUserID);
                this.glide.load(mProfileImageURL).centerCrop().crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.RESULT).into(mCircleImageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return chatRoomArrayList.size();
    }

    public interface MessageAdapterListener {
        void onMessageRowClicked(int position);

        void onRowLongClicked(int position,View view);
    }
}
