/*
 * Adds a city, state, country and address, plus a title flag, to the Experience data it inherits,
 * with plain getters and setters. The no-argument constructor leaves the Strings null and the flag
 * false. The class is Serializable, so these fields take part in serializing the whole object.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

public class AboutMe extends Experience implements Serializable {

    //region Global Variables
    private String City;
    private String States;
    private String Country;
    private String Address;
    private boolean IsTitle;
    //endregion

    //region Properties

    public boolean isTitle() {
        return IsTitle;
    }

    public void setIsTitle(boolean isTitle) {
        IsTitle = isTitle;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getStates() {
        return States;
    }

    public void setStates(String states) {
        States = states;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
    //endregion

    //region Initialization

    public AboutMe() {

    }

    //endregion
}
