/*
 * Describes one file attached to a feed: type, name, path, ID, thumbnail and an original path, all
 * starting at 0 or an empty string. Only getFileName computes anything; every other accessor reads
 * or writes its field directly.
 */
package com.fendato.whoreact.model;

import java.io.File;

public class FeedFiles {

    private String Type="";
    private String FileName="";
    private String FilePath="";
    private int ID=0;
    private String Thumbnail="";
    private String originalFilePath = "";

    /**
     * Returns FileName when it is not empty, and otherwise the last path segment of FilePath, so
     * an empty name with FilePath "/media/a/pic.jpg" gives "pic.jpg". A null FileName is returned
     * as it is, since "".equals(null) is false.
     */
    public String getFileName() {
        if (!"".equals(FileName))
            return FileName;
        else {
            // Fall back to the name taken from the file path
            if (!"".equals(FilePath)) {
                File file = new File(FilePath);
                return file.getName();
            } else return FileName;
        }

    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }
}
