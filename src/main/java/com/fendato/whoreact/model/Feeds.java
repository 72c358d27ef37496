/*
 * Carries one feed post for display: text, category and group, author data, share and thank
 * counters, attached files, a link preview, a map position and status flags, each with a plain
 * getter and setter. Most String fields start empty and most counters start at 0, but CategoryID,
 * GroupID and FamilyType start at 1 and TextColor starts at "B". ProfileImage, PostCode,
 * JournalTitle and SharedUserName have no initializer, so they start null. No setter checks or
 * relates its values, so counters, IDs and flags hold whatever the caller last set.
 */
package com.fendato.whoreact.model;

import java.util.ArrayList;
import java.util.List;

public class Feeds {

    /**
     * ID and FeedID are separate fields with separate accessors; nothing here keeps them equal, so
     * a caller must read the one that was filled.
     */
    private int ID = 0;
    private String Message = "";
    /**
     * CategoryID, GroupID and FamilyType default to 1 rather than 0; a FamilyType of 1 equals the
     * value of Global.Community.
     */
    private int CategoryID = 1;
    private int GroupID = 1;
    private String TimeStamp = "";
    private String Name = "";
    private String Category = "";
    private int FamilyType = 1;
    private int NationalityType = 0;
    private int FeedID;
    private int UserID;
    private int Share;
    private int Comments;
    private String ProfileImage;
    private int UseNoThanks;
    /**
     * UserThanks and UserNoThanks, along with UseThanks, UseNoThanks, Thanks and UnThanks, are
     * independent ints; none is derived from another, so changing one thanks count never updates
     * the rest.
     */
    private int UserThanks, UserNoThanks;
    private int UnThanks;
    private int UseThanks, Thanks;
    private int FeedItemType = 0;
    private String PostCode;
    /**
     * Starts as an empty Website object, so getWebInfo returns non-null unless setWebInfo was
     * given null.
     */
    private Website WebInfo = new Website();
    /**
     * Starts as an empty list, so callers can add files without a null check. getFiles hands back
     * this same list, and setFiles keeps the caller's list itself, so later changes through either
     * reference show up on both sides.
     */
    private List<FeedFiles> Files = new ArrayList<>();
    private String ReactType = "";
    private boolean Saved = false;
    private String JournalTitle;
    private int ClanID=0;
    private int SharedUserID;
    private String SharedUserName;
    /**
     * TextColor starts as "B", and setTextColor accepts any string without checking it.
     */
    private String TextColor="B";
    /**
     * Latitude and longitude default to 0.0 like any unset double, which is also a valid
     * coordinate, so 0.0 cannot tell an unset position from a real one.
     */
    private double MapLatitude;
    private double MapLongitude;
    private String FacebookID = "";
    private boolean Online;
    /**
     * SeemCount and RangeNumber start at 0 and are plain counters, with no bounds and no link to
     * other fields.
     */
    private int SeemCount=0;
    private int RangeNumber=0;
    /**
     * tempID is a string kept apart from the int ID and FeedID and starts empty; status starts at
     * 0 and is not tied to isActive.
     */
    private String tempID = "";
    private int status = 0;
    private boolean IsFollower=false;
    /**
     * isActive starts true, while Saved, Online and IsFollower start false.
     */
    private boolean isActive=true;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * The accessors for IsFollower and isActive drop the Is/is prefix from the method names, as
     * the other boolean accessors do.
     */
    public boolean isFollower() {
        return IsFollower;
    }

    public void setFollower(boolean follower) {
        IsFollower = follower;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTempID() {
        return tempID;
    }

    public void setTempID(String tempID) {
        this.tempID = tempID;
    }

    public int getRangeNumber() {
        return RangeNumber;
    }

    public void setRangeNumber(int rangeNumber) {
        RangeNumber = rangeNumber;
    }

    public int getSeemCount() {
        return SeemCount;
    }

    public void setSeemCount(int seemCount) {
        SeemCount = seemCount;
    }

    public boolean isOnline() {
        return Online;
    }

    public void setOnline(boolean online) {
        Online = online;
    }

    public String getFacebookID() {
        return FacebookID;
    }

    public void setFacebookID(String facebookID) {
        FacebookID = facebookID;
    }

    public double getMapLatitude() {
        return MapLatitude;
    }

    public void setMapLatitude(double mapLatitude) {
        MapLatitude = mapLatitude;
    }

    public double getMapLongitude() {
        return MapLongitude;
    }

    public void setMapLongitude(double mapLongitude) {
        MapLongitude = mapLongitude;
    }

    public int getClanID() {
        return ClanID;
    }

    public void setClanID(int clanID) {
        ClanID = clanID;
    }

    public int getUserThanks() {
        return UserThanks;
    }

    public void setUserThanks(int userThanks) {
        UserThanks = userThanks;
    }

    public int getUserNoThanks() {
        return UserNoThanks;
    }

    public void setUserNoThanks(int userNoThanks) {
        UserNoThanks = userNoThanks;
    }

    public boolean isSaved() {
        return Saved;
    }

    public void setSaved(boolean saved) {
        Saved = saved;
    }

    public String getReactType() {
        return ReactType;
    }

    public void setReactType(String reactType) {
        ReactType = reactType;
    }

    public String getJournalTitle() {
        return JournalTitle;
    }

    public void setJournalTitle(String journalTitle) {
        JournalTitle = journalTitle;
    }

    public Website getWebInfo() {
        return WebInfo;
    }

    public void setWebInfo(Website webInfo) {
        WebInfo = webInfo;
    }

    public int getFeedItemType() {
        return FeedItemType;
    }

    public void setFeedItemType(int feedItemType) {
        FeedItemType = feedItemType;
    }

    public int getSharedUserID() {
        return SharedUserID;
    }

    public void setSharedUserID(int sharedUserID) {
        SharedUserID = sharedUserID;
    }

    public String getSharedUserName() {
        return SharedUserName;
    }

    public void setSharedUserName(String sharedUserName) {
        SharedUserName = sharedUserName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFamilyType() {
        return FamilyType;
    }

    public void setFamilyType(int familyType) {
        FamilyType = familyType;
    }

    public int getNationalityType() {
        return NationalityType;
    }

    public void setNationalityType(int nationalityType) {
        NationalityType = nationalityType;
    }

    public int getFeedID() {
        return FeedID;
    }

    public void setFeedID(int feedID) {
        FeedID = feedID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getShare() {
        return Share;
    }

    public void setShare(int share) {
        Share = share;
    }

    public int getComments() {
        return Comments;
    }

    public void setComments(int comments) {
        Comments = comments;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String profileImage) {
        ProfileImage = profileImage;
    }

    public int getUseNoThanks() {
        return UseNoThanks;
    }

    public void setUseNoThanks(int useNoThanks) {
        UseNoThanks = useNoThanks;
    }

    public int getUseThanks() {
        return UseThanks;
    }

    public void setUseThanks(int useThanks) {
        UseThanks = useThanks;
    }

    public int getThanks() {
        return Thanks;
    }

    public void setThanks(int thanks) {
        Thanks = thanks;
    }

    public int getUnThanks() {
        return UnThanks;
    }

    public void setUnThanks(int unThanks) {
        UnThanks = unThanks;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public List<FeedFiles> getFiles() {
        return Files;
    }

    public void setFiles(List<FeedFiles> files) {
        Files = files;
    }

    public String getTextColor() {
        return TextColor;
    }

    public void setTextColor(String textColor) {
        this.TextColor = textColor;
    }
}
