// Stand-in for ExoPlayer r2.0 (not served by any registry; a video renderer is not rebuilt): type only.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
