/*
 * Stand-in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer: decodes nothing; TrackRenderer opens
 * the DRM session that it shares with the video renderer, if any.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /**
     * Nothing plays, so the stand-in reports nothing through it.
     */
    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
        StreamingDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
        Handler eventHandler, EventListener eventListener, AudioCapabilities audioCapabilities,
        int streamType) {
        super(source, drmSessionManager);
    }
}
