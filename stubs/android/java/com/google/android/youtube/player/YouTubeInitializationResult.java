// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written from the app's calls: called members only, no real playback.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Outcome of a player initialization; the stand-in always succeeds. */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** A dialog telling the user what went wrong; requestCode is unused as nothing can be installed. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).setPositiveButton(android.R.string.ok, null).create();
    }
}
