/*
 * Stand-in for ExoPlayer 1.x's MediaFormat: what a track is.
 */
package com.google.android.exoplayer;

/**
 * Holds only six track fields, far fewer than the library's MediaFormat.
 */
public final class MediaFormat {

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public MediaFormat(String trackId, String mimeType, int bitrate, int width, int height,
        String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
