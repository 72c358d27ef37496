/*
 * Shows a list of posts as a full-screen pager that the user swipes through. onCreateView decodes
 * the "feeds" argument into the shared feeds field, attaches the inner adapter and opens on the
 * "position" page. The adapter reads that same list for the page count and for each page's
 * content. Each page inflates its own layout and shows only the first file of its post. For file
 * types "2" and "3" it adds a play icon that launches VideoActivity.
 */
package com.fendato.whoreact.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendato.whoreact.R;
import com.fendato.whoreact.activity.VideoActivity;
import com.fendato.whoreact.model.FeedFiles;
import com.fendato.whoreact.model.Feeds;
import com.fendato.whoreact.model.TouchImageView;

import java.util.ArrayList;

/**
 * Full-screen slideshow. Arguments: "feeds" = Gson JSON of a list of Feeds holding one file each, "position" = the
 * page shown first. Pictures zoom and pan; a video or sound file shows its picture and plays in VideoActivity.
 */
public class SlideShowDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView before the adapter is attached; getCount and instantiateItem both read
     * it, so it must not be null once the pager is live.
     */
    private ArrayList<Feeds> feeds;

    /**
     * Returns a fragment with no arguments, so the caller must set a Bundle holding "feeds" and
     * "position" before showing it; onCreateView reads both from getArguments().
     */
    public static SlideShowDialogFragment newInstance() {
        return new SlideShowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen, title-less theme is in place before the dialog
        // window is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_show_dialog, container, false);
        // The anonymous TypeToken keeps the generic element type, so Gson builds Feeds objects
        // rather than maps.
        feeds = new Gson().fromJson(getArguments().getString("feeds"), new TypeToken<ArrayList<Feeds>>() {
        }.getType());
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new SlideShowPagerAdapter());
        // Passing false skips the scroll animation, so the dialog opens directly on the chosen
        // page instead of sliding over from page 0.
        viewPager.setCurrentItem(getArguments().getInt("position"), false);
        return view;
    }

    private class SlideShowPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return feeds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the inflated view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.slide_show_item, container, false);
            TouchImageView imageView = view.findViewById(R.id.image_preview);
            ImageView videoPlayIcon = view.findViewById(R.id.videoPlayIcon);
            // A post whose Files list is empty makes get(0) throw here.
            final FeedFiles file = feeds.get(position).getFiles().get(0);
            String image = file.getFilePath();
            if (file.getType().equalsIgnoreCase("2") || file.getType().equalsIgnoreCase("3")) {
                // A type "2" page shows the first frame beside the playlist, e.g.
                // ".../clip/clip.m3u8" becomes ".../clip/clip-00001.jpg". A type "3" page shows
                // the post's thumbnail instead.
                image = file.getType().equalsIgnoreCase("2") ? file.getFilePath().replace(".m3u8", "-00001.jpg") : file.getThumbnail();
                videoPlayIcon.setVisibility(View.VISIBLE);
                videoPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        intent.putExtra("url", file.getFilePath());
                        intent.putExtra("cover", file.getThumbnail());
                        startActivity(intent);
                    }
                });
            }
            // Type "4" caches the downloaded source, while other types cache the decoded result.
            // An empty path shows the audio icon rather than a load attempt.
            if (file.getType().equalsIgnoreCase("4"))
                Glide.with(SlideShowDialogFragment.this).load(image).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            else if (image.isEmpty()) // sound without a picture
                imageView.setImageResource(R.drawable.ic_action_audio);
            else
                Glide.with(SlideShowDialogFragment.this).load(image).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
            // The page has to be added to the container here, and the view returned is the key
            // that isViewFromObject and destroyItem receive.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
