/*
 * Two public string constants used as action names, one for picking a single item and one for
 * picking several.
 */
package com.fendato.whoreact.model;

public class Action {
    public final static String ACTION_MULTIPLE_PICK = "customGallery.ACTION_MULTIPLE_PICK";
    public final static String ACTION_PICK = "customGallery.ACTION_PICK";
}
