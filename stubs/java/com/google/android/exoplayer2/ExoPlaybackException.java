// Stand-in for ExoPlayer r2.0 (not served by any registry; a video renderer is not rebuilt): type only.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
