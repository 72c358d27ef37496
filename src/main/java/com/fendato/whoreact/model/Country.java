package com.fendato.whoreact.model;

/**
 * Country as read with Gson (field names follow the country list service).
 */
public class Country {
    private String name;
    private String alpha2Code;
    private String alpha3Code;
    private String region;
    private String subregion;

    public String getName() {
        return name;
    }

    public String getAlpha2Code() {
        return alpha2Code;
    }

    public String getAlpha3Code() {
        return alpha3Code;
    }

    public String getRegion() {
        return region;
    }

    public String getSubregion() {
        return subregion;
    }
}
