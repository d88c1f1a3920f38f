/*
 * Stand-in for ExoPlayer 1.x's MediaChunk: the time span of a loaded chunk.
 */
package com.google.android.exoplayer.chunk;

public class MediaChunk {

    public final long startTimeUs;
    public final long endTimeUs;

    public MediaChunk(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
