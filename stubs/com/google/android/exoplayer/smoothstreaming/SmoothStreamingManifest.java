/*
 * Stand-in for ExoPlayer 1.x's SmoothStreamingManifest: what SmoothStreamingManifestParser reads.
 */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.chunk.Format;

import java.util.UUID;

public class SmoothStreamingManifest {

    /**
     * -1 (ExoPlayer.UNKNOWN_TIME) for live streams.
     */
    public final long durationUs;
    public final ProtectionElement protectionElement;
    public final StreamElement[] streamElements;

    public SmoothStreamingManifest(long durationUs, ProtectionElement protectionElement,
        StreamElement[] streamElements) {
        this.durationUs = durationUs;
        this.protectionElement = protectionElement;
        this.streamElements = streamElements;
    }

    /**
     * Only the system UUID is kept here; ExoPlayer's ProtectionElement also holds the protection
     * header's data.
     */
    public static class ProtectionElement {
        public final UUID uuid;

        public ProtectionElement(UUID uuid) {
            this.uuid = uuid;
        }
    }

    public static class StreamElement {
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_AUDIO = 0;
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_TEXT = 2;

        public final int type;
        public final String language;
        /**
         * In descending bitrate order.
         */
        public final Format[] tracks;

        public StreamElement(int type, String language, Format[] tracks) {
            this.type = type;
            this.language = language;
            this.tracks = tracks;
        }
    }
}
