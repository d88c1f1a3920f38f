/*
 * Stand-in for ExoPlayer 1.x's CodecCounters: nothing is decoded, so the counts stay 0.
 */
package com.google.android.exoplayer;

public final class CodecCounters {

    public int renderedOutputBufferCount;
    public int droppedOutputBufferCount;

    public String getDebugString() {
        return "ren:" + renderedOutputBufferCount + " db:" + droppedOutputBufferCount;
    }
}
