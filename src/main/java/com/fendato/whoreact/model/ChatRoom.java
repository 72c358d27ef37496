/*
 * Holds one chat room's data for display: its ids, the room and chat names, the last message with
 * its timestamp, sender id and image, unread and member counts, reaction totals, and up to three
 * numbered profile images and FacebookUserID values. The six-argument constructor fills the core
 * fields and sets ChatRoomName to an empty string. The no-argument constructor leaves every String
 * null and every int 0, so callers fill the object through setters. The class is Serializable, and
 * all of its fields are Strings or ints.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

public class ChatRoom implements Serializable {
    //region Global Variables
    private String id;
    private String name;
    /**
     * Kept as a String, while MessageUserID is an int, so comparing the two needs a conversion.
     */
    private String userID;
    private String lastMessage;
    private String timestamp;
    /**
     * Three profile image slots; each starts null and has its own getter and setter.
     */
    private String UserProfileImage;
    private String UserProfileImage2;
    private String UserProfileImage3;
    private String FacebookUserID;
    private String FacebookUserID2;
    private String FacebookUserID3;
    /**
     * Separate from name. Only the six-argument constructor initializes it, to an empty string.
     */
    private String ChatRoomName;
    private int unreadCount;
    private int UserCount;
    private int userNoThanks;
    private int UserThanks;
    /**
     * Id of the last message's sender, stored as an int and 0 until set.
     */
    private int MessageUserID;
    private String MessageImage;
    //endregion

    //region Properties

    public String getChatRoomName() {
        return ChatRoomName;
    }

    public void setChatRoomName(String ChatRoomName) {
        this.ChatRoomName = ChatRoomName;
    }

    public String getFacebookUserID2() {
        return FacebookUserID2;
    }

    public void setFacebookUserID2(String FacebookUserID2) {
        this.FacebookUserID2 = FacebookUserID2;
    }

    public String getFacebookUserID3() {
        return FacebookUserID3;
    }

    public void setFacebookUserID3(String FacebookUserID3) {
        this.FacebookUserID3 = FacebookUserID3;
    }

    public ChatRoom() {

    }

    /**
     * The parameter order puts unreadCount before userID, unlike the field order, so callers must
     * match the arguments by position.
     */
    public ChatRoom(String id, String name, String lastMessage, String timestamp, int unreadCount, String userID) {
        this.id = id;
        this.name = name;
        this.lastMessage = lastMessage;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
        this.userID = userID;
        this.ChatRoomName = "";
    }

    public String getFacebookUserID() {
        return FacebookUserID;
    }

    public void setFacebookUserID(String FacebookUserID) {
        this.FacebookUserID = FacebookUserID;
    }

    public String getUserProfileImage2() {
        return UserProfileImage2;
    }

    public void setUserProfileImage2(String UserProfileImage2) {
        this.UserProfileImage2 = UserProfileImage2;
    }

    public String getUserProfileImage3() {
        return UserProfileImage3;
    }

    public void setUserProfileImage3(String UserProfileImage3) {
        this.UserProfileImage3 = UserProfileImage3;
    }

    public int getUserCount() {
        return UserCount;
    }

    public void setUserCount(int UserCount) {
        this.UserCount = UserCount;
    }

    public int getMessageUserID() {
        return MessageUserID;
    }

    public void setMessageUserID(int MessageUserID) {
        this.MessageUserID = MessageUserID;
    }

    public String getMessageImage() {
        return MessageImage;
    }

    public void setMessageImage(String MessageImage) {
        this.MessageImage = MessageImage;
    }

    public int getUserThanks() {
        return UserThanks;
    }

    public void setUserThanks(int UserThanks) {
        this.UserThanks = UserThanks;
    }

    public int getUserNoThanks() {
        return userNoThanks;
    }

    public void setUserNoThanks(int userNoThanks) {
        this.userNoThanks = userNoThanks;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserProfileImage() {
        return UserProfileImage;
    }

    public void setUserProfileImage(String UserProfileImage) {
        this.UserProfileImage = UserProfileImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    //endregion

}
