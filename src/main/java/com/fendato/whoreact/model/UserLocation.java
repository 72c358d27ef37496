/*
 * Plain mutable holder with a getter and setter per field and no checks, so a setter accepts null
 * and replaces the "" start value.
 */
package com.fendato.whoreact.model;

/**
 * Device location with its address, stored as JSON by MyPreferenceManager.StoreLocation. The
 * Strings start as "" because callers put them straight into request parameters.
 */
public class UserLocation {
    /**
     * Degrees as taken from android.location.Location; both stay 0.0 until set.
     */
    private double Latitude;
    private double Longitude;
    /**
     * The address parts are filled by TrackGPS only when geocoding found a match, so "" also means
     * unknown.
     */
    private String City = "";
    private String State = "";
    private String Country = "";
    private String CountryCode = "";
    private String PostCode = "";
    /**
     * Holds the first full address line, left "" when the geocoder gave none.
     */
    private String AddressLine = "";

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    public String getAddressLine() {
        return AddressLine;
    }

    public void setAddressLine(String addressLine) {
        AddressLine = addressLine;
    }
}
