/*
 * Holds one feedback choice as an ID and a description text, starting at 0 and empty, with plain
 * getters and setters.
 */
package com.fendato.whoreact.model;

public class FeedBackOption {
    private int ID=0;
    private String Description="";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
