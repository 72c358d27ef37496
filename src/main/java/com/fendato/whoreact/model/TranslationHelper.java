package com.fendato.whoreact.model;

import android.app.Activity;

import com.fendato.whoreact.R;

/**
 * Localised labels for category names sent by the server.
 */
public class TranslationHelper {

    /**
     * Returns the app's label for a known category name (matched ignoring case), else the name as
     * sent.
     */
    public static String GetTranslateCategory(String type, Activity activity) {
        if (type.equalsIgnoreCase(Global.Emergency)) {
            return activity.getResources().getString(R.string.Emergency);
        } else if (type.equalsIgnoreCase(Global.News)) {
            return activity.getResources().getString(R.string.News);
        } else if (type.equalsIgnoreCase("Urgent")) {
            return activity.getResources().getString(R.string.Urgent);
        }
        return type;
    }
}
