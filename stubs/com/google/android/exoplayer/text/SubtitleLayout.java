/*
 * Stand-in for ExoPlayer 1.x's SubtitleLayout: a view that keeps the cues that it is given and
 * draws nothing.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public final class SubtitleLayout extends View {

    private List<Cue> cues;

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues;
        invalidate();
    }
}
