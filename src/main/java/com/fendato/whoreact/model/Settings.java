package com.fendato.whoreact.model;

/**
 * One settings row: its label and the settings list it belongs to.
 */
public class Settings {
    private String Name;
    private String Type;

    public Settings(String name, String type) {
        Name = name;
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }
}
