/*
 * Shows the media entries of a picker inside one of three host screens and sends taps back to
 * whichever host created it. The host is checked with instanceof both when choosing a row's layout
 * and when dispatching a click, so a host of any other type gets per-item layouts and its taps do
 * nothing. getItemViewType asks the host whether its bottom sheet is expanded, and
 * onCreateViewHolder maps that type to a layout. onBindViewHolder fills thumbnail, badges and
 * selection only for entries whose FileType is 1. Selection lives in each CustomGallery object,
 * and clicks flip it in place.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.ChatRoomActivity;
import com.fendato.whoreact.activity.CommentActivity;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.model.CustomGallery;

import java.util.ArrayList;

public class GalleryOptionAdapter extends RecyclerView.Adapter<GalleryOptionAdapter.MyViewHolder> {

    /**
     * Host screen. Its runtime type decides which of the three activity APIs receives callbacks
     * and where the bottom-sheet state is read from.
     */
    private Activity activity_;
    /**
     * Stored by reference, not copied, so the caller sees the selection flags flipped here through
     * the same objects, and must notify the adapter after adding or removing entries.
     */
    private ArrayList<CustomGallery> data;

    @Override
    public boolean onFailedToRecycleView(MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public GalleryOptionAdapter(Activity activity, ArrayList<CustomGallery> data) {
        this.activity_= activity;
        this.data = data;
    }

    /**
     * One holder type serves all three layouts. Each layout contains only some of the looked-up
     * views, so any of these fields may be null depending on which layout was inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageViewZoom,imgQueue,imgQueueMultiSelected,videoPlayIcon,audioIcon,imgQueue1,imgQueue2,imgQueue3,imgQueue4,imgQueue5;
        public TextView titleTextView;

        public MyViewHolder(View view) {
            super(view);
            imgQueue = (ImageView) view.findViewById(R.id.imgQueue);
            imgQueueMultiSelected = (ImageView) view.findViewById(R.id.imgQueueMultiSelected);
            videoPlayIcon=(ImageView) view.findViewById(R.id.videoPlayIcon);
            audioIcon=(ImageView) view.findViewById(R.id.audioIcon);
            titleTextView=(TextView) view.findViewById(R.id.titleTextView);

            imageViewZoom = (ImageView) view.findViewById(R.id.imageViewZoom);
            imgQueue1 = (ImageView) view.findViewById(R.id.imgQueue1);
            imgQueue2 = (ImageView) view.findViewById(R.id.imgQueue2);
            imgQueue3 = (ImageView) view.findViewById(R.id.imgQueue3);
            imgQueue4 = (ImageView) view.findViewById(R.id.imgQueue4);
            imgQueue5 = (ImageView) view.findViewById(R.id.imgQueue5);

            // Listeners are attached only to views present in the inflated layout. audioIcon and
            // titleTextView never get one here.
            if(imageViewZoom!=null)
            imageViewZoom.setOnClickListener(this);
            if(imgQueue!=null)
            imgQueue.setOnClickListener(this);
            if(imgQueueMultiSelected!=null)
            imgQueueMultiSelected.setOnClickListener(this);
            if(videoPlayIcon!=null)
            videoPlayIcon.setOnClickListener(this);
            if(imgQueue1!=null)
            imgQueue1.setOnClickListener(this);
            if(imgQueue2!=null)
            imgQueue2.setOnClickListener(this);
            if(imgQueue3!=null)
            imgQueue3.setOnClickListener(this);
            if(imgQueue4!=null)
            imgQueue4.setOnClickListener(this);
            if(imgQueue5!=null)
            imgQueue5.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This returns NO_POSITION (-1) while the adapter has pending updates, and the range
            // check below rejects it.
            int position = getAdapterPosition();
            // Also rejects a position past the end if the list shrank before the click was
            // delivered, so data.get cannot go out of range here.
            if (position < data.size() && position >= 0) {
                CustomGallery gallery = data.get(position);

                // Each case forwards a numeric action code to the host. For example, a tap on
                // imgQueue3 calls OnPhotoClick(position, 4), while imgQueue5 calls RecordingPress
                // with no code.
                switch (view.getId()) {
                    case R.id.imageViewZoom:{
                        // Preview image
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).PreviewLibrary(position);
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).PreviewLibrary(position);
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).PreviewLibrary(position);
                        }
                    }
                    break;
                    // The thumbnail, the selected overlay and the video badge all share action
                    // code 1. They flip isSeleted on the shared item before the host is called, so
                    // the host already sees the new state.
                    case R.id.imgQueue:
                    case R.id.imgQueueMultiSelected:
                    case R.id.videoPlayIcon:{
                        // Toggle selection
                        gallery.isSeleted = !gallery.isSeleted;
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).OnPhotoClick(position,1);
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).OnPhotoClick(position,1);
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).OnPhotoClick(position,1);
                        }
                    }
                    break;
                    // imgQueue1 to imgQueue4 map to codes 2 to 5 and leave the selection flag
                    // untouched.
                    case R.id.imgQueue1:{
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).OnPhotoClick(position,2);
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).OnPhotoClick(position,2);
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).OnPhotoClick(position,2);
                        }
                    }
                    break;
                    case R.id.imgQueue2:{
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).OnPhotoClick(position,3);
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).OnPhotoClick(position,3);
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).OnPhotoClick(position,3);
                        }
                    }
                    break;
                    case R.id.imgQueue3:{
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).OnPhotoClick(position,4);
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).OnPhotoClick(position,4);
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).OnPhotoClick(position,4);
                        }
                    }
                    break;
                    case R.id.imgQueue4:{
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).OnPhotoClick(position,5);
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).OnPhotoClick(position,5);
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).OnPhotoClick(position,5);
                        }
                    }
                    break;
                    case R.id.imgQueue5:{
                        // recording button
                        if(activity_ instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity_).RecordingPress();
                        }else if(activity_ instanceof ChatRoomActivity){
                            ((ChatRoomActivity) activity_).RecordingPress();
                        }else if(activity_ instanceof CommentActivity){
                            ((CommentActivity) activity_).RecordingPress();
                        }
                    }
                    break;
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        // Type 0 is the enlarged layout used while the host's bottom sheet is expanded, and type 1
        // is the normal media tile. Every other value, for instance FileType 2, falls to the
        // menu-item layout.
        if(viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_option_item_expanded, parent, false);
        }else if(viewType ==1){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_option_item, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_menu_item, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Stays false for a host outside the three known types, so such a host always gets
        // per-item types.
        boolean ExpandedView=false;
        if(activity_ instanceof EditFeedActivity) {
            ExpandedView= ((EditFeedActivity) activity_).isBottomSheetExpanded();
        }else if(activity_ instanceof CommentActivity){
            ExpandedView= ((CommentActivity) activity_).isBottomSheetExpanded();
        }else if(activity_ instanceof ChatRoomActivity){
            ExpandedView= ((ChatRoomActivity) activity_).isBottomSheetExpanded();
        }

        // Expanded mode overrides FileType for every row, so menu entries get the enlarged layout
        // too. When collapsed, an item with FileType 1 yields type 1 and the gallery_option_item
        // layout.
        if(ExpandedView){
            //expanded view Large
            return 0;
        }else{
            //Original
        return data.get(position).FileType;
        }
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        CustomGallery item = data.get(position);
        // Only media entries are bound. Other rows keep the static content of their layout.
        if(item.FileType==1) {
            // RESULT caches the center-cropped output on disk, so rebinding a recycled row can
            // skip decoding the full file again.
            Glide.with(activity_)
                    .load(item.sdcardPath)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.imgQueue);
            // Sets the overlay's selected drawable state. The block at the end controls whether
            // the overlay is visible at all.
            holder.imgQueueMultiSelected.setSelected(item.isSeleted);
            // Badges are hidden first because holders are recycled. Without this reset, a photo
            // could inherit the play icon or title of a video or audio entry bound earlier into
            // the same holder.
            holder.videoPlayIcon.setVisibility(View.GONE);
            holder.audioIcon.setVisibility(View.GONE);
            holder.titleTextView.setVisibility(View.GONE);

            // FileFormatType 2 shows the play badge, and 3 shows the audio icon with the entry's
            // Tittle text. Any other value leaves both hidden.
            if (item.FileFormatType == 2)
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            else  if (item.FileFormatType == 3) {
                holder.audioIcon.setVisibility(View.VISIBLE);
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(item.Tittle);
            }

            // Hides the overlay for unselected items, so a recycled holder does not keep the
            // previous item's selection mark.
            if(item.FileType==1){
            if(item.isSeleted)
                holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
            else
                holder.imgQueueMultiSelected.setVisibility(View.GONE);
            }
        }
    }
}
