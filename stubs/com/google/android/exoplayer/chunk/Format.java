/*
 * Stand-in for ExoPlayer 1.x's chunk Format: one quality level of a stream.
 */
package com.google.android.exoplayer.chunk;

public class Format {

    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final String language;

    public Format(String id, String mimeType, int width, int height, int bitrate, String language) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.language = language;
    }
}
