/*
 * Stand-in for ExoPlayer 1.x's ExoPlayer (no registry here serves 1.x): the members that the
 * project calls. It decodes and draws nothing; see ExoPlayerImpl for what it does.
 */
package com.google.android.exoplayer;

import android.os.Looper;

public interface ExoPlayer {

    final class Factory {
        private Factory() {}

        /**
         * minBufferMs and minRebufferMs are ignored here, whereas ExoPlayer 1.x's factory passes
         * them to the player it makes.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    int TRACK_DISABLED = -1;
    int TRACK_DEFAULT = 0;

    long UNKNOWN_TIME = -1;

    Looper getPlaybackLooper();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    int getSelectedTrack(int rendererIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(TrackRenderer target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();
}
