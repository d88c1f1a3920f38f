/*
 * Stand-in for ExoPlayer 1.x's DefaultSmoothStreamingTrackSelector: which stream type a chunk
 * source takes its tracks from.
 */
package com.google.android.exoplayer.smoothstreaming;

import android.content.Context;

import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest.StreamElement;

public final class DefaultSmoothStreamingTrackSelector {

    final int streamElementType;

    private DefaultSmoothStreamingTrackSelector(int streamElementType) {
        this.streamElementType = streamElementType;
    }

    public static DefaultSmoothStreamingTrackSelector newVideoInstance(Context context,
        boolean prioritizeFixedSize, boolean restrictToSd) {
        // Both flags are ignored here, whereas ExoPlayer uses them to filter the video quality
        // levels that it offers.
        return new DefaultSmoothStreamingTrackSelector(StreamElement.TYPE_VIDEO);
    }

    public static DefaultSmoothStreamingTrackSelector newAudioInstance() {
        return new DefaultSmoothStreamingTrackSelector(StreamElement.TYPE_AUDIO);
    }

    public static DefaultSmoothStreamingTrackSelector newTextInstance() {
        return new DefaultSmoothStreamingTrackSelector(StreamElement.TYPE_TEXT);
    }
}
