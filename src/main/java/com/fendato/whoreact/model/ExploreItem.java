/*
 * Holds one entry of an explore list as mutable fields, each with a getter and a setter: a feed
 * ID, a FeedFiles, a Users, group, clan and family numbers, a bookmark flag and a UnifiedNativeAd.
 * viewType is a free string, and nothing here ties it to which of the other fields are filled. No
 * field has an initializer, so object fields start null, ints start at 0 and isBookmark starts
 * false.
 */
package com.fendato.whoreact.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;

public class ExploreItem implements Serializable {
    /**
     * Boxed, unlike feedId, so getId returns null until setId is called, and unboxing that null
     * into an int would throw.
     */
    private Integer id;
    private int feedId;
    private int familyType;
    private int clanId;
    private int UseThanks;
    private FeedFiles Files;
    private boolean isBookmark;
    private int groupId;
    private Users users;
    /**
     * setAds stores the given ad reference and getAds returns that same object.
     */
    private UnifiedNativeAd ads;
    private String viewType;
    private int RangeNumber;

    public Users getUsers() {
        return users;
    }

    public void setUsers(Users users) {
        this.users = users;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public FeedFiles getFiles() {
        return Files;
    }

    public void setFiles(FeedFiles files) {
        Files = files;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getUseThanks() {
        return UseThanks;
    }

    public void setUseThanks(int useThanks) {
        UseThanks = useThanks;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getFamilyType() {
        return familyType;
    }

    public void setFamilyType(int familyType) {
        this.familyType = familyType;
    }

    public int getClanId() {
        return clanId;
    }

    public void setClanId(int clanId) {
        this.clanId = clanId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public UnifiedNativeAd getAds() {
        return ads;
    }

    public void setAds(UnifiedNativeAd ads) {
        this.ads = ads;
    }

    public int getRangeNumber() {
        return RangeNumber;
    }

    public void setRangeNumber(int rangeNumber) {
        RangeNumber = rangeNumber;
    }
}
