/*
 * Stand-in for ExoPlayer 1.x's player implementation. prepare() prepares each renderer on the
 * playback thread (which reads the manifest's streams and, for protected content, asks for keys),
 * then the player is ready or reports the error. While it plays, its position follows
 * SystemClock; at the manifest's duration it ends. Live streams have no duration and never end.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread playbackThread = new HandlerThread("ExoPlayerImplInternal:Handler");
    private final Handler playbackHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int[] selectedTracks;
    private final Runnable endRunnable = () -> setState(STATE_ENDED);

    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long clockStartMs = -1;
    private int generation;

    ExoPlayerImpl(int rendererCount) {
        selectedTracks = new int[rendererCount];
        playbackThread.start();
        playbackHandler = new Handler(playbackThread.getLooper());
    }

    @Override
    public Looper getPlaybackLooper() {
        return playbackThread.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        final int prepared = ++generation;
        setState(STATE_PREPARING);
        positionMs = 0;
        playbackHandler.post(() -> {
            long durationUs = UNKNOWN_TIME;
            ExoPlaybackException error = null;
            try {
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        renderer.prepare();
                        durationUs = Math.max(durationUs, renderer.source.getDurationUs());
                    }
                }
            } catch (ExoPlaybackException e) {
                error = e;
            }
            final ExoPlaybackException failure = error;
            final long duration = durationUs == UNKNOWN_TIME ? UNKNOWN_TIME : durationUs / 1000;
            eventHandler.post(() -> {
                if (prepared != generation) {
                    return;
                }
                if (failure != null) {
                    setState(STATE_IDLE);
                    for (Listener listener : listeners) {
                        listener.onPlayerError(failure);
                    }
                } else {
                    durationMs = duration;
                    setState(STATE_READY);
                }
            });
        });
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        TrackRenderer renderer = renderers.length > rendererIndex ? renderers[rendererIndex] : null;
        return renderer == null ? 0 : renderer.source.getTrackCount();
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].source.getFormat(trackIndex);
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        // Only records the index: no renderer hears of the change, whereas ExoPlayer 1.x's player
        // passes a new selection to its playback thread.
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setState(playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        // Only moves the clock's position: no renderer is asked to seek, whereas ExoPlayer 1.x's
        // player seeks its renderers on its playback thread.
        updateClock();
        this.positionMs = positionMs;
        updateClock();
    }

    @Override
    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        playbackThread.quit();
    }

    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
        playbackHandler.post(() -> target.handleMessage(messageType, message));
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (clockStartMs < 0 ? 0 : SystemClock.elapsedRealtime() - clockStartMs);
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private void setState(int state) {
        playbackState = state;
        updateClock();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * Folds the time played so far into the position, then runs the clock again while playing
     * and ready, with the end due at the duration.
     */
    private void updateClock() {
        long now = SystemClock.elapsedRealtime();
        if (clockStartMs >= 0) {
            positionMs += now - clockStartMs;
            clockStartMs = -1;
        }
        eventHandler.removeCallbacks(endRunnable);
        if (playWhenReady && playbackState == STATE_READY) {
            clockStartMs = now;
            if (durationMs != UNKNOWN_TIME) {
                eventHandler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
            }
        }
    }
}
