// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written from the app's calls: called members only, no real playback.
package com.google.android.youtube.player;

import android.app.Activity;

/** Base activity for screens that hold a YouTubePlayerView. */
public class YouTubeBaseActivity extends Activity {
}
