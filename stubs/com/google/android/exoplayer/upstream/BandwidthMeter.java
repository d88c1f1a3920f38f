/*
 * Stand-in for ExoPlayer 1.x's BandwidthMeter.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
