/*
 * Holds a web link with its title, description and a list of image URLs, each read and written
 * through plain accessors.
 */
package com.fendato.whoreact.model;

import java.util.ArrayList;
import java.util.List;

public class Website
{
    private String Tittle="",Description="",Link="";

    /**
     * Starts as an empty list, and getImageURL returns this live list, so callers can add entries
     * in place.
     */
    private List<String> ImageURL=new ArrayList<>();
    public String getTittle() {
        return Tittle;
    }

    public void setTittle(String tittle) {
        Tittle = tittle;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public List<String> getImageURL() {
        return ImageURL;
    }

    /**
     * Replaces the list reference itself, so the caller's list is the one held afterwards.
     */
    public void setImageURL(List<String> imageURL) {
        ImageURL = imageURL;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }
}
