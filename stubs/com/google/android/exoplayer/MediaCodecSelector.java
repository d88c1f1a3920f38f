/*
 * Stand-in for ExoPlayer 1.x's MediaCodecSelector: no codec is ever selected.
 */
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
