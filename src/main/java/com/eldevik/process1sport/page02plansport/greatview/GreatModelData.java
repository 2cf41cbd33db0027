/*
 * Holds one repetition's measurements in final fields: scalar times and peaks with their reference
 * bounds, a reliability flag, and three curves. The constructor trims each curve to its stated
 * length through head. Curve getters hand out a fresh ArrayList each time. writeToParcel writes
 * the eleven scalars as one float array, then the flag, then the three curves. CREATOR reads them
 * back in that order and passes each curve's own length to the same constructor.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The algorithm's measurements of one repetition, with their reference ranges and curves, for
 * the detail-curve mode. Times in seconds, the curves normalised to about ±1.
 */
public class GreatModelData implements Parcelable {

    private final float exerFallTimeBuf;
    private final float exerFallTimeRefMin;
    private final float exerFallTimeRefMax;
    private final float exerRaiseTimeBuf;
    private final float exerRaiseTimeRefMin;
    private final float exerRaiseTimeRefMax;
    private final float peakVBuf;
    private final float peakABuf;
    private final float peakARefMin;
    private final float peakARefMax;
    private final float exerDurationBuf;
    private final int highEndDataRealiable;
    /**
     * Never null after construction, because head turns a null array into an empty one.
     */
    private final float[] curveP;
    private final float[] curvePPerfect;
    private final float[] curveAH;

    public GreatModelData(float exerFallTimeBuf, float exerFallTimeRefMin, float exerFallTimeRefMax,
                          float exerRaiseTimeBuf, float exerRaiseTimeRefMin, float exerRaiseTimeRefMax,
                          float peakVBuf, float peakABuf, float peakARefMin, float peakARefMax,
                          float exerDurationBuf, int highEndDataRealiable, int curvePLength,
                          int curvePPerfectLength, int curveAHLength, float[] curveP, float[] curvePPerfect,
                          float[] curveAH) {
        this.exerFallTimeBuf = exerFallTimeBuf;
        this.exerFallTimeRefMin = exerFallTimeRefMin;
        this.exerFallTimeRefMax = exerFallTimeRefMax;
        this.exerRaiseTimeBuf = exerRaiseTimeBuf;
        this.exerRaiseTimeRefMin = exerRaiseTimeRefMin;
        this.exerRaiseTimeRefMax = exerRaiseTimeRefMax;
        this.peakVBuf = peakVBuf;
        this.peakABuf = peakABuf;
        this.peakARefMin = peakARefMin;
        this.peakARefMax = peakARefMax;
        this.exerDurationBuf = exerDurationBuf;
        this.highEndDataRealiable = highEndDataRealiable;
        // head builds a new array, so later writes to the caller's arrays do not reach this
        // object.
        this.curveP = head(curveP, curvePLength);
        this.curvePPerfect = head(curvePPerfect, curvePPerfectLength);
        this.curveAH = head(curveAH, curveAHLength);
    }

    /**
     * Result length is the stated length clamped to between 0 and the array length. With three
     * values, length 5 gives 3, length 2 gives the first two, and length -2 gives an empty array.
     */
    private static float[] head(float[] values, int length) {
        if (values == null) {
            return new float[0];
        }
        float[] result = new float[Math.max(0, Math.min(length, values.length))];
        System.arraycopy(values, 0, result, 0, result.length);
        return result;
    }

    /**
     * Boxes each value into a new list, so a caller can change the list without touching the
     * stored curve.
     */
    private static ArrayList<Float> list(float[] values) {
        ArrayList<Float> list = new ArrayList<Float>();
        for (float v : values) {
            list.add(v);
        }
        return list;
    }

    /** The scale of the fall-time bar: the band's top sits at four fifths of it. */
    public float getExerFallTimeRefTotal() {
        // Dividing the band's top by 4 and multiplying by 5 puts it at four fifths of the bar. For
        // example, a max of 0.8 gives a total of 1.0.
        return exerFallTimeRefMax / 4 * 5;
    }

    /** The scale of the peak-acceleration bar, likewise. */
    public float getPeakARefTotal() {
        // For example, a peakARefMax of 4 gives a bar total of 5.
        return peakARefMax / 4 * 5;
    }

    public float getExerFallTimeBuf() {
        return exerFallTimeBuf;
    }

    public float getExerFallTimeRefMin() {
        return exerFallTimeRefMin;
    }

    public float getExerFallTimeRefMax() {
        return exerFallTimeRefMax;
    }

    public float getExerRaiseTimeBuf() {
        return exerRaiseTimeBuf;
    }

    public float getExerRaiseTimeRefMin() {
        return exerRaiseTimeRefMin;
    }

    public float getExerRaiseTimeRefMax() {
        return exerRaiseTimeRefMax;
    }

    public float getPeakVBuf() {
        return peakVBuf;
    }

    public float getPeakABuf() {
        return peakABuf;
    }

    public float getPeakARefMin() {
        return peakARefMin;
    }

    public float getPeakARefMax() {
        return peakARefMax;
    }

    public float getExerDurationBuf() {
        return exerDurationBuf;
    }

    public int getHighEndDataRealiable() {
        return highEndDataRealiable;
    }

    public ArrayList<Float> getCurveP() {
        return list(curveP);
    }

    public ArrayList<Float> getCurveAH() {
        return list(curveAH);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads these eleven values back by position, f[0] to f[10]. Adding, removing or
        // reordering a scalar means changing both places the same way.
        dest.writeFloatArray(new float[]{exerFallTimeBuf, exerFallTimeRefMin, exerFallTimeRefMax, exerRaiseTimeBuf,
                exerRaiseTimeRefMin, exerRaiseTimeRefMax, peakVBuf, peakABuf, peakARefMin, peakARefMax, exerDurationBuf});
        dest.writeInt(highEndDataRealiable);
        // The curves are never null here, so each is written as its length followed by its values.
        dest.writeFloatArray(curveP);
        dest.writeFloatArray(curvePPerfect);
        dest.writeFloatArray(curveAH);
    }

    public static final Creator<GreatModelData> CREATOR = new Creator<GreatModelData>() {
        @Override
        public GreatModelData createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order exactly: scalars, flag, then curveP,
            // curvePPerfect and curveAH.
            float[] f = in.createFloatArray();
            int reliable = in.readInt();
            float[] p = in.createFloatArray();
            float[] perfect = in.createFloatArray();
            float[] ah = in.createFloatArray();
            // Each length comes from the array just read, so head keeps every curve whole.
            return new GreatModelData(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], reliable,
                    p.length, perfect.length, ah.length, p, perfect, ah);
        }

        @Override
        public GreatModelData[] newArray(int size) {
            return new GreatModelData[size];
        }
    };
}
