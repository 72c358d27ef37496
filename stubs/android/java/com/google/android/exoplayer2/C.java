// Stand-in for the pre-2.12 ExoPlayer API (com.google.android.exoplayer2), written from the app's calls: called members only, no real playback.
package com.google.android.exoplayer2;

/** Content type constants returned by util.Util.inferContentType. */
public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
