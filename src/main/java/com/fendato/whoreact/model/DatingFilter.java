/*
 * Holds search filter settings: an age range, ethnicity, location fields, a location switch and
 * the wanted gender. The defaults mean no narrowing. All fields are primitives or Strings, so the
 * whole object serializes as is.
 */
package com.fendato.whoreact.model;

import com.fendato.whoreact.AppController;

import java.io.Serializable;

public class DatingFilter implements Serializable {
    //region Global Paramaters
    private int MinAge = 18;
    private int MaxAge = 120;
    private String Ethnicity = "";
    private int EthnicityID = 0;
    private String City = "";
    private String State = "";
    private String CountryCode = "";
    private boolean LocationOn = false;
    /**
     * Empty means no gender has been chosen yet; getGender then fills it in.
     */
    private String Gender = "";
    //endregion

    //region Properties

    public boolean isLocationOn() {
        return LocationOn;
    }

    public void setLocationOn(boolean LocationOn) {
        this.LocationOn = LocationOn;
    }

    public int getMinAge() {
        return MinAge;
    }

    public void setMinAge(int MinAge) {
        this.MinAge = MinAge;
    }

    public int getMaxAge() {
        return MaxAge;
    }

    public void setMaxAge(int MaxAge) {
        this.MaxAge = MaxAge;
    }

    public int getEthnicityID() {
        return EthnicityID;
    }

    public void setEthnicityID(int EthnicityID) {
        this.EthnicityID = EthnicityID;
    }

    public String getEthnicity() {
        return Ethnicity;
    }

    public void setEthnicity(String Ethnicity) {
        this.Ethnicity = Ethnicity;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String CountryCode) {
        this.CountryCode = CountryCode;
    }

    public String getGender() {
        // Defaults lazily to the opposite of the stored user's gender: "m" in any case gives "F",
        // and anything else gives "M". The result is cached, so later changes to the stored user
        // do not affect it. This path needs a stored user with a non-null gender.
        if (Gender.equalsIgnoreCase("")) {
            Users user = AppController.getInstance().getPrefManager().getUser();
            if (user.getGender().equalsIgnoreCase("m")) {
                Gender = "F";
            } else {
                Gender = "M";
            }
        }
        return Gender;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public String getFilterAge() {
        // Returns "" only when both bounds are at their defaults. For example, 25 and 40 give "25
        // - 40", and 18 with 60 is still printed.
        if (MinAge == 18 && MaxAge == 120) {
            return "";
        } else {
            return MinAge + " - " + MaxAge;
        }
    }
    //endregion

}
