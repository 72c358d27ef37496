/*
 * Carries one set of feed filters as a Serializable object, so a whole instance can be put into an
 * Intent or Bundle and passed between screens. Each field has a plain getter and setter, and no
 * setter checks its value.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

/**
 * Filter settings handed from the wall to the explore screens. The String values go straight into
 * request parameters, so they start as "" rather than null.
 */
public class LoadFeedOption implements Serializable {
    private String City = "";
    private String Postcode = "";
    private String Search = "";
    private String CountryCode = "";
    private String State = "";
    /**
     * The int fields default to 0, so a value that was never set reads as 0 and a reader cannot
     * tell it apart from an explicit 0.
     */
    private int FilterCategoryId;
    private int LocationOn;
    private int ClanId;
    private int FilterType;
    private int GroupId;
    private int ViewType;
    private int ImagePosition;
    /**
     * This is the only long field. Being a primitive, it cannot be null and reads 0 until it is
     * set.
     */
    private long ResumeVideoPosition;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        // The setters accept null. A stored null replaces the empty-string default, so code that
        // relies on "" would then get null in its place.
        City = city;
    }

    public String getPostcode() {
        return Postcode;
    }

    public void setPostcode(String postcode) {
        Postcode = postcode;
    }

    public String getSearch() {
        return Search;
    }

    public void setSearch(String search) {
        Search = search;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public int getFilterCategoryId() {
        return FilterCategoryId;
    }

    public void setFilterCategoryId(int filterCategoryId) {
        FilterCategoryId = filterCategoryId;
    }

    public int getLocationOn() {
        return LocationOn;
    }

    public void setLocationOn(int locationOn) {
        LocationOn = locationOn;
    }

    public int getClanId() {
        return ClanId;
    }

    public void setClanId(int clanId) {
        ClanId = clanId;
    }

    public int getFilterType() {
        return FilterType;
    }

    public void setFilterType(int filterType) {
        FilterType = filterType;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }

    public int getImagePosition() {
        return ImagePosition;
    }

    public void setImagePosition(int imagePosition) {
        ImagePosition = imagePosition;
    }

    public long getResumeVideoPosition() {
        return ResumeVideoPosition;
    }

    public void setResumeVideoPosition(long resumeVideoPosition) {
        ResumeVideoPosition = resumeVideoPosition;
    }
}
