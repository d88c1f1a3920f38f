/*
 * Stand-in for ExoPlayer 1.x's DefaultBandwidthMeter: no chunk is transferred, so it has no
 * estimate.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    /**
     * Nothing is transferred, so the stand-in reports nothing through it.
     */
    public interface EventListener {
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
