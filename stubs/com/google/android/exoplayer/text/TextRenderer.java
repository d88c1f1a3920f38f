/*
 * Stand-in for ExoPlayer 1.x's TextRenderer: receives the subtitles to show.
 */
package com.google.android.exoplayer.text;

import java.util.List;

public interface TextRenderer {

    void onCues(List<Cue> cues);
}
