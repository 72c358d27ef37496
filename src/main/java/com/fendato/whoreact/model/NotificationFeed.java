/*
 * Holds one row of the notifications list as a plain bean. It records which layout the row uses,
 * whether only a title is shown, and the acting user, both as a Users object and as separate name,
 * id and image fields. It also holds timestamps, counters and flags. Nothing is derived here: each
 * getter returns its field and each setter overwrites it.
 */
package com.fendato.whoreact.model;

/**
 * One row of the notifications list. ViewType 1 notification, 2 request, 3 suggestion, 4 header.
 * Comment holds the notification type sent by the server.
 */
public class NotificationFeed {
    private int ViewType;
    /**
     * Booleans that are never set read false and ints read 0, so a row built without setters has
     * ViewType 0, which matches none of the listed types.
     */
    private boolean ShowTitleOnly;
    /**
     * The accessors are named getUsers and setUsers although the field is User, so code that binds
     * by accessor name sees a property called users.
     */
    private Users User;
    private String Name;
    /**
     * UserID, Name and ProfileImage sit beside the Users object and are set separately, so nothing
     * keeps them in step with it.
     */
    private String UserID;
    private String Datetime;
    private String Comment;
    private String Id;
    private String FeedID;
    private String OriginalPostUserID;
    /**
     * UserThanks and UserNoThanks are separate counters, and nothing here limits their values or
     * keeps them non-negative.
     */
    private int UserThanks;
    private int UserNoThanks;
    private boolean Online;
    private String FacebookUserID;
    /**
     * Read through getIsNew rather than the isX form that isOnline and isShowTitleOnly use.
     */
    private boolean IsNew;
    private String ProfileImage;
    private int NotificationCount;

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }

    public boolean isShowTitleOnly() {
        return ShowTitleOnly;
    }

    public void setShowTitleOnly(boolean showTitleOnly) {
        ShowTitleOnly = showTitleOnly;
    }

    public Users getUsers() {
        return User;
    }

    public void setUsers(Users users) {
        User = users;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getFeedID() {
        return FeedID;
    }

    public void setFeedID(String feedID) {
        FeedID = feedID;
    }

    public String getOriginalPostUserID() {
        return OriginalPostUserID;
    }

    public void setOriginalPostUserID(String originalPostUserID) {
        OriginalPostUserID = originalPostUserID;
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

    public boolean isOnline() {
        return Online;
    }

    public void setOnline(boolean online) {
        Online = online;
    }

    public String getFacebookUserID() {
        return FacebookUserID;
    }

    public void setFacebookUserID(String facebookUserID) {
        FacebookUserID = facebookUserID;
    }

    public boolean getIsNew() {
        return IsNew;
    }

    public void setIsNew(boolean isNew) {
        IsNew = isNew;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String profileImage) {
        ProfileImage = profileImage;
    }

    public int getNotificationCount() {
        return NotificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        NotificationCount = notificationCount;
    }
}
