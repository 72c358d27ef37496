/*
 * Holds a category's numeric ID and its Description text, both set through setters; ID starts at 0
 * and Description at null.
 */
package com.fendato.whoreact.model;

public class Category {
    //region Global Paramaters
    private int ID;
    private String Description;
    //endregion

    //region Properties
    public void setID(int id){
        this.ID = id;
    }

    public int getID(){
        return this.ID;
    }

    public void setDescription(String description){
        this.Description = description;
    }

    public String getDescription(){
        return this.Description;
    }
    //endregion

}
