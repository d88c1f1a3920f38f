/*
 * Stand-in for ExoPlayer 1.x's MediaCodecVideoTrackRenderer: decodes nothing. When prepared (and
 * its DRM session, if any, opened by TrackRenderer) it reports the size of the video track; it
 * keeps the surface that it is sent.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio);
    }

    public final CodecCounters codecCounters = new CodecCounters();

    private final Handler eventHandler;
    private final EventListener eventListener;
    private Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
        MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
        StreamingDrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
        Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source, drmSessionManager);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void prepare() throws ExoPlaybackException {
        super.prepare();
        if (source.getTrackCount() > 0 && eventListener != null) {
            MediaFormat format = source.getFormat(0);
            // Rotation is always 0 and the pixel ratio 1 in this stub, whereas ExoPlayer takes
            // both from the track's format and reports the size once its decoder's output format
            // is set.
            eventHandler.post(() -> eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f));
        }
    }

    @Override
    protected void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
