/*
 * Binds Explore feed entries to one of three row layouts. A grid-style layout is used when
 * multiple view is on; otherwise, the first item's file type picks a horizontal image pager or a
 * video pager. Each pager row hosts a nested horizontal RecyclerView with its own
 * ExploreItemAdapter and a PagerSnapHelper. Scroll listeners report each newly shown item id to
 * the fragment's AddUserViewFeed, and image pagers also ask the fragment for more items near the
 * end. PreviousItemVisible and PreviousFeedId are shared by every row, so a view report is
 * suppressed only relative to the last report from any row. getItemViewType and onBindViewHolder
 * test the same conditions, so each bound holder has the layout its setup method expects.
 */
package com.fendato.whoreact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendato.whoreact.R;
import com.fendato.whoreact.fragments.ExploreFragment;
import com.fendato.whoreact.model.ExoPlayerRecyclerView;
import com.fendato.whoreact.model.Explore;
import com.fendato.whoreact.model.ExploreItem;

import java.util.ArrayList;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.MyExploreViewHolder> {

    private ArrayList<Explore> explores;
    private ExploreFragment fragment;
    private Activity activity;
    /**
     * Tied to the fragment when one is given, otherwise to the activity. If both are null it stays
     * null, and any later load through it would fail.
     */
    private RequestManager glide;
    private ExploreItemAdapter exploreItemAdapter;
    private LinearLayoutManager layoutManager;
    private boolean IsMultipleView = false;
    /**
     * PreviousItemVisible and PreviousFeedId hold the last reported index and id across all rows.
     * imagePosition is the page that image pagers open at. loadCount counts image-row binds, used
     * to decide when to stop applying imagePosition.
     */
    private int PreviousItemVisible = -1, PreviousFeedId = 0, imagePosition = 0, loadCount = 0;

    public ExploreAdapter(Activity activity, ExploreFragment fragment, ArrayList<Explore> explores, int imagePosition) {
        this.activity = activity;
        this.explores = explores;
        this.fragment = fragment;
        this.imagePosition = imagePosition;
        if (fragment != null) {
            glide = Glide.with(fragment);
        } else if (activity != null) {
            glide = Glide.with(activity);
        }
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull MyExploreViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Only read by getItemViewType and onBindViewHolder, so it affects rows that are bound after
     * the change.
     */
    public void setUpViewType(boolean IsMultipleView) {
        this.IsMultipleView = IsMultipleView;
    }


    @Override
    public int getItemCount() {
        return explores.size();
    }

    @NonNull
    @Override
    public MyExploreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // View type 0 is the multiple-view layout, 1 is the single image pager, and any other
        // value is the video pager.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_multiple_view_item, parent, false);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exploreview, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explorevideoview, parent, false);
        }
        return new MyExploreViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        if (IsMultipleView) {
            return 0;
        } else if (explores.get(position).getExploreItems().get(0).getFiles().getType().equalsIgnoreCase("1")) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull MyExploreViewHolder holder, final int position) {
        holder.onBind();
        Explore explore = explores.get(position);
        // Resetting the shared index on every bind lets the next scroll report again even at the
        // same index. PreviousFeedId is kept, so the same id is still not reported twice in a row.
        PreviousItemVisible = -1;
        if (IsMultipleView) {
            SetupMultipleView(holder, explore, position);
        } else if (explores.get(position).getExploreItems().get(0).getFiles().getType().equalsIgnoreCase("1")) {
            SetupSingleImageItemView(holder, explore, position);
        } else {
            SetupSingleVideoItemView(holder, explore, position);
        }
    }

    public class MyExploreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View parent;
        public RecyclerView recyclerView;
        public ExoPlayerRecyclerView exoPlayerRecyclerView;
        public ImageView imageView, videoPlay;
        private RecyclerView.OnScrollListener imageScrollListener;

        public MyExploreViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            recyclerView = itemView.findViewById(R.id.recycler_view);
            exoPlayerRecyclerView = itemView.findViewById(R.id.ExoPlayerRecyclerView);
            imageView = itemView.findViewById(R.id.imageView);
            videoPlay = itemView.findViewById(R.id.videoPlayIcon);

            // Each layout may lack some of these views, so click listeners are attached only to
            // the ones that were found.
            if (imageView != null) {
                imageView.setOnClickListener(this);
            }
            if (videoPlay != null) {
                videoPlay.setOnClickListener(this);
            }


            if (exoPlayerRecyclerView != null) {
                exoPlayerRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // While the fragment reports scrolling disabled, this listener intercepts
                        // every touch, so the video pager cannot be swiped.
                        return !fragment.isScrollEnable();
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }
                });

                exoPlayerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // This reads the layout manager of the row that was scrolled.
                        int FirstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        int adapterPosition = MyExploreViewHolder.this.getAdapterPosition();
                        // getAdapterPosition returns -1 while the row is being rebound or removed,
                        // so the scroll is ignored instead of indexing out of range.
                        if (adapterPosition < 0 || adapterPosition >= explores.size()) {
                            return;
                        }
                        Explore explore = explores.get(adapterPosition);

                        if (FirstItemVisible < explore.getExploreItems().size() && FirstItemVisible >= 0) {
                            int FeedId = explore.getExploreItems().get(FirstItemVisible).getId();
                            // An id is reported only when both the index and the id differ from
                            // the last report and the id is positive. For example, after reporting
                            // index 1 with id 40, reaching index 2 with id 57 reports 57.
                            if (FirstItemVisible >= 0 && FirstItemVisible != PreviousItemVisible && FeedId != PreviousFeedId && FeedId > 0) {
                                PreviousItemVisible = FirstItemVisible;
                                PreviousFeedId = FeedId;
                                fragment.AddUserViewFeed(FeedId);
                            }
                        }

                    }
                });

            }
        }


        void onBind() {
            parent.setTag(this);
        }

        /**
         * The image and the play icon both route to MultipleImageViewClick with the holder's
         * current position, checked against the list size first.
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < explores.size() && position >= 0) {
                int id = view.getId();
                if (id == R.id.imageView || id == R.id.videoPlayIcon) {
                    fragment.MultipleImageViewClick(position);
                }
            }
        }
    }


    private void SetupMultipleView(final MyExploreViewHolder holder, final Explore explore, final int position) {
        if (explore.getExploreItems().get(0).getFiles().getType().equalsIgnoreCase("1")) {
            setupMultipleImageView(holder, explore, position);
        } else {
            setupMultipleVideoView(holder, explore, position);
        }
    }

    private void setupMultipleVideoView(final MyExploreViewHolder holder, Explore explore, int position) {
        String FilePath = explore.getExploreItems().get(0).getFiles().getFilePath();
        // For a playlist path, the thumbnail is taken from a neighbouring image file, so
        // "a/clip.m3u8" becomes "a/clip-00001.jpg".
        if (FilePath.contains(".m3u8")) {
            FilePath = explore.getExploreItems().get(0).getFiles().getFilePath().replace(".m3u8", "-00001.jpg");
        }
        // A half-size thumbnail loads first as a preview, and the cropped result is what gets
        // cached on disk.
        glide.load(FilePath).thumbnail(0.5f).crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
        holder.videoPlay.setVisibility(View.VISIBLE);
    }

    private void setupMultipleImageView(final MyExploreViewHolder holder, Explore explore, int position) {
        String FilePath = explore.getExploreItems().get(0).getFiles().getFilePath();
        // Every "300X300." marker is removed to request the full-size file, so "pic300X300.jpg"
        // becomes "pic.jpg".
        if (FilePath.contains("300X300.")) {
            FilePath = FilePath.replace("300X300.", ".");
        }
        holder.videoPlay.setVisibility(View.GONE);
        glide.load(FilePath).thumbnail(0.5f).crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
    }


    /**
     * Each call replaces the exploreItemAdapter and layoutManager fields, so those fields always
     * refer to the most recently bound video row.
     */
    public void SetupSingleVideoItemView(final MyExploreViewHolder holder, final Explore explore, final int FeedPosition) {
        ArrayList<ExploreItem> exploreItems = explore.getExploreItems();
        exploreItemAdapter = new ExploreItemAdapter(activity, fragment, exploreItems, FeedPosition);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        // The media list is handed to the player view before the adapter is attached, and it is
        // passed the same list the adapter shows.
        holder.exoPlayerRecyclerView.setMediaObjects(exploreItems, fragment);
        holder.exoPlayerRecyclerView.setLayoutManager(layoutManager);
        holder.exoPlayerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.exoPlayerRecyclerView.setAdapter(exploreItemAdapter);

        // attachToRecyclerView throws if a fling listener is already set, which happens when a
        // reused holder is bound again, so the helper is attached only once per view.
        if (holder.exoPlayerRecyclerView.getOnFlingListener() == null)
            new PagerSnapHelper().attachToRecyclerView(holder.exoPlayerRecyclerView);
    }

    public void SetupSingleImageItemView(final MyExploreViewHolder holder, final Explore explore, final int FeedPosition) {
        ArrayList<ExploreItem> exploreItems = explore.getExploreItems();
        final ExploreItemAdapter exploreItemAdapter = new ExploreItemAdapter(activity, fragment, exploreItems, FeedPosition);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerView.setAdapter(exploreItemAdapter);

        if (holder.recyclerView.getOnFlingListener() == null)
            new PagerSnapHelper().attachToRecyclerView(holder.recyclerView);

        // imagePosition is applied to every image-row bind until at least three binds have
        // happened, and then it is reset to 0. With imagePosition 4, the first three image rows
        // open at item 4 and later ones open at item 0.
        loadCount += 1;
        holder.recyclerView.scrollToPosition(imagePosition);


        if (imagePosition > 0 && loadCount >= 3) {
            imagePosition = 0;
            loadCount = 0;
        }

        // The listener from the holder's previous bind is removed. Otherwise a reused holder would
        // keep reporting and paging for the entry it showed before.
        if (holder.imageScrollListener != null) {
            holder.recyclerView.removeOnScrollListener(holder.imageScrollListener);
        }
        holder.imageScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int Total = layoutManager.getChildCount();
                int TotalItemCount = layoutManager.getItemCount();
                int FirstItemVisible = layoutManager.findFirstVisibleItemPosition();
                // The end is reached when the visible count plus the first index equals the total,
                // so 1 visible child at index 9 of 10 triggers a load. Comparing with
                // PreviousListCount stops a second request for the same list size.
                if ((Total + FirstItemVisible) == TotalItemCount && TotalItemCount != explore.getPreviousListCount()) {
                    if (explore.getExploreItems().get(0).getViewType().equalsIgnoreCase("1")) {
                        // A page of 0 is raised to 1 before the request. The page is incremented
                        // after each request, so the next load asks for the following page.
                        if (explore.getPage() == 0) {
                            explore.setPage(1);
                        }
                        fragment.LoadMoreExploreFile(exploreItemAdapter, explore.getPage(), FeedPosition);
                        explore.setPreviousListCount(TotalItemCount);
                        explore.setPage(explore.getPage() + 1);
                    }
                }

                // Uses the same view-report rule as the video pager, and writes the same shared
                // fields.
                if (FirstItemVisible < explore.getExploreItems().size() && FirstItemVisible >= 0) {
                    int FeedId = explore.getExploreItems().get(FirstItemVisible).getId();
                    if (FirstItemVisible >= 0 && FirstItemVisible != PreviousItemVisible && FeedId != PreviousFeedId && FeedId > 0) {
                        PreviousItemVisible = FirstItemVisible;
                        PreviousFeedId = FeedId;
                        fragment.AddUserViewFeed(FeedId);
                    }
                }

            }
        };
        holder.recyclerView.addOnScrollListener(holder.imageScrollListener);
    }


}
