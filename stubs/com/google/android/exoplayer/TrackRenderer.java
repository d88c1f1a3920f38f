/*
 * Stand-in for ExoPlayer 1.x's TrackRenderer: renders nothing; it prepares its sample source on
 * the playback thread and takes the player's messages.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {

    protected final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }

    protected void prepare() throws ExoPlaybackException {
        try {
            source.prepare();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    protected void handleMessage(int messageType, Object message) {
    }
}
