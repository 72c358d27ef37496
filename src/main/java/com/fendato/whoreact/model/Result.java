package com.fendato.whoreact.model;

import java.util.List;

/**
 * One result of the geocoding service, read with Gson.
 */
public class Result {
    public List<AddressComponent> address_components;
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
