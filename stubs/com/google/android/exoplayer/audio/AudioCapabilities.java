/*
 * Stand-in for ExoPlayer 1.x's AudioCapabilities: no encoded audio output is ever supported.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
