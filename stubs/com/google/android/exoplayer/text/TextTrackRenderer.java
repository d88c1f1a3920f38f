/*
 * Stand-in for ExoPlayer 1.x's TextTrackRenderer: decodes no subtitles, so it hands its
 * TextRenderer no cues.
 */
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public class TextTrackRenderer extends TrackRenderer {

    private final TextRenderer textRenderer;

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
        super(source, null);
        this.textRenderer = textRenderer;
    }
}
