/*
 * Extends Country with an integer ID and a nationality name, each held in a plain field with its
 * own getter and setter.
 */
package com.fendato.whoreact.model;

/**
 *  Class File for Nationality Object
 */

public class Nationality extends Country  {
    private int ID;
    private String Nationality;

    public int getID() {return ID;}

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNationality() {
        return Nationality;
    }

    public void setNationality(String nationality) {
        this.Nationality = nationality;
    }
}
