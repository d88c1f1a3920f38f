/*
 * Stand-in for ExoPlayer 1.x's TrackRenderer: renders nothing; on the playback thread it prepares
 * its sample source, then opens its DRM session, if any, and it takes the player's messages.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

import java.io.IOException;

public abstract class TrackRenderer {

    protected final SampleSource source;
    private final StreamingDrmSessionManager drmSessionManager;

    protected TrackRenderer(SampleSource source, StreamingDrmSessionManager drmSessionManager) {
        this.source = source;
        this.drmSessionManager = drmSessionManager;
    }

    protected void prepare() throws ExoPlaybackException {
        try {
            source.prepare();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
        if (drmSessionManager != null) {
            drmSessionManager.open();
        }
    }

    protected void handleMessage(int messageType, Object message) {
    }
}
