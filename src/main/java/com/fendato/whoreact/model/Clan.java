package com.fendato.whoreact.model;

import java.io.Serializable;

/**
 * Clan of a user (Users.oClan). ID 0 means no clan.
 */
public class Clan implements Serializable {
    private int ID = 0;
    private String Name = "";

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
