// Stand-in for the pre-2.12 ExoPlayer API (com.google.android.exoplayer2), written from the app's calls: called members only, no real playback.
package com.google.android.exoplayer2.source;

/** Something a player can be prepared with; the stand-in sources only remember their Uri. */
public interface MediaSource {
}
