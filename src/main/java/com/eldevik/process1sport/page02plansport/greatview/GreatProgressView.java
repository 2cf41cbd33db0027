/*
 * Draws a horizontal bar across the view. A dark track fills the middle third of the height, a
 * translucent band runs from x(refMin) to x(refMax), and a full-height marker 6 px wide sits at
 * x(value). setData stores all five numbers and calls invalidate, so each draw uses the last set
 * given; x maps values linearly from start..total onto 0..width.
 */
package com.eldevik.process1sport.page02plansport.greatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar from start to total with the correct band from refMin to refMax and a marker at the
 * value: green inside the band, red outside.
 */
public class GreatProgressView extends View {

    private float start;
    private float total = 1;
    private float refMin;
    private float refMax;
    private float value;
    private final Paint mPaint = new Paint();

    public GreatProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
    }

    public void setData(float start, float total, float refMin, float refMax, float value) {
        this.start = start;
        this.total = total;
        this.refMin = refMin;
        this.refMax = refMax;
        this.value = value;
        invalidate();
    }

    /**
     * Clamps the fraction to 0..1, e.g. start 0, total 200, width 400: v 50 gives 400 * 0.25 =
     * 100, and v 250 gives 400. A span of zero or less returns 0 instead of dividing by it.
     */
    private float x(float v) {
        float span = total - start;
        if (span <= 0) {
            return 0;
        }
        return getWidth() * Math.max(0, Math.min(1, (v - start) / span));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        mPaint.setColor(Color.rgb(30, 48, 76));
        canvas.drawRect(0, h / 3, getWidth(), h * 2 / 3, mPaint);
        mPaint.setColor(Color.argb(120, 0, 219, 128));
        canvas.drawRect(x(refMin), h / 3, x(refMax), h * 2 / 3, mPaint);
        boolean good = value >= refMin && value <= refMax;
        mPaint.setColor(good ? Color.rgb(0, 219, 128) : Color.rgb(255, 59, 35));
        float at = x(value);
        // Clamping to 0 and getWidth keeps a marker at either end of the bar inside the view
        // rather than half outside it.
        canvas.drawRect(Math.max(0, at - 3), 0, Math.min(getWidth(), at + 3), h, mPaint);
    }
}
