/*
 * Builds the video, audio and text renderers for a Smooth Streaming URL once its manifest has been
 * fetched. buildRenderers creates an AsyncRendererBuilder, which loads the manifest once on the
 * player's main looper and then, in onSingleManifest, sets up optional DRM and the three
 * chunk-based renderers and hands them to the player. All three share one manifest fetcher, one
 * load control and one bandwidth meter. cancel only sets a flag, so a late manifest or error
 * callback is dropped instead of reaching the player.
 */
package com.dalvitra.aodhybrid.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.dalvitra.aodhybrid.GlobalVariables;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.smoothstreaming.DefaultSmoothStreamingTrackSelector;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingChunkSource;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifestParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;

public class SmoothStreamingRendererBuilder implements Player.RendererBuilder {
    /**
     * Passed to each SmoothStreamingChunkSource as its live-edge latency: 30000 ms, so live
     * playback aims to sit 30 seconds behind the newest chunk.
     */
    private static final int LIVE_EDGE_LATENCY_MS = 30000;

    /**
     * The allocator hands out buffers in 64 KiB units (65536 bytes); each per-track budget below
     * is a multiple of this.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * 200 segments × 65536 bytes = 13,107,200 bytes (12.5 MiB) buffer target for video.
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 200;
    /**
     * 54 × 65536 = 3,538,944 bytes for audio, and 2 × 65536 = 131,072 bytes for text.
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    private final Context context;
    private final String userAgent;
    private final String url;
    private final MediaDrmCallback drmCallback;

    /**
     * Holds only the most recent async builder; cancel acts on this one alone.
     */
    private AsyncRendererBuilder currentAsyncBuilder;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
        MediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        // The suffix check ignores case, so a URL already ending in "/Manifest" or "/manifest" is
        // kept as is, while "a.ism" becomes "a.ism/Manifest".
        this.url =
            Util.toLowerInvariant(url).endsWith("/manifest") ? url : url + "/Manifest";
        this.drmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(Player player) {
        // Each call starts a fresh manifest load; the renderers arrive later through the player's
        // onRenderers or onRenderersError.
        currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, drmCallback, player);
        currentAsyncBuilder.init();
    }

    @Override
    public void cancel() {
        // Clearing the field after flagging the builder makes a second cancel a no-op.
        if (currentAsyncBuilder != null) {
            currentAsyncBuilder.cancel();
            currentAsyncBuilder = null;
        }
    }

    @Override
    public String getUrl(){
        return url;
    }

    private static final class AsyncRendererBuilder
        implements ManifestFetcher.ManifestCallback<SmoothStreamingManifest> {

        private final Context context;
        private final String userAgent;
        private final MediaDrmCallback drmCallback;
        private final Player player;
        private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;

        /**
         * Set by cancel; both manifest callbacks check it first and return without touching the
         * player.
         */
        private boolean canceled;

        public AsyncRendererBuilder(Context context, String userAgent, String url,
            MediaDrmCallback drmCallback, Player player) {
            this.context = context;
            this.userAgent = userAgent;
            this.drmCallback = drmCallback;
            this.player = player;
            SmoothStreamingManifestParser parser = new SmoothStreamingManifestParser();
            // Connect and read timeouts are both HTTP_TIMEOUT seconds, given in milliseconds. The
            // same fetcher is handed to every chunk source below.
            manifestFetcher = new ManifestFetcher<>(url, new DefaultHttpDataSource(userAgent, null, null, GlobalVariables.HTTP_TIMEOUT * 1000, GlobalVariables.HTTP_TIMEOUT * 1000),
                parser);
        }

        public void init() {
            // Loads the manifest once; both callbacks run on the main handler's looper, the same
            // thread the player's callbacks expect.
            manifestFetcher.singleLoad(player.getMainHandler().getLooper(), this);
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public void onSingleManifestError(IOException e) {
            // A canceled build reports nothing, even on failure.
            if (canceled) {
                return;
            }

            player.onRenderersError(e);
        }

        @Override
        public void onSingleManifest(SmoothStreamingManifest manifest) {
            if (canceled) {
                return;
            }

            Handler mainHandler = player.getMainHandler();
            // One load control is shared by all three sample sources, so their buffer budgets draw
            // on a single allocator.
            LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            // Shared by all three data sources, so every chunk download feeds the same bandwidth
            // estimate; it is also passed to the player with the renderers.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, player);

            // Build the video renderer.
            StreamingDrmSessionManager drmSessionManager = null;
            // Without a protection element the session manager stays null and the renderers get
            // clear content only.
            if (manifest.protectionElement != null) {
                // MediaDrm needs API level 18, so older devices fail the whole build here instead
                // of playing protected content.
                if (Util.SDK_INT < 18) {
                    player.onRenderersError(
                        new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME));
                    return;
                }
                try {
                    // Key requests go through drmCallback; a scheme the device does not support
                    // throws and is reported as a renderer error.
                    drmSessionManager =
                        new StreamingDrmSessionManager(manifest.protectionElement.uuid,
                            player.getPlaybackLooper(), drmCallback, null, player.getMainHandler(),
                            player);
                } catch (UnsupportedDrmException e) {
                    player.onRenderersError(e);
                    return;
                }
            }
            DataSource videoDataSource =
                new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            DefaultSmoothStreamingTrackSelector trackSelector =
                DefaultSmoothStreamingTrackSelector.newVideoInstance(context, true, false);
            // Only video gets an adaptive evaluator, which picks among video qualities using the
            // shared bandwidth meter.
            ChunkSource videoChunkSource =
                new SmoothStreamingChunkSource(manifestFetcher, trackSelector,
                    videoDataSource, new AodAdaptiveEvaluator(bandwidthMeter),
                    LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource videoSampleSource =
                new ChunkSampleSource(videoChunkSource, loadControl,
                    VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                    Player.TYPE_VIDEO);
            // 5000 ms allowed joining time; true lets clear samples play before keys arrive; the
            // player is notified after every 50 dropped frames.
            MediaCodecVideoTrackRenderer videoRenderer =
                new MediaCodecVideoTrackRenderer(context, videoSampleSource,
                    MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                    5000L, drmSessionManager, true, mainHandler, player, 50);

            // Build the audio renderer.
            DataSource audioDataSource =
                new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            DefaultSmoothStreamingTrackSelector audioTrackSelector =
                DefaultSmoothStreamingTrackSelector.newAudioInstance();
            // Audio and text pass a null evaluator, so each uses the single track its selector
            // chose.
            ChunkSource audioChunkSource =
                new SmoothStreamingChunkSource(manifestFetcher, audioTrackSelector,
                    audioDataSource, null, LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource audioSampleSource =
                new ChunkSampleSource(audioChunkSource, loadControl,
                    AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                    Player.TYPE_AUDIO);
            // Plays on the music stream and uses the device's reported audio capabilities; it
            // shares the video DRM session manager.
            MediaCodecAudioTrackRenderer audioRenderer =
                new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT,
                    drmSessionManager, true, mainHandler, player,
                    AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

            // Build the text renderer.
            DataSource textDataSource =
                new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            DefaultSmoothStreamingTrackSelector textTrackSelector =
                DefaultSmoothStreamingTrackSelector.newTextInstance();
            ChunkSource textChunkSource =
                new SmoothStreamingChunkSource(manifestFetcher, textTrackSelector,
                    textDataSource, null, LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource textSampleSource =
                new ChunkSampleSource(textChunkSource, loadControl,
                    TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                    Player.TYPE_TEXT);
            // Text output is delivered to the player on the main looper.
            TextTrackRenderer textRenderer =
                new TextTrackRenderer(textSampleSource, player, mainHandler.getLooper());

            // Invoke the callback.
            TrackRenderer[] renderers = new TrackRenderer[Player.RENDERER_COUNT];
            // Slots are indexed by the player's track-type constants; any slot beyond the three
            // filled here stays null.
            renderers[Player.TYPE_VIDEO] = videoRenderer;
            renderers[Player.TYPE_AUDIO] = audioRenderer;
            renderers[Player.TYPE_TEXT] = textRenderer;
            player.onRenderers(renderers, bandwidthMeter);
        }

    }

}
