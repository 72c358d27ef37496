// Stand-in for the pre-2.12 ExoPlayer API (com.google.android.exoplayer2), written from the app's calls: called members only, no real playback.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    /** Makes data sources for media sources; nothing is read in the stand-in. */
    interface Factory {
    }
}
