/*
 * Draws the reference curve passed to setData as one thick polyline. x advances a fixed 1/80 of
 * the width per point, starting CIRCLE_RADIUS from the left edge. y places each value around the
 * vertical middle, with ±Y_MAX at the top and bottom edges. Values are clipped to ±(Y_MAX +
 * Y_ADDITION). setData does not call invalidate, so a new curve shows on the next draw.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The reference ("perfect") curve, drawn as a wide translucent band on the same scale as
 * GreatLinechartView3, which draws the user's curve over it.
 */
public class GreatLinechartView extends View {

    private ArrayList<Float> perfectArray = new ArrayList<Float>();
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    /**
     * Left inset of the curve in pixels.
     */
    private static final float CIRCLE_RADIUS = 12;
    private static final float Y_MAX = 1.2f;
    /**
     * Lets values slightly past ±1.2 show, up to ±1.25, before they are clipped.
     */
    private static final float Y_ADDITION = 0.05f;

    public GreatLinechartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // An alpha of 90 out of 255 makes the band translucent.
        mPaint.setColor(Color.argb(90, 0, 219, 128));
        mPaint.setStrokeWidth(24);
        mPaint.setAntiAlias(true);
    }

    public void setData(ArrayList<Float> curvePPerfect) {
        this.perfectArray = curvePPerfect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (perfectArray == null || perfectArray.isEmpty()) {
            return;
        }
        float height = getHeight();
        // Eighty steps span the width, so points beyond the 79th land past the right edge.
        float xCell = getWidth() / 80f;
        // For example, a 240 px height gives yCell 100. Value 1 sits at y 20, and -1.3 is clipped
        // to -1.25, which puts it at y 245, just below the view.
        float yCell = height / (Y_MAX * 2);
        mPath.reset();
        // The path starts on the zero line at the left edge, so the first point is joined from the
        // middle.
        mPath.moveTo(CIRCLE_RADIUS, height / 2);
        int i = 0;
        for (Float value : perfectArray) {
            // i is incremented first, so the first value sits one xCell in from the start.
            i++;
            float v = Math.max(-(Y_MAX + Y_ADDITION), Math.min(Y_MAX + Y_ADDITION, value));
            mPath.lineTo(i * xCell + CIRCLE_RADIUS, height / 2 - v * yCell);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
