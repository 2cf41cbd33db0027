package com.eldevik.stubs;

/*
 * Stand-in for the native motion library libWeCoachJni, which can't be had here: a Robolectric
 * shadow of Algorithm's native methods (Algorithm.java stays as it is), named in
 * robolectric.properties. It does the work on the frames Algorithm hands over: the vertical
 * acceleration (frame slots 6-7, signed 16 bits, 1000 = 1 g) rises and falls once a repetition.
 * Each repetition is counted and graded by its peak: 101 good, 0 normal, else one of the current
 * action's error codes (too small, too large). For the timed actions the count is the seconds
 * held (frames at 50 Hz with the acceleration held up).
 */


import com.eldevik.algorithm.Algorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Algorithm.class)
public class ShadowAlgorithm {

    static final int FRAMES_PER_SECOND = 50;
    private static final float THRESHOLD = 0.2f;
    private static final float REF_MIN = 0.8f;
    private static final float REF_MAX = 1.2f;
    /** Each action's two error codes: too small a movement, too large a one. */
    private static final Map<Integer, int[]> ERRORS = new HashMap<>();
    private static final int[] ACTIONS = {1001, 1002, 1003, 1004, 1005, 1013, 1014, 1015, 1016, 1021, 1022};
    private static final int[] TIMED = {1015, 1022};

    static {
        for (int i = 0; i < ACTIONS.length; i++) {
            ERRORS.put(ACTIONS[i], new int[]{102 + 2 * i, 103 + 2 * i});
        }
    }

    private static int actionId;
    private static int count;
    private static int suggest;
    private static int held;
    private static final List<Float> samples = new ArrayList<>();
    private static float[] curveP = new float[0];
    private static float peak;
    private static float duration;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void setAlg(int id) {
        actionId = id;
        count = 0;
        suggest = 0;
        held = 0;
        samples.clear();
    }

    private static boolean timed() {
        for (int id : TIMED) {
            if (id == actionId) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static int translate(int[] frame) {
        float value = (short) (frame[6] | (frame[7] << 8)) / 1000f;
        if (timed()) {
            if (value >= 0.5f && ++held % FRAMES_PER_SECOND == 0) {
                count++;
                suggest = 101;
            }
            return count;
        }
        if (value > THRESHOLD) {
            samples.add(value);
        } else if (!samples.isEmpty()) {
            finishRepetition();
        }
        return count;
    }

    private static void finishRepetition() {
        peak = 0;
        curveP = new float[samples.size()];
        for (int i = 0; i < curveP.length; i++) {
            curveP[i] = samples.get(i);
            peak = Math.max(peak, curveP[i]);
        }
        duration = samples.size() / (float) FRAMES_PER_SECOND;
        samples.clear();
        count++;
        int[] errors = ERRORS.getOrDefault(actionId, new int[]{0, 0});
        if (peak >= REF_MIN && peak <= REF_MAX) {
            suggest = 101;
        } else if (peak >= 0.6f && peak <= 1.4f) {
            suggest = 0;
        } else {
            suggest = peak < REF_MIN ? errors[0] : errors[1];
        }
    }

    @Implementation
    protected static int getCexerTimes() {
        return count;
    }

    @Implementation
    protected static int getCsuggestOutput() {
        return suggest;
    }

    @Implementation
    protected static void clearCsuggestOutput() {
        suggest = 0;
    }

    @Implementation
    protected static float getCExerFallTime() {
        return duration / 2;
    }

    @Implementation
    protected static float getCExerFallTimeRefMax() {
        return 0.8f;
    }

    @Implementation
    protected static float getCExerFallTimeRefMin() {
        return 0.4f;
    }

    @Implementation
    protected static float getCExerRaiseTime() {
        return duration / 2;
    }

    @Implementation
    protected static float getCExerRaiseTimeRefMax() {
        return 0.8f;
    }

    @Implementation
    protected static float getCExerRaiseTimeRefMin() {
        return 0.4f;
    }

    @Implementation
    protected static float getCPeakV() {
        return peak * duration / 2;
    }

    @Implementation
    protected static float getCPeakA() {
        return peak;
    }

    @Implementation
    protected static float getCPeakARefMax() {
        return REF_MAX;
    }

    @Implementation
    protected static float getCPeakARefMin() {
        return REF_MIN;
    }

    @Implementation
    protected static float getCExerDurationBuf() {
        return duration;
    }

    @Implementation
    protected static int getCHighEndDataRealiable() {
        return 1;
    }

    @Implementation
    protected static float[] getCCurveP(int isRelease) {
        return curveP.clone();
    }

    /** The reference curve: a half sine of peak 1 over the same number of samples. */
    @Implementation
    protected static float[] getCCurvePPerfect(int isRelease) {
        float[] perfect = new float[curveP.length];
        for (int i = 0; i < perfect.length; i++) {
            perfect[i] = (float) Math.sin(Math.PI * (i + 1) / (perfect.length + 1));
        }
        return perfect;
    }

    @Implementation
    protected static float[] getCCurveAH(int isRelease) {
        return new float[curveP.length];
    }

    @Implementation
    protected static int getCCurvePLength() {
        return curveP.length;
    }

    @Implementation
    protected static int getCCurvePPerfectLength() {
        return curveP.length;
    }

    @Implementation
    protected static int getCCurveAHLength() {
        return curveP.length;
    }
}
