/*
 * Owns one ExoPlayer with four renderer slots and runs a build cycle: prepare cancels any build,
 * marks the state as building and asks the RendererBuilder, which later hands renderers to
 * onRenderers or a failure to onRenderersError. While building, getPlaybackState reports preparing
 * even though the ExoPlayer itself does not. ExoPlayer state callbacks and the build steps all go
 * through maybeReportPlayerState, which notifies listeners only when playWhenReady or the state
 * differs from the last report. The surface is stored in a field and resent to the video renderer
 * whenever either one changes.
 */
package com.dalvitra.aodhybrid.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Wraps an ExoPlayer whose renderers come from a {@link RendererBuilder}, and reports its state
 * changes, errors, video size and subtitles to its listeners on the main thread.
 */
public class Player implements ExoPlayer.Listener, ChunkSampleSource.EventListener,
    DefaultBandwidthMeter.EventListener, MediaCodecVideoTrackRenderer.EventListener,
    MediaCodecAudioTrackRenderer.EventListener, StreamingDrmSessionManager.EventListener,
    TextRenderer, DebugTextViewHelper.Provider {

    /**
     * Builds the renderers for a player, then calls {@link #onRenderers} or
     * {@link #onRenderersError}.
     */
    public interface RendererBuilder {
        /**
         * Expected to end in exactly one of onRenderers or onRenderersError unless cancel is
         * called first.
         */
        void buildRenderers(Player player);

        void cancel();

        String getUrl();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onCues(List<Cue> cues);
    }

    /**
     * Renderer slots, as SmoothStreamingRendererBuilder fills them.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * IDLE before prepare and after a failure or release, BUILDING between prepare and the
     * builder's answer, BUILT once renderers are prepared.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final Handler mMainHandler;
    /**
     * Notification loops iterate over a snapshot, so adding or removing listeners during a
     * callback does not throw.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    private int mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * Starts as idle with playWhenReady false, so the first report happens only once either value
     * differs.
     */
    private int mLastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean mLastReportedPlayWhenReady;

    private Surface mSurface;
    private TrackRenderer mVideoRenderer;
    private CodecCounters mCodecCounters;
    private Format mVideoFormat;
    private BandwidthMeter mBandwidthMeter;

    public Player(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        // In this ExoPlayer API, the two numbers are the minimum buffer and rebuffer durations in
        // milliseconds.
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        mPlayer.addListener(this);
        // Bound to the main looper whatever thread constructs the Player.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Null detaches the surface; before renderers exist, only the field changes.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        pushSurface();
    }

    /**
     * Type is the renderer slot index: TYPE_VIDEO, TYPE_AUDIO or TYPE_TEXT.
     */
    public int getTrackCount(int type) {
        return mPlayer.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return mPlayer.getTrackFormat(type, index);
    }

    public int getSelectedTrack(int type) {
        return mPlayer.getSelectedTrack(type);
    }

    public void setSelectedTrack(int type, int index) {
        Timber.d("Track %d of renderer %d selected", index, type);
        mPlayer.setSelectedTrack(type, index);
    }

    /**
     * Stops what was playing and builds the renderers again.
     */
    public void prepare() {
        // Only a built player has anything to stop; a pending build is cancelled instead.
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            mPlayer.stop();
        }
        mRendererBuilder.cancel();
        // Clearing the renderer makes pushSurface a no-op until the new renderers arrive.
        mVideoFormat = null;
        mVideoRenderer = null;
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // Example: on the first prepare, the state moves from idle to building, getPlaybackState
        // returns preparing, and listeners receive (false, preparing) before buildRenderers runs.
        maybeReportPlayerState();
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder on the main thread.
     */
    void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // The renderer array follows the slot indexes, so slot TYPE_VIDEO holds the video
        // renderer; codec counters exist only for a MediaCodec video renderer.
        mVideoRenderer = renderers[TYPE_VIDEO];
        mCodecCounters = mVideoRenderer instanceof MediaCodecVideoTrackRenderer
            ? ((MediaCodecVideoTrackRenderer) mVideoRenderer).codecCounters : null;
        mBandwidthMeter = bandwidthMeter;
        // Sends a surface set during building to the new video renderer before the player is
        // prepared with it.
        pushSurface();
        mPlayer.prepare(renderers);
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the RendererBuilder on the main thread.
     */
    void onRenderersError(Exception e) {
        Timber.e(e, "Renderers could not be built");
        // Listeners get the error first, then a state report that moves from preparing back to
        // idle.
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        // No state report follows, so listeners are not told about the release.
        mRendererBuilder.cancel();
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        mSurface = null;
        mPlayer.release();
    }

    public int getPlaybackState() {
        // Example: between prepare and onRenderers this returns STATE_PREPARING, even while the
        // ExoPlayer itself reports idle.
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return mPlayer.getPlaybackState();
    }

    Looper getPlaybackLooper() {
        return mPlayer.getPlaybackLooper();
    }

    Handler getMainHandler() {
        return mMainHandler;
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public Format getFormat() {
        // The last video format seen in onDownstreamFormatChanged; null until the first one and
        // again after each prepare.
        return mVideoFormat;
    }

    @Override
    public BandwidthMeter getBandwidthMeter() {
        return mBandwidthMeter;
    }

    @Override
    public CodecCounters getCodecCounters() {
        return mCodecCounters;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Ignores the arguments and reads the merged state, so the building state takes precedence
        // over the ExoPlayer's own.
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // Resets to idle without a state report; listeners get only onError.
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : mListeners) {
            listener.onError(exception);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
        for (Listener listener : mListeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        // Only events from source id TYPE_VIDEO (0) update the format the debug view shows.
        if (sourceId == TYPE_VIDEO) {
            mVideoFormat = format;
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        Timber.d("DRM keys loaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        // The failed renderer also ends in onPlayerError, which tells the listeners.
        Timber.e(e, "DRM session error");
    }

    @Override
    public void onCues(List<Cue> cues) {
        for (Listener listener : mListeners) {
            listener.onCues(cues);
        }
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = mPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Example: a callback reporting (true, ready) twice notifies listeners once, and a later
        // (true, buffering) notifies them again.
        if (mLastReportedPlayWhenReady != playWhenReady || mLastReportedPlaybackState != playbackState) {
            for (Listener listener : mListeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            mLastReportedPlayWhenReady = playWhenReady;
            mLastReportedPlaybackState = playbackState;
        }
    }

    private void pushSurface() {
        // Before renderers exist, or after prepare clears them, the surface stays in the field and
        // is sent in onRenderers.
        if (mVideoRenderer != null) {
            mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        }
    }
}
