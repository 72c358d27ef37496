/*
 * Shows a grid of feed thumbnails, each taken from the feed's first attached file, and opens a
 * slideshow dialog for that one feed when its thumbnail is tapped. How the thumbnail is found
 * depends on the file's type code, and a play icon is overlaid for codes "2" and "3". The fragment
 * manager used for the dialog comes from casting the hosting activity, chosen by mOption and
 * mChatRoomID. Both can be changed after construction with SetOption and SetChatRoomID, and the
 * click handler reads them when the tap happens, not when the row was bound.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.JournalActivity;
import com.fendato.whoreact.activity.MessageActivity;
import com.fendato.whoreact.activity.UserPhotoActivity;
import com.fendato.whoreact.fragments.PhotoFragment;
import com.fendato.whoreact.fragments.SlideShowDialogFragment;
import com.fendato.whoreact.model.Feeds;

import java.util.ArrayList;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView videoPlayIcon;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            videoPlayIcon = (ImageView) view.findViewById(R.id.videoPlayIcon);
        }
    }

    private Activity activity;
    private ArrayList<Feeds> feeds;
    private PhotoFragment fragment;
    /**
     * 1 and 2 pick the activity type the click handler casts to; any other value is treated as the
     * journal screen.
     */
    private int mOption = 0;
    /**
     * Only read when mOption is 1, where a value above zero selects UserPhotoActivity over
     * MessageActivity.
     */
    private int mChatRoomID = 0;

    @Override
    public boolean onFailedToRecycleView(final MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public PhotoAdapter(Activity activity, PhotoFragment fragment, ArrayList<Feeds> feeds, int sOption) {
        this.activity = activity;
        this.feeds = feeds;
        this.fragment = fragment;
        this.mOption = sOption;
    }

    public void SetChatRoomID(int sChatRoomID) {
        this.mChatRoomID = sChatRoomID;
    }

    public void SetOption(int sOption) {
        this.mOption = sOption;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Feeds feed = feeds.get(position);
        // Recycled rows keep the previous feed's icon, image, pending Glide load and click
        // handler, so all four are reset before the new feed is bound.
        holder.videoPlayIcon.setVisibility(GONE);
        Glide.clear(holder.thumbnail);
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setOnClickListener(null);
        // A feed with no files stays blank and gets no click handler; a file whose type is not "1"
        // through "4" stays blank but is still clickable.
        if (feed.getFiles().size() > 0) {
            if (feed.getFiles().get(0).getType().equalsIgnoreCase("1") || feed.getFiles().get(0).getType().equalsIgnoreCase("4")) {
                Glide.with(activity).load(feed.getFiles().get(0).getFilePath()).centerCrop().crossFade().into(holder.thumbnail);
            } else if (feed.getFiles().get(0).getType().equalsIgnoreCase("2")) {
                holder.videoPlayIcon.setVisibility(VISIBLE);
                // Derives a still frame from the stream path, for example "clip.m3u8" becomes
                // "clip-00001.jpg".
                final String data = feed.getFiles().get(0).getFilePath().replace(".m3u8", "-00001.jpg");
                Glide.with(activity).load(data).centerCrop().crossFade().into(holder.thumbnail);
            } else if (feed.getFiles().get(0).getType().equalsIgnoreCase("3")) {
                holder.videoPlayIcon.setVisibility(VISIBLE);
                final String data = feed.getFiles().get(0).getThumbnail();
                // Without a thumbnail path naming a .jpg or .png, an empty load is made so Glide
                // shows the placeholder drawable instead of an image.
                if (data.isEmpty() || (!data.contains(".jpg") && !data.contains(".png"))) {
                    Glide.with(activity).load("").placeholder(R.drawable.ic_action_audio).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.thumbnail);
                } else {
                    Glide.with(activity).load(data).centerCrop().crossFade().into(holder.thumbnail);
                }
            }

            // image view click listener
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the tapped feed is passed, wrapped in a one-item list serialised with
                    // Gson, so the slideshow always opens at position 0.
                    ArrayList<Feeds> cFeeds = new ArrayList<Feeds>();
                    cFeeds.add(feed);

                    Bundle bundle = new Bundle();
                    bundle.putString("feeds", new Gson().toJson(cFeeds));
                    bundle.putInt("position", 0);

                    // The activity must be the type this branch expects, or the cast throws
                    // ClassCastException: mOption 1 with a chat room uses UserPhotoActivity,
                    // mOption 1 without one uses MessageActivity, mOption 2 uses
                    // UserPhotoActivity, and anything else uses JournalActivity.
                    FragmentTransaction ft = (mOption == 1) ? ((mChatRoomID > 0) ? ((UserPhotoActivity) activity).getSupportFragmentManager().beginTransaction() : ((MessageActivity) activity).getSupportFragmentManager().beginTransaction()) : (mOption == 2) ? ((UserPhotoActivity) activity).getSupportFragmentManager().beginTransaction() : ((JournalActivity) activity).getSupportFragmentManager().beginTransaction();

                    SlideShowDialogFragment newFragment = SlideShowDialogFragment.newInstance();
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "slideshow");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }
}
