/*
 * Stand-in for ExoPlayer 1.x's ChunkSampleSource: when prepared, it asks its chunk source for the
 * format of the first chunk and reports it as the downstream format. No samples are read.
 */
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;
import java.util.Collections;

public class ChunkSampleSource implements SampleSource {

    public interface EventListener {
        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    private final ChunkSource chunkSource;
    private final LoadControl loadControl;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;

    public ChunkSampleSource(ChunkSource chunkSource, LoadControl loadControl,
        int bufferSizeContribution, Handler eventHandler, EventListener eventListener,
        int eventSourceId) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public void prepare() throws IOException {
        if (!chunkSource.prepare()) {
            throw new IOException("No manifest");
        }
        if (chunkSource.getTrackCount() == 0) {
            return;
        }
        FormatEvaluator.Evaluation evaluation = new FormatEvaluator.Evaluation();
        // This stub asks for a format once, at preparation, with an empty queue at position 0, and
        // reports media time 0; ExoPlayer reports each new format as loaded chunks are read, with
        // that chunk's start time.
        chunkSource.evaluate(Collections.emptyList(), 0, evaluation);
        if (evaluation.format != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onDownstreamFormatChanged(eventSourceId,
                evaluation.format, evaluation.trigger, 0));
        }
    }

    @Override
    public int getTrackCount() {
        return chunkSource.getTrackCount();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return chunkSource.getFormat(track);
    }

    @Override
    public long getDurationUs() {
        return chunkSource.getDurationUs();
    }
}
