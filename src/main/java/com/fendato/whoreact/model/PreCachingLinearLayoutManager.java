package com.fendato.whoreact.model;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that lays out one extra screen height beyond the visible rows, so the next
 * rows are bound before they scroll into view.
 */
public class PreCachingLinearLayoutManager extends LinearLayoutManager {
    private final int extraLayoutSpace;

    public PreCachingLinearLayoutManager(Context context) {
        super(context);
        extraLayoutSpace = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }
}
