package com.dalvitra.aodhybrid.player;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.List;

/**
 * A bandwidth based adaptive {@link FormatEvaluator} for video.
 */
public final class AodAdaptiveEvaluator implements FormatEvaluator {

  /**
   * The default minimum duration of media to retain after a discard, in milliseconds.
   */
  public static final int DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 25000;
  /**
   * The default fraction of the available bandwidth that the evaluator should allow it's selected
   * format to consume.
   */
  public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;
  /**
   * The default maximum initial bitrate to choose for a video when the bandwidth measure is not available.
   */
  public static final int DEFAULT_MAX_INITIAL_BITRATE = 300000;
  /**
   * The default minimum duration of media that must be buffered for a switch to a higher quality
   * format to be considered.
   */
  public static final int DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 5000;
  /**
   * The default maximum duration of media that must be buffered for a switch to a lower quality
   * format to be considered.
   */
  public static final int DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 25000;

  private final BandwidthMeter bandwidthMeter;

  private final int maxInitialBitrate;
  private final long minDurationForQualityIncreaseUs;
  private final long maxDurationForQualityDecreaseUs;
  private final long minDurationToRetainAfterDiscardUs;
  private final float bandwidthFraction;

  /**
   * Index into formats of the last chosen format. determineIdealFormat accepts only indices within
   * one of it, so quality moves at most one step per evaluation. Formats are taken in descending
   * bitrate order, since the last entry is used as the lowest quality.
   */
  int formatIndex = 2;

  public AodAdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
    this(bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE, DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
            DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS, DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
            DEFAULT_BANDWIDTH_FRACTION);
  }

  /**
   * @param bandwidthMeter Provides an estimate of the currently available bandwidth.
   * @param maxInitialBitrate The maximum bitrate in bits per second that should be assumed
   *     when a bandwidth estimate is unavailable.
   * @param minDurationForQualityIncreaseMs The minimum duration of buffered data required for
   *     the evaluator to consider switching to a higher quality format.
   * @param maxDurationForQualityDecreaseMs The maximum duration of buffered data required for
   *     the evaluator to consider switching to a lower quality format.
   * @param minDurationToRetainAfterDiscardMs The minimum duration of media to retain after a discard.
   * @param bandwidthFraction The fraction of the available bandwidth that the evaluator should
   *     consider available for use. Setting to a value less than 1 is recommended to account
   *     for inaccuracies in the bandwidth estimator.
   */
  public AodAdaptiveEvaluator(BandwidthMeter bandwidthMeter, int maxInitialBitrate,
                              int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                              int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
    this.bandwidthMeter = bandwidthMeter;
    this.maxInitialBitrate = maxInitialBitrate;
    // Multiplying by 1000L does the conversion in long arithmetic, so large millisecond values
    // cannot overflow int. For example, 5000 ms becomes 5,000,000 us.
    this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseMs * 1000L;
    this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseMs * 1000L;
    this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardMs * 1000L;
    this.bandwidthFraction = bandwidthFraction;
  }

  @Override
  public void enable() {
    // Do nothing.
  }

  @Override
  public void disable() {
    // Do nothing.
  }

  @Override
  public void evaluate(List<? extends MediaChunk> queue, long playbackPositionUs,
                       Format[] formats, Evaluation evaluation) {
    // Buffered media runs from the playback position to the end of the last queued chunk. For
    // example, a chunk ending at 30,000,000 us with playback at 22,000,000 us gives 8 s. An empty
    // queue counts as nothing buffered, so an up-switch is always deferred.
    long bufferedDurationUs = queue.isEmpty() ? 0
            : queue.get(queue.size() - 1).endTimeUs - playbackPositionUs;
    Format current = evaluation.format;
    int currentIndex = formatIndex;
    Format ideal = determineIdealFormat(formats, bandwidthMeter.getBitrateEstimate());
    // With no current format, both flags are false, so the ideal format is taken without buffer
    // checks and no trigger is set.
    boolean isHigher = ideal != null && current != null && ideal.bitrate > current.bitrate;
    boolean isLower = ideal != null && current != null && ideal.bitrate < current.bitrate;
    if (isHigher) {
      if (bufferedDurationUs < minDurationForQualityIncreaseUs) {
        // The ideal format is a higher quality, but we have insufficient buffer to
        // safely switch up. Defer switching up for now.
        ideal = current;
        formatIndex = currentIndex;
      }
    } else if (isLower) {
      if (current != null
              && bufferedDurationUs >= maxDurationForQualityDecreaseUs) {
        // The ideal format is a lower quality, but we have sufficient buffer to defer switching
        // down for now.
        ideal = current;
        formatIndex = currentIndex;
      }
    }
    // This compares references, so the trigger is set only when a different Format object replaces
    // a previously selected one.
    if (current != null && ideal != current) {
      // Adaptive trigger
      evaluation.trigger = 3;
    }
    evaluation.format = ideal;
  }

  /**
   * Compute the ideal format ignoring buffer health. Only formats adjacent to the previously
   * selected index are considered.
   */
  private Format determineIdealFormat(Format[] formats, long bitrateEstimate) {
    // With no estimate, maxInitialBitrate is used unscaled. Otherwise the estimate is scaled down.
    // For example, 2,000,000 bps times 0.75 gives 1,500,000 bps.
    long effectiveBitrate = bitrateEstimate == BandwidthMeter.NO_ESTIMATE ? maxInitialBitrate :
            (long) (bitrateEstimate * bandwidthFraction);
    for (int i = 0; i < formats.length; i++) {
      Format format = formats[i];
      // The first format that fits both the bitrate and the one-step rule wins, which is the
      // highest acceptable quality.
      if (format.bitrate <= effectiveBitrate && Math.abs(formatIndex - i) <= 1) {
        formatIndex = i;
        return format;
      }
    }
    // We didn't manage to calculate a suitable format. Return the lowest quality format.
    formatIndex = formats.length - 1;
    return formats[formats.length - 1];
  }

}
