/*
 * Supplies the cells of a media picker grid from a list of CustomGallery items, each carrying a
 * FileFormatType code and its own selection flag. getView reuses cells through a ViewHolder kept
 * in the view's tag. It shows or hides the views according to the type code, loads the item's
 * sdcardPath through Glide, and sends taps back to the hosting activity. Selection lives on the
 * items themselves, so selectAll, changeSelection, isAllSelected, isAnySelected and getSelected
 * all read or write that one flag. The Activity given to the constructor must be a
 * CustomGalleryActivity, because every click handler casts it to that type.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.CustomGalleryActivity;
import com.fendato.whoreact.model.CustomGallery;

import java.util.ArrayList;

public class CustomGalleryAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 until addAll fills it.
     */
    private ArrayList<CustomGallery> data = new ArrayList<>();
    private LayoutInflater infalter;
    private Context mContext;
    /**
     * The selection indicator's visibility is set from this flag only when a cell is first
     * inflated. Call setMultiplePick before the first cells are built, because a recycled cell
     * keeps its earlier visibility.
     */
    private boolean isActionMultiplePick;
    ImageLoader imageLoader;
    private Activity activity;

    public CustomGalleryAdapter(Context c, ImageLoader imageLoader, Activity activity) {
        infalter = (LayoutInflater) c
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        this.imageLoader = imageLoader;
        this.activity = activity;
    }

    public int getCount() {
        return data.size();
    }

    public CustomGallery getItem(int position) {
        return data.get(position);
    }

    /**
     * The position doubles as the ID, so IDs are not stable across addAll or clear.
     */
    public long getItemId(int position) {
        return position;
    }

    public void setMultiplePick(boolean isMultiplePick) {
        this.isActionMultiplePick = isMultiplePick;
    }

    /**
     * Writes the flag on every item, then notifies so the visible cells rebind and redraw their
     * indicators.
     */
    public void selectAll(boolean selection) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).isSeleted = selection;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, since no item fails the check.
     */
    public boolean isAllSelected() {
        boolean isAllSelected = true;

        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isSeleted) {
                isAllSelected = false;
                break;
            }
        }

        return isAllSelected;
    }

    /**
     * Returns false for an empty list.
     */
    public boolean isAnySelected() {
        boolean isAnySelected = false;

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                isAnySelected = true;
                break;
            }
        }

        return isAnySelected;
    }

    /**
     * Returns a new list holding the same item objects in their list order, so changing a returned
     * item changes the adapter's item.
     */
    public ArrayList<CustomGallery> getSelected() {
        ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                dataT.add(data.get(i));
            }
        }

        return dataT;
    }

    /**
     * Replaces the whole content. If addAll throws, for example on a null argument, the exception
     * is only printed and the list stays cleared. The adapter is notified in either case.
     */
    public void addAll(ArrayList<CustomGallery> files) {
        try {
            this.data.clear();
            this.data.addAll(files);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Flips the item's flag and redraws only this cell's indicator, without a full notify. v must
     * be a cell built by getView, because its tag is cast to ViewHolder.
     */
    public void changeSelection(View v, int position) {
        if (data.get(position).isSeleted) {
            data.get(position).isSeleted = false;
        } else {
            data.get(position).isSeleted = true;
        }
        ((ViewHolder) v.getTag()).imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View finalConvertView;
        final ViewHolder holder;
        // A fresh cell looks up its child views once and stores them in the tag; a recycled cell
        // takes them back from the tag.
        if (convertView == null) {

            finalConvertView = convertView = infalter.inflate(
                    R.layout.custom_gallery_item, null);
            holder = new ViewHolder();
            holder.imgQueue = (ImageView) convertView
                    .findViewById(R.id.imgQueue);
            holder.imgQueueMultiSelected = convertView.findViewById(R.id.imgQueueMultiSelected);

            if (isActionMultiplePick) {
                holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgQueueMultiSelected.setVisibility(View.GONE);
            }
            holder.videoQueue = convertView.findViewById(R.id.videoQueue);
            holder.videoPlayIcon = convertView.findViewById(R.id.videoPlayIcon);
            holder.audioIcon = convertView.findViewById(R.id.audioIcon);
            holder.titleTextView = convertView.findViewById(R.id.titleTextView);
            holder.imageViewZoom = convertView.findViewById(R.id.imageViewZoom);
            convertView.setTag(holder);
        } else {
            finalConvertView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imgQueue.setTag(position);
        holder.titleTextView.setText(data.get(position).Tittle);

        // All type-specific views are hidden first, because a recycled cell may still show the
        // views of a different type.
        holder.audioIcon.setVisibility(View.GONE);
        holder.titleTextView.setVisibility(View.GONE);

        holder.imgQueue.setVisibility(View.GONE);
        holder.videoQueue.setVisibility(View.GONE);
        holder.videoPlayIcon.setVisibility(View.GONE);

        // Code 1 shows imgQueue. Codes 2 and 4 show videoQueue, and only code 2 adds the play
        // icon. Code 3 shows the audio icon and title. Any other code leaves everything hidden.
        if (data.get(position).FileFormatType == 1) {
            holder.imgQueue.setVisibility(View.VISIBLE);
        } else if (data.get(position).FileFormatType == 2 || data.get(position).FileFormatType == 4) {
            holder.videoQueue.setVisibility(View.VISIBLE);
            if (data.get(position).FileFormatType == 2) {
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            }
        } else if (data.get(position).FileFormatType == 3) {

            holder.audioIcon.setVisibility(View.VISIBLE);
            holder.titleTextView.setVisibility(View.VISIBLE);
        }

        try {

            // Both branches load the thumbnail into videoQueue. For code 1, imgQueue, which was
            // just made visible, is hidden again and videoQueue is shown. For code 3, the load
            // still runs, but videoQueue stays hidden.
            if (data.get(position).FileFormatType == 1) {
                Glide.with(activity)
                        .load(data.get(position).sdcardPath)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.videoQueue);

                holder.imgQueue.setVisibility(View.GONE);
                holder.videoQueue.setVisibility(View.VISIBLE);

            } else {
                Glide.with(activity)
                        .load(data.get(position).sdcardPath)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.videoQueue);
            }
            // The indicator's selected state is refreshed only in multiple-pick mode.
            if (isActionMultiplePick) {
                holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
            }

            // Listeners are set again on each bind so that they capture the current position. A
            // tap on the thumbnail and a tap on the indicator both go to the same activity method.
            holder.videoQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((CustomGalleryActivity) activity).OnVideoClick(finalConvertView, position);
                }
            });
            holder.imgQueueMultiSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((CustomGalleryActivity) activity).OnVideoClick(finalConvertView, position);
                }
            });
            holder.imageViewZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((CustomGalleryActivity) activity).OnImageViewZoonClick(finalConvertView, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    // holds the views of one gallery item
    public class ViewHolder {
        ImageView imgQueueMultiSelected;
        ImageView imgQueue;
        ImageView videoQueue;
        ImageView videoPlayIcon;
        TextView titleTextView;
        AppCompatImageView audioIcon;
        ImageView imageViewZoom;
    }

    /**
     * Clears only the ImageLoader's disc and memory caches. The thumbnails here are loaded by
     * Glide, whose cache this does not touch.
     */
    public void clearCache() {
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
    }

    /**
     * Empties the list and notifies, so the grid shows no cells.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
