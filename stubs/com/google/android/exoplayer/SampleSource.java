/*
 * Stand-in for ExoPlayer 1.x's SampleSource: the tracks of one stream type, read from the
 * manifest when prepared. No samples are read.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    void prepare() throws IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);

    long getDurationUs();
}
