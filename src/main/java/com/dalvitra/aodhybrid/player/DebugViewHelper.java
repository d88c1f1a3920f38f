/*
 * Shows the playback position, the current format and the bandwidth estimate as one line of text
 * in a TextView, refreshed about once a second. The refresh loop runs on the view's own message
 * queue: run draws the text and posts itself again. start begins the loop and stop removes
 * whatever callback is pending.
 */
package com.dalvitra.aodhybrid.player;

import android.widget.TextView;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;

/**
 * A helper class for periodically updating Views with debug information.
 */
public final class DebugViewHelper implements Runnable {
  private static final int REFRESH_INTERVAL_MS = 1000;

  private final TextView textView;
  private final DebugTextViewHelper.Provider debuggable;

  public DebugViewHelper(DebugTextViewHelper.Provider debuggable, TextView textView) {
    this.debuggable = debuggable;
    this.textView = textView;
  }

  /**
   * Starts periodic updates of the {@link TextView}.
   * <p>
   * Should be called from the application's main thread.
   */
  public void start() {
    // Stopping first removes any pending callback, so calling start twice cannot leave two refresh
    // loops running side by side.
    stop();
    run();
  }

  /**
   * Stops periodic updates of the {@link TextView}.
   * <p>
   * Should be called from the application's main thread.
   */
  public void stop() {
    textView.removeCallbacks(this);
  }

  @Override
  public void run() {
    textView.setText(getRenderString());
    // Each run schedules the next one, so the loop keeps going until stop removes the pending
    // post.
    textView.postDelayed(this, REFRESH_INTERVAL_MS);
  }

  private String getRenderString() {
    return getTimeString() +
            " | " + getQualityString() +
            " | " + getBandwidthString();
  }

  private String getTimeString() {
    // The position is divided by 1000 with integer division and shown in seconds, so 12345 becomes
    // "time:12s".
    return "time:" + (debuggable.getCurrentPosition() / 1000) + "s";
  }

  private String getQualityString() {
    Format format = debuggable.getFormat();
    // This placeholder is shown whenever the provider has no format to report.
    if (format == null)
      return "id:? bitrate:?kbps h:?";

    return "id:" + format.id +
            ", bitrate:" + format.bitrate / 1000 + "kbps" +
            ", size:" + format.width + "x" + format.height;
  }

  private String getBandwidthString() {
    BandwidthMeter bandwidthMeter = debuggable.getBandwidthMeter();
    // A missing meter and an unavailable estimate both show as "bandwidth:?". Otherwise the
    // estimate is read again and truncated to kbps in the same way as the format bitrate.
    return (bandwidthMeter == null || bandwidthMeter.getBitrateEstimate() == BandwidthMeter.NO_ESTIMATE)
            ? "bandwidth:?"
            : "bandwidth:" + (bandwidthMeter.getBitrateEstimate() / 1000) + "kbps";
  }

  private String getVideoCodecCountersString() {
    CodecCounters codecCounters = debuggable.getCodecCounters();
    return codecCounters != null ? codecCounters.getDebugString() : "";
  }
}
