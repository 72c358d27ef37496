/*
 * Models one chat message as a Serializable bean, so it can be put into a Bundle or Intent whole.
 * It holds the text, a timestamp, an image reference, the sending user, a location pair and a
 * delivery state, each with a plain getter and setter and no validation.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

/**
 * One chat message. FileType "2" video, "3" audio, "4" gif; Staus 1 sending, 2 sent, 3 failed.
 * Latitude and longitude 0.0 mean no location.
 */
public class Message implements Serializable {
    private String id;
    private String message;
    private String createdAt;
    private String image;
    /**
     * fileType starts as "" while the other String fields start as null, so checks on it meet null
     * only after setFileType(null).
     */
    private String fileType = "";
    /**
     * Serializing a Message also serializes this Users object, so Users must be Serializable or
     * writeObject throws NotSerializableException.
     */
    private Users user;
    /**
     * Unlike the other fields this one is package-private, so classes in the same package can read
     * or set it without the accessors.
     */
    String type;
    /**
     * Primitive doubles start at 0.0, which the class comment treats as no location, so a message
     * never given coordinates reads as having none.
     */
    private double latitude;
    private double longitude;
    /**
     * Starts at 0, which is outside the listed 1 to 3 states, until setStaus is called.
     */
    private int staus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getStaus() {
        return staus;
    }

    public void setStaus(int staus) {
        this.staus = staus;
    }
}
