/*
 * Stand-in for ExoPlayer 1.x's ChunkSource: the tracks of one stream type and the format of the
 * next chunk. No chunk is loaded.
 */
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.MediaFormat;

import java.util.List;

public interface ChunkSource {

    /**
     * Returns false while there is no manifest to read the tracks from.
     */
    boolean prepare();

    int getTrackCount();

    MediaFormat getFormat(int track);

    long getDurationUs();

    void evaluate(List<? extends MediaChunk> queue, long playbackPositionUs,
        FormatEvaluator.Evaluation evaluation);
}
