/*
 * Holds a feed post being composed or edited: message, media path and type, journal title, group,
 * map point, background cover, audio title and media size. The no-argument constructor sets most
 * text fields to empty strings and GroupID, width and height to 0. It leaves FileType and
 * AudioTitle null, and the map coordinates start at 0.0. The class is Serializable, and every
 * field is a primitive, a String or an Integer.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

public class EditFeed implements Serializable {
    //region Global Variables
    private String ID;
    private String Type;
    private String Path;
    private String FileType;
    private String Message;
    private boolean CaptureImage;
    private String JournalTitle;
    /**
     * Boxed, so setGroupID(null) can make it null even though the constructor starts it at 0.
     */
    private Integer GroupID;
    /**
     * Latitude and longitude both default to 0.0, so a point at 0,0 cannot be told apart from no
     * point by these fields alone.
     */
    private double MapLatitude;
    private double MapLongitude;
    private String BackgroupCover;
    private String AudioTitle;
    private int width;
    private int height;
    //endregion

    //region Properties

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBackgroupCover() {
        return BackgroupCover;
    }

    public void setBackgroupCover(String BackgroupCover) {
        this.BackgroupCover = BackgroupCover;
    }

    public String getAudioTitle() {
        return AudioTitle;
    }

    public void setAudioTitle(String AudioTitle) {
        this.AudioTitle = AudioTitle;
    }

    public double getMapLatitude() {
        return MapLatitude;
    }

    public void setMapLatitude(double MapLatitude) {
        this.MapLatitude = MapLatitude;
    }

    public double getMapLongitude() {
        return MapLongitude;
    }

    public void setMapLongitude(double MapLongitude) {
        this.MapLongitude = MapLongitude;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String Path) {
        this.Path = Path;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public boolean isCaptureImage() {
        return CaptureImage;
    }

    public void setCaptureImage(boolean CaptureImage) {
        this.CaptureImage = CaptureImage;
    }

    public String getJournalTitle() {
        return JournalTitle;
    }

    public void setJournalTitle(String JournalTitle) {
        this.JournalTitle = JournalTitle;
    }

    public Integer getGroupID() {
        return GroupID;
    }

    public void setGroupID(Integer GroupID) {
        this.GroupID = GroupID;
    }

    public EditFeed() {
        this.ID = "";
        this.Type = "";
        this.Path = "";
        this.Message = "";
        this.CaptureImage = false;
        this.JournalTitle = "";
        this.GroupID = 0;
        this.BackgroupCover = "";
        this.width = 0;
        this.height = 0;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String FileType) {
        this.FileType = FileType;
    }

    //endregion

}
