/*
 * Stand-in for ExoPlayer 1.x's SmoothStreamingChunkSource: one track for each stream of its
 * selector's type in the fetched manifest. The format of the next chunk comes from the
 * FormatEvaluator over the first stream's quality levels, or is the best of them without one.
 * No chunk is loaded.
 */
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.util.ArrayList;
import java.util.List;

public class SmoothStreamingChunkSource implements ChunkSource {

    private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;
    private final DefaultSmoothStreamingTrackSelector trackSelector;
    private final DataSource dataSource;
    private final FormatEvaluator adaptiveFormatEvaluator;
    private final List<StreamElement> streams = new ArrayList<>();
    private long durationUs;

    /**
     * The data source and liveEdgeLatencyMs go unused in this stub; ExoPlayer loads chunks through
     * that source and, for live streams, starts liveEdgeLatencyMs behind the live edge.
     */
    public SmoothStreamingChunkSource(ManifestFetcher<SmoothStreamingManifest> manifestFetcher,
        DefaultSmoothStreamingTrackSelector trackSelector, DataSource dataSource,
        FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs) {
        this.manifestFetcher = manifestFetcher;
        this.trackSelector = trackSelector;
        this.dataSource = dataSource;
        this.adaptiveFormatEvaluator = adaptiveFormatEvaluator;
    }

    @Override
    public boolean prepare() {
        SmoothStreamingManifest manifest = manifestFetcher.getManifest();
        if (manifest == null) {
            return false;
        }
        streams.clear();
        for (StreamElement stream : manifest.streamElements) {
            if (stream.type == trackSelector.streamElementType && stream.tracks.length > 0) {
                streams.add(stream);
            }
        }
        durationUs = manifest.durationUs;
        return true;
    }

    @Override
    public int getTrackCount() {
        return streams.size();
    }

    @Override
    public MediaFormat getFormat(int track) {
        StreamElement stream = streams.get(track);
        Format best = stream.tracks[0];
        return new MediaFormat(String.valueOf(track), best.mimeType, best.bitrate, best.width,
            best.height, stream.language);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public void evaluate(List<? extends MediaChunk> queue, long playbackPositionUs,
        FormatEvaluator.Evaluation evaluation) {
        // Only the first stream's levels are evaluated, whichever track is meant, while ExoPlayer
        // evaluates the formats of the enabled track.
        Format[] formats = streams.get(0).tracks;
        if (adaptiveFormatEvaluator != null) {
            adaptiveFormatEvaluator.evaluate(queue, playbackPositionUs, formats, evaluation);
        } else {
            evaluation.format = formats[0];
        }
    }
}
