/*
 * Holds one explore group's items together with a page counter and the previous item count, which
 * callers use when adding more items to the same list. It only stores these values and keeps no
 * rule linking them.
 */
package com.fendato.whoreact.model;

import java.util.ArrayList;

/**
 * One outer row of the explore screens: a group of explore items plus its paging state.
 */
public class Explore {
    private int Id;
    /**
     * Starts as an empty list rather than null, so callers can add to it or iterate it before any
     * setter runs. setExploreItems replaces this reference with the list it is given.
     */
    private ArrayList<ExploreItem> ExploreItems = new ArrayList<>();
    /**
     * Page and PreviousListCount both start at 0 for a group that has not loaded anything yet.
     */
    private int Page = 0;
    private int PreviousListCount = 0;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public ArrayList<ExploreItem> getExploreItems() {
        return ExploreItems;
    }

    public void setExploreItems(ArrayList<ExploreItem> exploreItems) {
        ExploreItems = exploreItems;
    }

    public int getPage() {
        return Page;
    }

    public void setPage(int page) {
        Page = page;
    }

    public int getPreviousListCount() {
        return PreviousListCount;
    }

    public void setPreviousListCount(int previousListCount) {
        PreviousListCount = previousListCount;
    }
}
