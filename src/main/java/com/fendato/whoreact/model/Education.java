/*
 * Holds one education entry for a user as mutable fields, with a getter and a setter for each, and
 * can be serialized as a whole. Every field starts at 0 or an empty string, so getters return
 * non-null values until a setter is given null. Dates are kept as strings and are never parsed or
 * checked here, and no setter validates its input.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

public class Education implements Serializable {
    /**
     * ID and UserID are plain ints with no link kept between them; each stays 0 until its setter
     * is called.
     */
    private int ID=0;
    private int UserID=0;
    private String School="";
    private String Degree="";
    private String Description="";
    /**
     * StartDate and EndDate are free-form strings that nothing compares, so an end before the
     * start is kept as given.
     */
    private String StartDate="";
    private String EndDate ="";
    private String UpdatedDate="";
    private String CreatedDate="";
    private String FieldOfStudy="";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getSchool() {
        return School;
    }

    public void setSchool(String school) {
        School = school;
    }

    public String getDegree() {
        return Degree;
    }

    public void setDegree(String degree) {
        Degree = degree;
    }

    public String getFieldOfStudy() {
        return FieldOfStudy;
    }

    public void setFieldOfStudy(String fieldOfStudy) {
        FieldOfStudy = fieldOfStudy;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }
}
