/*
 * Binds a list of EditFeed entries to RecyclerView rows for editing a post. An entry with an empty
 * ID becomes the editable text row: a message, plus a journal title for group 5. Every other entry
 * becomes an attachment row whose preview view and Glide options depend on its file type string.
 * Text typed into either field is written into mfeeds.get(0), whichever row fired the event. Row
 * taps and keyboard content commits are forwarded to EditFeedActivity only when the host activity
 * is one. The style code from SetTextColor is applied to the message field on every bind.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.EditFeedActivity;
import com.fendato.whoreact.model.EditFeed;
import com.fendato.whoreact.model.MyEditText;

import java.util.ArrayList;

public class EditFeedAdapter extends RecyclerView.Adapter<EditFeedAdapter.MyViewHolder> {

    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    /**
     * The default "B" matches none of the codes that ChangeMessageEditText tests, so it gives the
     * plain message style.
     */
    private String TextColor = "B";
    /**
     * Holds the caller's list itself, not a copy. Changes the caller makes show after a notify,
     * and edits made here are visible to the caller.
     */
    private ArrayList<EditFeed> mfeeds;

    public EditFeedAdapter(Activity activity, ArrayList<EditFeed> mfeeds) {
        this.activity = activity;
        this.mfeeds = mfeeds;
    }

    @Override
    public boolean onFailedToRecycleView(MyViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public int getItemCount() {
        return mfeeds.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_feed_item, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Takes effect only at the next bind. It does not notify the adapter.
     */
    public void SetTextColor(String color) {
        TextColor = color;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        EditFeed eFeed = mfeeds.get(position);

        // Reset on every bind, because a recycled row may still show the icons of a different
        // entry.
        holder.videoPlayIcon.setVisibility(View.GONE);
        holder.titleTextView.setVisibility(View.GONE);
        holder.audioIcon.setVisibility(View.GONE);

        // An empty ID marks the text row. getID must not return null here, or isEmpty throws.
        if (eFeed.getID().isEmpty()) {
            holder.Message.setText(eFeed.getMessage());
            holder.JournalTitle.setText(eFeed.getJournalTitle());
            holder.imageView.setVisibility(View.GONE);
            holder.video_thumbnail.setVisibility(View.GONE);
            holder.Delete.setVisibility(View.GONE);
            holder.Message.setVisibility(View.VISIBLE);
            holder.CoverButton.setVisibility(View.GONE);
            // The journal title field is shown only when the group ID is 5.
            if (eFeed.getGroupID() != 5) {
                holder.JournalTitle.setVisibility(View.GONE);

            } else {
                holder.JournalTitle.setVisibility(View.VISIBLE);
            }
        } else {
            holder.Delete.setVisibility(View.VISIBLE);
            holder.JournalTitle.setVisibility(View.GONE);
            holder.Message.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.video_thumbnail.setVisibility(View.GONE);
            holder.CoverButton.setVisibility(View.GONE);


            // Type "2" derives a still image from the stream path: "a/b.m3u8" becomes
            // "a/b-00001.jpg". Type "3" previews its background cover instead. Every other type
            // loads the path itself.
            String mPath = eFeed.getPath();

            if (eFeed.getFileType().equalsIgnoreCase("2")) {
                mPath = eFeed.getPath().replace(".m3u8", "-00001.jpg");
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            } else if (eFeed.getFileType().equalsIgnoreCase("3")) {
                mPath = eFeed.getBackgroupCover();

                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(eFeed.getAudioTitle());
                holder.audioIcon.setVisibility(View.VISIBLE);
                holder.CoverButton.setVisibility(View.VISIBLE);
            }

            // Types "2" and "3" go into video_thumbnail fitted to centre with RESULT caching. Type
            // "4" uses the same view but SOURCE caching.
            if (eFeed.getFileType().equalsIgnoreCase("2") || eFeed.getFileType().equalsIgnoreCase("3")) {
                holder.video_thumbnail.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(mPath)
                        .thumbnail(0.5f)
                        .fitCenter()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.video_thumbnail);
            } else if (eFeed.getFileType().equalsIgnoreCase("4")) {
                holder.video_thumbnail.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(mPath)
                        .thumbnail(0.5f)
                        .fitCenter()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.video_thumbnail);
            } else if (mfeeds.size() == 2) {

                // Reached for any other type when the list holds exactly two entries, for example
                // the text row and one attachment. That single image is fitted into
                // video_thumbnail; with more entries, each is center-cropped into imageView.
                holder.video_thumbnail.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(mPath)
                        .thumbnail(0.5f)
                        .fitCenter()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.video_thumbnail);

            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(mPath)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.imageView);

            }

            // Overrides the cover button shown for type "3", so entries of type "old" never offer
            // a cover change.
            if (eFeed.getType().equalsIgnoreCase("old")) {
                holder.CoverButton.setVisibility(View.GONE);
            }

        }

        // Every keystroke copies the whole message into the entry at index 0, not into the entry
        // bound to this row.
        holder.Message.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                mfeeds.get(0).setMessage(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Content committed from the keyboard, such as inserted images, is passed to the activity
        // when it is an EditFeedActivity.
        holder.Message.setKeyBoardInputCallbackListener(new MyEditText.KeyBoardInputCallbackListener() {
            @Override
            public void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                if (activity instanceof EditFeedActivity) {
                    ((EditFeedActivity) activity).onCommitContentKeyboard(inputContentInfo, flags, opts);
                }
            }
        });

        // When the title field loses focus, its current text is copied into the entry at index 0.
        // This repeats what the text watcher below has already stored.
        holder.JournalTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    EditText et = view.findViewById(R.id.editTextJournalTitle);
                    String mText = et.getText().toString();
                    mfeeds.get(0).setJournalTitle(mText);
                }
            }
        });
        holder.JournalTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                mfeeds.get(0).setJournalTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applied on every bind, so a recycled row always takes the current style code.
        ChangeMessageEditText(holder);
    }

    /**
     * "O", "G" and "BL", in any letter case, each set their own colour plus the large centred
     * style. Any other code, including the default "B", resets to 18 sp, normal weight, black,
     * left aligned and no padding.
     */
    private void ChangeMessageEditText(MyViewHolder holder) {

        if (TextColor.equalsIgnoreCase("O")) {
            holder.Message.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorPrimary));
            setEditFeedPro(holder);
        } else if (TextColor.equalsIgnoreCase("G")) {
            holder.Message.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green));
            setEditFeedPro(holder);
        } else if (TextColor.equalsIgnoreCase("BL")) {
            holder.Message.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.link));
            setEditFeedPro(holder);
        } else {
            holder.Message.setTextSize(18);
            holder.Message.setTypeface(null, Typeface.NORMAL);
            holder.Message.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
            holder.Message.setGravity(Gravity.LEFT);
            holder.Message.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * setTextSize takes sp, but setPadding takes raw pixels, so the 20 above and below is not
     * scaled for screen density.
     */
    private void setEditFeedPro(MyViewHolder holder) {
        holder.Message.setTextSize(36);
        holder.Message.setTypeface(null, Typeface.BOLD);
        holder.Message.setGravity(Gravity.CENTER);
        holder.Message.setPadding(0, 20, 0, 20);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MyEditText Message;
        public EditText JournalTitle;
        /**
         * Each of these may be null if the row layout lacks its id; the constructor attaches
         * listeners only to the views it found.
         */
        public ImageView imageView, videoPlayIcon, audioIcon, video_thumbnail, CoverButton;
        public TextView titleTextView;
        public ImageButton Delete;

        public MyViewHolder(View view) {
            super(view);

            Message = view.findViewById(R.id.editTextMessage);
            JournalTitle = view.findViewById(R.id.editTextJournalTitle);
            imageView = view.findViewById(R.id.feedImage1);
            videoPlayIcon = view.findViewById(R.id.videoPlayIcon);
            titleTextView = view.findViewById(R.id.titleTextView);
            audioIcon = view.findViewById(R.id.audioIcon);
            video_thumbnail = view.findViewById(R.id.video_thumbnail);
            CoverButton = view.findViewById(R.id.imageButtonCover);
            Delete = view.findViewById(R.id.imageButtonDelete);

            if (imageView != null) {
                imageView.setOnClickListener(this);
            }
            if (video_thumbnail != null) {
                video_thumbnail.setOnClickListener(this);
            }
            if (videoPlayIcon != null) {
                videoPlayIcon.setOnClickListener(this);
            }
            if (audioIcon != null) {
                audioIcon.setOnClickListener(this);
            }
            if (Delete != null) {
                Delete.setOnClickListener(this);
            }
            if (CoverButton != null) {
                CoverButton.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the row is being removed or rebound. The range
            // check drops such taps and any position past the list's end.
            int position = getAdapterPosition();

            if (position < mfeeds.size() && position >= 0) {
                EditFeed feedItem = mfeeds.get(position);
                switch (v.getId()) {
                    case R.id.feedImage1:
                        if (activity instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity).ShowImageLargeView(position);

                        }

                        break;
                    case R.id.videoPlayIcon:
                        if (activity instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity).PlayVideoAudio(position);
                        }
                        break;
                    case R.id.audioIcon:
                        if (activity instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity).PlayVideoAudio(position);
                        }
                        break;
                    case R.id.imageButtonDelete:
                        if (activity instanceof EditFeedActivity) {
                            ((EditFeedActivity) activity).DeleteView(position);
                        }
                        break;
                    // The cover choice is refused for "old" entries even if their button were
                    // visible.
                    case R.id.imageButtonCover:
                        if (!feedItem.getType().equalsIgnoreCase("old")) {
                            if (activity instanceof EditFeedActivity) {
                                ((EditFeedActivity) activity).ChooseBackgroundCover(position);
                            }
                        }
                        break;
                    // Types "2" and "3" play when the thumbnail is tapped. Every other type opens
                    // the large image view, which matches how the two-entry case previews images
                    // in this view.
                    case R.id.video_thumbnail:
                        if (activity instanceof EditFeedActivity) {
                            if (!mfeeds.get(position).getFileType().equalsIgnoreCase("2") &&
                                    !mfeeds.get(position).getFileType().equalsIgnoreCase("3")
                            ) {
                                ((EditFeedActivity) activity).ShowImageLargeView(position);
                            } else {
                                ((EditFeedActivity) activity).PlayVideoAudio(position);
                            }
                        }
                        break;
                    default:
                }
            }
        }
    }
}
