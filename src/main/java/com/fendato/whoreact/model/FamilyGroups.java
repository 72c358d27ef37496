/*
 * Holds one group record made of an ID, a type string and a user ID; the fields are
 * package-private, so classes in this package can set them without the setters.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

public class FamilyGroups implements Serializable {
    int ID = 0;
    String Type = "";
    int UserID = 0;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        this.UserID = userID;
    }
}
