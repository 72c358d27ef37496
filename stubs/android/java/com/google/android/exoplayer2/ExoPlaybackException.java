// Stand-in for the pre-2.12 ExoPlayer API (com.google.android.exoplayer2), written from the app's calls: called members only, no real playback.
package com.google.android.exoplayer2;

/** Error type passed to Player.EventListener.onPlayerError (the stand-in never reports one). */
public class ExoPlaybackException extends Exception {
}
