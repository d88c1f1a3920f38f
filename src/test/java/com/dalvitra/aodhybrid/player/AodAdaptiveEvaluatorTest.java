/*
 * Drives AodAdaptiveEvaluator with a bandwidth meter whose estimate the test sets and three video
 * formats from 2 Mbps down to 300 kbps. A one-chunk queue, whose end fixes how much is buffered,
 * feeds each evaluation. evaluate reuses one Evaluation, so each call sees the previous choice;
 * this lets the tests check one-step rises and the fall straight to the lowest format.
 */
package com.dalvitra.aodhybrid.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class AodAdaptiveEvaluatorTest {

    private static final Format HIGH = new Format("0", "video/avc", 1280, 720, 2000000, null);
    private static final Format MEDIUM = new Format("1", "video/avc", 854, 480, 800000, null);
    private static final Format LOW = new Format("2", "video/avc", 640, 360, 300000, null);
    private static final Format[] FORMATS = {HIGH, MEDIUM, LOW};

    private long mEstimate = BandwidthMeter.NO_ESTIMATE;
    /**
     * The lambda reads mEstimate on each call, so changing the field between evaluations changes
     * the estimate the evaluator sees.
     */
    private final AodAdaptiveEvaluator mEvaluator = new AodAdaptiveEvaluator(() -> mEstimate);
    private final FormatEvaluator.Evaluation mEvaluation = new FormatEvaluator.Evaluation();

    /**
     * Evaluates with the given seconds of media buffered ahead of the playback position.
     */
    private Format evaluate(long bufferedSeconds) {
        // The chunk value is 10 s plus the buffer in microseconds while the position passed is 10
        // s, so evaluate(6) gives 16000000 against 10000000, 6 s ahead.
        List<MediaChunk> queue = Collections.singletonList(new MediaChunk(0, 10000000L + bufferedSeconds * 1000000L));
        mEvaluator.evaluate(queue, 10000000L, FORMATS, mEvaluation);
        return mEvaluation.format;
    }

    @Test
    public void withoutAnEstimateTheMaximumInitialBitrateChooses() {
        assertSame(LOW, evaluate(0));
        assertEquals(0, mEvaluation.trigger);
    }

    @Test
    public void qualityRisesOneStepAtATimeOnceEnoughIsBuffered() {
        evaluate(0);
        mEstimate = 10000000;
        // With only 2 s buffered the choice stays LOW despite the high estimate; at 6 s it rises
        // to MEDIUM, not straight to HIGH.
        assertSame(LOW, evaluate(2));
        assertSame(MEDIUM, evaluate(6));
        assertEquals(3, mEvaluation.trigger);
        assertSame(HIGH, evaluate(6));
    }

    @Test
    public void qualityFallsToTheLowestOnlyWhenLittleIsBuffered() {
        evaluate(0);
        mEstimate = 10000000;
        evaluate(6);
        evaluate(6);
        mEstimate = 100000;
        // 30 s ahead keeps HIGH although the estimate fell to 100 kbps; at 10 s it drops straight
        // to LOW, skipping MEDIUM.
        assertSame(HIGH, evaluate(30));
        assertSame(LOW, evaluate(10));
        assertEquals(3, mEvaluation.trigger);
    }
}
