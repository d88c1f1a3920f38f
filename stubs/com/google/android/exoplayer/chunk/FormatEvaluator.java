/*
 * Stand-in for ExoPlayer 1.x's FormatEvaluator: chooses the format of the next chunk.
 */
package com.google.android.exoplayer.chunk;

import java.util.List;

public interface FormatEvaluator {

    void enable();

    void disable();

    void evaluate(List<? extends MediaChunk> queue, long playbackPositionUs, Format[] formats,
        Evaluation evaluation);

    final class Evaluation {
        public int trigger;
        public Format format;
    }
}
