/*
 * Stand-in for ExoPlayer 1.x's DebugTextViewHelper: only the Provider of what a debug view shows.
 */
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;

public final class DebugTextViewHelper {

    private DebugTextViewHelper() {
    }

    public interface Provider {
        long getCurrentPosition();

        Format getFormat();

        BandwidthMeter getBandwidthMeter();

        CodecCounters getCodecCounters();
    }
}
